/*
 * Starts the main screen under Robolectric on a 360x640 dp xhdpi screen with native graphics,
 * prints the toolbar title and each tab's row count, and writes the rendered window to a PNG. The
 * driver starts the app fresh and waits for the first scan before anything is read, so the counts
 * come from scanned storage.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.talrotra.videoplayer.fragment.FolderFragment;
import com.talrotra.videoplayer.fragment.HistoryFragment;
import com.talrotra.videoplayer.fragment.VideoListFragment;
import com.videoplayer.diamond.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not a test): starts MainActivity as a fresh install does, waits for the first
 * scan, prints what the screen shows and saves a picture of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver();
		driver.startFresh();
		driver.awaitScan();
		// One more second of idle time lets work posted after the scan finish before views are
		// read and drawn.
		AppDriver.idleFor(1000);
		System.out.println("Toolbar: " + ((Toolbar) driver.activity.findViewById(R.id.toolbar)).getTitle());
		TabLayout tabs = (TabLayout) driver.activity.findViewById(R.id.tabs);
		Class<?>[] pages = {FolderFragment.class, VideoListFragment.class, HistoryFragment.class};
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// Tab i is read from the fragment at pages[i], in folder, videos, history order;
			// asSubclass only narrows the Class so the driver's list lookup accepts it.
			ListView list = driver.list(pages[i].asSubclass(android.support.v4.app.Fragment.class), R.id.video_list);
			System.out.println("Tab " + tabs.getTabAt(i).getText() + ": " + list.getAdapter().getCount() + " rows");
		}
		View window = driver.activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and drawing the decor view onto its
		// canvas renders the whole window.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/app-start.png");
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(tabs);
		System.out.println("Picture: target/app-start.png");
	}
}
