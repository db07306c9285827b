/*
 * Starts the app the way the launcher does and checks that the splash hands over to the first
 * city's deal. It also checks that, offline, a touch on the splash shows only a toast.
 */
package com.melvomex.gss;

import static com.melvomex.gss.Jobs.shown;
import static com.melvomex.gss.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start: the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheSplashThenTheFirstCitysDeal() throws Exception {
		// Resolving the launcher intent shows SplashScreen is the activity marked as the launcher,
		// and setting its class name makes the intent the one a launch would deliver.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(SplashScreen.class.getName(), launcher.activityInfo.name);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, main).setup().get();

		// The splash starts the next screen on its own, and the assertion after the wait shows it
		// also finishes itself.
		Intent next = waitFor("the splash to run out",
				() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(splash.isFinishing());
		// Built from the splash's intent, so any extras the splash set reach the deal screen.
		Grouponclone deals = Robolectric.buildActivity(Grouponclone.class, next).setup().get();

		assertEquals("Dinner for two at the harbour", shown(deals, R.id.dealname));
		assertEquals("$40.00", Jobs.text(deals, R.id.dealprice));
		assertTrue(shown(deals, R.id.timeleft).matches("\\d+D :\\d+H : \\d+M : \\d+S"));
	}

	@Test
	public void aTouchEndsTheSplashAndOfflineItOnlyTellsSo() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, CommonUtils.isNetConnected gives false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		long start = System.currentTimeMillis();
		// A touch down ends the splash early, and the toast must come within 2.5 s of it.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor("the offline toast", () -> ShadowToast.getTextOfLatestToast());
		assertTrue(System.currentTimeMillis() - start < 2500);
		assertEquals("Please check your Internet connection.", ShadowToast.getTextOfLatestToast());
		// Offline, no next screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
