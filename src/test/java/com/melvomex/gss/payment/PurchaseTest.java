/*
 * Walks the buying path through the app's screens: a deal opened directly, its Cart, Checkout with
 * picked billing and shipping addresses, a payment method, and the placed order. Most tests first
 * make a new signed-in customer with one saved address through Jobs, then chain the helpers here,
 * each of which returns the next screen. Checkout starts itself again after each address pick, so
 * a helper returns the new instance and later steps use that one.
 */
package com.melvomex.gss.payment;

import static com.melvomex.gss.Jobs.alert;
import static com.melvomex.gss.Jobs.answer;
import static com.melvomex.gss.Jobs.click;
import static com.melvomex.gss.Jobs.newAddress;
import static com.melvomex.gss.Jobs.newCustomer;
import static com.melvomex.gss.Jobs.next;
import static com.melvomex.gss.Jobs.pick;
import static com.melvomex.gss.Jobs.press;
import static com.melvomex.gss.Jobs.shown;
import static com.melvomex.gss.Jobs.signedIn;
import static com.melvomex.gss.Jobs.text;
import static com.melvomex.gss.Jobs.toast;
import static com.melvomex.gss.Jobs.waitFor;
import static com.melvomex.gss.Jobs.whileTheApiAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melvomex.gss.Choosedeal;
import com.melvomex.gss.Grouponclone;
import com.melvomex.gss.MyApplication;
import com.melvomex.gss.R;
import com.melvomex.gss.useraccount.AddCustomerAddress;
import com.melvomex.gss.useraccount.BillingAddress;
import com.melvomex.gss.useraccount.MyAccount;
import com.melvomex.gss.useraccount.ShippingAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Purchase jobs: buy now, options, cart, addresses, checkout and the order. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * The picked address ids are static on MyApplication and would carry over from an earlier test
	 * without this reset.
	 */
	@Before
	public void noAddressPickedYet() {
		MyApplication.setBillingAddressId(null);
		MyApplication.setShippingAddressId(null);
	}

	static void customerWithAddress() {
		// The customer must exist and be signed in before an address can be saved for its id.
		newAddress(signedIn(newCustomer("Buyer")), "1 Harbour Road");
	}

	static Grouponclone deal(String city, String id) {
		// These extras open one deal directly instead of the first city's deal of the day.
		Grouponclone deals = Robolectric.buildActivity(Grouponclone.class, new Intent().putExtra("notificationdeals", "yes")
				.putExtra("city", city).putExtra("ids", id)).setup().get();
		shown(deals, R.id.dealname);
		return deals;
	}

	static Cart cart(String city, String id) {
		// For a deal without options, buy now starts Cart directly.
		click(deal(city, id), R.id.buynow);
		return next(Cart.class);
	}

	static Checkout checkout(String city, String id) {
		Cart cart = cart(city, id);
		press(cart, "Confirm order");
		return next(Checkout.class);
	}

	/** Picks the first address for a button of Checkout, which then starts again. */
	static Checkout pickAddress(Checkout checkout, int button, Class<? extends Activity> list, int listId) {
		click(checkout, button);
		// Peeking keeps the request queued for next, and keeps it to pair with the list's result.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity addresses = next(list);
		pick(addresses, listId, 0);
		// The list's result code and data go back to Checkout with the request that started the
		// list.
		shadowOf(checkout).receiveResult(request, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertTrue(checkout.isFinishing());
		return next(Checkout.class);
	}

	static Spinner filled(Activity activity, int id) {
		// Choices arrive later, so this waits until there is at least one.
		return waitFor("choices", () -> {
			Spinner spinner = (Spinner) activity.findViewById(id);
			return spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0 ? spinner : null;
		});
	}

	static Checkout readyToPay(String city, String id) {
		Checkout checkout = pickAddress(checkout(city, id), R.id.selectbilling, BillingAddress.class, R.id.addresslistb);
		return pickAddress(checkout, R.id.selectshipping, ShippingAddress.class, R.id.addresslists);
	}

	static void payWith(Checkout checkout, int method) {
		Spinner payment = filled(checkout, R.id.paymentspinner);
		payment.setSelection(method);
		// The selection is handled later, and the method is in force once paymentMethodvalue
		// equals pid at that position.
		waitFor("the method", () -> checkout.paymentMethodvalue != null
				&& checkout.paymentMethodvalue.equals(checkout.pid[method]));
	}

	static String placeOrder(Checkout checkout) {
		// Noting the latest dialog first lets alert skip an earlier order's or card check's alert
		// that may still be on top.
		Dialog before = ShadowDialog.getLatestDialog();
		click(checkout, R.id.save);
		return alert(before);
	}

	@Test
	public void buyNowSignedOutAsksToSignIn() {
		click(deal("Singapore", "101"), R.id.buynow);
		assertEquals("Please sign in to buy this deal.", alert(null));
		// The negative button leads to the account screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		next(MyAccount.class);
	}

	@Test
	public void aDealWithoutOptionsGoesThroughTheCartToCheckout() {
		customerWithAddress();
		Cart cart = cart("Singapore", "101");
		assertEquals("Dinner for two at the harbour", text(cart, R.id.cartproductname));
		assertEquals("$40.00", text(cart, R.id.cartpprice));
		Spinner quantity = (Spinner) cart.findViewById(R.id.quantityspinner);
		// The spinner offers one choice per item in stock, so its size equals the qty extra.
		int stock = Integer.parseInt(cart.getIntent().getStringExtra("qty"));
		assertEquals(stock, quantity.getAdapter().getCount());
		// Position 2 means a quantity of 3, so the total is 3 × $40.00 = $120.0, shown on Checkout
		// as $ 120.00.
		quantity.setSelection(2);
		waitFor("the total", () -> text(cart, R.id.cartptotal).equals("$120.0"));
		press(cart, "Confirm order");
		Checkout checkout = next(Checkout.class);
		assertEquals("$ 120.00", text(checkout, R.id.order_total));
		assertEquals("3", checkout.getIntent().getStringExtra("product_qty"));

		// The cart's other button also goes to Checkout, for product 101.
		press(cart, "Checkout");
		assertEquals("101", next(Checkout.class).getIntent().getStringExtra("product_id"));
	}

	@Test
	public void theQuantityButtonRefreshesTheStock() {
		customerWithAddress();
		Cart cart = cart("New York", "105");
		// Notes the stock before another order takes one item.
		int stock = ((Spinner) cart.findViewById(R.id.quantityspinner)).getAdapter().getCount();
		Checkout other = checkout("New York", "105");
		other = pickAddress(pickAddress(other, R.id.selectbilling, BillingAddress.class, R.id.addresslistb),
				R.id.selectshipping, ShippingAddress.class, R.id.addresslists);
		// Placing an order from a second checkout should lower the server's stock by one.
		payWith(other, 0);
		placeOrder(other);
		// The button labelled 1 reloads the quantity choices, which should now be one fewer; for
		// example, 10 becomes 9.
		press(cart, "1");
		Spinner quantity = (Spinner) cart.findViewById(R.id.quantityspinner);
		waitFor("the refreshed stock", () -> quantity.getAdapter().getCount() == stock - 1);

		// With every answer "busy", which holds no stock, the reload leaves no choices.
		whileTheApiAnswers("busy", () -> {
			click(cart, R.id.qtybutton);
			waitFor("an empty choice", () -> quantity.getAdapter().getCount() == 0);
		});
	}

	@Test
	public void aDealWithOptionsIsBoughtThroughChoosedeal() {
		customerWithAddress();
		click(deal("Singapore", "102"), R.id.buynow);
		Choosedeal choose = next(Choosedeal.class);
		ListView choices = (ListView) choose.findViewById(R.id.listView);
		// Five rows of headers and choices mixed: row 0 is the Day header and row 2 a choice at
		// $70.00.
		assertEquals(5, choices.getAdapter().getCount());
		// Populating creates the row views so getChildAt can read them.
		shadowOf(choices).populateItems();
		assertEquals("Day", text(choices.getChildAt(0), R.id.textheader));
		assertEquals("$70.00", text(choices.getChildAt(2), R.id.price_text));
		shadowOf(choices).performItemClick(2);
		Cart cart = next(Cart.class);
		assertEquals("Sunday", text(cart, R.id.cartproductname));
		// The cart takes the option's name and weight along with the deal's city.
		assertEquals("0.5", cart.productweight);
		assertEquals("Singapore", cart.city);
		press(cart, "Confirm order");
		assertEquals("$ 70.00", text(next(Checkout.class), R.id.order_total));
	}

	@Test
	public void addressesAreListedAndANewOneIsCheckedAndSaved() {
		signedIn(newCustomer("Home"));
		MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
		click(account, R.id.billing);
		BillingAddress billing = next(BillingAddress.class);
		press(billing, "Add new address");
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		AddCustomerAddress add = next(AddCustomerAddress.class);
		Spinner countries = (Spinner) add.findViewById(R.id.spinner);
		assertTrue(countries.getAdapter().getCount() > 200);
		assertEquals(115, countries.getSelectedItemPosition());
		// With all fields empty, the first name is checked first.
		press(add, "Save");
		assertEquals("Please enter your first name.", ((EditText) add.findViewById(R.id.first_name)).getError().toString());
		int[] fields = { R.id.first_name, R.id.last_name, R.id.street, R.id.city, R.id.state, R.id.zipcode };
		for (int field : fields) {
			((EditText) add.findViewById(field)).setText("Field " + field);
		}
		// With all but the phone filled, the phone error comes next.
		press(add, "Save");
		assertEquals("Please enter your phone number.", ((EditText) add.findViewById(R.id.phoneno)).getError().toString());
		((EditText) add.findViewById(R.id.phoneno)).setText("555 0101");
		press(add, "Save");
		assertEquals("Your address has been saved.", alert(null));
		// The negative button leaves the add screen, which finishes.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());
		// The result goes back with no data, and the billing list then holds the one new address.
		shadowOf(billing).receiveResult(request, shadowOf(add).getResultCode(), null);
		pick(billing, R.id.addresslistb, 0);
		assertEquals(1, ((ListView) billing.findViewById(R.id.addresslistb)).getAdapter().getCount());
		// Picking an address gives result code 333 and stores its id on MyApplication.
		assertEquals(333, shadowOf(billing).getResultCode());
		assertNotNull(MyApplication.getBillingAddressId());

		ShippingAddress shipping = Robolectric.buildActivity(ShippingAddress.class).setup().get();
		pick(shipping, R.id.addresslists, 0);
		// The one address serves as both, so the shipping pick stores the same id.
		assertEquals(MyApplication.getBillingAddressId(), MyApplication.getShippingAddressId());
	}

	@Test
	public void checkoutWithCheckMoneyOrderPlacesTheOrderAndShowsIt() {
		customerWithAddress();
		Checkout checkout = pickAddress(checkout("Singapore", "101"), R.id.selectbilling, BillingAddress.class, R.id.addresslistb);
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkbilling).getVisibility());
		checkout = pickAddress(checkout, R.id.selectshipping, ShippingAddress.class, R.id.addresslists);
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkshipping).getVisibility());
		Spinner shipping = filled(checkout, R.id.shippingspinner);
		assertEquals("Flat rate", text(checkout, R.id.shippingmethod));
		Checkout paying = checkout;
		// $45.00 is the $40.00 deal plus $5.00 for flat-rate shipping.
		waitFor("the shipping fee", () -> text(paying, R.id.order_total).equals("$ 45.00"));
		payWith(checkout, 0);
		assertEquals("Check / Money order", text(checkout, R.id.paymentmethod));
		Intent ready = checkout.getIntent();
		whileTheApiAnswers("{}", () -> click(Robolectric.buildActivity(Checkout.class, ready).setup().get(), R.id.save));
		String placed = placeOrder(checkout);
		// The number is 1 followed by eight digits, nine in all, which is exactly what
		// OrderDetails shows.
		assertTrue(placed.matches("Your order number is 1\\d{8}"));
		answer(DialogInterface.BUTTON_POSITIVE);
		OrderDetails order = next(OrderDetails.class);
		assertEquals(placed.substring(placed.length() - 9), shown(order, R.id.torderid));
		assertEquals("Dinner for two at the harbour", text(order, R.id.orderpname));
		// Flat rate stays picked at position 0 the whole way through.
		assertEquals(0, shipping.getSelectedItemPosition());
	}

	@Test
	public void cardPaymentChecksTheCardBeforePlacingTheOrder() {
		customerWithAddress();
		Checkout checkout = readyToPay("Singapore", "101");
		// Method 1 shows the card fields.
		payWith(checkout, 1);
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.cardlayout1).getVisibility());
		click(checkout, R.id.save);
		// With empty card fields the order is refused with a toast, not an alert.
		assertEquals("Please Enter Valid Card Details", toast(null));

		// Each case changes one field: a number that fails the check, then a past year, then a
		// good number with spaces, which is accepted.
		card(checkout, "4111111111111112", "2030");
		assertEquals("Please enter a valid card number.", placeOrder(checkout));
		card(checkout, "4111111111111111", "2020");
		assertEquals("Please enter a valid expiry date.", placeOrder(checkout));
		card(checkout, "4111 1111 1111 1111", "2030");
		assertTrue(placeOrder(checkout).startsWith("Your order number is"));
	}

	/**
	 * CVV and month are always the same, so only the number and the year vary between cases.
	 */
	static void card(Checkout checkout, String number, String year) {
		((EditText) checkout.findViewById(R.id.card_number)).setText(number);
		((EditText) checkout.findViewById(R.id.cvv)).setText("123");
		((EditText) checkout.findViewById(R.id.expiry_month)).setText("12");
		((EditText) checkout.findViewById(R.id.expiry_year)).setText(year);
	}

	@Test
	public void payPalOpensTheOrdersPaymentPage() {
		customerWithAddress();
		Checkout checkout = readyToPay("Singapore", "101");
		// Method 2 hands the order to PaypalActivity instead of showing an alert.
		payWith(checkout, 2);
		click(checkout, R.id.save);
		PaypalActivity paypal = next(PaypalActivity.class);
		String page = shadowOf((WebView) paypal.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page is the redirect for this order's id, and Checkout has closed.
		assertTrue(page.matches(".*paypal/redirect\\.php\\?id=" + paypal.getIntent().getStringExtra("order_id")));
		assertTrue(checkout.isFinishing());
	}

	@Test
	public void aWeightlessDealSkipsShippingAndAFreeOneNeedsNoPayment() {
		customerWithAddress();
		Checkout voucher = pickAddress(checkout("Singapore", "103"), R.id.selectbilling, BillingAddress.class, R.id.addresslistb);
		// Deal 103 shows no shipping choice, so only a billing address is picked.
		assertEquals(View.GONE, voucher.findViewById(R.id.shippingmethodlayout).getVisibility());
		assertEquals(3, filled(voucher, R.id.paymentspinner).getAdapter().getCount());

		Checkout free = pickAddress(checkout("New York", "106"), R.id.selectbilling, BillingAddress.class, R.id.addresslistb);
		Spinner payment = filled(free, R.id.paymentspinner);
		// The free deal offers a single method that needs no payment data, and it still gets an
		// order number.
		assertEquals(1, payment.getAdapter().getCount());
		assertEquals("No Payment Information Required", payment.getAdapter().getItem(0));
		payWith(free, 0);
		assertTrue(placeOrder(free).startsWith("Your order number is"));
	}
}
