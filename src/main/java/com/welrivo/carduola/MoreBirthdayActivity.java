/*
 * Lets the user pick a birthday on three wheels for year, month and day, and hands the choice back
 * through the static field MoreUserManageActivity.mBirthday. The starting values come from that
 * field when it is not empty, and from today otherwise. Every wheel change recomputes how many
 * days the chosen month has, clamps the day, and refreshes the shown date and weekday. Submit
 * writes the shown date string back; cancel and back leave the field unchanged.
 */
package com.welrivo.carduola;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.wheel.widget.OnWheelChangedListener;
import com.wheel.widget.WheelView;
import com.wheel.widget.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 个人信息输入
 */
public class MoreBirthdayActivity extends BaseActivity {

	Calendar calendar = Calendar.getInstance();

	TextView txt_date;
	String date = "";
	// 滚轮视图
	WheelView month;
	WheelView year;
	WheelView day;

	int fontSize = 20;

	int mYear = calendar.get(Calendar.YEAR);
	int mMonth = (calendar.get(Calendar.MONTH)) + 1;
	/**
	 * mDay holds a zero-based wheel index, one less than the day of month.
	 */
	int mDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;// 滚轮默认天数刚好相差一天
	int mDay1 = calendar.get(Calendar.DAY_OF_MONTH) - 1;// 滚轮默认天数刚好相差一天
	String _week = "";
	/**
	 * The year wheel starts at this year, so a year's index is the year minus 1960.
	 */
	int minYear = 1960;
	/** 日期选择器DatePicker */
	DatePicker date_birthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_more_birthday);
		initView();

	}

	private void initView() {

		// Example: "1985-7-20" gives year 1985, month 7 and day index 19.
		if (!MoreUserManageActivity.mBirthday.equals("")) {
			String[] birth = MoreUserManageActivity.mBirthday.split("-");
			mYear = Integer.parseInt(birth[0]);
			mMonth = Integer.parseInt(birth[1]);
			mDay = Integer.parseInt(birth[2]) - 1;
			mDay1 = Integer.parseInt(birth[2]) - 1;
		}
		txt_date = (TextView) findViewById(R.id.txt_date);
		// This is today's weekday; updateDays replaces it with the weekday of the picked date.
		getWeek(calendar.get(Calendar.DAY_OF_WEEK));
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);
		setShowDate();
		// 月滚动条
		int curMonth = calendar.get(Calendar.MONTH);
		// The highlight argument is today's month index, while the selected item is the stored
		// month.
		month.setViewAdapter(new DateNumericAdapter(this, 1, 12, curMonth));
		month.setCurrentItem(mMonth - 1);
		month.addChangingListener(listener);
		month.setCyclic(true);
		// 年滚动条
		int curYear = calendar.get(Calendar.YEAR);
		year.setViewAdapter(new DateNumericAdapter(this, minYear, curYear,
				curYear - minYear));
		// Example: for 1985 the year wheel selects index 25.
		year.setCurrentItem(mYear - minYear);
		year.addChangingListener(listener);
		year.setCyclic(true);
		// 日滚动条
		day.setCyclic(true);
		day.addChangingListener(listener);
		// updateDays installs the day adapter for the chosen month before the stored day index is
		// selected.
		updateDays(year, month, day);
		day.setCurrentItem(mDay1);
		setShowDate();
	}

	OnWheelChangedListener listener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Every wheel change, including a change on the day wheel, rebuilds the day adapter so
			// each month shows the right number of days.
			updateDays(year, month, day);
			setShowDate();

		}

	};

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		// 确定按钮
		case R.id.bnt_birthday_submit:
			// The date is "y-m-d" without zero padding, such as "1990-3-5", which is the form
			// initView splits on "-" when the screen reopens.
			MoreUserManageActivity.mBirthday = date;
			finish();
			break;
		// 取消按钮
		case R.id.bnt_more_back:
		case R.id.bnt_birthday_cancel:
			finish();
			break;
		}
	}

	// 星期
	private void getWeek(int i) {
		switch (i) {
		case Calendar.SUNDAY:
			_week = "天";
			break;
		case Calendar.MONDAY:
			_week = "一";
			break;
		case Calendar.TUESDAY:
			_week = "二";
			break;
		case Calendar.WEDNESDAY:
			_week = "三";
			break;
		case Calendar.THURSDAY:
			_week = "四";
			break;
		case Calendar.FRIDAY:
			_week = "五";
			break;
		case Calendar.SATURDAY:
			_week = "六";
			break;

		}

	}

	/**
	 * 按所选年月更新日滚轮的天数，并记录当前日期与星期
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// A fresh Calendar is used, so the field calendar still holds today. It starts on day 1,
		// so a short month is not overflowed into the next by today's day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// The highlighted day is today's day, read from the field calendar rather than the local
		// one.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, this.calendar
				.get(Calendar.DAY_OF_MONTH) - 1));

		// Example: with day 31 picked, changing the month to April gives maxDays 30, so curDay
		// becomes 30 and the wheel moves to index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		mYear = minYear + year.getCurrentItem();
		mMonth = month.getCurrentItem() + 1;
		mDay = curDay;
		// Setting the picked day on the same calendar gives the weekday of the picked date.
		calendar.set(Calendar.DAY_OF_MONTH, mDay);
		getWeek((calendar.get(Calendar.DAY_OF_WEEK)));
	}

	private void setShowDate() {
		date = mYear + "-" + mMonth + "-" + mDay;
		txt_date.setText(date + "   星期" + _week);
	}

	/**
	 * Adapter for 日期范围
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			// currentValue is the index to highlight, and currentItem is the index last passed to
			// getItem.
			currentValue = current;
			setTextSize(fontSize);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// An item whose index equals the highlight index is drawn in blue.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
