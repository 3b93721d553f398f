/*
 * Shows a room controller's measured temperature as one text line with the structure's unit. Only
 * the measured-temperature state is registered, and a new value is drawn only when it differs from
 * the last one seen. The text starts as "-" until the first value arrives.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellIRoomCtrl extends FunctionCell {
    private TextView txtState;
    private BlockfunctionIRoomcontroller function;
    private String tempUnit;
    /**
     * -1 marks that no temperature has been received yet, so the first update always redraws.
     */
    private float lastTemp = -1;

    public BFCellIRoomCtrl(View parent, BlockfunctionIRoomcontroller function) {
        super(parent, function);

        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout content) {
        LayoutInflater.from(this.getContext()).inflate(R.layout.concrete_bf_iroomctrl, content);
        // Looked up on this view rather than on content, so the inflated id must be reachable from
        // this view.
        this.txtState = (TextView) this.findViewById(R.id.bfcell_iroomctrl_state);

        this.txtState.setText("-");
        tempUnit = BackgroundManager.getManager().getCurrentDevice().getStructure().getTempUnit();
    }

    @Override
    public void init() {
        // No action id is set, unlike the other cells; only the state id is registered.
        this.stateUUIDs.add(function.uuidStateIst);
    }

    @Override
    public void onStateChanged(final Map<String, StateValue> states) {
        if (states.containsKey(function.uuidStateIst)) {
            // Exact float comparison; an unchanged reading such as 21.5 followed by 21.5 queues
            // nothing.
            if (lastTemp == -1 || lastTemp != states.get(function.uuidStateIst).value.floatValue()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The value is read from the map when the runnable runs; 21.46 with unit
                        // "°C" becomes "21.5°C" with the default locale.
                        txtState.setText(String.format("%.1f" + tempUnit, states.get(function.uuidStateIst).value.floatValue()));
                    }
                });
            }
            // Stored after every matching update, whether or not a redraw was queued.
            lastTemp = states.get(function.uuidStateIst).value.floatValue();
        }
    }
}
