/*
 * Loads the category list from the server, shows it, and opens CategoryDetail for a tapped
 * category. onCreate shows a progress dialog and starts run() on a new thread. run() fetches
 * CategoryView.php and posts mUpdateResults to the main thread through mHandler, where the JSON
 * fills the parallel name and id lists and the adapter is set. CategoryDetail writes a "clone"
 * flag to the shared preferences, and this screen reads it to close itself after a deal has been
 * picked there.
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

import com.melvomex.gss.adapter.CategoryAdapter;
import com.melvomex.gss.payment.OrderDetails;
import com.melvomex.gss.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Category extends BaseMenu implements Runnable{

	/**
	 * name and id are filled in step, so one list position refers to the same category in both.
	 */
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> id = new ArrayList<String>();
	SharedPreferences set;
	String visit,clone;
	CommonUtils commonutils;
	private ListView categorylist;
	CategoryAdapter catAdapter;
	private ProgressDialog dialog;
	private String categoryresult;
	SharedPreferences.Editor editor;
	private static final String notifysettings = null;
	JSONObject object;

	final Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			try {
				// The reply is parsed, then the dialog is dismissed, then the adapter is bound. A
				// JSON error closes the screen instead, with result code 14.
				deserializeArray(categoryresult);
				dialog.dismiss();
				setadapter();
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				setResult(14);
				finish();
			} catch (NullPointerException e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		categorylist = (ListView) findViewById(R.id.categorylist);
		commonutils = new CommonUtils();

		categorylist.setOnItemClickListener(listlistener);

		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.moreloading), true);
		dialog.show();
		// The network request runs off the main thread; its result comes back through mHandler.
		new Thread(this).start();

	}

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long Id) {
			// The tapped position indexes both lists, so they must stay aligned.
			newintent(id.get(position),name.get(position));			
		}
	};

	public void newintent(String id, String name){
		Intent data = new Intent(this, CategoryDetail.class);
		Log.i("Category Name---->", name);
		data.putExtra("catname", name);
		data.putExtra("id", id);
		data.putExtra("cityname", Grouponclone.current_city);
		startActivityForResult(data,0);
		// The flag read here is written by CategoryDetail.newintent under the same null
		// preferences name.
		set = getSharedPreferences(notifysettings, Context.MODE_PRIVATE);
		visit = set.getString("visited", "").toString();
		clone = set.getString("clone", "").toString();
		// "end" means a deal was chosen in CategoryDetail. The flag is reset to "" so the next
		// check starts clean, and this list closes.
		if(clone.equals("end")){
			editor = set.edit();
			editor.putString("clone", "");
			editor.commit();
			finish();
		}
	}

	public ArrayList<OrderDetails> deserializeArray(String serializedArray) throws JSONException
	{
		object = (JSONObject) new JSONTokener(serializedArray).nextValue();
		JSONArray jsonObjsArry = object.getJSONArray("categoryName");
		ArrayList<OrderDetails> categories = new ArrayList<OrderDetails>();
		int len = jsonObjsArry.length();
		// An empty "categoryName" array shows a prompt whose second argument is the "no" string,
		// so OK finishes this screen. setadapter still runs afterwards, on empty lists.
		if(len==0){
			showalertdialog(getResources().getString(R.string.Nocatg), getResources().getString(R.string.no), getResources().getString(R.string.app_name));
		}else{
			for (int i=0;i<jsonObjsArry.length();i++)
			{
				JSONObject category = jsonObjsArry.getJSONObject(i);
				// Inserting at index 0 reverses the server order: entries A, B, C end up as C, B,
				// A in both lists.
				name.add(0,category.getString("name").toString());
				id.add(0,category.getString("id").toString());
				Log.i("Category Name---->", category.getString("name").toString());
			}
		}
		return categories;
	}

	public void setadapter(){
		catAdapter = new CategoryAdapter(this, name);
		categorylist.setAdapter(catAdapter);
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
		String path =MyApplication.baseURL+"CategoryView.php";
		// Spaces become %20 before the request, so "a b" is sent as "a%20b".
		path = path.replaceAll(" ", "%20");
		Log.i("system", "Thread path = " + path);
		categoryresult =  CommonUtils.getServerResponse(path);
		// categoryresult is written on this thread and read by mUpdateResults only after this
		// post.
		mHandler.post(mUpdateResults);		
	}

	public void showalertdialog(String msg,final String login,String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(true)
		.setTitle(title)
		.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Only a login value equal to the "no" string closes the screen; any other value
				// just dismisses the prompt.
				if(login.equalsIgnoreCase(getResources().getString(R.string.no))){
					finish();
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


}
