/*
 * Edits a single daytimer entry: its mode, its value for analog blocks, its start and stop times,
 * and whether it requires activation. The entry comes from the serializable "entry" intent extra,
 * or else is a new DaytimerEntry with the pickers set to now and now plus 60 minutes. A value of
 * -1337.1337 or a mode of -1 marks the field as unset, so init subscribes to the matching state
 * and the first reported value fills it in once. Saving copies the picker times into the entry,
 * hands it to ViewManager.dispatchOnDaytimerEntryReceived, unregisters and finishes. The two
 * pickers are kept so that start stays before stop.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.TimePickerView;

import java.util.Map;

import org.joda.time.LocalTime;

public class BFDaytimerEntryActivity extends BFBaseActivity implements View.OnClickListener, TimePickerView.TimePickerEventListener, UserInputReceiver {

    /* Holds the function */
    private BlockfunctionDaytimer mFunction;
    /* Holds the daytimer entry */
    private DaytimerEntry mEntry;
    /* Holds the layout */
    private LinearLayout mLayout;
    /* Holds the layout parameters */
    private LinearLayout.LayoutParams mParams;
    /* Holds the mode button */
    private CustomButton mModeButton;
    /* Holds the value button */
    private CustomButton mValueButton;
    /* Holds the activation required button */
    private CustomButton mRequireActivationButton;
    /* Holds the save button */
    private CustomButton mSaveButton;
    /* Holds the time picker 1 */
    private TimePickerView mTimePicker1;
    /* Holds the time picker 2 */
    private TimePickerView mTimePicker2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mFunction = (BlockfunctionDaytimer) this.getBaseFunction();

        // Constructing UI
        prepareUI();

        // Setting title text
        setTitleText(mFunction.getElementName());

        // Setting the title icon
        setIcon(R.drawable.icon_clock);
    }

    /**
     * Method prepares the UI.
     */
    private void prepareUI() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // Preparing the layout parameters
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        // The number of pixels in one dp, used as the bottom margin. The 10 pixel top margin is
        // raw pixels.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);

        mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.topMargin = 10;
        mParams.bottomMargin = (int) px;

        // Load layout
        mLayout = (LinearLayout) inflater.inflate(R.layout.layout_timetable, null);
        mLayout.setLayoutParams(mParams);

        // Gathering intent information
        Bundle extras = getIntent().getExtras();

        // prepareTimePickers looks the pickers up inside mLayout, so mLayout has to be inflated
        // before either branch runs.
        if ((extras != null) && (extras.containsKey("entry"))) {
            mEntry = (DaytimerEntry) extras.getSerializable("entry");

            prepareTimePickers(mEntry.getFrom(), mEntry.getTo());

        } else {
            mEntry = new DaytimerEntry();

            LocalTime time = new LocalTime();
            // Minutes since midnight, so at 14:30 the start is 870 and the stop 930.
            int now = time.getHourOfDay() * 60 + time.getMinuteOfHour();

            prepareTimePickers(now, now + 60);
        }

        // Preparing the buttons
        prepareButtons();

        // Adding the components to the layout
        addView(mModeButton);

        // The value button exists only for analog blocks, since prepareButtons creates it only in
        // that case.
        if (mValueButton != null) {
            addView(mValueButton);
        }

        addView(mLayout);
        addView(mRequireActivationButton);
        addView(mSaveButton);
    }

    /**
     * Method prepares the buttons.
     */
    private void prepareButtons() {
        // Prepare mode button
        mModeButton = new CustomButton(this);
        LoxLog.d(this,"show mode button = " + App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_MODE) +" ; " + mFunction.modes.get(mFunction.currentMode));
        mModeButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_DAYTIMER_MODE, mFunction.modes.get(mEntry.getMode()));
        mModeButton.setOnClickListener(this);

        if (mFunction.isAnalog()) {
            mModeButton.setBackgroundType(UIDefinitions.BackgroundType.Top);

            // Preparing value button
            mValueButton = new CustomButton(this);
            // The sentinel -1337.1337 means no value has been set yet, so the label stays empty
            // until processValue or the user fills it.
            mValueButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_APP_VALUE, (mEntry.getValue() != -1337.1337) ? mFunction.getFormattedValue(mEntry.getValue()) : "");
            mValueButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.topMargin = UIHelper.getPixels(1);

            mValueButton.setLayoutParams(p);
            mValueButton.setOnClickListener(this);

        } else {
            mModeButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
        }

        // Prepare activation required button
        mRequireActivationButton = new CustomButton(this);
        mRequireActivationButton.showHorizontalWithIcons(R.string.IDS_APPSTRING_DAYTIMER_ACTIVATION_REQUIRED, R.drawable.lock_white, R.drawable.tickmark_white, R.drawable.tickmark_green);
        mRequireActivationButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
        mRequireActivationButton.setOnClickListener(this);
        // Shares mParams, which puts a 10 pixel gap above the activation and save pair.
        mRequireActivationButton.setLayoutParams(mParams);
        mRequireActivationButton.setActive(mEntry.isActivationRequired());

        // Prepare save button
        mSaveButton = new CustomButton(this);
        mSaveButton.showHorizontal(R.string.IDS_APPSTRING_APP_SAVE, R.drawable.save_white, R.drawable.save_green);
        mSaveButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
        mSaveButton.setOnClickListener(this);
    }

    /**
     * Method prepares the time pickers.
     *
     * @param from From minute
     * @param to   To minute
     */
    private void prepareTimePickers(int from, int to) {
        // Preparing time picker 1
        mTimePicker1 = (TimePickerView) mLayout.findViewById(R.id.tv_timepicker_start);
        mTimePicker1.setTimePickerEventListener(this);
        mTimePicker1.setTime(from);

        // Preparing time picker 2
        mTimePicker2 = (TimePickerView) mLayout.findViewById(R.id.tv_timepicker_stop);
        mTimePicker2.setTimePickerEventListener(this);
        mTimePicker2.setTime(to);

    }

    @Override
    protected void init() {
        // Subscribes only to states that can fill a missing field, which relies on prepareUI
        // having already set mEntry.
        if ((this.mFunction.isAnalog()) && (mEntry.getValue() == -1337.1337)) {
            this.stateUUIDs.add(this.mFunction.uuidState);
        }

        if (mEntry.getMode() == -1) {
            this.stateUUIDs.add(this.mFunction.uuidStateMode);
        }
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        if (states.containsKey(mFunction.uuidState)) {
            processValue(states.get(mFunction.uuidState).value.doubleValue());
        }

        if (states.containsKey(mFunction.uuidStateMode)) {
            processMode(states.get(mFunction.uuidStateMode).value.intValue());
        }
    }

    /**
     * Method processes the value.
     *
     * @param val New value
     */
    private void processValue(double val) {
        // Only the first reported value is taken. After that the field is no longer the sentinel,
        // so later states and the user's own edits are never overwritten.
        if (mEntry.getValue() == -1337.1337) {
            mEntry.setValue(val);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValueButton.setStateText(mFunction.getFormattedValue(mEntry.getValue()));
                }
            });
        }
    }

    /**
     * Method processes the mode.
     *
     * @param val New mode value
     */
    private void processMode(int val) {
        // Like processValue, this fills the mode only while it is still -1.
        if (mEntry.getMode() == -1) {
            mEntry.setMode(val);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mModeButton.setStateText(mFunction.modes.get(mEntry.getMode()));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The mode dialog uses id 1 and type 0 and offers the mode names from modes.values() as
        // choices. The value dialog uses id 2, which onUserInputReceived checks as inputType to
        // tell the two apart.
        if (v.equals(mModeButton)) {
            UserInputAttributes attrs = new UserInputAttributes();
            attrs.id = 1;
            attrs.title = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_MODE);
            attrs.message = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_MODE_MESSAGE);
            attrs.value = mFunction.modes.get(mEntry.getMode());
            attrs.values = mFunction.modes.values().toArray(new String[0]);
            attrs.type = 0;

            ViewManager.getManager().showUserInput(attrs, this);
        } else if (v.equals(mValueButton)) {
            UserInputAttributes attrs = new UserInputAttributes();
            attrs.id = 2;
            attrs.title = App.getStringResource(R.string.IDS_APPSTRING_APP_VALUE);
            attrs.message = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_VALUE_MESSAGE);
            attrs.value = UIHelper.getFormattedDouble(mEntry.getValue());
            attrs.values = mFunction.modes.values().toArray(new String[0]);
            attrs.type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

            ViewManager.getManager().showUserInput(attrs, this);
        } else if (v.equals(mRequireActivationButton)) {
            // Toggles the flag and mirrors it on the button at once, while the entry is only sent
            // on save.
            mEntry.setRequireActivation(!mEntry.isActivationRequired());

            mRequireActivationButton.setActive(mEntry.isActivationRequired());
        } else if (v.equals(mSaveButton)) {
            // Picker times reach the entry only here, so moving a picker without saving changes
            // nothing.
            mEntry.setFromTime(mTimePicker1.getTime());
            mEntry.setToTime(mTimePicker2.getTime());

            ViewManager.getManager().dispatchOnDaytimerEntryReceived(mEntry);

            // Unregistered before finishing so that no further state updates reach this screen.
            unregister();
            finish();
        }
    }

    @Override
    public void onUserInputReceived(int inputType, Object userInput, boolean cancelled) {
        if (cancelled) {
            return;
        }

        if (inputType != 2) {
            // Looks up the mode id by its display name and takes the first matching key in the
            // map's iteration order. If no name matches, the mode is left unchanged.
            for (int k : mFunction.modes.keySet()) {
                if (mFunction.modes.get(k).equals(userInput)) {
                    mEntry.setMode(k);

                    break;
                }
            }

            mModeButton.setStateText(mFunction.modes.get(mEntry.getMode()));
        } else {
            // The text is parsed with UIHelper.getDouble and shown again in the block's own
            // format.
            mEntry.setValue(UIHelper.getDouble((String) userInput));

            mValueButton.setStateText(mFunction.getFormattedValue(mEntry.getValue()));
        }
    }

    @Override
    public void onTimePickerChanged(TimePickerView view, int time) {
        // Moving the start onto or past the stop pushes the stop to start plus one, and moving the
        // stop onto or before the start pulls the start to stop minus one. With the stop at 600,
        // dragging the start to 600 sets the stop to 601.
        if (view.equals(mTimePicker1)) {
            if (time >= mTimePicker2.getTime()) {
                mTimePicker2.setTime(time + 1);
            }
        } else {
            if (time <= mTimePicker1.getTime()) {
                mTimePicker1.setTime(time - 1);
            }
        }
    }

    /**
     * Interface for daytimer entry information.
     */
    public interface DaytimerEntryReceiver {
        /**
         * Method is called when the daytimer entry is received.
         *
         * @param entry Daytimer entry
         */
        void onDaytimerEntryReceived(DaytimerEntry entry);
    }
}
