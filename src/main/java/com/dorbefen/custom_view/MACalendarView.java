/*
 * A month grid of up to six week rows of seven days, with a MonthDisplayHelper holding the
 * displayed month and mRightNow holding a separate current date. initCells fills the month title,
 * the weekday names and each cell through the caller's MACalendarAdapter, attaches a click
 * listener carrying that cell's date and hides trailing rows that lie wholly in the next month.
 * The arrows move the helper; with no listener they redraw at once, and with one they only report
 * the new month, leaving the listener to call reloadData. The constructor does not fill the cells,
 * and an adapter must be set before reloadData, setTimeInMillis, goToday or an arrow with no
 * listener runs initCells.
 */
package com.dorbefen.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbefen.content.Settings;
import com.dorbefen.brivotia.R;
import com.dorbefen.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Month calendar view
 */
public class MACalendarView extends RelativeLayout {

	private static final int MAX_WEEKS = 6;
	private static final int MAX_DAYS_PER_WEEK = 7;

	/**
	 * Ordered Sunday to Saturday to match the helper's columns, which start on Sunday.
	 */
	private static int[] DAY_NAME_IDS = { R.id.ma_calendar_view_sun,
			R.id.ma_calendar_view_mon, R.id.ma_calendar_view_tue,
			R.id.ma_calendar_view_wed, R.id.ma_calendar_view_thu,
			R.id.ma_calendar_view_fri, R.id.ma_calendar_view_sat };

	private Calendar mRightNow = null;
	/**
	 * One row layout per week, found in the inflated layout by the constructor.
	 */
	private LinearLayout mWeeksLayout[] = new LinearLayout[MAX_WEEKS];
	private MACalendarAdapter mAdapter = null;
	MonthDisplayHelper mHelper;
	private OnMACalendarListener mMACalendarListener = null;
	/**
	 * Applied as leftMargin, which LayoutParams read in pixels, to every cell but the first in a
	 * row; it only reaches cells added after it is set, since reused cells keep their old params.
	 */
	private int mLeftMargin = 2;

	public interface OnMACalendarListener {
		public void onCellTouch(View view, GregorianCalendar date);

		public void onMonthChanged(int year, int month);
	}

	public interface MACalendarAdapter {
		public View getCellView(GregorianCalendar date, View convertView,
				LinearLayout parent, boolean withinMonth);
	}

	public class CellListener implements OnClickListener {
		GregorianCalendar mDate;
		OnMACalendarListener mListener;

		public CellListener(GregorianCalendar date, OnMACalendarListener listener) {
			mDate = date;
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onCellTouch(v, mDate);
			}
		}
	}

	public MACalendarView(Context context) {
		this(context, null);
	}

	public MACalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MACalendarView(Context context, AttributeSet attrs, int defStyle) {
		// Gives the default gap of 2 between cells.
		this(context, attrs, 0, 2);
	}

	public MACalendarView(Context context, AttributeSet attrs, int defStyle,
			int leftMargin) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ma_calendar_view, this);

		mLeftMargin = leftMargin;

		mWeeksLayout[0] = (LinearLayout) findViewById(R.id.ma_calendar_view_week_1);
		mWeeksLayout[1] = (LinearLayout) findViewById(R.id.ma_calendar_view_week_2);
		mWeeksLayout[2] = (LinearLayout) findViewById(R.id.ma_calendar_view_week_3);
		mWeeksLayout[3] = (LinearLayout) findViewById(R.id.ma_calendar_view_week_4);
		mWeeksLayout[4] = (LinearLayout) findViewById(R.id.ma_calendar_view_week_5);
		mWeeksLayout[5] = (LinearLayout) findViewById(R.id.ma_calendar_view_week_6);

		ImageView leftArrow = (ImageView) findViewById(R.id.ma_calendar_view_left_arrow);

		ImageView rightArrow = (ImageView) findViewById(R.id.ma_calendar_view_right_arrow);

		leftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				previousMonth();

				// The grid is redrawn here only when no listener is set; otherwise the listener is
				// told the new month and is left to redraw.
				if (mMACalendarListener == null) {
					initCells();
				} else {
					mMACalendarListener.onMonthChanged(mHelper.getYear(),
							mHelper.getMonth());
				}
			}
		});

		rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextMonth();

				if (mMACalendarListener == null) {
					initCells();
				} else {
					mMACalendarListener.onMonthChanged(mHelper.getYear(),
							mHelper.getMonth());
				}
			}
		});

		initCalendarView();

	}
	
	public void changeLanguage(){
		reloadData();
	}

	/**
	 * Sets the adapter that provides the day cells
	 * 
	 * @param adapter
	 */
	public void setAdapter(MACalendarAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Sets the listener for cell touches and month changes
	 * 
	 * @param listener
	 */
	public void setListener(OnMACalendarListener listener) {
		mMACalendarListener = listener;
	}

	public void reloadData() {
		initCells();
	}

	private void initCalendarView() {
		// Starts mRightNow at the device's current time; the helper below takes its year and
		// month.
		mRightNow = Calendar.getInstance();

		// Init helper, so it always starts in sunday
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));
	}

	private GregorianCalendar getDate(int i, int j) {
		int year = mHelper.getYear();
		int month = mHelper.getMonth();

		// In rows 0 and the last rows this can be a day number from the previous or next month.
		int day = mHelper.getDayAt(i, j);

		// months are 0-based (Calendar.MONTH)
		if (!mHelper.isWithinCurrentMonth(i, j)) {
			// Only row 0 can hold days before day 1: with month 0 displayed, such a cell gets
			// month 11 of the year before.
			if (i == 0) { // first week, the month is previous
				month--;
				if (month < 0) {
					month = 11;
					year--;
				}
			} else { // last week, the month is next
				month++;
				if (month > 11) {
					month = 0;
					year++;
				}
			}
		}
		return new GregorianCalendar(year, month, day);
	}

	public void setMarginLeft(int marginLeft) {
		mLeftMargin = marginLeft;
	}

	private void initCells() {
		int arrLen = DAY_NAME_IDS.length;
		TextView monthName = (TextView) findViewById(R.id.ma_calendar_view_month_name);

		Locale locale = Settings.getDefaultLocale(Utils.getLocaledContext(getContext()));
		// Row 1 always lies inside the displayed month, since row 0 already holds day 1, so this
		// date names that month.
		monthName.setText(Utils.getMonthYearName(getDate(1, 1).getTime(), locale));
		for (int j = 0; j < arrLen; j++) {
			TextView tView = (TextView) findViewById(DAY_NAME_IDS[j]);
			// Row 0 dates, even ones from the previous month, fall on the weekday of their column,
			// so they give the seven header names.
			tView.setText(Utils.getWeekDayName(getDate(0, j).getTime(), locale));
		}

		// Week rows
		for (int i = 0; i < MAX_WEEKS; i++) {
			LinearLayout weekLayout = mWeeksLayout[i];

			// Days in Week
			for (int j = 0; j < MAX_DAYS_PER_WEEK; j++) {
				GregorianCalendar date = getDate(i, j);
				// Null on the first fill; later fills hand the existing cell back to the adapter
				// to reuse.
				View cell = weekLayout.getChildAt(j);

				View newCell = mAdapter.getCellView(date, cell, weekLayout,
						mHelper.isWithinCurrentMonth(i, j));

				// A new view replaces the old one at the same index; a reused one keeps its old
				// LayoutParams.
				if (cell != newCell) {

					// If convertView (cell) isn't reused we have to pass correct parameters

					if (cell != null) {
						weekLayout.removeView(cell);
					}

					LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1f);

					// The first column gets no left margin, so gaps only sit between cells.
					if (j > 0) {
						lParams.leftMargin = mLeftMargin;
					}

					weekLayout.addView(newCell, j, lParams);

					Log.d("MACalendarView", "Remove");

				}
				// The listener is replaced every pass so it carries this pass's date and the
				// current listener.
				newCell.setOnClickListener(new CellListener(date,
						mMACalendarListener));
			}

			// Hide last row if its necesary (30 days months / february
			// starting in sunday, etc)

			if (i > 0) {
				// A row stays visible only if its first day is in the month: a 28-day month
				// starting on Sunday fills rows 0 to 3, so row 4 starts in the next month and is
				// set GONE.
				if (mHelper.isWithinCurrentMonth(i, 0)) {
					weekLayout.setVisibility(View.VISIBLE);
				} else {
					weekLayout.setVisibility(View.GONE);
				}

			} else {
				weekLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Update calendar. Changes mRightNow's timeInMillis
	 * 
	 * @param milliseconds
	 *            timeStamp in UTC to set calendar in
	 */
	public void setTimeInMillis(long milliseconds) {
		// mRightNow is also returned by getDate, so it changes for callers too.
		mRightNow.setTimeInMillis(milliseconds);
		// The helper decides which month the cells show, so it follows the new time.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
				mRightNow.get(Calendar.MONTH));

		initCells();
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public void nextMonth() {
		mHelper.nextMonth();
	}

	public void previousMonth() {
		mHelper.previousMonth();
	}

	public boolean firstDay(int day) {
		return (day == 1);
	}

	/**
	 * True for 30 when the displayed month has 30 days.
	 */
	public boolean lastDay(int day) {
		return (mHelper.getNumberOfDaysInMonth() == day);
	}

	/**
	 * Moves the grid to today's month but leaves mRightNow unchanged.
	 */
	public void goToday() {
		Calendar cal = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH));
		initCells();
		invalidate();
	}

	/**
	 * Returns the live Calendar itself, so a caller's changes alter this view's date.
	 */
	public Calendar getDate() {
		return mRightNow;
	}
}
