/*
 * Shows a push-button cell whose ImageView turns touches into On, Off or pulse commands for an
 * ActionElement, and tints the button green while it is active. A touch-down either sends On at
 * once or, when pulses are allowed, arms a 200 ms Handler message. A release before that message
 * fires sends pulse; a release after it sends Off. State updates for the UUIDs registered in init
 * drive the tint while the button is not held.
 */
package com.calrovik.app.ui.view;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.Function;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class Pushbutton extends FunctionCell implements View.OnTouchListener {

    private ActionElement function;
    private ImageView ivButton;
    /**
     * True from touch-down until release; state updates are ignored meanwhile so they cannot
     * change the tint under the finger.
     */
    private boolean pressed;
    private Handler handler;
    private boolean isLongClick;
    /**
     * Set when the latest state update carried a value for uuidState; together with function.hasPw
     * it keeps the tint on after release.
     */
    private boolean isState;
    private boolean allowPulse; //if set, a short press sends a pulse instead of On/Off


    public Pushbutton(View parent, Function function) {
        super(parent, function);
        this.function = function;
        this.allowPulse = true;
    }

    @Override
    protected void prepareView(LinearLayout cell) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.concrete_bf_pushbutton, cell);
        ivButton = (ImageView) cell.findViewById(R.id.bf_pushbutton2_button);
        ivButton.setOnTouchListener(this);

        // Message 0 fires 200 ms after a touch-down when pulses are allowed. Reaching it makes the
        // press a long one, so On is sent now and Off on release.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                isLongClick = true;
                function.sendCommand("On");
                return true;
            }
        });
    }

    public void init() {
        stateUUIDs.add(function.uuidAction);
        stateUUIDs.add(function.uuidState);
        actionUUID = function.uuidAction;
    }

    public void setActive(final boolean isActive) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isActive)
                    ivButton.setColorFilter(App.getColorResource(R.color.green), PorterDuff.Mode.MULTIPLY);
                else
                    ivButton.clearColorFilter();
            }
        });

    }

    public void setAllowPulse(boolean allowPulse) {
        this.allowPulse = allowPulse;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isLongClick = false;
                pressed = true;
                setActive(true);
                if (allowPulse) {
                    // Example: released after 150 ms, the message is removed before it runs and
                    // pulse is sent; held for 500 ms, On goes out at 200 ms and Off at release.
                    handler.sendEmptyMessageDelayed(0, 200);
                } else {
                    function.sendCommand("On");
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressed = false;
                handler.removeMessages(0);
                // Without pulses isLongClick stays false, so this else branch sends Off to match
                // the On sent at touch-down.
                if (!isLongClick && allowPulse) {
                    function.sendCommand("pulse");
                } else {
                    LoxLog.e(this, "send off");
                    function.sendCommand("Off");
                }

                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isState || !function.hasPw)
                            setActive(false);

                    }
                }, 300);

                break;
            default:
                break;
        }

        // Returning true for every event, the down event included, keeps the up and cancel events
        // coming to this listener.
        return true;
    }

    @Override
    public void onStateChanged(Map<String, StateValue> stateValues) {
        // isState is rebuilt on every update. If the state entry comes first the action entry is
        // skipped, and if it comes later it overwrites the action's tint.
        isState = false;
        for (Map.Entry<String, StateValue> state : stateValues.entrySet()) {
            if (!pressed && state.getKey().equals(function.uuidAction) && !isState) { //the state value takes precedence over the action value
                setActive(state.getValue().value.intValue() == 1);
            } else if (!pressed && state.getKey().equals(function.uuidState) && state.getValue().value != null) {
                setActive(state.getValue().value.intValue() == 1);
                isState = true;
            }
        }
    }
}
