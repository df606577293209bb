/*
 * Starts VideoPlayerActivity from the intents VideoLauncher sends, taken from the driver and
 * replayed through Robolectric, and checks the path given to the VideoView, the resume position,
 * what a pause saves and whether the side list is shown. A video start depends on the static
 * VideoPlayerActivity.videoList being set before it; a stream start carries only the stream's
 * path.
 */
package com.talrotra.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.StreamItem;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.VideoLauncher;
import com.videoplayer.diamond.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * The player, started as the lists and the stream page start it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void cleanUp() {
		driver.cleanUp();
	}

	private ActivityController<VideoPlayerActivity> launch(Intent started) {
		// setup drives the activity through create, start and resume and makes it visible, so its
		// views are ready to read.
		return Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
	}

	@Test
	public void playsTheListVideoFromItsPositionAndRecordsHistory() throws Exception {
		VideoItem first = driver.video("Movies", "a.mp4", false);
		VideoItem second = driver.video("Movies", "b.mp4", false);
		second.setPlayPosition(4000);
		// The static list is set before playVideo because the intent carries only index 1 into it.
		VideoPlayerActivity.videoList = Arrays.asList(first, second);
		driver.start();
		VideoLauncher.playVideo(driver.activity, second, 1);
		ActivityController<VideoPlayerActivity> player = launch(driver.nextStarted());
		VideoView video = (VideoView) player.get().findViewById(R.id.video_view);
		// The shadow records the path the player set: the item's folder joined with its title.
		assertEquals(second.getPath() + "/b.mp4", shadowOf(video).getVideoPath());
		assertEquals(4000, video.getCurrentPosition());

		// Seeking to 7000 and pausing writes that position and a recent date to the b.mp4 row.
		video.seekTo(7000);
		player.pause();
		List<VideoItem> saved = DbUtils.create(AppDriver.app()).findAll(Selector.from(VideoItem.class).where("title", "=", "b.mp4"));
		assertEquals(7000, saved.get(0).getPlayPosition());
		assertNotNull(saved.get(0).getRecentDate());

		ListView menu = (ListView) player.get().findViewById(R.id.video_menu);
		// Clicking row 0 of the side list switches the same VideoView to a.mp4.
		menu.getAdapter().getView(0, null, menu).performClick();
		assertEquals(first.getPath() + "/a.mp4", shadowOf(video).getVideoPath());
	}

	@Test
	public void playsAStreamWithNoList() {
		StreamItem stream = new StreamItem();
		stream.setPath("http://localhost:8080/live.m3u8");
		driver.start();
		VideoLauncher.playStream(driver.activity, stream);
		VideoPlayerActivity player = launch(driver.nextStarted()).get();
		assertEquals(stream.getPath(), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
		// With no list to choose from, the side menu is GONE.
		assertEquals(View.GONE, player.findViewById(R.id.video_menu).getVisibility());
	}
}
