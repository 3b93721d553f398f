// Stand-in for the SimpleSeriesRenderer of the AChartEngine chart library (not served by Maven
// Central). Written from this project's callers: the drawing settings of one series or one
// doughnut part.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private boolean showLegendItem = true;
    private boolean gradientEnabled;
    private double gradientStartValue;
    private int gradientStartColor;
    private double gradientStopValue;
    private int gradientStopColor;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;
    private float chartValuesSpacing = 5;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isShowLegendItem() {
        return showLegendItem;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }

    public boolean isGradientEnabled() {
        return gradientEnabled;
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    /** The gradient's colour at a height in percent of the plot (0 bottom, 100 top). */
    public void setGradientStart(double value, int color) {
        gradientStartValue = value;
        gradientStartColor = color;
    }

    /** The gradient's colour at a height in percent of the plot (0 bottom, 100 top). */
    public void setGradientStop(double value, int color) {
        gradientStopValue = value;
        gradientStopColor = color;
    }

    public double getGradientStartValue() {
        return gradientStartValue;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public double getGradientStopValue() {
        return gradientStopValue;
    }

    public int getGradientStopColor() {
        return gradientStopColor;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }

    public float getChartValuesSpacing() {
        return chartValuesSpacing;
    }

    public void setChartValuesSpacing(float chartValuesSpacing) {
        this.chartValuesSpacing = chartValuesSpacing;
    }
}
