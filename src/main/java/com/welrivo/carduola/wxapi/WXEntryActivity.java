/*
 * Inherits all behaviour from the ShareSDK WeChat handler activity, adding nothing.
 */
package com.welrivo.carduola.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
}
