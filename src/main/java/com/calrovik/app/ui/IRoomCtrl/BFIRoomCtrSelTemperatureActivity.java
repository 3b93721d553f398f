/*
 * Shows the room controller's temperature presets as a radio list and returns the one the user
 * taps to the calling screen. onCreate builds the list from the heating or cooling set chosen by
 * the extras and can preselect a button. State updates arrive in onStateChanged, which caches each
 * value by temperature id in temps. updateEntries then writes each value, shown relative to the
 * comfort temperature, onto its button on the UI thread. Tapping a button ends the screen with
 * RESULT_OK and the button tag as the "irc_temp" extra.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.CellPosition;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.RadioButtonView;
import com.calrovik.app.ui.view.TitlebarView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BFIRoomCtrSelTemperatureActivity extends BFBaseActivity implements
        TitlebarView.TitlebarEventListener
{
    // region Constants

    public static final String ACTIVE_TEMP_KEY = "activetemp";
    /**
     * Chooses the heating or cooling preset list, and whether heating or cooling comfort is the
     * reference value in updateEntries.
     */
    public static final String IS_HEATING_KEY = "isheating";

    // endregion

    // region Private fields

    BlockfunctionIRoomcontroller mFunction;
    boolean isHeating;
    /**
     * Latest value per temperature id. It is written in onStateChanged and read in updateEntries
     * on the UI thread, which is why it is a concurrent map.
     */
    private Map<Integer, Float> temps;
    RadioButtonView rbtTemperatures;

    // endregion

    // region Protected methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        layoutId = R.layout.irc_timer_sel_temp;
        super.onCreate(savedInstanceState);

        mFunction = (BlockfunctionIRoomcontroller) getBaseFunction();

        if (mFunction != null)
        {
            // A default of -1 means the caller sent no active temperature, so no button is
            // preselected.
            int activeTemp = getIntent().getExtras().getInt(ACTIVE_TEMP_KEY, -1);
            isHeating = getIntent().getExtras().getBoolean(IS_HEATING_KEY, false);
            temps = new ConcurrentHashMap<>(mFunction.tempUUIDS.size());

            rbtTemperatures = new RadioButtonView(this);
            // Fills the first child of the base container with one button per preset.
            rbtTemperatures.prepareView((LinearLayout) mBaseContainer.getChildAt(0),
                    IrcTemperature.getTemperatures(isHeating), null,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent i = new Intent();
                            // The tag is returned as a string, and BFIRoomCtrlSetTimeActivity
                            // parses it back with Integer.parseInt, so tags must be integer ids.
                            i.putExtra("irc_temp", view.getTag().toString());
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    }, CellPosition.Only);

            if (activeTemp != -1)
            {
                rbtTemperatures.changeActiveButton(activeTemp);
            }
        }
    }

    @Override
    protected void init()
    {
        actionUUID = mFunction.uuidAction;

        // Subscribes to every temperature state UUID, so onStateChanged receives all preset
        // values.
        for (String uuid : mFunction.tempUUIDS.keySet())
        {
            stateUUIDs.add(uuid);
        }
    }

    // endregion

    // region Private methods

    private void updateEntries()
    {
        for (Map.Entry<Integer, Float> e : temps.entrySet())
        {
            int id = e.getKey();
            float val = e.getValue();
            CustomButton v = rbtTemperatures.getButton(id);

            if (v != null)
            {
                // Values are shown relative to the comfort temperature. Until that reference value
                // has arrived, buttons keep their old text.
                Float refTemp =
                        temps.get(isHeating ? IrcTemperature.ComfortTempHeating.getId() : IrcTemperature.ComfortTempCooling.getId());
                if (refTemp == null)
                {
                    continue;
                }
                // Formats with one decimal plus the unit, for example 70.0˚F.
                v.setStateText(String.format("%.1f%s",
                        mFunction.getRelativeTemperature(id, val, isHeating, refTemp)
                        , mFunction.tempUnit));
            }
        }
    }

    // endregion

    // region Events

    @Override
    public void onTitlebarEventReceived(TitlebarView.TitlebarEvent event)
    {
        switch (event)
        {
            case Title:
                // Tapping the title reports a cancel before the base class handles the event.
                setResult(RESULT_CANCELED, null);
                break;
            default:
                break;
        }

        super.onTitlebarEventReceived(event);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states)
    {
        for (Map.Entry<String, StateValue> state : states.entrySet())
        {
            // Translates the state UUID into the temperature id that buttons and temps are keyed
            // by.
            int id = mFunction.tempUUIDS.get(state.getKey());
            temps.put(id, state.getValue().value.floatValue());
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateEntries();
            }
        });
    }

    // endregion
}
