// Stand-in for JPush's statistics hooks, which the activity reports its resume and pause to.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/**
	 * Records nothing, unlike JPush's statistics call.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
