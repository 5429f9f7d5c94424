/*
 * Base for list views that load pages on demand. Reaching the last item while idle switches the
 * state to loading and calls onLoadNextPage. Only setIdleState allows the next load, so subclasses
 * must call it once a page is handled. Flinging pauses the shared downloader, and any other scroll
 * state resumes it.
 */
package com.welrivo.carduola.view;

import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welrivo.carduola.HomeActivity;
import com.welrivo.carduola.R;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.service.impl.CarduolaService;

import org.android.framework.ui.ActivityManager;

/**
 * 列表的基础类
 * 
 */
public abstract class BaseCarduolaListView extends ListView implements
		IListViewListener, AbsListView.OnScrollListener {

	/**
	 * 初始状态
	 */
	static final int STATE_IDLE = 2;

	/**
	 * 加载下一页状态
	 */
	static final int STATE_LOAD = 4;

	/**
	 * a Context instance
	 */
	protected Context mContext;

	/**
	 * a CarduolaHandler instance
	 */
	protected CarduolaHandler mHandler;

	/**
	 * 状态
	 */
	private int state;

	public BaseCarduolaListView(final Context context) {
		this(context, null);
	}

	/**
	 * mContext is assigned before getMessageHandler runs because the default handler is built from
	 * it; an override runs before subclass fields are initialised.
	 */
	public BaseCarduolaListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHandler = getMessageHandler();
		setVerticalScrollBarEnabled(false);
		setIdleState();
	}

	protected final void uniteListView(final ListView listView) {
		// Applies the shared look to another ListView: 9-pixel dividers, a cache colour hint of 0
		// and the ic_line drawable.
		listView.setDividerHeight(9);
		listView.setCacheColorHint(0);
		listView.setDivider(mContext.getResources().getDrawable(
				R.drawable.ic_line));
	}

	/**
	 * 设置初始状态
	 */
	protected final void setIdleState() {
		state = STATE_IDLE;
	}

	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(mContext);
	}

	/**
	 * get a ActivityManager instance
	 * 
	 * @return a ActivityManager instance
	 */
	protected final ActivityManager getHomeActivity() {
		return HomeActivity.getActivityManager();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, final int scrollState) {
		// Downloads pause only during a fling; touch scrolling and idle both resume them.
		if (scrollState == SCROLL_STATE_FLING) {
			CarduolaService.getCarduolaService().getDownloader().onPause();
		} else {
			CarduolaService.getCarduolaService().getDownloader().onResume();
		}

		// A page loads only when scrolling has stopped, the last adapter item is visible and no
		// load is pending: with 20 items, the last visible position must be 19.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& (state == STATE_IDLE)) {
			// Set before the callback, so further idle events at the bottom do not ask for the
			// same page again.
			state = STATE_LOAD;
			onLoadNextPage();
		}
	}

	protected abstract void onLoadNextPage();

	/**
	 * toggle virtual key pad.
	 * 
	 * @param context
	 *            a Context instance
	 */
	public final void hideVirtualKeyPad(final Context context) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * hide virtual key pad.
	 * 
	 * @param context
	 *            a Context instance
	 * @param view
	 *            the view focused, can be null.
	 */
	public final void hideVirtualKeyPad(final Context context, final View view) {
		// The keyboard is hidden only when a view with a window token is given; a null view or a
		// view with no token does nothing.
		final InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null) {
			final IBinder ibinder = view.getWindowToken();
			if (ibinder != null) {
				im.hideSoftInputFromWindow(ibinder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
