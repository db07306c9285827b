/*
 * Shows one order's details, fetched by the id passed as the "orderid" extra. onCreate binds the
 * views, then LoadingTask requests orderview.php in the background. onTaskFinished parses the
 * reply as a JSON object, fills the text fields, picks a status icon and loads the product image
 * through AQuery. With no extras nothing is requested, and the views keep their layout defaults.
 */
package com.melvomex.gss.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.melvomex.gss.Grouponclone;
import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.utils.CommonUtils;
import com.melvomex.gss.utils.LoadingTask;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderDetails extends Activity {
	Bitmap imagebm;
	String result = "";
	CommonUtils commonutils;
	InputStream is;
	JSONObject object;
	TextView name, price, status, qty, date, torderid;
	ImageView orderimage, dealstatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);

		name = (TextView) findViewById(R.id.orderpname);
		price = (TextView) findViewById(R.id.orderprice);
		status = (TextView) findViewById(R.id.orderstatus);
		qty = (TextView) findViewById(R.id.orderqty);
		date = (TextView) findViewById(R.id.orderdate);
		torderid = (TextView) findViewById(R.id.torderid);
		orderimage = (ImageView) findViewById(R.id.orderpimage);
		dealstatus = (ImageView) findViewById(R.id.statusimage);
		commonutils = new CommonUtils();
		// Declared final so the LoadingTask callback can use it for the image load.
		final AQuery aq = new AQuery(this);
		try {
			Bundle extras = getIntent().getExtras();

			if (extras != null) {

				// The order id is appended to the query string as given, without encoding.
				final String path = MyApplication.baseURL+"orderview.php?id="
						+ extras.getString("orderid");
				Log.i("path--->", path + "path");
				// the order is fetched in the background and shown once it arrives
				new LoadingTask(new LoadingTask.LoadingTaskFinishedListener() {
					public void onTaskFinished(String response) {
						result = response;

						// This compares references. Parsing is skipped when the request failed, since
						// CommonUtils then gives the "" literal.
						if (result != "") {

							try {
								object = (JSONObject) new JSONTokener(result).nextValue();
								name.setText(object.getString("name"));
								torderid.setText(object.getString("id"));
								// The currency symbol comes from the static Grouponclone.symbol
								// rather than from the response.
								price.setText(Grouponclone.symbol
										+ object.getString("price"));
								status.setText(object.getString("status"));
								date.setText(object.getString("date"));
								qty.setText(object.getString("qty"));
								// Any dealstatus other than the not_ach string resource, compared
								// case-insensitively, gets the deal_ok icon. That includes an
								// empty value.
								if (object.getString("dealstatus").equalsIgnoreCase(
										getResources().getString(R.string.not_ach))) {
									dealstatus.setImageResource(R.drawable.deal_not);
								} else {
									dealstatus.setImageResource(R.drawable.deal_ok);
								}
								aq.id(orderimage).image(object.getString("imageurl"));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (NullPointerException n) {
								n.printStackTrace();
							}
						}
					}
				}, this).execute(path);

			}
		} catch (NullPointerException n) {
			n.printStackTrace();
		}
	}
}
