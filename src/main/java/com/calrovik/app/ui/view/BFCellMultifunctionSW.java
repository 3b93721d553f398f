/*
 * Shows a multifunction switch with a timed button, a permanent button and a text for the time
 * left. The action state carries the remaining seconds: a negative value means permanently on,
 * zero means off, and a positive value means a timer is running. processRemainingSeconds sets both
 * buttons and the text from that value. isTimeActive and the permanent button's active flag decide
 * what the permanent button sends next.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionMultifunctionSW;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellMultifunctionSW extends FunctionCell {

    // Models
    private BlockfunctionMultifunctionSW function;

    // Views
    private TextView mStateText;
    private CustomButton mButtonPerma;
    private CustomButton mButtonTime;

    private boolean isTimeActive = false;

    public BFCellMultifunctionSW(View container, Blockfunction function) {
        super(container, function);
        this.function = (BlockfunctionMultifunctionSW) function;
    }

    @Override
    protected void prepareView(LinearLayout container) {
        LayoutInflater.from(getContext()).inflate(
                R.layout.concrete_bf_multifunctionsw, container);

        mStateText = (TextView) container.findViewById(R.id.bf_multifunctionsw_state);
        mButtonTime = (CustomButton) container
                .findViewById(R.id.bf_multifunctionsw_button_time);
        mButtonTime.showActivityIconOnly(R.drawable.onoff2_white, R.drawable.onoff2_green);
        mButtonTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The timed button always sends a pulse; the resulting timer arrives back through
                // the action state.
                function.sendCommand("pulse");
            }
        });

        mButtonPerma = (CustomButton) container
                .findViewById(R.id.bf_multifunctionsw_button_perma);
        mButtonPerma.showActivityIconOnly(R.drawable.onoff_white, R.drawable.onoff_green);
        mButtonPerma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If anything is on, timed or permanent, the click switches it off; otherwise
                // stairway switches send "pon" and other switches send "on".
                if (isTimeActive || mButtonPerma.isActive()) {
                    function.sendCommand("off");
                } else {
                    if (function.isStairway) {
                        function.sendCommand("pon");
                    } else {
                        function.sendCommand("on");
                    }
                }
            }
        });
    }

    @Override
    public void init() {
        this.stateUUIDs.add(this.function.uuidAction);
        this.stateUUIDs.add(this.function.uuidState);
        this.actionUUID = this.function.uuidAction;
    }

    @Override
    public void onStateChanged(final Map<String, StateValue> states) {
        if (states.containsKey(this.function.uuidAction)) {
            // The map is read inside the runnable, so the value comes from the map at the moment
            // the runnable runs.
            post(new Runnable() {
                @Override
                public void run() {
                    processRemainingSeconds(states.get(function.uuidAction).value
                            .intValue());
                }
            });
        }

        if (states.containsKey(this.function.uuidState)) {

        }
    }

    /**
     * Example: 90 marks the timed button active and shows the TimeHelper text; -1 marks the
     * permanent button active with empty text; 0 clears both buttons.
     */
    private void processRemainingSeconds(Integer seconds) {
        if (seconds < 0) {
            isTimeActive = false;
            mButtonTime.setActive(false);
            mButtonPerma.setActive(true);
            mStateText.setText("");
        } else if (seconds == 0) {
            isTimeActive = false;
            mButtonTime.setActive(false);
            mButtonPerma.setActive(false);
            mStateText.setText("");
        } else {
            isTimeActive = true;
            mButtonTime.setActive(true);
            mButtonPerma.setActive(false);
            mStateText.setText(TimeHelper.getTimeStringMultiSW(seconds));
        }
    }
}
