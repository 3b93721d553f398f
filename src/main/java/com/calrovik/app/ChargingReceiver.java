/*
 * Turns battery broadcasts into a charging flag for ViewManager: USB or AC plugged counts as
 * charging, and any other EXTRA_PLUGGED value, including the default of -1 when the extra is
 * missing, counts as not charging.
 */
package com.calrovik.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.calrovik.app.ui.ViewManager;

public class ChargingReceiver extends BroadcastReceiver {
    private boolean isCharging;

    @Override
    public void onReceive(Context context, Intent intent) {
        int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB || chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
            isCharging = true;
            // we are charging
        } else {
            isCharging = false;
            // we are not charging
        }

        ViewManager.getManager().setCharging(isCharging);
    }
}
