/*
 * Shows one deal for a chosen city, loaded from the server. onCreate either loads a deal straight
 * from notification extras or fetches the city list synchronously and fills a spinner. Choosing a
 * city, returning from the more-deals screen or a stored redirect each start a DownloadFilesTask.
 * Its onPostExecute parses the deal JSON into the views and into fields that buynow, sharing and
 * subscribe read later, then starts the countdown on the static Timer. Every load calls
 * showDialog(0) first, because the result paths hide the dialog field that onCreateDialog sets.
 */
package com.melvomex.gss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.melvomex.gss.payment.Cart;
import com.melvomex.gss.useraccount.MyAccount;
import com.melvomex.gss.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the spinner listener so that choosing a city, including the spinner's first reported
 * selection, triggers a deal load.
 */
public class Grouponclone extends Activity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Set to 1 by the first tick of UpdateTimeTask. While it is 1, later deal loads do not
	 * schedule another countdown; the running task keeps reading diffInSec. A tick that finds a
	 * negative time cancels its task and sets it back to 0, so the next deal load schedules one.
	 */
	int timerflag = 0;
	int increment = 0;
	String visit;
	/**
	 * Both names are null constants. groupclone names the store whose "uid" entry gates buying and
	 * the account menus, and notifysettings names the store that holds the "visited" flag.
	 */
	private static final String groupclone = null;
	private static final String notifysettings = null;
	LinearLayout dealview;
	TextView timeleft;
	TextView name;
	TextView price;
	TextView discount;
	TextView staticdiscount;
	TextView bought;
	TextView no_deal;
	TextView saving;
	/**
	 * Seconds left on the current deal. It is set in onPostExecute as stringtodate minus
	 * stringcurrenttime, and each display tick of UpdateTimeTask lowers it by one.
	 */
	long diffInSec = 0;
	static String cityresult;
	String deresult;
	String city;
	Bitmap imagebm;
	ImageView image;
	static String[] items;
	/**
	 * listCollection fills cityname and cityid in parallel by index, and the spinner position
	 * indexes cityname.
	 */
	static String[] cityname;
	static String[] cityid;
	public static String[] notify_city;
	HashMap<String, String> cityCollection;
	public static Map info = Collections
			.synchronizedMap(new HashMap<String, String>());
	int i = 0;
	JSONObject obj;
	Button buynow;
	Button cityselect;
	Button mSharing;
	ScrollView scroll;
	WebView webview;
	TextView selection;
	public static String current_city;
	static String current_id;
	/**
	 * Set by each deal load from the JSON "id" field and read by calling, subscribe and buynow, so
	 * they always refer to the most recently loaded deal.
	 */
	public static String current_pid;
	Button mEmail;
	TextView staticsaving;
	ArrayList<HashMap<String, String>> listcollection;
	public static String currenttime;
	public static String todate;

	public static int notify = 0;
	public static int notify_position = 0;
	CommonUtils commonutils;
	final Handler mHandler = new Handler();
	SharedPreferences myPrefs;
	/**
	 * Static, so every instance of this screen schedules its countdown on the same timer thread.
	 */
	public static Timer timer = new Timer();
	DownloadFilesTask downloaddata;
	UpdateTimeTask timetask;
	String p_price;
	String p_spprice;
	String p_qty;
	String p_name;
	public static String symbol;
	String product_type;
	String product_weight;
	ProgressDialog dialog;
	public static Timer timer1 = new Timer();
	static PendingIntent contentIntent;
	Intent notifyintent;
	String multioption;
	JSONArray customoptions;
	Button moredealsbutton;
	SharedPreferences settings;
	/**
	 * Filled on each successful deal load with share data. sharing reads only "name" and
	 * "producturl"; before any load those values are absent.
	 */
	public static final Bundle params = new Bundle();
	static String regId;
	TextView staticsubscribe;
	SharedPreferences.Editor editor;
	public static int inside = 0;
	SharedPreferences set;
	ProgressBar myProgressBar;
	AQuery aq;
	long expirysec;
	long startsec;
	long diffInMs;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);
		aq = new AQuery(this);
		// Permits all operations on the main thread, which is where onCreate runs the blocking
		// city-list request below.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		commonutils = new CommonUtils();
		listcollection = new ArrayList<HashMap<String, String>>();
		scroll = (ScrollView) findViewById(R.id.ScrollView01);
		settings = getSharedPreferences(groupclone, MODE_PRIVATE);
		dealview = (LinearLayout) findViewById(R.id.dealview);
		mEmail = (Button) findViewById(R.id.mEmail);
		moredealsbutton = (Button) findViewById(R.id.moredealsbutton);
		name = (TextView) findViewById(R.id.dealname);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/arial.ttf");

		timeleft = (TextView) findViewById(R.id.timeleft);
		price = (TextView) findViewById(R.id.dealprice);
		discount = (TextView) findViewById(R.id.dealdiscount);
		bought = (TextView) findViewById(R.id.bought);
		saving = (TextView) findViewById(R.id.dealsaving);
		staticsaving = (TextView) findViewById(R.id.staticsaving);
		staticsubscribe = (TextView) findViewById(R.id.subscribe);
		staticdiscount = (TextView) findViewById(R.id.staticdiscount);
		image = (ImageView) findViewById(R.id.dealimage);
		webview = (WebView) findViewById(R.id.webview);
		buynow = (Button) findViewById(R.id.buynow);
		cityselect = (Button) findViewById(R.id.cityselect);
		mSharing = (Button) findViewById(R.id.mSharing);
		myProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);

		setLayoutFont(tf,name,timeleft,price,discount,saving,buynow,cityselect,staticdiscount,staticsubscribe,staticsaving);
		webview.setAnimationCacheEnabled(false);
		webview.setBackgroundColor(Color.parseColor("#262626"));
		WebSettings webSettings = webview.getSettings();
		// The deal detail page that calling loads into this view needs JavaScript.
		webSettings.setJavaScriptEnabled(true);

		notifyintent = getIntent();
		// Launched from a notification, the city list fetch is skipped entirely, so the spinner
		// gets no adapter on this path.
		if (notifyintent.hasExtra("notificationdeals")) {
			city = notifyintent.getExtras().getString("city");
			cityselect.setText(city.replaceAll("%20", " "));
			buynow.setEnabled(true);
			// Creates the managed progress dialog through onCreateDialog before the task's result
			// handlers call dialog.hide().
			showDialog(0);
			// The extra may hold either form: "New%20York" is shown as "New York", and the request
			// always uses "New%20York".
			city = city.replaceAll(" ", "%20");
			current_city = city;
			downloaddata = new DownloadFilesTask();
			Log.i("notificationdeals", "notificationdeals");
			downloaddata.execute(city, notifyintent.getExtras().getString("ids"));

		} else {
			if (commonutils.isNetConnected(this) == true) {
				try {
					String path = MyApplication.baseURL + "iphone_cities.php";
					Log.i("Iphone Cities", path);
					cityresult = CommonUtils.getServerResponse(path);
					// An empty response hides the deal area, turns off buying and sharing, and
					// reports that no city is available.
					if (!cityresult.equalsIgnoreCase(""))
					{
						// Must run before the adapter below is built, since the adapter reads
						// cityname. A JSONException here skips the whole spinner setup.
						listCollection(cityresult);
						buynow.setEnabled(true);
						mSharing.setEnabled(true);
						items = cityresult.split(",");
						final Spinner spin = (Spinner) findViewById(R.id.spinner);
						// Setting the adapter below makes the spinner report its initial selection
						// (position 0), which loads the first city's deal without a tap.
						spin.setOnItemSelectedListener(this);
				        cityselect.setOnClickListener(new View.OnClickListener() {
							
				            public void onClick(View v) {
				                // The visible button stands in for the spinner, and clicking it
				                // opens the spinner's dropdown.
				                spin.performClick();
				            }
				        });
						ArrayAdapter<String> aa = new ArrayAdapter<String>(Grouponclone.this,android.R.layout.simple_spinner_item, cityname);
						aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spin.setAdapter(aa);
					} else {
						buynow.setEnabled(false);
						scroll.setVisibility(View.INVISIBLE);
						mSharing.setEnabled(false);
						showalertdialog(getResources().getString(R.string.Nocity),
								getResources().getString(R.string.no),
								getResources().getString(R.string.error));
					}
  				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				scroll.setVisibility(View.INVISIBLE);
				showalertdialog(getResources().getString(R.string.checkIntenet),
						getResources().getString(R.string.no),
						getResources().getString(R.string.noInternet));
			}
		}
	}

	/**
	 * Returns only the last city's id and name, because each pass replaces the map. With
	 * [{"id":"3","name":"Paris"},{"id":"5","name":"Rome"}], cityname becomes {"Paris","Rome"},
	 * cityid becomes {"3","5"}, and the map holds id=5, name=Rome. For an empty array it returns
	 * whatever the field held before.
	 */
	public HashMap<String, String> listCollection(String serializedArray)
			throws JSONException {
		JSONArray ja = new JSONArray(serializedArray);
		cityname = new String[ja.length()];
		cityid = new String[ja.length()];
		for (int i = 0; i < ja.length(); i++) {
			cityCollection = new HashMap<String, String>();
			cityname[i] = ja.getJSONObject(i).getString("name");
			cityid[i] = ja.getJSONObject(i).getString("id");
			cityCollection.put("id", ja.getJSONObject(i).getString("id"));
			cityCollection.put("name", ja.getJSONObject(i).getString("name"));
		}
		return cityCollection;
	}

	/**
	 * Applies the font in bold to each view passed in.
	 */
	public static void setLayoutFont(Typeface tf,TextView... params) {
		for (TextView param : params) {
			param.setTypeface(tf, Typeface.BOLD);
		}
	}

	public void moredeals(View v) {
		final Intent moreIntent = new Intent(Grouponclone.this, MoreDeals.class);
		// MoreDeals replies through onActivityResult, where result code 12 loads a chosen deal and
		// 14 shows a notice.
		startActivityForResult(moreIntent, 0);
	}

	/**
	 * Finishes a successful load: it hides the loading dialog, has AQuery fetch the deal image
	 * into the image view, and loads the detail page for current_pid. It is called from
	 * onPostExecute on the UI thread, so runOnUiThread runs the page load immediately.
	 */
	public void calling(final String url) {
		dialog.hide();
		image.setTag(url);
		
		AQuery q = aq.id(image);
		q.image(url);
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("GroupClone::::", "Inside the Loading WebView::::");
				webview.loadUrl(MyApplication.baseURL + "dealdetail.php?id="
						+ current_pid);
			}
		});
	}

	public void subscribe(View v) {
		// Passes the id of the most recently loaded deal.
		PopUpDialog popdialogwebview = new PopUpDialog(Grouponclone.this,
				current_pid);
		popdialogwebview.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			final long id) {
		if (commonutils.isNetConnected(this) == true) {
			set = getSharedPreferences(notifysettings, MODE_PRIVATE);
			visit = set.getString("visited", "").toString();
			getIntent().getStringExtra("from");
			Log.i("visit --- > ", visit);
			if (visit.equals("yes")) {
				editor = set.edit();
				editor.putString("visited", "no");
				editor.commit();
				// This city is not re-encoded here, but doInBackground replaces spaces anyway.
				String city = getIntent().getStringExtra("cityname");
				String id1 = getIntent().getStringExtra("id");
				cityselect.setText(city.replaceAll("%20", " "));
				buynow.setEnabled(true);
				showDialog(0);
				current_city = city;
				current_pid = id1;
				downloaddata = new DownloadFilesTask();
				downloaddata.execute(current_city, current_pid);

			} else {
				cityselect.setText(cityname[position].replaceAll("%20", " "));
				buynow.setEnabled(true);
				showDialog(0);
				current_city = cityname[position];
				downloaddata = new DownloadFilesTask();
				// An empty id leaves the productid parameter off the request.
				downloaddata.execute(cityname[position], "");
			}
		} else {
			Toast.makeText(Grouponclone.this,
					getResources().getString(R.string.noConnectivity),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches one deal in the background. params[0] is the city and params[1] is a product id or
	 * "". The result goes to onPostExecute on the UI thread, which updates the shared fields and
	 * the views.
	 */
	private class DownloadFilesTask extends AsyncTask<String, Integer, String> {
		String result;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// "San Jose" becomes "San%20Jose"; an already encoded name is left unchanged.
			params[0] = params[0].replaceAll(" ", "%20");
			String path;
			if (params[1] != "") {
				// For example dealview.php?cityname=San%20Jose&productid=42.
				path = MyApplication.baseURL + "dealview.php?cityname="
						+ params[0] + "&productid=" + params[1];
				Log.i("Do InBackground url ", MyApplication.baseURL
						+ "dealview.php?cityname=" + params[0] + "&productid="
						+ params[1]);
			} else {
				path = MyApplication.baseURL + "dealview.php?cityname="
						+ params[0];
				Log.i("Do InBackground url ", MyApplication.baseURL
						+ "dealview.php?cityname=" + params[0]);
			}
			result = CommonUtils.getServerResponse(path);
			Log.i("system", "doInBackground" + result);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * The response is parsed twice. The first parse only pulls out "moredeals", which decides
		 * between showing the deal and showing the no-deal path. If parsing fails, moredeals stays
		 * null.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String moredeals = null;
			Log.i("result--->", result);

			try {
				obj = (JSONObject) new JSONTokener(result)
						.nextValue();
				moredeals = obj.getString("moredeals");
				Log.i("arr1", moredeals + "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e1) {
				e1.printStackTrace();
			}

			Log.i("system", "onPostExecute");
			if (result != null) {
				if (!result.equalsIgnoreCase("")) {
					scroll.setVisibility(View.VISIBLE);
					try {
						buynow.setEnabled(true);

						JSONObject object = (JSONObject) new JSONTokener(result)
								.nextValue();
						// The literal "[]" means the city has no deals.
						if (!moredeals.equals("[]")) {
							// When "has_options" is absent, multioption keeps its value from the
							// previous load, and buynow reads that value too.
							if (object.has("has_options")) {
								multioption = object.getString("has_options")
										.toString();
							}
							// "0" means a plain purchase. "1" means the deal has options: they are
							// kept in customoptions and the button switches to the see-options
							// text in a smaller size.
							if (multioption.equalsIgnoreCase("0")) {
								buynow.setText(getResources().getString(
										R.string.buynow));
								buynow.setTextSize(20);
							} else if (multioption.equalsIgnoreCase("1")) {
								if (object.has("options")) {
									customoptions = object
											.getJSONArray("options");
								}
								buynow.setText(getResources().getString(
										R.string.see_options));
								buynow.setTextSize(18);
							}
							// A response without "name" is treated as no deal, even though
							// moredeals was not "[]".
							if (object.has("name")) {
								name.setText(object.getString("name"));
								price.setText(object.getString("symbol")
										+ object.getString("spprice"));
								discount.setText(object.getString("discount")
										+ "%");
								saving.setText(object.getString("discountprice"));
								current_pid = object.getString("id").toString();
								p_price = object.getString("price").toString();
								p_spprice = object.getString("spprice")
										.toString();
								p_qty = object.getString("qty").toString();
								p_name = object.getString("name").toString();
								symbol = object.getString("symbol").toString();
								product_type = object.getString("type")
										.toString();
								product_weight = object.getString("weight")
										.toString();
								params.putString("message", "");
								params.putString("name",
										object.getString("name"));
								// The share link is MyApplication.base followed by
								// deal/index/index/id/ and the deal id.
								params.putString("link", MyApplication.base
										+ "deal/index/index/id/" + current_pid);
								params.putString("description",
										object.getString("description"));
								params.putString("picture",
										object.getString("imageurl"));
								params.putString("producturl",
										object.getString("producturl"));
								// A sold-out deal sets progress to 100 against whatever max the
								// bar last had, and leaves diffInSec unchanged.
								if (Integer.parseInt(p_qty) <= 0) {
									Log.i("values", "asdasdasd");
									buynow.setText(R.string.sold_out);
									buynow.setClickable(false);
									bought.setText(getResources().getString(
											R.string.dsold));
									myProgressBar.setProgress(100);
								} else {
									Log.i("valueselse", "asdasdasd");
									buynow.setClickable(true);
									// If the target is 0, the count is shown over the bought text.
									// If purchases meet the target, the achieved text is shown.
									// For example, with a target of 50, 60 purchases shows
									// achieved while 20 shows "20/" plus the bought text.
									if (Integer.parseInt(object
											.getString("targetnumber")) == 0) {
										bought.setText(object.getString(
												"purchasedquantity").toString()
												+ "/"
												+ getResources().getString(
														R.string.bought));
									} else if (Integer.parseInt(object
											.getString("purchasedquantity")) >= Integer
											.parseInt(object
													.getString("targetnumber"))) {
										bought.setText(getResources()
												.getString(R.string.achived));

									} else {
										bought.setText(object.getString(
												"purchasedquantity").toString()
												+ "/"
												+ getResources().getString(
														R.string.bought));
									}
									// With a target of 50 and 20 purchases, the bar is 40% full.
									myProgressBar.setMax(Integer.parseInt(object.getString(
											"targetnumber").toString()));
									myProgressBar.setProgress(Integer.parseInt(object.getString(
											"purchasedquantity").toString()));
									
									todate = object.getString("todate")
											.toString();
									currenttime = object
											.getString("currenttime")
											.toString();
									// A worked example: 1000 - 400 gives 600, and the first tick
									// lowers it to 599, shown as 0D :0H : 9M : 59S.
									diffInSec = (Integer.parseInt(object
											.getString("stringtodate")) - Integer
											.parseInt(object
													.getString("stringcurrenttime")));
								}
								if (timerflag == 0) {
									// The first tick comes after 100 ms, then one every 1000 ms.
									// While a task is running, a new load only changes diffInSec.
									timer.schedule(timetask = new UpdateTimeTask(), 100,1000);
								}
								try {
									if (object.getString("moredeals") != null) {
										// Here the same field is read as a count: 0 or 1 hides the
										// more deals button, and for example 3 shows it.
										if (Integer.parseInt(object.getString(
												"moredeals").toString()) <= 1) {
											moredealsbutton
													.setVisibility(View.GONE);
										} else {
											moredealsbutton
													.setVisibility(View.VISIBLE);
										}
									}
								} catch (NullPointerException e) {

								}
								calling(object.getString("imageurl").toString());
							} else {
								dialog.hide();
								buynow.setEnabled(false);
								scroll.setVisibility(View.INVISIBLE);
								moredealsbutton.setVisibility(View.INVISIBLE);
								showalertdialog(
										getResources().getString(
												R.string.nodeal),
										getResources().getString(R.string.city),
										current_city);
							}
						} else {
							// Unlike the branch without a name, this one also hides the sharing
							// button.
							dialog.hide();
							scroll.setVisibility(View.INVISIBLE);
							moredealsbutton.setVisibility(View.INVISIBLE);
							mSharing.setVisibility(View.INVISIBLE);
							showalertdialog(
									getResources().getString(R.string.nodeal),
									getResources().getString(R.string.city),
									current_city);
							buynow.setEnabled(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				} else {
					// An empty response body.
					dialog.hide();
					scroll.setVisibility(View.INVISIBLE);
					showalertdialog(
							getResources().getString(R.string.nodeal),
							getResources().getString(R.string.city),
							current_city);
					buynow.setEnabled(false);
				}
			} else {
				// A null response.
				dialog.hide();
				scroll.setVisibility(View.INVISIBLE);
				showalertdialog(getResources().getString(R.string.nodeal),
						getResources().getString(R.string.city), current_city);
				buynow.setEnabled(false);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates a managed dialog only once per activity, so the dialog field holds
		// the first instance, and later showDialog(0) calls reuse it.
		switch (id) {
		case 0: // loading dialog shown by showDialog(0)
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			return dialog;
		}
		return null;
	}

	/*
	 * Used to handle the return result via the - more deals
	 */

	@Override
	protected void onActivityResult(int requestoCode, int resultCode,
			Intent intent) {
		try {
			// Code 12 carries the city and id chosen in MoreDeals and loads that deal. A null
			// intent or missing extras end silently in the catch below.
			if (resultCode == 12) {
				Bundle b = intent.getExtras();
				if (b.getString("from") != null) {
					Log.i("Thread", "Thread = " + b.getString("from"));
					Log.i("Thread", "Thread = " + b.getString("id"));
					Log.i("Thread", "Thread = " + b.getString("cityname"));
					String city1 = b.getString("cityname");
					cityselect.setText(city1.replaceAll("%20", " "));
					buynow.setEnabled(true);
					showDialog(0);
					city1 = city1.replaceAll(" ", "%20");
					current_city = city1;
					current_id = b.getString("id");
					downloaddata = new DownloadFilesTask();
					Log.i("onActivityResult", "onActivityResult");
					downloaddata.execute(city1, b.getString("id"));
				}
			} else if (resultCode == 14) {
				showalertdialog(
						getResources().getString(R.string.loadMoredeals), "",
						getResources().getString(R.string.moredeals));
			}
		} catch (NullPointerException e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("reusme", "resume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is shared: a countdown of a closed screen stops with it.
		if (timetask != null) {
			timetask.cancel();
		}
	}

	public void sharing(View V) {

		// Shares whatever the most recent successful load put into params.
		Log.i("Grouponclone.params", params.getString("name")
				+ params.getString("producturl"));
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				params.getString("name"));
		sharingIntent
				.putExtra(android.content.Intent.EXTRA_TEXT, params
						.getString("producturl"));
		startActivity(Intent.createChooser(sharingIntent, "Share The Deal:"));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		selection.setText("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.simplemenu, menu);
		// Installs the inflater factory before the menu views are created.
		setMenuBackground();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.deal:
			// Reloads the screen by restarting this activity with its own launching intent.
			finish();
			startActivity(getIntent());
			break;
		case R.id.mydeal:
			// "nil" is the default for a missing uid. equalsIgnoreCase(null) returns false, so the
			// first clause always holds and the check rests on the rest. Without a uid, the alert
			// passes app_name as login, so its Ok button opens MyAccount.
			if (!settings.getString("uid", "nil").toString()
					.equalsIgnoreCase(null)
					&& settings.getString("uid", "nil").toString().length() > 0
					&& !settings.getString("uid", "nil").toString()
							.equalsIgnoreCase("nil")
					&& !settings.getString("uid", "nil").toString()
							.equalsIgnoreCase("")) {
				Intent myIntent = new Intent(getBaseContext(),
						com.melvomex.gss.MainActivity.class);
				myIntent.putExtra("keyName", "mydeal");
				startActivityForResult(myIntent, 0);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			} else {
				showalertdialog(getResources().getString(R.string.plslogin),
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.app_name));
			}
			break;
		case R.id.account:
			settings = getSharedPreferences(groupclone, MODE_PRIVATE);
			// Both branches open MyAccount; only the one with a uid adds the fade transition.
			if (!settings.getString("uid", "nil").toString()
					.equalsIgnoreCase("nil")
					&& settings.getString("uid", "nil").toString().length() > 0
					&& !settings.getString("uid", "nil").toString()
							.equalsIgnoreCase("nil")
					&& !settings.getString("uid", "nil").toString()
							.equalsIgnoreCase("")) {
				Intent myIntent = new Intent(getBaseContext(), MyAccount.class);
				myIntent.putExtra("sampleData", "nothing");
				startActivityForResult(myIntent, 0);
				overridePendingTransition(R.anim.fade, R.anim.hold);

			} else {
				Intent myaccount = new Intent(getBaseContext(),
						MyAccount.class);
				myaccount.putExtra("sampleData", "nothing");
				startActivityForResult(myaccount, 0);
			}
			break;
		case R.id.category:
			Intent category = new Intent(getBaseContext(), Category.class);
			startActivityForResult(category, 0);
			break;
		case R.id.subscribe:
			startActivity(new Intent(getBaseContext(), Subscribe.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Every value sent onward comes from the most recent onPostExecute. Deal options go as a JSON
	 * string under "product". A multioption of "0" opens Cart for a result; any other value opens
	 * Choosedeal.
	 */
	public void buynow(View v) {
		try {
			if (settings.getString("uid", "nil") != "nil"
					&& settings.getString("uid", "nil") != "") {
				Bundle b = new Bundle();
				if (customoptions != null) {
					b.putString("product", customoptions.toString());
				}
				if ((multioption).equalsIgnoreCase("0")) {
					Intent cartIntent = new Intent(getBaseContext(), Cart.class);
					cartIntent.putExtra("p_name", p_name);
					cartIntent.putExtra("qty", p_qty);
					cartIntent.putExtra("current_pid", current_pid);
					cartIntent.putExtra("p_spprice", p_spprice);
					cartIntent.putExtra("page", "buynow");
					cartIntent.putExtra("current_city", current_city);
					cartIntent.putExtra("symbol", symbol);
					cartIntent.putExtra("product_type", product_type);
					cartIntent.putExtra("product_weight", product_weight);
					cartIntent.putExtras(b);
					startActivityForResult(cartIntent, 0);
				} else {
					Intent chooseIntent = new Intent(getBaseContext(),
							Choosedeal.class);
					chooseIntent.putExtra("dealfrom", "groupclone");
					chooseIntent.putExtra("symbol", symbol);
					chooseIntent.putExtra("qty", p_qty);
					chooseIntent.putExtra("current_city", current_city);
					chooseIntent.putExtra("product_type", product_type);
					chooseIntent.putExtra("current_pid", current_pid);
					chooseIntent.putExtra("product_weight", product_weight);
					chooseIntent.putExtras(b);
					startActivity(chooseIntent);
				}
			} else {
				showalertdialog(
						getResources().getString(R.string.plslogin_purchase),
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.app_name));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a one-button alert. When login equals the app_name string, Ok also opens MyAccount.
	 * Callers pass app_name for login prompts and other text, such as a city label, otherwise.
	 */
	public void showalertdialog(String msg, final String login, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(true)
				.setTitle(title)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						if (login
								.equalsIgnoreCase(getResources().getString(
										R.string.app_name))) {
							Intent myaccount = new Intent(getBaseContext(),
									MyAccount.class);

							startActivityForResult(myaccount, 0);
						}
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The factory handles only views named IconMenuItemView, creating them through this activity's
	 * inflater. For every other name it returns null, so normal inflation goes ahead.
	 */
	private void setMenuBackground() {
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try { // Ask our inflater to create the view
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						new Handler().post(new Runnable() {
							public void run() {
							}
						});
						return view;
					} catch (Exception e) {
						Log.e("##Menu##",
								"Could not create a custom view for menu: "
										+ e.getMessage(), e);
					}
				}
				return null;
			}
		});
	}

	/**
	 * run executes on the Timer thread. The Handler is bound to the thread that builds the task,
	 * which is the UI thread in onPostExecute, so the display update runs there.
	 */
	class UpdateTimeTask extends TimerTask {
		private Handler dealtimeHandler = new Handler();
		final Runnable dealtimeResults = new Runnable() {
			public void run() {
				// A quantity of exactly 0 shows a fixed all-zero text instead of a countdown.
				if (Integer.parseInt(p_qty) == 0) {
					Log.i("System time Out ------------ >", "time out");
					timeleft.setText("0000:0000 : 0000 : 0000");
				} else {
					long diffDays = 0;
					long diffMin = 0;
					long diffHour = 0;
					long diffSec = 0;
					if (diffInSec <= 0) {
						diffDays = 0;
						diffHour = 0;
						diffMin = 0;
						diffSec = 0;
						timeleft.setText(diffDays + "D " + ":" + diffHour
								+ "H " + ":" + diffMin + "M " + ":" + diffSec
								+ "S");
					} else {
						// Lowers diffInSec first, then splits it into units. For example, 90061
						// becomes 90060: days 1; hours 25 - 24 = 1; minutes 1501 - 60 - 1440 = 1;
						// seconds 0. This is shown as 1D :1H : 1M : 0S.
						diffInSec = diffInSec - 1;
						diffDays = diffInSec / (60 * 60 * 24);
						diffHour = (diffInSec / 3600)
								- diffDays * 24;
						diffMin = (diffInSec / 60) - diffHour * 60
								- diffDays * 24 * 60;
						diffSec = diffInSec - diffMin * 60 - diffHour * 60
								* 60 - diffDays * 86400;

						timeleft.setText(diffDays + "D :" + diffHour + "H : "
								+ diffMin + "M : " + diffSec + "S");
					}

				}
			}
		};

		/**
		 * The display runnable stops lowering diffInSec at 0, so a negative value, and with it
		 * cancellation, comes only from a load whose server times differ negatively. Even then,
		 * one more update is posted and shows zeros.
		 */
		public void run() {
			if (diffInSec < 0) {
				cancel();
				timerflag = 0;
			} else {
				timerflag = 1;
			}
			dealtimeHandler.post(dealtimeResults);
		}
	}

	public void dealtimerchange(int i) {
		// Looks up the price view again and shows the bare integer: 25 shows "25", without the
		// currency symbol that loads add.
		price = (TextView) findViewById(R.id.dealprice);
		price.setText(Integer.toString(i));
	}
}
