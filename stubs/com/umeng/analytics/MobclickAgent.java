// Stand-in for the analytics service (not rebuilt here): it records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page-session hooks of the analytics service; both do nothing.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
