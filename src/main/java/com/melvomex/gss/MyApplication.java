/*
 * Holds app-wide static values: the server base URLs, the package name set at startup, and the
 * billing, shipping and order quote ids read and written through static accessors. It also offers
 * two small JSON and Intent helpers.
 */
package com.melvomex.gss;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class MyApplication extends Application{
	
	public static  String base = "http://deals.example/";
	public static  String baseURL= "http://deals.example/android_api/";
	/**
	 * Null until onCreate runs.
	 */
	public static String PACKAGE_NAME;
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID",SENDER_ID = "YOUR_SENDER_ID";
	static String billing_address_id,shipping_address_id;
	static String order_quote_id=null;
	
	@Override
	public void onCreate() {
		super.onCreate();		
		PACKAGE_NAME = getApplicationContext().getPackageName();
	}
	public static String getBillingAddressId() {
		return billing_address_id;
	}
	public static String getShippingAddressId() {
		return shipping_address_id;
	}
	public static String getOrderQuoteId() {
		return order_quote_id;
	}
	public static void setBillingAddressId(String bid) {
		billing_address_id = bid;
	}
	public static void setOrderQuoteId(String qid) {
		order_quote_id = qid;
	}
	public static void setShippingAddressId(String sid) {
		shipping_address_id = sid;
	}
	
	public static  String getBaseURL() {
		return baseURL;
	}
	
	/**
	 * True only when the key exists and is not JSON null, so {"a":null} gives false for "a".
	 */
	public static boolean hasElementNotNull(JSONObject jobj,String keyName){
		return jobj.has(keyName) && !jobj.isNull(keyName);
	}
	
	/**
	 * The bundle is attached under bundleName only when it is not null; otherwise the Intent
	 * carries no extra.
	 */
	public static Intent intentCreationReturn(Context mContext, Class<?> toClass, Bundle bundledata, String bundleName) {
		Intent intent = new Intent(mContext, toClass);
		if (bundledata != null) {
			intent.putExtra(bundleName, bundledata);
		}
		return intent;
	}
	
}
