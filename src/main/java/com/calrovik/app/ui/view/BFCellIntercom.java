/*
 * Shows an intercom as an eye icon that turns green while the bell state reports a ring, and white
 * otherwise. The icon is made visible and set to white when the view is built, and bell updates
 * only change it when the function's alerts are enabled.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIntercom;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellIntercom extends FunctionCell {

    private BlockfunctionIntercom function;
    private ImageView mStateImage;

    public BFCellIntercom(View parent, BlockfunctionIntercom function) {
        super(parent, function);

        this.function = function;
    }

    @Override
    protected void prepareView(LinearLayout content) {
        LayoutInflater.from(getContext()).inflate(R.layout.concrete_bf_textstate, content);
        mStateImage = (ImageView) content.findViewById(R.id.bf_textstate_icon);
        // Starts white and visible, so the cell shows the idle icon before any bell state arrives.
        mStateImage.setImageResource(R.drawable.eye_white);
        mStateImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void init() {
        stateUUIDs.add(function.uuidStateBell);
        actionUUID = function.uuidAction;
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        //depends on alert settings
        if (function.getAlertEnabled() && states.containsKey(function.uuidStateBell)) {
            // Only the value 1 counts as ringing; 0 or any other value gives the white icon, and
            // with alerts off the icon keeps its last image.
            final int bellRang = states.get(function.uuidStateBell).value.intValue();
            post(new Runnable() {
                @Override
                public void run() {
                    mStateImage.setImageResource(bellRang == 1 ? R.drawable.eye_green : R.drawable.eye_white);
                }
            });
        }
    }
}
