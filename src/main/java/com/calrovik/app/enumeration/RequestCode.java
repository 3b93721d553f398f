/*
 * Three integer request codes: temperature 0, daytime entry 1, time 2.
 */
package com.calrovik.app.enumeration;

public class RequestCode {
    public static final int Temperature = 0;
    public static final int DaytimeEntry = 1;
    public static final int Time = 2;
}
