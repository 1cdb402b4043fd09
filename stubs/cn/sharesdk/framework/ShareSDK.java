/*
 * Stand-in for ShareSDK (a share and sign-in service; no platform app or server here): it hands
 * out one Platform per name, and none for an empty name, which no platform has.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> platforms = new LinkedHashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/**
	 * Any non-empty name gets a Platform here, kept for the JVM's life; the real ShareSDK returns
	 * only registered platforms.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		if (name.length() == 0) {
			return null;
		}
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform();
			platforms.put(name, platform);
		}
		return platform;
	}

	public static synchronized Platform[] getPlatformList() {
		return platforms.values().toArray(new Platform[0]);
	}
}
