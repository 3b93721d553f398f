/*
 * Three connection states: disconnected, locally connected, remotely connected.
 */
package com.calrovik.app.enumeration;

public enum DeviceState {
    Disconnected,
    LocalConnected,
    RemoteConnected
}
