// Stand-in for the ChartFactory of the AChartEngine chart library (not served by Maven Central).
// Written from this project's callers: it makes the plain GraphicalView of each chart kind.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    private ChartFactory() {
    }

    /** Each series drawn as a line through its points. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer) {
        return new GraphicalView(context, GraphicalView.LINE, dataset, null, renderer);
    }

    /** Each point drawn as a bar from zero; STACKED bars at one x are drawn over one another. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
                                                XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, GraphicalView.BAR, dataset, null, renderer);
    }

    /** Each category drawn as a ring split into its values. */
    public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries series,
                                                     DefaultRenderer renderer) {
        return new GraphicalView(context, GraphicalView.DOUGHNUT, null, series, renderer);
    }
}
