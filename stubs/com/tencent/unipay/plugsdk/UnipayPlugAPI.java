/*
 * Stand-in for the Tencent payment SDK (a billing service; no payment here). It answers unpaid:
 * SaveGoods without an open id asks for a sign-in, and otherwise reports a payment that did not
 * go through. Only a test's own call to setTestResult makes it report another result.
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;

public class UnipayPlugAPI {
	public static final int RESULT_FAILED = -1;
	private static int testResultCode = RESULT_FAILED;
	private static int testPayState;
	private IUnipayServiceCallBack callBack;

	public UnipayPlugAPI(Context context) {
	}

	/**
	 * For tests only: the result that the next payments report.
	 */
	public static void setTestResult(int resultCode, int payState) {
		testResultCode = resultCode;
		testPayState = payState;
	}

	public void setOfferId(String offerId) {
	}

	public void setEnv(String env) {
	}

	public void setLogEnable(boolean enable) {
	}

	public void setCallBack(IUnipayServiceCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Unlike the SDK, which opens its payment screen and reports later, this calls the callback at
	 * once on the caller's thread.
	 */
	public void SaveGoods(String userId, String userKey, String sessionId, String sessionType,
			String saveValue, String pf, String pfKey, String tokenUrl, byte[] resData, String name)
			throws RemoteException {
		if (userId == null || userId.length() == 0) {
			callBack.UnipayNeedLogin();
		} else {
			callBack.UnipayCallBack(testResultCode, 0, testPayState, 0, 0, "", "");
		}
	}

	public void bindUnipayService() {
	}

	public void unbindUnipayService() {
	}
}
