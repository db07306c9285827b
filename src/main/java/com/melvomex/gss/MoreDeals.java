/*
 * Lists other deals for the current city and product and returns the chosen one to the caller.
 * onCreate shows a progress dialog and starts run on a new thread. run fetches the JSON and posts
 * mUpdateResults to mHandler, so parsing and list binding happen on the main thread. Picking a row
 * finishes with result code 12 and the deal id, city name and a "from" marker; a JSON parse
 * failure finishes with result code 14.
 */
package com.melvomex.gss;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvomex.gss.adapter.MoreAdapter;
import com.melvomex.gss.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDeals extends BaseMenu implements Runnable {

	private ListView morelist;
	private String moreresult;
	private ProgressDialog dialog;
	ArrayList<String> name = new ArrayList<String>();
	ArrayList<String> cost = new ArrayList<String>();
	ArrayList<String> imageurl = new ArrayList<String>();
	ArrayList<String> id = new ArrayList<String>();
	MoreAdapter moreAdapter;
	CommonUtils commonutils;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker thread run there.
	 */
	final Handler mHandler = new Handler();

	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {

			try {
				deserializeArray(moreresult);
				// The dialog is dismissed after parsing and before binding; on a parse error the
				// catch dismisses it instead.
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
		setContentView(R.layout.moredeals);
		commonutils = new CommonUtils();
		morelist = (ListView) findViewById(R.id.morelist);
		morelist.setOnItemClickListener(listlistener);
		dialog = ProgressDialog.show(MoreDeals.this, "",
				getResources().getString(R.string.moreloading), true);
		dialog.show();
		new Thread(this).start();

	}

	public void newintent(String id) {
		Intent data = new Intent();
		data.putExtra("from", "moredeals");
		data.putExtra("id", id);
		data.putExtra("cityname", Grouponclone.current_city);
		setResult(12, data);
		finish();
	}

	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> list, View item, int position,
				long Id) {
			newintent(id.get(position));
		}
	};

	/**
	 * Inserts every deal at index 0 of the four lists, so they hold the deals in reverse JSON
	 * order while each deal keeps the same index in every list. The returned list stays empty.
	 */
	public ArrayList<MainActivity> deserializeArray(String jsonString)
			throws JSONException {
		JSONArray jsonObjs = new JSONArray(jsonString);
		ArrayList<MainActivity> deals = new ArrayList<MainActivity>();
		for (int i = 0; i < jsonObjs.length(); i++) {
			JSONObject deal = jsonObjs.getJSONObject(i);
			name.add(0, deal.getString("name").toString());
			imageurl.add(0, deal.getString("imageurl").toString());
			cost.add(0, deal.getString("specialprice").toString());
			id.add(0, deal.getString("id").toString());
		}

		return deals;
	}

	public void setadapter() {
		moreAdapter = new MoreAdapter(MoreDeals.this, name, cost, imageurl);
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

		String path = MyApplication.baseURL+ "dealmoreview.php?cityname="
				+ Grouponclone.current_city + "&productid="
				+ Grouponclone.current_pid;

		// Spaces in the city name are escaped, e.g. "New York" becomes "New%20York"; other
		// characters are sent unchanged.
		path = path.replaceAll(" ", "%20");

		Log.i("path", path);
		 moreresult = CommonUtils.getServerResponse(path);
		 mHandler.post(mUpdateResults);
	}

}
