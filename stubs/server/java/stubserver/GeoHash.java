// Stand-in for the app's PHP shop server (which cannot be had): geohash codes of the areas, goods and sceneries.
package stubserver;

/** Geohash encoding and decoding (base32, alternating longitude/latitude bits) and great-circle distance. */
public final class GeoHash {
	private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

	private GeoHash() {
	}

	public static String encode(double lat, double lng, int length) {
		double[] la = { -90, 90 }, ln = { -180, 180 };
		StringBuilder sb = new StringBuilder();
		boolean even = true;
		int bit = 0, ch = 0;
		while (sb.length() < length) {
			double[] r = even ? ln : la;
			double v = even ? lng : lat, mid = (r[0] + r[1]) / 2;
			ch <<= 1;
			if (v >= mid) {
				ch |= 1;
				r[0] = mid;
			} else {
				r[1] = mid;
			}
			even = !even;
			if (++bit == 5) {
				sb.append(BASE32.charAt(ch));
				bit = 0;
				ch = 0;
			}
		}
		return sb.toString();
	}

	/** The centre {lat, lng} of a geohash cell, or null when the text is not a geohash. */
	public static double[] decode(String hash) {
		if (hash == null || hash.isEmpty()) {
			return null;
		}
		double[] la = { -90, 90 }, ln = { -180, 180 };
		boolean even = true;
		for (char c : hash.toLowerCase().toCharArray()) {
			int cd = BASE32.indexOf(c);
			if (cd < 0) {
				return null;
			}
			for (int mask = 16; mask > 0; mask >>= 1) {
				double[] r = even ? ln : la;
				double mid = (r[0] + r[1]) / 2;
				if ((cd & mask) != 0) {
					r[0] = mid;
				} else {
					r[1] = mid;
				}
				even = !even;
			}
		}
		return new double[] { (la[0] + la[1]) / 2, (ln[0] + ln[1]) / 2 };
	}

	/** Distance in km between two points. */
	public static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
