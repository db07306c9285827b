/*
 * Subscribes an email address to deals for the current city. The subscribe button handler shows a
 * progress dialog and, when the network is up, runs DownloadFilesTask with the email,
 * Grouponclone.current_city and the stored "uid" (or "nil"). The task calls the server in the
 * background, and onPostExecute dismisses the dialog and turns the JSON reply into a toast.
 * Without a connection the dialog is dismissed at once and a no-connectivity toast appears.
 */
package com.melvomex.gss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvomex.gss.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe extends Activity {
	EditText useremail;
	private String subscriberesult;
	
	DownloadFilesTask downloaddata;
	CommonUtils commonutils;
	ProgressDialog pd;
	/**
	 * Same null preference name as MainActivity, so both read the same "uid".
	 */
	private static final String groupclone = null;
	SharedPreferences settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
		useremail = (EditText) findViewById(R.id.useremail);
		settings = getSharedPreferences(groupclone, Context.MODE_PRIVATE);
		commonutils = new CommonUtils();
	}

	public void cancel(View view) {
		finish();
	}

	public void subscribe(View view) {
		pd = ProgressDialog.show(this, "", getResources().getString(R.string.sub_progress), true);
		pd.show();
		if (commonutils.isNetConnected(this)) {
			downloaddata = new DownloadFilesTask();
			Log.i("User Email", useremail.getText().toString());
			Log.i("City", Grouponclone.current_city);
			Log.i("User Id", settings.getString("uid", "nil"));

			downloaddata.execute(useremail.getText().toString(),
					Grouponclone.current_city,
					settings.getString("uid", "nil"));
		} else {
			pd.dismiss();
			Toast.makeText(
					Subscribe.this,
					getResources().getString(R.string.noConnectivity), Toast.LENGTH_LONG)
					.show();
		}
	}

	class DownloadFilesTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Only the email is URI-encoded; the city and user id go in raw, with spaces turned
			// into %20 on the next line.
			String path = MyApplication.baseURL+ "dealsubscribe.php?email=" + Uri.encode(params[0])
					+ "&cityname=" + params[1] + "&userid=" + params[2];

			path = path.replaceAll(" ", "%20");
			Log.i("URL Passed --->", path);
			subscriberesult = CommonUtils.getServerResponse(path);
			Log.i("CategoryDetails ----> Response", subscriberesult);
			return subscriberesult;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			pd.dismiss();

			// An empty reply is reported as a generic subscription error.
			if (result.equalsIgnoreCase("") || result == null
					|| TextUtils.isEmpty(result)) {
				Toast.makeText(Subscribe.this, getResources().getString(R.string.sub_error),
						Toast.LENGTH_LONG).show();
			} else {
				try {
					JSONObject jObject = new JSONObject(result);
					// Both keys are required; a missing one throws JSONException, which is only
					// printed, and no toast is shown.
					String error = jObject.getString("error");
					String success = jObject.getString("success");

					// Success needs error "no" and success "yes"; error "no" with any other
					// success value shows nothing.
					if (error.equalsIgnoreCase("no")
							&& success.equalsIgnoreCase("yes")) {

						Toast.makeText(Subscribe.this, getResources().getString(R.string.sub_success),
								Toast.LENGTH_LONG).show();
					} else if (!error.equalsIgnoreCase("no")) {

						// The error code chooses the message: 1 invalid email, 3 assigned to
						// another, 4 already subscribed, and 2, 5 or 6 the generic error; any
						// other code shows nothing. For example, {"error":"4","success":"no"}
						// shows the already-subscribed toast.
						if (error.equalsIgnoreCase("1")) {
							Toast.makeText(Subscribe.this,
									getResources().getString(R.string.invalidemail),
									Toast.LENGTH_LONG).show();

						} else if (error.equalsIgnoreCase("3")) {
							Toast.makeText(Subscribe.this,
									getResources().getString(R.string.assigned_another),
									Toast.LENGTH_LONG).show();
						} else if (error.equalsIgnoreCase("4")) {
							Toast.makeText(Subscribe.this, getResources().getString(R.string.already),
									Toast.LENGTH_LONG).show();
						} else if (error.equalsIgnoreCase("5")
								|| error.equalsIgnoreCase("6")
								|| error.equalsIgnoreCase("2")) {
							Toast.makeText(Subscribe.this,
									getResources().getString(R.string.sub_error),
									Toast.LENGTH_LONG).show();
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {

				}

			}

		}

	}
}
