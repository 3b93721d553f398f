package com.calrovik.app.util;

/**
 * One value of a statistic series: a timestamp in ms and its value.
 */
public class Datapoint {

    private final long key;
    private final double value;

    public Datapoint(long key, double value) {
        this.key = key;
        this.value = value;
    }

    public long getKey() {
        return key;
    }

    public double getValue() {
        return value;
    }
}
