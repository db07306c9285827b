/*
 * Collects a new customer's first name, last name, email, password and confirmation, checks them
 * in save, and on success sends them to the server on a worker thread as one URL-encoded JSON
 * query parameter. The worker stores the reply in the shared field result and posts registerAction
 * to registerHandler, which runs on the UI thread, dismisses the progress dialog and shows either
 * the server's error text or a success alert. Every way out of the screen (back button, back key,
 * success OK) sets result code 131 before leaving. The activity also acts as key listener for all
 * five fields.
 */
package com.melvomex.gss.useraccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.utils.CommonUtils;

import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends Activity implements View.OnKeyListener {
	ProgressDialog dialog;
	/**
	 * result is written by the worker thread before registerAction is posted, so the runnable
	 * always reads the reply of the latest request.
	 */
	String result, message;
	CommonUtils commonutils;
	InputStream is;
	EditText first_name, last_name, remail_address, rpassword,
			rconfirm_password;

	/**
	 * Local part of letters, digits, underscore, hyphen or plus, with optional dot-separated
	 * segments, then a domain whose last label is at least two letters.
	 */
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Set to 1 by the first failed check in save and reset to 0 at the start of every save; only 0
	 * starts a request.
	 */
	int error = 0;

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch dialogs and views.
	 */
	final Handler registerHandler = new Handler();
	final Runnable registerAction = new Runnable() {
		@Override
		public void run() {
			 dialog.dismiss();
			JSONObject json;
			try {
				json = new JSONObject(result);
				// Any "error" value other than "no" (case ignored) is shown as the alert text
				// itself; success is shown only when error is "no" and "success" is "yes",
				// otherwise nothing is shown.
				if (!json.getString("error").equalsIgnoreCase("no"))
					showalertdialog(json.getString("error"));
				else if (json.getString("success").equalsIgnoreCase("yes")) {
					showsuccessdialog(getResources().getString(
							R.string.sucregistered));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);

		commonutils = new CommonUtils();

		first_name = (EditText) findViewById(R.id.rfirst_name);
		last_name = (EditText) findViewById(R.id.rlast_name);

		remail_address = (EditText) findViewById(R.id.remail_address);
		rpassword = (EditText) findViewById(R.id.rpassword);
		rconfirm_password = (EditText) findViewById(R.id.rconfirm_password);

		set_onkeylistener(first_name, last_name, remail_address, rpassword, rconfirm_password);

	}

	private void set_onkeylistener(EditText...listeners) {
		for(EditText et : listeners ){
			et.setOnKeyListener(this);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so only that field gets the error
	 * text and focus.
	 */
	public void save(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		error = 0;

		// Names are not trimmed, so a name made only of spaces passes this check.
		if (first_name.getText().toString().equalsIgnoreCase("")
				|| first_name.getText().toString().length() <= 0) {
			error = 1;
			first_name.setError(getResources().getString(R.string.chkfname));
			first_name.requestFocus();
		} else if (last_name.getText().toString().equalsIgnoreCase("")
				|| last_name.getText().toString().length() <= 0) {
			error = 1;
			last_name.setError(getResources().getString(R.string.chklname));
			last_name.requestFocus();
		} else {
			// Trimmed only for the pattern match: an entry of only spaces passes the untrimmed
			// empty check below and is then reported as an invalid email.
			String myemail = remail_address.getText().toString().trim();
			Log.i("dgdghg", myemail.matches(EMAIL_PATTERN) + "");

			if (remail_address.getText().toString().equalsIgnoreCase("")) {
				error = 1;
				remail_address.setError(getResources().getString(
						R.string.entermail));
				remail_address.requestFocus();
			} else if (!myemail.matches(EMAIL_PATTERN)) {
				error = 1;
				remail_address.setError(getResources().getString(
						R.string.invalidemail));
				remail_address.requestFocus();
			} else if (rpassword.getText().toString().equalsIgnoreCase("")
					|| rpassword.getText().toString().length() <= 0) {
				error = 1;
				rpassword.setError(getResources().getString(R.string.chkenter));
				rpassword.requestFocus();
			} else if (rconfirm_password.getText().toString()
					.equalsIgnoreCase("")
					|| rconfirm_password.getText().toString().length() <= 0) {
				error = 1;
				rconfirm_password.setError(getResources().getString(
						R.string.chkconpwd));
				rconfirm_password.requestFocus();
			}
		}
		if (error == 0) {
			 error = 0;

				 // Indeterminate dialog that blocks the screen until registerAction or the
				 // JSONException branch dismisses it.
				 dialog = ProgressDialog.show(this, "", getResources().getString(R.string.chkcregister), true);
				 dialog.show();

			 Thread register = new Thread() {
				 public void run() {
					 try {

						 JSONObject j = new JSONObject();
						 j.put("firstname", first_name.getText().toString());
						 j.put("lastname", last_name.getText().toString());
						 j.put("email", remail_address.getText().toString());
						 j.put("password", rpassword.getText().toString());
						 j.put("confirmationpassword", rconfirm_password.getText().toString());
						 // Encoding keeps the JSON's braces, quotes and colons intact inside the
						 // query string.
						 String url = MyApplication.baseURL + "registercustomer.php?registerinfo="
								 + URLEncoder.encode(j.toString());

						 // the request parameters hold the password, so they are not logged
						 Log.i("Signup In Request---", MyApplication.baseURL + "registercustomer.php");

						 result = CommonUtils.getServerResponse(url);
						 Log.i("Signup In Response---", result);
						 // The reply goes back to the UI thread, where the dialogs can be shown.
						 registerHandler.post(registerAction);
					 } catch (JSONException e) {
						  dialog.dismiss();
						 e.printStackTrace();
					 } catch (NullPointerException e) {
						 e.printStackTrace();
					 }
				 }
			 };

			 register.start();
		}
	}

	public void registerback(View v) {
		// 131 is the result code every exit from this screen reports to the caller.
		setResult(131);
		onBackPressed();
	}

	public void showalertdialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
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
	 * Unlike showalertdialog, pressing OK here also leaves the screen with result 131.
	 */
	public void showsuccessdialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(true)
				.setNegativeButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								setResult(131);
								onBackPressed();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onKey(View v, int key_code, KeyEvent key_event) {

		// Enter on key down only hides the keyboard and returns true, so the key is consumed and
		// is not handled further by the field.
		if (key_event.getAction() == KeyEvent.ACTION_DOWN && key_code == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		} else if (key_code == KeyEvent.KEYCODE_BACK) {
			setResult(131);
			onBackPressed();
		}

		return false;
	}

}
