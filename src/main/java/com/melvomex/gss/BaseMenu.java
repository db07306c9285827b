/*
 * Shared base activity that gives every screen extending it the same options menu and sends each
 * menu item to its target screen. onCreateOptionsMenu must run before onOptionsItemSelected,
 * because it loads the settings field that the "mydeal" branch reads. The stored "uid" string
 * decides whether the user counts as logged in. showalertdialog acts as the login prompt: when a
 * caller passes the app name as its second argument, pressing OK opens MyAccount.
 */
package com.melvomex.gss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.melvomex.gss.useraccount.MyAccount;

public class BaseMenu extends Activity {

	SharedPreferences settings;
	/**
	 * This is the same null preferences name that Category, CategoryDetail and CustomizeDialog
	 * pass to getSharedPreferences.
	 */
	private static final String groupclone = null;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.simplemenu, menu);
		// The field is loaded here rather than in onCreate, so settings stays null until the menu
		// has been created.
		settings = getSharedPreferences(groupclone, MODE_PRIVATE);
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {

		case R.id.deal: 
			Intent todaydeal = new Intent(BaseMenu.this.getBaseContext(), Grouponclone.class);
			todaydeal.putExtra("sampleData", "nothing");
			startActivityForResult(todaydeal, 0);
			flag = true;
			break;
		case R.id.mydeal:	
			// A missing "uid" comes back as the default "nil". That value and an empty string both
			// lead to the login prompt instead of the deal list.
			if(settings.getString("uid","nil").toString().equalsIgnoreCase(null) ||settings.getString("uid","nil").toString().length()<=0 
			|| settings.getString("uid","nil").toString().equalsIgnoreCase("nil") ||settings.getString("uid","nil").toString().equalsIgnoreCase("")){
				// The second argument equals app_name, so the OK handler in showalertdialog goes
				// on to open MyAccount.
				showalertdialog(getResources().getString(R.string.plslogin), getResources().getString(R.string.app_name), getResources().getString(R.string.app_name));
			}else{
				Intent myIntent = new Intent(BaseMenu.this.getBaseContext(), com.melvomex.gss.MainActivity.class);
				myIntent.putExtra("keyName", "mydeal"); 
				startActivityForResult(myIntent, 0);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			flag = true;
			break;
		case R.id.account:	
			settings = getSharedPreferences(groupclone, MODE_PRIVATE);
			// Both branches open MyAccount; a stored uid only adds the fade/hold transition.
			if(settings.getString("uid","nil").toString().equalsIgnoreCase("nil") ||settings.getString("uid","nil").toString().length()<=0 
			|| settings.getString("uid","nil").toString().equalsIgnoreCase("nil") ||settings.getString("uid","nil").toString().equalsIgnoreCase("")){
				Intent myaccount = new Intent(BaseMenu.this.getBaseContext(), MyAccount.class);
				myaccount.putExtra("sampleData", "nothing");
				startActivityForResult(myaccount,0);
			}else{
				Intent myIntent = new Intent(BaseMenu.this.getBaseContext(), MyAccount.class);
				myIntent.putExtra("sampleData", "nothing");
				startActivityForResult(myIntent, 0);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			flag = true;
			break;
		case R.id.category:
			Intent category = new Intent(BaseMenu.this.getBaseContext(), Category.class);
			startActivityForResult(category, 0);
			flag = true;
			break;
		case R.id.subscribe:
			Intent subscribe = new Intent(BaseMenu.this.getBaseContext(), Subscribe.class);
			startActivityForResult(subscribe, 0);
			flag = true;
			break;

		default:
			// Unknown items fall through to the platform handler, and its result is returned.
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}


	public void showalertdialog(String msg,final String login,String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(true)
		.setTitle(title)
		.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Only a login value equal to app_name (ignoring case) goes on to MyAccount; any
				// other value just closes the dialog.
				if(login.equalsIgnoreCase(getResources().getString(R.string.app_name))){
					Intent myaccount = new Intent(BaseMenu.this.getBaseContext(), MyAccount.class);
					startActivityForResult(myaccount, 0);

				}

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
