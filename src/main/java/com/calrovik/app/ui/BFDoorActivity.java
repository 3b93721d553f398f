/*
 * Drives a door screen: an animated BFDoorView, open and close buttons, and a line of text showing
 * the position. onCreate picks arrow icons for the function's animType and sets up the view; init
 * registers the position and active states and the action UUID. onStateChanged keeps the previous
 * and current position and works out whether the door is moving; updateUI turns that into the
 * state text, lights the button matching the direction of travel, and posts the view update to the
 * UI thread. Clicks send "open" or "close".
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionDoor;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.BFDoorView;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.CustomView;

import java.text.NumberFormat;
import java.util.Map;

public class BFDoorActivity extends BFBaseActivity implements View.OnClickListener, StateDispatcherListener {

    /**
     * Moving flag from the active state; cleared when a position repeats.
     */
    private boolean isActive;
    /**
     * Position as a fraction, 0 fully closed and 1.0 fully open, as updateUI reads it;
     * mLastPosition is the value before the latest update.
     */
    private double mCurrentPosition;
    private double mLastPosition;
    private BFDoorView mDoor;
    private CustomButton mOpenButton;
    private CustomButton mCloseButton;
    private TextView mState;
    private NumberFormat mNumberFormat;

    private BlockfunctionDoor mFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_door;
        super.onCreate(savedInstanceState);
        mFunction = (BlockfunctionDoor) getBaseFunction();

        mDoor = (BFDoorView) findViewById(R.id.bf_doorview);
        mOpenButton = (CustomButton) findViewById(R.id.bf_door_open);
        mOpenButton.setOnClickListener(this);
        mCloseButton = (CustomButton) findViewById(R.id.bf_door_close);
        mCloseButton.setOnClickListener(this);
        mState = (TextView) findViewById(R.id.bf_state);
        // Formats the fraction as a percentage, e.g. 0.35 as 35%.
        mNumberFormat = NumberFormat.getPercentInstance();

        if(mFunction != null)
        {
            setOpenCloseButtonResource();
            mDoor.initializeComponents(mFunction.animType);
            setTitle(mFunction.getElementName());
            ((TextView) findViewById(R.id.bf_title)).setText(mFunction.getElementName());
        }
    }

    private void setOpenCloseButtonResource()
    {
        int openResId;
        int openResIdUnselected;
        int closeResId;
        int closeResIdUnselected;

        // Picks which arrows mean open and close for each animation; sectional left/right reuse
        // the hinged left/right arrows, and any other type gets the up/down pair.
        switch (mFunction.animType)
        {
            case Normal:
                openResIdUnselected = R.drawable.arrow_up_white;
                openResId = R.drawable.arrow_up_green;
                closeResIdUnselected = R.drawable.arrow_down_white;
                closeResId = R.drawable.arrow_down_green;
                break;
            case HingedRight:
                openResIdUnselected = R.drawable.arrow_right_white;
                openResId = R.drawable.arrow_right_green;
                closeResIdUnselected = R.drawable.arrow_left_white;
                closeResId = R.drawable.arrow_left_green;
                break;
            case HingedLeft:
                openResIdUnselected = R.drawable.arrow_left_white;
                openResId = R.drawable.arrow_left_green;
                closeResIdUnselected = R.drawable.arrow_right_white;
                closeResId = R.drawable.arrow_right_green;
                break;
            case HingedBoth:
                openResIdUnselected = R.drawable.arrow_open_white;
                openResId = R.drawable.arrow_open_green;
                closeResIdUnselected = R.drawable.arrow_close_white;
                closeResId = R.drawable.arrow_close_green;
                break;
            case SectionalLeft:
                openResIdUnselected = R.drawable.arrow_left_white;
                openResId = R.drawable.arrow_left_green;
                closeResIdUnselected = R.drawable.arrow_right_white;
                closeResId = R.drawable.arrow_right_green;
                break;
            case SectionalRight:
                openResIdUnselected = R.drawable.arrow_right_white;
                openResId = R.drawable.arrow_right_green;
                closeResIdUnselected = R.drawable.arrow_left_white;
                closeResId = R.drawable.arrow_left_green;
                break;
            default:
                openResIdUnselected = R.drawable.arrow_up_white;
                openResId = R.drawable.arrow_up_green;
                closeResIdUnselected = R.drawable.arrow_down_white;
                closeResId = R.drawable.arrow_down_green;
        };

        // Each button gets its unselected icon followed by the selected one.
        mCloseButton.showVertical(R.string.IDS_APPSTRING_DOOR_CLOSE, closeResIdUnselected, closeResId);
        mOpenButton.showVertical(R.string.IDS_APPSTRING_DOOR_OPEN,openResIdUnselected, openResId);
    }

    @Override
    protected void init() {
        this.actionUUID = mFunction.uuidAction;
        this.stateUUIDs.add(mFunction.uuidStatePos);
        this.stateUUIDs.add(mFunction.uuidStateActive);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // Saved before every batch, so a batch without a position leaves last equal to current.
        mLastPosition = mCurrentPosition;

        if (states.containsKey(mFunction.uuidStatePos)) {
            mCurrentPosition = states.get(mFunction.uuidStatePos).value.doubleValue();

            // An unchanged position means the door has stopped moving
            if ((mCurrentPosition == mLastPosition) && isActive) {
                isActive = false;
            }
        }

        if (states.containsKey(mFunction.uuidStateActive)) {
            // Applied after the stop check, so an active value in the same batch overrides it.
            isActive = states.get(mFunction.uuidStateActive).value.intValue() != 0;
        }

        updateUI();
    }

    private void updateUI() {
        String valueText;
        String stateText;

        // Only exact 0 and 1.0 count as end positions, and both clear the buttons.
        if (mCurrentPosition == 0) {
            stateText = App.getStringResource(R.string.IDS_APPSTRING_DOOR_STATE_FULLY_CLOSED);
            resetButtons();
        } else if (mCurrentPosition == 1.0) {
            stateText = App.getStringResource(R.string.IDS_APPSTRING_DOOR_STATE_FULLY_OPEN);
            resetButtons();
        } else {
            valueText = mNumberFormat.format(mCurrentPosition);
            stateText = String.format(App.getStringResource(R.string.IDS_APPSTRING_DOOR_STATE_CLOSED_FORMAT), valueText);

            if (isActive) {
                // Lights the button for the direction of travel: going from 0.3 to 0.4 lights
                // open, from 0.4 to 0.3 lights close.
                mOpenButton.setActive(mLastPosition < mCurrentPosition);
                mCloseButton.setActive(mLastPosition > mCurrentPosition);
            } else {
                resetButtons();
            }
        }
        final String text = stateText;
        // View and text updates are posted to the UI thread; the period is appended here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDoor.updateView(mCurrentPosition, isActive);
                mState.setText(text + ".");
            }
        });
    }

    private void resetButtons() {
        mOpenButton.setActive(false);;
        mCloseButton.setActive(false);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are CustomButtons registered with this listener, so the cast holds for
        // them.
        CustomView b = (CustomView) v;
        if (b.equals(mOpenButton)) {
            mFunction.sendCommand("open");
        } else if (b.equals(mCloseButton)) {
            mFunction.sendCommand("close");
        }
    }
}
