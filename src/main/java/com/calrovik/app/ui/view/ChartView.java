/*
 * Drives a scrollable time-series chart built on an achartengine GraphicalView and keeps a
 * position indicator, two date bubbles and the axis labels in step with it. After each draw,
 * onGraphicalViewDrawingFinished calls updateChart. That method takes the timestamp under the
 * chart's horizontal middle, finds the series and nearest data point there, and passes it to the
 * subclass indicator code. It then refreshes the labels and asks the IChartListener for more
 * months when the visible range passes the reload thresholds; updateBubbles then places the period
 * bubbles. The navigation buttons step between data points through jumpToDataPoint and
 * scrollChartToTimestamp.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.Statistic;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.ui.IChartListener;
import com.calrovik.app.ui.LineChartConfig;

import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.achartengine.GraphicalViewListener;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class ChartView implements View.OnTouchListener,
        GraphicalViewListener {

    /**
     * Joda pattern for both bubble texts; updateBubbles formats with it, so it must be set before
     * the first draw finishes.
     */
    protected String bubbleDateFormat;

    public ChartView(Context context, TextView xVal, TextView yVal,
                     View line2YVal, TextView bubLeft, TextView bubRight, int resolution,
                     String yHeaderFormat, CustomButton beforePointBtn, CustomButton nextPointBtn,
                     RelativeLayout yLineContainer, int statVal,int statColor) {
        currContext = context;
        xValue = xVal;
        yValue = yVal;
        bubbleLeft = bubLeft;
        bubbleRight = bubRight;
        currResolution = resolution;
        beforePointButton = beforePointBtn;
        nextPointButton = nextPointBtn;
        currYLine = line2YVal;
        this.yLineContainer = yLineContainer;
        this.yHeaderFormat = yHeaderFormat;
        // Every % is doubled and then only the first pair is undone, so only the first % stays a
        // format specifier and the rest print literally: "%.1f %" becomes "%.1f %%".
        if (yHeaderFormat != null) {
            if (yHeaderFormat.contains("%")) {
                String tmpB = yHeaderFormat.replaceAll("%", "%%");
                tmpB = tmpB.replaceFirst("%%", "%");
                this.yHeaderFormat = tmpB;
            }
        }
        statValues = new TreeMap<Long, Double>();
        lastDpFound = true;
        this.statVal = statVal;
        this.statColor = statColor;
    }

    protected Context currContext;
    protected XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    protected XYMultipleSeriesRenderer renderer;
    protected XYSeries currentSeries;
    protected String xHeaderFormat;
    protected String yHeaderFormat;
    /**
     * Applied to the renderer by scrollChartToTimestamp on every scroll.
     */
    protected double yAxisMin = Double.MAX_VALUE;
    protected double yAxisMax = 0;
    protected long leftBound = 0;
    protected long rightBound = 0;
    /**
     * -1 until a position is known; getLastXTimestamp reports it.
     */
    protected long currXTimestamp = -1;
    protected int stepFactor;
    protected boolean isReloading = false;
    protected boolean needFutureReload;
    protected boolean needManualOnTouch = false;
    protected boolean needNewBounds = true;
    protected TextView xValue;
    protected TextView yValue;
    protected TextView bubbleLeft;
    protected TextView bubbleRight;
    protected int currResolution;
    protected CustomButton beforePointButton;
    protected CustomButton nextPointButton;
    protected View currYLine;
    protected RelativeLayout yLineContainer;
    protected boolean isScrolled2Timestamp;
    protected GraphicalView chartView;
    protected IChartListener chartListener;
    /**
     * Half a bar's width in x units, recomputed by updateChart when bars have a width; it widens
     * the range used to match a timestamp to a series.
     */
    protected long pointHalfWidth = 0;
    /**
     * Width of the visible x range that scrollChartToTimestamp centres on a timestamp.
     */
    protected long stampResolution;
    protected long thresholdReloadingDateAfter;
    protected long thresholdReloadingDateBefore;
    /**
     * Bound to the looper of the constructing thread; used to clear a button's pressed look 100 ms
     * after release.
     */
    private Handler handler = new Handler();
    protected double[] currPt = null;
    protected double[] lastPt = null;
    protected long highestTimestamp = -1;
    /**
     * When false, the next updateChart keeps currXTimestamp instead of reading the chart middle,
     * and then sets this back to true.
     */
    protected boolean updatePosition;
    protected TreeMap<Long, Double> statValues;
    protected boolean lastDpFound;
    protected int statVal;
    protected int statColor;
    /**
     * -1 until updateChart first reaches the newest data; from then on it is the time from which
     * the 11 s reload wait is measured.
     */
    protected long lastReloadStamp = -1;
    /**
     * Counts how often the current month passed the future threshold; only the first time loads
     * it, and nothing here resets the count.
     */
    private int noLoadedCurrentMonth = 0;

    /**
     * Wires the two navigation buttons, the earlier one with step -1 and the later one with +1; it
     * must run after the constructor has stored the buttons.
     */
    protected void init() {
        stepFactor = 1; // default is only one step
        beforePointButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onNavButtonTouch(event, beforePointButton, -1);
            }
        });
        nextPointButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onNavButtonTouch(event, nextPointButton, 1);
            }
        });
    }

    public void setNumberOfLabels(int numLabels) {
        renderer.setXLabels(numLabels);
    }

    /**
     * An automatic label count of zero leaves only the text labels added here.
     */
    public void setXLabel(double xIndex, String xDescriptionTextAtIndex) {
        renderer.setXLabels(0);
        renderer.addXTextLabel(xIndex, xDescriptionTextAtIndex);
    }

    public void setYLabel(double yIndex, String yDescriptionTextAtIndex) {
        renderer.setYLabels(0);
        renderer.addYTextLabel(yIndex, yDescriptionTextAtIndex);
    }

    public void setYHeaderValueFormat(String valueFormat) {
    }

    public void setChartListener(IChartListener l) {
        chartListener = l;
    }

    abstract long getReloadThresholdMax(long xMax);

    abstract long getReloadThresholdMin(long xMax);

    public abstract void addData2Chart(Statistic data, Statistic prevData,
                                       long lastReloadDate, LineChartConfig chartConfig, long highestXTimestamp);

    public abstract void prepareChart(double xMin, double xMax, double yMin,
                                      double yMax, int[] chartColors, boolean useYAxis, boolean allowPanning,
                                      int labelCount);

    /**
     * Resolution codes 0 to 4 select minute, hour, day, month and year labels; any other value
     * leaves the labels as they are.
     */
    protected void updateLabels() {
        long min = (long) renderer.getXAxisMin();
        long max = (long) renderer.getXAxisMax();
        switch (currResolution) {
            case 0:
                setupMinuteLabels(min, max);
                break;
            case 1:
                setupHourLabels(min, max);
                break;
            case 2:
                setupDayLabels(min, max);
                break;
            case 3:
                setupMonthLabels(min, max);
                break;
            case 4:
                setupYearLabels(min, max);
                break;
            default:
                break;
        }
    }

    public long getLastXTimestamp() {
        return currXTimestamp;
    }

    public long getHighestXTimestamp() {
        return highestTimestamp;
    }

    public void simulateOnTouch(MotionEvent event) {
        this.onTouch(chartView, event);
    }

    public void setNeedFutureReload(boolean needFutureReload) {
        this.needFutureReload = needFutureReload;
    }

    public void scrollChartToTimestamp(long timestamp) {

        // -1 stands for the current time.
        if (timestamp == -1) {
            DateTime dt = new DateTime();
            timestamp = dt.getMillis();
        }
        currXTimestamp = timestamp;

        // Centres the visible range: with stampResolution 3,600,000 and timestamp T, the range
        // runs from T - 1,800,000 to T + 1,800,000.
        renderer.setXAxisMax(stampResolution / 2 + timestamp);
        renderer.setXAxisMin(timestamp - stampResolution / 2);
        renderer.setYAxisMin(yAxisMin);
        renderer.setYAxisMax(yAxisMax);
        chartView.repaint();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            chartView.repaint();
        }
        // Returning false leaves the event unconsumed, so the chart view still handles it.
        return false;
    }

    /**
     * Both thresholds are recomputed from currXTimestamp on each call, so a request depends on the
     * current position rather than on earlier requests.
     */
    protected void checkReloading() {
        long xMin = (long) renderer.getXAxisMin();

        thresholdReloadingDateBefore = getReloadThresholdMin(currXTimestamp);

        // Steps the threshold back one month per pass, requesting each step, until it no longer
        // lies after the axis minimum. With the threshold on the 1st of month M and xMin in the
        // middle of month M-2, requests go out for the 1st of M-1 and the 1st of M-2.
        while (xMin < thresholdReloadingDateBefore) {
            DateTime beforeRange = new DateTime(thresholdReloadingDateBefore);
            beforeRange = beforeRange.minusMonths(1);
            thresholdReloadingDateBefore = beforeRange.getMillis();
            isReloading = true;
            chartListener.onReloadDataNeeded(beforeRange);
        }

        // The future side requests at most one month per call, unlike the loop above.
        if (needFutureReload) {
            long xMax = (long) renderer.getXAxisMax();

            thresholdReloadingDateAfter = getReloadThresholdMax(currXTimestamp);
            if (xMax > thresholdReloadingDateAfter) {
                DateTime afterRange = new DateTime(thresholdReloadingDateAfter);
                afterRange = afterRange.plusMonths(1);
                DateTime now = new DateTime();
                boolean isCurrentMonth = afterRange.getMonthOfYear() == now
                        .getMonthOfYear() && afterRange.getYear() == now.getYear();
                if (isCurrentMonth) {
                    noLoadedCurrentMonth++;
                    // Only reload current month if not reloaded yet
                    if (noLoadedCurrentMonth == 1) {
                        isReloading = true;
                        chartListener.onReloadDataNeeded(afterRange);
                    }
                } else {
                    isReloading = true;
                    chartListener.onReloadDataNeeded(afterRange);
                }
            } else {
                // isReloading is cleared only here, when future reloads are on and the axis
                // maximum is inside the threshold.
                isReloading = false;
            }
        }
    }

    @Override
    public void onGraphicalViewDrawingFinished() {
        updateChart();
        updateBubbles();
        // Below API 11 the chart is repainted once more after the update.
        if (Build.VERSION.SDK_INT < 11) {
            chartView.repaint();
        }
        chartListener.onDrawGraphicalViewFinished(needManualOnTouch);
        // The flag is passed once and then cleared, so it affects only this notification.
        needManualOnTouch = false;
    }

    protected void updateBubbles() {
        // Nothing is placed when the subclass reports no bounds.
        boolean foundBounds = updateBounds();
        if (foundBounds) {

            // Bound timestamps are mapped to screen x using scale 0.
            double[] tmp = {leftBound, 0};
            double[] xLeftScreenCoord = chartView.toScreenPoint(tmp, 0);
            double xLeftBubbleCoord = xLeftScreenCoord[0];

            tmp[0] = rightBound;
            tmp[1] = 0;
            double xRightBubbleCoord = chartView.toScreenPoint(tmp, 0)[0];

            DateTime dt = new DateTime(rightBound, DateTimeZone.UTC);
            DateTimeFormatter dtf = DateTimeFormat.forPattern(bubbleDateFormat);
            String timeStringRight = dtf.print(dt);
            bubbleRight.setText(timeStringRight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) xRightBubbleCoord, 0, 0, 0);
            bubbleRight.setLayoutParams(params);

            dt = new DateTime(leftBound, DateTimeZone.UTC);
            String timeStringLeft = DateTimeFormat.forPattern(bubbleDateFormat)
                    .print(dt);
            bubbleLeft.setText(timeStringLeft);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Distance between the two bubbles' anchor pixels, counting an off-screen left bound
            // as 0.
            double diff = Math.abs(xRightBubbleCoord
                    - (xLeftScreenCoord[0] < 0 ? 0 : xLeftBubbleCoord));

            // The period needs new bounds once its left edge lies further right than a bubble
            // width plus 10 px, or its right edge has moved off the screen on the left.
            if (xLeftBubbleCoord > bubbleLeft.getWidth() + 10) {
                needNewBounds = true;
            }
            if (xRightBubbleCoord < 0) {
                needNewBounds = true;
            }

            // When the bubbles are too close, the left one is shifted so that its right edge stays
            // 10 px before the right bubble. With width 80, the left bound off screen and the
            // right bound at 60, diff is 60 and the margin becomes 60 - 90 = -30.
            if ((xRightBubbleCoord != -1) && ((xLeftBubbleCoord != -1))
                    && (diff < bubbleLeft.getWidth() + 10)) {
                xLeftScreenCoord[0] = (diff - (bubbleLeft.getWidth() + 10));
            } else if (xLeftScreenCoord[0] < 0 && xRightBubbleCoord > 0) {
                xLeftScreenCoord[0] = 0;
                needNewBounds = false;
            } else {
                needNewBounds = true;
            }
            params.setMargins((int) xLeftScreenCoord[0], 0, 0, 0);
            bubbleLeft.setLayoutParams(params);
        }
    }

    /**
     * Matches with equals; a series not in the dataset also yields 0, the same as the first
     * series.
     */
    protected int getSeriesIdx(XYSeries series) {
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            if (dataset.getSeriesAt(i).equals(series)) {
                return i;
            }
        }
        return 0;
    }

    protected void updateChart() {
        currPt = null;

        // Converts the bar width from pixels to x units: the x value at that pixel minus the axis
        // minimum, halved.
        if (renderer.getBarWidth() > 0) {
            pointHalfWidth = (long) ((long) chartView.toRealPoint((float) renderer.getBarWidth(), 0, 0)[0] - renderer
                    .getXAxisMin()) / 2;
        }
        // After jumpToDataPoint the stored timestamp is used once as it is; otherwise the
        // timestamp under the chart middle becomes the position.
        if (updatePosition) {
            float chartMid = chartView.getWidth() / 2;

            currXTimestamp = (long) chartView.toRealPoint(chartMid, 0, 0)[0];
        } else {
            updatePosition = true;
        }

        XYSeries series = getSeriesStartingBefore(currXTimestamp);

        // At or past the newest data only horizontal panning stays on, and pan limits {0, xMax, 0,
        // 0} stop panning to the right of the current axis maximum.
        if (currXTimestamp >= highestTimestamp) {
            renderer.setPanEnabled(true, false);
            double[] panLimits = new double[4];
            panLimits[1] = renderer.getXAxisMax();
            renderer.setPanLimits(panLimits);
            // The first time, the stamp is set to now, so the first current-period reload comes at
            // least 11 s later.
            if (lastReloadStamp == -1) {
                DateTime dt = new DateTime();
                lastReloadStamp = dt.getMillis();
            }
            boolean needReloadCurrentMonth = needReoloadCurrentMonth(lastReloadStamp);
            if (needReloadCurrentMonth) {
                DateTime currentRange = new DateTime(currXTimestamp, DateTimeZone.UTC);
                isReloading = true;
                chartListener.onReloadDataNeeded(currentRange);
            }
        }

        if (series != null) {
            currentSeries = series;
            // find closest points

            int[] indizes = getClosestDpIndizes(series, currXTimestamp);
            if (indizes != null) {
                // Equal indices mean the position sits on a data point; different ones mean it
                // lies between two points.
                if (indizes[0] == indizes[1]) {
                    currPt = new double[]{series.getX(indizes[0]),
                            series.getY(indizes[0])};
                } else {
                    // between two points: interpolate the indicator position
                    currPt = getInterpolatedPoint(series, indizes[0], indizes[1], currXTimestamp);
                }
            }
        }

        // currPt stays null when no series or no nearby point was found, and the subclass calls
        // below receive that case as null and false.
        updateIndicator(currPt);

        validateDataRanges(currPt != null);

        updateLabels();
        checkReloading();
    }

    /**
     * The parameter receives lastReloadStamp. Example: with stamp 100,000 and now 110,500, 111,000
     * > 110,500, so there is no reload; at now 111,000 the reload goes ahead.
     */
    protected boolean needReoloadCurrentMonth(long highestTimestamp) {
        DateTime now = new DateTime();

        // The window is 10 s plus 1 s. On a reload the stamp moves to now, so the next reload
        // comes no sooner than 11 s later.
        if (highestTimestamp + 1000 + (10 * 1000) > now.getMillis()) {
            return false;
        } else {
            lastReloadStamp = now.getMillis();
            return true;
        }
    }

    /**
     * Moves to a data point by its index in the given series. An index outside that series moves
     * to the neighbouring series in the dataset instead, and with no neighbour the position stays
     * where it is.
     */
    protected void jumpToDataPoint(XYSeries currentMainSeries,
                                   int proposedDpIndex) {

        long newTimestamp = currXTimestamp;
        if (currentMainSeries == null) {
            // With no current series, series 0 is used if it exists and holds at least one point.
            if (dataset.getSeriesCount() > 0 && dataset.getSeriesAt(0).getItemCount() > 0) {
                newTimestamp = (long) dataset.getSeriesAt(0).getX(0);
            }
        } else if (proposedDpIndex < 0
                || proposedDpIndex >= currentMainSeries.getItemCount()) {
            XYSeries newSeries = null;
            XYSeries[] seriesColl = dataset.getSeries();
            int seriesIdx = -1;

            for (int i = 0; i < seriesColl.length; i++) {
                // Matched by identity; if the series is not found, seriesIdx stays -1, and
                // stepping back then lands on series 0.
                if (seriesColl[i] == currentMainSeries) {
                    seriesIdx = i;
                    break;
                }
            }

            // Stepping back past the first point goes to the next series in the dataset and its
            // largest x. Stepping forward past the last point goes to the previous series and its
            // smallest x, so the code treats higher dataset indices as earlier data.
            if (proposedDpIndex < 0) {
                if (seriesIdx + 1 < dataset.getSeriesCount()) {
                    newSeries = dataset.getSeriesAt(seriesIdx + 1);
                    newTimestamp = (long) newSeries.getMaxX();
                }
            } else {
                if (seriesIdx - 1 >= 0) {
                    newSeries = dataset.getSeriesAt(seriesIdx - 1);
                    if (newSeries != null) {
                        newTimestamp = (long) newSeries.getMinX();
                    }
                }
            }
        } else {
            newTimestamp = (long) currentMainSeries.getX(proposedDpIndex);
        }
        currXTimestamp = newTimestamp;
        // Makes the next updateChart keep this timestamp instead of reading it back from the
        // scrolled chart.
        updatePosition = false;
        scrollChartToTimestamp(newTimestamp);
        updateLabels();
    }

    /**
     *
     * @param xPosition
     *            date
     * @return XYSeries Series which starts before xPosition, or null if
     *         there is none
     */
    protected XYSeries getSeriesStartingBefore(long xPosition) {
        // The current series wins while x lies strictly inside its range widened by
        // pointHalfWidth; otherwise the first series in dataset order whose widened start is at or
        // before x is taken.
        XYSeries series = null;
        if ((currentSeries != null)
                && ((currentSeries.getMinX() - pointHalfWidth < xPosition) && (xPosition < currentSeries
                .getMaxX() + pointHalfWidth))) {
            // We are on last selected series, so do nothing
            series = currentSeries;
        } else {
            // Finding the series to which the currXPos belongs to
            for (int i = 0; i < dataset.getSeriesCount(); i++) {
                XYSeries currentDatasetSeries = dataset.getSeriesAt(i);
                if (currentDatasetSeries.getMinX() - pointHalfWidth <= xPosition) {
                    series = currentDatasetSeries;
                    break;
                }
            }
        }
        return series;
    }

    protected abstract void updateIndicator(double[] closestPoint);

    /**
     * Sets the indicator line height to the point's screen y plus UIHelper.getPixels(30); a null
     * point leaves the line unchanged.
     */
    protected void setIndicatorHeight(double[] closestPoint) {
        if (closestPoint != null) {
            double[] screenCoors = chartView.toScreenPoint(closestPoint, 0);
            ViewGroup.LayoutParams params = currYLine.getLayoutParams();
            params.height = (int) screenCoors[1] + UIHelper.getPixels(30);
            currYLine.setLayoutParams(params);
        }
    }

    protected abstract void validateDataRanges(boolean hasXValueInCurrentRange);

    protected abstract boolean updateBounds();

    protected abstract void setupHourLabels(long min, long max);

    protected abstract void setupDayLabels(long min, long max);

    protected abstract void setupMonthLabels(long min, long max);

    protected abstract void setupYearLabels(long min, long max);

    protected abstract void setupMinuteLabels(long min, long max);

    protected abstract int[] getClosestDpIndizes(XYSeries series,
                                                 long currXPosition);

    protected abstract double[] getInterpolatedPoint(XYSeries series, int index1,
                                                     int index2, long timestamp);

    /**
     * Consumes every event. On press, the target index comes from the closest points: from between
     * two points, back goes to the left one and forward to the right one; from on a point, the
     * move is stepFactor points.
     */
    private boolean onNavButtonTouch(MotionEvent event,
                                     final CustomButton sender, final int step) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                sender.setActive(true);
                XYSeries currentMainSeries = getSeriesStartingBefore(currXTimestamp);
                int[] indizes = null;
                int newTstampIndex = 0;
                if (currentMainSeries != null) {
                    indizes = getClosestDpIndizes(currentMainSeries,
                            currXTimestamp);
                    // With no nearby point, back targets the last point and forward targets one
                    // past the end, which jumpToDataPoint turns into a move to the neighbouring
                    // series.
                    if (indizes == null) {
                        if (step == -1) {
                            newTstampIndex = currentMainSeries.getItemCount() - 1;
                        } else {
                            newTstampIndex = currentMainSeries.getItemCount();
                        }
                    } else {
                        if (indizes[0] == indizes[1]) {
                            newTstampIndex = (indizes[0] + stepFactor * step);
                        } else {
                            // We are between two points
                            if (step == -1) {
                                newTstampIndex = indizes[0];
                            } else {
                                newTstampIndex = indizes[1];
                            }
                        }
                    }
                }

                // With no series, the index 0 is ignored and jumpToDataPoint uses the first point
                // of series 0.
                jumpToDataPoint(currentMainSeries, newTstampIndex);
                break;
            }
            case MotionEvent.ACTION_UP:
                // The pressed look is cleared 100 ms after release.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sender.setActive(false);
                    }
                }, 100);
                break;
        }
        return true;
    }

    /**
     * Truncates to the start of the UTC hour and sets the right bound one hour later, but only
     * while needNewBounds is set.
     */
    protected void setupHourBounds(long xPosition) {
        if (needNewBounds) {
            DateTime dt = new DateTime(xPosition, DateTimeZone.UTC);
            dt = dt.withField(DateTimeFieldType.minuteOfHour(), 0);
            dt = dt.withField(DateTimeFieldType.secondOfMinute(), 0);
            dt = dt.withField(DateTimeFieldType.millisOfSecond(), 0);
            dt.toDateTime(DateTimeZone.UTC);
            leftBound = dt.getMillis();
            dt = dt.plusHours(1);
            dt.toDateTime(DateTimeZone.UTC);
            rightBound = dt.getMillis();
        }
    }

    /**
     * Works like the hour case for a UTC day: 13:20 on any day gives that day's midnight and the
     * next midnight.
     */
    protected void setupDayBounds(long xPosition) {
        if (needNewBounds) {
            DateTime dt = new DateTime(xPosition, DateTimeZone.UTC);
            dt = dt.withField(DateTimeFieldType.hourOfDay(), 0);
            dt = dt.withField(DateTimeFieldType.minuteOfHour(), 0);
            dt = dt.withField(DateTimeFieldType.secondOfMinute(), 0);
            dt = dt.withField(DateTimeFieldType.millisOfSecond(), 0);
            dt.toDateTime(DateTimeZone.UTC);
            leftBound = dt.getMillis();
            dt = dt.plusDays(1);
            dt.toDateTime(DateTimeZone.UTC);
            rightBound = dt.getMillis();
        }
    }

    /**
     * Unlike the other period methods, this one ignores needNewBounds and always recomputes; the
     * 15th at 13:20 gives the 1st at 00:00 UTC and the 1st of the next month.
     */
    protected void setupMonthBounds(long xPosition) {
        DateTime dt = new DateTime(xPosition, DateTimeZone.UTC);
        dt = dt.withField(DateTimeFieldType.dayOfMonth(), 1);
        dt = dt.withField(DateTimeFieldType.hourOfDay(), 0);
        dt = dt.withField(DateTimeFieldType.minuteOfHour(), 0);
        dt = dt.withField(DateTimeFieldType.secondOfMinute(), 0);
        dt = dt.withField(DateTimeFieldType.millisOfSecond(), 0);
        dt.toDateTime(DateTimeZone.UTC);
        leftBound = dt.getMillis();
        dt = dt.plusMonths(1);
        dt.toDateTime(DateTimeZone.UTC);
        rightBound = dt.getMillis();
    }

    /**
     * Truncates to midnight on the first of January in UTC; the right bound is one year later.
     */
    protected void setupYearBounds(long xPosition) {
        if (needNewBounds) {
            DateTime dt = new DateTime(xPosition, DateTimeZone.UTC);
            dt = dt.withField(DateTimeFieldType.millisOfSecond(), 0);
            dt = dt.withField(DateTimeFieldType.secondOfMinute(), 0);
            dt = dt.withField(DateTimeFieldType.minuteOfHour(), 0);
            dt = dt.withField(DateTimeFieldType.hourOfDay(), 0);
            dt = dt.withField(DateTimeFieldType.dayOfYear(), 1);
            dt = dt.withField(DateTimeFieldType.monthOfYear(), 1);
            dt.toDateTime(DateTimeZone.UTC);
            leftBound = dt.getMillis();
            dt = dt.plusYears(1);
            dt.toDateTime(DateTimeZone.UTC);
            rightBound = dt.getMillis();
        }
    }

    /**
     * Rounds minVal down at the leading digit of its integer part: 347.8 has 3 integer digits, so
     * 347.8 / 100 = 3.478 floors to 3, giving 300.
     */
    protected double roundValue4Min(double minVal, double maxVal) {
        String intLength = String.valueOf((int) minVal);
        double tmpRoundValue = minVal / Math.pow(10, intLength.length() - 1);
        tmpRoundValue = Math.floor(tmpRoundValue)
                * Math.pow(10, intLength.length() - 1);
        return tmpRoundValue;
    }

    /**
     * Sets upper limit of Y-Range for current chart.<br>
     * Current chart is defined by its values.<br>
     * The limit is the average plus three times the distance between the minimum and the average.
     * If the maximum value of the chart is above this limit, the largest value not above the limit
     * is used as upper limit. Otherwise just unchanged maximum is returned.
     *
     * @param currMaxY - the maximum value
     * @param currMinY - the minimum value
     * @param average  - average value of the values
     * @param values   - list of all values
     * @return re-evaluated maximum value (upper limit) of the chart, that will be set for chart
     */
    protected double reevaluateMaxY(double currMaxY, double currMinY, double average, TreeMap<Long, Double> values) {

        // Example: a minimum of 10 and an average of 20 give a limit of 50; with a maximum of 200,
        // the largest value at or below 50 becomes the new maximum.
        double limitValue = (average - currMinY) * 3 + average;
        double newYMax = Double.MIN_VALUE;
        if (currMaxY > limitValue) {
            for (Map.Entry<Long, Double> entry : values.entrySet()) {
                double value = entry.getValue();
                if (value > newYMax && value <= limitValue) {
                    newYMax = value;
                }
            }
        } else {
            newYMax = currMaxY;
        }
        return newYMax;
    }
}
