/*
 * Bridges the Cocos2d-x game's script layer to the Tencent QQ SDK for login, friend invites and
 * story sharing, and to the Unipay plug-in for purchases. Results go back through
 * Helper.executeScriptHandler under the script's callback id, either as a short status code or as
 * a JSON string of the login tokens. setContext must run first, because it builds the static
 * Tencent and Unipay objects that every other method uses and restores a saved session. Login
 * credentials are kept in static fields and persisted, so doSdkPay and the login JSON read what
 * the last login or restore left there.
 */
package com.solnotec.texas;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PfQQ {
	/**
	 * Tells getToKen which action to finish once a login completes.
	 */
	private static final byte TO_LOGIN = 0x01;
	private static final byte TO_INVITE = 0x02;
	private static final byte TO_LOGIN_OUT = 0x03;
	static Cocos2dxActivity context;
	protected static Tencent mTencent;
	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static final String SCOPE = "get_info,get_simple_userinfo,add_topic";
	private static UnipayPlugAPI unipayAPI;
	private static byte[] appResData;
	/**
	 * Script callback id of the pending purchase, set by doSdkPay and read by the Unipay callback,
	 * so only the latest purchase's id is kept; UnipayNeedLogin sets it to -1 after reporting, so
	 * a repeat need-login event is not reported again.
	 */
	private static int payCallback = 0;
	protected static String description = ""; //设置分享内容的描述
	protected static String message = ""; //指定的消息内容


	/**
	 * Must be called before any other method, since it creates both SDK objects and then restores
	 * a saved session.
	 */
	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
		intSDK();
		intToken();
	}

	public static void intSDK() {
		/*
		 * 初始化 QQ 登录的对象，并分配一个票据 APP_ID。 APP_ID 应用程序的 ID，由腾讯提供。
		 */
		mTencent = Tencent.createInstance(APP_ID, context);

		unipayAPI = new UnipayPlugAPI(context);
		// 商户号/应用宝米大师号
		unipayAPI.setOfferId(APP_ID);
		// env 参数：发布使用 release
		unipayAPI.setEnv("release");
		// 关闭日志
		unipayAPI.setLogEnable(false);
		// 物品图标转为 PNG 字节，传给 SaveGoods
		Bitmap bmp = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.sample_yuanbao);
		// The icon is encoded once here and the same bytes are passed to every SaveGoods call.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		appResData = baos.toByteArray();

		unipayAPI.setCallBack(new IUnipayServiceCallBack.Stub() {
			//成功：0，失败：1，取消：2，登录过程中：3
			@Override // 需要登陆的情况下的回调接口
			public void UnipayNeedLogin() throws RemoteException {
				Log.i("UnipayPlugAPI", "UnipayNeedLogin");
				//需要登陆
				if(payCallback>0){
					Helper.executeScriptHandler(payCallback, "3", false);
					payCallback = -1;
				}
			}
			

			@Override // 支付状态的回调接口
			public void UnipayCallBack(int resultCode, int payChannel, int payState,
					int providerState, int saveNum, String resultMsg, String extendInfo)
					throws RemoteException {
				switch(resultCode){
				case 0:
					// A zero result code is still split by payState: state 1 reports "2", state 2
					// reports "1", and any other state reports "0".
					if(payState==1){
						Helper.executeScriptHandler(payCallback, "2", false);
					}else if(payState==2){
						Helper.executeScriptHandler(payCallback, "1", false);
					}else{
						Helper.executeScriptHandler(payCallback, "0", false);
					}
					
					break;
				case 2:
					Helper.executeScriptHandler(payCallback, "2", false);
					break;
				// Every result code other than 0 and 2 is reported as failure.
				default:
					Helper.executeScriptHandler(payCallback, "1", false);
					break;
				}
			}
		});

	}

	public static void intToken() {
		SharedPreferences pref = context.getSharedPreferences("QQ_OPEN_SDK", Context.MODE_APPEND);
		String access_token = pref.getString("access_token", "");
		pay_token = pref.getString("pay_token", "");
		String openid = pref.getString("openid", "");
		long expires_in = pref.getLong("expires_in", 0);
		pf = pref.getString("pf", "");
		pfkey = pref.getString("pfkey", "");
		// Expiry is stored as an absolute time in milliseconds, and this turns it into seconds
		// remaining; for example, an expiry 7,200,000 ms after now gives 7200. With nothing
		// stored, the default 0 makes the value negative, so no session is restored.
		long token_time = (expires_in-System.currentTimeMillis())/1000;
		if(token_time>0){
			mTencent.setOpenId(openid);
			mTencent.setAccessToken(access_token, token_time+"");
		}
	}

	/**
	 * Payment credentials from the latest login, restored by intToken and refreshed by getToKen.
	 */
	static String pay_token,pf,pfkey;

	public static void doSdkPay(final int _callbackId, final int _price, final String url_params,final String _pname,
			final String _orderid,final String _notifyurl,final String _uid,final String _uname){
		// Stored before posting to the UI thread so the Unipay callback, which carries no id of
		// its own, can report to this caller.
		payCallback = _callbackId;
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Charges using the session's openid, the pay token, a quantity of one and the
					// cached icon bytes; the outcome arrives later through the callback set in
					// intSDK.
					unipayAPI.SaveGoods(/*openId*/mTencent.getOpenId(),
							/*ACCESS_TOKEN*/pay_token, "openid", "kp_actoken",
								/*物品数量*/"1", pf,
								/*PF_KEY*/pfkey,url_params, appResData,_pname);
				} catch (RemoteException e) {
					e.printStackTrace();
					// Only a failed service call reports from here; every other outcome comes
					// through UnipayCallBack.
					Helper.executeScriptHandler(_callbackId, "1", false);
				}
	
	
			}
		});
		
	}
	//邀请好友
	public static void sendInvite(final int _callbackId) {
		// Without a valid session it logs in first, and getToKen then calls back into this method
		// with the same callback id.
		if (mTencent.isSessionValid() && mTencent.getOpenId()!= null) {
			context.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					/*邀请参数*/
					final Bundle params = new Bundle();
					params.putString("picurl","http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");//设置分享图片的URL
					params.putString("desc", description); //设置分享内容的描述
					params.putString("appcustom",message);//指定的消息内容
					params.putString("act","进入应用");//指定动作点显示的文字
					mTencent.invite(context, params, new IUiListener() {
						@Override
						public void onError(UiError uiError) {
							Helper.executeScriptHandler(_callbackId, "1", false);
						}

						@Override
						public void onComplete(JSONObject jsonObject) {
							Helper.executeScriptHandler(_callbackId, "0", false);
						}

						@Override
						public void onCancel() {
							Helper.executeScriptHandler(_callbackId, "2", false);
						}
					});
				}
			});


		}else{
			getToKen(_callbackId,TO_INVITE);
		}

	}

	public static void doSdkLogin(final int _callbackId) {
		if (mTencent.getOpenId()!= null && mTencent.isSessionValid()) {
			// When already signed in, it returns the cached token, openid, pf, pay_token and pfkey
			// as one JSON string without showing a login screen.
			String data = "{\"token\":\""+mTencent.getAccessToken()+"\",\"openid\":\""+mTencent.getOpenId() +"\",\"pf\":\""+pf+"\",\"pay_token\":\""+pay_token+"\",\"pfkey\":\""+pfkey+"\"}";
			Helper.executeScriptHandler(_callbackId, data, false);
		}else{
			getToKen(_callbackId,TO_LOGIN);
		}
	}

	public static void doSdkLogOut(final int _callbackId) {
		// Clears the session and then opens the login screen at once, so the script receives the
		// new account's tokens or a failure or cancel code.
		mTencent.logout(context);
		getToKen(_callbackId,TO_LOGIN_OUT);
	}



	/**
	 * Posts a story only when signed in; nothing is sent back to the script in either case, and
	 * without a session the call does nothing.
	 */
	public static void share(final int _callbackId) {
		if(mTencent.isSessionValid() && mTencent.getOpenId()!= null)
		{
			/*展示分享内容参数*/
			final Bundle params = new Bundle();
			params.putString("title", "AndroidSdk_1_3:UiStory title");
			params.putString("description", "AndroidSdk_1_3: UiStory comment");
			params.putString("pics", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
			params.putString("summary", "AndroidSdk_1_3: UiStory summary");
			params.putString("playurl", "http://player.youku.com/player.php/Type/Folder/Fid/15442464/Ob/1/Pt/0/sid/XMzA0NDM2NTUy/v.swf");

			// Called directly on the caller's thread, unlike the invite, pay and login paths,
			// which post to the UI thread.
			mTencent.story(context, params, new IUiListener() {
				@Override
				public void onError(UiError uiError) {

				}

				@Override
				public void onComplete(JSONObject jsonObject) {
					Log.v("", jsonObject.toString());
				}

				@Override
				public void onCancel() {

				}
			});
		}
	}

	/**
	 * Shows the SDK login and, on success, caches and persists the new credentials, then finishes
	 * the action named by toType using the same callback id.
	 */
	public static void getToKen(final int _callbackId, final byte toType){
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mTencent.login(context, SCOPE, new IUiListener(){
					@Override
					public void onError(UiError uiError) {
						Helper.executeScriptHandler(_callbackId, "1", false);
					}

					@Override
					public void onComplete(JSONObject jsonObject) {
						try {
							pay_token = jsonObject.getString("pay_token");
							String expires_in = jsonObject.getString("expires_in");
							pf = jsonObject.getString("pf");
							pfkey = jsonObject.getString("pfkey");
							// Kept as an absolute time so intToken can compute the remainder
							// later; for example, expires_in "7776000" adds 7,776,000,000 ms to
							// now, while the SDK itself gets the raw seconds string.
							long expires_in_long = System.currentTimeMillis()+ Long.parseLong(expires_in) * 1000;
							mTencent.setOpenId(jsonObject.getString("openid"));
							mTencent.setAccessToken(jsonObject.getString("access_token"), expires_in+"");
							SharedPreferences pref = context.getSharedPreferences("QQ_OPEN_SDK", Context.MODE_APPEND);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("pay_token", pay_token);
							editor.putLong("expires_in", expires_in_long);
							editor.putString("openid", mTencent.getOpenId());
							editor.putString("access_token", mTencent.getAccessToken());
							editor.putString("pf", pf);
							editor.putString("pfkey", pfkey);
							editor.commit();

						} catch (JSONException e) {
							// If a key is missing, the fields set before it keep their new values
							// and nothing is saved, but the switch below still runs and re-checks
							// the session.
							e.printStackTrace(); 
						}
						switch(toType){
						case TO_LOGIN:
							if (mTencent.getOpenId()!= null && mTencent.isSessionValid()) {
								String data = "{\"token\":\""+mTencent.getAccessToken()+"\",\"openid\":\""+mTencent.getOpenId() +"\",\"pf\":\""+pf+"\",\"pay_token\":\""+pay_token+"\",\"pfkey\":\""+pfkey+"\"}";
								Helper.executeScriptHandler(_callbackId, data, false);
							}else{
								Helper.executeScriptHandler(_callbackId, "1", false);
							}
							break;
						case TO_INVITE:
							// Re-enters sendInvite, which finds the session valid if the login
							// stored it.
							sendInvite(_callbackId);
							break;
						case TO_LOGIN_OUT:
							if (mTencent.getOpenId()!= null && mTencent.isSessionValid()) {
								String data = "{\"token\":\""+mTencent.getAccessToken()+"\",\"openid\":\""+mTencent.getOpenId() +"\",\"pf\":\""+pf+"\",\"pay_token\":\""+pay_token+"\",\"pfkey\":\""+pfkey+"\"}";
								Helper.executeScriptHandler(_callbackId, data, false);
							}else{
								Helper.executeScriptHandler(_callbackId, "1", false);
							}
							break;
						}

					}

					@Override
					public void onCancel() {
						Helper.executeScriptHandler(_callbackId, "2", false);
					}
				});
			}	
		});
	}

	public static void onStop() {
		// Pairs with onStart, which binds the Unipay service again.
		unipayAPI.unbindUnipayService();
	}

	public static void onStart() {
		unipayAPI.bindUnipayService();
	}
	
}
