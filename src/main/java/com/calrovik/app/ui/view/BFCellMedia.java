/*
 * Shows a media function as a plain cell: only the action ID is set in init, no state IDs are
 * registered, so onStateChanged has nothing to handle.
 */
package com.calrovik.app.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionMedia;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellMedia extends FunctionCell {
    // Models
    private final BlockfunctionMedia function;

    public BFCellMedia(View container, BlockfunctionMedia function) {
        super(container, function);
        this.function = function;
    }

    @Override
    public void init() {
        this.actionUUID = function.uuidAction;
    }

    @Override
    protected void prepareView(LinearLayout container) {
        LayoutInflater.from(getContext()).inflate(R.layout.blockfunction_simple_cell, container);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // No states in this Blockfunction
    }
}
