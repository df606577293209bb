/*
 * Plays network streams from a typed address and keeps each played address in a history list,
 * where a tap plays it again. bindAdapter fills the list from streams saved by VideoDao. The play
 * button saves the new stream, appends it to the adapter, clears the input and starts playback.
 * Both ways of playing set the static VideoPlayerActivity.videoList to null before playback.
 */
package com.talrotra.videoplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.adapter.StreamAdapter;
import com.talrotra.videoplayer.bean.StreamItem;
import com.talrotra.videoplayer.database.VideoDao;
import com.talrotra.videoplayer.database.VideoLauncher;

public class StreamFragment extends Fragment {

	StreamAdapter streamAdapter;
	ListView streamList;
	EditText addressInput;
	Button playButton;

	private void bindAdapter() {
		streamAdapter = new StreamAdapter(getContext(), VideoDao.loadStreams(getContext()));
		streamList.setAdapter(streamAdapter);
	}

	private void initViews(View v) {
		// An empty listener makes the page clickable, so taps on it are consumed here.
		v.findViewById(R.id.fragment_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		streamList = (ListView) v.findViewById(R.id.stream_list);
		streamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int idx, long id) {
				VideoPlayerActivity.videoList = null;
				VideoLauncher.playStream(getContext(), (StreamItem) streamAdapter.getItem(idx));
			}
		});

		addressInput = (EditText) v.findViewById(R.id.stream_address);
		addressInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// The button's enabled state and colour follow whether the trimmed text is non-empty,
			// so whitespace alone counts as empty. playButton is assigned further down in
			// initViews, before any edit can call this.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().trim().length() > 0) {
					playButton.setEnabled(true);
					playButton.setBackgroundResource(R.color.stream_play_enable);
				} else {
					playButton.setEnabled(false);
					playButton.setBackgroundResource(R.color.stream_play_disable);
				}
			}
		});

		playButton = (Button) v.findViewById(R.id.btn_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = addressInput.getText().toString().trim();
				// Checked again at click time, since the trimmed input may still be empty.
				if (!path.equals("")) {
					StreamItem item = new StreamItem();
					item.setPath(path);

					// The stream is saved and shown in the history before playback starts.
					VideoDao.saveStream(getContext(), item);
					streamAdapter.addStream(item);
					addressInput.setText("");

					VideoPlayerActivity.videoList = null;
					VideoLauncher.playStream(getContext(), item);
				}
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_stream, null);
		initViews(view);
		// Must run after initViews, because streamList is looked up there.
		bindAdapter();
		return view;
	}
}
