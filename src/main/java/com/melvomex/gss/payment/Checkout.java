/*
 * Runs the checkout screen for a product or cart: it reads the total, product type and weight from
 * the launching intent, then walks the server checkout in steps, each a request.php call run
 * through LoadingTask whose JSON reply comes back in onTaskFinished. The address step
 * (type=address) answers with shipping methods, picking one sends type=shipping and the reply
 * lists payment methods, and placing the order sends type=payment followed by type=order. Replies
 * are routed by their next key, while grand_total, kept in total, decides whether a free option
 * replaces the server's payment list. The shared dialog, settings, quote id and chosen method
 * fields carry state between these asynchronous steps.
 */
package com.melvomex.gss.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvomex.gss.BaseMenu;
import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.useraccount.BillingAddress;
import com.melvomex.gss.useraccount.ShippingAddress;
import com.melvomex.gss.utils.CommonUtils;
import com.melvomex.gss.utils.LoadingTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Also acts as the key listener that hides the keyboard on Enter and as the LoadingTask listener
 * that receives every checkout reply.
 */
public class Checkout extends BaseMenu implements View.OnKeyListener,LoadingTask.LoadingTaskFinishedListener{
	
	SharedPreferences settings;
	Spinner shippingspinner,paymentspinner;
	InputStream is;
	EditText card_number,cvv,expiry_month,expiry_year;
	LinearLayout cardlayout1,cardlayout2;
	Button shippingmethod,paymentmethod,selectbilling,selectshipping,save;
	HashMap<String, String> shippingCollection,paymentCollection,cardcollection;
	ArrayList<HashMap<String, String>> listcollection;
	/**
	 * Parallel arrays filled from server replies: sid/sname for shipping and pid/pname for
	 * payment, indexed by spinner position, so position 1 selects sid[1] and sname[1].
	 */
	String[] sid,sname,pid,pname;
	LinearLayout totallayout;
	TextView order_total;
	String shipping_address_id,quote_id,billing_address_id,productId,shipping_id;
	/**
	 * Passed as the preferences name in every getSharedPreferences call here, so all reads of uid
	 * go to the same store.
	 */
	private static final String groupclone=null;
	/**
	 * paymentMethodvalue holds the code of the picked payment method, such as ccsave, checkmo or
	 * free; it stays null until the payment spinner reports a selection, which goPlaceOrder relies
	 * on.
	 */
	String result,ordervalues ,paymentresult,currencysymbol,shippingresult,paymentMethodvalue;
	String producttype,productQty,current_id,userquote_id,orderresult,orderidresult;
	double productwgt;
	String productweight;
	ImageView checkbilling, checkshipping;
 	/**
 	 * Grand total from the latest reply carrying grand_total; zero makes paymentCollection offer
 	 * only the free option.
 	 */
 	float total=0.0f;
	/**
	 * Progress dialog shared by all requests; payment_process swaps in new instances, and
	 * onTaskFinished dismisses whichever one is current.
	 */
	ProgressDialog dialog;
	RelativeLayout shippinglayout;
	LinearLayout shippingmethodlayout;
	InputStream createstream;
	String exp_month,exp_year,message,card_no,cctype,cvv_no;
	/**
	 * error and detail carry card_validation's outcome: error 1 means the card number was empty,
	 * and detail is yes only when number, CVV and expiry all passed.
	 */
	int error=0;
	String detail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccdetails);
		
		// get value through id's
		card_number=(EditText)findViewById(R.id.card_number);
		cvv=(EditText)findViewById(R.id.cvv);
		expiry_month=(EditText)findViewById(R.id.expiry_month);
		expiry_year=(EditText)findViewById(R.id.expiry_year);
		cardlayout1=(LinearLayout)findViewById(R.id.cardlayout1);
		cardlayout2=(LinearLayout)findViewById(R.id.cardlayout2);
		shippingmethod=(Button)findViewById(R.id.shippingmethod);
		paymentmethod=(Button)findViewById(R.id.paymentmethod);
		selectbilling=(Button)findViewById(R.id.selectbilling);
		selectshipping=(Button)findViewById(R.id.selectshipping);
		save=(Button)findViewById(R.id.save);
		checkbilling=(ImageView)findViewById(R.id.checkbilling);
		checkshipping=(ImageView)findViewById(R.id.checkshipping);
		totallayout=(LinearLayout)findViewById(R.id.totallayout);
		order_total=(TextView)findViewById(R.id.order_total);
		shippinglayout=(RelativeLayout)findViewById(R.id.selectshippinglayout);
		shippingmethodlayout=(LinearLayout)findViewById(R.id.shippingmethodlayout);
		// Placing the order stays blocked until the required addresses are known, as checked
		// below.
		save.setClickable(false);
		
		 dialog=new ProgressDialog(Checkout.this);
		 dialog.setMessage("Loading");
		
		// values passed from the previous activity
		try{
			// Missing extras raise a NullPointerException caught below, leaving the remaining
			// fields unset.
			currencysymbol=getIntent().getExtras().getString("symbol");
			order_total.setText(currencysymbol+" "+getIntent().getExtras().getString("total"));
			producttype=getIntent().getExtras().getString("producttype");
			productId=getIntent().getExtras().getString("product_id");
			productQty=getIntent().getExtras().getString("product_qty");
			productweight=getIntent().getExtras().getString("productweight");
			// A deal product weighing zero, such as "0" parsed to 0.0, is treated as virtual, and
			// any other weight such as "1.5" as simple, so the shipping logic below applies to it.
			productwgt=Double.parseDouble(productweight);
			Log.i("productwgt------------->", String.valueOf(productwgt));
			Log.i("producttype---------------------->", producttype);
	    	Log.i("productwgt---------------------->", String.valueOf(productwgt));
			if(producttype.equalsIgnoreCase("dealproduct")){
				if(productwgt==0||productwgt==0.0){
					producttype="virtual";
				}else{
					producttype="simple";
				}
				
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		// Address ids come from the application-wide store, so picks made on the address screens
		// survive the restart done in onActivityResult.
		billing_address_id=MyApplication.getBillingAddressId();
		shipping_address_id=MyApplication.getShippingAddressId();
		// request the shipping methods once the needed addresses are known
		if(billing_address_id!=null && shipping_address_id !=null){
			
			getshippingmethod();
		}else if(billing_address_id!=null && producttype.equalsIgnoreCase("virtual")){
			// A virtual product needs no shipping address, so the billing address alone starts the
			// address step.
			getshippingmethod();
		}
		if(billing_address_id!=null){
			checkbilling.setVisibility(View.VISIBLE);
		}
		if(shipping_address_id!=null){
			checkshipping.setVisibility(View.VISIBLE);
		}	
		// Physical products show the shipping address and method sections and need both addresses
		// before save becomes clickable; virtual products hide them and need billing only.
		if(!producttype.equalsIgnoreCase("virtual"))  			
		{
			shippinglayout.setVisibility(View.VISIBLE);
			shippingmethodlayout.setVisibility(View.VISIBLE);
			
			if(shipping_address_id!=null &&billing_address_id!=null ){
				
				save.setClickable(true);
				
			}else{
				// Only one toast is shown, billing taking precedence when both are missing.
				if(billing_address_id==null){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_billing), Toast.LENGTH_LONG).show();
				}else if(shipping_address_id==null){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_shipping), Toast.LENGTH_LONG).show();
				}
			}
			
				
		}else{
			if(billing_address_id!=null ){
				
				save.setClickable(true);
				
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_billing), Toast.LENGTH_LONG).show();
			}
			shippinglayout.setVisibility(View.GONE);
			shippingmethodlayout.setVisibility(View.GONE);

		}
		
		
	}
	
	// This is the shipment request that it will send the website for http response
	public void getshippingmethod(){
		 // The dialog is dismissed in onTaskFinished when the reply arrives.
		 dialog.show();
		
		settings=getSharedPreferences(groupclone, MODE_PRIVATE);
		// The address ids are reread here rather than taken from onCreate's copies, since this
		// builds the request body from them.
		billing_address_id = MyApplication.getBillingAddressId();
		shipping_address_id = MyApplication.getShippingAddressId();
		userquote_id=MyApplication.getOrderQuoteId();
		try{
		JSONObject obj=new JSONObject();
			obj.put("shipping",shipping_address_id);
			obj.put("billing",billing_address_id);
			obj.put("customer_id",settings.getString("uid", "nill").toString());
		// The JSON object goes into the query string as the code parameter next to the quote id
		// and product id; every checkout step uses this URL shape with a different type value.
		String path=MyApplication.baseURL+"request.php?code="+obj.toString()+"&type=address&quote="+userquote_id+"&key=checkout&value=create&productid="+productId;
			Log.i("get Shipping Method ---> request", path);
		// LoadingTask runs the request and hands the body to onTaskFinished, with this activity as
		// listener.
		LoadingTask task=new LoadingTask(this,getBaseContext());
	    task.execute(new String[]{path});	
		}catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	// This method is used for to set the shipping value through spinner method for click event
	public void setShippingCollection(String shippingresult) {
		try {
			// Fills sid and sname before the adapter reads sname below.
			listCollection(shippingresult);
			if (!shippingresult.equalsIgnoreCase("")){
				final Spinner spinner = (Spinner) findViewById(R.id.shippingspinner);
				final ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,sname);
				aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(aa);
				// Each selection records shipping_id and immediately requests the payment methods
				// for that carrier code, so changing carrier reloads the payment list.
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						shipping_id = sid[position];
						shippingmethod.setText(sname[position]);
						getpaymentmethod(sid[position]);


					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				// The button only forwards clicks to the spinner, which opens its dropdown.
				shippingmethod.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						spinner.performClick();
					}
				});
			} else {
				Toast.makeText(getBaseContext(), "No shipping method found",Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	// set the shipping value 
	public HashMap<String, String> listCollection(String serializedArray)throws JSONException {
		// Expects an object whose values array holds entries with carrier_title and code.
		JSONArray result = new JSONObject(serializedArray).getJSONArray("values");
		sid = new String[result.length()];
		sname = new String[result.length()];
		for (int i = 0; i < result.length(); i++) {
			shippingCollection = new HashMap<String, String>();
			// Entries without carrier_title are skipped and leave null slots in sid and sname at
			// that index.
			if(result .getJSONObject(i).has("carrier_title")){
				sname[i] = result.getJSONObject(i).getString("carrier_title");
				sid[i] = result.getJSONObject(i).getString("code");
				shippingCollection.put("id", result.getJSONObject(i).getString("code"));
				shippingCollection.put("name", result .getJSONObject(i).getString("carrier_title"));
			}
		}
		// Returns the map built for the last entry only, or the field's earlier value when the
		// array is empty; the caller reads the arrays instead.
		return shippingCollection;
	}
	// get the payment method because it depends on the shipping method;
	public void getpaymentmethod(String shipmethod){
		// The chosen carrier code is sent as shipping_method with type=shipping; onTaskFinished
		// also calls this with an empty code when a reply names a step it does not route
		// elsewhere.
		settings=getSharedPreferences(groupclone, MODE_PRIVATE);
	    userquote_id=MyApplication.getOrderQuoteId();
		try{
			JSONObject jbo=new JSONObject();
			jbo.put("shipping_method",shipmethod);
			jbo.put("customer_id",settings.getString("uid", "nill").toString());
			String path=MyApplication.baseURL+"request.php?code="+jbo.toString()+"&type=shipping&quote="+userquote_id+"&key=checkout&value=create&productid="+productId;
		    Log.i("getpaymentmethod",path);
		    dialog.show();
		    LoadingTask task=new LoadingTask(this,getBaseContext());
			task.execute(new String[]{path});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}
    public void setPaymentCollection(String paymentresult) {
    	try {
    		// Fills pid and pname first; this depends on total having been updated from the same
    		// reply before it was routed here.
    		paymentCollection(paymentresult);
    		if (!paymentresult.equalsIgnoreCase("")) {
    			final Spinner pspinner = (Spinner)findViewById(R.id.paymentspinner);
    			final ArrayAdapter<String> pa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,pname);
    			pa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    			pspinner.setAdapter(pa);
    			// Card fields appear only for ccsave; checkmo and paypal_standard hide them, and
    			// any other code, such as free, leaves their visibility as it was.
    			pspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    				@Override
    				public void onItemSelected(AdapterView<?> parent, View view,int poss, long id) {
    					paymentmethod.setText(pname[poss]);
    					paymentMethodvalue = pid[poss];
    					if (paymentMethodvalue.equalsIgnoreCase("ccsave")) {
    						 cardlayout1.setVisibility(View.VISIBLE);
    						 cardlayout2.setVisibility(View.VISIBLE);
    					} else if (paymentMethodvalue.equalsIgnoreCase("checkmo")) {
    						 cardlayout1.setVisibility(View.GONE);
    						 cardlayout2.setVisibility(View.GONE);

    					}  else if (paymentMethodvalue.equalsIgnoreCase("paypal_standard")) {
    						cardlayout1.setVisibility(View.GONE);
    						cardlayout2.setVisibility(View.GONE);
    					}
    				}
    				@Override
    				public void onNothingSelected(AdapterView<?> parent) {
    				}
    			});
    			paymentmethod.setOnClickListener(new View.OnClickListener() {

    				@Override
    				public void onClick(View v) {
    					pspinner.performClick();
    				}
    			});
    		}else {
				Toast.makeText(getBaseContext(), "No payment method found",Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
    //set the payment collection
    public HashMap<String, String> paymentCollection(String serializedArray) throws JSONException {
		JSONObject aj = new JSONObject(serializedArray);
		// The three comparisons test the same zero value; with total 0, for example from a
		// grand_total of "0.00", the server list is ignored and a single free entry is offered, so
		// the order goes through without payment details.
		if(total==0||total==0.0||total==0.0f){
		  pid=new String[1];
	      pname=new String[1];
	      paymentCollection = new HashMap<String, String>();
			pname[0]="No Payment Information Required";
			pid[0]="free";
			paymentCollection.put("id","free");
	        paymentCollection.put("name","No Payment Information Required");
			return paymentCollection;
		} else{

			// Otherwise every entry in values must have title and code, or getString throws and
			// the caller catches the JSONException.
			JSONArray result = aj.getJSONArray("values");
			pid = new String[result.length()];
			pname = new String[result.length()];
			for(int i=0; i<result.length(); i++) {
				// As in listCollection, the returned map holds only the last entry.
				paymentCollection = new HashMap<String, String>();
				pname[i] = result.getJSONObject(i).getString("title");
				pid[i] = result.getJSONObject(i).getString("code");
				paymentCollection.put("id", result.getJSONObject(i).getString("code"));
				paymentCollection.put("name", result.getJSONObject(i).getString("title"));
			} return paymentCollection;
		}
	}
   
    // select the billing address method
	public void selectbilling(View v) {
		// Both address screens use request code 333; onActivityResult reacts to result code 333
		// whichever screen returned.
		Intent myIntent=new Intent(Checkout.this,BillingAddress.class);
		startActivityForResult(myIntent, 333);
	}
	// show a long toast
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	// show the shipping address
	public void selectshipping(View v) {
		Intent myIntent=new Intent(Checkout.this,ShippingAddress.class);
		startActivityForResult(myIntent, 333);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			
		    // Result code 333 restarts this activity with its original intent so onCreate rereads
		    // the address ids and starts the address step again.
		    if(resultCode==333)
		    {
		    	Log.i("entersss", "entersssss");
		    	save.setClickable(true);
		    	finish();
		    	startActivity(getIntent());
		    	
		    } else   if (requestCode==5 && resultCode==1){
				Bundle extras=data.getExtras();
				Log.i("checksextras", ""+extras);
				final String orderId=extras.getString("orderid");
				showalertdialog(getResources().getString(R.string.your_order_id) +orderId,getResources().getString(R.string.order_placed_successfully), true,orderId);	
		
		    }
					
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	    
	}
	//This method work here based on the payment method events and this following methods have validation on the payment methods if payment method has the different scenario.
	public void setPayment(String paymentmethod){
		// poj holds the method and, for ccsave, the card fields that card_validation stored; moj
		// wraps it with customer_id.
		JSONObject poj =new JSONObject();
		JSONObject moj =new JSONObject();
		try{
				
			poj.put("method", paymentmethod);
			// Card fields are sent only for ccsave, and they are only set after card_validation
			// has passed.
			if(paymentMethodvalue.equalsIgnoreCase("ccsave")){
			
				Log.i("cc_type ", cctype);
				Log.i("cc_exp_month ", exp_month);
				Log.i("cc_exp_year ", exp_year);		
				poj.put("cc_number",card_no);
				poj.put("cc_type",cctype);
				poj.put("cc_exp_month",exp_month);
				poj.put("cc_exp_year",exp_year);
				poj.put("cc_cid",cvv_no);
			}
			// settings was assigned by getshippingmethod or getpaymentmethod, one of which starts
			// every request whose reply can lead to a payment method being picked.
			moj.put("customer_id",settings.getString("uid", "nill").toString());
			moj.put("payment", poj);
			String path=MyApplication.baseURL+"request.php?code="+moj.toString()+"&type=payment&quote="+userquote_id+"&key=checkout&value=create&productid="+productId;
			dialog.show();
			 LoadingTask task=new LoadingTask(this,getBaseContext());
			task.execute(new String[]{path});
			// the request carries card data for card payments
			if(!paymentMethodvalue.equalsIgnoreCase("ccsave")){
				Log.i("setPayment  - payment request", path);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	
	// Only parses the response of the order step
	public void createOrderId(String result){
		try {
			// The reply is parsed as a JSON object and checked for grand_total, which
			// onTaskFinished has already applied to total and the shown amount.
			JSONObject json=(JSONObject)new JSONTokener(result).nextValue();
			if(json.has("grand_total")){
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
	// credit card validations
	public void card_validation(){
		// Resets error so an earlier failed attempt does not block this one.
		error=0;
		if (card_number.getText().toString().equalsIgnoreCase("") || card_number.getText().toString().length() <=0) {
			card_no="";
			error=1;
			message =getResources().getString(R.string.chkcardno);
		}
		if (error == 0) {
			error=0;
			try {
				// The card number goes to ccvalidation.php and the reply must hold cctype and
				// ccnumber; a cctype of unknown or an empty ccnumber counts as an invalid card.
				String path=MyApplication.baseURL+"ccvalidation.php?ccnum="+card_number.getText().toString();
				Log.i("checkcehck ccvalidation", MyApplication.baseURL+"ccvalidation.php");
				 dialog.show();
				// The reply is returned as a string by this call, so all checks below finish
				// before card_validation returns and payment_process can read detail right after.
				String cc_result=CommonUtils.getServerResponse(path);
			
				JSONObject object=(JSONObject)new JSONTokener(cc_result).nextValue();
				 if(!object.getString("cctype").equalsIgnoreCase("unknown") && !object.getString("ccnumber").toString().equalsIgnoreCase("")){

					// The number and type from the server reply, not the typed text, are what
					// setPayment and payment_process send.
					card_no=object.getString("ccnumber").toString();
					cctype=object.getString("cctype").toString();
					// An empty CVV sets detail to no and shows the CVV message; the dialog is
					// dismissed first so the alert is visible.
					if (cvv.getText().toString().equalsIgnoreCase("")
							|| cvv.getText().toString().length() <=0) {
						Log.i("chekc cvv", "cvv");
						if (dialog != null) {
							if (dialog.isShowing())
								dialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "this is the date *******", Toast.LENGTH_LONG).show();
						detail="no";
						message =getResources().getString(R.string.chklcvv);
						showalertdialog(message);

					} else {
						cvv_no = cvv.getText().toString();

						Calendar today = Calendar.getInstance();
						int year = today.get(Calendar.YEAR);

						// Month must be 1 to 12 and the year no earlier than the current calendar
						// year; for example month 13, or a year one below the current one, is
						// rejected, while month 7 of the current year passes.
						if (expiry_month.getText().toString().equalsIgnoreCase("")
								|| (Integer.parseInt(expiry_month.getText().toString()) < 1)
								|| Integer.parseInt(expiry_year.getText().toString()) < year
								|| (Integer.parseInt(expiry_month.getText().toString()) > 12)
								|| expiry_month.getText().toString().length() <=0
								|| expiry_year.getText().toString().length() <=0) {
							Log.i("chekc last date", "last date");
							if (dialog != null) {
								if (dialog.isShowing())
									dialog.dismiss();
							}
							detail="no";
							message =getResources().getString(R.string.chkldate);
							Toast.makeText(getApplicationContext(), "this is the date *", Toast.LENGTH_LONG).show();
							showalertdialog(message);

						} else {
							exp_month = expiry_month.getText().toString();
							exp_year = expiry_year.getText().toString();
							// detail yes is the only outcome that lets payment_process continue
							// for ccsave.
							detail="yes";
						}
					}
				}else{
					  Log.i("chekc credit", "check credit");
					  detail="no";
					  message =getResources().getString(R.string.chklcredit );
					  showalertdialog(message);
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON or lacks cctype or ccnumber counts as a failed
				// check.
				detail="no";
				 if (dialog != null) {
					 if (dialog.isShowing())
						 dialog.dismiss();
				 }
				e.printStackTrace();
			}
			catch(NullPointerException e){
				e.printStackTrace();
			}
		  } else {
			// Shows the empty-number message set above; detail is left unchanged on this path.
			showalertdialog(message);
		  }
		}
	
	public void goPlaceOrder(View v){
		// no order before the payment methods have loaded and one is picked
		if(paymentMethodvalue==null){
			return;
		}
		Log.i("paymentMethodvalue", paymentMethodvalue);
		if(paymentMethodvalue.equalsIgnoreCase("ccsave"))
		{
			// For ccsave all four card fields must be non-empty before any request; the toast
			// leaves save enabled so the user can retry.
			if(TextUtils.isEmpty(card_number.getText().toString()) || TextUtils.isEmpty(cvv.getText().toString())
					|| TextUtils.isEmpty(expiry_month.getText().toString())|| TextUtils.isEmpty(expiry_year.getText().toString()))
			{
				Toast.makeText(getApplicationContext(), "Please Enter Valid Card Details",Toast.LENGTH_SHORT).show();
				save.setEnabled(true);
				
			}else
			{
				payment_process();
			}
		}else
		{
			// Other methods, including free, go straight to the payment and order requests.
			payment_process();
		}
		
			
	}
	
	// This is the main method for payment process that it will works the multiple invocation requests and validations
	
	public void payment_process()
	{
		// A new dialog replaces the shared one; card_validation and the order request below
		// dismiss or replace it again.
		dialog = ProgressDialog.show(Checkout.this, "",getResources().getString(R.string.moreloading), true);
		dialog.setCancelable(true);


		if(paymentMethodvalue.equalsIgnoreCase("ccsave")) {
			// card_validation sets detail before returning, so it can be tested on the next line.
			card_validation();
			
		}
		// Failed card checks stop here; card_validation has already shown its alert.
		if(paymentMethodvalue.equalsIgnoreCase("ccsave") && detail.equalsIgnoreCase("no"))
		{
			Log.i("invalid card", "Please enter the valid card");
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			
			
		}else
		{
		// setPayment sends the type=payment request first; the same payment object is then rebuilt
		// with customer_id for the type=order request sent right after, and both replies arrive in
		// onTaskFinished.
		setPayment(paymentMethodvalue);
		JSONObject poj =new JSONObject();
		JSONObject moj =new JSONObject();
		try{
			poj.put("method", paymentMethodvalue);
			if(paymentMethodvalue.equalsIgnoreCase("ccsave")){
			
				Log.i("cc_type ", cctype);
				Log.i("cc_exp_month ", exp_month);
				Log.i("cc_exp_year ", exp_year);		
				poj.put("cc_number",card_no);
				poj.put("cc_type",cctype);
				poj.put("cc_exp_month",exp_month);
				poj.put("cc_exp_year",exp_year);
				poj.put("cc_cid",cvv_no);
			}
			moj.put("payment", poj);
		    moj.put("customer_id",settings.getString("uid", "nill").toString());
			String path=MyApplication.baseURL+"request.php?code="+moj.toString()+"&type=order&quote="+userquote_id+"&key=checkout&value=create&productid="+productId;
			// Disabling save keeps a second tap from sending the order again while it is in
			// flight.
			save.setEnabled(false);
			
			// the request carries card data for card payments
			if(!paymentMethodvalue.equalsIgnoreCase("ccsave")){
				Log.i("goPlaceOrder - order request", path);
			}
			
			// The previous dialog is dismissed and a fresh one shown for the order request;
			// onTaskFinished dismisses it.
			dialog.dismiss();
			dialog = ProgressDialog.show(Checkout.this, "", getResources().getString(R.string.moreloading),true);
			 LoadingTask task=new LoadingTask(this,getBaseContext());
			 task.execute(new String[]{path});
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
		}
	}
	   
	/**
	 * Called when a reply carries order_id; increamentid is the lastOrderId value shown to the
	 * user.
	 */
	public void showOrder(String orderId,String increamentid) {
		
		if (dialog != null) 
			if (dialog.isShowing())
				dialog.dismiss();

		// checkmo, ccsave and free end with the success dialog; any other code, for example
		// paypal_standard, opens PaypalActivity with request code 5, which onActivityResult
		// matches together with result code 1.
		if (paymentMethodvalue.equalsIgnoreCase("checkmo") || paymentMethodvalue.equalsIgnoreCase("ccsave") || paymentMethodvalue.equalsIgnoreCase("free")) {
			showalertdialog(getResources().getString(R.string.your_order_id) + increamentid, getResources().getString(R.string.order_placed_successfully), true, orderId);
			save.setEnabled(false);
		}else	{

			Intent intent = new Intent(Checkout.this,PaypalActivity.class);
			intent.putExtra("increment_id", increamentid);
			intent.putExtra("order_id", orderId);
			startActivityForResult(intent, 5);
			finish();
		}
		}
	   public void showalertdialog(String msg,String title,boolean vieworder,String orderid) {
			String display;
			
		      display =getResources().getString(R.string.view_order);
		     
			final String orderids=orderid;
			// The single button closes checkout and opens OrderDetails with the quantity, product
			// id and the order id captured in orderids.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
					.setCancelable(true)
					.setTitle(title)
					.setPositiveButton(display,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									finish();
									Intent myIntent = new Intent(getBaseContext(),OrderDetails.class);
									myIntent.putExtra("productqty", productQty);
									myIntent.putExtra("productid", productId);
									myIntent.putExtra("orderid", orderids);
									startActivity(myIntent);
									finish();
									
								}
							});
			
			AlertDialog alert = builder.create();  
			alert.show();
		}

	
	public void back(View v) {
		// Closes the activity held in Cart.latest as well as this one.
		Cart.latest.finish();
	  	finish();
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		 boolean hide=false;
			// Only an Enter key press hides the soft keyboard and is consumed by returning true;
			// other keys pass through.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				hide=true;
				
			}
		return hide;
	}

	@Override
	public void onTaskFinished(String result) {
		// Every checkout reply lands here, so the shared dialog is dismissed first whatever the
		// outcome.
		if (dialog != null) 
			if (dialog.isShowing())
				dialog.dismiss();
		try {
			JSONObject json=(JSONObject)new JSONTokener(result).nextValue();
			// grand_total is applied before routing so paymentCollection sees the updated total
			// when the same reply lists payment methods; for example "0.00" sets total to 0 and
			// yields the free option.
			if(json.has("grand_total")){
			total=Float.parseFloat(json.getString("grand_total"));
			Log.d("Total:::::","::::"+total);
			order_total.setText(currencysymbol+" "+json.getString("grand_total").toString());
			}
			if(json.has("next")){
				
			
			// A virtual product skips the shipping list even when the server asks for it, falling
			// to the last branch, which requests payment methods with an empty shipping method.
			if(json.getString("next").equalsIgnoreCase("shipping") && !producttype.equalsIgnoreCase("virtual")){
				setShippingCollection(result);
			}else if(json.getString("next").equalsIgnoreCase("payment")){
				setPaymentCollection(result);
			}else if(json.getString("next").equalsIgnoreCase("order")){
				createOrderId(result);
			}else{
				getpaymentmethod("");
			}
			} else if(json.has("order_id")){
				 // A reply without next but with order_id ends checkout through showOrder, passing
				 // lastOrderId as the number shown.
				 showOrder(json.getString("order_id").toString(),json.getString("lastOrderId").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
		
		Log.i("shippingresult", result+" sdfsdf");
		
		
	}
	
	
	//create the alert message for the validation statements
	public void showalertdialog(String msg) {
		
		// Plain message alert with one OK button that only cancels the dialog, used for card
		// validation errors.
		AlertDialog.Builder builder=new AlertDialog.Builder(Checkout.this);
		builder.setMessage(msg).setCancelable(true)
		.setNegativeButton(getResources().getString( R.string.ok),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
			}
		}) ;
	   AlertDialog alert=builder.create();
	   alert.show();
		
	}
	
	
}
