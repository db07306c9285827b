// Stand-in for the Facebook SDK (a sign-in service that can't be had here). It reaches no one:
// opening a session signs in the next user of the file stubs/facebook/users.json (the system
// property facebook.users names another), in turn, and tells the session's callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session {
	private static Session activeSession;
	private static int nextUser;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	JSONObject user;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/**
		 * The permissions are ignored here, while the SDK asks the user for them at login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** This stand-in caches no token, so there is never a session to restore. */
	public static Session restoreSession(Context context, Object tokenCache, StatusCallback callback, Bundle bundle) {
		return null;
	}

	public static void saveSession(Session session, Bundle bundle) {
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI) {
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Opens at once from the user file, with no login screen, unlike the SDK, which starts a login
	 * activity and finishes in onActivityResult.
	 */
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		Exception error = null;
		try {
			JSONArray users = new JSONArray(new String(Files.readAllBytes(Paths.get(
					System.getProperty("facebook.users", "stubs/facebook/users.json"))), StandardCharsets.UTF_8));
			user = users.getJSONObject(nextUser++ % users.length());
			state = SessionState.OPENED;
		} catch (IOException | JSONException e) {
			error = e;
			state = SessionState.CLOSED;
		}
		notifyCallbacks(error);
	}

	public void closeAndClearTokenInformation() {
		user = null;
		state = SessionState.CLOSED;
		notifyCallbacks(null);
	}

	/**
	 * Always false here; the SDK handles its login result in this method.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void notifyCallbacks(final Exception error) {
		final SessionState current = state;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.call(Session.this, current, error);
				}
			});
		}
	}
}
