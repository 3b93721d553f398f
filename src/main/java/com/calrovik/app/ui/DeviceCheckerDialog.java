package com.calrovik.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;

/**
 * Asks whether to store a new serial for the device, and either answer goes on to establish the
 * connection.
 */
public class DeviceCheckerDialog extends DialogFragment implements DialogInterface, DialogInterface.OnClickListener
{
    private Device currDev;
    private String newSerial;

    /**
     * Set required params
     */
    public void setRequiredArguments(Device currentDev, String newSerialNo)
    {
        // Call this before the dialog is shown, because the positive button passes both values to
        // updateDevice.
        this.currDev = currentDev;
        this.newSerial = newSerialNo;
        // The fragment is kept when its activity is made again (e.g. a turned phone), so both
        // values stay.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The message is read as ready text from the arguments, not as a resource id.
        String msg = getArguments().getString("textId");

        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
        // Because the dialog is not cancelable, only the two buttons close it.
        dlgBuilder
            .setTitle(App.getStringResource(R.string.IDS_APPSTRING_APP_NAME))
            .setMessage(msg)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.IDS_APPSTRING_APP_OK, this)
            .setNegativeButton(App.getStringResource(R.string.IDS_APPSTRING_APP_CANCEL), this)
            .setCancelable(false);
        // The fragment applies its own flag to the dialog when it is shown.
        setCancelable(false);

        return dlgBuilder.create();
    }

    @Override
    public void onDestroyView()
    {
        // The kept fragment shows a new dialog on the new activity; the old one closes without
        // reporting a dismissal, which would remove the fragment.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonID)
    {
        switch (buttonID)
        {
            case BUTTON_POSITIVE :
            {
                BackgroundManager.getManager().updateDevice(currDev, newSerial);
                BackgroundManager.getManager().establishConnection();
            } break;
            case BUTTON_NEGATIVE :
            {
                // The device is left unchanged, but the connection attempt still goes ahead.
                BackgroundManager.getManager().establishConnection();
            } break;
        }
    }

    @Override
    public void cancel()
    {
    }
}
