/*
 * Stand-in for the wheel widget library's OnWheelChangedListener (the real library can't be had
 * here): told by WheelView when its current item changes.
 */
package com.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
