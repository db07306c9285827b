/*
 * Shows the deals of one category in one city and hands the picked deal on to Grouponclone.
 * onCreate reads the category name, id and city put in by Category.newintent, shows a progress
 * dialog and starts run() on a new thread. run() requests Deallist.php with the city and category
 * id and posts mUpdateResults through mHandler. On the main thread the reply is parsed and four
 * parallel lists are bound to a MoreAdapter. Choosing a deal writes the "clone" = "end" flag that
 * Category checks, then opens Grouponclone and closes this screen.
 */
package com.melvomex.gss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.gss.adapter.MoreAdapter;
import com.melvomex.gss.payment.OrderDetails;
import com.melvomex.gss.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CategoryDetail extends BaseMenu implements Runnable{

	/**
	 * The four lists are filled in the same loop, so one position is one deal across all of them.
	 */
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> cost = new ArrayList<String>();
	ArrayList<String> imageurl = new ArrayList<String>();
	ArrayList<String> id = new ArrayList<String>();
	CommonUtils commonutils;
	String c_id,c_name,c_city;
	private ListView morelist;
	MoreAdapter moreAdapter;
	private ProgressDialog dialog;
	private String moreresult;
	TextView tv;
	JSONObject object;


	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				deserializeArray(moreresult);
				dialog.dismiss();
				setadapter();
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				// A malformed reply closes this screen with result code 14.
				setResult(14);
				finish();
			} catch (NullPointerException e) {
			}
		}
	};

	SharedPreferences notify_settings;
	SharedPreferences.Editor editor_settings;
	private static final String notifysettings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moredeals);
		commonutils = new CommonUtils();
		morelist = (ListView) findViewById(R.id.morelist);
		tv = (TextView) findViewById(R.id.moredealhead);

		try {
			Bundle extras = getIntent().getExtras();			
			// Without extras, c_name, c_id and c_city stay null, and run() builds its query with
			// the text "null" in their place.
			if(extras == null) {				
			} else {
				c_name = extras.getString("catname");
				c_id = extras.getString("id");
				c_city  = extras.getString("cityname");
				Log.i("cityname ", c_city);
				tv.setText(c_name);
			}
		} catch (NullPointerException e) {
		} 

		morelist.setOnItemClickListener(listlistener);

		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.moreloading), true);
		dialog.show();
		new Thread(this).start();
	}

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long Id) {
			// The tapped position indexes the id list, which stays aligned with the lists shown by
			// the adapter.
			newintent(id.get(position));						
		}
	};

	public void newintent(String id){
		notify_settings = getSharedPreferences(notifysettings, Context.MODE_PRIVATE);
		editor_settings = notify_settings.edit();
		// These values go to the same null-named preferences that Category reads. "end" makes
		// Category finish itself the next time its newintent runs, and Category clears the flag
		// there.
		editor_settings.putString("visited", "yes");
		editor_settings.putString("clone","end");
		editor_settings.commit();
		Intent data = new Intent(this, Grouponclone.class);
		data.putExtra("from", "CatDetail");
		data.putExtra("id", id);
		data.putExtra("cityname",c_city);
		startActivityForResult(data,0);
		// This screen closes once Grouponclone has been started, so going back does not return
		// here.
		finish();
	}

	public ArrayList<OrderDetails> deserializeArray(String serializedArray) throws JSONException
	{
		ArrayList<OrderDetails> deals = new ArrayList<OrderDetails>();
		object = (JSONObject) new JSONTokener(serializedArray).nextValue();
		JSONArray arr1 = object.getJSONArray("count");	
		// The count comes from the first object of the "count" array, as a string parsed to int.
		// For example, {"count":[{"count":"3"}],"moredeals":[...]} gives 3, and then the deal
		// array is read.
		int count = Integer.parseInt(arr1.getJSONObject(0).getString("count").toString());
		if(count==0){
			// A zero count shows a prompt whose OK finishes this screen; setadapter still runs
			// afterwards, on empty lists.
			showalertdialog(getResources().getString(R.string.no_items_found), "", getResources().getString(R.string.app_name));
		}
		else{
			JSONArray jsonArry = object.getJSONArray("moredeals");
			for (int i=0;i<jsonArry.length();i++)
			{
				JSONObject obj = jsonArry.getJSONObject(i);
				// Index-0 insertion reverses the server order in all four lists alike, which keeps
				// them aligned.
				name.add(0,obj.getString("name").toString());
				imageurl.add(0,obj.getString("imageurl").toString());
				cost.add(0,obj.getString("specialprice").toString());
				id.add(0,obj.getString("id").toString());
			}
		}

		return deals;
	}


	public void setadapter(){

		moreAdapter = new MoreAdapter(this, name,cost,imageurl);
		morelist.setAdapter(moreAdapter);
	}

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
		// City "New York" and category id 7 give
		// "...Deallist.php?cityname=New%20York&categoryid=7" after the next line. Only spaces are
		// escaped.
		String path =MyApplication.baseURL+"Deallist.php?cityname="+c_city+"&categoryid="+ c_id;
		path = path.replaceAll(" ", "%20");
		Log.i("CategoryDetails ----> Request ", path);
		moreresult =  CommonUtils.getServerResponse(path);
		Log.i("CategoryDetails ----> Response", moreresult);
		mHandler.post(mUpdateResults);		
	}

	public void showalertdialog(String msg,String login,String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(true)
		.setTitle(title)
		.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Every OK closes this screen, whatever login value was passed.
				finish();



			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// Back starts a new Category screen instead of returning to the previous one, then closes
		// this one.
		Intent intent = new Intent(getApplicationContext(),Category.class);
		startActivity(intent);
		finish();
	}

}
