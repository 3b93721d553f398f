/*
 * Compound view that shows a date as three numeric fields with increase and decrease buttons,
 * ordered like the default locale's short date format. initializeComponents inflates the layout
 * and works out which column holds the day, month and year. setDate then fills mDate and the
 * counters that the step methods change. A press steps once, and holding the button repeats the
 * step from a Timer whose task posts each step back to the UI thread. After every step the
 * listener receives mDate; years stay between the current year and a hundred years ahead.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.helper.TimeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDate;

/**
 * Own datepicker implementation
 *
 */
public class DatePickerView extends RelativeLayout implements View.OnTouchListener {

	public interface DatePickerEventListener {
		public void onDatePickerChanged(DatePickerView datePickerView, LocalDate date);
	}

	/**
	 * Column (0 to 2) of each date part in the button and value arrays, set by getIndices.
	 */
	private int mYearIndex;
	private int mMonthIndex;
	private int mDayIndex;
	private ImageView[] mIncreaseButtons;
	private ImageView[] mDecreaseButtons;
	private TextView[] mSeperators;
	private TextView[] mValueViews;
	private LayoutInflater mInflater;
	/**
	 * Displayed counters kept in step with mDate; they stay zero until setDate is called, while
	 * mDate starts as today.
	 */
	private int mYear, mMonth, mDay;
	/**
	 * Written on the UI thread and read by the timer thread; the repeating task cancels itself
	 * once this is false.
	 */
	private volatile boolean mIsInTouchMode;
	private Timer mTouchTimer;
	private TouchTimerTask mTouchTask;
	private DatePickerEventListener mListener;
	private LocalDate mDate;

	public DatePickerView(Context context) {
		super(context);
		initializeComponents();
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeComponents();
	}

	public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeComponents();
	}

	private void initializeComponents() {
		mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.datepicker, this);

		mIncreaseButtons = new ImageView[3];
		mDecreaseButtons = new ImageView[3];
		mValueViews = new TextView[3];
		mSeperators = new TextView[2];

		mIncreaseButtons[0] = (ImageView) findViewById(R.id.dp_first_value_increase);
		mDecreaseButtons[0] = (ImageView) findViewById(R.id.dp_first_value_decrease);
		mIncreaseButtons[1] = (ImageView) findViewById(R.id.dp_second_value_increase);
		mDecreaseButtons[1] = (ImageView) findViewById(R.id.dp_second_value_decrease);
		mIncreaseButtons[2] = (ImageView) findViewById(R.id.dp_third_value_increase);
		mDecreaseButtons[2] = (ImageView) findViewById(R.id.dp_third_value_decrease);

		mIncreaseButtons[0].setOnTouchListener(this);
		mDecreaseButtons[0].setOnTouchListener(this);
		mIncreaseButtons[1].setOnTouchListener(this);
		mDecreaseButtons[1].setOnTouchListener(this);
		mIncreaseButtons[2].setOnTouchListener(this);
		mDecreaseButtons[2].setOnTouchListener(this);

		mValueViews[0] = (TextView) findViewById(R.id.dp_first_value);
		mValueViews[1] = (TextView) findViewById(R.id.dp_second_value);
		mValueViews[2] = (TextView) findViewById(R.id.dp_third_value);

		mSeperators[0] = (TextView) findViewById(R.id.dp_first_sep);
		mSeperators[1] = (TextView) findViewById(R.id.dp_second_sep);

		mTouchTimer = new Timer();
		mDate = new LocalDate();
		// Must run after mSeperators is filled, since getIndices writes the separator text into
		// those views.
		getIndices();
	}

	/**
	 * Picks the step from which button was touched, using the current column indices. The listener
	 * is notified even when the step was refused at a bound.
	 */
	private void buttonDownEvent(View view) {
		if (view.equals(mIncreaseButtons[mDayIndex])) {
			increaseDay();
		} else if (view.equals(mDecreaseButtons[mDayIndex])) {
			decreaseDay();
		} else if (view.equals(mIncreaseButtons[mMonthIndex])) {
			increaseMonth();
		} else if (view.equals(mDecreaseButtons[mMonthIndex])) {
			decreaseMonth();
		} else if (view.equals(mIncreaseButtons[mYearIndex])) {
			increaseYear();
		} else if (view.equals(mDecreaseButtons[mYearIndex])) {
			decreaseYear();
		}

		if (mListener != null) {
			mListener.onDatePickerChanged(this, mDate);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			buttonDownEvent(view);
			mIsInTouchMode = true;
			if (mTouchTask != null) {
				mTouchTask.cancel();
			}
			mTouchTask = new TouchTimerTask(view);
			// The first repeat comes 500 ms after the press, then every 100 ms until release. Any
			// earlier task is cancelled first, so only one repeats at a time.
			mTouchTimer.schedule(mTouchTask, 500, 100);
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsInTouchMode = false;
			if (mTouchTask != null) {
				mTouchTask.cancel();
				mTouchTask = null;
			}
			break;
		}

		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow cancels and drops the Timer, and a cancelled Timer cannot schedule
		// again, so a new one is made on reattach.
		if (mTouchTimer == null) {
			mTouchTimer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsInTouchMode = false;
		mTouchTask = null;
		if (mTouchTimer != null) {
			mTouchTimer.cancel();
			mTouchTimer = null;
		}
	}

	private class TouchTimerTask extends TimerTask {

		private View view;

		public TouchTimerTask(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			// Runs on the Timer thread; the step is posted so the date and TextViews change only
			// on the UI thread.
			if (mIsInTouchMode) {
				DatePickerView.this.post(new Runnable() {
					@Override
					public void run() {
						buttonDownEvent(view);
					}
				});
			} else {
				this.cancel();
			}
		}
	}

	/**
	 * This method detects pattern of dateformat retrieved from the Locale and
	 * converts it to an order in which the elements needs to be added:
	 * 0,1,2 - e.g (dd.MM.yyyy)
	 */
	private void getIndices() {
		SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
		String separator = TimeHelper.getDateSeparator();

		// String.split takes a regular expression, so a dot is escaped or it would match every
		// character.
		if (separator.equals(".")) {
			separator = String.format("\\%s", separator);
		}

		String[] pattern = dateFormat.toPattern().split(separator);
		mSeperators[0].setText(TimeHelper.getDateSeparator());
		mSeperators[1].setText(TimeHelper.getDateSeparator());

		// Example: pattern dd.MM.yy splits into dd, MM, yy, giving day 0, month 1, year 2. A part
		// starting with none of y, M or d changes no index.
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i].startsWith("y")) {
				mYearIndex = i;
			} else if (pattern[i].startsWith("M")) {
				mMonthIndex = i;
			} else if (pattern[i].startsWith("d")) {
				mDayIndex = i;
			}
		}
	}

	private void updateView() {
		mValueViews[mDayIndex].setText(String.valueOf(mDay));
		mValueViews[mMonthIndex].setText(String.valueOf(mMonth));
		mValueViews[mYearIndex].setText(String.valueOf(mYear));
	}

	/**
	 * From January 31, mDay becomes 32 and increaseMonth moves mDate to February, where Joda
	 * clamps the day to the month's last day. The day is then reset to 1.
	 */
	public void increaseDay() {
		mDay++;

		if (mDay > mDate.dayOfMonth().getMaximumValue()) {
			increaseMonth();
			mDay = 1;
		}

		mDate = mDate.withDayOfMonth(mDay);
		updateView();
	}

	public void decreaseDay() {
		mDay--;

		if (mDay < 1) {
			decreaseMonth();
			// Read after decreaseMonth, so it is that month's length. If decreaseMonth refused,
			// mDate is unchanged and the day wraps to the end of the same month.
			mDay = mDate.dayOfMonth().getMaximumValue();
		}

		mDate = mDate.withDayOfMonth(mDay);
		updateView();
	}

	public void increaseMonth() {
		mMonth++;

		if (mMonth > 12) {
			increaseYear();
			mMonth = 1;
		}

		// withMonthOfYear clamps a day the new month lacks, so mDay is reread from mDate.
		mDate = mDate.withMonthOfYear(mMonth);
		mDay = mDate.getDayOfMonth();
		updateView();
	}

	public void decreaseMonth() {
		mMonth--;

		// Going below January needs an earlier year. If decreaseYear refuses, the month is
		// restored and nothing else changes, so January of the current year is the lowest
		// reachable month.
		if(mMonth < 1) {
			if (decreaseYear()) {
				mMonth = 12;
			} else {
				mMonth++;
				return;
			}
		}
		
		mDate = mDate.withMonthOfYear(mMonth);
		mDay = mDate.getDayOfMonth();
		updateView();
	}

	public void increaseYear() {
		mYear++;

		if (mYear > LocalDate.now().getYear() + 100) {
			mYear = mDate.getYear();
		} else {
			mDate = mDate.withYear(mYear);
			updateView();
		}
	}

	/**
	 * Returns false and leaves all state unchanged when the step would go before the current year,
	 * which lets decreaseMonth stop there.
	 */
	public boolean decreaseYear() {
		mYear--;
		boolean success;

		if (mYear < LocalDate.now().getYear()) {
			mYear++;
			success = false;
		} else {
			mDate = mDate.withYear(mYear);
			updateView();
			success = true;
		}

		return success;
	}

	public void setDate(LocalDate date) {
		mDate = new LocalDate(date);

		mYear = mDate.getYear();
		mMonth = mDate.getMonthOfYear();
		mDay = mDate.getDayOfMonth();
		updateView();
	}

	public LocalDate getDate() {
		return mDate;
	}

	public void setDatePickerEventListener(DatePickerEventListener listener) {
		mListener = listener;
	}
}
