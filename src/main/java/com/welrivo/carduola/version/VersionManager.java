package com.welrivo.carduola.version;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 版本管理. There is no update service, so every check ends in notUpdate().
 */
public final class VersionManager {

	private static final String TAG = "VersionManager";

	private VersionManager() {
	}

	public static void checkVersion(Activity activity, VersionListener listener) {
		listener.notUpdate();
	}

	/**
	 * The PackageInfo of this app, or null when the package manager does not know it.
	 */
	public static PackageInfo getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionName", e);
			return null;
		}
	}
}
