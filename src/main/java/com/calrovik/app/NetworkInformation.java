package com.calrovik.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's network: its local IP address, read at construction, and whether a network is
 * connected now.
 */
public class NetworkInformation {

    public enum NetworkState {
        Wifi, Mobile, NoNetwork;
    }

    public String ipAddress;

    public NetworkInformation() {
        ipAddress = readIpAddress();
    }

    /**
     * True if the active network is connected, asked each time it is called.
     */
    public boolean checkInternetAccess() {
        Context context = App.getContext();
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or null.
     */
    private static String readIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback())
                    continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress())
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            LoxLog.e(NetworkInformation.class, "Could not read the ip address: " + e.getMessage());
        }
        return null;
    }
}
