/*
 * Six web socket states, from disconnected through handshake to connected or error.
 */
package com.calrovik.app.enumeration;

public enum LoxWebSocketState {
    Disconnected,
    Unprepared,
    WaitingForUpgrade,
    WaitingForHandshake,
    Connected,
    ErrorOccurred
}
