/*
 * Keeps a list of videos flagged as private behind a drawn pattern lock. onCreateView reads a
 * stored pattern hash from preferences. An empty value starts setup, where a pattern is drawn
 * twice; otherwise the user is asked to draw the pattern to unlock. onPatternCompleted holds the
 * whole flow: the password field holds either the saved hash or a first-drawn hash awaiting
 * confirmation, and changingPassword turns a match into "start setup again" instead of "unlock". A
 * successful match saves the hash, animates the lock area away and loads the private videos from
 * the database; tapping one calls AdManager.show and starts playback from its callback.
 */
package com.talrotra.videoplayer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.activity.AdManager;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.adapter.VideoListAdapter;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.VideoLauncher;
import com.talrotra.videoplayer.widget.PatternHasher;
import com.talrotra.videoplayer.widget.PatternView;

import java.util.ArrayList;
import java.util.List;

public class PrivateVideosFragment extends Fragment implements PatternView.PatternListener {
	/**
	 * Clears the drawn pattern. schedulePatternReset posts it on patternView and
	 * cancelPatternReset removes it, so at most one reset is pending at a time.
	 */
	private final Runnable resetPatternTask =
			new Runnable() {
				public void run() {
					patternView.clearPattern();
				}
			};
	protected TextView titleText;
	protected TextView messageText;
	protected PatternView patternView;
	protected TextView resetButton;
	ListView videoList;
	View passwordArea;
	View emptyView;
	VideoListAdapter adapter;
	/**
	 * Hash the next completed pattern is compared against: either loaded from preferences or set
	 * by the first draw during setup. Null or empty means the next completed pattern becomes the
	 * new candidate.
	 */
	private String password;
	/**
	 * Set by startChangePassword, so the next matching pattern restarts setup instead of opening
	 * the list.
	 */
	private boolean changingPassword = false;
	List<VideoItem> privateVideos = new ArrayList<VideoItem>();
	/**
	 * Has no message handling and is used only to delay playback; it is bound to the looper of the
	 * thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
	};

	private void bindViews(View view) {
		passwordArea = view.findViewById(R.id.passwrod_area);
		titleText = (TextView) view.findViewById(android.support.v4.R.id.title);
		messageText = (TextView) view.findViewById(R.id.message_text);
		patternView = (PatternView) view.findViewById(R.id.pattern_view);
		resetButton = (TextView) view.findViewById(R.id.reset);
		videoList = (ListView) view.findViewById(io.vov.vitamio.R.id.video_list);
		emptyView = view.findViewById(R.id.list_empty);

		patternView.setOnPatternListener(this);
		patternView.setCorrectMode(1);

		// An empty listener makes the container clickable, so taps on it are consumed here rather
		// than reaching views behind it.
		view.findViewById(R.id.safe_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetPatternSetup();
			}
		});
	}

	/**
	 * Returns to first-draw setup, because a null password makes the next completed pattern the
	 * candidate. Preferences are not touched, so the stored hash stays until a new pattern is
	 * confirmed and saved.
	 */
	private void resetPatternSetup() {
		password = null;
		patternView.clearPattern();
		resetButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.set_a_pattern);
		messageText.setText(R.string.set_pattern);
	}

	private void showUnlockPrompt() {
		titleText.setText(R.string.enter_password);
		messageText.setText(R.string.draw_pattern);
		passwordArea.setVisibility(View.VISIBLE);
	}

	/**
	 * The change flow first asks for the current pattern; when it matches, onPatternCompleted
	 * calls resetPatternSetup.
	 */
	private void showChangePrompt() {
		titleText.setText(R.string.enter_old_password);
		messageText.setText(R.string.draw_pattern);
		passwordArea.setVisibility(View.VISIBLE);
		resetButton.setVisibility(View.INVISIBLE);
		patternView.clearPattern();
	}

	/**
	 * Replaces privateVideos with the result of a DbUtils query for rows with isPrivate true,
	 * ordered by title. On any exception it falls back to a new empty list, so the size checks in
	 * showVideoList still work.
	 */
	private void loadPrivateVideos() {
		DbUtils db = DbUtils.create(getActivity());
		try {
			privateVideos.clear();
			privateVideos = db.findAll(Selector.from(VideoItem.class).where("isPrivate", "=", true).orderBy("title"));
		} catch (Exception e) {
			e.printStackTrace();
			privateVideos = new ArrayList<VideoItem>();
		}
	}

	private void showVideoList() {
		loadPrivateVideos();
		// When the adapter sends message 0, the main activity is notified and the empty view is
		// shown if no private videos remain.
		adapter = new VideoListAdapter(getActivity(), privateVideos, new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					((MainActivity) getActivity()).notifyContentChanged();
					if (privateVideos.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		videoList.setAdapter(adapter);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, final int i, long id) {
				AdManager.show(getActivity(), new AdManager.AdCallback() {
					@Override
					public void onResult(int result) {
						// Playback starts 200 ms after the ad callback. Before the player starts,
						// the static VideoPlayerActivity.videoList is set to the private list, and
						// i indexes that same list.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								VideoPlayerActivity.videoList = privateVideos;
								VideoLauncher.playVideo(getContext(), privateVideos.get(i), i);
							}
						}, 200);
					}
				});
			}
		});
		if (privateVideos.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			videoList.setVisibility(View.VISIBLE);
		}

		((MainActivity) getActivity()).updateMenu(3, true);
	}

	public void startChangePassword() {
		this.changingPassword = true;
		showChangePrompt();
	}

	@Override
	public void onPatternStarted(List<PatternView.PatternCell> pattern) {
	}

	protected void cancelPatternReset() {
		patternView.removeCallbacks(resetPatternTask);
	}

	@Override
	public void onPatternCompleted(List<PatternView.PatternCell> pattern) {
		// First pattern is stored and has to be drawn again to confirm it
		if (password == null || password.equals("")) {
			password = PatternHasher.hash(pattern);
			patternView.clearPattern();
			messageText.setText(R.string.confirm_pattern);
			resetButton.setVisibility(View.VISIBLE);
			return;
		}
		// Confirmation during setup and unlocking both go through this comparison. Example: the
		// first draw sets password to hash H. A second draw of the same cells also hashes to H and
		// reaches the branch below, which saves H under the preference key and opens the list. A
		// different second draw shows the wrong state and clears after 2 s, but H stays the
		// candidate until the reset button discards it.
		String hashedPattern = PatternHasher.hash(pattern);
		if (password.equals(hashedPattern)) {
			if (this.changingPassword) {
				this.changingPassword = false;
				// The old pattern matched, so password is cleared and the next draw begins setting
				// a new one.
				resetPatternSetup();
			} else {
				messageText.setText(R.string.correct_pattern);
				VideoLauncher.setPreference(getContext(), "zgz_hide_video_password", password);

				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_exit);
				// Since the animation does not keep its end state, onAnimationEnd hides the area
				// with GONE so it does not reappear.
				animation.setFillAfter(false);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						passwordArea.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				passwordArea.startAnimation(animation);
				// The list loads right away, while the exit animation is still running.
				showVideoList();
			}
		} else {
			messageText.setText(R.string.wrong_pattern);
			patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
			// The pattern stays shown in Wrong mode for 2000 ms before it is cleared.
			schedulePatternReset();
		}
	}

	protected void schedulePatternReset() {
		// Removing any pending reset first keeps repeated failures from stacking callbacks.
		cancelPatternReset();
		patternView.postDelayed(resetPatternTask, 2000);
	}

	@Override
	public void onPatternCorrect() {
		// A correct pattern cancels any pending reset so the Correct display is not cleared.
		cancelPatternReset();
		patternView.setDisplayMode(PatternView.DisplayMode.Correct);
	}

	@Override
	public void onPatternCancelled() {
		cancelPatternReset();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_safe, null);
		bindViews(view);
		// The empty default marks "no pattern set yet" and picks setup over unlock.
		password = VideoLauncher.getPreference(getContext(), "zgz_hide_video_password", "");
		if (password.equals("")) {
			resetPatternSetup();
		} else {
			showUnlockPrompt();
		}
		return view;
	}
}
