/*
 * Plain holder of one navigation tab's settings: ActivityManager reads an array of these from
 * UIConfig, turns the resource ids into text and bitmaps, and passes them with the sizes and draw
 * flag to a TabMenu.
 */
package org.android.framework.ui;

public class Tab{

	/**
	 * 菜单绘制模式，分为横向和纵向两种模式。
	 * <p> {@link #DRAW_MODE_TEXT_HORIZONTAL} 文本和图标横向排布，文本在图标右边紧挨，图标和文本整体居中的效果;
	 * <p> {@link #DRAW_MODE_TEXT_VERTICAL} 文本和图标纵向排布，文本在图标下方位置，并且图标和文本居中的效果。
	 * 
	 */
	public static final byte DRAW_MODE_TEXT_HORIZONTAL = 0x10;
	/**
	 * Text-layout modes use the high four bits and bitmap modes the low four, so TabMenu reads one
	 * of each from draw_flag with masks 0xf0 and 0xf.
	 */
	public static final byte DRAW_MODE_TEXT_VERTICAL =	 0x20;
	public static final byte DRAW_MODE_TEXT_BOTTOM =	 0x40;
	/**
	 * 菜单绘制模式之一，图标图片重叠模式,选中时先绘制背景图片，再绘制"选中"图片。
	 */
	public static final byte DRAW_MODE_BITMAP_OVERLAP = 0x1;
	/**
	 * 菜单绘制模式之一，该模式下用户提供两套图片资源，"选中"图片和"未选中"图片，根据菜单状态切换显示，此模式为不重叠模式。
	 **/
	public static final byte DRAW_MODE_BITMAP_SWITCH =	 0x2;
	
	/**
	 * tab_id becomes the view's id and is what switchTabMenu receives; resource fields are used
	 * only when positive, so -1 and 0 mean unset.
	 */
	public int tab_id = -1;
	public int tab_view_id = -1;
	public int tab_text_rid;//菜单的文本。
	public int tab_menu_icon_id = -1;
	public int tab_select_rid = -1;//菜单选中图标。
	public int tab_unselect_rid = -1;
	public int tab_background_rid = -1;//菜单选中时显示的背景图片。
	
	/**
	 * Applied only when between 1 and 29; otherwise TabMenu keeps its own size of 16.
	 */
	public int tab_text_size = 20;
	public int tab_padding_top = 0;//菜单图标距离菜单上边缘的距离。
	public int tab_hint_icon_rid = 0;
	/**
	 * Default is horizontal text with overlapped bitmaps.
	 */
	public byte draw_flag = DRAW_MODE_TEXT_HORIZONTAL | DRAW_MODE_BITMAP_OVERLAP;
	public int tab_padding_bottom = 0;//菜单图标距离菜单下边缘的距离。
	
	/**
	 * 表示第一个菜单子项.
	 */
	public static final int TAB_ID_1 = 0x1;
	/**
	 * 表示第二个菜单子项.
	 */
	public static final int TAB_ID_2 = 0x2;
	/**
	 * 表示第三个菜单子项.
	 */
	public static final int TAB_ID_3 = 0x3;
	/**
	 * 表示第四个菜单子项
	 */
	public static final int TAB_ID_4 = 0x4;
	/**
	 * 表示第五个菜单子项.
	 */
	public static final int TAB_ID_5 = 0x5;
	/**
	 * 导航菜单项最多只能有6个.
	 */
	public static final int TAB_MAX_SIZE = 0x6;
}
