package com.calrovik.app.definition;

/**
 * RootIdentifier here is the int 0, not the String of the same name in ParserDefinitions.
 */
public class Settings {
    /**
     * Interval to check if the miniserver is still reachable.
     */
    public static final int CommunicationCheckInterval = 15000;
    /**
     * Index of the root identifier.
     */
    public static final int RootIdentifier = 0;
}
