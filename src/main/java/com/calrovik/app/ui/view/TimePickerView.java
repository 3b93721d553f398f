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
import com.calrovik.app.helper.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Up/down arrows for hours and minutes. The value ranges from 0:00 to 24:00, and at hour 24 the
 * minutes are held at 0. Holding an arrow repeats its step.
 */
public class TimePickerView extends RelativeLayout implements View.OnTouchListener {

  // Controls
  private ImageView mHrsIncrease;
  private ImageView mHrsDecrease;
  private ImageView mMinIncrease;
  private ImageView mMinDecrease;
  private TextView mHrsText;
  private TextView mMinText;

  private int mHrs;
  private int mMin;
  /**
   * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL. The repeat task reads it on the
   * timer's thread to decide whether to keep stepping.
   */
  private boolean mIsInTouchMode;

  /**
   * One Timer shared by all four arrows. Each press schedules its own repeating task on it.
   */
  private Timer mTouchTimer;

  private TouchTimerTask mTouchTask;

  private TimePickerEventListener mListener;

  // ====================================================================================================
  // INITIALIZATION
  // ====================================================================================================

  public TimePickerView(Context context) {
    super(context);
    initializeComponents();
  }

  public TimePickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeComponents();
  }

  public TimePickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initializeComponents();
  }

  private void initializeComponents() {
    LayoutInflater mLayoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mLayoutInflater.inflate(R.layout.layout_timepicker, this);

    mHrsIncrease = (ImageView) findViewById(R.id.tp_hours_increase);
    mHrsDecrease = (ImageView) findViewById(R.id.tp_hours_decrease);
    mMinIncrease = (ImageView) findViewById(R.id.tp_minutes_increase);
    mMinDecrease = (ImageView) findViewById(R.id.tp_minutes_decrease);
    mHrsIncrease.setOnTouchListener(this);
    mHrsDecrease.setOnTouchListener(this);
    mMinIncrease.setOnTouchListener(this);
    mMinDecrease.setOnTouchListener(this);

    mHrsText = (TextView) findViewById(R.id.tp_hours_value);
    mMinText = (TextView) findViewById(R.id.tp_minutes_value);

    mTouchTimer = new Timer();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mTouchTimer == null) {
      mTouchTimer = new Timer();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mIsInTouchMode = false;
    mTouchTimer.cancel();
    mTouchTimer = null;
  }

  private void buttonDownEvent(View v) {
    if (v.equals(mHrsIncrease)) {
      increaseHours();
    } else if (v.equals(mHrsDecrease)) {
      decreaseHours();
    } else if (v.equals(mMinIncrease)) {
      increaseMinutes();
    }
    else if (v.equals(mMinDecrease)) {
      decreaseMinutes();
    }
    if(mListener != null) {
      // The listener receives the total in minutes, e.g. 7:30 gives 450.
      mListener.onTimePickerChanged(this, (mHrs * 60 + mMin));
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        buttonDownEvent(v);
        mIsInTouchMode = true;
        // The first repeat comes after 250 ms and the next ones every 100 ms. The task is
        // cancelled when the finger is lifted or a new press starts.
        if (mTouchTask != null) {
          mTouchTask.cancel();
        }
        mTouchTask = new TouchTimerTask(v);
        mTouchTimer.schedule(mTouchTask, 250, 100);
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
    // Returning false leaves the event to the arrow's own touch handling as well.
    return false;
  }

  /**
   * Increase hours by one.
   */
  public void increaseHours() {
    // Hours never rise past 24. Reaching 24 forces the minutes to 0, so the maximum is 24:00 (1440
    // minutes).
    if (mHrs < 24) {
      mHrs += 1;
    }
    if (mHrs == 24) {
      mMin = 0;
    }
    updateTexts();
  }

  /**
   * Decrease hours by one.
   */
  public void decreaseHours() {
    // Stepping down from 0 wraps to 24.
    mHrs -= 1;
    if (mHrs == -1) {
      mHrs = 24;
      mMin = 0;
    }
    updateTexts();
  }

  /**
   * Increase minutes by one.
   */
  public void increaseMinutes() {
    // At 24:00 the minutes cannot be raised. Rolling past 59 carries into the hours, e.g. 23:59
    // becomes 24:00.
    if (mHrs < 24) {
      mMin += 1;
      if (mMin == 60) {
        mMin = 0;
        increaseHours();
      }
      updateTexts();
    }
  }

  /**
   * Decrease minutes by one.
   */
  public void decreaseMinutes() {
    mMin -= 1;
    // Going below 0 borrows an hour, e.g. 1:00 becomes 0:59.
    if (mMin == -1) {
      mMin = 59;
      decreaseHours();
    }
    updateTexts();
  }

  /**
   * Set the time to a predefined value.
   * 
   * @param time
   *          Time value in minutes.
   */
  public void setTime(int time) {
    // Splits total minutes, e.g. 450 becomes 7 h 30 min. Anything above 24 hours is clamped to
    // 24:00, and a negative remainder is raised to 0.
    mHrs = time / 60;
    mMin = time % 60;
    if (mHrs > 24) {
      mHrs = 24;
    }
    if (mHrs == 24 && mMin > 0) {
      mMin = 0;
    }
    if (mMin < 0) {
      mMin = 0;
    }
    updateTexts();
  }

  /**
   * Get the full time value in minutes.
   * 
   * @return Time value in minutes.
   */
  public int getTime() {
    // e.g. 24:00 gives 1440.
    return (mHrs * 60 + mMin);
  }

  /**
   * Get the time in "hours" units.
   * 
   * @return Time value in hours.
   */
  public int getHours() {
    return mHrs;
  }

  /**
   * Get the time in "minutes" units.
   * 
   * @return Time value in minutes.
   */
  public int getMinutes() {
    return mMin;
  }
  
  /**
   * Update the time texts after each change.
   */
  private void updateTexts() {
    mHrsText.setText(UIHelper.getFormattedInteger(mHrs));
    mMinText.setText(UIHelper.getFormattedInteger(mMin));
  }

  /**
   * Set the event listener to be called.
   * 
   * @param listener
   *          Listener object.
   */
  public void setTimePickerEventListener(TimePickerEventListener listener) {
    mListener = listener;
  }

  // ====================================================================================================
  // INTERFACES
  // ====================================================================================================

  /**
   * Interface for event listener.
   */
  public interface TimePickerEventListener {

    /**
     * Called when the time value has been changed.
     * 
     * @param time
     *          New time value in minutes.
     * @param tpv
     *          Reference to the object that raises the event.
     */
    public void onTimePickerChanged(TimePickerView tpv, int time);
  }

  /**
   * Runs on the Timer's background thread, so each step is posted to the view's UI thread rather
   * than run here.
   */
  private class TouchTimerTask extends TimerTask {

    private View v;

    public TouchTimerTask(View v) {
      this.v = v;
    }

    @Override
    public void run() {
      if (mIsInTouchMode) {
        TimePickerView.this.post(new Runnable() {
          @Override
          public void run() {
            buttonDownEvent(v);
          }
        });
      } else {
        // Ends this task's repeats, so a finished press leaves nothing scheduled on the shared
        // Timer.
        cancel();
      }
    }
  }
}
