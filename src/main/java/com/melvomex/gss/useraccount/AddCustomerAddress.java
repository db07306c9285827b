/*
 * Collects a new customer address in a form and sends it to the server. onCreate fetches the
 * country list and fills the parallel arrays cname and cid through listCollection. It then binds
 * them to a spinner that the country button opens. save checks the fields in order, then a
 * background thread builds a JSON object, sends it as a URL-encoded query parameter and posts
 * registerAction to registerHandler, which reads the reply on the main thread. A saved address
 * ends the screen with result code 111, which BillingAddress uses to reload its list; the back
 * button path returns 131.
 */
package com.melvomex.gss.useraccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.utils.CommonUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddCustomerAddress extends Activity implements View.OnKeyListener {
	Spinner spinner, country;
	Button regionbutton, countrybutton;
	String[] rname, rid, cname, cid;
	HashMap<String, String> countryCollection;
	ArrayList<HashMap<String, String>> listcollection;
	static String[] countryname, countryvalue;

	/**
	 * Null preferences name; BillingAddress and ChangePassword pass the same name, so all three
	 * read one preferences file for "uid" and "email".
	 */
	private static final String groupclone = null;
	SharedPreferences settings;
	String userid;
	EditText first_name, last_name, state, city, zipcode, street, phone_no;
	ProgressDialog dialog;

	String message, value;

	static String regin_id;

	InputStream inputstream;
	String result;
	static String countryresult, regionresult, region_name;
	ArrayAdapter<String> aa;
	String country_id;
	int error = 0;
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from the
	 * worker thread in save run on the UI thread, where dialogs and views may be touched.
	 */
	final Handler registerHandler = new Handler();
	int spinnervalue = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcustomeraddress);
		commonutils = new CommonUtils();
		first_name = (EditText) findViewById(R.id.first_name);
		last_name = (EditText) findViewById(R.id.last_name);
		state = (EditText) findViewById(R.id.state);
		city = (EditText) findViewById(R.id.city);
		zipcode = (EditText) findViewById(R.id.zipcode);
		phone_no = (EditText) findViewById(R.id.phoneno);
		street = (EditText) findViewById(R.id.street);
		countrybutton = (Button) findViewById(R.id.countrybutton);
		spinner = (Spinner) findViewById(R.id.spinner);

		// Defaults shown before the list loads; the spinner listener later replaces country_id
		// with the code of the chosen entry.
		countrybutton.setText("Singapore");
		country_id = "SG";
		try {

			String path = MyApplication.baseURL
					+ "registercustomer.php?mode=0&code=country";
			// Blocking request; the reply must be a JSON object with a "result" array, otherwise
			// listCollection throws and the catches below leave the screen without a country list.
			countryresult = CommonUtils.getServerResponse(path);
			// Must run before the adapter is built, because it fills cname and cid, which the
			// adapter and listener read.
			listCollection(countryresult);
			if (!countryresult.equalsIgnoreCase("")) {

				aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, cname);
				aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(aa);
				// Selects a fixed index into the server's list, so it depends on that list's order
				// and length.
				spinner.setSelection(115);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						countrybutton.setText("Singapore");
						// cid and cname share indices, so the spinner position picks the code that
						// matches the shown name.
						country_id = cid[position];
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

				countrybutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// The button stands in for tapping the spinner and opens the same
						// dropdown.
						spinner.performClick();
					}
				});

			}

			else
				Toast.makeText(getBaseContext(), "No country found",
						Toast.LENGTH_LONG).show();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses {"result":[{"name":...,"value":...},...]} into cname and cid, both rebuilt at the
	 * reply's length so index i of each describes entry i. Each loop pass creates a new map, so
	 * the returned map holds only the last entry. With an empty array the loop does not run, and
	 * the field's earlier value (null at first) is returned. Throws JSONException if "result" is
	 * missing or an entry lacks either key.
	 */
	public HashMap<String, String> listCollection(String serializedArray)
			throws JSONException {
		JSONObject object = new JSONObject(serializedArray);
		JSONArray jsonObjs = object.getJSONArray("result");
		cid = new String[jsonObjs.length()];
		cname = new String[jsonObjs.length()];

		for (int i = 0; i < jsonObjs.length(); i++) {
			countryCollection = new HashMap<String, String>();
			cname[i] = jsonObjs.getJSONObject(i).getString("name");
			cid[i] = jsonObjs.getJSONObject(i).getString("value");
			countryCollection.put("id", jsonObjs.getJSONObject(i).getString(
					"value"));
			countryCollection.put("name", jsonObjs.getJSONObject(i).getString(
					"name"));
		}
		return countryCollection;
	}

	/**
	 * Registers this activity's onKey on each given field, so Enter in any of them hides the
	 * keyboard.
	 */
	private void set_onkeylistener(EditText... edittexts) {
		for (EditText text : edittexts) {
			text.setOnKeyListener(this);
		}
	}

	/**
	 * Click handler for the save button. Fields are checked top to bottom in a fixed order, and
	 * only the first empty one gets an error and focus. For example, with street and city both
	 * empty only street is flagged. The request starts only when all seven are filled.
	 */
	public void save(View v) {
		settings = getSharedPreferences(groupclone, MODE_PRIVATE);
		// Falls back to "nill" when no user id was stored, and that text is then sent as the
		// userid.
		userid = settings.getString("uid", "nill").toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		if (TextUtils.isEmpty(first_name.getText())) {
			first_name.setError(getResources().getString(R.string.chkfname));
			first_name.requestFocus();
		} else if (TextUtils.isEmpty(last_name.getText())) {

			last_name.setError(getResources().getString(R.string.chklname));
			last_name.requestFocus();
		} else if (TextUtils.isEmpty(street.getText())) {

			street.setError(getResources().getString(R.string.chkadd));
			street.requestFocus();
		} else if (TextUtils.isEmpty(city.getText())) {

			city.setError(getResources().getString(R.string.chkcity));
			city.requestFocus();
		} else if (TextUtils.isEmpty(state.getText())) {

			state.setError(getResources().getString(R.string.chkstate));
			state.requestFocus();
		} else if (TextUtils.isEmpty(zipcode.getText())) {

			zipcode.setError(getResources().getString(R.string.chkzip));
			zipcode.requestFocus();
		} else if (TextUtils.isEmpty(phone_no.getText())) {

			phone_no.setError(getResources().getString(R.string.phonenumber));
			phone_no.requestFocus();
		} else {
			error = 0;
			// Stays up until registerAction runs or a JSONException in the thread dismisses it.
			dialog = ProgressDialog.show(AddCustomerAddress.this, "", getResources().getString(R.string.chkcregister), true);
	        dialog.show();

			// Network work runs off the main thread. result is assigned before registerAction is
			// posted, so the runnable reads this request's reply.
			Thread register = new Thread() {
				public void run() {

					try {
						JSONObject obj = new JSONObject();

						obj.put("firstname", first_name.getText().toString().trim());
						obj.put("lastname", last_name.getText().toString().trim());
						obj.put("state", state.getText().toString().trim());
						obj.put("city", city.getText().toString().trim());
						obj.put("postcode", zipcode.getText().toString().trim());
						obj.put("telephone", phone_no.getText().toString().trim());
						obj.put("street", street.getText().toString().trim());
						Log.i("request-------->", "Address " + street);
						obj.put("userid", userid);
						obj.put("countryId", "SG");
						obj.put("region_id", regin_id);
						Log.i("request-------->", "Address " + obj);

						// The whole JSON text travels in one query parameter, so it is
						// URL-encoded; e.g. {"city":"A B"} becomes %7B%22city%22%3A%22A+B%22%7D.
						String path = MyApplication.baseURL
								+ "request.php?key=address&value=insert&registerinfo="
								+ URLEncoder.encode(obj.toString());
						Log.i("path---->------->", "Address is inserted" + path);
						 result= CommonUtils.getServerResponse(path);
						
						registerHandler.post(registerAction);

					}

					catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
					}

					catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			};
			Log.i("path---->------->", "Address is inserted");
			register.start();

		}
	}

	/**
	 * Runs on the main thread after the upload. The reply must be a JSON object whose "value" is
	 * "0" for failure or "1" for success; any other value only closes the progress dialog. A reply
	 * that parses to something other than an object, such as a bare string, raises
	 * ClassCastException and closes the screen.
	 */
	final Runnable registerAction = new Runnable() {

		public void run() {
			dialog.dismiss();
			Log.i("path---->------->", "json is inserted");

			try {
				JSONObject json = (JSONObject) new JSONTokener(result)
						.nextValue();
				Log.i("path---->------->", "JSON -->" + json);
				if (json.getString("value").toString()
						.equalsIgnoreCase("0")) {
					showalertdialog("Error Occoured: Please Try Again");
					Log.i("path---->------->", "JSON-->please -->  " + json);
				} else if (json.getString("value").equalsIgnoreCase("1")) {
					// The success dialog ends this screen with result 111 once Ok is pressed.
					showsuccessdialog(getResources().getString(R.string.address_saved));

					Log.i("path---->------->", "JSON-->saved-->  " + json);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			catch (ClassCastException e) {
				e.printStackTrace();
				finish();
			}

			catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Result 131 differs from the 111 success code, so BillingAddress does not reload its list.
	 */
	public void registerback(View v) {
		setResult(131);
		onBackPressed();
	}

	public void showalertdialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(true)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		

	}


	/**
	 * Unlike showalertdialog, pressing Ok ends the activity with result 111, which makes
	 * BillingAddress clear and refetch its addresses.
	 */
	public void showsuccessdialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(true)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								setResult(111);
								onBackPressed();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
		
	}

	CommonUtils commonutils;
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			handled = true;
		}else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
		}
		return handled;
	}

}
