/*
 * Stand-in for the Tencent payment SDK's result callback.
 */
package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

public interface IUnipayServiceCallBack {
	void UnipayNeedLogin() throws RemoteException;

	void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState,
			int saveNum, String resultMsg, String extendInfo) throws RemoteException;

	/**
	 * Unlike an AIDL Stub, extends no Binder.
	 */
	abstract class Stub implements IUnipayServiceCallBack {
	}
}
