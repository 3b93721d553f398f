/*
 * Shows an on/off function as a cell with one image button whose drawable state follows the
 * reported state, and sends On or Off when clicked. The layout depends on the function type, and
 * both layouts must contain the bf_pushbutton2_button view.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionPushbutton;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellPushbutton extends FunctionCell implements View.OnClickListener {

    // Models
    private BlockfunctionPushbutton function;

    // Views
    private ImageView mButton;

    /**
     * Last reported state, where value 1 means on; it is false until the first state arrives, so a
     * first click sends "On".
     */
    private boolean mActive;

    public BFCellPushbutton(View container, BlockfunctionPushbutton function) {
        super(container, function);
        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout container) {
        // Concrete model is always BlockfunctionPushbutton
        LayoutInflater.from(getContext()).inflate(
                this.function.getBlockfunctionType() == BlockfunctionType.Pushbutton ? R.layout.concrete_bf_pushbutton : R.layout.concrete_bf_pushbutton2,
                container);

        mButton = (ImageView) container.findViewById(R.id.bf_pushbutton2_button);
        mButton.setOnClickListener(this);
    }

    @Override
    public void init() {
        this.stateUUIDs.add(this.function.uuidState);
        this.actionUUID = this.function.uuidAction;
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        if (states.containsKey(this.function.uuidState)) {
            mActive = states.get(this.function.uuidState).value.intValue() == 1;
            post(new Runnable() {

                @Override
                public void run() {
                    mButton.setImageState(mActive ? SELECTED_STATE_SET
                            : ENABLED_STATE_SET, true);
                }

            });
        }
    }

    @Override
    public void onClick(View v) {
        // The command comes from the last reported state, not from a local toggle, so repeated
        // clicks before a state update send the same command.
        if (mActive) {
            this.function.sendCommand("Off");
        } else {
            this.function.sendCommand("On");
        }
    }
}
