/*
 * Keeps a static stack of open activities so they can be finished together, plus a flag that
 * records whether the current flow is registration (R) or find (F). Activities are pushed as they
 * open, popped one at a time with finish, or all finished from the top down. successShow shows a
 * dialog whose close button finishes every tracked activity.
 */
package com.welrivo.carduola.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welrivo.carduola.R;

import java.util.Stack;

/**
 * Activity统一管理
 * 
 */
public class ScreenManage {

	private static Stack<Activity> ls_activity;
	/**
	 * Null until one of the setters runs, so setRegisterTrue or setFindTrue must be called before
	 * isRegister.
	 */
	private static String RegisterOrFind;

	public static void setRegisterTrue() {
		RegisterOrFind = "R";
	}

	public static void setFindTrue() {
		RegisterOrFind = "F";
	}

	public static boolean isRegister() {
		if (RegisterOrFind.equals("R")) {
			return true;
		}
		return false;
	}

	private ScreenManage() {
	}

	/**
	 * Creates the stack lazily on the first push; popActivity and finishActivity assume at least
	 * one push has happened.
	 */
	public final static void pushActivity(Activity activity) {
		if (null == ls_activity) {
			ls_activity = new Stack<Activity>();
		}
		ls_activity.add(activity);
	}

	public final static void popActivity(Activity activity) {
		if (null != activity) {
			activity.finish();
			ls_activity.remove(activity);
		}
	}

	public final static void finishActivity() {
		// Walks from the top index down, so removing index i never shifts the entries still to be
		// visited.
		for (int i = ls_activity.size() - 1; i > -1; i--) {
			ls_activity.get(i).finish();
			ls_activity.remove(i);
		}
	}
	  public static void successShow(String info, Context mContext) {
	        new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title).setIcon(R.drawable.ic_launcher_small)
	                .setMessage(info)
	                .setNegativeButton(R.string.bnt_close, new DialogInterface.OnClickListener() {

	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                            finishActivity();
	                    }
	                })
	                .create().show();
	    }
}
