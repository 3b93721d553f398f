/*
 * Holds only public static final String constants, so each value is a compile-time constant that
 * Java copies into the code that uses it; a changed value reaches other classes only when they are
 * recompiled. The class has no state or methods, and the constants are grouped by a shared name
 * prefix.
 */
package com.calrovik.app.definition;

public class AppDefinitions {
    /**
     * Every value in this class is a different literal, so code that compares against these
     * strings with equals() can tell any two constants apart; keep new values distinct to preserve
     * that.
     */
    public static final String APP_IDENTIFIER = "Calrovik";
    public static final String VERSION_IDENTIFIER = "Version";
    public static final String LAST_DEVICE_IDENTIFIER = "LastDevice";
    public static final String LAST_LOCATION = "LastLocation";

    public static final String SHOW_USER_SETTINGS_ATTR = "attrs";

    public static final String SHOW_CREDENTIALS_USER = "user";
    public static final String SHOW_CREDENTIALS_FAILED = "failed";

    public static final String SHOW_DATE_INPUT_ID = "id";
    public static final String SHOW_DATE_INPUT_TITLE = "title";
    public static final String SHOW_DATE_INPUT_MESSAGE = "message";
    public static final String SHOW_DATE_INPUT_DATE = "date";

    public static final String GROUP_ELEMENT = "GroupElement";
    public static final String GROUP_TYPE = "GroupType";

    public static final String STATISTIC_SELECTION = "statContent";
    public static final String STATISTIC_CONTENT_NAME = "statName";
    public static final String STATISTIC_COLOR = "statColor";
    public static final String STATISTIC_CONTENT_FORMAT = "statFormat";
    public static final String STATISTIC_CONTENT_UUID = "statUuid";
    public static final String STATISTIC_CONTENT_INDEX = "statIndex";
    public static final String STATISTIC_CONTENT_ACCUMULATED = "statAccumulated";
    public static final String STATISTIC_CONTENT_NUMBER_ENTRIES = "statNumberEntries";
    /**
     * This value starts with an upper-case letter, unlike the other "stat" values. String
     * comparison in Java is case-sensitive, so "StatValue" and "statValue" are different strings.
     */
    public static final String STATISTIC_CONTENT_STATVALUE = "StatValue";
    public static final String STATISTIC_CONTENT_DIGITAL = "digital";

    public static final String SHOW_TASK_EDITOR_MODE = "mode";
    public static final String SHOW_TASK_EDITOR_TASK = "task";

    public static final String FUNCTION_NAME = "funcName";

    public static final String DAYTIMER_ENTRY = "entry";
    public static final String BOOL_ID_KEY = "booleanId";
    public static final String TEXT_ID_KEY = "textId";

    public static final String IS_SCREENSAVER_ON_KEY = "IsScreenSaverOn";
    public static final String RUN_BACKGROUND_KEY = "RunInBackground";

    public static final String SETTINGS_SERIALNO = "serialNo";
    public static final String SETTINGS_CONNECTED = "connected";
    public static final String SETTINGS_DEVICE = "device";

    public static final String SAVE_LIGHT_SCENE_NAME = "Name";
    public static final String SAVE_LIGHT_SCENE_LIGHT_CONTROLLER = "LightController";

    /**
     * "UUID" is written in upper case and equals none of the other values here.
     */
    public static final String UUID = "UUID";
}
