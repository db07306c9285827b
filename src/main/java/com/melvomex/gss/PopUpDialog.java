/*
 * A title-less dialog that shows a deal's description page for the given product id in a WebView
 * and closes when its text view is tapped.
 */
package com.melvomex.gss;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

public class PopUpDialog extends Dialog implements android.view.View.OnClickListener {
	TextView closetext;
	WebView dealdetail;
	
	public PopUpDialog(Context context, String pid) {
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.popupview);
		closetext=(TextView)findViewById(R.id.staticdescription);
		closetext.setOnClickListener(this);
		dealdetail = (WebView)findViewById(R.id.webview);
		dealdetail.loadUrl( MyApplication.baseURL+"dealdescription.php?id=" + pid);
		
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
