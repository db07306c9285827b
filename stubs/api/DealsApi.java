// Stand-in for the deals web API (http://deals.example/android_api/), which can't be had here.
// A small working server on the JDK's com.sun.net.httpserver: it starts from the data file given as
// its argument (cities, deals, categories, countries, images), keeps what users do (customers,
// addresses, quotes, orders, subscriptions, stock) in memory while it runs, and answers each request
// from that state. It listens on 127.0.0.1:80; the app reaches it through a hosts file that points
// deals.example there. Run: java -cp json.jar stubs/api/DealsApi.java stubs/api/deals.json
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsApi {
	static final String PREFIX = "/android_api/";
	static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	final JSONObject data;
	final String base;
	final long started = System.currentTimeMillis() / 1000;
	final Map<String, JSONObject> customersByEmail = new LinkedHashMap<>();
	final List<JSONObject> addresses = new ArrayList<>();
	final Map<String, JSONObject> quotes = new HashMap<>();
	final List<JSONObject> orders = new ArrayList<>();
	final List<String> subscriptions = new ArrayList<>();
	int nextCustomer = 1, nextAddress = 1, nextQuote = 1;

	DealsApi(JSONObject data) {
		this.data = data;
		this.base = data.getString("base");
	}

	public static void main(String[] args) throws IOException {
		DealsApi api = new DealsApi(new JSONObject(Files.readString(Paths.get(args[0]))));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", api::handle);
		server.start();
		System.out.println("Deals API stand-in on http://127.0.0.1:80" + PREFIX);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			Object answer = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length()), q) : null;
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "image/png";
			} else if (answer instanceof Page) {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (answer != null) {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = 400;
			body = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** An HTML page, told apart from JSON by its type. */
	record Page(String title, String html) {
		public String toString() {
			return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + html
					+ "</body></html>";
		}
	}

	Object answer(String endpoint, Map<String, String> q) {
		switch (endpoint) {
		case "iphone_cities.php":
			return data.getJSONArray("cities");
		case "dealview.php":
			return dealView(q.get("cityname"), q.get("productid"));
		case "dealdetail.php":
			return dealPage(deal(q.get("id")), true);
		case "dealdescription.php":
			return dealPage(deal(q.get("id")), false);
		case "dealmoreview.php":
			return list(dealsOf(q.get("cityname"), null), q.get("productid"));
		case "CategoryView.php":
			return new JSONObject().put("categoryName", data.getJSONArray("categories"));
		case "Deallist.php": {
			JSONArray deals = list(dealsOf(q.get("cityname"), q.get("categoryid")), null);
			return new JSONObject().put("count", new JSONArray().put(new JSONObject().put("count", deals.length())))
					.put("moredeals", deals);
		}
		case "customerlogin.php":
			return login(q.get("username"), q.get("password"));
		case "facebooklogin.php":
			return facebookLogin(new JSONObject(q.get("data")));
		case "registercustomer.php":
			return "country".equals(q.get("code")) ? new JSONObject().put("result", data.getJSONArray("countries"))
					: register(new JSONObject(q.get("registerinfo")));
		case "changepassword.php":
			return changePassword(new JSONObject(q.get("customerinfo")));
		case "dealsubscribe.php":
			return subscribe(q.get("email"), q.get("cityname"), q.get("userid"));
		case "request.php":
			return request(q);
		case "ccvalidation.php":
			return ccValidation(q.getOrDefault("ccnum", ""));
		case "customerorders.php":
			return customerOrders(q.get("id"));
		case "orderview.php":
			return orderView(q.get("id"));
		case "paypal/redirect.php":
			return paypalPage(q.get("id"));
		default:
			if (endpoint.startsWith("images/") && endpoint.endsWith(".png")) {
				JSONObject deal = deal(endpoint.substring(7, endpoint.length() - 4));
				return deal == null ? null : Base64.getDecoder().decode(data.getJSONObject("images").getString(deal.getString("image")));
			}
			return null;
		}
	}

	// ---- deals

	JSONObject deal(String id) {
		for (Object o : data.getJSONArray("deals")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	List<JSONObject> dealsOf(String city, String category) {
		List<JSONObject> deals = new ArrayList<>();
		for (Object o : data.getJSONArray("deals")) {
			JSONObject deal = (JSONObject) o;
			if (deal.getString("city").equalsIgnoreCase(city == null ? "" : city.trim())
					&& (category == null || deal.getString("category").equals(category))) {
				deals.add(deal);
			}
		}
		return deals;
	}

	JSONArray list(List<JSONObject> deals, String except) {
		JSONArray list = new JSONArray();
		for (JSONObject deal : deals) {
			if (!deal.getString("id").equals(except)) {
				list.put(new JSONObject().put("id", deal.getString("id")).put("name", deal.getString("name"))
						.put("imageurl", imageUrl(deal)).put("specialprice", deal.getString("symbol") + deal.getString("spprice")));
			}
		}
		return list;
	}

	String imageUrl(JSONObject deal) {
		return base + PREFIX.substring(1) + "images/" + deal.getString("id") + ".png";
	}

	JSONObject dealView(String city, String productId) {
		List<JSONObject> deals = dealsOf(city, null);
		if (deals.isEmpty()) {
			return new JSONObject().put("moredeals", new JSONArray());
		}
		JSONObject deal = deals.get(0);
		for (JSONObject d : deals) {
			if (d.getString("id").equals(productId)) {
				deal = d;
			}
		}
		double price = deal.getDouble("price"), spprice = deal.getDouble("spprice");
		long now = System.currentTimeMillis() / 1000, end = started + deal.getLong("hours") * 3600;
		JSONArray options = deal.optJSONArray("options");
		JSONObject view = new JSONObject();
		for (String key : new String[] { "id", "name", "symbol", "price", "spprice", "type", "weight", "description" }) {
			view.put(key, deal.getString(key));
		}
		return view.put("discount", Math.round(100 * (price - spprice) / price))
				.put("discountprice", deal.getString("symbol") + money(price - spprice))
				.put("qty", String.valueOf(deal.getInt("qty"))).put("imageurl", imageUrl(deal))
				.put("producturl", base + "deal/" + deal.getString("id") + ".html")
				.put("has_options", options == null ? "0" : "1").put("options", options == null ? new JSONArray() : options)
				.put("targetnumber", String.valueOf(deal.getInt("targetnumber")))
				.put("purchasedquantity", String.valueOf(deal.getInt("purchasedquantity")))
				.put("todate", date(end)).put("currenttime", date(now))
				.put("stringtodate", String.valueOf(end)).put("stringcurrenttime", String.valueOf(now))
				.put("moredeals", String.valueOf(deals.size()));
	}

	Page dealPage(JSONObject deal, boolean detail) {
		if (deal == null) {
			return new Page("No deal", "<p>No such deal.</p>");
		}
		String html = "<h2>" + esc(deal.getString("name")) + "</h2><p>" + esc(deal.getString("description")) + "</p>";
		if (detail) {
			html += "<p>Price " + esc(deal.getString("symbol") + deal.getString("spprice")) + " instead of "
					+ esc(deal.getString("symbol") + deal.getString("price")) + ", in " + esc(deal.getString("city"))
					+ ".</p><img src=\"" + imageUrl(deal) + "\">";
		}
		return new Page(deal.getString("name"), html);
	}

	// ---- customers

	JSONObject customer(String idOrEmail) {
		for (JSONObject c : customersByEmail.values()) {
			if (c.getString("id").equals(idOrEmail)) {
				return c;
			}
		}
		return idOrEmail == null ? null : customersByEmail.get(idOrEmail.toLowerCase());
	}

	JSONObject account(JSONObject c) {
		return new JSONObject().put("id", c.getString("id"))
				.put("name", c.getString("firstname") + " " + c.getString("lastname")).put("email", c.getString("email"));
	}

	JSONObject login(String email, String password) {
		JSONObject c = customer(email);
		if (c == null || !c.getString("password").equals(password)) {
			return new JSONObject().put("id", "nil");
		}
		return account(c);
	}

	JSONObject facebookLogin(JSONObject user) {
		JSONObject c = customer(user.getString("email"));
		if (c == null) {
			c = newCustomer(user.getString("first_name"), user.getString("last_name"), user.getString("email"), null);
		}
		return account(c);
	}

	JSONObject newCustomer(String first, String last, String email, String password) {
		JSONObject c = new JSONObject().put("id", String.valueOf(nextCustomer++)).put("firstname", first)
				.put("lastname", last).put("email", email).put("password", password == null ? JSONObject.NULL : password);
		customersByEmail.put(email.toLowerCase(), c);
		return c;
	}

	JSONObject register(JSONObject info) {
		String error = null;
		for (String key : new String[] { "firstname", "lastname", "email", "password" }) {
			if (info.optString(key).isEmpty()) {
				error = "Please fill in " + key + ".";
			}
		}
		if (error == null && customer(info.getString("email")) != null) {
			error = "There is already an account with this e-mail address.";
		} else if (error == null && !info.getString("password").equals(info.optString("confirmationpassword"))) {
			error = "The passwords do not match.";
		}
		if (error != null) {
			return new JSONObject().put("error", error);
		}
		newCustomer(info.getString("firstname"), info.getString("lastname"), info.getString("email"), info.getString("password"));
		return new JSONObject().put("error", "no").put("success", "yes");
	}

	String changePassword(JSONObject info) {
		JSONObject c = customer(info.optString("email"));
		if (c == null) {
			return "No account with this e-mail address.";
		} else if (!info.optString("oldpassword").equals(c.opt("password"))) {
			return "The old password is wrong.";
		} else if (info.optString("newpassword").isEmpty()) {
			return "Please enter a new password.";
		} else if (!info.optString("newpassword").equals(info.optString("confirmpassword"))) {
			return "The new passwords do not match.";
		}
		c.put("password", info.getString("newpassword"));
		return "no";
	}

	JSONObject subscribe(String email, String city, String userId) {
		String error = "no";
		JSONObject owner = customer(email);
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
			error = "1";
		} else if (!cityExists(city)) {
			error = "2";
		} else if (owner != null && !owner.getString("id").equals(userId)) {
			error = "3";
		} else if (subscriptions.contains(email.toLowerCase() + "|" + city.toLowerCase())) {
			error = "4";
		} else {
			subscriptions.add(email.toLowerCase() + "|" + city.toLowerCase());
		}
		return new JSONObject().put("error", error).put("success", error.equals("no") ? "yes" : "no");
	}

	boolean cityExists(String city) {
		for (Object o : data.getJSONArray("cities")) {
			if (((JSONObject) o).getString("name").equalsIgnoreCase(city == null ? "" : city.trim())) {
				return true;
			}
		}
		return false;
	}

	// ---- addresses, quotes, checkout

	Object request(Map<String, String> q) {
		String key = q.get("key"), value = q.get("value");
		if ("address".equals(key) && "insert".equals(value)) {
			JSONObject info = new JSONObject(q.get("registerinfo"));
			if (customer(info.optString("userid")) == null) {
				return new JSONObject().put("value", "0");
			}
			addresses.add(new JSONObject().put("customer_address_id", String.valueOf(nextAddress++))
					.put("userid", info.getString("userid")).put("firstname", info.optString("firstname"))
					.put("lastname", info.optString("lastname")).put("street", info.optString("street"))
					.put("city", info.optString("city")).put("regionid", info.optString("region_id", info.optString("state")))
					.put("postalcode", info.optString("postcode")).put("countryid", info.optString("countryId"))
					.put("telephone", info.optString("telephone")));
			return new JSONObject().put("value", "1");
		} else if ("address".equals(key)) {
			JSONArray list = new JSONArray();
			for (JSONObject a : addresses) {
				if (a.getString("userid").equals(q.get("userid"))) {
					list.put(a);
				}
			}
			return list;
		} else if ("quote".equals(key)) {
			return createQuote(new JSONObject(q.get("registerinfo")));
		} else if ("checkout".equals(key)) {
			return checkout(quotes.get(q.get("quote")), q.get("type"), new JSONObject(q.get("code")));
		}
		return null;
	}

	JSONObject createQuote(JSONObject info) {
		JSONObject deal = deal(info.getString("product_id"));
		int qty = Integer.parseInt(info.getString("qty"));
		if (deal == null || qty < 1 || qty > deal.getInt("qty")) {
			return new JSONObject().put("error", "This quantity is not available.");
		}
		double unit = deal.getDouble("spprice");
		JSONObject chosen = info.optJSONObject("options");
		JSONArray options = deal.optJSONArray("options");
		if (chosen != null && options != null) {
			for (Object o : options) {
				for (Object v : ((JSONObject) o).getJSONArray("values")) {
					JSONObject choice = (JSONObject) v;
					JSONArray picked = chosen.optJSONArray(choice.getString("option_id"));
					if (picked != null && picked.toList().contains(choice.getString("option_type_id"))) {
						unit = choice.getDouble("price");
					}
				}
			}
		}
		String id = String.valueOf(nextQuote++);
		JSONObject quote = new JSONObject().put("id", id).put("deal", deal.getString("id")).put("qty", qty)
				.put("customer", info.optString("customer_id")).put("subtotal", unit * qty).put("shipping", 0.0)
				.put("virtual", deal.getDouble("weight") == 0);
		quotes.put(id, quote);
		return new JSONObject().put("quote", id).put("grand_total", money(unit * qty));
	}

	JSONObject checkout(JSONObject quote, String type, JSONObject code) {
		if (quote == null) {
			return new JSONObject().put("error", "No such quote.");
		}
		switch (type) {
		case "address":
			quote.put("billing", code.opt("billing")).put("shipping_address", code.opt("shipping"));
			if (!quote.getBoolean("virtual")) {
				JSONArray methods = new JSONArray();
				for (Object o : data.getJSONArray("shipping")) {
					JSONObject m = (JSONObject) o;
					methods.put(new JSONObject().put("code", m.getString("code")).put("carrier_title", m.getString("carrier_title")));
				}
				return total(quote).put("next", "shipping").put("values", methods);
			}
			return total(quote).put("next", "payment").put("values", paymentMethods(quote));
		case "shipping":
			quote.put("shipping", 0.0);
			for (Object o : data.getJSONArray("shipping")) {
				JSONObject m = (JSONObject) o;
				if (m.getString("code").equals(code.optString("shipping_method")) && !quote.getBoolean("virtual")) {
					quote.put("shipping", m.getDouble("fee"));
				}
			}
			return total(quote).put("next", "payment").put("values", paymentMethods(quote));
		case "payment":
			quote.put("method", code.getJSONObject("payment").getString("method"));
			return total(quote).put("next", "order");
		case "order":
			return placeOrder(quote, code.getJSONObject("payment").getString("method"));
		default:
			return new JSONObject().put("error", "Unknown step.");
		}
	}

	JSONObject total(JSONObject quote) {
		return new JSONObject().put("grand_total", money(grandTotal(quote)));
	}

	double grandTotal(JSONObject quote) {
		return quote.getDouble("subtotal") + quote.getDouble("shipping");
	}

	JSONArray paymentMethods(JSONObject quote) {
		if (grandTotal(quote) == 0) {
			return new JSONArray().put(new JSONObject().put("code", "free").put("title", "No Payment Information Required"));
		}
		JSONArray methods = new JSONArray();
		for (Object o : data.getJSONArray("payment")) {
			methods.put(o);
		}
		return methods;
	}

	JSONObject placeOrder(JSONObject quote, String method) {
		JSONObject order = order("quote", quote.getString("id"));
		if (order == null) {
			JSONObject deal = deal(quote.getString("deal"));
			int qty = quote.getInt("qty");
			if (qty > deal.getInt("qty")) {
				return new JSONObject().put("error", "This deal is sold out.");
			}
			deal.put("qty", deal.getInt("qty") - qty).put("purchasedquantity", deal.getInt("purchasedquantity") + qty);
			String id = String.valueOf(orders.size() + 1);
			order = new JSONObject().put("id", id).put("increment", String.valueOf(100000000 + orders.size() + 1))
					.put("quote", quote.getString("id")).put("customer", quote.getString("customer"))
					.put("deal", deal.getString("id")).put("qty", qty).put("total", money(grandTotal(quote)))
					.put("method", method).put("date", date(System.currentTimeMillis() / 1000))
					.put("status", method.equals("ccsave") || method.equals("free") ? "processing" : "pending");
			orders.add(order);
		}
		return new JSONObject().put("order_id", order.getString("id")).put("lastOrderId", order.getString("increment"));
	}

	JSONObject ccValidation(String number) {
		String digits = number.replaceAll("[\\s-]", "");
		String type = "unknown";
		if (digits.matches("\\d{12,19}") && luhn(digits)) {
			if (digits.startsWith("4")) {
				type = "VI";
			} else if (digits.matches("5[1-5].*|2[2-7].*")) {
				type = "MC";
			} else if (digits.matches("3[47].*")) {
				type = "AE";
			} else if (digits.matches("6011.*|65.*")) {
				type = "DI";
			}
		}
		return new JSONObject().put("cctype", type).put("ccnumber", type.equals("unknown") ? "" : digits);
	}

	static boolean luhn(String digits) {
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	Object customerOrders(String customerId) {
		JSONArray list = new JSONArray();
		for (JSONObject o : orders) {
			if (o.getString("customer").equals(customerId)) {
				JSONObject deal = deal(o.getString("deal"));
				list.put(new JSONObject().put("orderid", o.getString("id")).put("lastOrderId", o.getString("increment"))
						.put("id", deal.getString("id")).put("name", deal.getString("name"))
						.put("image", imageUrl(deal)).put("qty", String.valueOf(o.getInt("qty"))));
			}
		}
		return list.length() == 0 ? "null" : list;
	}

	JSONObject order(String key, String value) {
		for (JSONObject o : orders) {
			if (o.getString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	JSONObject orderView(String id) {
		JSONObject o = order("id", id);
		if (o == null) {
			return new JSONObject().put("error", "No such order.");
		}
		JSONObject deal = deal(o.getString("deal"));
		boolean reached = deal.getInt("purchasedquantity") >= deal.getInt("targetnumber");
		return new JSONObject().put("id", o.getString("increment")).put("name", deal.getString("name"))
				.put("price", o.getString("total")).put("status", o.getString("status"))
				.put("date", o.getString("date")).put("qty", String.valueOf(o.getInt("qty")))
				.put("dealstatus", data.getJSONObject("dealstatus").getString(reached ? "reached" : "not_reached"))
				.put("imageurl", imageUrl(deal));
	}

	Page paypalPage(String id) {
		JSONObject o = order("id", id);
		if (o == null) {
			return new Page("Payment", "<p>No such order.</p>");
		}
		return new Page("Payment", "<h2>Payment for order " + esc(o.getString("increment")) + "</h2><p>Total "
				+ esc(o.getString("total")) + ". This stand-in has no payment service behind it.</p>");
	}

	// ---- helpers

	static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	static String date(long seconds) {
		synchronized (DATE) {
			return DATE.format(new Date(seconds * 1000));
		}
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
