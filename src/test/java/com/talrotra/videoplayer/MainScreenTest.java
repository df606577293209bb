/*
 * Exercises the main screen end to end through an AppDriver: files and database rows are set up
 * first, the activity is started either fresh with a scan or later from stored rows, then taps,
 * menus and the drawer are driven and the lists, files, database rows and started intents are
 * checked. Each test gets its own driver, whose cleanUp runs after the test. The list helpers look
 * the list view up again on every call instead of keeping one, so each check reads the list as it
 * is at that moment.
 */
package com.talrotra.videoplayer;

import static com.talrotra.videoplayer.AppDriver.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.adapter.FolderAdapter;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.VideoDao;
import com.talrotra.videoplayer.database.VideoLauncher;
import com.talrotra.videoplayer.fragment.FolderFragment;
import com.talrotra.videoplayer.fragment.HistoryFragment;
import com.talrotra.videoplayer.fragment.VideoListFragment;
import com.talrotra.videoplayer.fragment.VideoPagesFragment;
import com.videoplayer.diamond.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.Date;
import java.util.Arrays;

/**
 * The main screen's jobs, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * JUnit builds a new instance for each test, so every test starts with its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void cleanUp() {
		driver.cleanUp();
	}

	/**
	 * Videos and folders share the id R.id.video_list, so the fragment class is what picks the
	 * list.
	 */
	private ListView videos() {
		return driver.list(VideoListFragment.class, R.id.video_list);
	}

	private ListView folders() {
		return driver.list(FolderFragment.class, R.id.video_list);
	}

	@Test
	public void freshStartScansStorageIntoTheLists() throws Exception {
		// Files are made before startFresh so the scan finds them; the dot-prefixed name with the
		// suffix is the private form and must stay out of the video list.
		File file = driver.file("Scanned", "found-by-scan.mp4");
		driver.file("Scanned", ".hidden.mp4#vvuu#");
		driver.startFresh();
		// The loading background is still visible right after the start, before awaitScan, while
		// the scan has not yet filled the lists.
		assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.loading_bg).getVisibility());
		driver.awaitScan();
		assertTrue(titles(videos()).contains(file.getName()));
		assertFalse(titles(videos()).contains(".hidden.mp4#vvuu#"));
		assertTrue(titles(folders()).contains("Scanned"));
	}

	@Test
	public void scanThatOutlivesItsScreenStillSaves() throws Exception {
		driver.file("Scanned", "saved-after-leaving.mp4");
		// The activity is built directly rather than through the driver so the test can tear the
		// screen down while its scan may still be running.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		VideoPagesFragment pages = (VideoPagesFragment) screen.get().getSupportFragmentManager().findFragmentByTag("VIDEO");
		screen.pause().stop().destroy();
		// Polls every 200 ms for at most ten minutes (10 * 60 * 1000 = 600000 ms), idling the main
		// looper each time so work posted back to it can run; the loop stops as soon as isScanning
		// is false.
		for (long end = System.currentTimeMillis() + 10 * 60 * 1000; pages.isScanning() && System.currentTimeMillis() < end; ) {
			Thread.sleep(200);
			AppDriver.idle();
		}
		// The initialed flag and exactly one row for the file show the scan saved its results
		// after the screen was destroyed.
		assertTrue(VideoLauncher.getBoolean(AppDriver.app(), "initialed", false));
		assertEquals(1, DbUtils.create(AppDriver.app()).findAll(Selector.from(VideoItem.class).where("title", "=", "saved-after-leaving.mp4")).size());
	}

	@Test
	public void fabRescansAndKeepsHistory() throws Exception {
		VideoItem played = driver.video("Movies", "played.mp4", false);
		// A recent date and a play position make this row a history entry; the rescan must keep
		// both values.
		played.setRecentDate(new Date(5000));
		played.setPlayPosition(1234);
		DbUtils.create(AppDriver.app()).saveOrUpdate(played);
		// start, unlike startFresh, loads stored rows, so a file created after it is not listed
		// until the next scan.
		driver.start();
		assertFalse(titles(videos()).contains("new.mp4"));
		driver.file("Later", "new.mp4");
		// The floating button starts the rescan that finds new.mp4.
		driver.activity.findViewById(R.id.fab).performClick();
		driver.awaitScan();
		assertTrue(titles(videos()).contains("new.mp4"));
		// Row 0 of the history list is the only played video, and it must keep its position of
		// 1234.
		VideoItem kept = (VideoItem) driver.list(HistoryFragment.class, R.id.video_list).getAdapter().getItem(0);
		assertEquals("played.mp4", kept.getTitle());
		assertEquals(1234, kept.getPlayPosition());
	}

	@Test
	public void laterStartLoadsNonPrivateVideosByTitle() throws Exception {
		// Rows are stored out of order so the listed order a.mp4, b.mp4 shows the list sorts by
		// title; the private row must appear in neither list.
		driver.video("Movies", "b.mp4", false);
		driver.video("Movies", "a.mp4", false);
		driver.video("Movies", ".c.mp4#vvuu#", true);
		driver.start();
		assertEquals(Arrays.asList("a.mp4", "b.mp4"), titles(videos()));
		assertEquals(Arrays.asList("Movies"), titles(folders()));
		// The first folder row is built straight from the adapter to read its count text: two
		// non-private videos give "2 Videos".
		View row = folders().getAdapter().getView(0, null, folders());
		assertEquals("2 Videos", ((android.widget.TextView) row.findViewById(R.id.child_num)).getText().toString());
	}

	@Test
	public void folderOpensPlaysAndBackReturns() throws Exception {
		VideoItem one = driver.video("Clips", "one.mp4", false);
		driver.video("Clips", "two.mp4", false);
		driver.start();
		// Tapping the folder gives the same list view the folder's videos, so its titles become
		// one.mp4 and two.mp4.
		AppDriver.tap(folders(), 0);
		assertEquals(Arrays.asList("one.mp4", "two.mp4"), titles(folders()));
		AppDriver.tap(folders(), 1);
		// The intent carries an index into the static VideoPlayerActivity.videoList, and index 1
		// must name two.mp4.
		Intent intent = driver.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("two.mp4", VideoPlayerActivity.videoList.get(intent.getIntExtra("index", -1)).getTitle());

		// A reload that shortens the folder during the ad step leaves the tapped video to play.
		ListView list = folders();
		// No idling follows this click, so the delete and the change notice run before the player
		// starts; idleFor(300) then lets the start through.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		VideoDao.deleteVideo(driver.activity, one);
		driver.activity.notifyContentChanged();
		AppDriver.idleFor(300);
		assertEquals("two.mp4", VideoPlayerActivity.videoList.get(driver.nextStarted().getIntExtra("index", -1)).getTitle());
		// Back leaves the opened folder: the list holds a FolderAdapter again with the single
		// folder.
		driver.back();
		assertTrue(folders().getAdapter() instanceof FolderAdapter);
		assertEquals(Arrays.asList("Clips"), titles(folders()));
	}

	@Test
	public void tapInVideosPlaysThatVideo() throws Exception {
		driver.video("Movies", "a.mp4", false);
		driver.video("Movies", "b.mp4", false);
		driver.start();
		// Row 1 in title order is b.mp4, and the intent's index 1 points straight into the static
		// videoList.
		AppDriver.tap(videos(), 1);
		Intent intent = driver.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index", -1));
		assertEquals("b.mp4", VideoPlayerActivity.videoList.get(1).getTitle());

		// A search that replaces the list during the ad step leaves the tapped video to play.
		ListView list = videos();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// After this search the visible list holds only a.mp4, so a start that still names b.mp4
		// shows the player's list was fixed at the tap.
		driver.fragment(VideoPagesFragment.class).search("a.mp4");
		AppDriver.idleFor(300);
		assertEquals("b.mp4", VideoPlayerActivity.videoList.get(driver.nextStarted().getIntExtra("index", -1)).getTitle());
	}

	@Test
	public void rowActionsChangeTheFiles() throws Exception {
		VideoItem keep = driver.video("Movies", "a.mp4", false);
		driver.video("Movies", "b.mp4", false);
		driver.video("Movies", "c.mp4", false);
		// The item's path is the folder holding the file, which the File checks below join with
		// each name.
		File folder = new File(keep.getPath());
		driver.start();

		// In the rename dialog the negative button applies the change; the typed z gains the .mp4
		// extension, and z.mp4 sorts to the end of the list.
		AppDriver.rowAction(videos(), 0, R.id.rename);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text)).setText("z");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertTrue(new File(folder, "z.mp4").exists());
		assertFalse(new File(folder, "a.mp4").exists());
		assertEquals(Arrays.asList("b.mp4", "c.mp4", "z.mp4"), titles(videos()));

		// Hide needs no dialog: it renames b.mp4 to the dot-prefixed private form and drops it
		// from the list.
		AppDriver.rowAction(videos(), 0, R.id.hide);
		assertTrue(new File(folder, ".b.mp4#vvuu#").exists());
		assertEquals(Arrays.asList("c.mp4", "z.mp4"), titles(videos()));

		AppDriver.rowAction(videos(), 0, R.id.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertFalse(new File(folder, "c.mp4").exists());
		assertEquals(Arrays.asList("z.mp4"), titles(videos()));
		// Two records remain, the hidden b and z.mp4, so the delete removed only the c row.
		assertEquals(2, DbUtils.create(AppDriver.app()).findAll(Selector.from(VideoItem.class)).size());

		((VideoItem) videos().getAdapter().getItem(0)).setPlayPosition(5000);
		AppDriver.rowAction(videos(), 0, R.id.replay);
		Intent play = driver.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, VideoPlayerActivity.videoList.get(0).getPlayPosition());

		AppDriver.rowAction(videos(), 0, R.id.share);
		// Share starts a chooser whose EXTRA_INTENT is the SEND intent carrying z.mp4's file Uri.
		Intent share = driver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(folder, "z.mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// A file that cannot be deleted, here a folder that holds a file, keeps its row and record.
		new File(folder, "z.mp4").delete();
		// A file created under Movies/z.mp4 turns that path into a non-empty folder, which
		// File.delete will not remove.
		driver.file("Movies/z.mp4", "inside");
		AppDriver.rowAction(videos(), 0, R.id.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		// The failed delete shows the toast and leaves both the row and the two records in place.
		assertEquals("The file could not be deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("z.mp4"), titles(videos()));
		assertEquals(2, DbUtils.create(AppDriver.app()).findAll(Selector.from(VideoItem.class)).size());
	}

	@Test
	public void historyListsPlayedVideosAndClearEmptiesIt() throws Exception {
		// Dates 1000 and 2000 put new.mp4 before old.mp4 in history; never.mp4 has no date and
		// must not appear there.
		VideoItem old = driver.video("Movies", "old.mp4", false);
		old.setRecentDate(new Date(1000));
		DbUtils.create(AppDriver.app()).saveOrUpdate(old);
		driver.video("Movies", "never.mp4", false);
		VideoItem played = driver.video("Movies", "new.mp4", false);
		played.setRecentDate(new Date(2000));
		DbUtils.create(AppDriver.app()).saveOrUpdate(played);
		driver.start();
		ListView history = driver.list(HistoryFragment.class, R.id.video_list);
		assertEquals(Arrays.asList("new.mp4", "old.mp4"), titles(history));
		// Clearing history empties only the history list; all three videos stay in the video list.
		driver.menu(R.id.action_delete);
		assertEquals(0, driver.list(HistoryFragment.class, R.id.video_list).getAdapter().getCount());
		assertEquals(3, titles(videos()).size());
	}

	@Test
	public void searchFiltersByTitleAndClosingRestores() throws Exception {
		driver.video("Movies", "Holiday.mp4", false);
		driver.video("Movies", "work.mp4", false);
		driver.start();
		MenuItem search = ((Toolbar) driver.activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
		// The search item is expanded first so its SearchView is live; the query HOLI matches
		// Holiday.mp4 regardless of case.
		MenuItemCompat.expandActionView(search);
		((SearchView) MenuItemCompat.getActionView(search)).setQuery("HOLI", false);
		AppDriver.idle();
		assertEquals(Arrays.asList("Holiday.mp4"), titles(videos()));
		// Collapsing the search view brings back the full list in title order.
		MenuItemCompat.collapseActionView(search);
		AppDriver.idle();
		assertEquals(Arrays.asList("Holiday.mp4", "work.mp4"), titles(videos()));
	}

	@Test
	public void shareAppSendsTheStoreLink() {
		driver.start();
		driver.drawer(R.id.nav_share);
		Intent share = driver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text must end with id= followed by the app's own package name.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + driver.activity.getPackageName()));
	}

	@Test
	public void removeAdsGoOpensTheStorePage() {
		driver.start();
		driver.drawer(R.id.nav_vip);
		// The positive button in the remove-ads dialog must start a view of the market page for
		// the premium package.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertEquals(Uri.parse("market://details?id=com.video.player.premium"), driver.nextStarted().getData());
	}

	@Test
	public void backClosesDrawerThenOverlayThenAsksBeforeExit() {
		driver.start();
		DrawerLayout drawer = (DrawerLayout) driver.activity.findViewById(R.id.drawer_layout);
		// Opening without animation makes the drawer open at once, while the back press closes it
		// with an animation.
		drawer.openDrawer(GravityCompat.START, false);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		driver.back();
		// The drawer slides on each frame that draws it.
		for (int frame = 0; frame < 100 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
			drawer.computeScroll();
			AppDriver.idleFor(20);
		}
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		// Opening the stream page pushes one back stack entry; back pops it and restores the
		// title, and a further back shows the exit dialog.
		driver.drawer(R.id.nav_stream);
		assertEquals(1, driver.activity.getSupportFragmentManager().getBackStackEntryCount());
		driver.back();
		assertEquals(0, driver.activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("Video Player", ((Toolbar) driver.activity.findViewById(R.id.toolbar)).getTitle());
		driver.back();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
