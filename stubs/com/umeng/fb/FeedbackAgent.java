/*
 * Stand-in for Umeng's feedback agent (a feedback service; no server or screen here): it keeps the
 * user info that was set, and logs the remark map it would hand to the feedback screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
	private static UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity " + (userInfo == null ? null : userInfo.getRemark()));
	}
}
