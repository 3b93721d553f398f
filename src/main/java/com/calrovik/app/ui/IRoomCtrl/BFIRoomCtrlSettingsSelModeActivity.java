/*
 * Presents a screen for choosing the room controller's operating mode or switching on service
 * mode. Each choice is sent as a text command through the block function, and the screen then
 * returns to the main room controller screen. Mode and service-mode state updates arrive through
 * onStateChanged, which keeps the last value of each and drives the highlighted selection on the
 * UI thread.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.CellPosition;
import com.calrovik.app.enumeration.IRCtrlMode;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.RadioButtonView;

import java.util.Map;

public class BFIRoomCtrlSettingsSelModeActivity extends BFBaseActivity {

    RadioButtonView rbvModes;
    CustomButton btnServiceMode;
    BlockfunctionIRoomcontroller mFunction;
    /**
     * Both keep their last received values between updates and start at 0, so before any mode
     * state arrives mode 0 is shown and service mode counts as off.
     */
    int serviceMode;
    int currentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set the content layout of the activity
        layoutId = R.layout.iroom_ctrl_settings_mode;

        super.onCreate(savedInstanceState);

        // set the activity title
        setTitle(R.string.IDS_APPSTRING_IRCTRL_MODE);

        mFunction = (BlockfunctionIRoomcontroller) getBaseFunction();

        // create RadioButtonView to draw the controls
        rbvModes = new RadioButtonView(this);
        rbvModes.prepareView(
                (LinearLayout) findViewById(R.id.irctrl_modes),
                IRCtrlMode.getSelectableModes(),
                IRCtrlMode.getDescriptionsForCtrlModes(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked button's tag becomes the mode number in the command, so a
                        // tag of 3 sends "mode/3".
                        applyAndGoBack("mode/" + v.getTag().toString());
                    }
                }, CellPosition.Only);

        // initialize service mode button
        btnServiceMode = (CustomButton) findViewById(R.id.irctrl_service_mode);
        btnServiceMode.showHorizontalWithActivityIconOnly(R.string.IDS_APPSTRING_IRCTRL_MODE_SERVICE, R.drawable.tickmark_white, R.drawable.tickmark_green);
        btnServiceMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always sends the value 1, so this button only switches service mode on.
                applyAndGoBack("service/1");
            }
        });
    }

    @Override
    protected void init() {
        // Subscribes to exactly the two states that onStateChanged reads.
        actionUUID = mFunction.uuidAction;
        stateUUIDs.add(mFunction.uuidStateMode);
        stateUUIDs.add(mFunction.uuidStateServiceMode);
    }

    private void applyAndGoBack(String cmd) {
        mFunction.sendCommand(cmd);

        Intent i = new Intent(getBaseContext(), BFIRoomCtrlMainActivity.class);
        // Together these flags finish any activities above an existing main screen and reuse that
        // instance instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // Keeps the last known mode when an update lacks the mode state.
        int mode = currentMode;
        if (states.containsKey(mFunction.uuidStateMode)) {
            mode = states.get(mFunction.uuidStateMode).value.intValue();
            //modes 1 and 2 are shown as mode 0
            if(mode==1 || mode==2) mode=0;
            currentMode = mode;
        }
        if (states.containsKey(mFunction.uuidStateServiceMode)) {
            serviceMode = states.get(mFunction.uuidStateServiceMode).value.intValue();
        }
        // Service mode counts as active for any value above 0; an update carrying only service
        // mode 1 keeps currentMode and clears the mode selection.
        updateUI(mode, serviceMode > 0);
    }

    private void updateUI(final int mode, final boolean isServiceActive) {
        // Posts the view changes to the UI thread, whatever thread delivered the state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // highlight service mode button when active
                btnServiceMode.setActive(isServiceActive);

                // if service mode is active, all modes are inactive, else set active mode
                rbvModes.changeActiveButton(isServiceActive ? -1 : mode);
            }
        });
    }
}
