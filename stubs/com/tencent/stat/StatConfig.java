/*
 * Stand-in for Tencent MTA's settings: each setting is logged under the tag StatConfig.
 */
package com.tencent.stat;

import android.util.Log;

public class StatConfig {
	private static final String TAG = "StatConfig";

	public static void setDebugEnable(boolean debug) {
		Log.i(TAG, "setDebugEnable " + debug);
	}

	public static void setAutoExceptionCaught(boolean caught) {
		Log.i(TAG, "setAutoExceptionCaught " + caught);
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
		Log.i(TAG, "setStatSendStrategy " + strategy);
	}
}
