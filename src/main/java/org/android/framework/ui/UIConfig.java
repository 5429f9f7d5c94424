package org.android.framework.ui;

import android.content.Context;

/**
 * 用户配置UI参数，主要是配置导航菜单每个菜单对应的Activity。
 */
public abstract class UIConfig {

	/**
	 * 设置内容层的布局资源。
	 */
	public abstract int getContentLayout();
	
	/**
	 * Animation resource ids; -1 disables them. Each direction needs both its in and out ids
	 * positive.
	 */
	public int getFromLeftIn() {
		return -1;
	}
	
	public int getFromLeftOut() {
		return -1;
	}
	
	public int getFromRightIn() {
		return -1;
	}
	
	public int getFromRightOut() {
		return -1;
	}
	
	/**
	 * 获取底层tab导航布局资源id。
	 */
	public abstract int getNavigationLayout();
	
	/**
	 * 获取底层tab导航菜单的高度，返回为"0"时，高度取屏幕的1/8高度，<font color="red">其他时按照设置值来决定（高度值为像素单位）。</font>
	 * @return
	 */
	public int getTabMenuHeight() {
		// 0 means one eighth of the screen height.
		return 0;
	}
	
	/**
	 * 获取默认选中的菜单项id,该值的返回必须在1---{@link Tab#TAB_MAX_SIZE}之间.
	 * <p> 不重写此方法默认选中的是第一个菜单项.
	 */
	public int getInitalizeMenu() {
		// Outside 1..number of tabs, or above 5, nothing is selected at start and no activity is shown.
		return 1;
	}
	
	/**
	 * 用来配置每个菜单的布局资源id;数组大小需要与导航菜单的子项个数相等
	 * @return
	 */
	public abstract Tab[] getNavigationTabs();
	
	/**
	 * 返回TabActivity的布局Id；
	 * @return
	 */
	public abstract int getRootLayout();
	
	public int getTabBackgroundId() {
		return -1;
	}
	
	/**
	 * Only tabs 1 to 5 have an activity; a sixth tab has none.
	 */
	public abstract Class getTab1Activity();
	public abstract Class getTab5Activity();
	public abstract Class getTab4Activity();
	public abstract Class getTab3Activity();
	public abstract Class getTab2Activity();
	
	/**
	 * 判断用户是否允许点击底层菜单tab1，默认允许，重新该方法返回false则禁止点击.
	 * @param context
	 */
	public boolean clickTabMenu1(Context context) {
		// Called on every switch to the tab, including the initial one; false blocks that as well.
		return true;
	}
	
	/**
	 * 判断用户是否允许点击导航菜单{@link Tab#TAB_ID_2},默认是允许的。
	 */
	public boolean clickTabMenu2(Context context) {
		return true;
	}
	
	/**
	 * 判断用户是否允许点击导航菜单{@link Tab#TAB_ID_3},默认是允许的。
	 */
	public boolean clickTabMenu3(Context context) {
		return true;
	}
	
	/**
	 * 判断用户是否允许点击导航菜单{@link Tab#TAB_ID_4},默认是允许的。
	 */
	public boolean clickTabMenu4(Context context) {
		return true;
	}
	
	/**
	 * 判断用户是否允许点击导航菜单{@link Tab#TAB_ID_5},默认是允许的。
	 */
	public boolean clickTabMenu5(Context context) {
		return true;
	}
	
	/**
	 * Called after the manager's own lifecycle method has run.
	 */
	public void onResume() {};
	public void onStop() {}
	public void onPause() {}
	public void onDestroy() {}
	
}
