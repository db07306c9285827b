/*
 * Fetches the response for a single URL off the UI thread through CommonUtils.getServerResponse
 * and hands the resulting string to the listener given at construction. The caller passes the URL
 * as the first argument to execute; doInBackground reads only args[0], and onPostExecute delivers
 * the result on the UI thread.
 */
package com.melvomex.gss.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class LoadingTask extends AsyncTask<String, Void, String> {

	private Context con;
	private LoadingTaskFinishedListener finishedListener;
	boolean error = false;
	CommonUtils commonutils;
	String progressValue = null;
	String value;
	boolean responseNull;

	public LoadingTask(LoadingTaskFinishedListener finishedListener,
			Context con) {
		this.con = con;
		this.finishedListener = finishedListener;
		commonutils = new CommonUtils();
	}

	// This interface just to notify when the the results are ready.

	public interface LoadingTaskFinishedListener {

		public void onTaskFinished(String strResults);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		finishedListener.onTaskFinished(result);

	}

	@Override
	protected String doInBackground(String... args) {
		Log.i("urls[0]",args[0]);
		// The response is also kept in the field value besides being returned.
		value = CommonUtils.getServerResponse(args[0]);
		return value;
	}
}
