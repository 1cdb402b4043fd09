/*
 * Stand-in for ShareSDK's QZone platform: only its share parameters.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone {
	public static class ShareParams extends Platform.ShareParams {
	}
}
