/*
 * Stand-in for the Weibo SDK's single sign-on: authorize() stands for the user approving in
 * Weibo's app, and hands the listener a uid, a token made then and its expiry.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	/**
	 * Every sign-in here lasts 86400 seconds, one day; Weibo decides the lifetime itself.
	 */
	private static final String EXPIRES_IN = "86400";

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits())));
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}

	/**
	 * Sign-in finishes within authorize() here, so there is no Weibo app's result to read.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
