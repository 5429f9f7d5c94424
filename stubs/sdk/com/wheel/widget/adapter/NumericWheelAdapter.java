/*
 * Stand-in for the wheel widget library's NumericWheelAdapter (the real library can't be had
 * here): the numbers minValue..maxValue as centred TextViews for WheelView.
 */
package com.wheel.widget.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private int textSize = 24;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF333333);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	/** A new row for the item at index; WheelView hands no view to reuse. */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setText(String.valueOf(minValue + index));
		configureTextView(view);
		return view;
	}
}
