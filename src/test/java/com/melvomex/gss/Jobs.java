package com.melvomex.gss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the job tests share: waiting on the app's background work, and reading what it shows. */
public final class Jobs {
	private Jobs() {
	}

	/** Runs the main looper until what gives a value other than null or false, or fails after 20 s. */
	public static <T> T waitFor(String what, Supplier<T> check) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.get();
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
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the view's text is not empty, and gives it. */
	public static String shown(Activity activity, int id) {
		return waitFor("text of " + activity.getResources().getResourceEntryName(id),
				() -> text(activity, id).isEmpty() ? null : text(activity, id));
	}

	/** Clicks the view as a person would: through its onClick or its listener. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for an alert other than before, and gives its message. */
	public static String alert(Dialog before) {
		AlertDialog dialog = waitFor("an alert", () -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest instanceof AlertDialog && latest != before && latest.isShowing() ? (AlertDialog) latest : null;
		});
		return shadowOf(dialog).getMessage().toString();
	}

	/** The activity that the app asked to start next, started as Android would. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = waitFor("an activity started", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			fail("started " + intent.getComponent().getClassName() + " instead of " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
