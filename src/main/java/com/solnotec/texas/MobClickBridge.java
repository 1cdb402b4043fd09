/*
 * Forwards Lua analytics events to MobclickAgent using the activity stored by setContext. It also
 * opens the feedback screen with the player's identity attached. Events with a label pass the
 * label straight to the agent. The shared instance holds no state, because every other method is
 * static.
 */
package com.solnotec.texas;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MobClickBridge {

	private static MobClickBridge s_sharedInstance = null;
	
	 private static Cocos2dxActivity context;
    public static void setContext(Cocos2dxActivity context_) {
    	context = context_;
    }
    
    public MobClickBridge() {
    }

    public static MobClickBridge sharedInstance() { 
        if (s_sharedInstance == null)
        	s_sharedInstance = new MobClickBridge();

        return s_sharedInstance;
    }

    public static void purgeSharedInstance() {
        if (s_sharedInstance != null)
        	s_sharedInstance = null;
    }
    

    public static void init(String appKey, boolean debug) {
    }
    
    public static void setLogSentInterval(long interval) {
    	// MobclickAgent treats this as the session continuation time in milliseconds.
    	MobclickAgent.setSessionContinueMillis(interval);
    }
    
    public static void event(String eventId) {
    	MobclickAgent.onEvent(context, eventId);
    }
    
    public static void event(String eventId, String label) {
    	MobclickAgent.onEvent(context, eventId, label);
    }
    
    public static void beginEvent(String eventId) {
    	MobclickAgent.onEventBegin(context, eventId);
    }
    
    public static void beginEvent(String eventId, String label) {
    	MobclickAgent.onEventBegin(context, eventId, label);
    }
    
    public static void endEvent(String eventId) {
    	MobclickAgent.onEventEnd(context, eventId);
    }
    
    public static void endEvent(String eventId, String label) {
    	MobclickAgent.onEventEnd(context, eventId, label);
    }
    
    /**
     * Any stored user info and remark map are reused, so other remark keys are kept. uid, uname
     * and appid are written over; a uid of 42 is stored as "42".
     */
    public static void showFeedback(int uid, String uname, int appid) {
    	FeedbackAgent agent = new FeedbackAgent(context);
		UserInfo info = agent.getUserInfo();
		
		if(info == null) {
			info = new UserInfo();
		}
		
		Map<String, String> remark = info.getRemark();
		if(remark == null) {
			remark = new HashMap<String, String>();
		}
		
		remark.put("uid", Integer.toString(uid));
		remark.put("uname", uname);
		remark.put("appid", Integer.toString(appid));
		
		info.setRemark(remark);
		agent.setUserInfo(info);
    	
    	// The user info is set before the feedback screen is started.
    	agent.startFeedbackActivity();
    }
};
