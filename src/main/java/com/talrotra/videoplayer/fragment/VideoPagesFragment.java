/*
 * Scans the device's file system on a background thread for video files, stores them in a database
 * table and shows them on three tabs: folders, all videos and history. startScan records where
 * each history item sits in historyVideos so rescanned files keep their play position and recent
 * date, walks the tree through scanDirectory, replaces the stored rows and posts message 1002.
 * scanHandler runs on the main thread and takes progress paths (1001) and that finish message;
 * reloadLists then reads the table back into allVideos, videosByFolder and historyVideos and
 * pushes them into the page fragments. onCreateView builds the tabs first and then chooses, by a
 * stored "initialed" flag, between a fresh scan and loading saved rows; search filters allVideos
 * in memory.
 */
package com.talrotra.videoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.videoplayer.diamond.R;
import com.talrotra.videoplayer.activity.MainActivity;
import com.talrotra.videoplayer.bean.VideoItem;
import com.talrotra.videoplayer.database.FileUtils;
import com.talrotra.videoplayer.database.VideoDao;
import com.talrotra.videoplayer.database.VideoLauncher;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoPagesFragment extends Fragment {
    /**
     * A directory whose absolute path is in this set is never descended into; scanDirectory only
     * puts it through the video-file check.
     */
    private static Set<String> excludedPaths = new HashSet<>(
            Arrays.asList("/sys", "/proc", "/etc", "/firmware", "/tmp", "/acct", "/storage_int"));
    TabLayout tabLayout;
    ViewPager viewPager;
    View refreshBar;
    View loadingBg;
    ProgressBar progressBar;
    TextView scanningPath;
    PagesAdapter pagerAdapter;
    /**
     * Counts only progress paths of at most five slash-separated parts, so the bar follows the
     * upper levels of the tree.
     */
    int scanCount = 0;
    /**
     * Stops startScan from starting a second scan; it is set on the calling thread and cleared by
     * the handler on message 1002.
     */
    boolean scanning = false;
    List<VideoItem> allVideos = new ArrayList<>();
    /**
     * Filled by the scan thread, then saved and cleared once the walk ends.
     */
    List<VideoItem> scannedVideos = new ArrayList<>();
    List<VideoItem> historyVideos = new ArrayList<>();
    List<VideoItem> searchResults = new ArrayList<>();
    HashMap<String, List<VideoItem>> videosByFolder = new HashMap<>();
    /**
     * Maps "folder/title" of each history item to its index in historyVideos; it is built when a
     * scan starts and cleared when it ends.
     */
    HashMap<String, Integer> indexByPath = new HashMap<>();
    /**
     * Built without a Looper argument, so it is bound to the thread that creates the fragment; the
     * scan thread posts here so views are touched only on that thread.
     */
    Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1001:
                    String path = message.getData().getString("path");
                    // "/storage/emulated/0".split("/") gives "", "storage", "emulated", "0", four
                    // parts, so it counts; "/a/b/c/d/e" gives six and does not.
                    if (path != null && path.split("/").length <= 5) {
                        scanCount++;
                    }
                    scanningPath.setText(path);
                    // While scanning the bar stops at 189; the finish message then sets it to 200.
                    if (scanCount < 190) {
                        progressBar.setProgress(scanCount);
                    }
                    break;
                case 1002:
                    scanning = false;
                    // A fragment that has left its activity has no screen to update.
                    if (getActivity() == null) {
                        break;
                    }
                    // On finish the overlay is hidden, the bar slides down, the button returns and
                    // both lists are read again from the database.
                    progressBar.setProgress(200);
                    loadingBg.setVisibility(View.GONE);
                    animateRefreshBar(false);
                    setFabVisible(true);
                    reloadLists();
                    break;
            }
        }

    };


    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        loadingBg = view.findViewById(R.id.loading_bg);
        refreshBar = view.findViewById(R.id.refresh_bar);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        scanningPath = (TextView) view.findViewById(R.id.scanning_path);
        setupTabs();

        // Returning true makes the overlay consume every touch, so the views beneath cannot be
        // used while it is shown.
        loadingBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * The host must be a MainActivity, or the cast throws.
     */
    private void setFabVisible(boolean isShown) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFabVisible(isShown);
    }

    /**
     * When showing, the bar is made visible before move_up starts; when hiding, move_down starts
     * and the bar is set GONE.
     */
    private void animateRefreshBar(boolean isShown) {
        if (isShown) {
            refreshBar.setVisibility(View.VISIBLE);
            refreshBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_up));
        } else {
            refreshBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.move_down));
            refreshBar.setVisibility(View.GONE);
        }
    }


    /**
     * The flag is written false before the stored rows are deleted and true after the new ones are
     * saved, so a false or absent flag means the table may be incomplete and a full scan runs
     * instead of a load.
     */
    private void initDatabase() {
        DbUtils db = DbUtils.create(getActivity());
        try {
            db.createTableIfNotExist(VideoItem.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        boolean initialed = VideoLauncher.getBoolean(getContext(), "initialed", false);
        if (!initialed) {
            startScan();
        } else {
            reloadLists();
            setFabVisible(true);
        }
    }

    private void setupTabs() {
        // Titles and fragments share one order, folders 0, videos 1 and history 2; every getItem
        // cast in this class relies on it.
        List titles = new ArrayList<>();
        titles.add(getText(R.string.folders));
        titles.add(getText(R.string.videos));
        titles.add(getText(R.string.history));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FolderFragment());
        fragments.add(new VideoListFragment());
        fragments.add(new HistoryFragment());
        pagerAdapter = new PagesAdapter(getActivity().getSupportFragmentManager(), fragments, titles);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so the page fragments fed by the
        // load methods keep their state.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The menu is disabled only on the history tab when history is empty: position 2
                // with 0 items gives false, any other case true.
                boolean enabled = position != 2 || historyVideos.size() != 0;
                MainActivity activity = (MainActivity) getActivity();
                activity.updateMenu(position, enabled);
            }
        });
    }


    /**
     * Resets recentDate on every row through raw SQL, then reloads only the history tab.
     */
    public void clearRecentHistory() {
        String sql = "update video set recentDate='0';";
        VideoDao.execSql(getContext(), sql);
        loadHistory();
    }

    /**
     * Runs on the scan thread and recurses once per directory level. Files, excluded paths and
     * entries whose canonical path differs from their absolute path are checked as videos; other
     * readable directories are descended into, and the emulated storage aliases have special
     * cases.
     */
    public void scanDirectory(File directory) {
        // Every visited directory, even one that cannot be listed, is posted to the handler before
        // its entries are read.
        Message msg = scanHandler.obtainMessage(1001);
        Bundle data = new Bundle();
        data.putString("path", directory.getAbsolutePath());
        msg.setData(data);
        msg.sendToTarget();

        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    try {
                        // A canonical path different from the absolute one marks a link or alias;
                        // it is not followed as a directory, so the same tree is not walked twice
                        // and cannot loop.
                        if (!f.isDirectory() || excludedPaths.contains(f.getAbsolutePath()) || !f.getCanonicalFile().equals(f.getAbsoluteFile())) {
                            if (f.exists() && f.canRead() && (FileUtils.isVideoFile(f) || FileUtils.isPrivateFile(f))) {
                                VideoItem newItem = new VideoItem();
                                newItem.setPath(f.getParent());
                                newItem.setTitle(f.getName());
                                newItem.setSize(f.length());
                                newItem.setModifyDate(new Date(f.lastModified()));
                                // Private files take no history, and both load queries filter them
                                // out.
                                if (FileUtils.isPrivateFile(f)) {
                                    newItem.setPrivate(true);
                                } else {
                                    // Built the same way as the key in startScan, so
                                    // "/sdcard/Movies/a.mp4" matches the history item with path
                                    // "/sdcard/Movies" and title "a.mp4".
                                    String fullPath = f.getParent() + "/" + f.getName();
                                    if (indexByPath.containsKey(fullPath)) {
                                        int i = indexByPath.get(fullPath);
                                        VideoItem oldItem = historyVideos.get(i);
                                        newItem.setPlayPosition(oldItem.getPlayPosition());
                                        newItem.setRecentDate(oldItem.getRecentDate());
                                    }
                                }
                                scannedVideos.add(newItem);
                            }
                        } else if (f.getAbsolutePath().equals("/storage/emulated/legacy")) {
                            // skip the legacy alias when the primary storage is reachable directly
                            File file2 = new File("/storage/emulated/0");
                            // The legacy alias is walked only when it is readable and
                            // "/storage/emulated/0" is not a directory.
                            if ((!file2.exists() || !file2.isDirectory()) && f.canRead()) {
                                scanDirectory(f);
                            }
                        } else if (f.getAbsolutePath().equals("/mnt/shell/emulated")) {
                            // Likewise, this path is walked only when "/storage/emulated" is
                            // missing or is not a directory.
                            File file2 = new File("/storage/emulated");
                            if ((!file2.exists() || !file2.isDirectory()) && f.canRead()) {
                                scanDirectory(f);
                            }
                        } else if (f.canRead()) {
                            scanDirectory(f);
                        } else if (f.getAbsolutePath().equals("/storage/emulated")) {
                            // An unreadable /storage/emulated is reached through its primary
                            // storage; unreadable folders inside it are skipped.
                            File file2 = new File("/storage/emulated/0");
                            if (file2.exists() && file2.isDirectory()) {
                                scanDirectory(file2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Matches titles case-insensitively by substring, so "CAT" finds "my_cat.mp4"; empty text
     * shows allVideos again. searchResults is reused and cleared on every call.
     */
    public void search(String text) {
        searchResults.clear();

        if (!text.equals("")) {
            text = text.toLowerCase();
            for (VideoItem item : allVideos) {
                if (item.getTitle().toLowerCase().contains(text)) {
                    searchResults.add(item);
                }
            }
            VideoListFragment videoListFragment = (VideoListFragment) pagerAdapter.getItem(1);
            videoListFragment.updateVideos(searchResults);
        } else {
            VideoListFragment videoListFragment = (VideoListFragment) pagerAdapter.getItem(1);
            videoListFragment.updateVideos(allVideos);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public void startScan() {
        if (!scanning) {
            scanning = true;
            setFabVisible(false);
            loadingBg.setVisibility(View.VISIBLE);
            scanCount = 0;
            progressBar.setProgress(0);
            animateRefreshBar(true);

            // The indexes refer to historyVideos as it is when the scan starts, and scanDirectory
            // reads historyVideos by them.
            indexByPath.clear();
            for (int i = 0; i < historyVideos.size(); i++) {
                VideoItem videoItem = historyVideos.get(i);
                String fullPath = videoItem.getPath() + "/" + videoItem.getTitle();
                indexByPath.put(fullPath, i);
            }
            scannedVideos.clear();
            // The scan may outlive the fragment's activity, so it saves through the application.
            final Context context = getActivity().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanDirectory(new File("/"));
                    // If the walk from "/" found nothing, the external storage directory is walked
                    // as a fallback.
                    if (scannedVideos.size() == 0) {
                        scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
                    }
                    try {
                        DbUtils dbUtil = DbUtils.create(context);
                        VideoLauncher.putBoolean(context, "initialed", false);
                        dbUtil.deleteAll(VideoItem.class);
                        dbUtil.saveAll(scannedVideos);
                        VideoLauncher.putBoolean(context, "initialed", true);
                        scannedVideos.clear();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // This runs and 1002 is posted even when saving threw, so the overlay is
                    // always taken down.
                    indexByPath.clear();
                    scanHandler.obtainMessage(1002).sendToTarget();
                }
            }).start();
        }
    }

    /**
     * Only on the folders page is the answer that of backToFolders; on any other page it is false.
     */
    public boolean isFoldersPageAtTop() {
        if (viewPager.getCurrentItem() == 0 && pagerAdapter.getItem(0) != null) {
            FolderFragment folderFragment = (FolderFragment) pagerAdapter.getItem(0);
            if (folderFragment.backToFolders()) {
                return true;
            }
        }
        return false;
    }

    public void reloadLists() {
        loadAllVideos();
        loadHistory();
    }

    public void loadAllVideos() {
        DbUtils dbUtil = DbUtils.create(getActivity());
        try {
            allVideos.clear();
            // The query result replaces the list, sorted by title with private rows left out; any
            // failure leaves an empty list so the grouping and pages still get one.
            allVideos = dbUtil.findAll(Selector.from(VideoItem.class)
                    .where("isPrivate", "!=", true)
                    .orderBy("title"));
        } catch (Exception e) {
            e.printStackTrace();
            allVideos = new ArrayList<>();
        }

        // Groups by folder: two items in "/sdcard/Movies" give one key whose list has both.
        videosByFolder.clear();
        for (VideoItem item : allVideos) {
            if (!videosByFolder.containsKey(item.getPath())) {
                videosByFolder.put(item.getPath(), new ArrayList<VideoItem>());
            }
            videosByFolder.get(item.getPath()).add(item);
        }

        FolderFragment folderFragment = (FolderFragment) pagerAdapter.getItem(0);
        folderFragment.setFolders(videosByFolder);

        VideoListFragment videoListFragment = (VideoListFragment) pagerAdapter.getItem(1);
        videoListFragment.updateVideos(allVideos);
    }

    public void loadHistory() {
        DbUtils dbUtil = DbUtils.create(getActivity());
        try {
            historyVideos.clear();
            // Newest first; private rows and rows whose recentDate is epoch zero are left out.
            historyVideos = dbUtil.findAll(Selector.from(VideoItem.class)
                    .where("isPrivate", "!=", true).and("recentDate", "!=", new Date(0))
                    .orderBy("recentDate", true));
        } catch (Exception e) {
            e.printStackTrace();
            historyVideos = new ArrayList<>();
        }
        HistoryFragment historyFragment = (HistoryFragment) pagerAdapter.getItem(2);
        historyFragment.updateVideos(historyVideos);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videopages, null);
        initViews(view);
        initDatabase();
        return view;
    }

    /**
     * Holds fixed fragment instances, so getItem returns the same object each time and the outer
     * fragment can call the pages directly.
     */
    public class PagesAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public PagesAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is treated as changed whenever the adapter is notified.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
