/*
 * Shows one product passed in as intent extras and lets the user pick a quantity from 1 up to the
 * stock count. It keeps a running total and moves the order on to Checkout. onCreate reads the
 * extras and fills the quantity spinner, and onItemSelected sets qty and ptotal. confirmorder
 * sends a quote-create request, and getQuoteid parses the reply, stores the quote id in
 * MyApplication and starts Checkout. spinclick fetches the stock again through LoadingTask before
 * opening the spinner. qty and ptotal stay null until the spinner reports a selection, and later
 * steps read them.
 */
package com.melvomex.gss.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvomex.gss.BaseMenu;
import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.utils.CommonUtils;
import com.melvomex.gss.utils.LoadingTask;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Cart extends BaseMenu implements OnItemSelectedListener {
	/**
	 * Filled from the extras in onCreate and updated by the spinner and network callbacks.
	 */
	public String p_name, symbol, ptotal, productQty, qty, pid, city,
			producttype, quote_id, productweight;
	TextView cartproductname, cartprice, cartptotal;
	String result, quoteresult, page, selectedoptions;
	InputStream is;
	public static Activity latest;
	JSONObject obj;
	ProgressDialog dialog, dialog1;
	String quoteId;
	CommonUtils commonutils;
	Button qtybut;
	Spinner quantityspinner;
	int[] yeararray;
	JSONObject jsonObj = null;
	/**
	 * Only spinclick fills this list. onCreate builds a separate local list with the same name.
	 */
	ArrayList<Integer> seriesOfNumbers = new ArrayList<Integer>();
	Bundle extras;
	SharedPreferences settings;
	public String pprice;
	String selectedQty;
	float credit_perct;
	/**
	 * Used as the preferences name in confirmorder, where the stored uid is read.
	 */
	private static final String groupclone = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// latest always refers to the most recently created Cart.
		latest = this;
		setContentView(R.layout.cart);
		cartproductname = (TextView) findViewById(R.id.cartproductname);
		cartprice = (TextView) findViewById(R.id.cartpprice);
		cartptotal = (TextView) findViewById(R.id.cartptotal);
		qtybut = (Button) findViewById(R.id.qtybutton);
		quantityspinner = (Spinner) findViewById(R.id.quantityspinner);
		quantityspinner.setOnItemSelectedListener(this);
		qtybut.setClickable(true);

		try {
			extras = getIntent().getExtras();
			// Each key is dereferenced with toString. A missing key throws a NullPointerException,
			// which is caught here, so every field after it stays unset.
			if (extras != null) {
				cartproductname.setText(extras.getString("p_name").toString());
				cartprice
						.setText(extras.getString("symbol").toString()
								+ extras.getString("p_spprice").toString());

				pprice = extras.getString("p_spprice").toString();
				page = extras.getString("page").toString();
				// Only the "options" page carries an options string. It is parsed here into
				// jsonObj, which confirmorder sends with the quote.
				if (page.equalsIgnoreCase("options")) {
					selectedoptions = extras.getString("options").toString();
					jsonObj = new JSONObject(selectedoptions);
				}

				symbol = extras.getString("symbol").toString();
				pid = extras.getString("current_pid").toString();
				p_name = extras.getString("p_name").toString();
				productQty = extras.getString("qty").toString();
				producttype = extras.getString("product_type").toString();
				productweight = extras.getString("product_weight").toString();
				city = extras.getString("current_city").toString();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NullPointerException x) {
			x.printStackTrace();
		}
		// Builds the choices 1 through productQty. For example, "3" gives [1, 2, 3] and "0" gives
		// an empty spinner.
		ArrayList<Integer> seriesOfNumbers = new ArrayList<Integer>();
		for (int i = 1; i <= Integer.parseInt(productQty); i++) {
			seriesOfNumbers.add(i);
		}
		ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_item, seriesOfNumbers);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		quantityspinner.setAdapter(dataAdapter);
	}

	/**
	 * Opens Checkout with the current local total and quantity without creating a quote, and
	 * expects a result under request code 0.
	 */
	public void ccdetails(View v) {
		Intent myIntent = new Intent(getBaseContext(), Checkout.class);
		myIntent.putExtra("total", ptotal);
		myIntent.putExtra("credit", credit_perct);
		myIntent.putExtra("product_id", pid.toString().trim());
		myIntent.putExtra("product_qty", qty);
		myIntent.putExtra("producttype", producttype);
		myIntent.putExtra("productweight", productweight);
		Log.i("Cart ------------> productweight--------------->",
				String.valueOf(productweight));
		startActivityForResult(myIntent, 0);
	}

	/**
	 * Shows a loading dialog and builds the quote request as a JSON object. The response from
	 * CommonUtils.getServerResponse is passed straight to getQuoteid, which closes the dialog.
	 */
	public void confirmorder(View v) {
		dialog1 = ProgressDialog.show(Cart.this, "", getResources()
				.getString(R.string.moreloading), true);

		settings = this.getSharedPreferences(groupclone, MODE_PRIVATE);
		obj = new JSONObject();
		try {
			if (page.equalsIgnoreCase("options")) {
				obj.put("options", jsonObj);
			} else {
				// Pages other than "options" send an empty string in place of an options object.
				obj.put("options", "");
			}
			obj.put("product_id", pid.toString().trim());
			obj.put("qty", qty.toString().trim());
			obj.put("quote", 0);
			obj.put("type", "ADD");
			// The customer id is the stored "uid", or "nill" when none is stored.
			obj.put("customer_id", settings.getString("uid", "nill")
					.toString());
			obj.put("productweight", productweight.toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException n) {
		}
		try {

			// The whole JSON object is URI-encoded into the single registerinfo query parameter.
			final String path = MyApplication.baseURL+"request.php?registerinfo=" + Uri.encode(obj.toString()) + "&key=quote&value=create";

			Log.i("confirmorder - quote creation- request", path);
			quoteresult = CommonUtils.getServerResponse(path);
			getQuoteid(quoteresult);

		} catch (Exception e) {
			// Any exception from the request or from getQuoteid closes this activity.
			finish();
		}

	}

	/**
	 * Dismisses the loading dialog first, so it closes even when parsing fails. It then expects a
	 * JSON object with "quote" and "grand_total". The server's grand_total replaces the locally
	 * computed ptotal before it is sent to Checkout.
	 */
	public void getQuoteid(String result) {
		if (dialog1.isShowing()) {
			dialog1.dismiss();
		}

		try {
			final JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
			quote_id = json.getString("quote").toString();
			ptotal = json.getString("grand_total").toString();
			if (dialog != null && dialog.isShowing()) {
				dialog1.dismiss();
			}
			// The quote id is stored app-wide before Checkout starts, so later screens can read
			// it.
			MyApplication.setOrderQuoteId(quote_id);
			Intent intent = new Intent(Cart.this, Checkout.class);
			intent.putExtra("symbol", symbol);
			intent.putExtra("total", ptotal);
			intent.putExtra("product_id", pid.toString().trim());
			intent.putExtra("producttype", producttype);
			intent.putExtra("productweight", productweight);
			intent.putExtra("product_qty", qty);
			intent.putExtra("credit", credit_perct);
			startActivity(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException b) {
			b.printStackTrace();
		}

	}

	
	public void showToast(String msg) {
		Toast.makeText(Cart.this, msg, Toast.LENGTH_LONG).show();
	}
 
	/**
	 * Uses the selected entry both as the button label and as qty. The total is quantity times
	 * unit price, so 3 and "4.5" give 13.5, shown as the symbol followed by "13.5".
	 */
	@Override
	public void onItemSelected(AdapterView<?> quantityadapter, View view, int position,
			long id) {

		// Re-enables the button that spinclick disables while stock is loading.
		qtybut.setClickable(true);
		Log.i("onItemSelected Entering --------->>>>>>", "Entering");

		qtybut.setText(quantityadapter.getItemAtPosition(position).toString());
		qty = qtybut.getText().toString();
		int quantityinteger = Integer.parseInt(quantityadapter.getItemAtPosition(position)
				.toString());
		float total = (quantityinteger * Float.parseFloat(pprice));
		ptotal = String.valueOf(total);
		cartptotal.setText(extras.getString("symbol").toString() + ptotal);

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Refreshes the available stock from dealview.php in the background before opening the
	 * spinner, with spaces in the URL sent as %20. The list is cleared first, so a failed request
	 * or parse opens an empty spinner.
	 */
	public void spinclick(View v) {
		seriesOfNumbers.clear();

		final ProgressDialog dialog2 = ProgressDialog.show(Cart.this, "",
				getResources().getString(R.string.moreloading), true);
		dialog2.show();

		String resultpath = MyApplication.baseURL+"dealview.php?cityname=" + city
				+ "&productid=" + pid;
		Log.i("path",
				MyApplication.baseURL+"dealview.php?cityname=" + city + "&productid="
						+ pid);
		resultpath = resultpath.replaceAll(" ", "%20");
		// Stays unclickable until a selection runs onItemSelected again.
		qtybut.setClickable(false);
		// LoadingTask fetches resultpath with this activity as context and passes the body to
		// onTaskFinished. That callback rebuilds the spinner adapter from the refreshed list,
		// opens the spinner and closes the dialog, whether or not parsing succeeded.
		new LoadingTask(new LoadingTask.LoadingTaskFinishedListener() {
			public void onTaskFinished(String qtyresult) {
				try {
					Log.i("restult", qtyresult);
					obj = new JSONObject(qtyresult);
					productQty = obj.getString("qty").toString();
					Log.i("productQty" + productQty, "");
					for (int i = 1; i <= Integer.parseInt(productQty); i++) {
						seriesOfNumbers.add(i);
					}
				} catch (JSONException je) {
					je.printStackTrace();
				} catch (NullPointerException p) {
				}
				ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(Cart.this,
						android.R.layout.simple_spinner_item, seriesOfNumbers);
				dataAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				quantityspinner.setAdapter(dataAdapter);
				Log.i("I have clicked the spinner", "");
				quantityspinner.performClick();
				dialog2.dismiss();
			}
		}, this).execute(resultpath);

	}

	/**
	 * The OK button starts Checkout with only the total, under request code 0.
	 */
	public void showalertdialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setTitle(title)
				.setCancelable(true)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent myIntent = new Intent(
										getBaseContext(), Checkout.class);
								myIntent.putExtra("total", ptotal);
								startActivityForResult(myIntent, 0);

							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}
}
