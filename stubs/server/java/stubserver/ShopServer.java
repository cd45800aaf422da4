// Stand-in for the app's PHP shop server (which cannot be had): a small working replacement on the JDK's HttpServer.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.ShopData.Good;
import stubserver.ShopData.Line;
import stubserver.ShopData.Order;
import stubserver.ShopData.User;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The shop's server on 127.0.0.1:80 and, over TLS with the key of javax.net.ssl.keyStore, on 443; a
 * token or password over plain http is refused. index.php?r=route answers
 * JSON computed from a fresh ShopData (params from the query and a form body; the user is the one of the
 * last non-empty token, and a request that names another uid is refused); paths ending .png/.jpg answer
 * a small image. The billing stand-in answers unpaid until setPaymentAccepted(true); sendCode prints the
 * code on the console (the SMS stand-in).
 */
public class ShopServer {
	private static final String IMG = "http://tripshop.example/";
	private static final double NEAR_KM = 50;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final ShopData d = ShopData.load();
	private final Random random = new Random();
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private boolean paymentAccepted;
	private volatile boolean down;
	private volatile int delay;

	public static ShopServer start() {
		ShopServer s = new ShopServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		s.https.setExecutor(s.pool);
		s.https.createContext("/", s::handle);
		s.https.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	// ---- test hooks ----

	public synchronized void setPaymentAccepted(boolean accepted) {
		paymentAccepted = accepted;
	}

	/** While down, every index.php request answers HTTP 500 with a JSON body. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** Every index.php request answers that many milliseconds late. */
	public void setDelay(int millis) {
		delay = millis;
	}

	public synchronized String codeFor(String mobile) {
		return d.codes.get(mobile);
	}

	/** The login answer as the app gets it (JSON text, for Gson into LoginInfo). */
	public synchronized String login(String mobile, String password) {
		return gson.toJson(signIn(mobile, password));
	}

	public synchronized String nicknameOf(String mobile) {
		return d.userByMobile(mobile).nickname;
	}

	public synchronized String passwordOf(String mobile) {
		return d.userByMobile(mobile).password;
	}

	public synchronized List<String> feedbacks() {
		return new ArrayList<>(d.feedbacks);
	}

	/** orderId to status of the user's orders that are not deleted. */
	public synchronized Map<String, Integer> orderStatuses(String mobile) {
		Map<String, Integer> map = new LinkedHashMap<>();
		for (Order o : d.orders) {
			if (o.uid.equals(d.userByMobile(mobile).uid)) {
				map.put(o.orderId, o.status);
			}
		}
		return map;
	}

	public synchronized List<String> cartGoodsIds(String mobile) {
		List<String> list = new ArrayList<>();
		for (Line c : d.carts) {
			if (c.uid.equals(d.userByMobile(mobile).uid)) {
				list.add(c.goodsId);
			}
		}
		return list;
	}

	public synchronized List<String> collectedGoodsIds(String mobile) {
		return new ArrayList<>(d.userByMobile(mobile).collections);
	}

	public synchronized List<String> commentsOf(String goodsId) {
		List<String> list = new ArrayList<>();
		for (ShopData.Comment c : d.comments) {
			if (c.goodsId.equals(goodsId)) {
				list.add(c.content);
			}
		}
		return list;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			if (!path.endsWith("/index.php")) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
				return;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (down) {
				send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail("服务器错误")).getBytes(UTF_8));
				return;
			}
			Map<String, List<String>> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.contains("x-www-form-urlencoded")) {
				parse(new String(body, UTF_8), p);
			}
			Object answer;
			if (!(ex instanceof HttpsExchange) && !(get(p, "token") + get(p, "password")).isEmpty()) {
				answer = fail("请使用HTTPS");
			} else {
				synchronized (this) {
					answer = route(p);
				}
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail("服务器错误")).getBytes(UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Adds the pairs of a query or form; list keys (a[0], a[], repeated a) all collect under a. */
	private static void parse(String text, Map<String, List<String>> p) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq)).replaceAll("\\[[^\\]]*\\]$", "");
				p.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The last non-empty value ("null", as the app writes a missing value, counts as empty). */
	private static String get(Map<String, List<String>> p, String key) {
		String v = "";
		for (String s : p.getOrDefault(key, List.of())) {
			if (!s.trim().isEmpty() && !s.trim().equals("null")) {
				v = s.trim();
			}
		}
		return v;
	}

	private static List<String> list(Map<String, List<String>> p, String key) {
		return p.getOrDefault(key, List.of());
	}

	// ---- routes ----

	private Object route(Map<String, List<String>> p) {
		String r = get(p, "r");
		User u = d.user(d.tokens.get(get(p, "token")));
		if (u != null && !get(p, "uid").isEmpty() && !get(p, "uid").equals(u.uid)) {
			return fail("请先登录");
		}
		if (u == null && (r.startsWith("user/") || r.startsWith("api/user/") || r.startsWith("api/cart/") || r.equals("api/basis/backSave"))) {
			return fail("请先登录");
		}
		switch (r) {
		case "api/basis/getConfig":
			return config(p);
		case "api/public/getMapDetail":
			try {
				return ok("code", GeoHash.encode(Double.parseDouble(get(p, "lat")), Double.parseDouble(get(p, "lng")), 12));
			} catch (NumberFormatException e) {
				return fail("坐标错误");
			}
		case "api/basis/hotCity":
			return ok("list", d.cities);
		case "index/index/goodsList":
			return goodsList(p);
		case "index/store/index":
			return storeGoods(get(p, "storeId"));
		case "index/goods/detail":
			return detail(get(p, "goodsId"), u);
		case "api/public/getMapUrlsWithScenery":
			return keyword(get(p, "keyword"));
		case "api/public/login":
			return signIn(get(p, "username"), get(p, "password"));
		case "api/public/sendCode":
			return sendCode(get(p, "mobile"));
		case "api/public/register":
		case "api/public/resetPassword":
			return account(r.endsWith("register"), get(p, "mobile"), get(p, "code"), get(p, "password"));
		case "api/user/addCollection":
			Good g = d.good(get(p, "goodsId"));
			if (g == null) {
				return fail("商品不存在");
			}
			if (!u.collections.contains(g.goodsId)) {
				u.collections.add(g.goodsId);
			}
			return ok("msg", "收藏成功");
		case "api/user/delCollection":
			return u.collections.remove(get(p, "goodsId")) ? ok("msg", "已取消收藏") : fail("没有收藏该商品");
		case "user/collection/collection":
			Map<String, Object> collections = new LinkedHashMap<>();
			for (String id : u.collections) {
				collections.put(id, m("Goods", goodsJson(d.good(id), null)));
			}
			return ok("collections", collections);
		case "api/cart/add":
			return addCart(u, p, false);
		case "user/cart/confirm":
			return addCart(u, p, true);
		case "user/cart/index":
			return cart(u);
		case "api/cart/editCar":
			return editCart(u, p);
		case "api/cart/del":
			return d.carts.removeIf(c -> c.uid.equals(u.uid) && list(p, "cartId").contains(c.cartId)) ? ok()
					: fail("购物车中没有该商品");
		case "api/cart/checkOrder":
			return checkOrder(u, list(p, "cartId"), get(p, "shipping"));
		case "user/order/lists":
			return orders(u, get(p, "status"));
		case "user/order/cancelOrder":
			return cancelOrder(d.order(u, get(p, "orderId")));
		case "user/order/delOrder":
			return deleteOrder(d.order(u, get(p, "orderId")));
		case "user/order/payOrder":
			return pay(u, get(p, "orderIds"));
		case "user/order/commentSave":
			return comment(u, d.order(u, get(p, "orderId")), list(p, "score"), list(p, "content"));
		case "api/user/changPassword":
			return changePassword(u, get(p, "oldpw"), get(p, "newpw"), get(p, "newpwc"));
		case "api/user/saveUser":
			if (get(p, "nickname").isEmpty()) {
				return fail("昵称不能为空");
			}
			u.nickname = get(p, "nickname");
			return ok("msg", "修改成功");
		case "api/basis/backSave":
			if (get(p, "content").isEmpty()) {
				return fail("反馈内容不能为空");
			}
			d.feedbacks.add(get(p, "content"));
			return ok("msg", "感谢您的反馈");
		default:
			return fail("没有这个接口");
		}
	}

	private Object config(Map<String, List<String>> p) {
		switch (get(p, "obj")) {
		case "goods.scenery":
			int n = Math.max(0, Math.min(num(get(p, "count"), d.sceneries.size()), d.sceneries.size()));
			return ok("list", d.sceneries.subList(0, n));
		case "goods.iosBannar":
			return ok("list", d.banners);
		case "about.about":
			return ok("list", d.about);
		default:
			return fail("没有这项配置");
		}
	}

	/** Goods within NEAR_KM of the code (or of the scenery the title names), by type and title words, sorted and paged. */
	private Object goodsList(Map<String, List<String>> p) {
		double[] at = GeoHash.decode(get(p, "code"));
		String type = get(p, "type"), title = get(p, "title").toLowerCase();
		for (ShopData.Scenery s : d.sceneries) {
			if (s.name.equalsIgnoreCase(title)) {
				at = GeoHash.decode(s.code);
				title = "";
			}
		}
		if (at == null) {
			return fail("地区编码无效");
		}
		Map<Good, Double> near = new LinkedHashMap<>();
		Map<String, Integer> counts = new HashMap<>();
		for (Good g : d.goods) {
			ShopData.Shop s = d.shop(g.storeId);
			double km = GeoHash.km(at[0], at[1], s.lat, s.lng);
			if (km <= NEAR_KM) {
				counts.merge(g.typeId, 1, Integer::sum);
				if ((type.isEmpty() || type.equals(g.typeId)) && matches(g, title)) {
					near.put(g, km);
				}
			}
		}
		String sort = get(p, "sort");
		Comparator<Good> by = Comparator.comparingDouble(g -> sort.equals("distance") ? near.get(g)
				: dbl(sort.equals("sales") ? g.sales : sort.equals("rental") ? g.rental : g.sort));
		by = by.thenComparingInt(g -> Integer.parseInt(g.goodsId));
		List<Good> sorted = new ArrayList<>(near.keySet());
		sorted.sort(get(p, "order").equalsIgnoreCase("desc") ? by.reversed() : by);
		int count = num(get(p, "count"), 10) > 0 ? num(get(p, "count"), 10) : 10;
		int page = Math.max(1, num(get(p, "page"), 1));
		List<Object> goods = new ArrayList<>();
		for (int i = (page - 1) * count; i < Math.min(sorted.size(), page * count); i++) {
			goods.add(goodsJson(sorted.get(i), near.get(sorted.get(i))));
		}
		List<Object> kinds = new ArrayList<>();
		for (ShopData.Type t : d.types) {
			kinds.add(m("typeId", t.typeId, "names", t.names, "goodsNums", "" + counts.getOrDefault(t.typeId, 0)));
		}
		return ok("goodsList", goods, "iosTypeList", kinds);
	}

	private static boolean matches(Good g, String title) {
		for (String w : title.split("\\s+")) {
			if (!w.isEmpty() && !(g.goodsName + " " + g.intro).toLowerCase().contains(w)) {
				return false;
			}
		}
		return true;
	}

	private Map<String, Object> goodsJson(Good g, Double km) {
		int n = 0;
		double sum = 0;
		for (ShopData.Comment c : d.comments) {
			if (c.goodsId.equals(g.goodsId)) {
				n++;
				sum += dbl(c.score);
			}
		}
		ShopData.Shop s = d.shop(g.storeId);
		return m("goodsId", g.goodsId, "goodsName", g.goodsName, "thumb", g.thumb, "FullThumb", IMG + g.thumb,
				"rental", g.rental, "deposit", g.deposit, "sales", g.sales, "sort", g.sort, "intro", g.intro,
				"typeId", g.typeId, "storeId", g.storeId, "createTime", g.createTime, "status", "1", "deleteFlag", "0",
				"AvgComment", "" + (n == 0 ? 0 : Math.max(0, Math.min(5, Math.round(sum / n)))),
				"commentScore", n == 0 ? "0" : fmt(sum / n), "commentUserNum", "" + n,
				"Distance", km == null ? "" : String.format(Locale.ROOT, "%.1fkm", km), "code", GeoHash.encode(s.lat, s.lng, 12));
	}

	private Object storeGoods(String storeId) {
		if (d.shop(storeId) == null) {
			return fail("店铺不存在");
		}
		Map<String, Object> goods = new LinkedHashMap<>();
		for (Good g : d.goods) {
			if (g.storeId.equals(storeId)) {
				goods.put(g.goodsId, goodsJson(g, null));
			}
		}
		return ok("storeGoods", goods);
	}

	private Object detail(String goodsId, User u) {
		Good g = d.good(goodsId);
		if (g == null) {
			return fail("商品不存在");
		}
		Map<String, Object> goods = goodsJson(g, null);
		goods.put("IsCollection", u != null && u.collections.contains(goodsId) ? "1" : "0");
		Map<String, Object> comments = new LinkedHashMap<>();
		for (int i = d.comments.size() - 1; i >= 0; i--) {
			if (d.comments.get(i).goodsId.equals(goodsId)) {
				comments.put(d.comments.get(i).goodsCommentId, d.comments.get(i));
			}
		}
		Map<String, Object> images = new LinkedHashMap<>();
		for (ShopData.Image i : d.images) {
			if (i.goodsId.equals(goodsId)) {
				images.put(i.goodsImageId, m("goodsImageId", i.goodsImageId, "goodsId", i.goodsId, "sort", i.sort,
						"url", i.url, "FullUrl", IMG + i.url, "createTime", i.createTime));
			}
		}
		goods.put("GoodsComment", comments);
		goods.put("GoodsImages", images.isEmpty() ? List.of() : images);
		return ok("goods", goods);
	}

	private Object keyword(String keyword) {
		List<Object> list = new ArrayList<>();
		for (ShopData.Scenery s : d.sceneries) {
			if (!keyword.isEmpty() && (s.name + " " + s.address).toLowerCase().contains(keyword.toLowerCase())) {
				list.add(m("code", s.code, "title", s.name, "address", s.address, "url", IMG + s.thumb));
			}
		}
		return ok("list", list);
	}

	// ---- cart and orders ----

	private Object addCart(User u, Map<String, List<String>> p, boolean confirm) {
		Good g = d.good(get(p, "goodsId"));
		if (g == null) {
			return fail("商品不存在");
		}
		Line c = new Line();
		String refusal = fill(c, p);
		if (refusal != null) {
			return fail(refusal);
		}
		if (c.start < ShopData.today()) {
			return fail("开始日期已过期，请重新选择日期");
		}
		for (Line l : d.carts) {
			if (!confirm && l.uid.equals(u.uid) && l.goodsId.equals(g.goodsId)) {
				return fail("该商品已在购物车中，是否重新选择日期？");
			}
		}
		c.cartId = d.newId();
		c.uid = u.uid;
		c.goodsId = g.goodsId;
		d.carts.add(c);
		return confirm ? ok("cartList", m(g.storeId, List.of(cartJson(c)))) : ok("msg", "加入成功");
	}

	/** Reads num, startDate and endDate into the line: the refusal text, or null. */
	private static String fill(Line c, Map<String, List<String>> p) {
		try {
			c.num = num(get(p, "num"), 1);
			c.start = ShopData.secs(get(p, "startDate"));
			c.end = ShopData.secs(get(p, "endDate"));
		} catch (RuntimeException e) {
			return "请选择租用日期";
		}
		if (c.num < 1) {
			return "数量至少为1";
		}
		return c.end <= c.start ? "归还日期必须晚于租用日期" : null;
	}

	private Map<String, Object> cartJson(Line c) {
		Good g = d.good(c.goodsId);
		return m("cartId", c.cartId, "storeId", g.storeId, "goodsId", g.goodsId, "num", "" + c.num,
				"startDate", "" + c.start, "endDate", "" + c.end, "days", "" + ShopData.days(c), "Goods", goodsJson(g, null));
	}

	private Object cart(User u) {
		Map<String, Map<String, Object>> stores = new LinkedHashMap<>();
		for (Line c : d.carts) {
			if (c.uid.equals(u.uid)) {
				ShopData.Shop s = d.shop(d.good(c.goodsId).storeId);
				stores.computeIfAbsent(s.storeId + "|" + s.title, k -> new LinkedHashMap<>()).put(c.cartId, cartJson(c));
			}
		}
		return ok("cartList", stores.isEmpty() ? List.of() : stores);
	}

	private Object editCart(User u, Map<String, List<String>> p) {
		for (Line c : d.carts) {
			if (c.uid.equals(u.uid) && c.cartId.equals(get(p, "cartId"))) {
				Line edit = new Line();
				String refusal = fill(edit, p);
				if (refusal != null) {
					return fail(refusal);
				}
				c.num = edit.num;
				c.start = edit.start;
				c.end = edit.end;
				return ok();
			}
		}
		return fail("购物车中没有该商品");
	}

	/** One order per store from the user's cart lines of those ids, which leave the cart. */
	private Object checkOrder(User u, List<String> cartIds, String shipping) {
		Map<String, Order> byStore = new LinkedHashMap<>();
		for (Iterator<Line> it = d.carts.iterator(); it.hasNext();) {
			Line c = it.next();
			if (c.uid.equals(u.uid) && cartIds.contains(c.cartId)) {
				it.remove();
				byStore.computeIfAbsent(d.good(c.goodsId).storeId, store -> {
					Order o = new Order();
					o.orderId = "" + d.nextOrderId++;
					o.uid = u.uid;
					o.storeId = store;
					o.consignee = u.nickname;
					o.mobile = u.mobile;
					o.shipping = shipping;
					o.status = 1;
					o.createTime = System.currentTimeMillis() / 1000;
					return o;
				}).lines.add(c);
			}
		}
		if (byStore.isEmpty()) {
			return fail("请选择要结算的商品");
		}
		List<Object> list = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		double total = 0;
		for (Order o : byStore.values()) {
			d.orders.add(o);
			List<String> names = new ArrayList<>();
			int n = 0;
			for (Line l : o.lines) {
				names.add(d.good(l.goodsId).goodsName);
				n += l.num;
			}
			list.add(m("orderId", o.orderId, "title", d.shop(o.storeId).title, "body", String.join("、", names),
					"images", IMG + d.good(o.lines.get(0).goodsId).thumb, "num", "" + n));
			ids.add(o.orderId);
			total += total(o);
		}
		return ok("ordList", list, "orderIds", String.join(",", ids), "total", fmt(total));
	}

	private double total(Order o) {
		double sum = 0;
		for (Line l : o.lines) {
			Good g = d.good(l.goodsId);
			sum += dbl(g.rental) * ShopData.days(l) * l.num + dbl(g.deposit) * l.num;
		}
		return sum;
	}

	private static String statusText(int status) {
		return switch (status) {
		case -1 -> "已取消";
		case 1 -> "未付款";
		case 2 -> "已付款";
		case 4 -> "待提货";
		case 5 -> "已归还";
		case 6 -> "已完成";
		case 11 -> "已评价";
		default -> "处理中";
		};
	}

	private Map<String, Object> orderJson(Order o) {
		ShopData.Shop s = d.shop(o.storeId);
		Map<String, Object> lines = new LinkedHashMap<>();
		List<Object> goodsList = new ArrayList<>();
		double rental = 0, deposit = 0;
		long start = Long.MAX_VALUE, end = 0;
		for (int i = 0; i < o.lines.size(); i++) {
			Line l = o.lines.get(i);
			Good g = d.good(l.goodsId);
			double r = dbl(g.rental) * ShopData.days(l) * l.num, dep = dbl(g.deposit) * l.num;
			rental += r;
			deposit += dep;
			start = Math.min(start, l.start);
			end = Math.max(end, l.end);
			String id = o.orderId + "_" + (i + 1);
			lines.put(id, m("orderGoodsId", id, "orderId", o.orderId, "goodsId", g.goodsId, "num", "" + l.num,
					"rental", fmt(r), "deposit", fmt(dep), "total", fmt(r + dep), "createTime", "" + o.createTime,
					"GoodsName", g.goodsName, "GoodsImages", IMG + g.thumb));
			goodsList.add(m("goodsName", g.goodsName, "num", "" + l.num));
		}
		return m("orderId", o.orderId, "paymentId", "", "storeId", o.storeId, "uid", o.uid,
				"totalAmount", fmt(rental + deposit), "payAmount", o.payTime > 0 ? fmt(rental + deposit) : "0",
				"deposit", fmt(deposit), "rental", fmt(rental), "freight", "0", "depReturn", "0", "shipping", o.shipping,
				"address", s.address, "mobile", o.mobile, "consignee", o.consignee, "expressNumber", o.expressNumber,
				"startDate", "" + start, "endDate", "" + end, "days", "" + Math.round((end - start) / 86400.0),
				"delayDays", "0", "deductAmount", "0", "retDate", "", "memo", "", "status", "" + o.status,
				"payTime", o.payTime > 0 ? "" + o.payTime : "", "createTime", "" + o.createTime,
				"OrderStatus", statusText(o.status),
				"Store", m("title", s.title, "contacts", s.contacts, "address", s.address, "telephone", s.telephone),
				"GoodsList", goodsList, "OrderGoods", lines);
	}

	/** status: 1 unpaid, pay = paid, 4 to collect, sucess = done and not yet reviewed, all. */
	private Object orders(User u, String status) {
		int want = status.equals("pay") ? 2 : status.equals("sucess") ? 6 : num(status, 0);
		List<Order> mine = new ArrayList<>();
		for (Order o : d.orders) {
			if (o.uid.equals(u.uid) && (status.equals("all") || o.status == want)) {
				mine.add(o);
			}
		}
		mine.sort(Comparator.comparingLong((Order o) -> o.createTime).thenComparingInt(o -> Integer.parseInt(o.orderId)).reversed());
		List<Object> list = new ArrayList<>();
		for (Order o : mine) {
			list.add(orderJson(o));
		}
		return ok("ordList", list);
	}

	private Object cancelOrder(Order o) {
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.status != 1 && o.status != 2 && o.status != 4) {
			return fail("该订单不能取消");
		}
		o.status = -1;
		return ok("msg", "订单已取消");
	}

	private Object deleteOrder(Order o) {
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.status != -1 && o.status != 6 && o.status != 11) {
			return fail("该订单不能删除");
		}
		d.orders.remove(o);
		return ok("msg", "订单已删除");
	}

	private Object pay(User u, String orderIds) {
		List<Order> list = new ArrayList<>();
		for (String id : orderIds.split(",")) {
			Order o = d.order(u, id.trim());
			if (o == null) {
				return fail("订单不存在");
			}
			if (o.status != 1) {
				return fail("订单" + o.orderId + statusText(o.status) + "，无需支付");
			}
			if (!list.contains(o)) {
				list.add(o);
			}
		}
		if (!paymentAccepted) {
			return fail("支付未完成");
		}
		for (Order o : list) {
			o.status = 2;
			o.payTime = System.currentTimeMillis() / 1000;
		}
		return ok("msg", "支付成功");
	}

	/** One comment per order line on its goods (score i and content i); the order becomes reviewed. */
	private Object comment(User u, Order o, List<String> scores, List<String> contents) {
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.status != 6) {
			return fail("该订单不能评价");
		}
		if (scores.isEmpty() || contents.isEmpty() || contents.get(0).trim().isEmpty()) {
			return fail("请填写评价内容并打分");
		}
		for (int i = 0; i < o.lines.size(); i++) {
			ShopData.Comment c = new ShopData.Comment();
			c.goodsCommentId = d.newId();
			c.goodsId = o.lines.get(i).goodsId;
			c.uid = u.uid;
			c.orderId = o.orderId;
			c.score = scores.get(Math.min(i, scores.size() - 1));
			c.content = contents.get(Math.min(i, contents.size() - 1));
			c.createTime = "" + System.currentTimeMillis() / 1000;
			c.CommentName = u.nickname;
			d.comments.add(c);
		}
		o.status = 11;
		return ok("msg", "评价成功");
	}

	// ---- accounts ----

	private Map<String, Object> signIn(String mobile, String password) {
		User u = d.userByMobile(mobile);
		if (u == null || !u.password.equals(password)) {
			return fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		d.tokens.put(token, u.uid);
		return ok("msg", "登录成功", "token", token, "user", m("uid", u.uid, "nickname", u.nickname, "mobile", u.mobile));
	}

	private Object sendCode(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			return fail("请输入有效的手机号码");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		d.codes.put(mobile, code);
		System.out.println("短信验证码 " + mobile + ": " + code);
		return ok("msg", "验证码已发送");
	}

	private Object account(boolean register, String mobile, String code, String password) {
		if (code.isEmpty() || !code.equals(d.codes.get(mobile))) {
			return fail("验证码错误");
		}
		User u = d.userByMobile(mobile);
		if (register && u != null) {
			return fail("该手机号已注册");
		}
		if (!register && u == null) {
			return fail("该手机号未注册");
		}
		if (password.length() < 6) {
			return fail("密码至少6位");
		}
		d.codes.remove(mobile);
		if (register) {
			u = new User();
			u.uid = d.newId();
			u.mobile = mobile;
			u.nickname = "用户" + mobile.substring(mobile.length() - 4);
			d.users.add(u);
		}
		u.password = password;
		return ok("msg", register ? "注册成功" : "密码已重置");
	}

	private Object changePassword(User u, String oldpw, String newpw, String newpwc) {
		if (!u.password.equals(oldpw)) {
			return fail("原密码错误");
		}
		if (newpw.length() < 6) {
			return fail("新密码至少6位");
		}
		if (!newpw.equals(newpwc)) {
			return fail("两次输入的新密码不一致");
		}
		u.password = newpw;
		return ok("msg", "修改成功");
	}

	// ---- helpers ----

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> map = m("retcode", "0", "msg", "操作成功");
		map.putAll(m(kv));
		return map;
	}

	private static Map<String, Object> fail(String msg) {
		return m("retcode", "1", "msg", msg);
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	private static String fmt(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** A 16x16 PNG of one colour taken from the path, so different pictures look different. */
	private static byte[] png(String path) throws IOException {
		int h = path.hashCode(), size = 16, row = 1 + size * 3;
		byte[] pixels = new byte[size * row];
		for (int i = 0; i < size * size; i++) {
			int o = (i / size) * row + 1 + (i % size) * 3;
			pixels[o] = (byte) (96 + (h & 127));
			pixels[o + 1] = (byte) (96 + ((h >> 7) & 127));
			pixels[o + 2] = (byte) (96 + ((h >> 14) & 127));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
			out.write(pixels);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(US_ASCII));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(US_ASCII));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
