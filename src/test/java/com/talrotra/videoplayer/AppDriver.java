/*
 * Drives the app under Robolectric. start or startFresh builds MainActivity and sets activity,
 * which every view helper needs first. file and video create files under home and rows in the
 * database. Each action helper then runs the main looper, so posted work finishes before the test
 * checks its results. cleanUp removes home.
 */
package com.talrotra.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.FolderItem;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.VideoLauncher;
import com.videoplayer.diamond.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does: starts MainActivity, makes video files in a folder of its own
 * under the user's home folder, and reaches views, menus and lists.
 */
public class AppDriver {
	/**
	 * nanoTime in the name gives each driver a folder of its own, so tests do not see each other's
	 * files.
	 */
	public final File home = new File(System.getProperty("user.home"), "vp-test-" + System.nanoTime());
	public MainActivity activity;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the app as an installed one whose scan has run already.
	 */
	public MainActivity start() {
		VideoLauncher.putBoolean(app(), "initialed", true);
		return startFresh();
	}

	public MainActivity startFresh() {
		// setup takes the activity through create, start and resume; the stored "initialed" flag
		// is left as it is.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		// Moves the looper's clock ahead so that tasks posted with a delay run; idle alone runs
		// only the tasks that are due now.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	public File file(String folder, String name) throws Exception {
		File file = new File(new File(home, folder), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Writes 100 zero bytes, so every file made here has a length of 100.
		out.write(new byte[100]);
		out.close();
		return file;
	}

	/**
	 * A video file and its row in the database, as a scan leaves them.
	 */
	public VideoItem video(String folder, String name, boolean hidden) throws Exception {
		File file = file(folder, name);
		VideoItem item = new VideoItem();
		item.setTitle(name);
		item.setPath(file.getParent());
		item.setSize(file.length());
		item.setModifyDate(new Date(file.lastModified()));
		item.setPrivate(hidden);
		// recentDate stays null, so the row is saved as a video that has not been played.
		DbUtils.create(app()).saveOrUpdate(item);
		return item;
	}

	public void cleanUp() {
		delete(home);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first because File.delete fails on a folder that is not empty;
		// listFiles gives null for a plain file, which ends the descent.
		file.delete();
	}

	public <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// The class must match exactly, so asking for VideoListFragment does not return a
			// HistoryFragment, which extends it.
			if (fragment != null && fragment.getClass() == type) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	public ListView list(Class<? extends Fragment> type, int id) {
		return (ListView) fragment(type).getView().findViewById(id);
	}

	/**
	 * Lets the main looper run until the scan's overlay is gone; the scan thread ends before it.
	 */
	public void awaitScan() throws InterruptedException {
		View overlay = activity.findViewById(R.id.loading_bg);
		long end = System.currentTimeMillis() + 10 * 60 * 1000;
		// The scan runs off the main thread, so real time must pass. Each 200 ms sleep is followed
		// by a looper run, for at most ten minutes (600,000 ms).
		while (overlay.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			idle();
		}
		idle();
	}

	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Every item must be a VideoItem or a FolderItem; anything else fails the cast.
			titles.add(item instanceof VideoItem ? ((VideoItem) item).getTitle() : ((FolderItem) item).getName());
		}
		return titles;
	}

	public void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Taps a row of a list.
	 */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// 300 ms covers the 200 ms that FolderFragment waits after the ad callback before it
		// starts the player.
		idleFor(300);
	}

	/**
	 * Opens the row menu of a video row and chooses an entry of it.
	 */
	public static void rowAction(ListView list, int position, int action) throws Exception {
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.more_btn).performClick();
		// After the more button is clicked, the adapter's private menuItemListener is read by
		// reflection and called with a RoboMenuItem of the given id, as a choice in the popup
		// would call it.
		Field field = list.getAdapter().getClass().getDeclaredField("menuItemListener");
		field.setAccessible(true);
		((android.support.v7.widget.PopupMenu.OnMenuItemClickListener) field.get(list.getAdapter()))
				.onMenuItemClick(new RoboMenuItem(action));
		idle();
	}

	public void drawer(int id) {
		NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
		navigation.getMenu().performIdentifierAction(id, 0);
		idle();
	}

	public void menu(int id) {
		MenuItem item = new RoboMenuItem(id);
		activity.onOptionsItemSelected(item);
		idle();
	}

	public Intent nextStarted() {
		// Robolectric removes the intent it returns, so each call gives the next started activity,
		// or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
