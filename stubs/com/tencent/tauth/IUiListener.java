/*
 * Stand-in for the QQ connect SDK's listener, as this project's callers declare it.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject values);

	void onError(UiError error);

	void onCancel();
}
