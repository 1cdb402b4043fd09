/*
 * Stand-in for the QQ connect SDK (a sign-in service; no QQ app or server here). login() stands
 * for the user approving in QQ: the listener gets an open id, tokens and their lifetime made then.
 * invite() and story() complete while the session is valid and fail otherwise.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/**
	 * Tokens here always last 7776000 seconds, 90 days, from login; real QQ sign-in reports the
	 * lifetime it grants.
	 */
	private static final long EXPIRES_IN = 7776000;
	private String openId;
	private String accessToken;
	private long expiresTime;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	/**
	 * expiresIn is the token's remaining lifetime in seconds.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresTime;
	}

	/**
	 * Returns 0 after the listener has already run; the real SDK opens QQ and answers later.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject values = new JSONObject();
			values.put("openid", newToken());
			values.put("access_token", newToken());
			values.put("pay_token", newToken());
			values.put("pf", "openmobile_android");
			values.put("pfkey", newToken());
			values.put("expires_in", String.valueOf(EXPIRES_IN));
			listener.onComplete(values);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
		}
		return 0;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresTime = 0;
	}

	public void invite(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	public void story(Activity activity, Bundle params, IUiListener listener) {
		answer(listener);
	}

	/**
	 * Sign-in finishes within login() here, so there is no QQ app's result to read.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void answer(IUiListener listener) {
		if (isSessionValid()) {
			listener.onComplete(new JSONObject());
		} else {
			listener.onError(new UiError(-1, "session not valid", null));
		}
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
