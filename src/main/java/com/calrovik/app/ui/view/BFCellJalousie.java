/*
 * Shows one blind or curtain function as a list cell with an up button, a down button and a
 * drawing of its position, shading and automatic mode. init registers six state IDs and the action
 * ID, and prepareView builds the views. onStateChanged folds each batch of values into local
 * copies, then makes one call to updateState, which redraws only what changed. The cached position
 * and shading, the automatic mode and the up, down and safety flags persist between batches, so a
 * batch only needs to carry the values that changed. A click on either arrow sends a full-travel
 * command.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionJalousie;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellJalousie extends FunctionCell implements View.OnClickListener {
    /**
     * Last position handed to the drawing view; prepareView sets it to -1.0 so that any first
     * value other than -1.0 counts as a change.
     */
    private double mPosition;
    private double mShading;
    /**
     * Automatic mode currently shown: Locked while safety is on, otherwise Active or Inactive from
     * the automatic state value.
     */
    private BFJalousieView.AutomaticState mAutomaticState;
    private boolean isUpActive;
    private boolean isDownActive;
    /**
     * Set while safety mode is reported on; while it is set, automatic-state values are not shown.
     */
    private boolean isSafety;

    // Models
    private BlockfunctionJalousie function;

    // Views
    private BFJalousieView mJalousie;
    private ImageView mDownButton;
    private ImageView mUpButton;

    public BFCellJalousie(View container, BlockfunctionJalousie function) {
        super(container, function);
        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout container) {
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_jalousie, container);

        mPosition = -1.0;
        mShading = -1.0;

        mDownButton = (ImageView)container.findViewById(R.id.bf_jalousie_down);
        // Curtain animations get open and close arrows, and every other type gets down and up
        // arrows; the up button below makes the same choice.
        mDownButton.setImageResource(this.function.animType == BlockfunctionJalousie.AnimationType.Curtain
                ? R.drawable.imagebutton_arrow_close
                : R.drawable.imagebutton_arrow_down);
        mDownButton.setOnClickListener(this);

        mUpButton = (ImageView)container.findViewById(R.id.bf_jalousie_up);
        mUpButton.setImageResource(this.function.animType == BlockfunctionJalousie.AnimationType.Curtain
                ? R.drawable.imagebutton_arrow_open
                : R.drawable.imagebutton_arrow_up);
        mUpButton.setOnClickListener(this);

        mJalousie = (BFJalousieView)container.findViewById(R.id.bf_jalousie);
        // Passes the same animation type, so the drawing matches the arrow icons chosen above.
        mJalousie.setJalousieComponents(this.function.animType, BFJalousieView.JalousieSize.Cell);
    }

    @Override
    public void init() {
        this.stateUUIDs.add(this.function.uuidStateUp);
        this.stateUUIDs.add(this.function.uuidStateDown);
        this.stateUUIDs.add(this.function.uuidStateShade);
        this.stateUUIDs.add(this.function.uuidStatePos);
        this.stateUUIDs.add(this.function.uuidStateAuto);
        this.stateUUIDs.add(this.function.uuidStateSafety);
        this.actionUUID = this.function.uuidAction;
    }

    @Override
    protected void finalize() throws Throwable {
        // When the cell is garbage-collected it unregisters first, then runs the superclass
        // finalizer.
        this.unregister();
        super.finalize();
    }

    /**
     * Example: the cache holds -1.0 and a batch carries position 0.5 but no shading, so shade
     * arrives equal to the cache and only setPositionState(0.5) runs.
     */
    private void updateState(double pos, double shade) {
        // Only redraw values that actually changed
        if (pos != mPosition) {
            mPosition = pos;
            mJalousie.setPositionState(mPosition);
        }

        if (shade != mShading) {
            mShading = shade;
            mJalousie.setShadingState(mShading);
        }
    }

    /**
     * Reads both direction flags, so callers must set isUpActive or isDownActive before calling;
     * the drawing is active while either flag is true, and the button's pressed look is deferred
     * through post.
     */
    private void updateControl(final ImageView ctrl, final boolean isActive) {
        if(isUpActive || isDownActive) {
            mJalousie.setActive(true);
        } else {
            mJalousie.setActive(false);
        }

        post(new Runnable() {
            @Override
            public void run() {
                ctrl.setPressed(isActive);
            }
        });
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // Starting from the cached values means a batch without position or shading keeps the old
        // value, and updateState treats it as unchanged.
        double pos = mPosition;
        double shade = mShading;

        for(Map.Entry<String, StateValue> state : states.entrySet()) {
            // Entries with a null state or a null number are skipped entirely.
            if(state.getValue() != null) {
                Number val = state.getValue().value;
                if(val != null) {
                    if (state.getKey().equals(this.function.uuidStatePos)) {
                        pos = val.doubleValue();
                    }

                    if (state.getKey().equals(this.function.uuidStateShade)) {
                        shade = val.doubleValue();
                    }

                    if(state.getKey().equals(this.function.uuidStateAuto)) {
                        if(isSafety) {
                            // safety is ON and automatic lock is ON so we keep automat. locked
                        } else {
                            mAutomaticState = val.intValue() == 1 ? BFJalousieView.AutomaticState.Active : BFJalousieView.AutomaticState.Inactive;
                            mJalousie.setAutomaticState(mAutomaticState);
                        }
                    }

                    // Safety value 1 forces Locked; value 0 clears the lock only when Locked is
                    // shown, and falls back to Inactive until the next automatic value. Example:
                    // safety 1 and then auto 1 stays Locked; safety 0 after that shows Inactive.
                    if(state.getKey().equals(this.function.uuidStateSafety)) {
                        if (val.intValue() == 1) { // Safety mode ON
                            mAutomaticState = BFJalousieView.AutomaticState.Locked;
                            isSafety = true;
                            mJalousie.setAutomaticState(mAutomaticState);
                        } else { // Safety mode OFF
                            if (mAutomaticState == BFJalousieView.AutomaticState.Locked) {
                                isSafety = false;
                                mAutomaticState = BFJalousieView.AutomaticState.Inactive;
                                mJalousie.setAutomaticState(mAutomaticState);
                            }
                        }
                    }

                    if (state.getKey().equals(this.function.uuidStateUp)) {
                        // The flag is set before updateControl reads it.
                        isUpActive = val.intValue() == 1;
                        updateControl(mUpButton, val.intValue() == 1);
                    }
                    if (state.getKey().equals(this.function.uuidStateDown)) {
                        isDownActive = val.intValue() == 1;
                        updateControl(mDownButton, val.intValue() == 1);
                    }


                    if (state.getKey().equals(this.function.uuidStateAutoAllowed)) {
                    }
                } // End of null value check
            } // End of null state check
        }
        updateState(pos, shade);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.equals(mDownButton)) {
            this.function.sendCommand("fulldown");
        } else if (v.equals(mUpButton)) {
            this.function.sendCommand("fullup");
        }
    }
}
