/*
 * Tracks activities on one static stack that exists from class load, so push, pop, clear and
 * finish-all need no setup. Popping removes the entry and finishes the activity only when asked.
 * finishAllActivity finishes each activity from bottom to top and then empties the stack.
 */
package com.welrivo.carduola.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 堆栈类是Vector，支持多线程状态下操作
 */
public final class WorkflowManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	
	private WorkflowManager(){}
	/**
	 * 清空所有缓存
	 */
	public static void clearWorkflow(){
		activityStack.clear();
	}
	public static void pushActivity(Activity instance){
		activityStack.push(instance);
	}
	
	public static void popActivity(Activity instance){
		popActivity(instance,false);
	}
	
	public static void popActivity(Activity instance,boolean finish){
		if(instance!=null){
			activityStack.remove(instance);
			if(finish){
				instance.finish();
			}
		}
	}
	
	/**
	 * 结束所有Activity
	 */
	public final static void finishAllActivity() {
		int counts = activityStack.size();
		for (int index = 0; index < counts; index++) {
			activityStack.get(index).finish();
		}
		activityStack.clear();
	}
}
