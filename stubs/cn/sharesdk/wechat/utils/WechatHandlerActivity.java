/*
 * Stand-in for ShareSDK's WeChat reply screen: WeChat's replies are the SDK's to handle, so it
 * closes itself.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
