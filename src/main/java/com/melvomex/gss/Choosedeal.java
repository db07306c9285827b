/*
 * Lists the option groups of one product and sends the chosen option value to Cart. onCreate
 * copies the product data from the intent and parses the "product" extra. That extra is a JSON
 * array of options, each with a "default_title" and a "values" array, and it becomes one flat
 * list: a Header row for each option, followed by an EventItem row for each of its values.
 * MyListAdapter renders both row kinds through the Item interface. Tapping a value row builds the
 * Cart intent and adds the selected option as JSON under the "options" extra.
 */
package com.melvomex.gss;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.gss.adapter.MyListAdapter;
import com.melvomex.gss.payment.Cart;
import com.melvomex.gss.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Choosedeal extends BaseMenu implements AdapterView.OnItemClickListener{

	ListView listView;
	JSONObject selectedoptions ;
	/**
	 * These values pass unchanged from the incoming intent to Cart.
	 */
	String qty,current_pid,current_city,product_type,symbol,productweight;
	CommonUtils commonutils;
	ArrayList<String> main_name = new ArrayList<String>();
	ArrayList<String> sub_name = new ArrayList<String>();
	ArrayList<String> dealprice = new ArrayList<String>();
	ArrayList<String> dealid = new ArrayList<String>();
	List<Item> items;
	int count;
	private ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosedeal);

		listView = (ListView) findViewById(R.id.listView);
		commonutils = new CommonUtils();

		symbol = getIntent().getStringExtra("symbol");
		qty = getIntent().getStringExtra("qty");
		current_pid = getIntent().getStringExtra("current_pid");
		productweight = getIntent().getStringExtra("product_weight").toString();
		current_city = getIntent().getStringExtra("current_city");
		product_type = getIntent().getStringExtra("product_type");

		dialog = ProgressDialog.show(this, "", getResources().getString(R.string.moreloading), true);
		dialog.show();
		// Parsing runs synchronously on the main thread. The progress dialog is dismissed at the
		// end of deserializeArray, or here on a JSON error, which also ends the screen with result
		// code 14.
		try {
			String product = getIntent().getExtras().getString("product");
			deserializeArray(product);
		} catch (JSONException e) {
			e.printStackTrace();
			dialog.dismiss();
			setResult(14);
			finish();
		} catch (NullPointerException e) {
		}
	}

	public void deserializeArray(String result) throws JSONException
	{
		items = new ArrayList<Item>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// For example,
		// [{"default_title":"Size","values":[{"default_title":"Small","price":5,"option_type_id":"12","option_id":"3"}]}]
		// gives a header row "Size" followed by a row "Small" priced "5.00".
		JSONArray options = new JSONArray(result);

		for(int k=0;k<options.length();k++ ){
			JSONObject option = options.getJSONObject(k);
			JSONArray values  = option.getJSONArray("values");
			items.add(new Header(option.getString("default_title").toString()));
			for(int j=0;j<values.length();j++){
				JSONObject value = values.getJSONObject(j);

				// Prices are formatted with two decimals and Locale.US, so the separator is always
				// a dot: 5 gives "5.00" and 3.456 gives "3.46".
				items.add(new EventItem(value.getString("default_title").toString(), String.format(Locale.US, "%.2f", value.getDouble("price")), value.getString("option_type_id").toString(),value.getString("option_id").toString()));
			}
		}

		MyListAdapter adapter = new MyListAdapter(Choosedeal.this,inflater,items );
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		dialog.dismiss();
	}	

	public class Header implements Item
	{
		private final String name;

		public Header(String name)
		{
			this.name = name;
		}

		public int getViewType()
		{
			// The ordinal marks the row kind: header rows return HEADER_ITEM and value rows return
			// LIST_ITEM.
			return MyListAdapter.RowType.HEADER_ITEM.ordinal();
		}

		public View getView(LayoutInflater inflater, View convertView)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.header_item, null);

				// Header rows must not react to clicks, touches or long presses.
				convertView.setOnClickListener(null);
				convertView.setOnTouchListener(null);
				convertView.setOnLongClickListener(null);
			}

			TextView text = (TextView) convertView.findViewById(R.id.textheader);
			// The text is set on every call, recycled views included, so a reused row never keeps
			// an earlier title.
			text.setText(name);

			return convertView;


		}

	}


	public class EventItem implements Item {

		/**
		 * onItemClick reads these fields directly to fill the Cart intent.
		 */
		private final String pname,pprice,optiontypeid,optionid;

		public EventItem(String title, String price,String id,String option_id) {
			this.pname = title;
			this.optiontypeid = id;
			this.pprice = price;
			this.optionid = option_id;
		}

		public int getViewType() {
			return MyListAdapter.RowType.LIST_ITEM.ordinal();
		}

		public View getView(LayoutInflater inflater, View convertView) {
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.sub_deal_item, null);

			} else {
				view = convertView;

			}

			TextView dealname = (TextView) view.findViewById(R.id.sub_deal_text);
			TextView but_price = (TextView) view.findViewById(R.id.price_text);
			TextView pid = (TextView) view.findViewById(R.id.deal_id);

			dealname.setText(pname);
			// Every value row shows the same product id and puts the shared currency symbol before
			// its price; symbol "$" with "5.00" gives "$5.00".
			pid.setText(current_pid);
			but_price.setText(symbol+pprice);

			return view;
		}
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A new object is created for each tap, so the Cart intent carries only the tapped option.
		selectedoptions = new JSONObject();
		EventItem item = (EventItem) listView.getAdapter().getItem(position); 
		Intent cartIntent = new Intent(getBaseContext(), Cart.class);
		cartIntent.putExtra("qty", qty);
		cartIntent.putExtra("product_type", product_type);
		cartIntent.putExtra("p_name",item.pname);
		cartIntent.putExtra("current_pid",current_pid);
		cartIntent.putExtra("current_city",current_city);
		cartIntent.putExtra("p_spprice",item.pprice);
		cartIntent.putExtra("symbol",symbol);
		cartIntent.putExtra("page","options");
		cartIntent.putExtra("product_weight",productweight);
		// In the example above this gives {"3":["12"]}. The option type id string may hold several
		// comma-separated ids.
		JSONArray a = stringToJson(item.optiontypeid);
		addObject(item.optionid, a);
		Bundle b = new Bundle();
		// The selection travels to Cart as JSON text in a Bundle under "options".
		b.putString("options",selectedoptions.toString());
		cartIntent.putExtras(b);
		startActivityForResult(cartIntent,0);

	}


	void addObject(String key, JSONArray value)
	{
		try {
			this.selectedoptions.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
		}
	}

	/**
	 * Splits on commas and drops empty tokens: "12,15" and "12,,15" both give ["12","15"], and ""
	 * gives an empty array.
	 */
	public static JSONArray stringToJson( String toconvert ){

		JSONArray array = new JSONArray();

		StringTokenizer tokens = new StringTokenizer(toconvert, ",");

		while( tokens.hasMoreTokens() ){
			array.put( tokens.nextToken() );
		}

		return array;

	}
}
