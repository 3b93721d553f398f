/*
 * Small chooser that opens BFIRoomCtrlSetTimeActivity for either a timer duration or a timer end
 * time. It forwards the room controller UUID and a header string resource id as "type", which that
 * screen uses as its title and layout selector.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.view.CustomButton;

public class BFIRoomCtrlSetTimerPopUpActivity extends BFBaseActivity implements View.OnClickListener
{
    // region Constants

    public final static String TIMER_TYPE = "type";

    // endregion

    // region Private fields

    private CustomButton btnDuration, btnEnd;
    private String blockfunctionIRoomCtrlUuidAction;

    // endregion

    // region Protected methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        layoutId = R.layout.irc_timer_popup;
        super.onCreate(savedInstanceState);

        blockfunctionIRoomCtrlUuidAction = getIntent().getExtras().getString("UUID");

        btnDuration = (CustomButton) findViewById(R.id.irc_timer_popup_set_duration);
        btnDuration.setOnClickListener(this);

        btnEnd = (CustomButton) findViewById(R.id.irc_timer_popup_set_end);
        btnEnd.setOnClickListener(this);
    }

    @Override
    protected void init()
    {
    }

    // endregion

    // region Events

    @Override
    public void onClick(View v)
    {
        // Stays 0 if the click came from neither button, and the next screen then receives 0 as
        // its type.
        int resId = 0;

        if (v.equals(btnDuration))
        {
            resId = R.string.IDS_APPSTRING_IRCTRL_TIMER_DURATION_HEADER;
        }
        else if (v.equals(btnEnd))
        {
            resId = R.string.IDS_APPSTRING_IRCTRL_TIMER_END_HEADER;
        }

        // The popup unregisters and closes before the time screen starts, so going back from there
        // skips the popup.
        unregister();
        finish();

        Intent i = new Intent(App.getContext(), BFIRoomCtrlSetTimeActivity.class);
        i.putExtra("UUID", blockfunctionIRoomCtrlUuidAction);
        i.putExtra("type", resId);
        startActivity(i);
    }

    // endregion
}
