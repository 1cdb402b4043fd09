/*
 * Receives OnekeyShare results for MyShareSDK.shareAll. Completion and error call Helper.doResume
 * and report "0" or "1" to MyShareSDK.callbackId when it is positive. Cancel only logs, so the
 * script gets no result.
 */
package com.solnotec.texas;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener {
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Log.i("成功", "分享成功了");
		nativeShareResult("0");
	}

	private void nativeShareResult(String result) {
		Helper.doResume();
		if (MyShareSDK.callbackId > 0) {
			Helper.executeScriptHandler(MyShareSDK.callbackId, result, true);
		}
	}

	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Log.i("错误", "分享失败了");
		nativeShareResult("1");
	}

	public void onCancel(Platform platform, int action) {
		Log.i("取消", "取消分享");
	}
}
