/*
 * Keeps one shared interstitial ad behind static methods, each of which reaches a lazily created
 * instance. init stores the activity and ad unit id and starts a load, and preload does the same
 * only while no unit id is set. show and showAd store the caller's activity and callback, then try
 * to display the ad. It appears only when it is loaded and at least intervalSeconds have passed
 * since the last display; otherwise the callback gets 10001 at once. Closing a displayed ad
 * reports 10000 and starts the next load.
 */
package com.talrotra.videoplayer.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    public static AdManager instance = null;
    private InterstitialAd interstitialAd = null;

    private String adUnitId;
    /**
     * Seconds since the epoch of the last display; 0 lets the first loaded ad show at once.
     */
    private long lastShownTime = 0;
    /**
     * Parsed with Integer.parseInt on every check, so it must stay a decimal integer string.
     */
    private String intervalSeconds = "40";

    private Activity activity;
    private AdCallback callback = null;

    private static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static void preload(Activity activity) {
        if (TextUtils.isEmpty(getInstance().adUnitId)) {
            init(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        }
    }

    public static void show(Activity activity, AdCallback callback) {
        getInstance().setCallback(activity, callback);
        getInstance().showIfReady();
    }

    public static void showAd(Activity activity, boolean ignoreInterval, AdCallback callback) {
        if (ignoreInterval) {
            // With the last display at 0, any current second count passes the 40 second check.
            getInstance().lastShownTime = 0;
        }
        getInstance().setCallback(activity, callback);
        getInstance().showIfReady();
    }

    public static void init(Activity activity, String adUnitId) {
        getInstance().setup(activity, adUnitId);
        getInstance().loadAd();
    }

    private void loadAd() {
        // Each load builds a new ad object and listener, replacing whatever ad was held before.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // the ad was shown and closed: report it and load the next one
                if (callback != null) {
                    callback.onResult(10000);
                }
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Dropping the failed ad makes the next ready() call start a new load instead of
                // trying to show.
                interstitialAd = null;
                Log.e("DEBUG", "Admob interstitial failed: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.e("DEBUG", "Admob interstitial loaded!");
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    private void setCallback(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // shows the ad if it is loaded and the interval has passed; reloads when there is none
    private boolean ready() {
        boolean ready = false;
        if (interstitialAd != null && activity != null) {
            if (interstitialAd.isLoaded()) {
                long current = System.currentTimeMillis() / 1000;
                // Example: last display at 1000 s and now 1030 s gives 30, under 40, so nothing
                // shows and 10001 follows; at 1040 s the ad shows and 1040 becomes the new last
                // display.
                if (current - lastShownTime >= Integer.parseInt(intervalSeconds)) {
                    lastShownTime = current;
                    ready = true;
                    interstitialAd.show();
                }
            }
        } else {
            loadAd();
        }
        return ready;
    }

    private void setup(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        lastShownTime = 0;
    }

    private void showIfReady() {
        // ready() is true only when show() was called; a displayed ad reports later through
        // onAdClosed instead of here.
        if (!ready() && callback != null) {
            callback.onResult(10001);
        }
    }

    /**
     * Result 10000: an ad was shown and closed; 10001: no ad was shown.
     */
    public interface AdCallback {
        void onResult(int result);
    }
}
