/*
 * Root screen built on the framework's ActivityManager, which gets its layouts and tabs from the
 * HomeUIConfig returned by loadUIConfig. Static helpers let other screens start activities through
 * the manager, refresh the message badge and shut the app down. quitApplication asks before
 * exiting, and only the confirm button runs exitApp.
 */
package com.welrivo.carduola;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.exception.ExceptionHandler;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

import org.android.framework.ui.ActivityManager;
import org.android.framework.ui.TabMenu;
import org.android.framework.ui.UIConfig;

/**
 * 系统主界面
 * 
 */
public final class HomeActivity extends ActivityManager {
	/**
	 * Static and replaced each time loadUIConfig runs; getHomeUIConfig returns null before the
	 * first call.
	 */
	static HomeUIConfig uiConfig 	= null;
	long firstTime = System.currentTimeMillis();

	@Override
	public UIConfig loadUIConfig() {
		uiConfig = new HomeUIConfig();
		return uiConfig;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置未捕获异常的处理器
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		// Config is set up only once and before super.onCreate; HomeUIConfig.getNavigationTabs
		// reads tab paddings through Config.
		if(!Config.hasInitialization()){
			Config.initContext(this);
		}
		super.onCreate(savedInstanceState);
	}

	public static UIConfig getHomeUIConfig() {		
		return uiConfig;
	}

	/**
	 * Uses the manager as both the intent's context and the starter, so a manager must exist when
	 * this is called.
	 */
	public static void startActivity(Class<?> clas) {
		Intent it = new Intent();
		it.setClass(getActivityManager(), clas);
		getActivityManager().startActivity(it);
	}

	/**
	 * Only the target class of the caller's intent is set; its extras and flags are kept.
	 */
	public static void startActivity(Class<?> clas, Intent it) {
		it.setClass(getActivityManager(), clas);
		getActivityManager().startActivity(it);
	}
	
	/**
	 * Counts messages with status 1 and puts the count on tab menu 4, the only tab given a hint
	 * icon. A count of 0 clears the badge.
	 */
	public static void updateMessage()
	{
		AccessDatabase access = AccessDatabase.getAccessDatabase();
		// Missing database, manager or tab each end the method quietly and leave the badge as it
		// was.
		if(null == access)
			return;
		ArrayList<MessageInfo> list = access.queryAllMessageInfoList();
		int i = 0;
		for(MessageInfo item : list)
		{
			if(item.getMsgStatus() == 1)
			{
				i++;
			}
		}
		ActivityManager home = ActivityManager.getActivityManager();
		if( null == home )
			return;
		TabMenu tab = home.getTabMenu(4);
		if( null == tab )
			return;
		tab.setHintNumber(i);
	}
	
	public static void exitApp() 
	{
    	config.onDestroy();
		Config.insideAlert = 1;
		//重置并清除会员数据对象
		CarduolaService.getCarduolaService().reset();
		//停止请求队列
		CarduolaService.getCarduolaService().shutDown();
		
		destroyManager();
	}
	
	@Override
	protected boolean quitApplication() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_title)
			.setIcon(R.drawable.ic_launcher_small)
			.setMessage(R.string.quit_application)
			.setPositiveButton(R.string.bnt_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							exitApp();
						}
					}).setNegativeButton(R.string.bnt_cancel, null).create().show();
		// Returns true at once; the app exits later, and only if the user confirms.
		return true;
	}
}
