/*
 * Parses one alarm log line into a timestamp and a message, and orders such entries newest first.
 * The constructor reads the fixed-width timestamp prefix and the comparator sorts by it. equals
 * and hashCode use both timestamp and text, so identical lines collapse to one entry in a set.
 */
package com.calrovik.app.state;

import java.io.Serializable;
import java.util.Comparator;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class AlarmSensorEntry implements Serializable {
    private static final long serialVersionUID = -9103719742392072224L;
    private LocalDateTime mDateTime;
    private String mText;

    /**
     * Sorts newest first; entries with the same timestamp fall back to text in descending order.
     * Both arguments are cast, so only AlarmSensorEntry instances may be compared.
     */
    public static class AlarmSensorEntryComparator<T> implements Comparator<T> {

        @Override
        public int compare(Object object1, Object object2) {
            AlarmSensorEntry a1 = (AlarmSensorEntry) object1;
            AlarmSensorEntry a2 = (AlarmSensorEntry) object2;

            return a1.mDateTime.compareTo(a2.mDateTime) == 0 ? a2.mText.compareTo(a1.mText) : a2.mDateTime.compareTo(a1.mDateTime);
        }
    }

    public AlarmSensorEntry(String entry) {
        // The first 19 characters must match yyyy-MM-dd HH:mm:ss; shorter input or a bad timestamp
        // throws, and callers catch that.
        String ds = entry.substring(0, 19);

        mDateTime = LocalDateTime.parse(ds, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
        // replace strips every occurrence of the timestamp text, then trim drops the separating
        // whitespace.
        mText = entry.replace(ds, "").trim();

        // For ".3 Door open" indexOf gives 2 and the text becomes "Door open"; with no space
        // indexOf returns -1 and the text is kept whole.
        if (mText.startsWith(".")) {
            // remove "." prefix and number after ". "
            mText = mText.substring(mText.indexOf(' ') + 1);
        }
    }

    public String getDateString() {
        return mDateTime.toString(DateTimeFormat.mediumDate());
    }

    public String getTimeString() {
        return mDateTime.toString(DateTimeFormat.mediumTime());
    }

    public String getText() {
        return mText;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AlarmSensorEntry) {
            AlarmSensorEntry e = (AlarmSensorEntry) o;
            return e.mDateTime.equals(mDateTime) && e.mText.equals(mText);
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return (mDateTime.hashCode()) + (mText.hashCode());
    }
}
