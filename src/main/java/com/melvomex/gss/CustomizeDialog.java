/*
 * Dialog for changing the password of the stored account. The constructor sets the window flags
 * and the layout, and wires both buttons to onClick. Pressing change sends the stored email and
 * the three typed fields, as one URL-encoded JSON query parameter, to changepassword.php on a
 * background AsyncTask. The reply is then reported in an AlertDialog on the main thread.
 */
package com.melvomex.gss;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvomex.gss.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeDialog extends Dialog implements android.view.View.OnClickListener{

	Context con;
	Button change,changecancel;
	TextView oldpassword,newpassword,confirmpassword;
	SharedPreferences settings;
	private static final String groupclone = null;
	CommonUtils commonutils;
	String result;

	public CustomizeDialog(Context context) {
		super(context);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Window features must be requested before setContentView, which comes next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		con = context;
		commonutils = new CommonUtils();
		setContentView(R.layout.changepassword);
		// This is the same null preferences name that BaseMenu uses; the "email" value read on
		// submit comes from it.
		settings = context.getSharedPreferences(groupclone, Context.MODE_PRIVATE);

		change = (Button) findViewById(R.id.change);
		newpassword = (TextView) findViewById(R.id.newpassword);
		oldpassword = (TextView) findViewById(R.id.oldpassword);
		confirmpassword = (TextView) findViewById(R.id.confirmpassword);
		changecancel = (Button) findViewById(R.id.changecancel);


		changecancel.setOnClickListener(this);
		change.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog before anything else happens; cancel does nothing
		// further.
		dismiss();
		if(v==changecancel){

		}else if(v==change){
			final ProgressDialog dialog = ProgressDialog.show(getContext(), "","Loading...", true);
			try {
				dialog.show();
				JSONObject object = new JSONObject();					
				// A missing email falls back to "nill", and that value is still sent.
				object.put("email",settings.getString("email","nill"));
				object.put("oldpassword",oldpassword.getText());
				object.put("newpassword",newpassword.getText());
				object.put("confirmpassword",confirmpassword.getText());
				// Uri.encode escapes the whole JSON text, so quotes, braces and spaces travel as
				// one query value.
				String path = MyApplication.baseURL+"changepassword.php?customerinfo="+Uri.encode(object.toString());
				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... paths) {
						return CommonUtils.getServerResponse(paths[0]);
					}

					@Override
					protected void onPostExecute(String response) {
						result = response;
						// A reply equal to "no" (in any case) shows the pwdchange message. Any
						// other reply shows the error text, a dot and the reply, so "invalid"
						// gives error + ".invalid".
						if((result.equalsIgnoreCase("no")) && (!result.equalsIgnoreCase("error"))){
							dialog.dismiss();
							showalertdialog(con.getResources().getString(R.string.pwdchange));
						}else{
							dialog.dismiss();
							showalertdialog(con.getResources().getString(R.string.error)+"."+result);
						}
					}
				}.execute(path);

			} catch (JSONException e) {
				// The progress dialog is closed here because a JSON failure happens before the
				// task is started.
				dialog.dismiss();
				e.printStackTrace();
			} catch (NullPointerException e) {
			}
		}
	}

	public void showalertdialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setMessage(msg)
		.setCancelable(true)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
}
