package com.calrovik.app.definition;

/**
 * Action names are plain strings without a package prefix. Each must stay distinct, and sender and
 * receiver must use the same constant.
 */
public class BroadcastAction {
    /**
     * Broadcast that indicates that connection could not be established to the Miniserver.
     */
    public static final String CONN_FAILED = "connFailed";
    /**
     * Broadcast that indicates that connection has been established to a Miniserver.
     */
    public static final String CONN_ESTABLISHED = "connEstablished";
    /**
     * Broadcast that indicates that connection has been closed to a Miniserver.
     */
    public static final String CONN_CLOSED = "connClosed";
    /**
     * Broadcast that indicates whether the Miniserver is out of service.
     */
    public static final String MS_OUT_OF_SERVICE = "msOutOfService";
    /**
     * Broadcast that indicates whether the credentials were invalid.
     */
    public static final String INVALID_CREDS = "invalidCreds";
    /**
     * Broadcast that indicates that the states can be enabled.
     */
    public static final String STATES_ENABLED = "statesEnabled";
    /**
     * Broadcast that indicates that the first states from the Miniserver have been received.
     */
    public static final String FIRST_STATES_RECEIVED = "firstStatesReceived";
    /**
     * Broadcast that indicates that the app state changed (e.g. paused the app)
     */
    public static final String APP_STATE_CHANGED = "appStateChanged";
}
