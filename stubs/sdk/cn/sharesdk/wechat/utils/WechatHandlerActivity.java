// Stand-in for ShareSDK's WechatHandlerActivity (the real SDK can't be had here): the screen WeChat calls
// back into after a share; with no WeChat here it only closes itself.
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
