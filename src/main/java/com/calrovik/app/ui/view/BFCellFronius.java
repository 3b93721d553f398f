/*
 * Shows a solar production function either as two text lines, daily energy in kWh and current
 * power in kW, or as an error icon in place of the text. onStateChanged stores each received value
 * in a field and then calls the matching display method; those methods queue their work with post
 * and share errorCode, statusCode and isOnline. setErrorCode decides between icon and text, and
 * falls back to the two text setters, which themselves stay silent while errorCode is nonzero.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionFronius;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellFronius extends FunctionCell {

    /**
     * Holds the value from the produced-day state; shown on the top line in kWh.
     */
    private double produced;
    /**
     * Holds the value from the produced state; shown on the bottom line in kW.
     */
    private double producedDay;
    private boolean isOnline;
    private TextView topText;
    private TextView bottomText;
    private ImageView errorStateIcon;
    private LinearLayout textContainer;
    /**
     * Zero means no error; any nonzero value blocks both text setters.
     */
    private int errorCode;
    /**
     * Only the value 10 lets a nonzero error code switch the view to the error icon.
     */
    private int statusCode;

    private BlockfunctionFronius function;

    public BFCellFronius(View parent, Blockfunction function) {
        super(parent, function);

        this.function = (BlockfunctionFronius) function;
    }

    @Override
    protected void prepareView(LinearLayout content) {
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_fronius, content);

        textContainer = (LinearLayout) content.findViewById(R.id.bf_fronius_text_container);
        topText = (TextView) content.findViewById(R.id.bf_fronius_state_top);
        bottomText = (TextView) content.findViewById(R.id.bf_fronius_state_bottom);
        errorStateIcon = (ImageView) content.findViewById(R.id.bf_fronius_icon);
    }

    @Override
    public void init() {
        actionUUID = function.uuidAction;

        stateUUIDs.add(function.uuidStateProducedDay);
        stateUUIDs.add(function.uuidStateProduced);
        stateUUIDs.add(function.uuidStateErrorCodeProduction);
        stateUUIDs.add(function.uuidStateStatusCodeProduction);

        // The action id is also subscribed as a state, because its value carries the online flag
        // read in onStateChanged.
        stateUUIDs.add(function.uuidAction);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {

        if (states.containsKey(function.uuidStateProducedDay)) {
            produced = states.get(function.uuidStateProducedDay).value.doubleValue();
            setTopValue();
        }
        if (states.containsKey(function.uuidStateProduced)) {
            producedDay = states.get(function.uuidStateProduced).value.doubleValue();
            setBottomValue();
        }
        if (states.containsKey(function.uuidStateErrorCodeProduction)) {
            errorCode = states.get(function.uuidStateErrorCodeProduction).value.intValue();
            setErrorCode();
        }
        if (states.containsKey(function.uuidStateStatusCodeProduction)) {
            statusCode = states.get(function.uuidStateStatusCodeProduction).value.intValue();
            // A status of 10 reruns the error check; other status values are stored but trigger no
            // redraw.
            if (statusCode == 10) {
                setErrorCode();
            }
        }
        // The online flag runs the error check when it changes. It starts false, so an error
        // check before this state arrives shows the error icon.
        if (states.containsKey(function.uuidAction)) {
            isOnline = states.get(function.uuidAction).value.intValue() == 1; //0 - offline 1 - online
            setErrorCode();
        }
    }

    private void setTopValue() {
        // With a nonzero error code nothing is queued, so the top line keeps its previous text.
        if (errorCode == 0) {
            post(new Runnable() {
                @Override
                public void run() {

                    // Two decimals with the default locale, for example 12.345 gives "12.35 kWh";
                    // showing a value also hides the icon and brings the text back.
                    topText.setText(String.format("%.2f", produced) + " kWh");
                    errorStateIcon.setVisibility(View.GONE);
                    textContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setBottomValue() {
        if (errorCode == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    bottomText.setText(String.format("%.2f", producedDay) + " kW");
                    errorStateIcon.setVisibility(View.GONE);
                    textContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setErrorCode() {
        post(new Runnable() {
            @Override
            public void run() {
                // Reads as (errorCode != 0 && statusCode == 10) || !isOnline, so being offline
                // alone shows the icon; with errorCode 3 and statusCode 7 while online, the else
                // branch runs but both setters skip, leaving the view unchanged.
                if (errorCode != 0 && statusCode == 10 || !isOnline) {
                    errorStateIcon.setBackgroundResource(R.drawable.error_fronius);
                    textContainer.setVisibility(View.GONE);
                    errorStateIcon.setVisibility(View.VISIBLE);
                } else {
                    setTopValue();
                    setBottomValue();
                }
            }
        });
    }
}
