/*
 * Main Cocos2d-x activity of the game. It loads the native library, shows a splash dialog, starts
 * analytics and ShareSDK, gives itself to Helper, and keeps the screen on with a wake lock while
 * resumed. Other code asks it to open screens through sendMessage, whose Handler runs each request
 * on the UI thread, except file upload, which moves to a new thread. It passes activity results on
 * to the QQ and Weibo login handlers, posts a chosen file as multipart form data, and creates a
 * launcher shortcut on first run.
 */
package com.solnotec.texas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class Texas extends Cocos2dxActivity implements PlatformActionListener
{
	/**
	 * Not reference counted, so the single release in onPause frees it no matter how many acquire
	 * calls came before; onCreate and onResume both acquire.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set in onCreate; getInstance builds a new object only when no onCreate has run yet.
	 */
	public static Texas instance;

	public static int _keyDownHandlerId;
	public static Dialog mSplashDialog;

	/**
	 * Values of msg.what for sendMessage, each routed to its method by handleMessage.
	 */
	protected static final int gotoShowImagePickerView = 0;
	protected static final int gotoChatView = 1;
	protected static final int gotoUploadFile = 5;
	protected static final int gotoFeedbackChat = 6;
	/**
	 * Sent as the request's Charset header and as the charset of the file part.
	 */
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * Used for both the connect and the read timeout of the upload: 60000 ms.
	 */
	private static final int TIME_OUT = 1000 * 60; // 超时时间

	static {
		// Runs when the class loads, before onCreate, so the native game code is present before
		// the engine starts.
		System.loadLibrary("game");
	}

	private Handler handler;

	public static Texas getInstance() {
		if (instance == null) {
			instance = new Texas();
		}
		return instance;
	}

		@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (PfQQ.mTencent!=null){
			PfQQ.mTencent.onActivityResult(requestCode,resultCode,data);
		}
		
		if(SinaWeiboAPI.mSsoHandler !=null){
			SinaWeiboAPI.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}	
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Shown before super.onCreate builds the engine view; it stays until hideSplashScreen runs
		// or the 10-second fallback in showSplashScreen fires.
		showSplashScreen();
		super.onCreate(savedInstanceState);
		instance = this;
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);
		ShareSDK.initSDK(this);
		Helper.setContext(this);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "MyActivity");
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		// 创建快捷方式
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				createDeskShortCut();
				// Cancelling inside the task makes the timer fire once and ends its thread after
				// the shortcut check.
				timer.cancel();
			}
		};
		// 两秒后执行创建快捷方式
		timer.schedule(timerTask, 2000);

		// Created on the UI thread here, so handled messages always run on the UI thread, and
		// sendMessage must not be called before onCreate, since handler is null until this point.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case gotoShowImagePickerView:
					gotoShowImagePickerView();
					break;
				case gotoChatView:
					gotoChatView();
					break;
				case gotoUploadFile:
					// The upload goes over the network, so it runs off the UI thread.
					new Thread() {
						public void run() {
							gotoUploadFile();
						}
					}.start();
					break;
				case gotoFeedbackChat:
					gotoFeedbackChat();
					break;
				}
			}
		};

	}

	@Override
	protected void onStart() {
		PfQQ.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		PfQQ.onStop();
		super.onStop();
	}

	protected void gotoFeedbackChat() {
		Intent intent = new Intent();
		intent.setClass(this, FeedbackChat.class);
		startActivity(intent);
	}

	/**
	 * Reads Helper.RequestURL, filePath and fieldName, posts the file as one multipart part, and
	 * sends {"success":..,"code":..,"response":..} to Helper.callbackId; a bad URL or an I/O error
	 * sends an empty string instead. It does network I/O, so it runs off the UI thread.
	 */
	protected void gotoUploadFile() {
		// A random UUID is very unlikely to appear inside the file bytes, where it would end the
		// part early.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {
			URL url = new URL(Helper.RequestURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Charset", Texas.CHARSET); // 设置编码
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);

			// With no file path nothing is sent and no callback fires.
			if (Helper.filePath != null) {
				OutputStream outputStream = conn.getOutputStream();

				DataOutputStream dos = new DataOutputStream(outputStream);

				StringBuffer sb = new StringBuffer();
				// Part header: "--" plus boundary and CRLF, the disposition with field and file
				// name, the content type, then a blank line before the raw bytes.
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);

				sb.append("Content-Disposition: form-data; name=\""
						+ Helper.fieldName + "\"; filename=\""
						+ Helper.filePath + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset="
						+ Texas.CHARSET + LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
				// Copies the file in 1024-byte chunks; try-with-resources closes the file even if
				// a write throws.
				try (InputStream is = new FileInputStream(Helper.filePath)) {
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
				}
				dos.write(LINE_END.getBytes());
				// The closing delimiter is "--" + boundary + "--" + CRLF, which ends the body.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				boolean success = false;
				// getResponseCode completes the request and waits for the reply; only a 200 body
				// is read, and any other code reports success false with an empty response.
				int code = conn.getResponseCode();
				String response = "";
				if (code == 200) {
					success = true;
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					String line = "";
					while ((line = br.readLine()) != null) {
						response += line;
					}
					br.close();
					Log.e("result--->", response);

				}

				// JSONObject.quote escapes the body into a JSON string, for example ab"c becomes
				// "ab\"c", so the result stays valid JSON.
				String result = String
						.format("{\"success\":%b,\"code\":%d,\"response\":%s}",
								success, code, JSONObject.quote(response));

				Helper.executeScriptHandler(Helper.callbackId, result, false);

			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Helper.executeScriptHandler(Helper.callbackId, "", false);
		} catch (IOException e) {
			e.printStackTrace();
			Helper.executeScriptHandler(Helper.callbackId, "", false);
		}

	}

	private void gotoShowImagePickerView() {
		Intent intent = new Intent();
		intent.setClass(this, ShowImagePicker.class);
		// Request code 0, so the picker's result comes back through onActivityResult.
		startActivityForResult(intent, 0);
		Helper.doResume();

	}

	private void gotoChatView() {
		Intent intent = new Intent();
		intent.setClass(this, Chat.class);
		startActivity(intent);
	}

	public void sendMessage(int what) {
		// The what value chooses the action in handleMessage, which runs on the UI thread.
		Message msg = handler.obtainMessage(what);
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * 创建桌面快捷方式
	 */
	private void createDeskShortCut() {
		// Runs on the Timer thread two seconds after onCreate. The "isfrist" flag in the "first"
		// preferences lets the broadcast go out on first launch only; every call then sets the
		// flag to false.
		SharedPreferences preferences = getSharedPreferences("first",
				Activity.MODE_PRIVATE);
		// 判断是不是首次运行
		boolean isFirst = preferences.getBoolean("isfrist", true);
		if (isFirst) {
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 不允许重复创建
			shortcutIntent.putExtra("duplicate", false);
			// 需要现实的名称
			shortcutIntent
					.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			// 快捷图片
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.icon);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// MAIN action and LAUNCHER category make the shortcut start this activity the way the
			// launcher icon does.
			Intent intent = new Intent(getApplicationContext(), Texas.class);
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			// 点击快捷图片，运行的程序主入口
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			// 发送广播
			sendBroadcast(shortcutIntent);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isfrist", false);
		// 提交修改
		editor.commit();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Paired with the release in onPause, so the screen stays on only while the activity is in
		// the foreground.
		this.wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		this.wakeLock.release();
	}

	/**
	 * Builds the GL view with 8-bit red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
	 * stencil buffer, on an OpenGL ES 2.0 context.
	 */
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// should create stencil buffer
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		glSurfaceView.setEGLContextClientVersion(2);
		return glSurfaceView;
	}

	protected void showSplashScreen() {
		// mSplashDialog is static, so a second onCreate while the dialog is still up does not open
		// another one.
		if (mSplashDialog == null) {
			mSplashDialog = new Dialog(this, R.style.SplashScreen);
			mSplashDialog.setContentView(R.layout.splashscreen);
			mSplashDialog.setCancelable(false);
			mSplashDialog.show();

			// Set Runnable to remove splash screen just in case
			final Handler handler = new Handler();
			// After 10000 ms the dialog is dismissed, unless hideSplashScreen has already cleared
			// it.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mSplashDialog != null) {
						mSplashDialog.dismiss();
						mSplashDialog = null;
					}
				}
			}, 10000);
		}
	}

	/**
	 * Removes the Dialog that displays the splash screen
	 */
	public static void hideSplashScreen() {
		// The null check and the reset let this run repeatedly, or after the timeout, with no
		// effect.
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.i("取消", "分享成功了");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Log.i("成功", "分享成功了");

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.i("错误", "分享成功了");

	}

}
