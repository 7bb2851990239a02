/*
 * Stand-in for Toutiao's event client, which no reachable registry serves: it only logs the
 * events ANSManager sends.
 */
package com.ss.android.common.lib;

import android.util.Log;

public class EventUtils {
	private static final String TAG = "EventUtils";

	public static void setRegister(String method, boolean success) {
		Log.i(TAG, "register method=" + method + " success=" + success);
	}

	public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
			String paymentChannel, String currency, boolean success, int currencyAmount) {
		Log.i(TAG, "purchase " + contentType + " " + contentName + " " + contentId + " " + contentNumber + " "
				+ paymentChannel + " " + currency + " " + success + " " + currencyAmount);
	}
}
