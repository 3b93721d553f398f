/*
 * Shows the settings of one device passed in the intent extras, and uses the titlebar's special
 * button to connect or disconnect it. mConnected decides both the button label and what a press
 * does. onResume rebuilds the fragment layout each time. It also sets mConnected to true once
 * BackgroundManager and the device both report a connection. A disconnect press, or the fragment
 * reporting a lost connection, shows the archive.
 */
package com.calrovik.app.ui;

import android.os.Bundle;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.ui.view.TitlebarView;

public class DeviceActivity extends BaseActivity implements DeviceFragment.DeviceConnectionListener
{
    private Device mDevice;
    private boolean mConnected;
    private DeviceFragment deviceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device);

        setTitle(R.string.IDS_APPSTRING_SETTINGS);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; without them getExtras returns null and this line fails.
        mDevice = (Device) extras.getSerializable("device");
        mConnected = extras.getBoolean("connected");

        // The fragment comes from the inflated layout, so setContentView must run before this
        // lookup.
        deviceFragment = (DeviceFragment)getSupportFragmentManager().findFragmentById(R.id.dev_fragment);
        deviceFragment.setDeviceConnectionListener(this);

        setAllowMenu(false);
        showAppVersion(true);

        // Both this label and the action taken in onTitlebarEventReceived depend on mConnected,
        // which is first read from the extras.
        getTitlebar().showSpecialButton(mConnected ? R.string.IDS_APPSTRING_APP_DISCONNECT : R.string.IDS_APPSTRING_APP_CONNECT);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        deviceFragment.prepareLayout(mDevice);
        // A connection made from this screen turns the button into disconnect.
        if (!mConnected && BackgroundManager.getManager().isConnected() && mDevice.isConnected())
        {
            mConnected = true;
            getTitlebar().showSpecialButton(R.string.IDS_APPSTRING_APP_DISCONNECT);
        }
    }

    @Override
    public void onTitlebarEventReceived(TitlebarView.TitlebarEvent event)
    {
        if (event == TitlebarView.TitlebarEvent.Special)
        {
            if (mConnected)
            {
                // The archive is shown first, then the disconnect is requested.
                ViewManager.getManager().showArchive();
                BackgroundManager.getManager().disconnect(true);
            }
            else
            {
                // mConnected is not changed here; only the check in onResume sets it after a
                // successful connection.
                BackgroundManager.getManager().openConnection(mDevice);
            }
        }
        else
        {
            // Every event other than Special gets the base activity's handling.
            super.onTitlebarEventReceived(event);
        }
    }

    @Override
    public void deviceConnectionState(boolean isConnected)
    {
        if (!isConnected)
        {
            // Losing the connection leaves this screen; a new connection is picked up in
            // onResume.
            ViewManager.getManager().showArchive();
        }
    }


}
