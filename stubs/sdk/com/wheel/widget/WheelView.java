/*
 * Stand-in for the wheel widget library's WheelView (the real library can't be had
 * here): a vertical column showing the previous, current and next item of its adapter; tapping the
 * previous or next item moves to it (wrapping round when cyclic), and every change of the
 * current item is told to the changing listener.
 */
package com.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wheel.widget.adapter.NumericWheelAdapter;

public class WheelView extends LinearLayout {

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private OnWheelChangedListener changingListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(NumericWheelAdapter viewAdapter) {
		adapter = viewAdapter;
		showItems();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			showItems();
			if (changingListener != null) {
				changingListener.onChanged(this, old, currentItem);
			}
		}
	}

	/** The wheel keeps one listener: each caller adds one. */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListener = listener;
	}

	/** Rebuilds the three shown rows: the item before, the current item (larger), the item after. */
	private void showItems() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int step = -1; step <= 1; step++) {
			final int index = itemAt(currentItem + step);
			View row = index < 0 ? new TextView(getContext()) : adapter.getItem(index, null, this);
			if (step == 0) {
				row.setScaleX(1.3f);
				row.setScaleY(1.3f);
			} else if (index >= 0) {
				row.setAlpha(0.5f);
				row.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						setCurrentItem(index, true);
					}
				});
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	/** The adapter index shown at position, wrapped when cyclic; -1 where nothing is shown. */
	private int itemAt(int position) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			return ((position % count) + count) % count;
		}
		return (position >= 0 && position < count) ? position : -1;
	}
}
