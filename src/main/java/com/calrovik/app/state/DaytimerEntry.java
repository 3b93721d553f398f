/*
 * Holds one schedule slot: a mode, a start and an end as minutes since midnight, an activation
 * flag and an optional analog value. Times are stored both as total minutes and as hour and minute
 * parts, and every setter and createEntry keeps the two in step. getCommand serializes the slot to
 * a semicolon-separated command. Equality is tied to a random per-instance UUID, not to the field
 * values.
 */
package com.calrovik.app.state;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.LocalTime;

public class DaytimerEntry implements Serializable {
    private static final long serialVersionUID = 1254165967905664432L;

    /**
     * mValue starts at this same number.
     */
    public static final double NOT_ANALOG_IDENTIFIER = -1337.1337;

    public static final String KEY = "entry";
    /**
     * Random per instance, so two entries with identical fields are never equal; only the same
     * instance or a serialized copy of it matches.
     */
    private UUID mUuid = UUID.randomUUID();

    private int mMode = -1;
    private int mFrom, mTo;
    private boolean mRequireActivation;
    private double mValue = -1337.1337;

    private int mHrsFrom,
            mHrsTo,
            mMinFrom,
            mMinTo;

    public DaytimerEntry() {
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public void setRequireActivation(boolean require) {
        mRequireActivation = require;
    }

    /**
     * Splits total minutes, so 90 gives hour 1 and minute 30.
     */
    public void setFromTime(int minutes) {
        mHrsFrom = minutes / 60;
        mMinFrom = minutes % 60;
        mFrom = minutes;
    }

    public void setFromTime(int hours, int minutes) {
        mHrsFrom = hours;
        mMinFrom = minutes;
        mFrom = mHrsFrom * 60 + mMinFrom;
    }

    public void setToTime(int minutes) {
        mHrsTo = minutes / 60;
        mMinTo = minutes % 60;
        mTo = minutes;
    }

    public void setToTime(int hours, int minutes) {
        mHrsTo = hours;
        mMinTo = minutes;
        mTo = mHrsTo * 60 + mMinTo;
    }

    public String getCommand(boolean isAnalog) {
        // Example: mode 2, from 480, to 1020 with activation gives "/2;480;1020;1"; with isAnalog
        // and value 21.5 it becomes "/2;480;1020;1;21.5". Locale.ENGLISH keeps the decimal point a
        // dot.
        String cmd = String.format("/%s;%s;%s;%s", mMode, mFrom, mTo, mRequireActivation ? 1 : 0);

        if (isAnalog) {
            cmd = String.format(Locale.ENGLISH, "%s;%.1f", cmd, mValue);
        }

        return cmd;
    }

    public static DaytimerEntry createEntry(int mode, int from, int to, int needsActivation, double value) {
        DaytimerEntry entry = new DaytimerEntry();
        entry.mMode = mode;
        entry.mFrom = from;
        entry.mTo = to;
        // Any value other than 1 means no activation.
        entry.mRequireActivation = (needsActivation == 1);
        entry.mValue = value;

        entry.mHrsFrom = from / 60;
        entry.mHrsTo = to / 60;
        entry.mMinFrom = from % 60;
        entry.mMinTo = to % 60;

        return entry;
    }

    public static double getNotAnalogIdentifier() {
        return NOT_ANALOG_IDENTIFIER;
    }

    public int getMode() {
        return mMode;
    }

    public LocalTime getFromTime() {
        // LocalTime accepts hours 0 to 23, so a time stored as 1440 minutes, which is hour 24,
        // maps to midnight.
        return new LocalTime(
                mHrsFrom == 24 ? 0 : mHrsFrom,
                mMinFrom,
                0
        );
    }

    public LocalTime getToTime() {
        return new LocalTime(
                mHrsTo == 24 ? 0 : mHrsTo,
                mMinTo,
                0
        );
    }

    public int getFrom() {
        return mFrom;
    }

    public int getTo() {
        return mTo;
    }

    public int getHrsFrom() {
        return mHrsFrom;
    }

    public int getHrsTo() {
        return mHrsTo;
    }

    public int getMinFrom() {
        return mMinFrom;
    }

    public int getMinTo() {
        return mMinTo;
    }

    public double getValue() {
        return mValue;
    }

    public boolean isActivationRequired() {
        return mRequireActivation;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DaytimerEntry) {
            DaytimerEntry e = (DaytimerEntry) o;
            return mUuid.equals(e.mUuid);
        }
        // Object equality is identity, so an object of any other type is unequal.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }
}
