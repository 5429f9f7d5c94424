// Stand-in for net.simonvt.menudrawer.MenuDrawer (the served 3.0.4 has another API: no attach(Activity, int), and a
// listener with a second method): a plain side menu with only what Tab1Activity calls. attach makes a frame with a
// content area and a left menu panel the activity's content view; openMenu shows the panel, closeMenu hides it, and
// each reports the state change to the OnDrawerStateChangeListener. There is no drag gesture.
package net.simonvt.menudrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MenuDrawer {
	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPEN = 8;

	public interface OnDrawerStateChangeListener {
		void onDrawerStateChange(int oldState, int newState);
	}

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private int mState = STATE_CLOSED;
	private OnDrawerStateChangeListener mListener;

	private MenuDrawer(Activity activity) {
		mContent = new FrameLayout(activity);
		mMenu = new FrameLayout(activity);
		mMenu.setBackgroundColor(Color.WHITE);
		mMenu.setClickable(true);
		mMenu.setVisibility(View.GONE);
		FrameLayout root = new FrameLayout(activity);
		root.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		int width = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		root.addView(mMenu, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		activity.setContentView(root);
	}

	/** dragMode is kept for the caller's form only; the menu opens and closes by call. */
	public static MenuDrawer attach(Activity activity, int dragMode) {
		return new MenuDrawer(activity);
	}

	public void setContentView(int layoutResId) {
		mContent.removeAllViews();
		LayoutInflater.from(mContent.getContext()).inflate(layoutResId, mContent, true);
	}

	public void setMenuView(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		mListener = listener;
	}

	public boolean isMenuVisible() {
		return mState == STATE_OPEN;
	}

	public void openMenu() {
		mMenu.setVisibility(View.VISIBLE);
		setState(STATE_OPEN);
	}

	public void closeMenu() {
		mMenu.setVisibility(View.GONE);
		setState(STATE_CLOSED);
	}

	private void setState(int state) {
		int old = mState;
		mState = state;
		if (old != state && mListener != null) {
			mListener.onDrawerStateChange(old, state);
		}
	}
}
