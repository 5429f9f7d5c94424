/*
 * Lets a list view drop its current data and load fresh data.
 */
package com.welrivo.carduola.view;

public interface IListViewListener {
	// 清除当前数据
	void onClear();
	// 加载最新数据
	void onReload(); 	
}
