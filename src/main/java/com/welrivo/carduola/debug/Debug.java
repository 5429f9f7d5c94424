package com.welrivo.carduola.debug;

import android.util.Log;

/**
 * 调试日志, all under one tag.
 */
public final class Debug {

	private static final String TAG = "Carduola";

	private Debug() {
	}

	public static void LOGD(String msg) {
		Log.d(TAG, msg);
	}

	public static void LOGW(String msg) {
		Log.w(TAG, msg);
	}

	public static void LOGE(String msg) {
		Log.e(TAG, msg);
	}
}
