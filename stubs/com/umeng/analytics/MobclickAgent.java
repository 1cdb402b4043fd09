/*
 * Stand-in for Umeng's analytics agent (an analytics service; no server here): each call is
 * logged under the tag MobclickAgent with its name and arguments.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	private static void log(String call) {
		Log.i(TAG, call);
	}

	/**
	 * Fetches no online parameters, unlike Umeng's agent, which downloads them.
	 */
	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig");
	}

	public static void setDebugMode(boolean debug) {
		log("setDebugMode " + debug);
	}

	/**
	 * Counts no session; Umeng's agent starts one here and ends it at onPause.
	 */
	public static void onResume(Context context) {
		log("onResume");
	}

	public static void onPause(Context context) {
		log("onPause");
	}

	public static void onKillProcess(Context context) {
		log("onKillProcess");
	}

	public static void setSessionContinueMillis(long interval) {
		log("setSessionContinueMillis " + interval);
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent " + eventId + " " + label);
	}

	public static void onEventBegin(Context context, String eventId) {
		log("onEventBegin " + eventId);
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		log("onEventBegin " + eventId + " " + label);
	}

	public static void onEventEnd(Context context, String eventId) {
		log("onEventEnd " + eventId);
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		log("onEventEnd " + eventId + " " + label);
	}
}
