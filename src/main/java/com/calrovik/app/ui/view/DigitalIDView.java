/*
 * Cell for a two-button function that sends an On command when a button is pressed and an Off
 * command on release or cancel. prepareView chooses an up/down or left/right layout and wires both
 * buttons to onTouch. init registers the function's action UUID in the inherited stateUUIDs and
 * actionUUID fields.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.Function;
import com.calrovik.app.state.StateValue;

import java.util.Map;

/**
 * View representing Digital function (up/down and left/right)
 *
 */
public class DigitalIDView extends FunctionCell implements View.OnTouchListener{

    private ImageView mIncreaseView;
    private ImageView mDecreaseView;
    private Function function;

    public DigitalIDView(View v, Function function) {
        super(v, function);
        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout layout) {
        int layoutID;

        // Only DigUpDown gets the vertical layout; every other function type gets left/right. Both
        // layouts must contain function_increase and function_decrease.
        if(function.getFunctionType() == Function.FunctionType.DigUpDown)
            layoutID = R.layout.concrete_digupdown;
        else
            layoutID = R.layout.concrete_digleftright;

        LayoutInflater.from(getContext()).inflate(layoutID, layout);

        mIncreaseView = (ImageView)layout.findViewById(R.id.function_increase);
        mIncreaseView.setOnTouchListener(this);
        mDecreaseView = (ImageView)layout.findViewById(R.id.function_decrease);
        mDecreaseView.setOnTouchListener(this);
    }

    @Override
    public void init() {
        stateUUIDs.add(function.uuidAction);
        super.actionUUID = function.uuidAction;
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {

    }

    /**
     * Any view other than the increase button takes the decrease branch, sending DownOn and
     * DownOff instead of UpOn and UpOff.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if(v.equals(mIncreaseView)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    function.sendCommand("UpOn");
                    v.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    function.sendCommand("UpOff");
                    // Clearing the pressed state 300 ms later keeps even a short tap visibly
                    // highlighted.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setPressed(false);
                        }
                    }, 300);
                    break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    function.sendCommand("DownOn");
                    v.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    function.sendCommand("DownOff");
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setPressed(false);
                        }
                    }, 300);
                    break;
            }
        }

        // Returning true consumes the gesture, so the button keeps getting the UP or CANCEL event
        // that sends the Off command.
        return true;
    }
}
