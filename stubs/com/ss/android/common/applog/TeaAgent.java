/*
 * Stand-in for Toutiao's ad-conversion client, which no reachable registry serves: it only
 * logs what ANSManager hands it.
 */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
	private static final String TAG = "TeaAgent";

	public static void init(TeaConfig config) {
		Log.i(TAG, "init appName=" + config.appName + " channel=" + config.channel + " aid=" + config.aid);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context);
	}
}
