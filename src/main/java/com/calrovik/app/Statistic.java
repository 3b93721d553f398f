package com.calrovik.app;

import java.util.TreeMap;

import org.joda.time.DateTime;

/**
 * The values of one month's statistic, keyed by their timestamp in ms (UTC).
 * <p/>
 * The Miniserver sends each time as seconds since 2009-01-01 00:00 UTC.
 */
public class Statistic {

    /**
     * 2009-01-01 00:00 UTC in seconds since 1970.
     */
    private static final long MINISERVER_EPOCH_SECONDS = 1230768000L;

    private int year;
    private int month;
    private TreeMap<Long, Double> valuesUpdateTimestamp = new TreeMap<Long, Double>();
    private long firstKey;
    private double firstVal;
    private long lastDate;
    private long requestThreshold;

    public Statistic() {
    }

    public Statistic(int year, int month) {
        this.year = year;
        this.month = month;
    }

    /**
     * Adds a value; time counts seconds from 2009-01-01 00:00 UTC.
     */
    public void addStatisticValue(int time, double value) {
        long key = (MINISERVER_EPOCH_SECONDS + time) * 1000L;
        valuesUpdateTimestamp.put(key, value);
        updateFirst();
    }

    /**
     * Records the timestamp of the last value, once all values are added.
     */
    public void setLastDate() {
        if (valuesUpdateTimestamp != null && !valuesUpdateTimestamp.isEmpty())
            lastDate = valuesUpdateTimestamp.lastKey();
        updateFirst();
    }

    /**
     * True if this statistic is the one of the current month on the device clock.
     */
    public boolean isCurrentMonth() {
        DateTime now = new DateTime(System.currentTimeMillis());
        return year == now.getYear() && month == now.getMonthOfYear();
    }

    public TreeMap<Long, Double> getValuesUpdateTimestamp() {
        return valuesUpdateTimestamp;
    }

    public void setValuesUpdateTimestamp(TreeMap<Long, Double> valuesUpdateTimestamp) {
        this.valuesUpdateTimestamp = valuesUpdateTimestamp;
    }

    public long getFirstKey() {
        return firstKey;
    }

    public void setFirstKey(long firstKey) {
        this.firstKey = firstKey;
    }

    public double getFirstVal() {
        return firstVal;
    }

    public void setFirstVal(double firstVal) {
        this.firstVal = firstVal;
    }

    public long getRequestThreshold() {
        return requestThreshold;
    }

    public void setRequestThreshold(long requestThreshold) {
        this.requestThreshold = requestThreshold;
    }

    private void updateFirst() {
        if (valuesUpdateTimestamp != null && !valuesUpdateTimestamp.isEmpty()) {
            firstKey = valuesUpdateTimestamp.firstKey();
            firstVal = valuesUpdateTimestamp.firstEntry().getValue();
        }
    }
}
