/*
 * Shows a date picker in a popup and writes the chosen yyyy-MM-dd date into a TextView passed in
 * by the caller. Each picker change updates selectedDate and the title, which shows the date plus
 * a weekday suffix from weekdayOf. A positive dayOffset forces picks back to no earlier than now
 * plus that many days. The activity window is dimmed to 0.4 alpha when the content attaches and
 * restored to 1.0 on submit or dismiss. The constructor does everything, and the caller only has
 * to show popupWindow.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belmenex.childrensapp.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择PopupWindow
 */
public final class DatePickerPopupWindow implements TimePicker.OnTimeChangedListener {
	/*
	 * datePicker 自定义时间选择控件
	 */
	private DatePicker datePicker = null;

	/**
	 * selectedDate 选择的日期
	 */
	private String selectedDate = null;

	/*
	 * initialDate 赋值的时间
	 */
	private String initialDate = null;

	/*
	 * activity Activity
	 */
	private Activity activity = null;

	/*
	 * unusedDate 未使用的时间
	 */
	private Long unusedDate = null;

	/*
	 * dayOffset 天偏移
	 */
	private int dayOffset = -1;
	/*
	 * titleText 显示的时间
	 */
	private TextView titleText = null;

	/*
	 * resultDate 返回的时间
	 */
	String resultDate = null;

	/*
	 * dateTextView 显示选中的日期
	 */
	private TextView dateTextView = null;
	/*
	 * popupWindow 用作显示日期
	 */
	public PopupWindow popupWindow = null;

	/**
	 * @param activity
	 *            Activity
	 * @param dateTextView
	 *            日期
	 */
	public DatePickerPopupWindow(Activity activity, TextView dateTextView) {
		// The class wraps a PopupWindow rather than extending one, and callers reach it through
		// the public popupWindow field.
		this.activity = activity;
		this.initialDate = null;
		this.dateTextView = dateTextView;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.datepicker_layout, null);
		this.popupWindow = new PopupWindow();
		this.popupWindow.setContentView(layout);
		this.popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Dimming starts when the content is attached at show time. Both the dismiss listener and
		// submit restore alpha to 1.0.
		layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				setWindowAlpha(0.4F);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		this.popupWindow.setTouchable(true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setAnimationStyle(R.style.PopupAnimation1);
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0F);
			}
		});
		this.titleText = ((TextView) layout.findViewById(R.id.date_title));
		this.titleText.setText(null);
		TextView submitTextView = (TextView) layout
				.findViewById(R.id.date_submit);
		this.datePicker = ((DatePicker) layout.findViewById(R.id.datepicker));
		applyNumberPickerColor(this.datePicker);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) datePicker
				.getLayoutParams();
		// Margins of 1 on the sides and bottom. On API 17 and above the start and end margins are
		// also set, so RTL-aware layout uses the same value.
		layoutParams.setMargins(1, 0, 1, 1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			layoutParams.setMarginStart(1);
			layoutParams.setMarginEnd(1);
		}
		datePicker.setLayoutParams(layoutParams);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// With dayOffset positive, the starting date is moved that many days ahead of now.
		// Otherwise the picker opens on today.
		if (dayOffset > 0) {
			calendar.setTime(new Date(System.currentTimeMillis() + dayOffset
					* 60 * 60 * 1000 * 24));// 时间 + 天偏移
		}
		this.selectedDate = format.format(calendar.getTime());
		// hasInitialDate is true only when initialDate is non-null and non-empty.
		boolean hasInitialDate = ((this.initialDate != null) && (!""
				.equals(this.initialDate)));
		if (hasInitialDate) {
			calendar = parseStringToCalendar(this.initialDate);
		} else {
			// The fallback initialDate is built from raw Calendar fields without padding. It is
			// only used to seed resultDate below.
			this.initialDate = (calendar.get(Calendar.YEAR) + "-"//
					+ calendar.get(Calendar.MONTH) + "-"//
					+ calendar.get(Calendar.DAY_OF_MONTH));
		}
		datePicker.init(calendar.get(Calendar.YEAR), //
				calendar.get(Calendar.MONTH), //
				calendar.get(Calendar.DAY_OF_MONTH), //
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker picker, int year,
							int monthOfYear, int dayOfMonth) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd");
						Calendar calendar = null;
						if (dayOffset > 0) {// 禁用偏移日期之前的日期
							calendar = Calendar.getInstance();
							calendar.setTime(new Date(System
									.currentTimeMillis()
									+ dayOffset * 60 * 60 * 1000 * 24));// 时间 +
																		// 天偏移
							Calendar picked = Calendar.getInstance();
							picked.set(picker.getYear(), // 选择的年份
									picker.getMonth(),// 选择的月份 [0-11]
									picker.getDayOfMonth()); // 选择的日期
							// picked carries the current time of day, so comparing it with now
							// plus the offset in milliseconds treats a pick on the earliest
							// allowed day as valid. Any earlier day is rejected.
							boolean beforeEarliest = ((System
									.currentTimeMillis()
									+ dayOffset * 60 * 60 * 1000 * 24))//
									> picked.getTimeInMillis();
							if (beforeEarliest) {
								// Re-initialising with the same listener snaps the picker to the
								// earliest allowed date, and selectedDate and the title follow it.
								picker.init(calendar.get(Calendar.YEAR),
										calendar.get(Calendar.MONTH), calendar
												.get(Calendar.DAY_OF_MONTH),
										this);
								selectedDate = format.format(calendar.getTime());
								titleText
										.setText(selectedDate
												+ weekdayOf(selectedDate));
							} else {
								selectedDate = format.format(picked
										.getTime());
								titleText
										.setText(selectedDate
												+ weekdayOf(selectedDate));
							}
						} else if (dayOffset == -9999) {
							// The -9999 branch and the final else do the same thing: they take the
							// picker's year, month and day as they stand.
							calendar = Calendar.getInstance();
							calendar.set(picker.getYear(), picker.getMonth(),
									picker.getDayOfMonth());
							selectedDate = format.format(calendar.getTime());
							titleText.setText(selectedDate
									+ weekdayOf(selectedDate));
						} else {
							calendar = Calendar.getInstance();
							calendar.set(picker.getYear(), picker.getMonth(),
									picker.getDayOfMonth());
							selectedDate = format.format(calendar.getTime());
							titleText.setText(selectedDate
									+ weekdayOf(selectedDate));
						}
						// resultDate keeps the listener's own year, month and day integers joined
						// by dashes. It is not the formatted selectedDate.
						resultDate = (year + "-" + monthOfYear + "-" + dayOfMonth);
					}
				});
		// resultDate is only seeded from initialDate when no date change has set it already.
		if (this.resultDate == null)
			this.resultDate = this.initialDate;
		this.titleText.setText(this.selectedDate
				+ weekdayOf(this.selectedDate));
		submitTextView.setOnClickListener(this.submitListener);
	}

	/**
	 * 改变分隔线的颜色
	 * 
	 * 
	 * @param datePicker
	 */
	private static void applyNumberPickerColor(DatePicker datePicker) {
		// Assumes the picker's first child holds, as its first child, a LinearLayout whose
		// children are all NumberPickers. Every child is cast, so any other view type would throw
		// here.
		LinearLayout linearLayout = (LinearLayout) ((LinearLayout) datePicker
				.getChildAt(0)).getChildAt(0);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			NumberPicker picker = (NumberPicker) linearLayout.getChildAt(i);
			Field[] declaredFields = NumberPicker.class.getDeclaredFields();
			for (Field field : declaredFields) {
				// For each NumberPicker, the private mSelectionDivider field is found by name,
				// made accessible and replaced with a fixed ColorDrawable. The search stops at the
				// first match.
				if (field.getName().equals("mSelectionDivider")) {
					field.setAccessible(true);
					try {
						field.set(picker, new ColorDrawable(0xffe4cfa1));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}

	private static java.util.Calendar parseStringToCalendar(final String date) {
		final java.util.Calendar calendar = java.util.Calendar.getInstance();
		final String year = splitDate(date, "-", "index", "front");
		splitDate(date, "-", "index", "back");
		final String year2 = splitDate(year, "-", "index", "front");
		final String month = splitDate(year, "-", "index", "back");
		final String month2 = splitDate(month, "-", "index", "front");
		final String day = splitDate(month, "-", "index", "back");
		calendar.set(Integer.valueOf(year2.trim()),
				Integer.valueOf(month2.trim()) - 1, Integer.valueOf(day.trim()));
		return calendar;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}

	/**
	 * 设置弹窗后的剩余灰色alpha
	 * 
	 * @param alpha
	 *            值
	 */
	public void setWindowAlpha(float alpha) {
		// Changes the activity's whole window alpha, not just the area behind the popup. The
		// dim-behind flag is added on every call, including the 1.0 restore.
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(params);
	}

	private static String splitDate(String date, String symbol, String type,
			String pos) {
		// "index" searches for the first symbol, and any other type searches for the last. "front"
		// returns the text before it, and anything else returns the text after it. Example:
		// "a-b-c" with index/front gives "a", and index/back gives "b-c". If the symbol is absent,
		// the result is empty.
		int location = -1;
		if (type.equalsIgnoreCase("index")) {
			location = date.indexOf(symbol);
		} else {
			location = date.lastIndexOf(symbol);
		}
		String substring = null;
		if (pos.equalsIgnoreCase("front")) {
			if (location == -1)
				substring = "";
			else
				substring = date.substring(0, location);
		} else {
			substring = (location == -1 ? "" : date.substring(location + 1,
					date.length()));
		}
		return substring;
	}

	/*
	 * submitListener 设置点击事件
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Copies the formatted yyyy-MM-dd selection to the caller's TextView and to
			// resultDate. The alpha is reset here and again by the dismiss listener.
			dateTextView.setText(selectedDate);
			resultDate = selectedDate;
			popupWindow.dismiss();
			setWindowAlpha(1.0F);
		}
	};

	/**
	 * 根据日期取得星期几
	 * 
	 * @param pTime
	 *            时间
	 * @return 星期
	 */
	private static String weekdayOf(String pTime) {
		String Week = " 周";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, c keeps the current time, so the suffix names today's weekday.
			c.setTime(dateFormat.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Every DAY_OF_WEEK value has a case, so the result is always " 周" plus one weekday
		// character. For example, a Monday gives " 周一".
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			Week += "一";
			break;
		case Calendar.TUESDAY:
			Week += "二";
			break;
		case Calendar.WEDNESDAY:
			Week += "三";
			break;
		case Calendar.THURSDAY:
			Week += "四";
			break;
		case Calendar.FRIDAY:
			Week += "五";
			break;
		case Calendar.SATURDAY:
			Week += "六";
			break;
		case Calendar.SUNDAY:
			Week += "日";
			break;
		default:
			break;
		}
		return Week;
	}
}
