package com.example.accountquwanma.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts and timestamps. Timestamps are seconds unless a method says millis.
 */
public class DataUtil {

	/** "yyyy-MM-dd" to seconds, as text; null when the text is no such date. */
	public static String getTime(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()).getTime() / 1000 + "";
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Seconds to "yyyy-MM-dd". */
	public static String stringToDate3(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(seconds) * 1000));
	}

	/** Millis to "yyyy-MM-dd". */
	public static String stringToDate4(String millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
	}

	/** Seconds to a display date such as "12月16日". */
	public static String stringToDate5(String seconds) {
		return new SimpleDateFormat("MM月dd日").format(new Date(Long.parseLong(seconds) * 1000));
	}
}
