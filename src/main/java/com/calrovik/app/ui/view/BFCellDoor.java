/*
 * Shows a door or gate function as an animated door view plus an open and a close arrow button,
 * and sends "open" or "close" commands when those buttons are tapped. init registers the position
 * and active state ids, prepareView builds the widgets, and onStateChanged stores the incoming
 * values and queues updateState with post. updateState picks the arrow images: plain ones at an
 * end position, and direction-coloured ones while the door sits between ends. The previous and
 * current position are kept so the direction of movement can be worked out.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionDoor;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellDoor extends FunctionCell implements View.OnClickListener {

    /**
     * Latest position from the position state; 0 and 1 are treated as the end positions by
     * updateState.
     */
    private double mCurrentPosition;
    /**
     * Position before the latest update; comparing it with mCurrentPosition gives the direction of
     * movement.
     */
    private double mLastPosition;
    /**
     * Set from the active state, and cleared when a position update repeats the previous value.
     */
    private boolean mActive;
    private BlockfunctionDoor function;
    private BFDoorView mDoor;
    private ImageView mCloseButton;
    private ImageView mOpenButton;

    public BFCellDoor(View parent, BlockfunctionDoor function) {
        super(parent, function);
        this.function = function;
    }

    @Override
    public void init() {
        // Only states whose ids are added here are looked up in onStateChanged; the action id is
        // kept separately.
        stateUUIDs.add(function.uuidStatePos);
        stateUUIDs.add(function.uuidStateActive);
        actionUUID = function.uuidAction;
    }

    /**
     * Must run before any queued updateState, because updateState uses mDoor and both buttons;
     * both buttons share this object as their click listener.
     */
    @Override
    protected void prepareView(LinearLayout parent) {
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_door, parent);
        mDoor = (BFDoorView) parent.findViewById(R.id.bf_door_state);
        mDoor.initializeComponents(function.animType);
        mCloseButton = (ImageView) parent.findViewById(R.id.bf_door_close);
        mCloseButton.setOnClickListener(this);
        mOpenButton = (ImageView) parent.findViewById(R.id.bf_door_open);
        mOpenButton.setOnClickListener(this);
        setOpenCloseResource();
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        if (states.containsKey(function.uuidStatePos)) {
            // The old value is shifted before the new one is read, so one update is enough to
            // compare them.
            mLastPosition = mCurrentPosition;
            mCurrentPosition = states.get(function.uuidStatePos).value.doubleValue();

            //current and last position has the same value
            if (mCurrentPosition == mLastPosition && mActive) {
                // Clearing the flag makes the next updateState draw both arrows white, even
                // mid-travel.
                mActive = false;
            }

            // Each matching key queues its own update; the runnable reads the fields when it runs,
            // not when it is posted.
            post(new Runnable() {
                @Override
                public void run() {
                    updateState();
                }
            });
        }
        if (states.containsKey(function.uuidStateActive)) {

            // Any nonzero value counts as active; because this block runs after the position
            // block, an active value in the same map overrides the clear above.
            mActive = states.get(function.uuidStateActive).value.intValue() != 0;
            post(new Runnable() {
                @Override
                public void run() {
                    updateState();
                }
            });
        }
    }

    private void updateState() {
        // Exact comparison with 0 and 1; any other value, such as 0.4, counts as a mid-travel
        // position.
        if (mCurrentPosition != 0 && mCurrentPosition != 1) {
            setActiveOpenCloseResource();
        } else {
            setOpenCloseResource();
        }
        mDoor.updateView(mCurrentPosition, mActive);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity; a click from any other view sends nothing.
        if (v.equals(mOpenButton)) {
            function.sendCommand("open");
        } else if (v.equals(mCloseButton)) {
            function.sendCommand("close");
        }
    }

    /**
     * Example for Normal: last 0.3, current 0.5 and active give a green open arrow and a white
     * close arrow; with mActive false both are white whatever the positions.
     */
    private void setActiveOpenCloseResource() {
        int openGreen = R.drawable.arrow_up_green;
        int openWhite = R.drawable.arrow_up_white;
        int closeGreen = R.drawable.arrow_down_green;
        int closeWhite = R.drawable.arrow_down_white;
        int closeLeftWhite = R.drawable.arrow_left_white;
        int openLeftGreen = R.drawable.arrow_left_green;
        int closeRightWhite = R.drawable.arrow_right_white;
        int openRightGreen = R.drawable.arrow_right_green;

        // Each animation type maps to its own arrow pair; an unlisted type falls back to the
        // up/down pair used by Normal.
        switch (function.animType) {
        case Normal:
            mOpenButton.setImageResource(mActive ? (mLastPosition < mCurrentPosition ? openGreen : openWhite) : openWhite);
            mCloseButton.setImageResource(mActive ? (mLastPosition > mCurrentPosition ? closeGreen : closeWhite) : closeWhite);
            break;
        case HingedLeft:
            mOpenButton.setImageResource(mActive ? (mLastPosition < mCurrentPosition ? openLeftGreen : closeLeftWhite) : closeLeftWhite);
            mCloseButton.setImageResource(mActive ? (mLastPosition > mCurrentPosition ? openRightGreen : closeRightWhite) : closeRightWhite);
            break;
        case HingedRight:
            mOpenButton.setImageResource(mActive ? (mLastPosition < mCurrentPosition ? openRightGreen : closeRightWhite) : closeRightWhite);
            mCloseButton.setImageResource(mActive ? (mLastPosition > mCurrentPosition ? openLeftGreen : closeLeftWhite) : closeLeftWhite);
            break;
        case HingedBoth:
            mOpenButton.setImageResource(mActive ? (mLastPosition < mCurrentPosition ? R.drawable.arrow_open_green : R.drawable.arrow_open_white) : R.drawable.arrow_open_white);
            mCloseButton.setImageResource(mActive ? (mLastPosition > mCurrentPosition ? R.drawable.arrow_close_green : R.drawable.arrow_close_white) : R.drawable.arrow_close_white);
            break;
        case SectionalLeft:
            mOpenButton.setImageResource(mActive ? (mLastPosition < mCurrentPosition ? openLeftGreen : closeLeftWhite) : closeLeftWhite);
            mCloseButton.setImageResource(mActive ? (mLastPosition > mCurrentPosition ? openRightGreen : closeRightWhite) : closeRightWhite);
            break;
        case SectionalRight:
            mOpenButton.setImageResource(mActive ? (mLastPosition < mCurrentPosition ? openRightGreen : closeRightWhite) : closeRightWhite);
            mCloseButton.setImageResource(mActive ? (mLastPosition > mCurrentPosition ? openLeftGreen : closeLeftWhite) : closeLeftWhite);
            break;
        default:
            mOpenButton.setImageResource(mActive ? (mLastPosition < mCurrentPosition ? openGreen : openWhite) : openWhite);
            mCloseButton.setImageResource(mActive ? (mLastPosition > mCurrentPosition ? closeGreen : closeWhite) : closeWhite);
            break;
        }
    }

    /**
     * Resting images used at the end positions and at setup; they do not depend on mActive or on
     * direction.
     */
    private void setOpenCloseResource() {
        switch (function.animType) {
        case Normal:
            mOpenButton.setImageResource(R.drawable.imagebutton_arrow_up);
            mCloseButton.setImageResource(R.drawable.imagebutton_arrow_down);
            break;
        case HingedLeft:
            mOpenButton.setImageResource(R.drawable.imagebutton_arrow_left);
            mCloseButton.setImageResource(R.drawable.imagebutton_arrow_right);
            break;
        case HingedRight:
            mOpenButton.setImageResource(R.drawable.imagebutton_arrow_right);
            mCloseButton.setImageResource(R.drawable.imagebutton_arrow_left);
            break;
        case HingedBoth:
            mOpenButton.setImageResource(R.drawable.arrow_open_white);
            mCloseButton.setImageResource(R.drawable.arrow_close_white);
            break;
        case SectionalLeft:
            mOpenButton.setImageResource(R.drawable.imagebutton_arrow_left);
            mCloseButton.setImageResource(R.drawable.imagebutton_arrow_right);
            break;
        case SectionalRight:
            mOpenButton.setImageResource(R.drawable.imagebutton_arrow_right);
            mCloseButton.setImageResource(R.drawable.imagebutton_arrow_left);
            break;
        default:
            mOpenButton.setImageResource(R.drawable.imagebutton_arrow_up);
            mCloseButton.setImageResource(R.drawable.imagebutton_arrow_down);
            break;
        }
    }
}
