/*
 * Relies wholly on the ShareSDK WeChat handler activity it extends, adding nothing.
 */
package com.solnotec.texas.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

}
