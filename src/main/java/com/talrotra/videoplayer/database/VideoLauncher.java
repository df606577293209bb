/*
 * Static helpers that build and start intents. A list index or a single path goes to
 * VideoPlayerActivity through its extras, a file or the app's store address goes to a share
 * chooser, and the store page opens by package name. The class also reads and writes boolean and
 * string values in the default shared preferences, and each setter writes with commit at once.
 */
package com.talrotra.videoplayer.database;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.StreamItem;
import com.talrotra.videoplayer.bean.VideoItem;

import java.io.File;

/**
 * Starts the player, the share chooser and the store, and keeps the app's settings in the default
 * shared preferences.
 */
public class VideoLauncher {
	private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static String getPreference(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPreference(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Plays VideoPlayerActivity.videoList from index; the caller has set the list.
	 */
	public static void playVideo(Context context, VideoItem item, int index) {
		// Only the index travels in the intent, and item is not read. With a negative index or a
		// null videoList, the player falls back to its path extra, which is absent here.
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(VideoPlayerActivity.EXTRA_INDEX, index);
		context.startActivity(intent);
	}

	public static void launchVideo(Context context, String path, String name) {
		// No index extra is put, so the player reads -1 and plays this path alone with its list
		// hidden.
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(VideoPlayerActivity.EXTRA_PATH, path);
		intent.putExtra(VideoPlayerActivity.EXTRA_NAME, name);
		context.startActivity(intent);
	}

	public static void playStream(Context context, StreamItem item) {
		// The address doubles as the name, so the player's title shows the address.
		launchVideo(context, item.getPath(), item.getPath());
	}

	public static void share(Context context, VideoItem item) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("video/*");
		// The file is rebuilt as path + "/" + title, because VideoItem keeps the folder and the
		// file name apart.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getPath() + "/" + item.getTitle())));
		context.startActivity(Intent.createChooser(intent, "Share"));
	}

	public static void shareApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The shared text is the store web address followed by this app's package name.
		intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, "Share"));
	}

	/**
	 * Opens the store app's page, or the web page when no store app answers.
	 */
	public static void openMarket(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK + packageName)));
		}
	}
}
