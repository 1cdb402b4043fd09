/*
 * Stand-in for ShareSDK's one-key share screen: show() shares the content through each platform
 * that ShareSDK has handed out and that is valid, reporting each result to the callback, and
 * reports onCancel when none is.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;

	public void setTitle(String title) {
		params.title = title;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setImageUrl(String imageUrl) {
		params.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	public void setComment(String comment) {
		params.comment = comment;
	}

	/**
	 * Ignored here; ShareSDK's OnekeyShare with silent set shares without showing its editing
	 * page.
	 */
	public void setSilent(boolean silent) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		boolean shared = false;
		for (Platform platform : ShareSDK.getPlatformList()) {
			if (platform.isValid()) {
				platform.setPlatformActionListener(callback);
				platform.share(params);
				shared = true;
			}
		}
		if (!shared) {
			callback.onCancel(null, Platform.ACTION_SHARE);
		}
	}
}
