/*
 * Shows the customer's saved addresses and lets them pick one as the billing address. onCreate
 * shows a progress dialog and starts this class's run on a worker thread, which fetches the list
 * and posts mUpdateResults to mHandler. That runnable parses the reply into nine index-aligned
 * lists and binds them to the ListView. Adding an address goes through AddCustomerAddress, and its
 * 111 result clears the lists and repeats the fetch. Tapping a row stores that address id in
 * MyApplication and finishes with result 333.
 */
package com.melvomex.gss.useraccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.adapter.AddressAdapter;
import com.melvomex.gss.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingAddress extends Activity implements Runnable {

	private static final String groupclone = null;
	SharedPreferences settings;
	String userid;
	/**
	 * Nine parallel lists in which one index describes one address, so a row position can be used
	 * directly on billingadid.
	 */
	ArrayList<String> fname = new ArrayList<String>();
	ArrayList<String> lname = new ArrayList<String>();
	ArrayList<String> street = new ArrayList<String>();
	ArrayList<String> city = new ArrayList<String>();
	ArrayList<String> zipcode = new ArrayList<String>();
	ArrayList<String> country = new ArrayList<String>();
	ArrayList<String> phonenumber = new ArrayList<String>();
	ArrayList<String> state = new ArrayList<String>();
	ArrayList<String> billingadid = new ArrayList<String>();
	private String addressresult;

	private ProgressDialog dialog;

	private ListView addresslist;
	AddressAdapter addressAdapter;

	final Handler mHandler = new Handler();

	/**
	 * Runs on the main thread. On a parse error the progress dialog closes and result 111 is set,
	 * but the screen stays open with whatever the lists hold.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {

				deserializeArray(addressresult);
				dialog.dismiss();
				setadapter();

			}

			catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				setResult(111);
			}

			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billingaddress);
		commonutils = new CommonUtils();
		addresslist = (ListView) findViewById(R.id.addresslistb);

		addresslist.setOnItemClickListener(listlistener);

		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.moreloading),
				true);
		dialog.show();

		settings = getSharedPreferences(groupclone, MODE_PRIVATE);
		userid = settings.getString("uid", "nill").toString();

		// load the saved addresses on a background thread
		new Thread(this).start();
	}

	  public void addnewbilling(View v) {
		  Intent myIntent = new Intent(getBaseContext(),
					AddCustomerAddress.class);
			startActivityForResult(myIntent, 0);
	  }

	  /**
	   * Only the 111 result that AddCustomerAddress sends after a save triggers a reload. The
	   * lists are cleared first because deserializeArray only adds to them; without the clear,
	   * every old address would appear twice.
	   */
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      if (resultCode == 111) {
	          
	          
          fname.clear();
          lname.clear();
          street.clear();
          city.clear();
          zipcode.clear();
          country.clear();
          phonenumber.clear();
          state.clear();
          billingadid.clear();
          
          new Thread(this).start();
          
  		Toast toast=Toast.makeText(getApplicationContext(), "Select Your Billing Address", Toast.LENGTH_SHORT);  
   		toast.setGravity(Gravity.CENTER, 0, 0);  
   		toast.show();
	          
	      }
	  }

	/**
	 * Expects a top-level JSON array of address objects. Each value is inserted at index 0, so the
	 * lists end in reverse server order: a reply [A, B, C] gives rows C, B, A. A missing key
	 * throws JSONException part way through, and the entries added before it stay in the lists.
	 */
	public ArrayList<BillingAddress> deserializeArray(String serializedArray)
			throws JSONException {

		Log.i("Billing Address", serializedArray);

		JSONArray jsonObjs = new JSONArray(serializedArray);
		ArrayList<BillingAddress> addresses = new ArrayList<BillingAddress>();
		for (int i = 0; i < jsonObjs.length(); i++) {

			JSONObject address = jsonObjs.getJSONObject(i);

			fname.add(0,address.getString("firstname").toString());

			lname.add(0,address.getString("lastname").toString());

			street.add(0,address.getString("street").toString());

			city.add(0,address.getString("city").toString());

			phonenumber.add(0,address.getString("telephone").toString());

			country.add(0,address.getString("countryid").toString());

			zipcode.add(0,address.getString("postalcode").toString());

			state.add(0,address.getString("regionid").toString());

			billingadid.add(0,address.getString("customer_address_id").toString());
		}

		return addresses;

	}

	/**
	 * A new adapter is built on each load over the current contents of the nine lists.
	 */
	public void setadapter() {
		addressAdapter = new AddressAdapter(this, fname, lname, street, city,
				state, zipcode, country, phonenumber, billingadid);
		addresslist.setAdapter(addressAdapter);
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onStart() {
		
		super.onStart();
	}

	
	/**
	 * Worker-thread body. userid is pasted into the URL unencoded, so spaces are replaced by %20
	 * afterwards. addressresult is written before the post, so mUpdateResults reads this fetch's
	 * reply.
	 */
	public void run() {

		String path = MyApplication.baseURL + "request.php?userid=" + userid
				+ "&key=address&value=retrive";
		addressresult = CommonUtils.getServerResponse(path.replaceAll(" ", "%20"));

		// send message to the handler to update the UI with the results
		mHandler.post(mUpdateResults);
	}

	/**
	 * position indexes billingadid directly; this holds because the adapter receives the same
	 * lists in the same order.
	 */
	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long Id) {
			ImageView i=(ImageView) v.findViewById(R.id.tickimage);
			i.setVisibility(View.VISIBLE);
			MyApplication.setBillingAddressId(billingadid.get(position));
			Intent intents = new Intent();
			intents.putExtra("bill", "bill");
			// Result 333 with the "bill" extra tells the caller a billing address was chosen; the
			// id itself travels through MyApplication, not the intent.
			setResult(333, intents);
			finish();
		}
	};

	CommonUtils commonutils;

	/**
	 * Back sets result 111 before leaving.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			handled = true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		
			setResult(111);
			onBackPressed();
		}

		return handled;
	}
}
