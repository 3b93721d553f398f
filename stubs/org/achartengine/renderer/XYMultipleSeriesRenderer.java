// Stand-in for the XYMultipleSeriesRenderer of the AChartEngine chart library (not served by Maven
// Central). Written from this project's callers: the axis ranges, labels, grid, bar and panning
// settings of an x/y chart.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();
    private int xLabels = 5;
    private int yLabels = 5;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean showGridX;
    private boolean showGridY;
    /** Bar width in pixels; 0 or less lets the chart choose. */
    private float barWidth;
    private double barSpacing;
    private float pointSize = 3;
    private float axisTitleTextSize = 12;
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    /** xMin, xMax, yMin, yMax; null means no limits. */
    private double[] panLimits;

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** Adds, or replaces, the text shown under the x axis at the given x. */
    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /** Adds, or replaces, the text shown beside the y axis at the given y. */
    public synchronized void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    /** The text labels with x in [from, to]. */
    public synchronized Map<Double, String> getXTextLabels(double from, double to) {
        return new TreeMap<Double, String>(xTextLabels.subMap(from, true, to, true));
    }

    /** The text labels with y in [from, to]. */
    public synchronized Map<Double, String> getYTextLabels(double from, double to) {
        return new TreeMap<Double, String>(yTextLabels.subMap(from, true, to, true));
    }

    public int getXLabels() {
        return xLabels;
    }

    /** How many evenly spaced numeric labels the x axis gets; 0 leaves only text labels. */
    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getYLabels() {
        return yLabels;
    }

    /** How many evenly spaced numeric labels the y axis gets; 0 leaves only text labels. */
    public void setYLabels(int count) {
        yLabels = count;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public boolean isShowGridX() {
        return showGridX;
    }

    /** Horizontal grid lines, at the y labels. */
    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    /** Vertical grid lines, at the x labels. */
    public void setShowGridY(boolean show) {
        showGridY = show;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public boolean isPanXEnabled() {
        return panXEnabled && isPanEnabled();
    }

    public boolean isPanYEnabled() {
        return panYEnabled && isPanEnabled();
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
        setPanEnabled(x || y);
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
        setZoomEnabled(x || y);
    }

    public double[] getPanLimits() {
        return panLimits;
    }

    /** xMin, xMax, yMin, yMax; an axis whose pair is not min below max is not limited. */
    public void setPanLimits(double[] limits) {
        panLimits = limits == null ? null : limits.clone();
    }
}
