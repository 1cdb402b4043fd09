/*
 * Bridges a Cocos2d-x script to a ShareSDK platform login. setContext must store the activity
 * first, because login_old looks up the platform through it. login sends type 0 to login_old,
 * which authorizes the platform and answers through Helper.executeScriptHandler with the script's
 * callback id.
 */
package com.solnotec.texas;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShareSDKBridge extends Activity  {

	private static Cocos2dxActivity context;
	/**
	 * Set only by login, for types other than 0.
	 */
	protected static int callbackId;

    public static void setContext(Cocos2dxActivity ctx) 
    {
    	context = ctx;
    }

    
	public static void login(int type,int scriptCallbackId)
	{
		// type 0 goes through the legacy login; other types only remember the callback
		if (type==0) {
			login_old(type, scriptCallbackId);	
		} else {
			callbackId = scriptCallbackId;
		}
	}

	public static void login_old(int type,final int callbackId)
	{
		String platname = "";
		
		Platform platform = ShareSDK.getPlatform(context, platname);	
		// No platform has this name: the script hears of the failure as from onError.
		if (platform == null) {
			Helper.executeScriptHandler(callbackId, null, true);
			return;
		}
		platform.SSOSetting(false);
		platform.setPlatformActionListener(
				new PlatformActionListener() {
					
					public void onError(Platform plat, int action, Throwable t) {
						t.printStackTrace();
						Helper.executeScriptHandler(callbackId, null, true);
					}
					
					public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
						String uid = plat.getDb().getUserId();		
						String access_token = plat.getDb().getToken();
						// With no user id the result is dropped and the script gets no callback at
						// all. Success also needs a callback id above 0, while error and cancel
						// report for any id.
						if(uid!=null)
						{
							// For uid 42 and token abc this gives
							// {"uid":"42","access_token":"abc"}.
							String ret = "{\"uid\":\""+uid+"\""
									+ ",\"access_token\":\""+access_token+"\"}";
							if (callbackId > 0) {
									Helper.executeScriptHandler(callbackId,ret, true);
							}
						}
					}
					
					public void onCancel(Platform plat, int action) {
						Helper.executeScriptHandler(callbackId, null, true);
					}
				});		
		// The listener must be set before this call so that the outcome reaches the script.
		platform.authorize();
	}
	
}
