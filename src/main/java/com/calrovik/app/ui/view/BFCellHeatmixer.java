/*
 * Shows a heating mixer as one text line with the desired and the actual temperature plus the unit
 * of the current structure. onStateChanged stores whichever values arrive and always queues a
 * redraw, which formats both stored temperatures together. Values not yet received show as 0.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionHeatmixer;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellHeatmixer extends FunctionCell {

    private BlockfunctionHeatmixer function;
    private TextView mStateText;
    private int mDesiredTemp;
    private int mActualTemp;
    private String tempUnit;

    public BFCellHeatmixer(View parent, BlockfunctionHeatmixer function) {
        super(parent, function);

        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout content) {
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_textstate, content);
        mStateText = (TextView) content.findViewById(R.id.bf_textstate_state);
        // The unit is read once when the view is built; a later change of unit is not picked up
        // here.
        tempUnit = BackgroundManager.getManager().getCurrentDevice().getStructure().getTempUnit();
    }

    @Override
    public void init() {
        stateUUIDs.add(function.uuidStateIs);
        stateUUIDs.add(function.uuidStateShould);
        actionUUID = function.uuidAction;
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        if (states.containsKey(function.uuidStateIs)) {
            // intValue drops the fraction, so 21.7 is shown as 21.
            mActualTemp = states.get(function.uuidStateIs).value.intValue();
        }
        if (states.containsKey(function.uuidStateShould)) {
            mDesiredTemp = states.get(function.uuidStateShould).value.intValue();
        }

        // Runs even when the map holds neither key, so an unrelated update still redraws the line
        // with the stored values.
        updateState();
    }

    private void updateState() {
        post(new Runnable() {
            @Override
            public void run() {
                // Positional arguments let the unit, argument 5, appear twice; desired 22, actual
                // 21 and unit "°C" give "<desired label> 22 °C / <actual label> 21 °C".
                mStateText.setText(String.format("%1$s %2$d %5$s / %3$s %4$d %5$s",
                        App.getStringResource(R.string.IDS_APPSTRING_APP_DESIRED_VALUE_SHORT), mDesiredTemp,
                        App.getStringResource(R.string.IDS_APPSTRING_APP_ACTUAL_VALUE_SHORT), mActualTemp, tempUnit));
            }
        });
    }
}
