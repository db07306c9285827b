/*
 * Shows the signed-in customer's orders in a list and opens order details on tap. On creation a
 * progress dialog appears, and LoadingTask fetches the orders for the stored "uid" off the main
 * thread. Its onPostExecute dismisses the dialog, parses the JSON into six parallel lists and
 * binds the names and image URLs to an OrderAdapter. The lists share indices, so a list position
 * picks the matching order id, last order id, quantity and product id for OrderDetails. An empty
 * response instead shows an alert that closes the activity.
 */
package com.melvomex.gss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvomex.gss.adapter.OrderAdapter;
import com.melvomex.gss.payment.OrderDetails;
import com.melvomex.gss.useraccount.MyAccount;
import com.melvomex.gss.utils.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseMenu {

	OrderAdapter adapter;
	ListView list;
	String result;
	CommonUtils commonutils;
	String URL = MyApplication.baseURL + "customerorders.php";
	InputStream is = null;
	/**
	 * Parallel lists filled by deserializeArray; entry i of each describes the same order and
	 * matches list position i.
	 */
	ArrayList<String> pname = new ArrayList<String>();
	ArrayList<String> imageurls = new ArrayList<String>();
	ArrayList<String> orderid = new ArrayList<String>();
	ArrayList<String> lastOrderId = new ArrayList<String>();
	ArrayList<String> qty = new ArrayList<String>();
	ArrayList<String> pid = new ArrayList<String>();
	/**
	 * Preference file name; Subscribe opens its preferences with the same null name, and both read
	 * "uid" from them.
	 */
	private static final String groupclone = null;
	ProgressDialog loading;
	String[] dataStrings = new String[]{};

	/**
	 * Gets its result through the six field lists, not the returned list, which stays empty. Each
	 * order is inserted at index 0, so the lists end up in reverse JSON order: for [A, B], pname
	 * becomes [B, A] and row 0 opens B. A missing key throws JSONException partway through,
	 * leaving the earlier entries in the lists.
	 */
	public ArrayList<MainActivity> deserializeArray(String jsonString)
			throws JSONException {
		JSONArray jsonObjs = new JSONArray(jsonString);
		ArrayList<MainActivity> orders = new ArrayList<MainActivity>();
		for (int i = 0; i < jsonObjs.length(); i++) {
			JSONObject order = jsonObjs.getJSONObject(i);
			pname.add(0, order.getString("name").toString());
			imageurls.add(0, order.getString("image").toString());
			orderid.add(0, order.getString("orderid").toString());
			lastOrderId.add(0, order.getString("lastOrderId").toString());
			qty.add(0, order.getString("qty").toString());
			pid.add(0, order.getString("id").toString());
		}

		return orders;
	}

	

	public void setadapter(String orders) {

		adapter = new OrderAdapter(MainActivity.this, pname, imageurls);
		list.setAdapter(adapter);

	}

	public void back(View v) {
		onBackPressed();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydeals);
		commonutils = new CommonUtils();
		list = (ListView) findViewById(R.id.list);
		startReading();
		list.setOnItemClickListener(listlistener);

	}

	/**
	 * The Ok button cancels the dialog and finishes this activity; it also opens MyAccount only
	 * when login equals "login", ignoring case.
	 */
	@Override
	public void showalertdialog(String getneterrormsg, final String login,
			String apptitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getneterrormsg)
				.setCancelable(true)
				.setTitle(apptitle)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
						finish();
						if (login.equalsIgnoreCase("login")) {
							Intent myaccount = new Intent(getBaseContext(),
									MyAccount.class);
							startActivityForResult(myaccount, 0);

						}

					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void startReading() {

		loading = ProgressDialog.show(this, "",
				getResources().getString(R.string.loading), false);
		loading.show();
		new LoadingTask().execute();
	}

	public class LoadingTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			SharedPreferences settings = getSharedPreferences(groupclone,
					Context.MODE_PRIVATE);
			if (settings.getString("uid", "nil") != "nil") {

				// The query carries the stored user id; when this lookup is skipped, result keeps
				// its previous value, which starts as null.
				String path = URL + "?id=" + settings.getString("uid", "");
				Log.i("path--->LoadingTask-MAINACTIVITY", path + "path");
				result = CommonUtils.getServerResponse(path);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
			// Null, the text "null" and an empty string all mean no orders, and lead to the alert
			// that closes this activity on Ok.
			if (result == null || result.equals("null") || result.equals("")) {

				showalertdialog(
						getResources().getString(R.string.no_deal_purchased),
						"", getResources().getString(R.string.app_name));

			} else {

				try {

					// Parsing must finish before setadapter, because the adapter reads the lists
					// that parsing fills.
					deserializeArray(result);
					try {
						setadapter(result);
					} catch (NullPointerException e1) {

					}

				} catch (JSONException e) {
					e.printStackTrace();

				} catch (NullPointerException e) {

				}
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}
	}

	private void newintent(String dealid, String incid, String qty, String pid) {
		Intent myIntent = new Intent(getBaseContext(), OrderDetails.class);
		myIntent.putExtra("orderid", dealid);
		myIntent.putExtra("lastOrderId", incid);
		myIntent.putExtra("productqty", qty);
		myIntent.putExtra("productid", pid);
		
		startActivityForResult(myIntent, 0);
	}

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> list, View item, int position,
				long id) {
			// The position indexes all four lists, which stay aligned because deserializeArray
			// inserts into each of them at the same index.
			newintent(orderid.get(position), lastOrderId.get(position),
					qty.get(position), pid.get(position));
		}
	};

}
