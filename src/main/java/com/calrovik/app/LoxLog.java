package com.calrovik.app;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's only log. A tag is a String, a Class or the object that logs.
 */
public class LoxLog {

    private static final Map<String, String> mReportKeys = new TreeMap<String, String>();

    private static String tag(Object tag)
    {
        if(tag instanceof String)
            return (String)tag;
        if(tag instanceof Class)
            return ((Class<?>)tag).getName();
        return tag == null ? "null" : tag.getClass().getName();
    }

    public static void v(Object tag, String msg) { Log.v(tag(tag), String.valueOf(msg)); }

    public static void d(Object tag, String msg) { Log.d(tag(tag), String.valueOf(msg)); }

    public static void d(Object tag, String msg, Throwable t) { Log.d(tag(tag), String.valueOf(msg), t); }

    public static void i(Object tag, String msg) { Log.i(tag(tag), String.valueOf(msg)); }

    public static void w(Object tag, String msg) { Log.w(tag(tag), String.valueOf(msg)); }

    public static void e(Object tag, String msg) { Log.e(tag(tag), String.valueOf(msg)); }

    /**
     * Attaches a custom value to the error and feedback reports.
     */
    public static void setReportKey(String key, boolean value) { setReportKey(key, String.valueOf(value)); }

    public static void setReportKey(String key, String value)
    {
        synchronized(mReportKeys) {
            mReportKeys.put(key, value);
        }
    }
}
