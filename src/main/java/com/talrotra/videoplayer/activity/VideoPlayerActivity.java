package com.talrotra.videoplayer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.adapter.VideoMenuAdapter;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.VideoDao;

import java.sql.Date;
import java.util.List;

/**
 * Plays videoList from the index it is started with, beside that list, or one file or stream
 * address with no list. A list video is written to history when it starts, and its position when
 * the player pauses.
 */
public class VideoPlayerActivity extends Activity {
	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_NAME = "name";

	public static List<VideoItem> videoList;

	VideoView videoView;
	ListView menuList;
	VideoItem current;

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			savePosition();
			play((Integer) v.getTag(R.id.index));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		videoView = (VideoView) findViewById(R.id.video_view);
		menuList = (ListView) findViewById(R.id.video_menu);
		videoView.setMediaController(new MediaController(this));

		int index = getIntent().getIntExtra(EXTRA_INDEX, -1);
		if (index >= 0 && videoList != null) {
			play(index);
		} else {
			menuList.setVisibility(View.GONE);
			setTitle(getIntent().getStringExtra(EXTRA_NAME));
			videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
			videoView.start();
		}
	}

	/**
	 * Plays the list's video at index from its saved position and records it in history.
	 */
	private void play(int index) {
		current = videoList.get(index);
		current.setRecentDate(new Date(System.currentTimeMillis()));
		VideoDao.saveVideo(this, current);
		setTitle(current.getTitle());
		menuList.setAdapter(new VideoMenuAdapter(this, videoList, index, menuClickListener));
		menuList.setSelection(index);
		videoView.setVideoPath(current.getPath() + "/" + current.getTitle());
		videoView.seekTo(current.getPlayPosition());
		videoView.start();
	}

	private void savePosition() {
		if (current != null) {
			current.setPlayPosition(videoView.getCurrentPosition());
			VideoDao.saveVideo(this, current);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePosition();
		videoView.pause();
	}
}
