/*
 * Shows one of three hour-counter readings (last, total or remaining) as days, hours, minutes and
 * seconds, and lets the user cycle through them with left and right arrows or send a "reset"
 * command. onCreate sets the layout, fetches the block function and builds the views, and init
 * subscribes to the function's state UUIDs. onStateChanged passes each incoming value to a handler
 * that caches it and redraws only when that reading is the one on screen. mCurrentState is shared
 * by setState, the value handlers and the navigation methods, and decides which cached value is
 * drawn.
 */
package com.calrovik.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionHourcounter;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;

import java.util.Map;

public class BFHourcounterActivity extends BFBaseActivity implements View.OnClickListener {

    /**
     * Block function cast from getBaseFunction; its UUIDs are read in init and onStateChanged, and
     * the reset command goes through it, while onCreate checks it for null only around the title.
     */
    private BlockfunctionHourcounter mFunction;
    private ImageView mNextButton;
    private ImageView mPrevButton;
    private TextView mHeader;
    private CustomButton mResetButton;

    private TextView mSeconds;
    private TextView mMinutes;
    private TextView mHours;
    private TextView mDays;

    private TextView mSecondsCaption;
    private TextView mMinutesCaption;
    private TextView mHoursCaption;
    private TextView mDaysCaption;

    /**
     * No shown call selects Unknown; when it is current, the navigation switches fall to their
     * default branches and the view stays as it is.
     */
    private enum HourcounterDisplayState {
        Total,
        Remaining,
        Last,
        Unknown
    }

    /**
     * Null until prepareUI's first setState call; the value handlers compare against it to decide
     * whether an update should redraw the panel.
     */
    private HourcounterDisplayState mCurrentState;

    /**
     * Cached readings in seconds, kept even while another reading is shown so that setState can
     * draw them at once; all start at 0 until the first state update arrives.
     */
    private int mLastValue;
    private int mTotalValue;
    private int mRemainingValue;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the value is already set when the base class's
        // onCreate runs.
        layoutId = R.layout.hourcounter_timetable;
        super.onCreate(savedInstanceState);

        mFunction = (BlockfunctionHourcounter) getBaseFunction();
        prepareUI();

        if (mFunction != null)
            setTitleText(mFunction.getElementName());

        setIcon(R.drawable.uptime_big);
    }

    /**
     * Preparing all UI elements and showing them if needed.
     */
    private void prepareUI() {
        mResetButton = (CustomButton) findViewById(R.id.hourcounter_reset_button);
        mResetButton.showHorizontal(R.string.IDS_APPSTRING_HOURCOUNTER_RESET, R.drawable.reset_white, R.drawable.reset_green);
        mResetButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
        mResetButton.setOnClickListener(this);

        mHeader = (TextView) findViewById(R.id.hc_timeview_header);

        mPrevButton = (ImageView) findViewById(R.id.hc_timeview_left);
        mPrevButton.setOnClickListener(this);

        mNextButton = (ImageView) findViewById(R.id.hc_timeview_right);
        mNextButton.setOnClickListener(this);

        // Each unit row uses the same child ids, so each lookup is scoped to its row layout;
        // findViewById on the activity would return only the first matching view.
        LinearLayout daysLayout = (LinearLayout) findViewById(R.id.hourcounter_days);
        mDays = (TextView) daysLayout.findViewById(R.id.hc_timeview_unit_value);
        mDaysCaption = (TextView) daysLayout.findViewById(R.id.hc_timeview_unit);
        mDaysCaption.setText(R.string.IDS_APPSTRING_APP_DAYS);

        LinearLayout hoursLayout = (LinearLayout) findViewById(R.id.hourcounter_hours);
        mHours = (TextView) hoursLayout.findViewById(R.id.hc_timeview_unit_value);
        mHoursCaption = (TextView) hoursLayout.findViewById(R.id.hc_timeview_unit);
        mHoursCaption.setText(R.string.IDS_APPSTRING_APP_HOURS);

        LinearLayout minutesLayout = (LinearLayout) findViewById(R.id.hourcounter_minutes);
        mMinutes = (TextView) minutesLayout.findViewById(R.id.hc_timeview_unit_value);
        mMinutesCaption = (TextView) minutesLayout.findViewById(R.id.hc_timeview_unit);
        mMinutesCaption.setText(R.string.IDS_APPSTRING_APP_MINTUES);

        LinearLayout secondsLayout = (LinearLayout) findViewById(R.id.hourcounter_seconds);
        mSeconds = (TextView) secondsLayout.findViewById(R.id.hc_timeview_unit_value);
        mSecondsCaption = (TextView) secondsLayout.findViewById(R.id.hc_timeview_unit);
        mSecondsCaption.setText(R.string.IDS_APPSTRING_APP_SECONDS);

        // Starts on the total reading, which shows 0, 00, 00, 00 in white until a total value
        // arrives.
        setState(HourcounterDisplayState.Total);
    }

    /** {@inheritDoc} */
    @Override
    protected void init() {
        // IsOverdue and Unit are subscribed as well, but their handlers below discard the values.
        this.actionUUID = this.mFunction.uuidAction;
        stateUUIDs.add(this.mFunction.uuidStateLast);
        stateUUIDs.add(this.mFunction.uuidStateTotal);
        stateUUIDs.add(this.mFunction.uuidStateRemaining);
        stateUUIDs.add(this.mFunction.uuidStateIsOverdue);
        stateUUIDs.add(this.mFunction.uuidStateUnit);
    }

    /** {@inheritDoc} */
    @Override
    public void onStateChanged(Map<String, StateValue> states) {

        // An update may carry any subset of the keys, and each present key is handled on its own,
        // in this fixed order.
        if (states.containsKey(this.mFunction.uuidStateLast))
            processLastValue(states.get(this.mFunction.uuidStateLast).value);
        if (states.containsKey(this.mFunction.uuidStateTotal))
            processTotalValue(states.get(this.mFunction.uuidStateTotal).value);
        if (states.containsKey(this.mFunction.uuidStateRemaining))
            processRemainingValue(states.get(this.mFunction.uuidStateRemaining).value);
        if (states.containsKey(this.mFunction.uuidStateIsOverdue))
            processIsOverdueValue(states.get(this.mFunction.uuidStateIsOverdue).value);
        if (states.containsKey(this.mFunction.uuidStateUnit))
            processUnitValue(states.get(this.mFunction.uuidStateUnit).value);
    }

    /**
     * Handles update event for last state.
     *
     * @param value state's value
     */
    private void processLastValue(Number value) {
        // intValue drops any fraction, so 90.7 becomes 90 seconds.
        mLastValue = value.intValue();
        if (mCurrentState == HourcounterDisplayState.Last)
            setDisplayValue(mLastValue);

    }

    /**
     * Handles update event for total state.
     *
     * @param value state's value
     */
    private void processTotalValue(Number value) {
        mTotalValue = value.intValue();
        if (mCurrentState == HourcounterDisplayState.Total)
            setDisplayValue(mTotalValue);
    }

    /**
     * Handles update event for remaining state.
     *
     * @param value state's value
     */
    private void processRemainingValue(Number value) {
        mRemainingValue = value.intValue();
        // When Remaining is not shown, the value is only cached; setState applies the same header
        // and colour rules when the user navigates to it.
        if (mCurrentState == HourcounterDisplayState.Remaining) {

            // setting value
            setDisplayValue(mRemainingValue);

            // setting labels
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the runnable runs, so it uses the latest cached value
                    // rather than one captured at posting time; zero already counts as exceeded.
                    if (mRemainingValue <= 0) {
                        mHeader.setText(R.string.IDS_APPSTRING_HOURCOUNTER_REMAINING_EXCEEDED);
                        setTimeColoring(App.getColorResource(R.color.red));
                    } else {
                        mHeader.setText(R.string.IDS_APPSTRING_HOURCOUNTER_REMAINING);
                        setTimeColoring(App.getColorResource(R.color.green));
                    }
                }
            });
        }
    }

    /**
     * Handles update event for is overdue state.
     *
     * @param value state's value
     */
    private void processIsOverdueValue(Number value) {
        // not used
    }
    
    /**
     * Sets given color for time views.
     *
     * @param color color for time views
     */
    private void setTimeColoring(final int color) {
        // Posts to the UI thread so it can be called from state callbacks and from other runnables
        // alike.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDays.setTextColor(color);
                mHours.setTextColor(color);
                mMinutes.setTextColor(color);
                mSeconds.setTextColor(color);
            }
        });
    }

    /**
     * Handles update event for unit state.
     *
     * @param value state's value
     */
    private void processUnitValue(Number value) {
        // not used
    }

    /**
     * Sets given amount of seconds to proper time labels.
     *
     * @param timeInSeconds time in seconds
     */
    private void setDisplayValue(int timeInSeconds) {
        // Splits seconds by whole days, hours and minutes; for example 93784 gives 1 day, leaving
        // 3784, then 1 hour leaving 184, then 3 minutes and 4 seconds, shown as "1", "01", "03",
        // "04". Negative input truncates toward zero, so -90 gives 0, 0, -1 and -30.
        final int nDay = timeInSeconds / 86400;
        timeInSeconds -= 86400 * nDay;
        final int nHour = timeInSeconds / 3600;
        timeInSeconds -= 3600 * nHour;
        final int nMinute = timeInSeconds / 60;
        timeInSeconds -= 60 * nMinute;
        final int nSecond = timeInSeconds;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "%01d" adds no padding, so the day count takes as many digits as it needs.
                mDays.setText(String.format("%01d", nDay));
                mHours.setText(String.format("%02d", nHour));
                mMinutes.setText(String.format("%02d", nMinute));
                mSeconds.setText(String.format("%02d", nSecond));
            }
        });
    }

    /**
     * Sets appropriate text to header label and proper time representation.
     *
     * @param state display state
     */
    private void setState(HourcounterDisplayState state) {

        // Last and Total keep the white default; only Remaining picks red or green, and Unknown
        // leaves the header text null.
        String headerText = null;
        int displayValue = 0;
        int timeColor = Color.WHITE;

        switch (state) {
            case Last:
                headerText = App.getStringResource(R.string.IDS_APPSTRING_HOURCOUNTER_LAST);
                displayValue = mLastValue;
                break;
            case Remaining:
                // Same threshold as processRemainingValue: zero or less shows the exceeded header
                // in red.
                if (mRemainingValue <= 0) {
                    headerText = App.getStringResource(R.string.IDS_APPSTRING_HOURCOUNTER_REMAINING_EXCEEDED);
                    timeColor = App.getColorResource(R.color.red);
                } else {
                    headerText = App.getStringResource(R.string.IDS_APPSTRING_HOURCOUNTER_REMAINING);
                    timeColor = App.getColorResource(R.color.green);
                }
                displayValue = mRemainingValue;
                break;
            case Total:
                headerText = App.getStringResource(R.string.IDS_APPSTRING_HOURCOUNTER_TOTAL);
                displayValue = mTotalValue;
                break;
            default:
                break;
        }
        
        // Final copies let the anonymous Runnable capture the locals chosen by the switch.
        final String fHeaderText = headerText;
        final int fDisplayValue = displayValue;
        final int fTimeColor = timeColor;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHeader.setText(fHeaderText);
                setDisplayValue(fDisplayValue);
                setTimeColoring(fTimeColor);
            }
        });

        // Updated after posting the redraw; the posted runnable works only from its captured
        // copies, so the order does not change what it draws.
        mCurrentState = state;
    }

    /**
     * Sets next value to header label and proper time representation.
     */
    private void showNextState() {
        // Next cycles Last to Remaining to Total and back to Last; showPreviousState walks the
        // same ring in reverse.
        switch (mCurrentState) {
            case Last:
                setState(HourcounterDisplayState.Remaining);
                break;
            case Remaining:
                setState(HourcounterDisplayState.Total);
                break;
            case Total:
                setState(HourcounterDisplayState.Last);
                break;
            default:
                break;
        }
    }

    /**
     * Sets previous value to header label and proper time representation.
     */
    private void showPreviousState() {
        switch (mCurrentState) {
            case Last:
                setState(HourcounterDisplayState.Total);
                break;
            case Remaining:
                setState(HourcounterDisplayState.Last);
                break;
            case Total:
                setState(HourcounterDisplayState.Remaining);
                break;
            default:
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {

        // The reset button only sends the command; the shown values change only when new state
        // updates arrive.
        if (v.equals(mNextButton))
            showNextState();
        else if (v.equals(mPrevButton))
            showPreviousState();
        else if (v.equals(mResetButton))
            mFunction.sendCommand("reset");
    }

}
