/*
 * Supplies the home screen's layouts, start tab, five navigation tabs and tab activities through
 * UIConfig overrides. getNavigationTabs gives each tab an id from 1 to 5, a view id, selected and
 * unselected drawables and draw flags. Tab 3 is launched as an ordinary activity from
 * clickTabMenu3, and tab 4 alone carries a hint icon for the message count.
 */
package com.welrivo.carduola;

import android.content.Context;
import android.content.Intent;

import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.service.impl.CarduolaService;

import org.android.framework.ui.Tab;
import org.android.framework.ui.UIConfig;

/**
 * 系统主界面配置
 * */
public final class HomeUIConfig extends UIConfig {
	@Override
	public int getRootLayout() {
		return R.layout.home_ui_root_layout;
	}

	@Override
	public int getContentLayout() {
		// Returns a view id inside the root layout, not a layout resource like its two neighbours.
		return R.id.home_ui_content_scrollview;
	}

	@Override
	public int getNavigationLayout() {
		return R.layout.home_ui_tab_menu;
	}
	@Override
	public int getInitalizeMenu() {
		// Starts on tab 1, the entry whose activity is Tab_HomeActivity.
		return 1;
	}

	@Override
	public boolean clickTabMenu1(Context context) {
		return super.clickTabMenu1(context);
	}

	@Override
	public boolean clickTabMenu5(Context context) {
		CarduolaService.getCarduolaService();
		return super.clickTabMenu5(context);
	}

	@Override
	public boolean clickTabMenu3(Context context) {
		// Starts Tab3Activity from the given context and returns false instead of calling the base
		// method.
		Intent intent = new Intent();
		intent.setClass(context, this.getTab3Activity());
		context.startActivity(intent);
		return false;
	}
		
	@Override
	public Tab[] getNavigationTabs() {
		// The array index is tab_id minus one.
		Tab tabMenus[] = new Tab[5];
		// Both paddings are read once and shared by every tab that sets them.
		int topPadding = Config.getDimensPixel(R.dimen.tab_icon_padding_top);
		int bottomPadding = Config.getDimensPixel(R.dimen.tab_icon_padding_bottom);
		// Tab 1
		tabMenus[0] = new Tab();
		tabMenus[0].tab_id = 1;
		tabMenus[0].tab_view_id = R.id.menu_tab1;
		tabMenus[0].tab_select_rid = R.drawable.tab_menu_home_pre;
		tabMenus[0].tab_unselect_rid = R.drawable.tab_menu_home_def;
		tabMenus[0].tab_padding_top = topPadding;
		tabMenus[0].tab_padding_bottom = bottomPadding;
		tabMenus[0].draw_flag = Tab.DRAW_MODE_TEXT_BOTTOM | Tab.DRAW_MODE_BITMAP_SWITCH;
		// Tab 2
		tabMenus[1] = new Tab();
		tabMenus[1].tab_id = 2;
		tabMenus[1].tab_view_id = R.id.menu_tab2;
		tabMenus[1].tab_select_rid = R.drawable.tab_menu_market_pre;
		tabMenus[1].tab_unselect_rid = R.drawable.tab_menu_market_def;
		tabMenus[1].tab_padding_top = topPadding;
		tabMenus[1].tab_padding_bottom = bottomPadding;
		tabMenus[1].draw_flag = Tab.DRAW_MODE_TEXT_BOTTOM | Tab.DRAW_MODE_BITMAP_SWITCH;
		// Tab 3
		tabMenus[2] = new Tab();
		tabMenus[2].tab_id = 3;
		tabMenus[2].tab_view_id = R.id.menu_tab3;
		// The same drawable serves both states, and no padding is set, so this tab keeps the Tab
		// default padding.
		tabMenus[2].tab_select_rid = R.drawable.tab_menu_scan_def;
		tabMenus[2].tab_unselect_rid = R.drawable.tab_menu_scan_def;
		tabMenus[2].draw_flag = Tab.DRAW_MODE_TEXT_BOTTOM | Tab.DRAW_MODE_BITMAP_SWITCH;
		// Tab 4
		tabMenus[3] = new Tab();
		tabMenus[3].tab_id = 4;
		tabMenus[3].tab_view_id = R.id.menu_tab4;
		tabMenus[3].tab_select_rid = R.drawable.tab_menu_msg_pre;
		tabMenus[3].tab_unselect_rid = R.drawable.tab_menu_msg_def;
		// The only hint icon; updateMessage puts its unread count on tab 4.
		tabMenus[3].tab_hint_icon_rid = R.drawable.ic_msg_number;
		tabMenus[3].tab_padding_top = topPadding;
		tabMenus[3].tab_padding_bottom = bottomPadding;
		tabMenus[3].draw_flag = Tab.DRAW_MODE_TEXT_BOTTOM | Tab.DRAW_MODE_BITMAP_SWITCH;
		// Tab 5
		tabMenus[4] = new Tab();
		tabMenus[4].tab_id = 5;
		tabMenus[4].tab_view_id = R.id.menu_tab5;
		tabMenus[4].tab_select_rid = R.drawable.tab_menu_more_pre;
		tabMenus[4].tab_unselect_rid = R.drawable.tab_menu_more_def;
		tabMenus[4].tab_padding_top = topPadding;
		tabMenus[4].tab_padding_bottom = bottomPadding;
		tabMenus[4].draw_flag = Tab.DRAW_MODE_TEXT_BOTTOM | Tab.DRAW_MODE_BITMAP_SWITCH;
		return tabMenus;
	}
	
	@Override
	public Class getTab1Activity() {
		return Tab_HomeActivity.class;
	}

	@Override
	public Class getTab2Activity() {
		return Tab2Activity.class;
	}

	@Override
	public Class getTab3Activity() {
		return Tab3Activity.class;
	}

	@Override
	public Class getTab4Activity() {
		return Tab4Activity.class;
	}

	@Override
	public Class getTab5Activity() {
		return Tab5Activity.class;
	}
}
