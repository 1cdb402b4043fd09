/*
 * Stand-in for Tencent MTA's StatService (an analytics service; no server here): each event is
 * logged under the tag StatService with its id and properties.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
	private static final String TAG = "StatService";

	public static void trackCustomEvent(Context context, String eventId) {
		Log.i(TAG, "trackCustomEvent " + eventId);
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
		Log.i(TAG, "trackCustomKVEvent " + eventId + " " + properties);
	}

	public static void trackCustomBeginEvent(Context context, String eventId) {
		Log.i(TAG, "trackCustomBeginEvent " + eventId);
	}

	public static void trackCustomBeginKVEvent(Context context, String eventId, Properties properties) {
		Log.i(TAG, "trackCustomBeginKVEvent " + eventId + " " + properties);
	}

	public static void trackCustomEndEvent(Context context, String eventId) {
		Log.i(TAG, "trackCustomEndEvent " + eventId);
	}

	public static void trackCustomEndKVEvent(Context context, String eventId, Properties properties) {
		Log.i(TAG, "trackCustomEndKVEvent " + eventId + " " + properties);
	}
}
