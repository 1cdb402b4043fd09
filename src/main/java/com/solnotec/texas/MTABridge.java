/*
 * Forwards Lua analytics calls to the StatService SDK, which reads the activity stored by
 * setContext. init only sets StatConfig: debug mode turns on debug output and sends each event at
 * once, and release mode turns on automatic exception capture and sends at app launch. Calls that
 * take a label wrap it in a Properties under the key "label". The shared instance holds no state,
 * because every other method is static.
 */
package com.solnotec.texas;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MTABridge {

	private static MTABridge s_sharedInstance = null;
	
	private static Cocos2dxActivity context;
	
    public static void setContext(Cocos2dxActivity context_) {
    	context = context_;
    }
	
	public MTABridge() {
	}

	public static MTABridge sharedInstance() {
		if (s_sharedInstance == null)
			s_sharedInstance = new MTABridge();

		return s_sharedInstance;
	}

	public static void purgeSharedInstance() {
		if (s_sharedInstance != null)
			s_sharedInstance = null;
	}

	/**
	 * Returns true on both branches.
	 */
	public static boolean init(String appid, boolean debug)
			throws MtaSDkException {
		if (debug == true) {
			StatConfig.setDebugEnable(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
		} else {
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}
		return true;

	}

	public static void setLogSentInterval(long interval) {
	}

	public static void event(String eventId) {
		StatService.trackCustomEvent(context, eventId);
	}

	public static void event(String eventId, String label) {
		// Properties is a Hashtable, so a null label throws NullPointerException here.
		Properties prop = new Properties();
		prop.put("label", label);
		StatService.trackCustomKVEvent(context, eventId, prop);
	}

	public static void beginEvent(String eventId) {
		// A begin call is paired with the endEvent that has the same eventId, which closes the
		// timed event.
		StatService.trackCustomBeginEvent(context, eventId);
	}

	public static void beginEvent(String eventId, String label) {
		Properties prop = new Properties();
		prop.put("label", label);
		StatService.trackCustomBeginKVEvent(context, eventId, prop);
	}

	public static void endEvent(String eventId) {
		StatService.trackCustomEndEvent(context, eventId);
	}

	public static void endEvent(String eventId, String label) {
		Properties prop = new Properties();
		prop.put("label", label);
		StatService.trackCustomEndKVEvent(context, eventId, prop);
	}
};
