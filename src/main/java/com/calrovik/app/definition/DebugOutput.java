package com.calrovik.app.definition;

/**
 * Debug definitions.
 */
public class DebugOutput {
    /**
     * Enables the error reports.
     */
    public static final boolean ENABLE_REPORT = true;
    /**
     * Receiver address of the feedback reports.
     */
    public static final String Feedback_Receiver = "support@vendor.example";
    /**
     * Key names for values attached to an error report. The mixed spelling, such as "BG-Mode", is
     * part of the key and must stay exact.
     */
    public static final String REPORT_Lang = "lang";
    public static final String REPORT_configVer = "configVer";
    public static final String REPORT_isConnected = "isConnected";
    public static final String REPORT_hasFunction = "hasFunction";
    public static final String REPORT_hasDevice = "hasDevice";
    public static final String REPORT_isHD = "isHD";
    public static final String REPORT_bgMode = "BG-Mode";
    /**
     * Activates the app output with hints to track the structure download.
     */
    public static final boolean DEBUG_STRUCTUREDOWNLOADER = false;
    /**
     * Activates the app output with hints to track the structure parsing.
     */
    public static final boolean DEBUG_STRUCTUREPARSER = false;
    /**
     * Activates the app output with hints to keep track of the web-operation
     * commands, that are sent via the {@link SocketHandler} class.
     */
    public static final boolean FOLLOW_COMMANDS = false;
    /**
     * Activates the app output with hints to keep track the webSocket
     * connectivity.
     */
    public static final boolean DEBUG_WEBSOCKET = true;
    /**
     * Activates the app output with hints to keep track the device connection,
     * including discovery and reachability checks.
     */
    public static final boolean DEBUG_SOCKETHANDLER = true;
    /**
     * Activates the app output with hints to keep track the binary state
     * update frames.
     */
    public static final boolean FOLLOW_STATES = false;
    /**
     * Activates the app output with hints to keep track the behaviour of the
     * {@link ActionDispatcher} class.
     */
    public static final boolean ACTION_DISPATCHER = true;
    /**
     * Activates the app output with hints to keep track the behaviour of the
     * {@link ViewManager} class.
     */
    public static final boolean VIEWMANAGER = true;
    /**
     * Activates the app output with hints to keep track the behaviour of the
     * {@link TaskManager} class.
     */
    public static final boolean DEBUG_TASKMANAGER = false;
    /**
     * Activates the app output for the debugging of the {@link Archive} and
     * {@link Archiver}.
     */
    public static final boolean ARCHIVE = false;
    /**
     * Activates the app output with hints to keep track the behaviour of the
     * {@link BlockFunction} class.
     */
    public static final boolean BLOCKFUNCTION = false;
    /**
     * Activates the app output with hints to keep track the behaviour of the
     * {@link WeatherManager} class.
     */
    public static final boolean WEATHER = false;
    /**
     * Activates the app output with hints to keep track of the binary state
     * parsing in a {@link StateDispatcher}.
     */
    public static final boolean DEBUG_STATEDISPATCHER = false;
    /**
     * Activates the app output with hints to keep track of the intercom
     * dispatching of the {@link IntercomFollowMe}.
     */
    public static final boolean INTERCOM = true;
    /**
     * Like every flag here, this is a compile-time constant. The compiler copies its value into
     * each class that reads it, so changing it means those classes must be rebuilt. Code guarded
     * by a false flag is left out of the build.
     */
    public static final boolean FRONIUS = false;
    /**
     * Activates the app output with hints to keep track of the WebSocketReceiver.
     */
    public static final boolean WEBSOCKETRECEIVER = false;
    /**
     * Activates the app output with hints to keep track of the statistic image downloads.
     */
    public static final boolean STATISTIC = false;
    /**
     * Activates the app output with hints to keep track of the {@link BackgroundManager}.
     */
    public static final boolean DEBUG_BACKGROUNDMANAGER = true;
    /**
     * Activates the app output with hints to keep track of the files downloaded from the statistics tag parsing using
     * the {@link StatisticFilesDownloader}.
     */
    public static final boolean DEBUG_STATFILESDOWNLOADER = false;
    /**
     * Read on its own like the other flags; setting one flag changes no other.
     */
    public static final boolean DEBUG_STATFILESPARSER = false;
    /**
     * Enable if the app events should be followed on LogCat. (Useful in background mode).
     */
    public static final boolean FOLLOW_COMMANDS_LOWLEVEL = false;
    /**
     * Marks a test build.
     */
    public static final boolean TEST_BUILD = false;
    /**
     * Activates the app output with hints to keep track of the {@link TimeHelper}.
     */
    public static final boolean DEBUG_TIMEHELPER = true;
    /**
     * Set to false, so output guarded by this flag is not produced in this build.
     */
    public static final boolean DEBUG_SIMPLERESPONSEPARSER = false;
}
