package com.calrovik.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands each change of the active network on to the BackgroundManager.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;

        NetworkInformation.NetworkState state;
        if (info == null || !info.isConnected()) {
            state = NetworkInformation.NetworkState.NoNetwork;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            // A wired LAN counts as Wifi: the Miniserver may be reached locally.
            state = NetworkInformation.NetworkState.Wifi;
        } else {
            state = NetworkInformation.NetworkState.Mobile;
        }

        BackgroundManager.getManager().setNetworkState(state);
    }
}
