package com.talrotra.videoplayer.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File name rules: video detection by extension, hidden (private) names, sizes, and the paths
 * behind document URIs. A hidden name is "." + the display name + "#vvuu#".
 */
public class FileUtils {
	private static final String HIDDEN_MARK = "#vvuu#";
	private static final Set<String> videoExtensions = new HashSet<String>(Arrays.asList(
			"mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi", "mov", "wmv", "flv", "mpg", "mpeg", "ts", "vob", "rmvb", "rm", "asf"));

	public static boolean isVideoFile(File file) {
		return file.isFile() && isVideoFile(file.getName());
	}

	public static boolean isVideoFile(String name) {
		return videoExtensions.contains(getExtension(name).toLowerCase(Locale.US));
	}

	public static boolean isPrivateFile(File file) {
		return isHiddenName(file.getName());
	}

	private static boolean isHiddenName(String name) {
		return name.startsWith(".") && name.contains(HIDDEN_MARK);
	}

	/**
	 * "" for a blank name or one that is hidden already.
	 */
	public static String getHiddenName(String name) {
		if (name == null || name.trim().equals("") || isHiddenName(name)) {
			return "";
		}
		return "." + name + HIDDEN_MARK;
	}

	/**
	 * The inverse of getHiddenName: "" for a name that is not hidden.
	 */
	public static String getDisplayName(String hiddenName) {
		if (hiddenName == null || !hiddenName.startsWith(".") || !hiddenName.endsWith(HIDDEN_MARK)) {
			return "";
		}
		return hiddenName.substring(1, hiddenName.length() - HIDDEN_MARK.length());
	}

	public static String getBaseName(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String formatSize(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * The "_data" column of the first row that the query gives; null when there is none.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
