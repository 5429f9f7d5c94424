/*
 * Hosts child activities inside one window: an abstract ActivityGroup subclass builds a root
 * layout with a content area and a bottom row of TabMenu views from the UIConfig that the subclass
 * supplies, then shows each tab's activity by embedding its decor view in the content area. Tab
 * taps and the initial selection go through switchTabMenu, which asks the config's click gate,
 * clears the back history, starts the tab activity and repaints the tab states. pushActivity
 * records the current child's class on a static stack before starting another, and the back key
 * pops that stack through backPrevious. The instance, config, stack and tab views are static, so
 * they are shared by every instance and cleared by destroyManager.
 */
package org.android.framework.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Stack;

/**
 *实现的界面排布方式,提供的功能:
 * 1,根布局，由一个RelativeLayout组成;
 * 2,底层导航菜单, tab导航位于底层。
 * 3,内容层。
 * 4,导航的菜单项最多不超过6个，当大于6个时只取前6个。
 * 
 */
public abstract class ActivityManager extends ActivityGroup {

	static final String TAG = "ActivityManager";
	
	/**
	 * Set to the most recently created instance in onCreate and returned by getActivityManager;
	 * destroyManager resets it to null.
	 */
	private static ActivityManager _instance;
	
	//显示屏的宽高参数
	private static final DisplayMetrics displayMetrics = new DisplayMetrics();
	
	//底层导航菜单
	private LinearLayout tabMenusLayout;
	//内容层
	private LinearLayout contentLayout;
	//根布局
	private RelativeLayout rootLayout;
	
	private LayoutInflater mLayoutInflater;
	
	//UI配置类
	protected static UIConfig config;
	
	/**
	 * Holds the classes of child activities to return to, most recent on top; it stores classes,
	 * not instances, so going back starts the class again through the local activity manager.
	 */
	protected static final Stack<Class<?>> mSubActivtiStack = new Stack<Class<?>>();

	/**
	 * Index i holds the view for the i-th entry of the config's tab array, so a null tab leaves a
	 * null slot that updateTabMenu skips and getTabMenu may return.
	 */
	private static TabMenu[] MENU_TABS;
	
	/**
	 * Id of the shown tab; it starts at 0, which equals none of the ids 1 to 5, so the first
	 * switch always proceeds and never counts as moving left.
	 */
	private int mSelectedMenuItemId;
	/**
	 * Number of tabs built, capped at Tab.TAB_MAX_SIZE; it stays 0 when the config has no
	 * navigation layout or tabs, and checkMenuId then rejects every id.
	 */
	private int menu_size;

	/**
	 * Called when back is pressed with nothing to return to; its result becomes onKeyDown's return
	 * value.
	 */
	protected abstract boolean quitApplication();
	
	/**
	 * Called once from onCreate; the returned object is stored in the static config field that
	 * every later step reads.
	 */
	public abstract UIConfig loadUIConfig();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The config must be loaded and the display measured before loadRootLayout, which reads
		// both; the default tab height comes from the screen height.
		_instance = this;
		config = loadUIConfig();
		
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		loadRootLayout();
	}
	
	private final void loadRootLayout() {
		// With no config or no positive content layout id, nothing is built and no content view is
		// set.
		if(config == null || config.getContentLayout() <= 0) {
			return;
		}
		int th = config.getTabMenuHeight();
		if(th <= 0) {
			// Example: an 800-pixel-high screen gives a 100-pixel tab bar.
			th = displayMetrics.heightPixels / 8;
		}
		
		final int tab_menu_height = th;
		
		rootLayout = (RelativeLayout)getViewFromXML(config.getRootLayout());
		//content layout
		if(config.getContentLayout() > 0){
			// The content layout must be a LinearLayout inside the root layout; it receives each
			// child activity's view.
			contentLayout = (LinearLayout) rootLayout.findViewById(config.getContentLayout());
		}
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view id was replaced by the tab's tab_id during setup, so it names the tab
				// number; tapping the already selected tab does nothing.
				int id = v.getId();
				
				if(config != null) {
					if(id == mSelectedMenuItemId) {
						return;
					}
					switchTabMenu(id);
				}
			}
		};
		int rid = config.getNavigationLayout();
		if(rid > 0) {
			//navigation layout;
			tabMenusLayout = (LinearLayout)getViewFromXML(rid);
			int iconPaddingTop = 0;
			final Tab[] tabs = config.getNavigationTabs();
			if(tabs != null) {
				
				menu_size = (tabs.length > Tab.TAB_MAX_SIZE) ? Tab.TAB_MAX_SIZE : tabs.length;
				
				MENU_TABS = new TabMenu[menu_size];
				// The division is done in integers before conversion: a 730-pixel-wide screen with
				// 6 tabs gives 121, not 121.67.
				float menuWidth = displayMetrics.widthPixels / menu_size;
				
				// Declared outside the loop and reset after each tab, so a tab without, for
				// example, a selected icon gets null instead of the previous tab's bitmap.
				Bitmap bggr = null;
				Bitmap slbgr = null;
				Bitmap nsbgr = null;
				Bitmap mibgr = null;
				
				String read_menu_text = null;
				Bitmap hintBgr = null;
				for(int i = 0; i < menu_size; i++) {
					if(tabs[i] != null) {
						if(tabs[i].tab_select_rid > 0) {
							slbgr = BitmapFactory.decodeResource(getResources(), tabs[i].tab_select_rid);
						}
						if(tabs[i].tab_unselect_rid > 0) {
							nsbgr = BitmapFactory.decodeResource(getResources(), tabs[i].tab_unselect_rid);
						}
						if(tabs[i].tab_background_rid > 0) {
							bggr = BitmapFactory.decodeResource(getResources(),tabs[i].tab_background_rid);
						}
						if(tabs[i].tab_text_rid > 0) {
							read_menu_text = getString(tabs[i].tab_text_rid);
						}
						
						if(tabs[i].tab_menu_icon_id > 0) {
							mibgr = BitmapFactory.decodeResource(getResources(), tabs[i].tab_menu_icon_id);
						}
						if(tabs[i].tab_hint_icon_rid > 0) {
							hintBgr = BitmapFactory.decodeResource(getResources(), tabs[i].tab_hint_icon_rid);;
						}
						
						// Only the first non-zero tab_padding_top is kept; it sizes the content
						// area's bottom padding below.
						if(iconPaddingTop == 0) {
							iconPaddingTop = tabs[i].tab_padding_top;
						}
						// tab_view_id must name a TabMenu in the navigation layout. The calls run
						// in this order because loadTextResource and loadBitmapResource read the
						// size from loadRect, loadBitmapResource also reads the flag and the
						// measured text, and loadHintBitmap needs the width.
						MENU_TABS[i] = (TabMenu)tabMenusLayout.findViewById(tabs[i].tab_view_id);
						MENU_TABS[i].setId(tabs[i].tab_id);
						MENU_TABS[i].setFlag(tabs[i].draw_flag);
						MENU_TABS[i].loadRect((int)menuWidth, tab_menu_height);
						MENU_TABS[i].loadTextResource(read_menu_text, tabs[i].tab_text_size);
						MENU_TABS[i].loadBitmapResource(mibgr, bggr, slbgr, nsbgr, tabs[i].tab_padding_top, tabs[i].tab_padding_bottom);
						MENU_TABS[i].setOnClickListener(listener);
						MENU_TABS[i].loadHintBitmap(hintBgr);
						
						//clear bitmap references for the next tab.
						bggr = null;
						slbgr = null;
						nsbgr = null;
						mibgr = null;
						read_menu_text = null;
						hintBgr = null;
					}
				}
			}
			// Bottom padding is the bar height minus the first icon top padding: a 100-pixel bar
			// with padding 10 gives 90.
			contentLayout.setPadding(0, 0, 0, (int)(tab_menu_height - iconPaddingTop));
			// The bar is pinned to the bottom of the root layout, full width and the computed
			// height.
			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, tab_menu_height);
			parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rootLayout.addView(tabMenusLayout, parm);
		}
	
		setContentView(rootLayout);
		
		// The first switch passes the same gates as a tap, so a gate returning false for the start
		// tab leaves nothing shown.
		switchTabMenu(config.getInitalizeMenu());
	}
	
	/**
	 * Marks the tab whose id equals the selected id and resets all others; each setSelectedState
	 * or resetState call invalidates that view.
	 */
	private final void updateTabMenu() {
		if(MENU_TABS != null) {
			for(TabMenu menu : MENU_TABS) {
				if(menu == null) {
					continue;
				}
				if(menu.getId() == mSelectedMenuItemId) {
					menu.setSelectedState();
				} else {
					menu.resetState();
				}
			}
		}
	}
	
	/**
	 * 获取本实例的引用。
	 * @return
	 */
	public static final ActivityManager getActivityManager() {
		return _instance;
	}
	
	/**
	 * 清空子级Activity堆栈并结束当前实例。
	 */
	public static final void destroyManager() {
		// Static, so it works without a reference; it finishes the last created instance and drops
		// the tab views, leaving config as it was.
		mSubActivtiStack.clear();
		if(_instance != null) {
			_instance.finish();
		}
		_instance = null;
		MENU_TABS = null;
	}
	
	public final TabMenu getTabMenu(int tab_id) {
		// Takes a 1-based position: 1 returns MENU_TABS[0]; 0, negative or beyond the built count
		// return null. It looks up by position, not by the tab_id given to the view.
		tab_id--;
		return (MENU_TABS == null || tab_id < 0 || tab_id >= MENU_TABS.length) ? null : MENU_TABS[tab_id];
	}
	
	/**
	 * 根据xml文件生成View {@link LayoutInflater#inflate(int, ViewGroup)}
	 * @param rId xml文件的资源id,e.g,R.layout.layout1,
	 */
	public final View getViewFromXML(int rId) {
		// Created on first use and reused. Inflating with no parent leaves the caller to attach
		// the view: the root through setContentView and the bar through addView with its own
		// layout params.
		if(mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(this);
		}
		return mLayoutInflater.inflate(rId, null);
	}
	
	/**
	 * 清空子级Activity 所有堆栈数据，继承该类可直接使用该方法。
	 */
	public final void clearSubActivtiStack() {
		mSubActivtiStack.clear();
	}
	
	private final boolean checkMenuId(int menu_id) {
		// Accepts 1..menu_size, at most 5: only tabs 1 to 5 have an activity to start.
		return menu_id >= Tab.TAB_ID_1 && menu_id <= menu_size && menu_id <= Tab.TAB_ID_5;
	}
	
	/**
	 * 设置当前显示的底层导航菜单.
	 * @param menu_id
	 */
	public final void switchTabMenu(int menu_id) {
		//lunch tab menu.
		if(menu_id == Tab.TAB_ID_1 && !config.clickTabMenu1(this)) {
			// A gate returning false ends here, before the history, selection or tab states
			// change.
			return;
		}
		if(menu_id == Tab.TAB_ID_2 && !config.clickTabMenu2(this)) {
			return;
		}
		if(menu_id == Tab.TAB_ID_3 && !config.clickTabMenu3(this)) {
			return;
		}
		if(menu_id == Tab.TAB_ID_4 && !config.clickTabMenu4(this)) {
			return;
		}
		if(menu_id == Tab.TAB_ID_5 && !config.clickTabMenu5(this)) {
			return;
		}
		if(checkMenuId(menu_id)) {
			// A tab switch starts a new history: the stack is cleared, and startActivity then
			// pushes the class of the child shown before the switch.
			clearSubActivtiStack();
			
			boolean left = false;
			// Moving to a lower id counts as moving left: from tab 3 to tab 1 the new view uses
			// the from-left animations.
			if(menu_id < mSelectedMenuItemId) {
				left = true;
			}
			
			mSelectedMenuItemId = menu_id;
			switch (menu_id) {
			case Tab.TAB_ID_1:
				startActivity(config.getTab1Activity(), left, false);
				break;
			case Tab.TAB_ID_2:
				startActivity(config.getTab2Activity(), left, false);
				break;
			case Tab.TAB_ID_3:
				startActivity(config.getTab3Activity(), left, false);
				break;
			case Tab.TAB_ID_4:
				startActivity(config.getTab4Activity(), left, false);
				break;
			case Tab.TAB_ID_5:
				startActivity(config.getTab5Activity(), left, false);
				break;
			}
			updateTabMenu();
		}
	}
	
	private final void startActivity(Class<?> clas, boolean fromleftin, boolean back) {
		// A back navigation passes true so the class being returned to is not pushed again.
		if(!back) {
			pushSubActivtiStack();
		}
		Intent intent = new Intent();
		intent.setClass(this, clas);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent, clas, fromleftin);
	}
	
	/**
	 * 启动子级别的Activity，同时被启动的Activity能够使用返回按钮。
	 * @param clas 被启动的Activity
	 */
	public final void pushActivity(Class<?> clas) {
		// Records the current child before the new one replaces it, so the back key can return to
		// it.
		pushSubActivtiStack();
		Intent intent = new Intent();
		intent.setClass(this, clas);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent, clas, false);
	}
	
	/**
	 * 重载方法，功能同上{@link ActivityManager#pushActivity(Class)}.
	 * @param intent
	 * @param clas
	 */
	public final void pushActivity(Intent intent, Class<?> clas) {
		// A null intent is ignored without touching the stack.
		if(intent != null) {
			pushSubActivtiStack();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent, clas, false);
		}
	}
	
	private final void startActivity(final Intent intent, 
			final Class<?> clas, 
			final boolean fromleftin) {
		// The start and view swap are run on the UI thread, so these methods can be called from
		// other threads.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The class name is the id given to the local activity manager, so one id is used
				// per child class.
				String id = clas.getName();
				Window window = getLocalActivityManager().startActivity(id,intent);
				View view = window.getDecorView();
				setSubLayoutToContent(view, fromleftin);
			}
		});
	}
	
	private final void pushSubActivtiStack() {
		// Nothing is pushed when no child has been started yet, as on the first tab switch.
		final Activity activity = getLocalActivityManager().getCurrentActivity();
		if(activity != null) {
			mSubActivtiStack.push(activity.getClass());
		}
	}
	
	private final void setSubLayoutToContent(View view, boolean fromleftin) {
	
		// Counted before removeAllViews, so the outgoing animations are set on the views about to
		// be removed.
		final int size = contentLayout.getChildCount();
		final int left_in = config.getFromLeftIn();
		final int left_out = config.getFromLeftOut();
		final int right_in = config.getFromRightIn();
		final int right_out = config.getFromRightOut();
		
		// Both resources of a pair must be positive for it to be used; the config defaults of -1
		// give no animation. With fromleftin the old view gets right-out and the new one left-in.
		if(right_out > 0 && left_out > 0) {
			for(int i = 0; i < size; i++) {
				View v = contentLayout.getChildAt(i);
				if(fromleftin) {
					v.setAnimation(AnimationUtils.loadAnimation(this, right_out));
				} else {
					v.setAnimation(AnimationUtils.loadAnimation(this, left_out));
				}
			}
		}
		
		// After this the content area holds only the new child view, filling it.
		contentLayout.removeAllViews();
		
		if(left_in > 0 && right_in > 0) {
			if(fromleftin) {
				view.setAnimation(AnimationUtils.loadAnimation(this, left_in));
			} else {
				view.setAnimation(AnimationUtils.loadAnimation(this, right_in));
			}
		}
		contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back quits through quitApplication when the history is empty or the shown child is
			// one of the five tab activities; otherwise the key goes to the child first, then the
			// previous class is restarted and false is returned.
			if(mSubActivtiStack.size() == 0 || currentIsRootActivity()) {
				return quitApplication();
			} else {
				Activity current = getLocalActivityManager().getCurrentActivity();
				if(current != null) {
					current.onKeyDown(keyCode, msg);
				}
				
				backPrevious();
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, msg);
		}
	}
	
	/**
	 * 返回到上一级Activity,如果返回成功返回1,否则返回-1;
	 * @return
	 */
	public final int backPrevious() {
		if(mSubActivtiStack != null && mSubActivtiStack.size() > 0) {
			// When the shown child is a tab activity, the popped class is dropped without being
			// started, and 1 is still returned.
			Class<?> _class = mSubActivtiStack.pop();
			if(!currentIsRootActivity()) {
				startActivity(_class, true, true);
			}
			return 1;
		} else {
			return -1;
		}
	}
	
	private boolean currentIsRootActivity() {
		// Calls getClass on the current child, so a child must have been started before this runs.
		return isRootTabActivity(getLocalActivityManager().getCurrentActivity().getClass());
	}
	
	private boolean isRootTabActivity(Class<?> cls) {
		boolean isRootActivity = false;
		if(cls != null) {
			// Classes are matched by their toString text, "class " plus the full name, so only the
			// five configured tab classes count as roots.
			String classString = cls.toString();
			
			if(config.getTab1Activity() != null && config.getTab1Activity().toString().equals(classString)) {
				isRootActivity = true;
			} else if(config.getTab2Activity() != null && config.getTab2Activity().toString().equals(classString)) {
				isRootActivity = true;
			} else if(config.getTab3Activity() != null && config.getTab3Activity().toString().equals(classString)) {
				isRootActivity = true;
			} else if(config.getTab4Activity() != null && config.getTab4Activity().toString().equals(classString)) {
				isRootActivity = true;
			} else if(config.getTab5Activity() != null && config.getTab5Activity().toString().equals(classString)) {
				isRootActivity = true;
			}
		}
		return isRootActivity;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback runs the framework's own handling first, then forwards to the
		// config when one is loaded.
		if(config != null) {
			config.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(config != null) {
			config.onPause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(config != null) {
			config.onStop();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(config != null) {
			config.onDestroy();
		}
	}
}
