// Stand-in for the app's PHP shop server (which cannot be had): its data, kept in memory.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The shop's data in memory: a fresh copy of stubserver/seed.json, changed by the requests. */
final class ShopData {
	static class City { String names, code; }
	static class Type { String typeId, names; }
	static class Shop { String storeId, title, contacts, address, telephone; double lat, lng; }
	static class Good { String goodsId, goodsName, thumb, rental, deposit, sales, sort, intro, typeId, storeId, createTime; }
	static class Image { String goodsImageId, goodsId, sort, url, createTime; }
	static class Comment { String goodsCommentId, goodsId, uid, orderId, content, score, createTime, CommentName; }
	static class Banner { String name, url, m_img, img; }
	static class Scenery { String code, name, address, introduction, thumb; }
	static class User { String uid, mobile, password, nickname; List<String> collections = new ArrayList<>(); }
	/** A cart line, or a line of an order (then cartId and uid are unused). Dates in seconds. */
	static class Line { String cartId, uid, goodsId; int num, startOffset, days; long start, end; }
	static class Order {
		String orderId, uid, storeId, consignee, mobile, expressNumber = "", shipping = "2";
		int status, startOffset, days;
		long createTime, payTime;
		List<Line> lines = new ArrayList<>();
	}

	List<City> cities;
	List<Type> types;
	List<Shop> stores;
	List<Good> goods;
	List<Image> images;
	List<Comment> comments;
	List<Banner> banners;
	List<Scenery> sceneries;
	String about;
	List<User> users;
	List<Order> orders;
	List<Line> carts;
	transient List<String> feedbacks = new ArrayList<>();
	transient Map<String, String> tokens = new HashMap<>();
	transient Map<String, String> codes = new HashMap<>();
	transient int nextOrderId = 1001, nextId = 5000;

	static ShopData load() {
		try (Reader r = new InputStreamReader(ShopData.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			ShopData d = new Gson().fromJson(r, ShopData.class);
			for (Good g : d.goods) {
				g.createTime = secs(g.createTime) + "";
			}
			for (Image i : d.images) {
				i.createTime = secs(i.createTime) + "";
			}
			for (Comment c : d.comments) {
				c.createTime = secs(c.createTime) + "";
			}
			for (Line c : d.carts) {
				place(c, c.startOffset, c.days);
			}
			for (Order o : d.orders) {
				User u = d.user(o.uid);
				o.consignee = u.nickname;
				o.mobile = u.mobile;
				for (Line l : o.lines) {
					place(l, o.startOffset, o.days);
				}
				o.createTime = Math.min(o.lines.get(0).start, today()) - 2 * 86400 + 36000;
				o.payTime = o.status >= 2 ? o.createTime + 3600 : 0;
				d.nextOrderId = Math.max(d.nextOrderId, Integer.parseInt(o.orderId) + 1);
			}
			return d;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read stubserver/seed.json", e);
		}
	}

	private static void place(Line l, int startOffset, int days) {
		LocalDate day = LocalDate.now().plusDays(startOffset);
		l.start = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		l.end = day.plusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** "yyyy-MM-dd" (trailing space allowed) or seconds to seconds at the start of that day. */
	static long secs(String date) {
		String s = date.trim();
		if (s.matches("\\d+")) {
			return Long.parseLong(s);
		}
		return LocalDate.parse(s).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	static long today() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	static int days(Line l) {
		return (int) Math.round((l.end - l.start) / 86400.0);
	}

	String newId() {
		return "" + nextId++;
	}

	User user(String uid) {
		for (User u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	Good good(String id) {
		for (Good g : goods) {
			if (g.goodsId.equals(id)) {
				return g;
			}
		}
		return null;
	}

	Shop shop(String id) {
		for (Shop s : stores) {
			if (s.storeId.equals(id)) {
				return s;
			}
		}
		return null;
	}

	Order order(User u, String id) {
		for (Order o : orders) {
			if (o.orderId.equals(id) && o.uid.equals(u.uid)) {
				return o;
			}
		}
		return null;
	}
}
