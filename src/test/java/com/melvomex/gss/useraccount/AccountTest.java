/*
 * Drives the account screens through Robolectric against the deals API that the app calls over
 * HTTP. Each test builds an activity, fills its fields with type, triggers buttons and menu items,
 * and then checks field errors, alert and toast texts, and the stored uid preference. The static
 * helpers account, type, error, uid, signIn and changePassword are shared by all the tests.
 * Customers come from newCustomer or from a nanoTime-based address, so server state left by one
 * test does not clash with another.
 */
package com.melvomex.gss.useraccount;

import static com.melvomex.gss.Jobs.alert;
import static com.melvomex.gss.Jobs.click;
import static com.melvomex.gss.Jobs.newCustomer;
import static com.melvomex.gss.Jobs.next;
import static com.melvomex.gss.Jobs.press;
import static com.melvomex.gss.Jobs.shown;
import static com.melvomex.gss.Jobs.signedIn;
import static com.melvomex.gss.Jobs.text;
import static com.melvomex.gss.Jobs.toast;
import static com.melvomex.gss.Jobs.waitFor;
import static com.melvomex.gss.Jobs.whileTheApiAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.melvomex.gss.Grouponclone;
import com.melvomex.gss.MainActivity;
import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.Subscribe;
import com.melvomex.gss.payment.OrderDetails;
import com.melvomex.gss.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Account jobs: sign in, Facebook sign-in, sign up, change password, log out, subscribe, my deals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Builds MyAccount through setup, which runs create, start and resume, and returns the live
	 * activity; every call gives a fresh screen.
	 */
	static MyAccount account() {
		return Robolectric.buildActivity(MyAccount.class).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the error text set on the EditText, or null when the field has no error.
	 */
	static String error(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/**
	 * Reads the uid kept in the app's shared preferences opened with a null name in private mode;
	 * the tests treat a non-null value as signed in and null as signed out.
	 */
	static String uid() {
		return RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).getString("uid", null);
	}

	/**
	 * Opens a new MyAccount, fills in the e-mail and password and clicks sign-in. It returns right
	 * after the click, so callers read the outcome from the returned screen.
	 */
	static MyAccount signIn(String email, String password) {
		MyAccount account = account();
		type(account, R.id.username, email);
		type(account, R.id.password, password);
		click(account, R.id.signin);
		return account;
	}

	@Test
	public void signInShowsTheCustomersNameWhileALoadingDialogRuns() {
		String email = newCustomer("Ada");
		MyAccount account = signIn(email, "secret1");
		// The progress dialog must be the latest dialog right after the click; once the name is
		// shown, that same dialog is expected to be closed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("Ada Tester", shown(account, R.id.logoutusernamedisplay));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertTrue(uid() != null);
	}

	@Test
	public void signInFieldErrorsAndAWrongPassword() {
		// Each click checks one case in order: empty e-mail, malformed e-mail, missing password,
		// and then a wrong password, which gives an alert instead of a field error.
		MyAccount account = account();
		click(account, R.id.signin);
		assertEquals("Please enter your e-mail address.", error(account, R.id.username));
		type(account, R.id.username, "not-an-address");
		click(account, R.id.signin);
		assertEquals("Please enter a valid e-mail address.", error(account, R.id.username));
		type(account, R.id.username, newCustomer("Bob"));
		click(account, R.id.signin);
		assertEquals("Please enter your password.", error(account, R.id.password));
		type(account, R.id.password, "wrong");
		click(account, R.id.signin);
		assertEquals("Invalid e-mail address or password.", alert(null));
		assertNull(uid());

		// Captured before the next click, so it still refers to the wrong-password alert rather
		// than to any dialog the repeated sign-in opens.
		Dialog wrong = ShadowDialog.getLatestDialog();
		// The same sign-in is repeated inside whileTheApiAnswers("error", ...), and the generic
		// error message is expected instead of the wrong-password one. The uid check afterwards
		// confirms that the failure stored no customer.
		whileTheApiAnswers("error", () -> {
			click(account, R.id.signin);
			assertEquals("An error occurred. Please try again.", alert(wrong));
		});
		assertNull(uid());
	}

	@Test
	public void facebookSignInSignsInTheStandInsUsersInTurn() throws Exception {
		MyAccount account = account();
		// Each Facebook sign-in in turn must give a different name, so logging out and signing in
		// again checks that successive users are used, not the first one twice.
		click(account, R.id.flogin);
		String first = shown(account, R.id.logoutusernamedisplay);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).getString("email", "").endsWith("@example.com"));

		click(account, R.id.logout123);
		click(account, R.id.flogin);
		String second = shown(account, R.id.logoutusernamedisplay);
		assertNotEquals(first, second);

		click(account, R.id.logout123);
		// A users file whose only entry has no email key is written to a temp file and named
		// through the facebook.users system property; with it, the sign-in must end with the
		// loading dialog closed and no uid stored.
		Path noEmail = Files.createTempFile("users", ".json");
		Files.write(noEmail, "[{\"id\": \"fb-9\", \"first_name\": \"Ida\", \"last_name\": \"Lane\"}]".getBytes(StandardCharsets.UTF_8));
		System.setProperty("facebook.users", noEmail.toString());
		try {
			click(account, R.id.flogin);
			waitFor("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertNull(uid());
		} finally {
			// The property is cleared and the file deleted even when an assert fails, so later
			// tests do not read this file.
			System.clearProperty("facebook.users");
			Files.delete(noEmail);
		}
	}

	@Test
	public void signUpCheckItsFieldsRefusesATakenAddressAndTheNewCustomerSignsIn() {
		click(account(), R.id.signup);
		// next picks up the Signup activity that the click on the account screen's button started.
		Signup signup = next(Signup.class);
		press(signup, "Sign up");
		assertEquals("Please enter your first name.", error(signup, R.id.rfirst_name));
		type(signup, R.id.rfirst_name, "Cy");
		type(signup, R.id.rlast_name, "Young");
		type(signup, R.id.remail_address, "cy@");
		press(signup, "Sign up");
		assertEquals("Please enter a valid e-mail address.", error(signup, R.id.remail_address));
		// nanoTime makes the address new on every run, which matters because the account created
		// here stays registered for the re-registration check below.
		String email = "cy" + System.nanoTime() + "@example.com";
		type(signup, R.id.remail_address, email);
		type(signup, R.id.rpassword, "pass1");
		press(signup, "Sign up");
		assertEquals("Please confirm your password.", error(signup, R.id.rconfirm_password));
		type(signup, R.id.rconfirm_password, "pass1");
		press(signup, "Sign up");
		assertEquals("Your account has been created.", alert(null));

		// A second, freshly built Signup fills every field with x except the e-mail, so the
		// passwords match and only the taken address can be refused.
		Signup again = Robolectric.buildActivity(Signup.class).setup().get();
		for (int id : new int[] { R.id.rfirst_name, R.id.rlast_name, R.id.rpassword, R.id.rconfirm_password }) {
			type(again, id, "x");
		}
		type(again, R.id.remail_address, email);
		// Taken before pressing, so the dialog from the first sign-up is the one passed to alert,
		// distinct from whatever the second press shows.
		Dialog created = ShadowDialog.getLatestDialog();
		press(again, "Sign up");
		assertEquals("There is already an account with this e-mail address.", alert(created));

		// Signing in with the new account must show the first and last name joined by a space.
		assertEquals("Cy Young", shown(signIn(email, "pass1"), R.id.logoutusernamedisplay));
	}

	/**
	 * Opens the change-password dialog from a signed-in MyAccount, fills the old password and
	 * gives the same new value as both new and confirmation, presses change and returns the alert
	 * text read after that dialog.
	 */
	static String changePassword(MyAccount account, String old, String changed) {
		click(account, R.id.logoutchangepassword);
		// The latest dialog is cast to ChangePassword, so this must run right after the click that
		// opens it.
		ChangePassword change = (ChangePassword) ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.oldpassword)).setText(old);
		((EditText) change.findViewById(R.id.newpassword)).setText(changed);
		((EditText) change.findViewById(R.id.confirmpassword)).setText(changed);
		change.findViewById(R.id.change).performClick();
		return alert(change);
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOneSignsIn() {
		String email = newCustomer("Dee");
		MyAccount account = signIn(email, "secret1");
		shown(account, R.id.logoutusernamedisplay);
		// The wrong-old-password message carries an "Error " prefix, unlike the success message.
		assertEquals("Error The old password is wrong.", changePassword(account, "wrong", "newpass"));
		// The new password contains a space and an ampersand, so the later sign-in also checks
		// that both characters survive being sent.
		assertEquals("Your password has been changed.", changePassword(account, "secret1", "new pass&1"));

		// Sign-in is repeated on the same screen after logout with the new password, showing that
		// the old one was replaced.
		click(account, R.id.logout123);
		type(account, R.id.username, email);
		type(account, R.id.password, "new pass&1");
		click(account, R.id.signin);
		assertEquals("Dee Tester", shown(account, R.id.logoutusernamedisplay));
	}

	@Test
	public void logOutClearsTheStoredCustomer() {
		MyAccount account = signIn(newCustomer("Eve"), "secret1");
		shown(account, R.id.logoutusernamedisplay);
		click(account, R.id.logout123);
		assertEquals("You have signed out.", alert(null));
		assertNull(uid());
		// The sign-in button being visible again shows that the screen returned to its signed-out
		// form.
		assertTrue(account.findViewById(R.id.signin).isShown());
	}

	@Test
	public void subscribeFromTheDealMenuTellsSuccessABadAddressAndASecondTime() {
		Grouponclone deals = Robolectric.buildActivity(Grouponclone.class).setup().get();
		shown(deals, R.id.dealname);
		// The subscribe form is reached through the deal screen's options menu, only after the
		// deal name has loaded.
		shadowOf(deals).clickMenuItem(R.id.subscribe);
		Subscribe subscribe = next(Subscribe.class);
		String email = "fan" + System.nanoTime() + "@example.com";
		type(subscribe, R.id.useremail, email);
		press(subscribe, "Subscribe");
		// Each later toast call is passed the text read before it; a second subscribe with the
		// same address must give the already-subscribed message.
		String success = toast(null);
		assertEquals("You are subscribed to this city's deals.", success);
		press(subscribe, "Subscribe");
		String already = toast(success);
		assertEquals("You are already subscribed.", already);
		// The malformed address comes last, after the valid one is already subscribed.
		type(subscribe, R.id.useremail, "fan@");
		press(subscribe, "Subscribe");
		assertEquals("Please enter a valid e-mail address.", toast(already));
	}

	@Test
	public void myDealsListsTheCustomersOrdersAndATapOpensOne() {
		String uid = signedIn(newCustomer("Fay"));
		// An order for product 105 with quantity 2 is placed straight through the HTTP API, as a
		// quote followed by a checkout with payment method checkmo, so My Deals has exactly one
		// entry without going through the payment screens.
		String quote = CommonUtils.getServerResponse(MyApplication.baseURL + "request.php?key=quote&value=create&registerinfo="
				+ Uri.encode("{options:'',product_id:'105',qty:'2',quote:0,type:'ADD',customer_id:'" + uid + "',productweight:'0.3'}"));
		// The id is cut out of the JSON reply by a regex: a reply containing "quote":"7" gives
		// "7". If the key is missing, replaceAll leaves the whole reply unchanged, and the later
		// equality checks fail.
		String quoteId = quote.replaceAll(".*\"quote\":\"(\\d+)\".*", "$1");
		String order = CommonUtils.getServerResponse(MyApplication.baseURL + "request.php?key=checkout&value=create&type=order&productid=105&quote="
				+ quoteId + "&code=" + Uri.encode("{payment:{method:'checkmo'},customer_id:'" + uid + "'}"));
		String orderId = order.replaceAll(".*\"order_id\":\"(\\d+)\".*", "$1");
		// order_id and lastOrderId are different numbers, and the details screen must receive both
		// as intent extras.
		String orderNumber = order.replaceAll(".*\"lastOrderId\":\"(\\d+)\".*", "$1");

		Grouponclone deals = Robolectric.buildActivity(Grouponclone.class).setup().get();
		shown(deals, R.id.dealname);
		shadowOf(deals).clickMenuItem(R.id.mydeal);
		MainActivity mine = next(MainActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.list);
		// Waits until the list has an adapter, because the orders load after the activity starts.
		waitFor("the orders", () -> list.getAdapter());
		assertEquals(1, list.getAdapter().getCount());
		// populateItems makes the ListView lay out its rows, so getChildAt(0) returns a real row
		// view.
		shadowOf(list).populateItems();
		assertEquals("Harbour cruise", text(list.getChildAt(0), R.id.orderitemname));
		shadowOf(list).performItemClick(0);
		OrderDetails details = next(OrderDetails.class);
		assertEquals(orderId, details.getIntent().getStringExtra("orderid"));
		assertEquals(orderNumber, details.getIntent().getStringExtra("lastOrderId"));
		assertEquals("Harbour cruise", shown(details, R.id.orderpname));
		assertEquals("2", text(details, R.id.orderqty));
	}

	@Test
	public void myDealsWithoutAnOrderAlerts() {
		signedIn(newCustomer("Gus"));
		// MainActivity is started directly here, and no order has been placed for this customer.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("You have not bought any deal yet.", alert(null));
	}
}
