/*
 * Measures and clears the app's internal cache folder, plus the external one only while external
 * storage reports MEDIA_MOUNTED. Both jobs walk the folder tree recursively. getTotalCacheSize
 * adds up the byte counts and formats the total with getFormatSize.
 */
package com.example.accountquwanma.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's cache folders (internal, and external when mounted).
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		// listFiles returns null for a plain file, so the recursion ends there and adds that
		// file's own length.
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			deleteContents(f);
			// Children are deleted first, because File.delete fails on a folder that is not empty.
			// The folder passed in at the top level stays.
			f.delete();
		}
	}

	/**
	 * Divides by 1024 until the value is under 1024 of the next unit. For example, 1536 bytes
	 * gives 1.5 kb, shown as "1.5KB". Anything under 1024 bytes shows as "0K".
	 */
	public static String getFormatSize(double size) {
		DecimalFormat df = new DecimalFormat("0.##");
		double kb = size / 1024;
		if (kb < 1) {
			return "0K";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return df.format(kb) + "KB";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return df.format(mb) + "MB";
		}
		return df.format(gb) + "GB";
	}
}
