/*
 * Stand-in for the Cocos2d-x engine's helper: only the member this project calls.
 */
package org.cocos2dx.lib;

import android.os.Process;

public class Cocos2dxHelper {

	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}
}
