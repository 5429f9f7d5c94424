// Stand-in for ShareSDK's AbstractWeibo (the real SDK, a social sign-in and sharing service, can't be had
// here): there is no SDK session to open or close; sharing itself is handed to Android by share.ShareAllGird.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class AbstractWeibo {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
