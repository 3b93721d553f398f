// Stand-in for the BarChart type of the AChartEngine chart library (not served by Maven Central).
// The callers only name the bar kind; GraphicalView draws the bars.
package org.achartengine.chart;

public class BarChart {

    /** How bars of several series at one x are drawn; STACKED draws them over one another. */
    public enum Type {
        STACKED
    }
}
