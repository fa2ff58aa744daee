/*
 * Date and time picker popup. Five WheelViews each show a NumericAdapter range: years from
 * START_YEAR to END_YEAR, then months, days, hours and minutes. showAtLocation sets the wheels
 * from a Date before showing, and a change to the year or month wheel rebuilds the day range for
 * that month. Confirm builds a Date from the wheel indexes and passes it to the listener. In
 * YEAR_MONTH_DAY mode the hour and minute wheels are hidden and the result is midnight.
 */
package com.db.surfing_car_friend.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.db.surfing_car_friend.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A popup at the bottom where the user picks a date, and for Type.ALL also hour and minute, then
 * confirms. The picked time goes to OnTimeSelectListener.onTimeSelect.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	public enum Type {
		ALL, YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	/**
	 * Year wheel index 0 is this year, so a year's index is year - START_YEAR; for example, 2015
	 * is index 25.
	 */
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private WheelView wvYear, wvMonth, wvDay, wvHour, wvMin;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.time_popup, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, with a background drawable, so a tap outside the popup
		// or the back key dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		view.findViewById(R.id.time_submit).setOnClickListener(this);
		view.findViewById(R.id.time_cancel).setOnClickListener(this);
		wvYear = (WheelView) view.findViewById(R.id.time_year);
		wvMonth = (WheelView) view.findViewById(R.id.time_month);
		wvDay = (WheelView) view.findViewById(R.id.time_day);
		wvHour = (WheelView) view.findViewById(R.id.time_hour);
		wvMin = (WheelView) view.findViewById(R.id.time_min);

		wvYear.setAdapter(new NumericAdapter(START_YEAR, END_YEAR, "年"));
		wvMonth.setAdapter(new NumericAdapter(1, 12, "月"));
		// Starts with 31 days; updateDays narrows the range once a year and a month are chosen.
		wvDay.setAdapter(new NumericAdapter(1, 31, "日"));
		wvHour.setAdapter(new NumericAdapter(0, 23, "时"));
		wvMin.setAdapter(new NumericAdapter(0, 59, "分"));
		if (type == Type.YEAR_MONTH_DAY) {
			wvHour.setVisibility(View.GONE);
			wvMin.setVisibility(View.GONE);
		}

		// 年或月变化时，日的个数随之变化
		OnWheelChangedListener dayCount = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(dayCount);
		wvMonth.addChangingListener(dayCount);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear drops the current time of day, so only the fields set next count.
		c.clear();
		// The month index matches Calendar's 0-based month, so index 1 is February; for example,
		// year index 34 (2024) with month index 1 gives 29 days.
		c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		// A new adapter replaces the day range. WheelView.setAdapter moves the current day to the
		// last one when it no longer fits, so day 31 becomes 30 when switching to April.
		wvDay.setAdapter(new NumericAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	/**
	 * Shows the popup with the wheels set to date.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Year and month are set before updateDays and the day, so the day is clamped against the
		// right month length. setCurrentItem clamps dates outside 1990..2100 to the ends of the
		// year range.
		wvYear.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
		wvMonth.setCurrentItem(c.get(Calendar.MONTH));
		updateDays();
		// Day of month is 1-based, while wheel indexes are 0-based.
		wvDay.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		// Hour and minute are set even when their wheels are hidden; onClick ignores them in that
		// case.
		wvHour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
		wvMin.setCurrentItem(c.get(Calendar.MINUTE));
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// Cancel, or confirm with no listener set, only dismisses the popup.
		if (v.getId() == R.id.time_submit && timeSelectListener != null) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(),
					wvDay.getCurrentItem() + 1);
			// The visibility of the hour wheel stands for the Type given to the constructor.
			if (wvHour.getVisibility() == View.VISIBLE) {
				c.set(Calendar.HOUR_OF_DAY, wvHour.getCurrentItem());
				c.set(Calendar.MINUTE, wvMin.getCurrentItem());
			}
			timeSelectListener.onTimeSelect(c.getTime());
		}
		dismiss();
	}

	/**
	 * The numbers from min to max, two digits at least, followed by label.
	 */
	private static class NumericAdapter implements WheelAdapter {
		private int min;
		private int max;
		private String label;

		NumericAdapter(int min, int max, String label) {
			this.min = min;
			this.max = max;
			this.label = label;
		}

		@Override
		public String getItem(int index) {
			// %02d pads to two digits, so min 1 with index 4 gives "05月"; years keep their four
			// digits.
			return String.format("%02d", min + index) + label;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive, so 0..59 gives 60 items.
			return max - min + 1;
		}

		@Override
		public int getMaximumLength() {
			// Width hint in characters for WheelView.onMeasure: the digits of max plus the label.
			return String.valueOf(max).length() + label.length();
		}
	}
}
