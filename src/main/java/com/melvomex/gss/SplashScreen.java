/*
 * Shows the splash layout for up to three seconds, then moves on to Grouponclone or shows a
 * connectivity toast. A background thread counts the wait, and a touch clears _active to end it
 * early; either way the finally block finishes the activity. Meanwhile onCreate logs a Base64 SHA
 * digest of each signing certificate.
 */
package com.melvomex.gss;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.melvomex.gss.utils.CommonUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashScreen extends Activity {
	protected boolean _active = true;
	/**
	 * Milliseconds; polled in 100 ms steps, so the wait is at most 30 sleeps.
	 */
	protected int _splashTime = 3000;
	CommonUtils commonutils ;
	final Handler internetHandler = new Handler();

	// Create runnable for posting
	final Runnable internetUpdateResults = new Runnable() {
		@Override
		public void run() {

			Toast.makeText(SplashScreen.this,
					getResources().getString(R.string.checkIntenet), Toast.LENGTH_LONG)
					.show();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		commonutils = new CommonUtils();
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
		              // Exits after 3000 ms, or at the first poll after a touch clears _active.
		              while (_active && (waited < _splashTime)) {
		                  sleep(100);
		                  if (_active) {
		                      waited += 100;
		                  }
		              }
				} catch (InterruptedException e) {
					// do nothing
				} catch ( NullPointerException e) {

				} finally {
					finish();
					if (commonutils.isNetConnected(getBaseContext())) {
						startActivity(new Intent(getBaseContext(),
								Grouponclone.class));
					} else {
						// Posted through the handler so the toast is shown from the main thread
						// rather than this worker thread.
						internetHandler.post(internetUpdateResults);
					}
					interrupt();
				}
			}
		};

		splashTread.start();
		
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.melvomex.gss", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash--->:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		} catch (NullPointerException e) {

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the press itself ends the wait; every touch event is consumed.
			_active = false;
		}
		return true;
	}

}
