// Stand-in for the ad service's listener (an ad network is not rebuilt here).
package com.google.android.gms.ads;

/**
 * Ad events; the stand-in never fills an ad, so none of these is called.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
