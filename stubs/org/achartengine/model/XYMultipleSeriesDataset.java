// Stand-in for the XYMultipleSeriesDataset model of the AChartEngine chart library (not served by
// Maven Central). Written from this project's callers: an ordered list of XYSeries.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(int index, XYSeries s) {
        series.add(index, s);
    }

    public synchronized void removeSeries(int index) {
        series.remove(index);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries[] getSeries() {
        return series.toArray(new XYSeries[series.size()]);
    }
}
