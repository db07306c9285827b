/*
 * Gives the Robolectric tests one way to wait on the app. waitFor runs the main looper and polls a
 * check, and the other waiters (shown, pick, alert, next, toast) are checks built on top of it.
 * The other helpers either act as a user would, by pressing buttons, tapping rows and answering
 * alerts, or set up data through CommonUtils.getServerResponse against MyApplication.baseURL.
 * whileTheApiAnswers swaps that static base URL for a local server for one step and then puts it
 * back.
 */
package com.melvomex.gss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvomex.gss.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the job tests share: waiting on the app's background work, and reading what it shows. */
public final class Jobs {
	private Jobs() {
	}

	/** Runs the main looper until what gives a value other than null or false, or fails after 20 s. */
	public static <T> T waitFor(String what, Supplier<T> check) {
		// The limit is wall-clock time, and the sleep below gives other threads time to finish
		// between polls.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs what was posted to the main thread, such as the results that background work
			// hands back, before the check reads the views.
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.get();
			// Null and false both mean not yet, so a check can be either a condition or a finder
			// of a value. An empty string counts as a value, which is why shown turns empty text
			// into null.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
		return null;
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Also used on list rows, whose views are not looked up through an activity.
	 */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for the list to hold the position, and taps that row. */
	public static void pick(Activity activity, int listId, int position) {
		ListView list = waitFor("a filled list", () -> {
			ListView l = (ListView) activity.findViewById(listId);
			// For example, position 2 needs at least three rows; a list with no adapter yet counts
			// as not filled.
			return l.getAdapter() != null && l.getAdapter().getCount() > position ? l : null;
		});
		shadowOf(list).performItemClick(position);
	}

	/** Clicks the shown button with this label, as a person would. */
	public static void press(Activity activity, String label) {
		View button = find(activity.getWindow().getDecorView(), label);
		if (button == null) {
			fail("no button " + label);
		}
		button.performClick();
		// Idling afterwards runs whatever the click posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String label) {
		// Hidden buttons are skipped, so a label on a part of the screen that isn't shown is never
		// pressed.
		if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(label)) {
			return view;
		}
		// Searches depth first in child order and gives the first match.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits until the view is there with a text, and gives the text. */
	public static String shown(Activity activity, int id) {
		return waitFor("text of " + activity.getResources().getResourceEntryName(id), () -> {
			TextView view = (TextView) activity.findViewById(id);
			// Empty text counts as not there, so the wait goes on past a blank view until data
			// fills it.
			return view == null || view.getText().length() == 0 ? null : view.getText().toString();
		});
	}

	/** Clicks the view as a person would: through its onClick or its listener. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a shown alert other than before (the latest dialog before the action), and gives its message. */
	public static String alert(Dialog before) {
		AlertDialog dialog = waitFor("an alert", () -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			// A ProgressDialog is an AlertDialog too, so it is ruled out, as is the dialog before,
			// which may still be showing.
			return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest != before
					&& latest.isShowing() ? (AlertDialog) latest : null;
		});
		return shadowOf(dialog).getMessage().toString();
	}

	/** The activity that the app asked to start next, started as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		// Taking the intent removes it from the queue, so each started activity is handed out only
		// once.
		Intent intent = waitFor("an activity started", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			fail("started " + intent.getComponent().getClassName() + " instead of " + type.getName());
		}
		// Building from the app's own intent keeps the extras the app put on it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A new customer on the API stand-in, with password "secret1"; gives the e-mail address. */
	public static String newCustomer(String firstName) {
		// nanoTime makes each call register an address not used before.
		String email = firstName.toLowerCase() + System.nanoTime() + "@example.com";
		// The info is URL-encoded here, and getServerResponse then leaves its %XX escapes as they
		// are.
		String answer = CommonUtils.getServerResponse(MyApplication.baseURL + "registercustomer.php?registerinfo="
				+ Uri.encode("{firstname:'" + firstName + "',lastname:'Tester',email:'" + email
						+ "',password:'secret1',confirmationpassword:'secret1'}"));
		// Any answer without "yes", including the "" of a failed request, fails the test.
		if (!answer.contains("yes")) {
			fail("no customer: " + answer);
		}
		return email;
	}

	/** Signs a customer in as the app stores it after sign-in; gives the customer's id. */
	public static String signedIn(String email) {
		try {
			JSONObject account = new JSONObject(CommonUtils.getServerResponse(MyApplication.baseURL
					+ "customerlogin.php?username=" + Uri.encode(email) + "&password=secret1"));
			// Written with commit, so the values are saved before the next screen reads them.
			RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).edit()
					.putString("uid", account.getString("id")).putString("username", account.getString("name"))
					.putString("email", email).commit();
			return account.getString("id");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Saves an address for the customer on the API stand-in. */
	public static void newAddress(String uid, String street) {
		String answer = CommonUtils.getServerResponse(MyApplication.baseURL + "request.php?key=address&value=insert&registerinfo="
				+ Uri.encode("{firstname:'Ann',lastname:'Lee',state:'Central',city:'Singapore',postcode:'018956',telephone:'6123',street:'"
						+ street + "',userid:'" + uid + "',countryId:'SG'}"));
		// Saving counts as done when the answer holds a 1.
		if (!answer.contains("1")) {
			fail("no address: " + answer);
		}
	}

	/** Runs the step while the app's API is a server on this machine that answers every request with the text. */
	public static void whileTheApiAnswers(String text, Runnable step) {
		HttpServer server;
		try {
			// Port 0 lets the system choose a free port, which is read back below to build the
			// URL.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		server.createContext("/", exchange -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			// Every path gets status 200 and the same body, so each request the screen makes sees
			// the text as its answer.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String url = MyApplication.baseURL;
		MyApplication.baseURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			step.run();
		} finally {
			MyApplication.baseURL = url;
			server.stop(0);
		}
	}

	/** Presses a button of the shown alert. */
	public static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest toast's text, once there is one other than before. */
	public static String toast(String before) {
		return waitFor("a toast", () -> {
			String latest = ShadowToast.getTextOfLatestToast();
			// A toast with the same text as before doesn't count as new.
			return latest != null && !latest.equals(before) ? latest : null;
		});
	}
}
