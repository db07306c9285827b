/*
 * Lets the user sign in with email and password or with Facebook, and shows either a sign-in form
 * or an account screen depending on whether a "uid" is stored in the shared preferences. Email
 * sign-in validates the fields, fetches the customerlogin.php response on a background thread, and
 * posts accountUpdateResults to the main thread, which stores username, email and uid and switches
 * to the account view. Facebook sign-in opens a Session with the email permission; its status
 * callback asks for the Graph user, sends a JSON of its fields to facebooklogin.php and stores the
 * returned account the same way. Logout clears the preferences and returns to the form with a
 * message, and the lifecycle methods attach the session callback, forward activity results and
 * save the session.
 */
package com.melvomex.gss.useraccount;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.melvomex.gss.BaseMenu;
import com.melvomex.gss.Grouponclone;
import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.utils.CommonUtils;

import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount extends BaseMenu {
	EditText username,password;
	Button signin,cancel,signup,buttonLoginLogout,logout,gohome,changepassword,billing,shipping;
	CommonUtils commonutils;
	/**
	 * Raw login response, written by the background thread in signinlistener and read by
	 * accountUpdateResults only after that runnable is posted to the main thread.
	 */
	String result;
	ProgressDialog dialog;
	TextView usernamedisplay,staticusernamedisplay;
	JSONObject object;
	JSONObject fobject;
	SharedPreferences settings;
	/**
	 * Every getSharedPreferences call in this activity passes this same name, so the keys written
	 * at login are the ones read at startup and cleared at logout.
	 */
	private static final String groupclone =null;
	AlertDialog.Builder builder;
	static AlertDialog alert;
	InputStream is;
	/**
	 * One callback instance is used for restore, open requests and onStart/onStop, so
	 * removeCallback removes exactly the object that addCallback added.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	String fresult;
	/**
	 * Set to 1 just before myaccountview on logout so the form shows the logged-out message once;
	 * myaccountview resets it to 0.
	 */
	int logoutflag;
	public static Context con;
	EmailValidator email_valid;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);
		con=this;
		//facebook session loaded in oncreate		
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		// Reuses an active session; otherwise restores one from the saved bundle or creates a new
		// one, and only when a cached token is already loaded opens it, so the status callback can
		// repeat the Facebook login without user input.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				@SuppressWarnings("deprecation") OpenRequest openRequest = new Session.OpenRequest(this).setCallback(statusCallback);
				openRequest.setPermissions(Arrays.asList("email"));				
				session.openForRead(openRequest);				
			}
		}
		//facebook session loaded in oncreate ends here
		logoutflag=0;
		settings = getSharedPreferences(groupclone, MODE_PRIVATE);		
		// A missing key (default "nil"), an empty value or a literal "nil" all mean signed out and
		// show the form; any other stored uid shows the account screen.
		if(settings.getString("uid","nil").toString().equalsIgnoreCase(null) || settings.getString("uid","nil").toString().length()<=0 ||
				settings.getString("uid","nil").toString().equalsIgnoreCase("nil") || 
				settings.getString("uid","nil").toString().equalsIgnoreCase("")
		){
			myaccountview();
		}else  {
			loginaccountview();
		}
	}
	public void myaccountview(){
		setContentView(R.layout.myaccount);
		// The message is shown here, after setContentView, so it appears over the freshly loaded
		// form.
		if(logoutflag==1) {
			logoutflag=0;
			alertdialogshow(getResources().getString(R.string.suclogout),getResources().getString(R.string.myaclogout));
		}
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		buttonLoginLogout = (Button)findViewById(R.id.flogin);
		signin = (Button)findViewById(R.id.signin);
		signup = (Button)findViewById(R.id.signup);
		signin.setOnClickListener(signinlistener);
		signup.setOnClickListener(signinlistener);
		buttonLoginLogout.setOnClickListener(fbloginlistnener);
	}
	public OnClickListener signinlistener = new OnClickListener() {
		public void onClick(View v) {
			// Both buttons share this listener and are told apart by comparing the clicked view
			// with the stored button references.
			if (v == signup){
				Intent myIntent = new Intent(getBaseContext(), Signup.class);				
				startActivity(myIntent);
			} 
			else if (v == signin)
			{
				email_valid=new EmailValidator();
				// Checks stop at the first failure, in this order: empty email, email rejected by
				// EmailValidator, empty password; only when all pass is the request sent.
				if (TextUtils.isEmpty(username.getText())) {		                
	        		username.setError(getResources().getString(R.string.entermail));		        		
			      } else if(!email_valid.validate(username.getText().toString())){
			        	username.setError(getResources().getString(R.string.invalidemail));
			        	username.requestFocus();
			      } else if (TextUtils.isEmpty(password.getText())) {
			        	password.setError(getResources().getString(R.string.enterpassword));
			        	password.requestFocus();
			      } else {
					showdialog();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);			
					Thread t = new Thread() 
					{
						public void run() 
						{
							// The old uid is removed before the request, so a failed login leaves
							// the user signed out.
							settings.edit().remove("uid").commit();
							//Here you Cant refresh UI		
							String sp =MyApplication.baseURL +"customerlogin.php?username="+Uri.encode(username.getText().toString())+"&password="+Uri.encode(password.getText().toString());					
							// Runs off the main thread; the UI is touched only through
							// accountHandler.post below.
							result= CommonUtils.getServerResponse(sp);
							accountHandler.post(accountUpdateResults);
						}
			
					};
					t.start();
				}
			}
			
		}
	};
	final Handler accountHandler = new Handler();
	final Runnable accountUpdateResults = new Runnable()
	{
		public void run() {
			closedialog();
			// An empty response is treated as a failed login without parsing.
			if(!result.equalsIgnoreCase(""))
			{
				try {
					object= new JSONObject(result);
					Editor editor = settings.edit();
					// SharedPreferences applies clear before the puts when committing, so on
					// success only the three new keys survive; the failure branches never commit.
					editor.clear();
					
					if(object.has("id"))
					{
						// An id of "nil" or empty means the server rejected the credentials; a
						// response with no id key at all gets the generic error instead.
						if(object.getString("id").toString().equalsIgnoreCase("nil") || object.getString("id").toString().equalsIgnoreCase("")) {
							alertdialogshow(getResources().getString(R.string.invalid),getResources().getString(R.string.loginfailed));
						} else {								
							editor.putString("username", object.getString("name").toString());
							editor.putString("email", object.getString("email").toString());
							editor.putString("uid", object.getString("id").toString());
							editor.commit();
							loginaccountview();
						}
					} else {
						alertdialogshow(getResources().getString(R.string.erroroccured),getResources().getString(R.string.loginfailed));
					}
				} catch (JSONException e) {								
					e.printStackTrace();
					alertdialogshow(getResources().getString(R.string.erroroccured),getResources().getString(R.string.loginfailed));
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				alertdialogshow(getResources().getString(R.string.erroroccured),getResources().getString(R.string.loginfailed));
			}
			Log.i("system", "Result = "+result);			
		}
	};
	private void loginaccountview() {
		setContentView(R.layout.loginaccount);
		changepassword= (Button) findViewById(R.id.logoutchangepassword);
		usernamedisplay = (TextView)findViewById(R.id.logoutusernamedisplay);
		staticusernamedisplay = (TextView)findViewById(R.id.logoutusernamedisplay);
		settings = getSharedPreferences(groupclone, MODE_PRIVATE);
		// Shows "nil" if no username was stored.
		usernamedisplay.setText(settings.getString("username", "nil").toString());		
		logout = (Button) findViewById(R.id.logout123);
		gohome = (Button)findViewById(R.id.gohome);
		billing = (Button)findViewById(R.id.billing);
		shipping = (Button)findViewById(R.id.shipping);
		logout.setOnClickListener(logoutlistener);
		gohome.setOnClickListener(mygohomelistener);
		billing.setOnClickListener(billinglistener);
		shipping.setOnClickListener(shippinglistener);
	}	
	

	public OnClickListener mygohomelistener = new OnClickListener() {
		public void onClick(View v) {
			Intent myIntent = new Intent(getBaseContext(), Grouponclone.class);					
			startActivity(myIntent);
		}
	};
	
	public OnClickListener logoutlistener = new OnClickListener() {		
		public void onClick(View v) {
			onClickLogout();
		}
	};
	
	
	public OnClickListener billinglistener = new OnClickListener() {		
		public void onClick(View v) {
			Intent myIntent = new Intent(getBaseContext(), BillingAddress.class);
			startActivity(myIntent);
		}
	};
	
	public OnClickListener fbloginlistnener = new OnClickListener() {		
		public void onClick(View v) {
			onClickLogin();
		}
	};
	
	public OnClickListener shippinglistener = new OnClickListener() {
		public void onClick(View v) {
			Intent myIntent = new Intent(getBaseContext(), ShippingAddress.class);
			startActivity(myIntent);
		}
	};
	
	public void alertdialogshow(String msg,String title)
	{
		showalertdialog(msg, title);
	}
	public void showalertdialog(String msg,String title){
		// The only button just cancels the dialog; no action follows it.
		builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setCancelable(true)
		       .setTitle(title)
		       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		alert = builder.create();
		alert.show();
	}
	public void showdialog()
	{
		dialog();
	}
	public void closedialog()
	{
		dismissdialog();	
	}
	public void dialog()
	{
		// The progress dialog is indeterminate and stays until closedialog is called from the
		// result handlers, onResume or onActivityResult.
		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading), true);
	}
	public void dismissdialog()
	{
		// Null check needed because closedialog runs from onResume and onActivityResult even when
		// no progress dialog was ever shown.
		if(dialog != null)
			dialog.dismiss();	
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// onCreate always sets an active session, so getActiveSession is non-null here and in
		// onStop.
		Session.getActiveSession().addCallback(statusCallback);
	}

	@Override
	public void onStop() {
		super.onStop();
		Session.getActiveSession().removeCallback(statusCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Facebook login screen update the session, which fires
		// statusCallback; the progress dialog from onClickLogin is then dismissed.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		closedialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Stored so onCreate can pass the bundle to Session.restoreSession after recreation.
		Session.saveSession(session, outState);
	}

	public class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Every state change calls updateView, which acts only once the session is open.
			updateView();
		}	
	}

	private void updateView() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) 
		{
			// The Graph request runs asynchronously; onCompleted does nothing when no user is
			// returned.
			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) 
					{ 
					
						Log.i("emailValue",String.valueOf(user.getProperty("email")));
						
			    		 try {
			    			 JSONObject fobject = new JSONObject();
			    			 // If the user has no email property, toString throws
			    			 // NullPointerException, which is caught below and only closes the
			    			 // dialog.
			    			 fobject.put("email", user.getProperty("email").toString());
			    			 fobject.put("first_name", user.getFirstName());
			    			 fobject.put("last_name", user.getLastName());
			    			 fobject.put("id", user.getId());
			    			 fobject.put("gender","");
							 
							// Called from the Graph callback; SendRequestToServer performs its
							// request on that calling thread and moves the result handling to the
							// UI thread.
							SendRequestToServer(fobject.toString());	 
						} catch (JSONException e) {
							e.printStackTrace();
							closedialog();
						} catch (NullPointerException e) {
							e.printStackTrace();
							closedialog();
						}	
						
					}
				}
			});
	
		}
	}
	
	
	private void onClickLogin() {
		showdialog();
		Session session = Session.getActiveSession();
			
		// A session that is neither opened nor closed is opened with the email permission;
		// otherwise openActiveSession is used with the login UI allowed.
		if (!session.isOpened() && !session.isClosed()) {
			@SuppressWarnings("deprecation") OpenRequest openRequest = new Session.OpenRequest(this).setCallback(statusCallback);
			openRequest.setPermissions(Arrays.asList("email"));
			session.openForRead(openRequest);
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	private void onClickLogout() {
		Session session = Session.getActiveSession();
        settings = getSharedPreferences(groupclone, MODE_PRIVATE);
    
		// Both branches clear the stored account the same way; only a session that is not closed
		// also gets its token cleared.
		if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
				Editor editor = settings.edit();
				editor.remove("uid");
				editor.remove("username");
				editor.remove("email");
				// clear removes every key, so after commit nothing from the previous account
				// remains.
				editor.clear();
				editor.commit();
				logoutflag=1;
				myaccountview();				
		} else {
				Editor editor = settings.edit();
				editor.remove("uid");
				editor.remove("username");
				editor.remove("email");
				editor.clear();
				editor.commit();
				logoutflag=1;
				myaccountview();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		closedialog();
	}
	public void SendRequestToServer(String myobj) {
		String path=MyApplication.baseURL+"facebooklogin.php?data="+myobj; 
		fresult=CommonUtils.getServerResponse(path);	
		Log.i("System",fresult);
		runOnUiThread(new Runnable() {
			public void run() {
				closedialog();
				Editor editor = settings.edit();

				try {
					// Same id rules as the email login: "nil", empty or a missing id key shows the
					// error; on success the account keys are stored plus "flogin" set to "yes".
					fobject = new JSONObject(fresult);
					if(fobject.has("id"))
					{
						if(fobject.getString("id").toString().equalsIgnoreCase("nil") || 
								fobject.getString("id").toString().equalsIgnoreCase(""))
						{
							editor.clear();
							alertdialogshow(getResources().getString(R.string.myacerror),getResources().getString(R.string.loginfailed));
						} else {
							editor.putString("username", fobject.getString("name").toString());
							editor.putString("email", fobject.getString("email").toString());
							editor.putString("uid", fobject.getString("id").toString());
							editor.putString("flogin", "yes");
							editor.commit();
							closedialog();
							loginaccountview();
						}
					} else {
							editor.clear();
							alertdialogshow(getResources().getString(R.string.myacerror),getResources().getString(R.string.loginfailed));
					}
				} catch (JSONException e) {
					editor.clear();
					closedialog();
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});			
	}	
	
	public void changepassword(View view)
	{		
		ChangePassword customizeDialog = 
			new ChangePassword(MyAccount.this);
		customizeDialog.show();
	}

}
