package com.talrotra.videoplayer.fragment;

/**
 * The history tab: played videos, newest first, shown as any video list is.
 */
public class HistoryFragment extends VideoListFragment {
}
