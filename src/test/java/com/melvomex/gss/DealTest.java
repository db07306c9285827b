/*
 * Drives the deal screen, Grouponclone, under Robolectric against the server that
 * MyApplication.baseURL names, and checks what the screen shows and which screens it starts. Each
 * test builds a fresh screen in one of two ways. Built plainly, it shows the first city's deal of
 * the day. Built with notificationdeals, city and ids extras, it opens one deal directly. Reads go
 * through the Jobs helpers, which wait for text, alerts and started activities instead of reading
 * at once.
 */
package com.melvomex.gss;

import static com.melvomex.gss.Jobs.alert;
import static com.melvomex.gss.Jobs.click;
import static com.melvomex.gss.Jobs.next;
import static com.melvomex.gss.Jobs.pick;
import static com.melvomex.gss.Jobs.shown;
import static com.melvomex.gss.Jobs.text;
import static com.melvomex.gss.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Deal browsing: the deal of the day, a deal opened directly, description, share, more deals, categories, menus. */
@RunWith(RobolectricTestRunner.class)
public class DealTest {

	/**
	 * Both builders wait until the deal name has text, so a test starts only after the first deal
	 * has loaded.
	 */
	static Grouponclone dealScreen() {
		Grouponclone deals = Robolectric.buildActivity(Grouponclone.class).setup().get();
		shown(deals, R.id.dealname);
		return deals;
	}

	static Grouponclone dealScreen(Intent intent) {
		Grouponclone deals = Robolectric.buildActivity(Grouponclone.class, intent).setup().get();
		shown(deals, R.id.dealname);
		return deals;
	}

	/**
	 * Waits for the detail WebView to have loaded any URL, and gives that URL.
	 */
	static String detailPage(Activity activity) {
		return waitFor("a page", () -> shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void dealOfTheDayShowsTheFirstCitysDealThenThePickedCitys() {
		Grouponclone deals = dealScreen();
		Spinner cities = (Spinner) deals.findViewById(R.id.spinner);
		// The city list gives three cities, and the first one, Singapore, is picked on start.
		assertEquals(3, cities.getAdapter().getCount());
		assertEquals("Singapore", text(deals, R.id.cityselect));
		assertEquals("Dinner for two at the harbour", text(deals, R.id.dealname));
		assertEquals("$40.00", text(deals, R.id.dealprice));
		assertEquals("50%", text(deals, R.id.dealdiscount));
		assertEquals("$40.00", text(deals, R.id.dealsaving));
		assertTrue(text(deals, R.id.bought).matches("\\d+/bought"));
		ProgressBar progress = (ProgressBar) deals.findViewById(R.id.progressbar_Horizontal);
		assertEquals(10, progress.getMax());
		String countdown = shown(deals, R.id.timeleft);
		// Waiting for the time-left text to change shows the countdown runs instead of holding a
		// fixed value.
		waitFor("the countdown to tick", () -> !text(deals, R.id.timeleft).equals(countdown));
		waitFor("the deal image", () -> ((ImageView) deals.findViewById(R.id.dealimage)).getDrawable());
		assertTrue(detailPage(deals).endsWith("dealdetail.php?id=101"));

		// The third city has no deal today, so the screen alerts and turns buying off.
		cities.setSelection(2);
		assertEquals("There is no deal for this city today.", alert(null));
		assertFalse(deals.findViewById(R.id.buynow).isEnabled());
	}

	@Test
	public void soldOutAndTargetRulesShowTheirTexts() {
		Grouponclone deals = dealScreen();
		((Spinner) deals.findViewById(R.id.spinner)).setSelection(1);
		// The new selection is handled later, so this waits for the second city's deal before
		// reading the button.
		waitFor("New York's deal", () -> text(deals, R.id.dealname).equals("Broadway show for two"));
		Button buy = (Button) deals.findViewById(R.id.buynow);
		assertEquals("Sold out", buy.getText().toString());
		assertFalse(buy.isClickable());
		assertEquals("This deal is sold out", text(deals, R.id.bought));

		// These extras open one deal directly: deal 103 shows the reached-target text, while deal
		// 102 shows the bought count and See options.
		Grouponclone reached = dealScreen(new Intent().putExtra("notificationdeals", "yes")
				.putExtra("city", "Singapore").putExtra("ids", "103"));
		assertEquals("The deal is on!", text(reached, R.id.bought));
		Grouponclone noTarget = dealScreen(new Intent().putExtra("notificationdeals", "yes")
				.putExtra("city", "Singapore").putExtra("ids", "102"));
		assertTrue(text(noTarget, R.id.bought).matches("\\d+/bought"));
		assertEquals("See options", text(noTarget, R.id.buynow));
	}

	@Test
	public void aCityListThatDoesNotComeGivesTheNoCityAlert() {
		// baseURL is static and every later activity reads it, so the finally block puts it back
		// even when the assertion fails.
		String url = MyApplication.baseURL;
		// Under this path the city list isn't found, which the screen reports as no city.
		MyApplication.baseURL = url + "missing/";
		try {
			Robolectric.buildActivity(Grouponclone.class).setup();
			assertEquals("No city found.", alert(null));
		} finally {
			MyApplication.baseURL = url;
		}
	}

	@Test
	public void aDealOpenedDirectlyShowsThatDeal() {
		Grouponclone deals = dealScreen(new Intent().putExtra("notificationdeals", "yes")
				.putExtra("city", "New%20York").putExtra("ids", "105"));
		assertEquals("New York", text(deals, R.id.cityselect));
		assertEquals("Harbour cruise", text(deals, R.id.dealname));
		assertTrue(detailPage(deals).endsWith("dealdetail.php?id=105"));

		Grouponclone ended = dealScreen(new Intent().putExtra("notificationdeals", "yes")
				.putExtra("city", "New%20York").putExtra("ids", "107"));
		// Deal 107 has ended, so its countdown stops at zero.
		waitFor("the ended countdown", () -> text(ended, R.id.timeleft).equals("0D :0H :0M :0S"));
		// Hands over the same kind of result MoreDeals gives, code 12 with from, id and cityname,
		// to switch the screen to deal 105.
		ended.onActivityResult(0, 12, new Intent().putExtra("from", "more").putExtra("id", "105").putExtra("cityname", "New York"));
		// A running countdown matches this spaced pattern while the ended text does not, so the
		// wait shows deal 105 took over.
		waitFor("the next deal's countdown", () -> text(ended, R.id.timeleft).matches("\\d+D :\\d+H : \\d+M : \\d+S"));
	}

	@Test
	public void descriptionOpensThePopupOnTheDealsDescription() {
		Grouponclone deals = dealScreen();
		// The subscribe view opens a popup dialog that loads the description page of deal 101.
		click(deals, R.id.subscribe);
		PopUpDialog popup = (PopUpDialog) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertTrue(shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadedUrl()
				.endsWith("dealdescription.php?id=101"));
	}

	@Test
	public void sharingSendsTheDealsNameAndProductUrl() {
		Grouponclone deals = dealScreen();
		click(deals, R.id.mSharing);
		// Sharing starts a chooser, so the actual send intent is read from its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Dinner for two at the harbour", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://deals.example/deal/101.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreDealsPickReturnsAndShowsThatDeal() {
		Grouponclone deals = dealScreen();
		click(deals, R.id.moredealsbutton);
		// Peeking leaves the request queued for next to take, and keeps it to pair with the result
		// below.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		MoreDeals more = next(MoreDeals.class);
		pick(more, R.id.morelist, 0);
		assertTrue(more.isFinishing());
		// MoreDeals finishes with code 12, the same code fed to onActivityResult in the earlier
		// test.
		assertEquals(12, shadowOf(more).getResultCode());
		// The picked result is handed to the deal screen together with the request it answers.
		shadowOf(deals).receiveResult(request, 12, shadowOf(more).getResultIntent());
		waitFor("the picked deal", () -> text(deals, R.id.dealname).equals("Cooking class voucher"));
	}

	@Test
	public void categoryPickShowsThatDealAndAnEmptyCategoryAlerts() {
		Grouponclone deals = dealScreen();
		shadowOf(deals).clickMenuItem(R.id.category);
		Category categories = next(Category.class);
		// Row 1 is Travel, which has a deal, while row 0 below is a category with none.
		pick(categories, R.id.categorylist, 1);
		CategoryDetail travel = next(CategoryDetail.class);
		assertEquals("Travel", text(travel, R.id.moredealhead));
		pick(travel, R.id.morelist, 0);
		// Picking a category's deal starts a new deal screen instead of returning a result.
		Grouponclone picked = next(Grouponclone.class);
		waitFor("the category's deal", () -> text(picked, R.id.dealname).equals("Island day trip"));

		// The same Category screen is reused for the second pick.
		pick(categories, R.id.categorylist, 0);
		next(CategoryDetail.class);
		assertEquals("No deals found in this category.", alert(null));
	}

	@Test
	public void optionsMenusOpenTheirScreensAndAskToSignIn() {
		Grouponclone deals = dealScreen();
		shadowOf(deals).clickMenuItem(R.id.mydeal);
		// Nobody is signed in here, so My deals alerts instead of opening.
		assertEquals("Please sign in to see your deals.", alert(null));
		shadowOf(deals).clickMenuItem(R.id.account);
		assertEquals(com.melvomex.gss.useraccount.MyAccount.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// MoreDeals is built on its own and its menu is filled by hand, and then each clicked item
		// must start the named screen.
		MoreDeals more = Robolectric.buildActivity(MoreDeals.class).setup().get();
		more.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu(more));
		shadowOf(more).clickMenuItem(R.id.category);
		next(Category.class);
		shadowOf(more).clickMenuItem(R.id.deal);
		next(Grouponclone.class);
		shadowOf(more).clickMenuItem(R.id.subscribe);
		next(Subscribe.class);
	}
}
