package com.welrivo.carduola.exception;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception with the activity that set this handler, then hands it on to the
 * handler that was the default before any ExceptionHandler.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionHandler";

	private final String mActivityName;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public ExceptionHandler(Activity activity) {
		mActivityName = activity.getClass().getName();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Each activity sets a new one; chain to the first non-ExceptionHandler only.
		mDefaultHandler = current instanceof ExceptionHandler
				? ((ExceptionHandler) current).mDefaultHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in " + thread.getName() + " (" + mActivityName + ")", ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
