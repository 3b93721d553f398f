/*
 * Shows two numbers for an energy function, a total and an actual value, each formatted with a
 * pattern held by the function. init registers the two state ids, prepareView finds the two text
 * views, and onStateChanged pulls whichever values are present and queues a text update for each
 * through post.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionEnergy;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellEnergy extends FunctionCell {

    private TextView stateTotalText;
    private TextView stateActualValText;
    private BlockfunctionEnergy function;

    public BFCellEnergy(View parent, Blockfunction function) {
        super(parent, function);

        // The cast needs an energy function at runtime; any other type throws ClassCastException
        // here.
        this.function = (BlockfunctionEnergy) function;
    }

    @Override
    protected void prepareView(LinearLayout content) {
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_energy, content);
        stateTotalText = (TextView) content.findViewById(R.id.bf_textstate_state_total);
        stateActualValText = (TextView) content.findViewById(R.id.bf_textstate_state_actual);
    }

    @Override
    public void init() {
        actionUUID = function.uuidAction;
        stateUUIDs.add(function.uuidStateTotal);
        stateUUIDs.add(function.uuidStateActual);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        if (states.containsKey(function.uuidStateTotal)) {
            // Only keys present in this map are updated, so a map carrying just one value leaves
            // the other text as it was.
            final double totalVal = states.get(function.uuidStateTotal).value.doubleValue();
            setTotalValText(totalVal);
        }
        if (states.containsKey(function.uuidStateActual)) {
            final double actualVal = states.get(function.uuidStateActual).value.doubleValue();
            setActualValText(actualVal);
        }
    }

    /**
     * The value is captured as a final parameter so the queued runnable formats the number
     * received, not a later one.
     */
    private void setActualValText(final double actVal) {
        post(new Runnable() {
            @Override
            public void run() {
                // String.format with the default locale, so the decimal separator follows the
                // device settings.
                stateActualValText.setText(String.format(function.currentFormat, actVal));
            }
        });
    }

    private void setTotalValText(final double totVal) {
        post(new Runnable() {
            @Override
            public void run() {
                stateTotalText.setText(String.format(function.totalFormat, totVal));
            }
        });
    }
}
