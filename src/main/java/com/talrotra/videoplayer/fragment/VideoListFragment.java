/*
 * Shows the video list that the host activity passes in through updateVideos, and plays a tapped
 * video after the AdManager callback. updateVideos may run before or after the views exist; it
 * always stores the list and refreshes the adapter and empty view only once they are set. The
 * scroll direction shows or hides the main activity's floating button.
 */
package com.talrotra.videoplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrotra.videoplayer.activity.AdManager;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.adapter.VideoListAdapter2;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.VideoLauncher;

import io.vov.vitamio.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment {

	VideoListAdapter2 videoAdapter;
	View emptyView;
	List<VideoItem> videos = new ArrayList<VideoItem>();
	/**
	 * First visible position seen by the previous onScroll call, used to tell scroll direction.
	 */
	int lastFirstVisibleItem = 0;

	private void initViews(View v) {
		ListView lv = (ListView) v.findViewById(R.id.video_list);
		emptyView = v.findViewById(com.videoplayer.diamond.R.id.list_empty);

		// When the adapter sends message 0, the main activity is notified.
		videoAdapter = new VideoListAdapter2(getActivity(), videos, new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0)
					((MainActivity) getActivity()).notifyContentChanged();
			}
		});
		lv.setAdapter(videoAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int idx, long id) {
				final List<VideoItem> clickedVideos = videos;
				AdManager.show(getActivity(), new AdManager.AdCallback() {
					@Override
					public void onResult(int result) {
						// Playback starts 200 ms after the ad callback, from the list shown at the
						// click, so an updateVideos call in between does not change what idx indexes.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								VideoPlayerActivity.videoList = clickedVideos;
								VideoLauncher.playVideo(getContext(), clickedVideos.get(idx), idx);
							}
						}, 200);
					}
				});
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Hide the button while scrolling down, show it again when scrolling up
				if (lastFirstVisibleItem < firstVisibleItem) {
					((MainActivity) getActivity()).setFabVisible(false);

				} else if (lastFirstVisibleItem > firstVisibleItem) {
					((MainActivity) getActivity()).setFabVisible(true);
				}
				// Kept for the next call; when the position is unchanged, the button is left as it
				// is.
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
		// Uses the list stored by any updateVideos call made before the view was created.
		if (videos.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps a reference to the list it is given. Before onCreateView, videoAdapter and emptyView
	 * are null, so the list is only stored and initViews uses it later. Once emptyView exists, the
	 * list must not be null, since its size is read.
	 */
	public void updateVideos(List<VideoItem> videos) {
		this.videos = videos;
		if (videoAdapter != null) {
			videoAdapter.setVideoItems(this.videos);
		}
		if(emptyView!=null) {
			if (this.videos.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Has no message handling and is used only for the 200 ms playback delay.
	 */
	private Handler handler = new Handler() {
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.videoplayer.diamond.R.layout.fragment_video, null);
		initViews(view);
		return view;
	}
}
