// Stand-in for the DefaultRenderer of the AChartEngine chart library (not served by Maven
// Central). Written from this project's callers: the settings of a whole chart and its series
// renderers. GraphicalView draws with the settings it reads back here; the others are only kept.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private int labelsColor = Color.LTGRAY;
    private int axesColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private float chartTitleTextSize = 15;
    /** Top, left, bottom, right, in pixels. */
    private int[] margins = new int[]{20, 30, 10, 20};
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean zoomButtonsVisible;
    private boolean showLabels = true;
    private boolean showLegend = true;
    private boolean fitLegend;
    private boolean antialiasing = true;
    private boolean clickEnabled;
    private boolean inScroll;
    private int selectableBuffer = 15;
    private float startAngle;
    private float marginPxBetweenDoughnut;
    private float marginPxToLongRadius;
    private int thresholdAngleDisplayLabel;

    public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) {
        renderers.add(index, renderer);
    }

    public synchronized void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.remove(renderer);
    }

    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public int[] getMargins() {
        return margins;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        // This stub stores a copy of the margins array, unlike AChartEngine, which keeps the
        // caller's own array, so later writes to that array do not change the margins here.
        this.margins = margins.clone();
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean show) {
        showLabels = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setFitLegend(boolean fit) {
        fitLegend = fit;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    public float getStartAngle() {
        return startAngle;
    }

    /** Degrees, clockwise from three o'clock, where the first doughnut part begins. */
    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public float getMarginPxBetweenDoughnut() {
        return marginPxBetweenDoughnut;
    }

    /** Gap in pixels between two doughnut rings. */
    public void setMarginPxBetweenDoughnut(float px) {
        marginPxBetweenDoughnut = px;
    }

    public float getMarginPxToLongRadius() {
        return marginPxToLongRadius;
    }

    /** Gap in pixels between the outer ring and the edge of the view. */
    public void setMarginPxToLongRadius(float px) {
        marginPxToLongRadius = px;
    }

    public int getThresholdAngleDisplayLabel() {
        return thresholdAngleDisplayLabel;
    }

    /** Parts with a smaller angle, in degrees, get no value text. */
    public void setThresholdAngleDisplayLabel(int degrees) {
        thresholdAngleDisplayLabel = degrees;
    }
}
