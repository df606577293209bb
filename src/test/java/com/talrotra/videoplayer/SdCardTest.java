/*
 * Opens the SD card browser after starting the app with one video at Movies/clip.mp4, then walks
 * the file list by name: into folders, up through "..", to the root and above it, into the video
 * and through the system picker. Names come from the adapter's FileEntry rows, and a tap goes to
 * the row holding that name at that moment. open runs before each test and cleanUp after it.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotra.videoplayer.bean.FileEntry;
import com.talrotra.videoplayer.fragment.SdCardFragment;
import com.videoplayer.diamond.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SD card browser, opened from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardTest {
	private final AppDriver driver = new AppDriver();
	/**
	 * The one video; its parent folder Movies sits directly under driver.home, as the ".." step in
	 * the first test relies on.
	 */
	private File video;

	@Before
	public void open() throws Exception {
		video = driver.file("Movies", "clip.mp4");
		driver.start();
		driver.drawer(R.id.nav_sdcard);
	}

	@After
	public void cleanUp() {
		driver.cleanUp();
	}

	private ListView files() {
		return driver.list(SdCardFragment.class, R.id.file_list);
	}

	private String path() {
		return ((TextView) driver.fragment(SdCardFragment.class).getView().findViewById(R.id.path_text)).getText().toString();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < files().getAdapter().getCount(); i++) {
			names.add(((FileEntry) files().getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private void tap(String name) {
		// indexOf returns -1 for a name that is not listed, so the name must be present when
		// tapped.
		AppDriver.tap(files(), names().indexOf(name));
	}

	/**
	 * Taps down from "/" (no volume is usable here) into the test's folder.
	 */
	private void goToMovies() {
		assertEquals("/", path());
		// Taps each segment of the folder's absolute path with the leading slash dropped: for
		// /a/b/Movies it taps a, b, then Movies.
		for (String segment : new File(video.getParentFile().getAbsolutePath()).toString().substring(1).split("/")) {
			tap(segment);
		}
		assertEquals(video.getParent(), path());
	}

	@Test
	public void tapsGoIntoFoldersAndBackUp() {
		goToMovies();
		// Inside a folder below the root, row 0 is the way up, "..".
		assertEquals("..", names().get(0));
		tap("..");
		assertEquals(driver.home.getAbsolutePath(), path());
		tap("Movies");
		// Back from Movies lands on the home folder, as ".." did.
		driver.back();
		assertEquals(driver.home.getAbsolutePath(), path());
		// A folder gone since it was listed shows only the way up.
		video.delete();
		video.getParentFile().delete();
		// With the file and folder deleted after listing, tapping Movies shows only "..".
		tap("Movies");
		assertEquals(Arrays.asList(".."), names());
		tap("..");
		// Back is pressed until the path reads "/" again.
		while (!path().equals("/")) {
			driver.back();
		}
		tap("..");
		// ".." at "/" gives an empty path, whose last row is the entry that opens the picker.
		assertEquals("", path());
		assertEquals("Open file from ..", names().get(names().size() - 1));
	}

	@Test
	public void aVideoThereStartsThePlayerOnItsPath() {
		goToMovies();
		tap("clip.mp4");
		// Opening a video passes its absolute path in the path extra.
		assertEquals(video.getAbsolutePath(), driver.nextStarted().getStringExtra("path"));
	}

	@Test
	public void thePickerIsAskedForVideoAndItsFileIsPlayed() {
		tap("..");
		tap("Open file from ..");
		ShadowActivity shadow = shadowOf(driver.activity);
		Intent picker = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("video/*", picker.getType());

		driver.fragment(SdCardFragment.class).getView().findViewById(R.id.open_btn).performClick();
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		// A file Uri returned from the chooser starts the player on that file's path.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		AppDriver.idle();
		Intent played = driver.nextStarted();
		assertEquals(video.getAbsolutePath(), played.getStringExtra("path"));
		assertTrue(played.getComponent().getClassName().endsWith("VideoPlayerActivity"));

		// Newer download pickers give "raw:" and the path in place of a numeric id.
		ProviderInfo downloads = new ProviderInfo();
		downloads.authority = "com.android.providers.downloads.documents";
		downloads.packageName = "com.android.providers.downloads";
		downloads.name = "DownloadStorageProvider";
		ShadowPackageManager packages = shadowOf(driver.activity.getPackageManager());
		packages.addOrUpdateProvider(downloads);
		// The package manager is given a provider for the downloads authority that answers the
		// documents interface, so the returned Uri is treated as a document Uri.
		packages.addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		driver.fragment(SdCardFragment.class).getView().findViewById(R.id.open_btn).performClick();
		chooser = shadow.getNextStartedActivityForResult().intent;
		// The document id is "raw:" followed by the path, and it must resolve to the same absolute
		// path as the file Uri above.
		shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, "raw:" + video.getAbsolutePath())));
		AppDriver.idle();
		assertEquals(video.getAbsolutePath(), driver.nextStarted().getStringExtra("path"));
	}
}
