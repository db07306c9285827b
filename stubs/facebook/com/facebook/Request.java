// Stand-in for the Facebook SDK (a sign-in service that can't be had here): the "me" request answers
// with the user that the open session signed in; it reaches no server.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/**
	 * Returns void here, where the SDK returns the RequestAsyncTask it starts.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GraphUser user = session.isOpened() ? new GraphUser(session.user) : null;
				callback.onCompleted(user, new Response());
			}
		});
	}
}
