/*
 * Loads the signed-in user's saved addresses from request.php on a background thread and lists
 * them, letting the user pick one as the shipping address or add a new one. onCreate reads the uid
 * that MyAccount stores in the shared preferences, shows a progress dialog and starts run(), which
 * fetches the response and posts mUpdateResults to the main thread. That runnable fills parallel
 * lists, one per address field, through deserializeArray and binds them to an AddressAdapter.
 * Returning from AddCustomerAddress with result code 111 reloads the list, and tapping a row
 * stores the address id in MyApplication and finishes with result code 333.
 */
package com.melvomex.gss.useraccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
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

/**
 * Implements Runnable so that new Thread(this) performs the network fetch in run().
 */
public class ShippingAddress extends Activity implements Runnable{
	CommonUtils commonutils;
	SharedPreferences settings;
	private static final String groupclone =null;
	/**
	 * Parallel lists: index i of each list describes the same address, and
	 * shippingadid.get(position) relies on that alignment with the adapter rows.
	 */
	ArrayList<String> fname = new ArrayList<String>();
	ArrayList<String> lname = new ArrayList<String>();
	ArrayList<String> street = new ArrayList<String>();
	ArrayList<String> city = new ArrayList<String>();
	ArrayList<String> country = new ArrayList<String>();
	ArrayList<String> zipcode = new ArrayList<String>();
	ArrayList<String> phonenumber = new ArrayList<String>();
	ArrayList<String> state = new ArrayList<String>();
	ArrayList<String> shippingadid = new ArrayList<String>();
	CheckBox defaultTermAddress;
	AddressAdapter addressAdapter;
	private ListView addresslist;
	String userid;
	final Handler mHandler = new Handler();
	private String addressresult;
	private ProgressDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shippingaddress);
		commonutils=new CommonUtils();
		addresslist = (ListView)findViewById(R.id.addresslists);		
		addresslist.setOnItemClickListener(listlistener);		
		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.moreloading), true);
		dialog.show();
		settings = getSharedPreferences(groupclone, MODE_PRIVATE);
		// If no uid is stored, the literal "nill" is sent as the userid.
		userid = settings.getString("uid", "nill").toString();		
		new Thread(this).start();
	}
	
	public void addnewshipping(View view){
		Intent myIntent = new Intent(getBaseContext(), AddCustomerAddress.class);				
		// The request code is not checked; onActivityResult reacts to the result code only.
		startActivityForResult(myIntent, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The lists are emptied before refetching because deserializeArray inserts into them
		// rather than replacing them.
		if(resultCode==111){
			fname.clear();
			lname.clear();
			street.clear();
			zipcode.clear();
			country.clear();
			phonenumber.clear();
			state.clear();
			shippingadid.clear();

			new Thread(this).start();						
			// The toast appears at once, while the new fetch is still running.
			Toast toast = Toast.makeText(getApplicationContext(),"Select Your Shipping Address", Toast.LENGTH_SHORT); 			
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	  
	}
	
	public ArrayList<ShippingAddress> deserializeArray(String serializedArray) throws JSONException{
	    Log.i("shipping Address", serializedArray);
	    JSONArray jsonObjs = new JSONArray(serializedArray);
	    ArrayList<ShippingAddress> addresses = new ArrayList<ShippingAddress>();
	    for (int i = 0; i < jsonObjs.length(); i++) {
	        JSONObject address = jsonObjs.getJSONObject(i);
	        // Inserting at index 0 reverses the server order: an array [A, B, C] yields lists
	        // ordered C, B, A, so the last address returned is shown first.
	        fname.add(0,address.getString("firstname").toString());
	        lname.add(0,address.getString("lastname").toString());
	        street.add(0,address.getString("street").toString());
	        city.add(0,address.getString("city").toString());
	        country.add(0,address.getString("countryid").toString());
	        zipcode.add(0,address.getString("postalcode").toString());
	        phonenumber.add(0,address.getString("telephone").toString());
	        state.add(0,address.getString("regionid").toString());
	        shippingadid.add(0,address.getString("customer_address_id").toString());
	    }
	    return addresses;       
	}
		
    
    public void setadapter(){
		addressAdapter = new AddressAdapter(ShippingAddress.this,fname,lname, street, city, state, zipcode, country, phonenumber,shippingadid);			
		addresslist.setAdapter(addressAdapter);
    }
    
    final Runnable mUpdateResults = new Runnable() {
		public void run(){
				try {
				
					// Parsing fills the lists before setadapter binds them; on a JSON error the
					// dialog is dismissed, result 111 is set and no adapter is bound.
					ShippingAddress.this.deserializeArray(addressresult);
					dialog.dismiss();
					setadapter();
					
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
					setResult(111);	  
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
		
		}
	};
    
	

	@Override
	protected void onResume() {
		super.onResume();
	}
   
	@Override
	protected void onStart() {				
		super.onStart();
	}

	@Override
	public void run() {
		// Spaces in the URL, such as in the userid, are replaced with %20 before the request.
		addressresult = CommonUtils.getServerResponse((MyApplication.baseURL + "request.php?userid="+ userid +"&key=address&value=retrive").replaceAll(" ", "%20"));
		mHandler.post(mUpdateResults);			
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Enter on key-down hides the keyboard and reports the key as handled; Back sets result
        // 111 before going back but returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // Hide the keyboard on enter
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            handled = true;
        } else if( keyCode == KeyEvent.KEYCODE_BACK ){
        	setResult(111);
        	onBackPressed();
        }
        return handled;
    }

    // Marks the tapped address, stores its id and returns to the caller
	public OnItemClickListener listlistener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			ImageView tick = (ImageView) v.findViewById(R.id.tickimage);
			tick.setVisibility(View.VISIBLE);
			// The id is taken from the parallel list at the tapped position, matching the adapter
			// row.
			MyApplication.setShippingAddressId(shippingadid.get(position));
			Intent intents = new Intent();
			intents.putExtra("ship", "ship");
			// The "ship" extra and result code 333 tell the caller that this screen, not another,
			// finished with a selection.
			setResult(333, intents);
			finish();
		}
	};
}
