/*
 * Stand-in for the app's backend (not rebuilt): a small working server for every route the app calls
 * (listed in SERVER.md). Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (key in
 * stubs/keystore.p12); POST or GET /mobile.php?r=ROUTE with form fields, answered with JSON;
 * GET /images/NAME serves stubs/images/NAME. Shops, zones, brands, products, reviews, flash sales and
 * places come from stubs/data.json; users, carts, addresses, orders, collections and sign-ins start from
 * it and change in memory until reset(). Status 0 = success, 1 = failure with a statusMsg.
 * While a test has set offline, every connection is closed unanswered, as when the network is down.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static final Path DIR = Paths.get("stubs");
	private static final char[] PASS = "stubpass".toCharArray();
	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static HttpServer http;
	private static JSONObject db;
	private static int seq;
	/** Set by a test's own call: connections are then closed with no reply; reset() clears it. */
	public static volatile boolean offline;

	interface Route {
		JSONObject answer(Map<String, String> p) throws Exception;
	}

	interface Row {
		JSONObject of(JSONObject o) throws Exception;
	}

	interface Test {
		boolean on(JSONObject o) throws Exception;
	}

	/** Binds 127.0.0.1:80 and :443 once; the server's threads are daemons. */
	public static synchronized void start() {
		if (http != null) return;
		reset();
		Exception[] failure = new Exception[1];
		// The servers' dispatcher threads take their daemon flag from the thread that starts them.
		Thread starter = new Thread(() -> {
			try {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(DIR.resolve("keystore.p12"))) {
					ks.load(in, PASS);
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, PASS);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
				for (HttpServer s : new HttpServer[] {plain, tls}) {
					s.createContext("/", StubServer::handle);
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}));
					s.start();
				}
				http = plain;
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) throw new IllegalStateException("stub server did not start", failure[0]);
	}

	/** Reloads everything (users, carts, addresses, orders, collections, sign-ins too) from the data file. */
	public static synchronized void reset() {
		offline = false;
		try {
			load();
		} catch (Exception e) {
			throw new IllegalStateException("stub server data not loaded", e);
		}
	}

	private static void load() throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8));
		JSONObject defaults = db.getJSONObject("product_defaults");
		for (JSONObject p : all("products")) {
			for (Iterator<String> k = defaults.keys(); k.hasNext(); ) {
				String key = k.next();
				if (!p.has(key)) p.put(key, defaults.get(key));
			}
		}
		seq = 0;
		for (String k : new String[] {"users", "carts", "addresses", "orders", "product_collections", "shop_collections", "signins"}) {
			for (JSONObject o : all(k)) seq = Math.max(seq, Integer.parseInt(o.has("cart_id") ? o.getString("cart_id") : o.getString("id")));
		}
	}

	private static void handle(HttpExchange ex) {
		if (offline) {
			ex.close();
			return;
		}
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			int code = 200;
			byte[] out;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/images/") && Files.isRegularFile(image(path))) {
				out = Files.readAllBytes(image(path));
				type = "image/png";
			} else if (path.equals("/mobile.php")) {
				Map<String, String> p = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				form(new String(body, StandardCharsets.UTF_8), p);
				Route route = ROUTES.get(p.get("r"));
				JSONObject reply;
				if (route == null) {
					code = 404;
					reply = fail("接口不存在");
				} else {
					synchronized (StubServer.class) {
						reply = route.answer(p);
					}
				}
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				code = 404;
				out = fail("页面不存在").toString().getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Path image(String path) {
		return DIR.resolve("images").resolve(Paths.get(path).getFileName().toString());
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- helpers

	private static List<JSONObject> all(String key) throws Exception {
		JSONArray a = db.getJSONArray(key);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private static List<JSONObject> where(String key, Test test) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : all(key)) {
			if (test.on(o)) l.add(o);
		}
		return l;
	}

	private static JSONObject find(String key, String field, String value) throws Exception {
		for (JSONObject o : all(key)) {
			if (o.getString(field).equals(value)) return o;
		}
		return null;
	}

	private static void remove(String key, JSONObject o) throws Exception {
		JSONArray a = db.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	private static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys) r.put(k, o.get(k));
		return r;
	}

	private static JSONObject ok(String msg) throws Exception {
		return obj("status", 0, "statusMsg", msg);
	}

	private static JSONObject fail(String msg) throws Exception {
		return obj("status", 1, "statusMsg", msg);
	}

	private static String arg(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	private static int num(String s, int def) {
		try {
			int n = Integer.parseInt(s.trim());
			return n > 0 ? n : def;
		} catch (Exception e) {
			return def;
		}
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Rows `rows` of page `page` ("" or missing = 1), each turned into a reply row. */
	private static JSONArray page(Map<String, String> p, List<JSONObject> list, Row row) throws Exception {
		int rows = num(arg(p, "rows"), 10), page = num(arg(p, "page"), 1);
		JSONArray a = new JSONArray();
		for (long i = (long) (page - 1) * rows; i < Math.min(list.size(), (long) page * rows); i++) a.put(row.of(list.get((int) i)));
		return a;
	}

	private static JSONObject data(Object data) throws Exception {
		return obj("status", 0, "root", obj("data", data));
	}

	private static JSONObject list(JSONArray a) throws Exception {
		return obj("status", 0, "root", a);
	}

	private static JSONArray rows(List<JSONObject> l, Row row) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) a.put(row.of(o));
		return a;
	}

	private static JSONObject user(String uid) throws Exception {
		return uid.isEmpty() ? null : find("users", "id", uid);
	}

	private static JSONObject shop(String id) throws Exception {
		return find("shops", "id", id);
	}

	private static JSONObject product(String id) throws Exception {
		return find("products", "id", id);
	}

	private static JSONObject shopRow(JSONObject s) throws Exception {
		return pick(s, "id", "fullname", "phone", "mobile", "shop_show", "address");
	}

	private static JSONObject shopInfo(JSONObject s) throws Exception {
		return shopRow(s).put("store_summary", s.get("store_summary")).put("map", s.get("map"));
	}

	private static JSONObject productRow(JSONObject p) throws Exception {
		JSONObject s = shop(p.getString("shop_id"));
		return pick(p, "id", "title", "price", "cost", "image", "admin_id", "shop_id", "cat_id", "description", "link",
				"is_group_buy", "total", "maxbuy", "sales_promotion", "isreal", "weight", "store")
				.put("name", p.get("title")).put("shop_area_id", s.get("zone_id"))
				.put("specification", p.has("specs") ? "1" : "0").put("shop_name", s.get("fullname"));
	}

	private static JSONArray expressOf(JSONObject p) throws Exception {
		JSONArray ids = p.getJSONArray("express"), a = new JSONArray();
		for (int i = 0; i < ids.length(); i++) a.put(find("express", "id", ids.getString(i)));
		return a;
	}

	/** The chosen spec options ("id,id"), one per group of the product, or null when they don't fit it. */
	private static List<JSONObject> specs(JSONObject p, String spec) throws Exception {
		List<String> ids = spec.isEmpty() ? Collections.emptyList() : Arrays.asList(spec.split(","));
		JSONArray groups = p.optJSONArray("specs");
		List<JSONObject> chosen = new ArrayList<>();
		for (int g = 0; groups != null && g < groups.length(); g++) {
			JSONArray sub = groups.getJSONObject(g).getJSONArray("sub");
			for (int i = 0; i < sub.length(); i++) {
				if (ids.contains(sub.getJSONObject(i).getString("id"))) chosen.add(sub.getJSONObject(i));
			}
			if (chosen.size() != g + 1) return null;
		}
		return chosen.size() == ids.size() ? chosen : null;
	}

	private static double unitPrice(JSONObject p, List<JSONObject> chosen) throws Exception {
		double price = p.getDouble("price");
		for (JSONObject o : chosen) price += o.getDouble("add");
		return price;
	}

	private static String specText(List<JSONObject> chosen) throws Exception {
		StringBuilder b = new StringBuilder();
		for (JSONObject o : chosen) b.append(b.length() == 0 ? "" : " ").append(o.getString("text"));
		return b.toString();
	}

	/** Express price of a product: 0 with free shipping, else the first price of the express given, or null if it isn't the product's. */
	private static Double expressPrice(JSONObject p, String expressId) throws Exception {
		if (p.getInt("free") == 1) return 0.0;
		JSONArray ex = expressOf(p);
		for (int i = 0; i < ex.length(); i++) {
			if (ex.getJSONObject(i).getString("id").equals(expressId)) return ex.getJSONObject(i).getDouble("firstprice");
		}
		return null;
	}

	private static JSONObject address(String uid, String id) throws Exception {
		JSONObject a = find("addresses", "id", id);
		return a != null && a.getString("uid").equals(uid) ? a : null;
	}

	private static JSONObject order(String uid, String paytype, String addressId, double total, String names) throws Exception {
		String id = String.valueOf(++seq);
		String time = now();
		JSONObject o = obj("id", id, "uid", uid, "totalprice", money(total), "state", "待付款", "create_time", time,
				"product_name", names, "pay_id", time.replaceAll("\\D", "") + id, "paytype", paytype, "address_id", addressId);
		db.getJSONArray("orders").put(o);
		return o;
	}

	/** Stores an address from the form (new when `a` is null); null when valid, else the message to show. */
	private static String saveAddress(Map<String, String> p, JSONObject a) throws Exception {
		JSONObject province = find("provinces", "id", arg(p, "province_id"));
		JSONObject city = find("cities", "id", arg(p, "city_id"));
		JSONObject district = find("districts", "id", arg(p, "district_id"));
		if (province == null || city == null || district == null || !city.getString("province_id").equals(province.getString("id"))
				|| !district.getString("city_id").equals(city.getString("id"))) return "请选择省市区";
		if (arg(p, "userName").isEmpty()) return "请填写收货人";
		if (arg(p, "phoneNum").isEmpty()) return "请填写手机号";
		if (arg(p, "street").isEmpty()) return "请填写详细地址";
		if (a == null) {
			a = obj("id", String.valueOf(++seq), "uid", arg(p, "uid"));
			db.getJSONArray("addresses").put(a);
		}
		for (String k : new String[] {"province_id", "city_id", "district_id", "street", "zip", "userName", "phoneNum"}) a.put(k, arg(p, k));
		return null;
	}

	private static JSONObject flashSales(Map<String, String> p, boolean running) throws Exception {
		String now = now();
		List<JSONObject> l = where("flash_sales", f -> running
				? f.getString("begin_time").compareTo(now) <= 0 && now.compareTo(f.getString("end_time")) < 0
				: f.getString("begin_time").compareTo(now) > 0);
		return data(page(p, l, f -> {
			JSONObject pr = product(f.getString("productid"));
			return pick(f, "id", "begin_time", "end_time", "limi_tol_nums", "limi_id_nums", "discount_fee", "sale_nums", "create_time", "productid")
					.put("product_name", pr.get("title")).put("image", pr.get("image"))
					.put("shop_name", shop(pr.getString("shop_id")).get("fullname"));
		}));
	}

	// ---------------------------------------------------------------- routes

	static {
		// Home page
		ROUTES.put("site/Ads_lunbo", p -> list(rows(all("ads"), a -> obj("merchantId", a.get("shop_id"), "imgUrl", a.get("image")))));
		ROUTES.put("site/commoditySort", p -> list(rows(where("zones", z -> z.getString("city_id").equals(arg(p, "cityId"))),
				z -> pick(z, "id", "name", "image"))));
		ROUTES.put("site/dist", p -> list(rows(all("brands"),
				b -> obj("sercondBAId", b.get("id"), "sercondBAName", b.get("name"), "bALogo", b.get("logo")))));
		ROUTES.put("site/goodsshop", p -> list(rows(where("shops", s -> s.getInt("recommend") == 1 && s.getString("city_id").equals(arg(p, "cityId"))),
				s -> pick(s, "id", "fullname", "shop_show"))));
		ROUTES.put("site/ads", p -> {
			List<JSONObject> l = where("products", pr -> pr.getString("line").equals(arg(p, "type")));
			return list(rows(l.subList(0, Math.min(5, l.size())), pr -> obj("image", pr.get("image"), "product_id", pr.get("id"))));
		});

		// Shops and places
		ROUTES.put("site/shop_info", p -> {
			JSONObject s = shop(arg(p, "shop_id"));
			return s == null ? fail("店铺不存在") : obj("status", 0, "root", shopInfo(s));
		});
		ROUTES.put("site/province_list", p -> list(rows(all("provinces"), o -> pick(o, "id", "name"))));
		ROUTES.put("site/city_list", p -> list(rows(where("cities", c -> c.getString("province_id").equals(arg(p, "province_id"))),
				o -> pick(o, "id", "name"))));
		ROUTES.put("site/district_list", p -> list(rows(where("districts", d -> d.getString("city_id").equals(arg(p, "city_id"))),
				o -> pick(o, "id", "name"))));
		ROUTES.put("site/shop_order", p -> {
			List<JSONObject> l = where("shops", s -> s.getString("city_id").equals(arg(p, "cityId"))
					&& (arg(p, "district_id").isEmpty() || s.getString("district_id").equals(arg(p, "district_id")))
					&& (arg(p, "shop_area_id").isEmpty() || s.getString("zone_id").equals(arg(p, "shop_area_id"))));
			return obj("status", 0, "root", obj("total", String.valueOf(l.size()), "data", page(p, l, StubServer::shopRow)));
		});
		ROUTES.put("site/shop_area_2", p -> data(page(p, where("shops", s -> arg(p, "shop_area_id").isEmpty()
				? s.getString("city_id").equals(arg(p, "cityId")) : s.getString("zone_id").equals(arg(p, "shop_area_id"))), StubServer::shopRow)));
		ROUTES.put("site/goodsshop_more", p -> data(page(p, where("shops", s -> s.getInt("recommend") == 1
				&& s.getString("city_id").equals(arg(p, "cityId"))), StubServer::shopRow)));
		ROUTES.put("site/search_shop", p -> data(page(p, where("shops", s -> s.getString("city_id").equals(arg(p, "cityId"))
				&& s.getString("fullname").contains(arg(p, "keyword"))), s -> pick(s, "id", "fullname", "phone", "shop_show", "address"))));

		// Flash sales
		ROUTES.put("site/juhuasuan_zzjx", p -> flashSales(p, true));
		ROUTES.put("site/juhuasuan_jjks", p -> flashSales(p, false));

		// Products
		ROUTES.put("site/shop_product", p -> data(page(p, where("products", pr -> pr.getString("shop_id").equals(arg(p, "shop_id"))),
				StubServer::productRow)));
		ROUTES.put("site/Index_prod", p -> data(page(p, where("products", pr -> pr.getString("line").equals(arg(p, "type"))),
				StubServer::productRow)));
		ROUTES.put("site/product_brand", p -> data(page(p, where("products", pr -> pr.getString("brand_id").equals(arg(p, "brandid"))),
				StubServer::productRow)));
		ROUTES.put("site/search_product", p -> data(page(p, where("products", pr -> pr.getString("title").contains(arg(p, "keyword"))
				&& shop(pr.getString("shop_id")).getString("city_id").equals(arg(p, "cityId"))),
				pr -> pick(pr, "id", "title", "price", "cost", "image").put("shop_name", shop(pr.getString("shop_id")).get("fullname")))));
		ROUTES.put("site/product", p -> {
			JSONObject pr = product(arg(p, "product_id"));
			if (pr == null) return fail("商品不存在");
			return data(pick(pr, "image", "shop_id", "price", "cost", "title", "total", "buycount")
					.put("shop_name", shop(pr.getString("shop_id")).get("fullname"))
					.put("is_free_shipping", pr.getInt("free")).put("express", expressOf(pr)));
		});
		ROUTES.put("site/Getspecification", p -> {
			JSONObject pr = product(arg(p, "product_id"));
			if (pr == null) return fail("商品不存在");
			if (!pr.has("specs")) return fail("该商品没有规格");
			return specReply(pr.getJSONArray("specs"));
		});
		ROUTES.put("site/price_for_specification", p -> {
			JSONObject pr = product(arg(p, "product_id"));
			if (pr == null) return fail("商品不存在");
			List<JSONObject> chosen = specs(pr, arg(p, "specification"));
			return chosen == null ? fail("请选择完整规格") : obj("status", 0, "root", obj("price", money(unitPrice(pr, chosen))));
		});
		ROUTES.put("site/Product_info", p -> {
			JSONObject pr = product(arg(p, "product_id"));
			return pr == null ? fail("商品不存在") : data(obj("content", pr.get("content")));
		});
		ROUTES.put("site/product_char", p -> data(page(p, where("reviews", r -> r.getString("product_id").equals(arg(p, "product_id"))),
				r -> pick(r, "id", "order_details_id").put("shop_id", product(r.getString("product_id")).get("shop_id"))
						.put("gradetime", r.get("gradetime")).put("summary_score", r.get("summary_score"))
						.put("service_score", r.get("service_score")).put("express_score", r.get("express_score"))
						.put("is_show", r.get("is_show")).put("product_id", r.get("product_id")).put("content", r.get("content"))
						.put("username", r.get("username")).put("user_img", r.get("user_img")).put("specifi", r.get("specifi")))));

		// Members
		ROUTES.put("member/login", p -> {
			JSONObject u = find("users", "username", arg(p, "username"));
			if (u == null || arg(p, "password").isEmpty() || !u.getString("password").equals(arg(p, "password"))) return fail("用户名或密码错误");
			return ok("登录成功").put("root", obj("id", u.get("id")));
		});
		ROUTES.put("member/Reg", p -> {
			if (arg(p, "username").isEmpty() || arg(p, "password").isEmpty()) return fail("用户名和密码不能为空");
			if (find("users", "username", arg(p, "username")) != null) return fail("用户名已被注册");
			db.getJSONArray("users").put(obj("id", String.valueOf(++seq), "username", arg(p, "username"), "password", arg(p, "password"),
					"email", arg(p, "email"), "amount", "0.00"));
			return ok("注册成功");
		});
		ROUTES.put("site/sina_login", p -> {
			String token = arg(p, "sina_token");
			if (token.isEmpty()) return fail("授权失败");
			JSONObject u = null;
			for (JSONObject o : all("users")) {
				if (o.optString("sina_token").equals(token)) u = o;
			}
			if (u == null) {
				u = obj("id", String.valueOf(++seq), "username", arg(p, "sina_username"), "password", "", "email", "", "amount", "0.00",
						"sina_token", token, "sina_image", arg(p, "sina_image"));
				db.getJSONArray("users").put(u);
			}
			return ok("登录成功").put("root", obj(
					"sina_login", obj("member_id", u.get("id"), "sina_username", u.get("username"), "sina_image", u.get("sina_image"), "sina_token", token),
					"member", obj("amount", u.get("amount"))));
		});

		// Addresses
		ROUTES.put("member/getaddress_for_uid", p -> list(rows(where("addresses", a -> a.getString("uid").equals(arg(p, "uid"))),
				a -> obj("id", a.get("id"), "provinceName", find("provinces", "id", a.getString("province_id")).get("name"),
						"cityName", find("cities", "id", a.getString("city_id")).get("name"),
						"countyName", find("districts", "id", a.getString("district_id")).get("name"),
						"street", a.get("street"), "phoneNum", a.get("phoneNum"), "userName", a.get("userName"),
						"provinceId", a.get("province_id"), "cityId", a.get("city_id"), "district_id", a.get("district_id")))));
		ROUTES.put("member/AddAddress_for_uid", p -> {
			if (user(arg(p, "uid")) == null) return fail("请先登录");
			String msg = saveAddress(p, null);
			return msg == null ? ok("添加成功") : fail(msg);
		});
		ROUTES.put("member/UpdateAddress_for_uid", p -> {
			JSONObject a = address(arg(p, "uid"), arg(p, "id"));
			if (a == null) return fail("收货地址不存在");
			String msg = saveAddress(p, a);
			return msg == null ? ok("修改成功") : fail(msg);
		});
		ROUTES.put("member/DeleteAddress_for_uid", p -> {
			JSONObject a = address(arg(p, "uid"), arg(p, "id"));
			if (a == null) return fail("收货地址不存在");
			remove("addresses", a);
			return ok("删除成功");
		});

		// Collections and sign-ins
		ROUTES.put("site/Product_collection", p -> {
			if (user(arg(p, "uid")) == null) return fail("请先登录");
			if (product(arg(p, "product_id")) == null) return fail("商品不存在");
			for (JSONObject c : all("product_collections")) {
				if (c.getString("uid").equals(arg(p, "uid")) && c.getString("product_id").equals(arg(p, "product_id"))) return fail("您已收藏过该商品");
			}
			db.getJSONArray("product_collections").put(obj("id", String.valueOf(++seq), "uid", arg(p, "uid"), "product_id", arg(p, "product_id")));
			return ok("收藏成功");
		});
		ROUTES.put("site/my_collection_product_list", p -> data(page(p, where("product_collections", c -> c.getString("uid").equals(arg(p, "uid"))),
				c -> {
					JSONObject pr = product(c.getString("product_id"));
					return obj("id", c.get("id"), "product_name", pr.get("title"), "price", pr.get("price"), "cost", pr.get("cost"),
							"mid", pr.get("image"), "shop_name", shop(pr.getString("shop_id")).get("fullname"), "product_id", pr.get("id"));
				})));
		ROUTES.put("site/Collection_delete", p -> {
			for (JSONObject c : all("product_collections")) {
				if (c.getString("uid").equals(arg(p, "uid")) && c.getString("product_id").equals(arg(p, "product_id"))) {
					remove("product_collections", c);
					return ok("取消收藏成功");
				}
			}
			return fail("未收藏该商品");
		});
		ROUTES.put("site/my_shop", p -> data(page(p, where("shop_collections", c -> c.getString("uid").equals(arg(p, "uid"))),
				c -> {
					JSONObject s = shop(c.getString("shop_id"));
					JSONObject city = find("cities", "id", s.getString("city_id"));
					return shopInfo(s).put("province", find("provinces", "id", city.getString("province_id")).get("name"))
							.put("city_name", city.get("name")).put("district", find("districts", "id", s.getString("district_id")).get("name"))
							.put("image", s.get("shop_show"));
				})));
		ROUTES.put("member/shop_colection_delete", p -> {
			for (JSONObject c : all("shop_collections")) {
				if (c.getString("uid").equals(arg(p, "uid")) && c.getString("shop_id").equals(arg(p, "shop_id"))) {
					remove("shop_collections", c);
					return ok("取消收藏成功");
				}
			}
			return fail("未收藏该店铺");
		});
		ROUTES.put("site/MySignIn", p -> data(page(p, where("signins", c -> c.getString("uid").equals(arg(p, "uid"))),
				c -> shopInfo(shop(c.getString("shop_id"))))));

		// Cart
		ROUTES.put("site/Addcart", p -> {
			if (user(arg(p, "uid")) == null) return fail("请先登录");
			JSONObject pr = product(arg(p, "pid"));
			if (pr == null) return fail("商品不存在");
			if (specs(pr, arg(p, "psp")) == null) return fail("请选择商品规格");
			int count = num(arg(p, "count"), 0);
			if (count == 0) return fail("购买数量有误");
			JSONObject item = null;
			for (JSONObject c : all("carts")) {
				if (c.getString("uid").equals(arg(p, "uid")) && c.getString("product_id").equals(pr.getString("id"))
						&& c.getString("psp").equals(arg(p, "psp"))) item = c;
			}
			int total = count + (item == null ? 0 : item.getInt("count"));
			if (total > pr.getInt("total")) return fail("库存不足");
			if (item == null) {
				db.getJSONArray("carts").put(obj("cart_id", String.valueOf(++seq), "uid", arg(p, "uid"), "product_id", pr.get("id"),
						"psp", arg(p, "psp"), "count", String.valueOf(total), "express_id", ""));
			} else {
				item.put("count", String.valueOf(total));
			}
			return ok("加入购物车成功");
		});
		ROUTES.put("site/Mycart", p -> list(rows(where("carts", c -> c.getString("uid").equals(arg(p, "uid"))), c -> {
			JSONObject pr = product(c.getString("product_id"));
			List<JSONObject> chosen = specs(pr, c.getString("psp"));
			return obj("cart_id", c.get("cart_id"), "product_id", pr.get("id"), "product_name", pr.get("title"),
					"product_price", money(unitPrice(pr, chosen)), "product_number", c.get("count"), "image", pr.get("image"),
					"specifi", specText(chosen), "shop_name", shop(pr.getString("shop_id")).get("fullname"), "express", expressOf(pr));
		})));
		ROUTES.put("site/cart_update", p -> {
			JSONObject c = find("carts", "cart_id", arg(p, "cart_id"));
			if (c == null) return fail("购物车商品不存在");
			int count = num(arg(p, "product_number"), 0);
			if (count == 0) return fail("购买数量有误");
			if (count > product(c.getString("product_id")).getInt("total")) return fail("库存不足");
			c.put("count", String.valueOf(count));
			return ok("修改成功");
		});
		ROUTES.put("site/Cart_delete", p -> {
			JSONObject c = find("carts", "cart_id", arg(p, "cart_id"));
			if (c == null) return fail("购物车商品不存在");
			remove("carts", c);
			return ok("删除成功");
		});
		ROUTES.put("site/Update_Cart_Exp", p -> {
			JSONObject c = find("carts", "cart_id", arg(p, "cart_id"));
			if (c == null || !c.getString("uid").equals(arg(p, "uid"))) return fail("购物车商品不存在");
			if (expressPrice(product(c.getString("product_id")), arg(p, "express_id")) == null) return fail("快递方式不存在");
			c.put("express_id", arg(p, "express_id"));
			return ok("修改成功");
		});

		// Orders
		ROUTES.put("site/closed_for_cart", p -> {
			String uid = arg(p, "uid");
			if (user(uid) == null) return fail("请先登录");
			List<JSONObject> cart = where("carts", c -> c.getString("uid").equals(uid));
			if (cart.isEmpty()) return fail("购物车为空");
			if (address(uid, arg(p, "member_address_id")) == null) return fail("请选择收货地址");
			if (arg(p, "paytype").isEmpty()) return fail("请选择支付方式");
			double total = 0;
			List<String> names = new ArrayList<>();
			for (JSONObject c : cart) {
				JSONObject pr = product(c.getString("product_id"));
				Double express = expressPrice(pr, c.getString("express_id"));
				if (express == null) return fail("请选择快递方式");
				total += unitPrice(pr, specs(pr, c.getString("psp"))) * c.getInt("count") + express;
				names.add(pr.getString("title"));
			}
			for (JSONObject c : cart) remove("carts", c);
			order(uid, arg(p, "paytype"), arg(p, "member_address_id"), total, String.join("、", names));
			return ok("下单成功");
		});
		ROUTES.put("site/Closed_now", p -> {
			String uid = arg(p, "uid");
			if (user(uid) == null) return fail("请先登录");
			JSONObject pr = product(arg(p, "productid"));
			if (pr == null) return fail("商品不存在");
			List<JSONObject> chosen = specs(pr, arg(p, "specification"));
			if (chosen == null) return fail("请选择商品规格");
			int count = num(arg(p, "totalproduct"), 0);
			if (count == 0) return fail("购买数量有误");
			if (count > pr.getInt("total")) return fail("库存不足");
			Double express = expressPrice(pr, arg(p, "expresstype"));
			if (express == null) return fail("请选择快递方式");
			if (address(uid, arg(p, "member_address_id")) == null) return fail("请选择收货地址");
			if (arg(p, "paytype").isEmpty()) return fail("请选择支付方式");
			JSONObject o = order(uid, arg(p, "paytype"), arg(p, "member_address_id"), unitPrice(pr, chosen) * count + express, pr.getString("title"));
			return ok("下单成功").put("root", pick(o, "id", "totalprice", "pay_id"));
		});
		ROUTES.put("site/my_order", p -> {
			List<JSONObject> l = where("orders", o -> o.getString("uid").equals(arg(p, "uid"))
					&& (arg(p, "state").isEmpty() || o.getString("state").equals(arg(p, "state"))));
			Collections.reverse(l);
			return list(rows(l, o -> pick(o, "id", "totalprice", "state", "create_time", "product_name")));
		});
	}

	private static JSONObject specReply(JSONArray groups) throws Exception {
		JSONArray a = new JSONArray();
		for (int g = 0; g < groups.length(); g++) {
			JSONObject group = groups.getJSONObject(g);
			JSONArray sub = new JSONArray();
			for (int i = 0; i < group.getJSONArray("sub").length(); i++) sub.put(pick(group.getJSONArray("sub").getJSONObject(i), "id", "text"));
			a.put(obj("text", group.get("text"), "sub", sub));
		}
		return list(a);
	}
}
