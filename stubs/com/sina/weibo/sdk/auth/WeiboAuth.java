/*
 * Stand-in for the Weibo SDK's app registration (a sign-in service; no Weibo app or server here).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
