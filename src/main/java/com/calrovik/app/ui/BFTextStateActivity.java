/*
 * Shows a text-state element. It subscribes to the element's action and text-state UUIDs. The
 * action state sets the icon and main state text, and the text state sets the small header text.
 * Both updates are posted to the UI thread.
 */
package com.calrovik.app.ui;

import android.os.Bundle;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionTextState;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFTextStateActivity extends BFBaseActivity {
    private BlockfunctionTextState mFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFunction = (BlockfunctionTextState) getBaseFunction();
        setIcon(R.drawable.room);

        if (mFunction != null) {
            setTitleText(mFunction.getElementName());
        }
    }

    @Override
    protected void init() {
        // Replaces the base init without calling super, so these two UUIDs make up the whole
        // subscription this method adds.
        stateUUIDs.add(mFunction.uuidAction);
        stateUUIDs.add(mFunction.uuidTextState);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        if (states.containsKey(mFunction.uuidAction)) {
            updateState(states.get(mFunction.uuidAction));
        }

        if (states.containsKey(mFunction.uuidTextState)) {
            updateTinyState(states.get(mFunction.uuidTextState).text);
        }
    }

    private void updateState(final StateValue state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setIcon reports whether the state's icon could be set; when it could not, the
                // default room icon is shown instead.
                if (!setIcon(state.icon))
                    setIcon(R.drawable.room);
                // A null text becomes an empty string, so the previous state text is cleared
                // rather than kept.
                if (state.text == null)
                    setStateText("");
                else
                    setStateText(state.text);
            }
        });
    }

    private void updateTinyState(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTinyStateText(text);
            }
        });
    }
}
