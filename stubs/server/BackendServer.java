/*
 * Stand-in for the SDK's backend server, which can't be had here: a small HTTP server on loopback
 * that answers only the endpoints the SDK calls, in the envelope the SDK parses
 * ({"respcd":"0000","resperr":"","data":{...}}, another respcd with a resperr text on failure).
 * It checks each request's app, sign and token, and keeps its merchant, customers, recharge rules
 * and share page in backend.json beside this file. Billing: an order that still has something to
 * pay stays unpaid unless a test's own call to markPaid says otherwise.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public class BackendServer {

	public static final String DATA_FILE = "stubs/server/backend.json";

	private final HttpServer http;
	private final JsonObject data;
	private final byte[] icon;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
	private final Set<String> usedOrderTokens = new HashSet<String>();
	private int orderCount;

	private interface Endpoint {
		JsonObject answer(Map<String, String> params, JsonObject app, JsonObject customer);
	}

	/** A refused request: its respcd and resperr. */
	private static class Refusal extends RuntimeException {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Starts the server on a free loopback port with the data of the given file.
	 */
	public static BackendServer start(String dataFile) throws IOException {
		return new BackendServer(Paths.get(dataFile));
	}

	private BackendServer(Path dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
				.getAsJsonObject();
		icon = Files.readAllBytes(dataFile.resolveSibling("icon.png"));
		endpoints.put("/v1/setting/get", this::settings);
		endpoints.put("/v1/customer/info", this::customerInfo);
		endpoints.put("/v1/order/create", this::createOrder);
		endpoints.put("/v1/order/recharge", this::recharge);
		endpoints.put("/v1/balance/match_rule", this::matchRule);
		endpoints.put("/v1/order/set_result", this::setResult);
		endpoints.put("/v1/order/close", this::closeOrder);
		endpoints.put("/v1/balance/query_rule", this::queryRule);
		endpoints.put("/v1/activity/share", this::share);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** For tests only: the wallet has paid this order. A paid recharge credits the balance. */
	public synchronized void markPaid(String orderId) {
		JsonObject order = orders.get(orderId);
		order.addProperty("paid", true);
		if ("recharge".equals(order.get("kind").getAsString())) {
			JsonObject customer = customer(order.get("token").getAsString());
			customer.addProperty("balance", customer.get("balance").getAsInt()
					+ order.get("pay_amt").getAsInt() + order.get("award").getAsInt());
		}
	}

	public synchronized JsonObject order(String orderId) {
		return orders.get(orderId);
	}

	public synchronized JsonObject customer(String token) {
		return data.getAsJsonObject("customers").getAsJsonObject(token);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/icon.png")) {
			reply(exchange, 200, "image/png", icon);
			return;
		}
		Endpoint endpoint = endpoints.get(path);
		if (endpoint == null) {
			reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		try (InputStream body = exchange.getRequestBody()) {
			params.putAll(parse(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
		}
		JsonObject envelope = new JsonObject();
		try {
			JsonObject answer;
			synchronized (this) {
				JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(str(params.get("app_code")));
				if (app == null) {
					throw new Refusal("1001", "应用不存在");
				}
				String sign = params.remove("sign");
				if (!sign(params, app.get("api_key").getAsString()).equals(sign)) {
					throw new Refusal("1002", "签名错误");
				}
				JsonObject customer = customer(str(params.get("token")));
				if (customer == null) {
					throw new Refusal("1003", "用户token无效");
				}
				answer = endpoint.answer(params, app, customer);
			}
			envelope.addProperty("respcd", "0000");
			envelope.addProperty("resperr", "");
			envelope.add("data", answer);
		} catch (Refusal refusal) {
			envelope.addProperty("respcd", refusal.code);
			envelope.addProperty("resperr", refusal.getMessage());
		}
		reply(exchange, 200, "application/json; charset=utf-8",
				envelope.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject settings(Map<String, String> params, JsonObject app, JsonObject customer) {
		JsonObject settings = new JsonObject();
		settings.add("pay_seq", merchant().get("pay_seq"));
		JsonObject answer = new JsonObject();
		answer.add("settings", settings);
		return answer;
	}

	/** Type 1 asks the balance, 2 the unused coupons, 3 the points; no type asks all three. */
	private JsonObject customerInfo(Map<String, String> params, JsonObject app, JsonObject customer) {
		Set<String> types = new HashSet<String>();
		for (String type : str(params.getOrDefault("type", "1,2,3")).split(",")) {
			types.add(type.trim());
		}
		JsonObject answer = new JsonObject();
		if (types.contains("1")) {
			answer.add("balance", customer.get("balance"));
		}
		if (types.contains("2")) {
			JsonArray coupons = new JsonArray();
			for (JsonElement coupon : customer.getAsJsonArray("coupons")) {
				if (coupon.getAsJsonObject().get("status").getAsInt() == 0) {
					coupons.add(coupon);
				}
			}
			answer.add("coupons", coupons);
		}
		if (types.contains("3")) {
			answer.add("point", customer.get("point"));
		}
		return answer;
	}

	/**
	 * The amounts must add up: total = pay + balance + coupon, where a coupon worth more than the
	 * total covers the total. The balance and the coupon must be the customer's; both are taken.
	 */
	private JsonObject createOrder(Map<String, String> params, JsonObject app, JsonObject customer) {
		checkOrderToken(params);
		String payType = payType(params);
		int total = amount(params, "total_amt", true);
		int pay = amount(params, "pay_amt", true);
		int balance = amount(params, "balance_amt", false);
		int couponAmt = amount(params, "coupon_amt", false);
		if (balance > customer.get("balance").getAsInt()) {
			throw new Refusal("2004", "余额不足");
		}
		JsonObject coupon = null;
		if (params.containsKey("coupon_code")) {
			for (JsonElement each : customer.getAsJsonArray("coupons")) {
				JsonObject candidate = each.getAsJsonObject();
				if (candidate.get("coupon_code").getAsString().equals(params.get("coupon_code"))
						&& candidate.get("status").getAsInt() == 0) {
					coupon = candidate;
				}
			}
			if (coupon == null || coupon.get("amt").getAsInt() != couponAmt) {
				throw new Refusal("2005", "优惠券不可用");
			}
		} else if (couponAmt != 0) {
			throw new Refusal("2005", "优惠券不可用");
		}
		if (total != pay + balance + Math.min(couponAmt, total)) {
			throw new Refusal("2006", "金额不一致");
		}
		customer.addProperty("balance", customer.get("balance").getAsInt() - balance);
		if (coupon != null) {
			coupon.addProperty("status", 1);
		}
		JsonObject order = newOrder("pay", payType, pay, params);
		order.addProperty("total_amt", total);
		order.addProperty("balance_amt", balance);
		order.addProperty("coupon_amt", couponAmt);
		return orderAnswer(order, app);
	}

	/** A recharge order for pay_amt; once paid, the balance grows by the amount and its award. */
	private JsonObject recharge(Map<String, String> params, JsonObject app, JsonObject customer) {
		checkOrderToken(params);
		String payType = payType(params);
		int pay = amount(params, "pay_amt", true);
		if (pay <= 0) {
			throw new Refusal("2002", "参数错误");
		}
		JsonObject rule = bestRule(pay);
		JsonObject order = newOrder("recharge", payType, pay, params);
		order.addProperty("award", rule == null ? 0 : rule.get("award").getAsInt());
		return orderAnswer(order, app);
	}

	private JsonObject matchRule(Map<String, String> params, JsonObject app, JsonObject customer) {
		JsonObject rule = bestRule(amount(params, "amt", true));
		JsonObject answer = new JsonObject();
		if (rule != null) {
			answer.add("balance_id", rule.get("id"));
			answer.add("amt", rule.get("amt"));
			answer.add("award", rule.get("award"));
		}
		return answer;
	}

	private JsonObject setResult(Map<String, String> params, JsonObject app, JsonObject customer) {
		JsonObject order = customersOrder(params);
		JsonObject answer = new JsonObject();
		if (order.get("paid").getAsBoolean()) {
			answer.add("order_info", order);
		} else {
			answer.addProperty("errmsg", "订单未支付");
		}
		return answer;
	}

	private JsonObject closeOrder(Map<String, String> params, JsonObject app, JsonObject customer) {
		JsonObject order = customersOrder(params);
		if (order.get("paid").getAsBoolean() || order.get("closed").getAsBoolean()) {
			throw new Refusal("3002", "订单不能关闭");
		}
		order.addProperty("closed", true);
		return new JsonObject();
	}

	/** All rules as one page, or only the one that balance_id names. */
	private JsonObject queryRule(Map<String, String> params, JsonObject app, JsonObject customer) {
		JsonArray balances = new JsonArray();
		for (JsonElement rule : data.getAsJsonArray("rules")) {
			String id = params.get("balance_id");
			if (id == null || id.equals(rule.getAsJsonObject().get("id").getAsString())) {
				balances.add(rule);
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("page", 1);
		answer.addProperty("page_size", 20);
		answer.addProperty("page_total", 1);
		answer.addProperty("count", balances.size());
		answer.add("balances", balances);
		return answer;
	}

	private JsonObject share(Map<String, String> params, JsonObject app, JsonObject customer) {
		JsonObject page = data.getAsJsonObject("share");
		JsonObject answer = new JsonObject();
		answer.add("title", page.get("title"));
		answer.add("content", page.get("content"));
		answer.addProperty("share_url", page.get("share_url").getAsString() + "?order_id="
				+ str(params.get("order_id")));
		answer.addProperty("icon_url", baseUrl() + "/icon.png");
		return answer;
	}

	private JsonObject merchant() {
		return data.getAsJsonObject("merchant");
	}

	/** Each merchant order token makes one order: newOrder uses it up. */
	private void checkOrderToken(Map<String, String> params) {
		String token = str(params.get("order_token"));
		if (token.isEmpty() || usedOrderTokens.contains(token)) {
			throw new Refusal("2001", "订单token无效");
		}
	}

	private String payType(Map<String, String> params) {
		String payType = str(params.get("pay_type"));
		for (JsonElement allowed : merchant().getAsJsonArray("pay_seq")) {
			if (allowed.getAsString().equals(payType)) {
				return payType;
			}
		}
		throw new Refusal("2003", "支付方式不可用");
	}

	private static int amount(Map<String, String> params, String name, boolean required) {
		String value = params.get(name);
		if (value == null && !required) {
			return 0;
		}
		try {
			int amount = Integer.parseInt(str(value));
			if (amount >= 0) {
				return amount;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Refusal("2002", "参数错误");
	}

	/** The rule with the largest amount that the given amount reaches. */
	private JsonObject bestRule(int amt) {
		JsonObject best = null;
		for (JsonElement each : data.getAsJsonArray("rules")) {
			JsonObject rule = each.getAsJsonObject();
			int ruleAmt = rule.get("amt").getAsInt();
			if (ruleAmt <= amt && (best == null || ruleAmt > best.get("amt").getAsInt())) {
				best = rule;
			}
		}
		return best;
	}

	private JsonObject newOrder(String kind, String payType, int pay, Map<String, String> params) {
		usedOrderTokens.add(params.get("order_token"));
		JsonObject order = new JsonObject();
		String orderId = String.format("QT%08d", ++orderCount);
		order.addProperty("order_id", orderId);
		order.addProperty("kind", kind);
		order.addProperty("token", params.get("token"));
		order.addProperty("pay_type", payType);
		order.addProperty("pay_amt", pay);
		order.addProperty("goods_name", params.get("goods_name"));
		order.addProperty("paid", pay == 0);
		order.addProperty("closed", false);
		orders.put(orderId, order);
		return order;
	}

	private JsonObject customersOrder(Map<String, String> params) {
		JsonObject order = orders.get(str(params.get("order_id")));
		if (order == null || !order.get("token").getAsString().equals(params.get("token"))) {
			throw new Refusal("3001", "订单不存在");
		}
		return order;
	}

	/** Order id and pay type, and for a wallet order with something to pay, its channel. */
	private JsonObject orderAnswer(JsonObject order, JsonObject app) {
		JsonObject answer = new JsonObject();
		answer.add("order_id", order.get("order_id"));
		answer.add("pay_type", order.get("pay_type"));
		String orderId = order.get("order_id").getAsString();
		int pay = order.get("pay_amt").getAsInt();
		String payType = order.get("pay_type").getAsString();
		JsonObject channel = new JsonObject();
		if (pay > 0 && payType.equals("1")) {
			String trade = "partner=" + merchant().get("alipay_partner").getAsString() + "&out_trade_no="
					+ orderId + "&total_fee=" + BigDecimal.valueOf(pay, 2).toPlainString();
			channel.addProperty("pay_params", trade + "&sign=" + md5(trade + merchant().get("pay_key").getAsString()));
			answer.add("channel", channel);
		} else if (pay > 0 && payType.equals("2")) {
			Map<String, String> fields = new TreeMap<String, String>();
			fields.put("appid", app.get("wx_app_id").getAsString());
			fields.put("partnerid", merchant().get("wx_partner_id").getAsString());
			// The prepay id is built here from the order id, whereas WeChat Pay issues real prepay
			// ids from its unified order API.
			fields.put("prepayid", "wx" + orderId);
			fields.put("package", "Sign=WXPay");
			fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
			fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			// This sign appends the key straight after the sorted pairs and stays lowercase hex,
			// whereas WeChat Pay's MD5 sign appends "&key=" and the key and is uppercased.
			fields.put("sign", sign(new HashMap<String, String>(fields), merchant().get("pay_key").getAsString()));
			for (Map.Entry<String, String> field : fields.entrySet()) {
				channel.addProperty(field.getKey(), field.getValue());
			}
			answer.add("channel", channel);
		}
		return answer;
	}

	/** The SDK's rule: MD5 of the key=value pairs sorted by key, joined with '&', then the key. */
	private static String sign(Map<String, String> params, String key) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return md5(text + key);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(String value) {
		return value == null ? "" : value;
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return params;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
