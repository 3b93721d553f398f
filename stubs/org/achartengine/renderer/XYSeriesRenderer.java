// Stand-in for the XYSeriesRenderer of the AChartEngine chart library (not served by Maven
// Central). Written from this project's callers: a series renderer with a line width.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private float lineWidth = 1;

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
