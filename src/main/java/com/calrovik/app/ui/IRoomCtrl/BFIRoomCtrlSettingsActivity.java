/*
 * Room controller settings screen with entries for mode selection, the heating and cooling
 * daytimer schedules, and the temperature overview. Each entry opens its screen and passes a UUID:
 * the controller's action UUID for mode and temperatures, and each daytimer's own action UUID for
 * the schedules. init subscribes to the mode state, and onStateChanged refreshes the mode text and
 * the heating and cooling active labels on the UI thread.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.IRCtrlMode;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.BFDaytimerTLActivity;
import com.calrovik.app.ui.view.CustomButton;

import java.util.Map;

public class BFIRoomCtrlSettingsActivity extends BFBaseActivity
{

    // region Private fields

    BlockfunctionIRoomcontroller mFunction;
    CustomButton btnMode, btnHeating, btnCooling;

    // endregion

    // region Protected methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        layoutId = R.layout.iroom_ctrl_settings;
        super.onCreate(savedInstanceState);

        setTitle(R.string.IDS_APPSTRING_SETTINGS);

        mFunction = (BlockfunctionIRoomcontroller) getBaseFunction();

        if (mFunction != null)
        {
            // Buttons
            btnMode = (CustomButton)
                    findViewById(R.id.iroom_ctrl_settings_mode);
            btnMode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(
                            getBaseContext(),
                            BFIRoomCtrlSettingsSelModeActivity.class);
                    i.putExtra("UUID", mFunction.uuidAction);
                    startActivity(i);
                }
            });

            btnHeating = (CustomButton)
                    findViewById(R.id.iroom_ctrl_settings_schedule_heating);
            // The current mode may not be known yet, so both schedule buttons start inactive in
            // that case.
            if (mFunction.currMode != null)
            {
                btnHeating.setActive(mFunction.currMode.isHeating());
            }
            else
            {
                btnHeating.setActive(false);
            }
            btnHeating.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(
                            getBaseContext(),
                            BFDaytimerTLActivity.class);
                    // The schedule screens are addressed by the heating or cooling daytimer's own
                    // UUID, not the controller's.
                    i.putExtra("UUID", mFunction.dtHeating.uuidAction);
                    startActivity(i);
                }
            });

            btnCooling = (CustomButton)
                    findViewById(R.id.iroom_ctrl_settings_schedule_cooling);

            if (mFunction.currMode != null)
                btnCooling.setActive(mFunction.currMode.isCooling());
            else
                btnCooling.setActive(false);

            btnCooling.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(
                            getBaseContext(),
                            BFDaytimerTLActivity.class);
                    i.putExtra("UUID", mFunction.dtCooling.uuidAction);
                    startActivity(i);
                }
            });

            findViewById(R.id.iroom_ctrl_settings_temps).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(
                            getBaseContext(),
                            BFIRoomCtrlTempsOverviewActivity.class);
                    i.putExtra("UUID", mFunction.uuidAction);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    protected void init()
    {
        // Adds the mode state to the subscribed UUIDs so onStateChanged receives mode changes.
        stateUUIDs.add(mFunction.uuidStateMode);
    }

    // endregion

    // region Private methods

    private void updateButtonState(CustomButton btn, boolean isActive)
    {
        btn.setStateText(
                isActive ?
                        R.string.IDS_APPSTRING_APP_ACTIVE :
                        R.string.IDS_APPSTRING_APP_INACTIVE);
        btn.setStateColor(
                App.getColorResource(
                        isActive ? R.color.green : R.color.white));
    }

    // endregion

    // region Events

    @Override
    public void onStateChanged(Map<String, StateValue> states)
    {
        if (states.containsKey(mFunction.uuidStateMode))
        {
            final int mode = states.get(mFunction.uuidStateMode).value.intValue();

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Mode
                    if (mode == 1 || mode == 2)
                    {
                        btnMode.setStateText(IRCtrlMode.get(0).getStringId());
                    }
                    else
                    {
                        btnMode.setStateText(IRCtrlMode.get(mode).getStringId());
                    }

                    // Active state comes from the function's currMode field, not from the mode
                    // value just received. Active shows green, inactive white.
                    updateButtonState(btnHeating, mFunction.currMode.isHeating());
                    updateButtonState(btnCooling, mFunction.currMode.isCooling());
                }
            });
        }
    }

    // endregion
}
