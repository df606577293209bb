package com.talrotra.videoplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.activity.AdManager;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.adapter.FolderAdapter;
import com.talrotra.videoplayer.adapter.VideoListAdapter2;
import com.talrotra.videoplayer.bean.FolderItem;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.VideoLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the folders that hold videos, by path; tapping one shows its videos in the same list
 * until backToFolders.
 */
public class FolderFragment extends Fragment {

	ListView listView;
	View emptyView;
	FolderAdapter folderAdapter;
	VideoListAdapter2 videoAdapter;
	List<FolderItem> folders = new ArrayList<FolderItem>();
	HashMap<String, List<VideoItem>> videosByFolder = new HashMap<String, List<VideoItem>>();
	// The folder whose videos are shown, or null while the folders are.
	String openFolder = null;

	private Handler handler = new Handler() {
	};

	private void initViews(View v) {
		listView = (ListView) v.findViewById(R.id.video_list);
		emptyView = v.findViewById(R.id.list_empty);
		folderAdapter = new FolderAdapter(getActivity(), folders);
		videoAdapter = new VideoListAdapter2(getActivity(), new ArrayList<VideoItem>(), new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0)
					((MainActivity) getActivity()).notifyContentChanged();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int idx, long id) {
				if (openFolder == null) {
					showFolder(folders.get(idx).getPath());
					return;
				}
				// The list shown at the click, so a reload in between does not change what idx indexes.
				final List<VideoItem> videos = videoAdapter.getVideoItems();
				AdManager.show(getActivity(), new AdManager.AdCallback() {
					@Override
					public void onResult(int result) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								VideoPlayerActivity.videoList = videos;
								VideoLauncher.playVideo(getContext(), videos.get(idx), idx);
							}
						}, 200);
					}
				});
			}
		});
		showFolder(openFolder);
	}

	/**
	 * Shows the videos of the folder at path, or the folders when path is null.
	 */
	private void showFolder(String path) {
		openFolder = path;
		if (path == null) {
			listView.setAdapter(folderAdapter);
			emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
		} else {
			List<VideoItem> videos = videosByFolder.get(path);
			videoAdapter.setVideoItems(videos == null ? new ArrayList<VideoItem>() : videos);
			listView.setAdapter(videoAdapter);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * May come before the view exists; the list is shown once it does.
	 */
	public void setFolders(HashMap<String, List<VideoItem>> videosByFolder) {
		this.videosByFolder = videosByFolder;
		folders = new ArrayList<FolderItem>();
		for (Map.Entry<String, List<VideoItem>> entry : new TreeMap<String, List<VideoItem>>(videosByFolder).entrySet()) {
			folders.add(new FolderItem(new File(entry.getKey()).getName(), entry.getKey(), entry.getValue().size()));
		}
		if (listView != null) {
			folderAdapter.setFolders(folders);
			showFolder(openFolder);
		}
	}

	/**
	 * Shows the folders again when a folder's videos are shown, and tells whether it did.
	 */
	public boolean backToFolders() {
		if (openFolder == null || listView == null) {
			return false;
		}
		showFolder(null);
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, null);
		initViews(view);
		return view;
	}
}
