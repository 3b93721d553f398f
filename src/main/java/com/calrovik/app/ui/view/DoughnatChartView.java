package com.calrovik.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import com.calrovik.app.App;
import com.calrovik.app.ui.IChartListener;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.GraphicalViewListener;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Class for displaying a doughnat chart - e.g Production/Consumption.
 *
 */
public class DoughnatChartView implements GraphicalViewListener {

    private GraphicalView chartView;
    private Context context;
    private IChartListener chartListener;
    private MultipleCategorySeries series;
    private DefaultRenderer renderer;

    public DoughnatChartView(Context context) {
        this.context = context;
        renderer = new DefaultRenderer();
        series = new MultipleCategorySeries("");
    }

    /**
     * Will create the doughnat chart view.
     *
     * @param colors colors for the parts of the chart.
     */
    public void prepareChart(int[] colors) {
        // Adds one series renderer per color to the existing renderer, so calling this again adds
        // more renderers.
        renderer = buildCategoryRenderer(colors);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.BLACK);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setShowLabels(false);
        renderer.setShowLegend(false);
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false);
        renderer.setLabelsTextSize(getPxByDp(15));
        renderer.setMarginPxBetweenDoughnut(getPxByDp(4));
        renderer.setMarginPxToLongRadius(getPxByDp(8));
        renderer.setThresholdAngleDisplayLabel(40);

        // The chart view is created only once. Later calls repaint it with the updated renderer.
        // This must run before addData2Chart, which uses chartView.
        if (chartView == null) {
            chartView = ChartFactory.getDoughnutChartView(context, series, renderer);
            chartView.setOnGrapicalViewListener(this);
        } else
            chartView.repaint();
    }

    /**
     * Method for adding data to the given chart.
     *
     * @param feedInOrAquisition value that is always drawn
     * @param ownConsumption     must be -1 if only feedInOrAquisition needs to be drawn
     */
    public void addData2Chart(double feedInOrAquisition, double ownConsumption) {
        List<double[]> values = new ArrayList<double[]>();
        List<String[]> titles = new ArrayList<String[]>();

        // -1 is the marker for drawing a single value. That case starts at 180 degrees, while two
        // values start at 269.
        if (ownConsumption == -1) {
            values.add(new double[]{feedInOrAquisition});
            titles.add(new String[]{""});
            renderer.setStartAngle(180);
        } else {
            renderer.setStartAngle(269);
            // Own consumption is passed first and feed-in second.
            values.add(new double[]{ownConsumption, feedInOrAquisition});
            titles.add(new String[]{"", ""});
        }

        buildMultipleCategoryDataset("", titles, values);
        chartView.repaint();
        // setChartListener must have been called before this, since the listener is used without a
        // null check.
        chartListener.onPaintFinished(chartView);
    }

    public void setChartListener(IChartListener chartListener) {
        this.chartListener = chartListener;
    }

    /**
     * Adds to the series that the chart view was built with, so the next repaint shows it. Earlier
     * categories are removed first. Category names are built from the position: first 2007,
     * second 2008.
     */
    private MultipleCategorySeries buildMultipleCategoryDataset(String title, List<String[]> titles, List<double[]> values) {
        series.clear();
        int k = 0;
        for (double[] data : values) {
            series.add("" + (2007 + k), titles.get(k), data);
            k++;
        }
        return series;
    }

    private DefaultRenderer buildCategoryRenderer(int[] colors) {
        renderer.setMargins(new int[]{0, 0, 0, 0});
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            r.setDisplayChartValues(true);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    @Override
    public void onGraphicalViewDrawingFinished() {
        chartView.repaint();
    }

    /**
     * Converts dp to pixels for the current screen. For example, 15 dp at density 2.0 gives 30 px.
     */
    private float getPxByDp(int numberOfDp) {
        Resources resources = App.getContext().getResources();

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, numberOfDp, resources.getDisplayMetrics());

        return px;
    }
}
