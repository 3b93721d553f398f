package com.calrovik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.TitlebarView;
import com.calrovik.app.ui.view.WheelView.OnWheelChangedListener;
import com.calrovik.app.ui.view.WheelView.WheelView;
import com.calrovik.app.ui.view.WheelView.adapters.NumericWheelAdapter;

import org.joda.time.LocalTime;

/**
 * Picks a start and an end time with an hour wheel and a minute wheel. Each button's tag holds its
 * current LocalTime, and those tags are what saveResult returns.
 */
public class BFDaytimerTLSetTimesActivity extends BFBaseActivity implements View.OnTouchListener, OnWheelChangedListener {

    public static final String SELECTED_KEY = "selectedtime";
    public static final String START_TIME_KEY = "starttime";
    public static final String END_TIME_KEY = "endtime";

    private LocalTime startTime, endTime;

    private NumericWheelAdapter startHours, endHours;

    private CustomButton btnStart, btnEnd, btnCurrActive;
    private WheelView wvHour, wvMinute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.daytimer_tl_entry_set_times;

        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        startTime = (LocalTime) b.get(START_TIME_KEY);
        endTime = (LocalTime) b.get(END_TIME_KEY);

        startHours = new NumericWheelAdapter(this, 0, 23, "%02d");
        // End hours run to 24 so that midnight at the end of a frame can show as 24. Start hours
        // stop at 23.
        endHours = new NumericWheelAdapter(this, 0, 24, "%02d");

        // The "selectedtime" extra must be present. "starttime" opens on the start button; any
        // other value opens on the end button.
        initializeUI(b.getString(SELECTED_KEY).equals(START_TIME_KEY));
    }

    /**
     * 
     * Initalizes the user interface.
     * 
     */
    private void initializeUI(boolean firstStartTime) {
        btnStart = (CustomButton) findViewById(R.id.dt_entry_starttime);
        btnStart.setStateText(TimeHelper.getTimeString(startTime, false, true));
        btnStart.setTag(startTime);
        btnStart.setOnTouchListener(this);

        btnEnd = (CustomButton) findViewById(R.id.dt_entry_endtime);
        btnEnd.setStateText(TimeHelper.getTimeString(endTime, true, true));
        btnEnd.setTag(endTime);
        btnEnd.setOnTouchListener(this);

        wvHour = (WheelView) findViewById(R.id.wv_hour);
        wvHour.setViewAdapter(firstStartTime ? startHours : endHours);
        wvHour.addChangingListener(this);

        wvMinute = (WheelView) findViewById(R.id.wv_min);
        wvMinute.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        wvMinute.addChangingListener(this);

        // set the close button listener in HD mode
        if (App.isInHdMode()) {
            getmBtnBfPopUpClose().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateViews(btnCurrActive);
                    saveResult();
                    finish();
                }
            });
        }

        // isTouchHandled turns on only after the first updateViews, so wheel changes made while
        // setting up are not saved.
        updateViews(firstStartTime ? btnStart : btnEnd);
        isTouchHandled = true;
    }

    @Override
    protected void init() {

    }

    @Override
    public void onTitlebarEventReceived(TitlebarView.TitlebarEvent event) {
        switch (event) {
            case Title:
                // Title and back both save before the base class handles the event, so the caller
                // gets the last wheel position.
                saveResult();
                break;
            default:
                break;
        }

        super.onTitlebarEventReceived(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isTouchHandled;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_UP:
            // While updateViews moves the wheels to the tapped button's time, isTouchHandled is
            // false and onChanged ignores those changes. Every touch event is consumed.
            isTouchHandled = false;
            updateViews((CustomButton) view);
            break;
        }

        isTouchHandled = true;
        return true;
    }

    /**
     * 
     * <p>
     * private void updateViews(CustomButton btn)
     * </p>
     * 
     * <pre>
     * Updates the view to the newly selected Button.
     * </pre>
     * 
     */
    private void updateViews(CustomButton btn) {
        // Tapping the active button again keeps the wheels as they are, so a running edit is not
        // reset.
        if (btnCurrActive == btn) {
            // we're already on this button, do nothing.
            return;
        } else {
            LocalTime time = (LocalTime) btn.getTag();
            boolean endBtnPressed = btn.equals(btnEnd);
            wvHour.setViewAdapter(endBtnPressed ? endHours : startHours);
            int selItem = time.getHourOfDay();
            // An end time of 00:00 selects the 24 item, not 0.
            if (endBtnPressed && selItem == 0 && time.getMinuteOfHour() == 0) {
                selItem = 24;
            }
            wvHour.setCurrentItem(selItem);
            wvMinute.setCurrentItem(time.getMinuteOfHour());

            // correct the state of the button which has just been pressed.
            btn.setPressed(true);

            if (btnCurrActive != null) {
                btnCurrActive.setPressed(false);
            }

            btnCurrActive = btn;
        }
    }

    /**
     * 
     * <p>
     * private void saveCurrentTime()
     * </p>
     * 
     * <pre>
     * Saves the currently selected Time. See code for further information.
     * 0 <= H <= 24 : 0 <= M <= 59 --> H:M
     * </pre>
     * 
     */
    private void saveCurrentTime() {
        // btnCurrActive must be set; updateViews does this during initialization.
        boolean isEndBtn = btnCurrActive.equals(btnEnd);
        int hour = wvHour.getCurrentItem(), min = wvMinute.getCurrentItem();

        // Hour 24 on the end wheel is stored as hour 0, because LocalTime has no hour 24.
        if (isEndBtn && hour == 24) {
            hour = 0;
        }

        if (isEndBtn) {
            btnEnd.setTag(new LocalTime(hour, min));
        } else {
            btnStart.setTag(new LocalTime(hour, min));
        }

        LocalTime localEndTime = (LocalTime) btnEnd.getTag();
        LocalTime localStartTime = (LocalTime) btnStart.getTag();

        // correct the other, second time (not only the one currently being changed using the wheelview) so that there's
        // always a diff > 0 minutes between the 2 times. if both times were to be equal, this would cause empty time
        // frames, a no-no.
        if (isEndBtn) {
            LocalTime tmpTime = new LocalTime(localEndTime.getHourOfDay(), localEndTime.getMinuteOfHour());

            // An end of 00:00 stands for 24:00 (minute 1440) on hour 24 only. if 00:00 is selected on hour 0, set the
            // new start time to 00:00, end time as 00:01.
            if (localEndTime.getHourOfDay() == 0 && localEndTime.getMinuteOfHour() == 0
                    && wvHour.getCurrentItem() != 24) {
                btnStart.setTag(tmpTime);
                btnStart.setStateText(TimeHelper.getTimeString(tmpTime, false, true));

                tmpTime = tmpTime.plusMinutes(1);
                btnEnd.setTag(tmpTime);
                btnEnd.setStateText(TimeHelper.getTimeString(tmpTime, isEndBtn, true));
                wvMinute.setCurrentValue(1);
                return;
            } else if (wvHour.getCurrentItem() == 24) {
                // if 24 is selected, keep the end time at 00:00
                btnEnd.setTag(tmpTime);
                btnEnd.setStateText(TimeHelper.getTimeString(tmpTime, isEndBtn, true));
                wvMinute.setCurrentValue(0);
                return;
            } else if (localEndTime.getMillisOfDay() <= localStartTime.getMillisOfDay()) {
                // if this btn was the end time button, and it's smaller/equal to the start time, correct the start
                // time to be 1 min before the current end time.
                tmpTime = tmpTime.minusMinutes(1);
                btnStart.setTag(tmpTime);
                btnStart.setStateText(TimeHelper.getTimeString(tmpTime, false, true));
            }
        } else {
            // if start time >= end time and end time > 00:00, set the new end time to be start time, + 1min.
            if (localStartTime.getMillisOfDay() >= localEndTime.getMillisOfDay() && localEndTime.getMillisOfDay() > 0) {
                LocalTime tmpTime = new LocalTime(localStartTime.getHourOfDay(), localStartTime.getMinuteOfHour());
                tmpTime = tmpTime.plusMinutes(1);
                btnEnd.setTag(tmpTime);
                btnEnd.setStateText(TimeHelper.getTimeString(tmpTime, true, true));
            }
        }

        // Finally the edited button takes the wheel time itself. For the end button on hour 24
        // this is hour 0.
        LocalTime t = new LocalTime(hour, min);
        btnCurrActive.setStateText(TimeHelper.getTimeString(t, isEndBtn, true));
        btnCurrActive.setTag(t);
    }

    private void saveResult() {

        saveCurrentTime();

        // send the LocalTimes back to the calling activity
        Intent resultIntent = new Intent();
        resultIntent.putExtra("starttime", (LocalTime) btnStart.getTag());
        resultIntent.putExtra("endtime", (LocalTime) btnEnd.getTag());
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Ignores wheel changes before any button is active, and while updateViews repositions the
        // wheels.
        if (btnCurrActive == null || !isTouchHandled) {
            return;
        }

        saveCurrentTime();
    }
}
