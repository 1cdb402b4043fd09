/*
 * Bridges script requests for social sharing and authorization to ShareSDK platforms and Android
 * intents, and reports results back through Helper.executeScriptHandler as "0" for success, "1"
 * for failure and "2" for cancel. setContext must run first, because sharing, authorization checks
 * and OnekeyShare all use the stored activity. share keeps the request in static fields, builds a
 * result listener in mListener, and then dispatches by type code on the UI thread.
 * shareToMultiplePlatforms parses a JSON array of type codes and calls share with callback -1 for
 * each authorized platform, so the batch reports through shareAll_V2_callbackId and
 * shareAll_V2_reported. The class also has a reverse-geocoding lookup and a helper that turns a
 * user list into JSON.
 */
package com.solnotec.texas;

import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyShareSDK {

	public static String TEST_IMAGE = "";
	private static Cocos2dxActivity context;
	/**
	 * getFriendList sets page, friend_num, friend_type and friendCallbackId, and
	 * shareToMultiplePlatforms sets shareAll_V2_callbackId; each new call overwrites the previous
	 * values.
	 */
	protected static int share_type, page, friend_num, friend_type, friendCallbackId,
			shareAll_V2_callbackId;
	/**
	 * Filled by share with the latest request's values and replaced on every call.
	 */
	protected static String share_title, share_text, share_imageUrl,
			share_description, share_url;
	private static PlatformActionListener mListener; // 操作结果回调
	/**
	 * Makes a batch from shareToMultiplePlatforms report success at most once; it is reset at the
	 * start of each batch.
	 */
	static boolean shareAll_V2_reported = false;
	
	/**************************************************** 分享类型 before ***********************************************/
	private static final byte	WEIBO_TYPE = 1;	// 新浪微博
	private static final byte	MOMENTS_TYPE = 2;	// 朋友圈
	private static final byte	WEIXIN_TYPE = 3;	// 微信好友
	private static final byte	QZONE_TYPE = 4;	// QQ空间
	private static final byte	FACEBOOK_TYPE = 5;	// FaceBook
	private static final byte	EMAIL_TYPE = 6;	// email好友
	private static final byte	MESSAGE_TYPE = 7;	// 信息好友
	private static final byte	QQ_TYPE = 8;	// QQ好友
	/**************************************************** 分享类型 end *************************************************/
	
	public static void setContext(Cocos2dxActivity context_) {
		context = context_;
	}

	/**************************************************** 好友获取 before ***********************************************/
	// 获取好友列表
	public static void getFriendList(int _type, int _page, int _indexNum,
			int _callbackId) {
		// These are only stored in static fields and are not passed to initSsoHandler, so a later
		// call replaces them.
		friend_type = _type;
		page = _page;
		friendCallbackId = _callbackId;
		friend_num = _indexNum;
		// Only the Weibo type does anything; every other type returns without any callback.
		switch (_type) {
		case WEIBO_TYPE :
			SinaWeiboAPI.initSsoHandler((byte) 0); // 获取微博好友列表
			break;
		default :
			break;
		}
	}

	// 邀请微博好友
	public static void shareInviteFriend(String _text, String _imageUrl,
			String _url, String _users, int _isAll, int _callBack) {
		// The argument order differs from this method's own: _isAll comes before _users.
		SinaWeiboAPI.shareFriend(_text, _imageUrl, _url, _isAll, _users,
				_callBack); // _users 分享的好友列表
	}

	/**************************************************** 好友获取 end ***********************************************/

	/****************************************************** 分享 before **********************************************/
	public static void share(final int _type, final String _title,
			final String _text, final String _imageUrl,
			final String _description, final String _url,
			final int _callbackId) {

		share_type = _type;
		share_title = _title;
		share_text = _text;
		share_imageUrl = _imageUrl;
		share_description = _description;
		share_url = _url;

		// 通过这个listener回调处理分享结果
		mListener = new PlatformActionListener() {
			// When _callbackId is negative, as in shareToMultiplePlatforms batches, errors and
			// cancels are not reported, and success goes once to shareAll_V2_callbackId.
			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				throwable.printStackTrace();
				String msg = String.valueOf(throwable.getMessage());
				try {
					JSONObject json = new JSONObject(msg);
					// A JSON error message with ret -23 starts reauthorization with callback -1
					// instead of reporting failure. A message that is not JSON, or none, falls
					// through to the catch and reports "1".
					if (json.getInt("ret") == -23) {
						// 重新授权
						getAuthorization(_type, -1);
					} else {
						if(_callbackId >= 0){	// 正常回调
							Helper.executeScriptHandler(_callbackId, "1", true);
						}
					}
				} catch (JSONException e)							 {
					if(_callbackId >= 0){
					Helper.executeScriptHandler(_callbackId, "1", true);
				}
					e.printStackTrace();
				}
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				// For example, a batch [2,4] where both shares complete: the first completion
				// reports "0" and sets the flag, and the second completion is dropped.
				if (_callbackId >= 0) {
					Helper.executeScriptHandler(_callbackId, "0", true);
				} else {
					// 此处为ShareAll_v2的代码
					if (!shareAll_V2_reported) {
						Helper.executeScriptHandler(shareAll_V2_callbackId, "0", false);
						shareAll_V2_reported = true;
					}
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				if( _callbackId >= 0){
					Helper.executeScriptHandler(_callbackId, "2", true);
				}
			}
		};

		// Platform share calls and startActivity run on the UI thread; mListener is assigned
		// before this is posted, so run finds it set.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (_type) {
				case WEIBO_TYPE:    			// 分享的微博
					// _text is passed again in the position where the other branches use
					// _description.
					SinaWeiboAPI.shareWeibo(_type, _title, _text, _imageUrl, _text, _url, _callbackId);
					break;
				case MOMENTS_TYPE:         // 分享的朋友圈
					WechatMoments.ShareParams msp = new WechatMoments.ShareParams();
					// Moments puts _text in the title and _title in the text, the reverse of the
					// Wechat case below.
					msp.title = _text;
					msp.text = _title;
					msp.url = _url;
					msp.imageUrl = _imageUrl;
					msp.shareType = Platform.SHARE_WEBPAGE; // 网页类型
					Platform wechatMoments = ShareSDK.getPlatform(context, "WechatMoments");
					wechatMoments.setPlatformActionListener(mListener); // 事件监听器
					wechatMoments.share(msp); // 操作方法
					break;
				case WEIXIN_TYPE:            // 分享的微信
					Wechat.ShareParams wsp = new Wechat.ShareParams();
					wsp.title = _title;
					wsp.text = _text;
					wsp.url = _url;
					wsp.imageUrl = _imageUrl;
					wsp.shareType = Platform.SHARE_WEBPAGE;
					Platform wechat = ShareSDK.getPlatform(context, "Wechat");
					wechat.setPlatformActionListener(mListener); // 事件监听器
					wechat.share(wsp);
					break;
				case QZONE_TYPE:           // 分享的空间
					QZone.ShareParams qsp = new QZone.ShareParams();
					qsp.title = _title;
					qsp.titleUrl = _url; // 标题的超链接
					qsp.text = _text;
					qsp.imageUrl = _imageUrl;
					qsp.comment = _description;
					// The app name from resources is used as the site label, with _url as its
					// link.
					qsp.site = context.getString(R.string.app_name);
					qsp.siteUrl = _url;
					Platform qzone = ShareSDK.getPlatform(context, "QZone");
					qzone.setPlatformActionListener(mListener); // 事件监听器
					qzone.share(qsp);
					break;
				// Facebook does nothing here and sends no callback.
				case FACEBOOK_TYPE: // Facebook
					break;
				case EMAIL_TYPE:	// 分享到邮箱
					String[] receiver = { "" };
					// The chooser lets the user pick a mail app; no script callback is sent for
					// this type.
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_EMAIL, receiver);
					email.putExtra(Intent.EXTRA_SUBJECT, _title);
					email.putExtra(Intent.EXTRA_TEXT, _text);
					context.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
					break;
				case MESSAGE_TYPE:	// 分享到消息
					// Nothing is sent; the script simply receives "2" (cancel).
					if(_callbackId >= 0){
						Helper.executeScriptHandler(_callbackId, "2", false);
					}
					break;
				case QQ_TYPE:		// 分享到QQ好友
					PfQQ.description = _title;
					PfQQ.message = _text;
					PfQQ.sendInvite(_callbackId);
					break;
				default:
					// Unlike the other branches, this does not check _callbackId >= 0, so it also
					// runs with -1.
					Helper.executeScriptHandler(_callbackId, "1", false);
					break;
				}
			}
		});
	}
	/**************************************************** 分享 end ***********************************************/
	
	/****************************************************** 一键分享 before **********************************************/
	public static void shareToMultiplePlatforms(String _type, String _title, String _text, String _imageUrl, String _description, String _url, int _callbackId){
		// Cleared so that this batch can report its first success.
		shareAll_V2_reported = false;
		// 当参数传入为{}时，默认array为1，2，4 来分享微博，朋友圈，QQ空间
		if(_type.equals("{}")){
			_type = "[1,2,4]";
		}
		// Stays empty if parsing fails, so after the failure report the loop below shares nothing.
		int[] type = new int[0];
		
		// 解析传入的参数，解析type类型，并存入到一个int数组中
		try {
			JSONArray array = new JSONArray(_type);
			type = new int[array.length()];
			for(int i = 0 ; i < type.length ; i ++){
				// getString accepts both 2 and "2", returning "2" in either case.
				type[i] =  Integer.parseInt(array.getString(i));
			}
		} catch (JSONException e) {
			Helper.executeScriptHandler(_callbackId, "1", false);
		}
		
		// 解析分享
		shareAll_V2_callbackId = _callbackId;
		for(int i = 0 ; i < type.length ; i ++){
			// Code 0 means all platforms: it restarts with [1,2,4,5] and ignores the remaining
			// codes; for example, [0,3] shares to the authorized ones among 1, 2 and 4.
			if(type[i] == 0){
				shareToMultiplePlatforms("[1,2,4,5]", _title, _text, _imageUrl, _description, _url, _callbackId);
				break;
			}else if(type[i] == -1){
				// 跳过
			}else if(isAut(type[i])){
				// Callback -1 routes success through shareAll_V2_callbackId; a platform that fails
				// isAut is skipped without any report.
				share(type[i], _title, _text, _imageUrl, _description, _url, -1);
			}
		}
	}
	
	// 分享
	public static int callbackId = 0;
	/**
	 * Stores callbackId for OneKeyShareCallback, shares the content through OnekeyShare, then
	 * calls Helper.doResume 100 ms later on a Timer thread, which ends after it.
	 */
	public static void shareAll(boolean silent, String image, String title,
			String content, String url, String description, int callbackId) {
		// Kept in a static field for OneKeyShareCallback, which reports only when it is greater
		// than 0, so passing 0 suppresses the script callback.
		MyShareSDK.callbackId = callbackId;
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(silent);
		oks.setImageUrl(image);
		oks.setTitle(title);
		oks.setText(content);
		oks.setUrl(url);
		oks.setComment(description);
		oks.setCallback(new OneKeyShareCallback());
		oks.show(context);

		// 延时恢复
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Helper.doResume();
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 100L);
	}

	private static final String FILE_NAME = "/index_mobile.jpg";

	/**
	 * Performs a blocking network read, so Android forbids calling it on the main thread. It
	 * returns null for a malformed URL or an I/O error, "" when the reply is empty, not "200" or
	 * has fewer than three fields, and otherwise the third comma-separated field with its quotes
	 * removed; for example, a line reading 200,8,"X" yields X.
	 */
	public static String GetAddr(final String strLatitude, final String strLongitude) {
		String strAddr = "";
		String strUrl = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s",strLatitude, strLongitude);
		URL url;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			URLConnection conn = url.openConnection();
			if (conn != null) {
				InputStreamReader insr = new InputStreamReader(conn
						.getInputStream(), "UTF-8");
				BufferedReader reader = new BufferedReader(insr);
				// Only the first line of the response is read.
				String strTemp = reader.readLine();
				if (strTemp != null) {
					System.out.println(strTemp);
					String[] retList = strTemp.split(",");
					if (retList.length > 2 && ("200").equals(retList[0])) {
						strAddr = retList[2].replace("\"", "");
					} else {
						strAddr = "";
					}
				}
				insr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			strAddr = null;
		}
		return strAddr;
	}

	/****************************************************** 分享 end ***********************************************/

	/****************************************************** 授权部分 start ********************************************/

	public static void getAuthorization(int _type, final int _callback) {
		// Reports "0" on complete, "1" on error and "2" on cancel, always with false as the third
		// argument.
		PlatformActionListener listener = new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				Helper.executeScriptHandler(_callback, "1", false);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				Helper.executeScriptHandler(_callback, "0", false);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Helper.executeScriptHandler(_callback, "2", false);
			}
		};

		switch (_type) {
		case WEIBO_TYPE:
			// For Weibo, "0" is reported right after the SSO handler starts, without waiting for
			// the handler's outcome.
			SinaWeiboAPI.initSsoHandler((byte) 1);
			Helper.executeScriptHandler(_callback, "0", false);
			break;
		case MOMENTS_TYPE:
			Platform wechatMomentsPlatform = ShareSDK.getPlatform(context,
					"WechatMoments");
			wechatMomentsPlatform.setPlatformActionListener(listener);
			wechatMomentsPlatform.authorize();
			break;
		case WEIXIN_TYPE:
			Platform wechatPlatform = ShareSDK
					.getPlatform(context, "Wechat");
			wechatPlatform.setPlatformActionListener(listener);
			wechatPlatform.authorize();
			break;
		case QZONE_TYPE:
			Platform qzonePlatform = ShareSDK.getPlatform(context, "QZone");
			qzonePlatform.setPlatformActionListener(listener);
			qzonePlatform.authorize();
			break;
		default:
			// An unknown type reports "1" with true as the third argument, unlike the listener
			// above.
			Helper.executeScriptHandler(_callback, "1", true);
			break;
		}
	}

	/**
	 * Uses the same checks as isAut, but reports "0" or "1" to the script instead of returning a
	 * boolean.
	 */
	public static void isAuthorization(int _type, int _callback) {
		switch (_type) {
		case WEIBO_TYPE:
			if (SinaWeiboAPI.mAccessToken != null
					&& SinaWeiboAPI.mAccessToken.isSessionValid()) {
				Helper.executeScriptHandler(_callback, "0", false);
			} else {
				Helper.executeScriptHandler(_callback, "1", false);
			}
			break;
		case MOMENTS_TYPE:
			Platform wechatMomentsPlatform = ShareSDK.getPlatform(context,
					"WechatMoments");
			if (wechatMomentsPlatform.isValid() == true) {
				Helper.executeScriptHandler(_callback, "0", false);
			} else {
				Helper.executeScriptHandler(_callback, "1", false);
			}
			break;
		case WEIXIN_TYPE:
			Platform wechatPlatform = ShareSDK
					.getPlatform(context, "Wechat");
			if (wechatPlatform.isValid() == true) {
				Helper.executeScriptHandler(_callback, "0", false);
			} else {
				Helper.executeScriptHandler(_callback, "1", false);
			}
			break;
		case QZONE_TYPE:
			Platform qzonePlatform = ShareSDK.getPlatform(context, "QZone");
			if (qzonePlatform.isValid() == true) {
				Helper.executeScriptHandler(_callback, "0", false);
			} else {
				Helper.executeScriptHandler(_callback, "1", false);
			}
			break;
		default:
			Helper.executeScriptHandler(_callback, "1", true);
			break;
		}

	}

	/**
	 * Return whether to pass certification
	 * @param _type being judged of the platform
	 * @return true certification ,else not
	 */
	public static boolean isAut(int _type){
		// Starts as true and each failing check clears it; every type other than 1 to 4 returns
		// false, so in a shareToMultiplePlatforms batch codes 5 to 8 are always skipped.
		boolean authorized = true;
		switch (_type) {
		case WEIBO_TYPE:
			if (SinaWeiboAPI.mAccessToken != null
					&& SinaWeiboAPI.mAccessToken.isSessionValid()) {
			} else {
				authorized = false;
			}
			break;
		case MOMENTS_TYPE:
			Platform wechatMomentsPlatform = ShareSDK.getPlatform(context,
					"WechatMoments");
			if (wechatMomentsPlatform.isValid() == true) {
			} else {
				authorized = false;
			}
			break;
		case WEIXIN_TYPE:
			Platform wechatPlatform = ShareSDK
					.getPlatform(context, "Wechat");
			if (wechatPlatform.isValid() == true) {
			} else {
				authorized = false;
			}
			break;
		case QZONE_TYPE:
			Platform qzonePlatform = ShareSDK.getPlatform(context, "QZone");
			if (qzonePlatform.isValid() == true) {
			} else {
				authorized = false;
			}
			break;
		default:
			authorized = false;
			break;
		}
		return authorized;
	}
	/****************************************************** 授权部分 end ************************************************/

	/**
	 * Convert the user list (name, picture) to a json string
	 * 
	 * @param userList list of {uname, upic} entries
	 * @param total total count written to the json
	 * @throws JSONException
	 */
	static String ChangeJson(String[][] userList, int total)
			throws JSONException {
		// The JSON is built by hand; names and pictures are escaped by JSONObject.quote, while
		// total is written as a bare number.
		String json = "{\"total\":" + total + ",\"data\":[";
		// With no friends at all, the list is empty.
		if (userList.length == 0 || userList[0][0] == null) {
			return json + "]}";
		}
		for (int i = 0; i < userList.length; i++) {
			json += "{\"uname\":" + JSONObject.quote(userList[i][0]) + ",\"upic\":"
					+ JSONObject.quote(userList[i][1]) + "}";
			if (i < userList.length - 1) {
				// The first row whose name is null ends the list; for example, rows
				// {a,p},{b,q},{null,null} produce two data entries.
				if (userList[i + 1][0] == null) {
					json += "]}";
					break;
				}
				json += ",";
			} else {
				json += "]}";
			}
		}
		return json;
	}
}
