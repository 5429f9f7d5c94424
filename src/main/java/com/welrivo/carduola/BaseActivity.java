/*
 * Common base for the app's screens. onCreate installs a process-wide uncaught-exception handler,
 * keeps the application context, builds the message handler through the overridable
 * getMessageHandler, and opens the shared AccessDatabase once for all activities. onResume and
 * onPause forward to the shared service's downloader, so downloads follow the visible screen.
 * Subclasses also get a request progress dialog keyed by DIALOG_ID_REQUEST, message dialog and
 * toast helpers, keyboard hiding, a tab badge update and a reset of the cached card categories.
 */
package com.welrivo.carduola;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.exception.ExceptionHandler;
import com.welrivo.carduola.map.AMapUtil;
import com.welrivo.carduola.service.impl.CarduolaService;

import org.android.framework.ui.ActivityManager;
import org.android.framework.ui.TabMenu;

public class BaseActivity extends Activity {
    public static final int CALL_TYPE_HOME = 6;
    public static final int CALL_TYPE_ACTIVIY = 7;

    public static final int BACK_TO_TAB_1 = 1;
    public static final int BACK_TO_TAB_2 = 2;
    public static final int BACK_TO_TAB_5 = 5;
    public static final int BACK_TO_TAB_CURRENT = 3;

    protected static final int DIALOG_ID_REQUEST = 65520;
    public static final String tag = "dev_log";
    /**
     * Static, so every activity instance uses the same service object, and with it the same
     * downloader and category caches.
     */
    protected static final CarduolaService mService = CarduolaService
	    .getCarduolaService();
    /**
     * Static, so only the first activity to run onCreate opens the database and later activities
     * reuse it.
     */
    protected static AccessDatabase mAsscessDatabase = null;
    protected Context mContext;
    protected CarduolaHandler mHandler;

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Each activity's creation replaces the default handler for every thread in the process, so
	// the most recently created activity is the one given to ExceptionHandler.
	Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

	mContext = getApplicationContext();
	// Runs inside the base onCreate, so a subclass override is called before the subclass's own
	// onCreate body and must not depend on views that body sets up later.
	mHandler = getMessageHandler();
	if (mAsscessDatabase == null) {
	    AccessDatabase.initAccessDatabase(mContext);
	    mAsscessDatabase = AccessDatabase.getAccessDatabase();
	}
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog=null;
        switch (id) {
    	 case DIALOG_ID_REQUEST :
    	     // The dialog is not cancelable, so it stays until a subclass dismisses it, usually
    	     // when it gets the request-end message.
    	     dialog = ProgressDialog.show(this, "", getString(R.string.label_wait_for_connect),false, false);
    	    break;
    	
    	default:
    	    dialog=super.onCreateDialog(id);
    	    break;
    	}
        return dialog;        
    }

    @Override
    protected void onResume() {
	super.onResume();
	mService.getDownloader().onStart();
    }

    public void RequestLocation(Handler handler) {
	AMapUtil.requestLocation(this, handler);
    }

    @Override
    protected void onPause() {
	super.onPause();
	mService.getDownloader().onPause();
    }

    protected CarduolaHandler getMessageHandler() {
	return new CarduolaHandler(this);
    }

    /**
     * True only for non-null text with at least one non-whitespace character; for example "  "
     * gives false.
     */
    protected final boolean checkString(String str) {
	return str != null && !str.trim().equals("");
    }

    protected final ActivityManager getHomeActivity() {
	return HomeActivity.getActivityManager();
    }

    protected final void updateMessageNumber(int num) {
	TabMenu tabMenu = HomeActivity.getActivityManager()
		.getTabMenu(4);
	if (tabMenu != null) {
	    tabMenu.setHintNumber(num);
	}
    }

    protected final void showMessageDialog(String message) {
	new AlertDialog.Builder(this).setTitle(R.string.dialog_title)
		.setIcon(R.drawable.ic_launcher_small).setMessage(message)
		.setPositiveButton(R.string.bnt_yes, null).create().show();
    }

    protected final void showMessageToast(String message) {
	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /*
     * 隐藏虚拟键盘
     */
    public final void hideVirtualKeyPad(Context context) {

	// Uses the window's decor view, so the caller does not need to know which field has focus.
	hideVirtualKeyPad(context, getWindow().getDecorView());
    }

    public final void hideVirtualKeyPad(Context context, View view) {
	InputMethodManager imm = (InputMethodManager) context
		.getSystemService(Context.INPUT_METHOD_SERVICE);
	// A detached view has no window token, so there is no window to hide the keyboard from and the
	// call is skipped.
	if (view != null && view.getWindowToken() != null) {
	    imm.hideSoftInputFromWindow(view.getWindowToken(),
		    InputMethodManager.HIDE_NOT_ALWAYS);
	}
    }
    /*
     * 清空卡片列表缓存
     */
    public void ClrarCardList() {
	// Resets all three cached category lists on the shared service.
	mService.getRankCategory().reset();
	mService.getFavorableCategory().reset();
	mService.getTradeCategory().reset();
    }
}
