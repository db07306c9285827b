/*
 * Opens the server's PayPal redirect page for an order in a WebView with JavaScript enabled, and
 * offers a button that closes the screen. A progress dialog stays up until loading settles.
 * myWebClient tracks redirects with the loadingFinished and redirect flags. onPageStarted clears
 * loadingFinished, and shouldOverrideUrlLoading marks a redirect when a new URL arrives mid-load,
 * then loads it in the same view. onPageFinished dismisses the dialog only when a load ends with
 * no redirect pending.
 */
package com.melvomex.gss.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;

import org.json.JSONObject;

public class PaypalActivity extends Activity {
	String returnUrl;
	WebView webView;
	private ProgressDialog dialog;
	boolean loadingFinished = true;
	boolean redirect = false;
	Button homeButton;
	String originalUrl = "";
	final Activity activity = this;
	Bundle datas;
	int pos;
	JSONObject object;
	String details,increment_id,order_id,finalurl;
	JSONObject obj;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse);

		homeButton = (Button) findViewById(R.id.homebutton);
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}

		});
		
		// If the extras are missing, the exception is caught and order_id stays null, so the URL
		// ends in "id=null".
		try {
			increment_id=getIntent().getExtras().getString("increment_id").toString().trim();
			order_id=getIntent().getExtras().getString("order_id").toString().trim();
		} catch (NullPointerException n) {
			n.printStackTrace();
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		webView = (WebView)findViewById(R.id.webview);
		webView.setWebViewClient(new myWebClient());
		webView.getSettings().setJavaScriptEnabled(true);

		final String url =MyApplication.baseURL+"paypal/redirect.php?id="+order_id;

		webView.loadUrl(url);

	}

	public class myWebClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadingFinished = false;

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// For example, page A starts and the server sends B before A finishes, so redirect
			// becomes true. A's onPageFinished then resets redirect without dismissing the dialog,
			// and B's onPageFinished dismisses it.
			if (!loadingFinished) {
				redirect = true;
			}

			loadingFinished = false;
			view.loadUrl(url);

			// Returning true tells the WebView that this client handled the URL itself by loading
			// it in the same view.
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			finalurl = url;
			if (!redirect) {
				loadingFinished = true;
			}

			if (loadingFinished && !redirect) {
				if (dialog.isShowing())
					dialog.dismiss();

			} else {
				redirect = false;
			}

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The dialog is closed on any load error, so the user is not left behind a spinner
			// that never ends.
			Toast.makeText(getApplicationContext(), "Oops! " + description,
					Toast.LENGTH_SHORT).show();

			if (dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Toast.makeText(getApplicationContext(), "Oops! " + error,
					Toast.LENGTH_SHORT).show();
			// Do not load pages whose certificate failed validation
			handler.cancel();
		}

	}

}
