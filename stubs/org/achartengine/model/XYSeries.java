// Stand-in for the XYSeries model of the AChartEngine chart library (not served by Maven Central).
// Written from this project's callers: a titled list of (x, y) points kept in the order given.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<Double> xs = new ArrayList<Double>();
    private final List<Double> ys = new ArrayList<Double>();
    /** True while the x values ascend, so getIndexForKey may search by halves. */
    private boolean ascending = true;
    private boolean rangeKnown;
    private double minX, maxX, minY, maxY;

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Appends a point. */
    public synchronized void add(double x, double y) {
        add(xs.size(), x, y);
    }

    /** Inserts a point at the given index. */
    public synchronized void add(int index, double x, double y) {
        if (index > 0 && xs.get(index - 1) > x) {
            ascending = false;
        }
        if (index < xs.size() && xs.get(index) < x) {
            ascending = false;
        }
        xs.add(index, x);
        ys.add(index, y);
        rangeKnown = false;
    }

    public synchronized void remove(int index) {
        xs.remove(index);
        ys.remove(index);
        rangeKnown = false;
    }

    /** The index of the point whose x equals the key, or -1 if there is none. */
    public synchronized int getIndexForKey(double key) {
        if (ascending) {
            int low = 0;
            int high = xs.size() - 1;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                double x = xs.get(mid);
                if (x < key) {
                    low = mid + 1;
                } else if (x > key) {
                    high = mid - 1;
                } else {
                    return mid;
                }
            }
            return -1;
        }
        for (int i = 0; i < xs.size(); i++) {
            if (xs.get(i) == key) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int getItemCount() {
        return xs.size();
    }

    public synchronized double getX(int index) {
        return xs.get(index);
    }

    public synchronized double getY(int index) {
        return ys.get(index);
    }

    /** The smallest x, or Double.MAX_VALUE for an empty series. */
    public synchronized double getMinX() {
        updateRange();
        return minX;
    }

    /** The greatest x, or -Double.MAX_VALUE for an empty series. */
    public synchronized double getMaxX() {
        updateRange();
        return maxX;
    }

    public synchronized double getMinY() {
        updateRange();
        return minY;
    }

    public synchronized double getMaxY() {
        updateRange();
        return maxY;
    }

    private void updateRange() {
        if (rangeKnown) {
            return;
        }
        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        for (int i = 0; i < xs.size(); i++) {
            double x = xs.get(i);
            double y = ys.get(i);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        rangeKnown = true;
    }
}
