/*
 * Draws statistic values as a stacked bar chart with achartengine and lets the user step a marker
 * between bars. init picks the date formats and a span per resolution (0 to 4). prepareChart
 * rebuilds the renderer settings and creates the chart view on its first call. addData2Chart then
 * merges values into series, widens the y range and, on a first load, scrolls to the earliest
 * timestamp. Marker lookup snaps to a bar within pointHalfWidth instead of interpolating. At
 * resolution 4, checkReloading works on yearly thresholds, while the label, bounds and threshold
 * methods give calendar-aligned positions.
 */
package com.calrovik.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.Statistic;
import com.calrovik.app.ui.LineChartConfig;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Class representing configured bar chart view.
 *
 */
public class BarChartView extends ChartView implements View.OnClickListener
{            	
	/**
	 * Joda pattern for axis tick labels, set per resolution in init and used by every setup*Labels
	 * method.
	 */
	private String xAxisFormat;
	

	/**
	 * @param ctx The application context.
	 * @param xValueTextView The text view for the x-value.
	 * @param yValueTextView The text view for the y-value.
	 * @param yLine The main marker line.
	 * @param bubbleTextViewLeft The bubble text view for the left y-value.
	 * @param bubbleTextViewRight The bubble text view for the right y-value.
	 * @param resolution The chart resolution.
	 * @param yAxisFormat The unit format.
	 * @param beforePointButton The button to move to the previous point.
	 * @param nextPointButton The button to move to the next point.
	 * @param yLineContainer The indicator container.
	 */
	public BarChartView(Context ctx, TextView xValueTextView, TextView yValueTextView, View yLine,
	        TextView bubbleTextViewLeft, TextView bubbleTextViewRight, int resolution, String yAxisFormat,
	        CustomButton beforePointButton, CustomButton nextPointButton, RelativeLayout yLineContainer, int statVal, int statColor)
	{
		super(ctx, xValueTextView, yValueTextView, yLine, bubbleTextViewLeft, bubbleTextViewRight, resolution, yAxisFormat, beforePointButton, nextPointButton, yLineContainer, statVal, statColor);
		// Runs after the superclass constructor has stored the resolution, so the formats below
		// are set before any chart is prepared.
		init();
	}
	
	@Override
	protected void init()
	{
		super.init();
		
		// Values other than 0 to 4 leave these fields as they were; case 4 also leaves
		// bubbleDateFormat unchanged.
		switch (currResolution) 
		{
			case 0:
				xHeaderFormat = "EEE, dd. MMM yyyy HH:mm";
				xAxisFormat = "HH:mm";
				bubbleDateFormat = "dd.MMM";
				// 8 * 60 * 1000 = 480,000 ms, which fits an int; the same holds for case 2, 8 * 24
				// * 60 * 60 * 1000 = 691,200,000.
				stampResolution = 8 * 60 * 1000;	// 8 minutes
				break;
			case 1:
				xHeaderFormat = "EEE, dd. MMM yyyy HH:mm";
				xAxisFormat = "HH:mm";
				bubbleDateFormat = "dd.MMM";
				stampResolution = 8 * 60 * 60 * 1000;	// 8 hours
				break;
			case 2:
				xHeaderFormat = "EEE, dd. MMM yyyy";
				xAxisFormat = "dd.MM";
				bubbleDateFormat = "MMM yy";
				stampResolution = 8 * 24 * 60 * 60 * 1000;	// 8 days
				break;
			case 3:
				xHeaderFormat = "MMM yyyy";
				xAxisFormat = "MMM";
				bubbleDateFormat = "yyyy";
				// The long cast matters: 8 * 28 * 24 * 60 * 60 * 1000 = 19,353,600,000 exceeds the
				// int maximum 2,147,483,647 and would overflow in int arithmetic.
				stampResolution = (long)8 * 28 * 24 * 60 * 60 * 1000;	// 8 * 28 days
				break;
			case 4:
				xHeaderFormat = "yyyy";
				xAxisFormat = "yyyy";
				stampResolution = (long)8 * 372 * 24 * 60 * 60 * 1000;	// 8 * 372 days
				break;
		}
		// Cleared so the first addData2Chart scrolls the chart to the data; a reload started by
		// checkReloading sets it again.
		isReloading = false;
	}
	
	@Override
	public void prepareChart(double minXAxis, double maxXAxis, double minYAxis, double maxYAxis, int marginSpacing[], boolean isGridHorizontal, boolean isGridVertical, int wScreen)
	{
		// Instantiating the dataset and the renderer of the chart
		dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16f);
        renderer.setChartTitleTextSize(20f);
        // Converts 12 dp to pixels for the current screen density, e.g. 24 px at density 2.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, App.getContext().getResources().getDisplayMetrics());
        renderer.setLabelsTextSize(px);
        renderer.setLegendTextSize(px);
		renderer.setXAxisMax(maxXAxis);
		renderer.setXAxisMin(minXAxis);
		renderer.setAxesColor(Color.GRAY);
		renderer.setMargins(marginSpacing);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setShowGridX(isGridHorizontal);
		renderer.setShowGridY(isGridVertical);
		renderer.setZoomEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(true, false);
		renderer.setAntialiasing(true);
		renderer.setInScroll(true);
		renderer.setFitLegend(false);
		renderer.setBarSpacing(0.1);
		// One bar is a twelfth of the screen width, e.g. 1080 px gives 90 px bars.
		int w = wScreen/12; 
		renderer.setBarWidth(w);
		
		// The chart view and its listeners are created only once; later calls only reconfigure the
		// renderer and repaint.
		if(null == chartView)
		{
			chartView = ChartFactory.getBarChartView(currContext, dataset, renderer, BarChart.Type.STACKED);
			chartView.setOnGrapicalViewListener(this);
			renderer.setClickEnabled(true);
			renderer.setSelectableBuffer(20);
			chartView.setOnClickListener(this);
			chartView.setOnTouchListener(this);
			chartView.setYLabelText(yHeaderFormat);			
		}
		
		chartView.repaint();
		// -1 makes every "abs(...) <= pointHalfWidth" test in getClosestDpIndizes fail until a
		// non-negative width is assigned.
		pointHalfWidth = -1;
	}

	/**
	 * Creates and adds a single series renderer to the current dataset.
	 * 
	 * @param yYAxis The index of the series renderer.
	 */
	private void createSeries4Dataset(int yYAxis)
	{
		// Instantiating a series renderer for customizing a single series
		XYSeriesRenderer r = new XYSeriesRenderer();
		r.setDisplayChartValues(false);
		r.setChartValuesTextSize(12);
		r.setChartValuesSpacing(1);
		r.setColor(App.getColorResource(R.color.green));
		r.setShowLegendItem(false);
		// The renderer is inserted at the same index that addData2Chart later passes to
		// dataset.addSeries, keeping series and renderer paired.
		renderer.addSeriesRenderer(yYAxis, r);
	}
	
	@Override
	public void addData2Chart(Statistic originData, Statistic computedData, long minTimestampReal, LineChartConfig chartConfig, long highestSeriesTimestamp)
	{
		// TreeMap keys are ascending timestamps; firstKey throws NoSuchElementException if the map
		// is empty.
		final TreeMap<Long, Double> tmpMap = computedData.getValuesUpdateTimestamp();
		// Month and year resolutions merge every load into one series at index 0; finer
		// resolutions give each load its own series.
		boolean isMonthYearRes = (currResolution == 3 || currResolution == 4);
		int yYAxis = 0;
		
		if(!isMonthYearRes)
		{
			// find the series starting before this date
			XYSeries tmpSeries = getSeriesStartingBefore(tmpMap.firstKey());
			// determine the series index
			yYAxis = (null != tmpSeries) ? getSeriesIdx(tmpSeries) : dataset.getSeriesCount();
			createSeries4Dataset(yYAxis);
		}
		// Starts from the current axis range, so the y range only grows across loads.
		double tmpYAxisMax, tmpYAxisMin;
		tmpYAxisMax = this.yAxisMax;
		tmpYAxisMin = this.yAxisMin;
		long firstMapTimestamp = -1;
		
		XYSeries newSeries = new XYSeries("");
		
		if(isMonthYearRes)
		{
			if(renderer.getSeriesRendererCount() == 0)
			{
				createSeries4Dataset(0);
			}
			else
			{
				if(null != currentSeries)
					newSeries = currentSeries;
			}
			// Removes all series; the merged series (the kept currentSeries or a fresh one) is
			// added back at index 0 below.
			dataset.clear();
		}
		double avg = 0;
		// Add point(s)
		for (Map.Entry<Long, Double> entry : tmpMap.entrySet()) 
		{
			// After the loop this holds the last, largest key of the map, not the first.
			firstMapTimestamp = entry.getKey();
			
			double valueY = entry.getValue().doubleValue();
			if(tmpYAxisMax < valueY)
			{
				tmpYAxisMax = valueY;
			}
			if(tmpYAxisMin > valueY)
			{
				tmpYAxisMin = valueY;
			}
			avg += valueY;
			
			if(isMonthYearRes)
			{									
				// findIndex2Add gives the sorted insert position; a key that already exists is
				// instead replaced at its own index.
				int idx = findIndex2Add(firstMapTimestamp, newSeries);	
								
				int tmpIdx = newSeries.getIndexForKey(firstMapTimestamp);
				if(newSeries.getIndexForKey(firstMapTimestamp) >= 0)
				{
					newSeries.remove(tmpIdx);
					newSeries.add(tmpIdx, firstMapTimestamp, valueY);
				}
				else
				{
					newSeries.add(idx, firstMapTimestamp, valueY);
				}
			}			
			else
			{
				int tmpIdx = newSeries.getIndexForKey(firstMapTimestamp);
				if(newSeries.getIndexForKey(firstMapTimestamp) >= 0)
				{
					LoxLog.e(this, "remove index = " + tmpIdx);
					newSeries.remove(tmpIdx);
					newSeries.add(tmpIdx, firstMapTimestamp, valueY);
				}
				else
				{
					newSeries.add(firstMapTimestamp, valueY);
				}
			}			
		}		
		// The mean of all values is passed to reevaluateMaxY along with the extremes.
		avg /= tmpMap.entrySet().size();
		tmpYAxisMax = reevaluateMaxY(tmpYAxisMax, tmpYAxisMin, avg, tmpMap);
		
		// Flat data (min equal to max after reevaluateMaxY) puts the axis minimum at 0, so bars
		// still have visible height.
		if(tmpYAxisMin != tmpYAxisMax)
		{
			tmpYAxisMin = roundValue4Min(tmpYAxisMin, tmpYAxisMax);
		}
		else
		{
			tmpYAxisMin = 0d;
		}
		
		this.yAxisMin = tmpYAxisMin;
		this.yAxisMax = tmpYAxisMax;
		
		renderer.setYAxisMin(yAxisMin);
		renderer.setYAxisMax(yAxisMax);
				
		// The first month or year load stores its series, so later loads merge into that same
		// object.
		if(isMonthYearRes && null == currentSeries)
			currentSeries = newSeries;
		dataset.addSeries(yYAxis,newSeries);
		
		if (null != chartView)
		{
			// -1 from the caller raises highestTimestamp to at least the current time; otherwise
			// it is raised to the series' highest timestamp, or seeded with the last key if unset.
			if(highestSeriesTimestamp == -1)
			{
				DateTime dt = new DateTime();
				long t = dt.getMillis();
				if(t > highestTimestamp)
					highestTimestamp = t;
			}
			else
			{				
				if(highestTimestamp == -1)
					highestTimestamp = firstMapTimestamp;
				if(highestSeriesTimestamp > highestTimestamp)
					highestTimestamp = highestSeriesTimestamp;
			}
			
			// Scrolling happens only on a first load, not after a reload, so the user's view is
			// not moved while paging.
			if(!isReloading)
			{			
				if(minTimestampReal == -1)
					minTimestampReal = firstMapTimestamp;
				
				// The start is aligned: resolution 4 to day 1 of the year, 3 to day 1 of the
				// month, 2 to hour 0, 1 to minute 0, and 0 is used as is. Example: day 14 at 10:37
				// at resolution 3 becomes day 1 at 10:37, because only the day field changes.
				if(currResolution == 4)
				{
					DateTime d = new DateTime(minTimestampReal);
					d = d.withDayOfYear(1);
					scrollChartToTimestamp(d.getMillis());
				}
				else
				{
					if(currResolution == 3)
					{
						DateTime d = new DateTime(minTimestampReal);
						d = d.withDayOfMonth(1);
						scrollChartToTimestamp(d.getMillis());
					}
					else if(currResolution == 2)
					{
						DateTime d = new DateTime(minTimestampReal);
						d = d.withHourOfDay(0);
						scrollChartToTimestamp(d.getMillis());
					}
					else if(currResolution == 1)
					{
						DateTime d = new DateTime(minTimestampReal);
						d = d.withMinuteOfHour(0);
						scrollChartToTimestamp(d.getMillis());
					}
					else
					{
						scrollChartToTimestamp(minTimestampReal);
					}
				}				
				needManualOnTouch = true;
			}
			chartView.repaint();
			// The listener is told after every data repaint, not only on first loads.
			chartListener.onPaintFinished(chartView);
		}		
	}
	
	
	/**
	 * Determines the index of new point to be added depending on x-value in specified series.
	 * 
	 * @param newX The x-value to be added.
	 * @param serie The series to get the index.
	 * @return The index for the new x-value.
	 */
	private int findIndex2Add(long newX, XYSeries serie)
	{
		// Scans from the newest point for the first x below newX and returns one past it, or 0 for
		// an empty series or when every x is at least newX. Example: xs 10, 20, 30 and newX 25
		// gives 2.
		int result = 0;
		
		// from latest item (greatest date)
		for(int i = serie.getItemCount() - 1; i >= 0; i--)
		{
			if(serie.getX(i) < newX)
			{
				result = i + 1;
				break;				
			}
		}
		
		return result;
	}
	
	@Override
	public long getReloadThresholdMin(long actTimestamp) 
	{	 
		// Moves the timestamp to a fixed day of its month, keeping the unchanged fields. Example:
		// resolution 2 gives day 20 of the same month at the same time of day; resolution 0 gives
		// day 2 at 02:20. Other resolutions return the input unchanged.
		DateTime date1 = new DateTime(actTimestamp);
		switch (currResolution) 
		{
			case 0:	
				date1 = date1.withDayOfMonth(2).withHourOfDay(2).withMinuteOfHour(20);
				break;
			case 1:
				date1 = date1.withDayOfMonth(2).withHourOfDay(20);
				break;
			case 2:
				date1 = date1.withDayOfMonth(20);
				break;
			case 3:
				date1 = date1.withDayOfMonth(20);
				break;
			case 4:
				date1 = date1.withDayOfMonth(1);
				break;
		}
		
		return date1.getMillis();
	}
	

	@Override
	public long getReloadThresholdMax(long actTimestamp) 
	{	 
		// Same scheme as getReloadThresholdMin, with later days of the month for finer resolutions
		// (28, 15, 5) and day 1 for resolution 4.
		DateTime date1 = new DateTime(actTimestamp);
		switch (currResolution) 
		{
			case 0:	
				date1 = date1.withDayOfMonth(28);
				break;
			case 1:
				date1 = date1.withDayOfMonth(28);
				break;
			case 2:
				date1 = date1.withDayOfMonth(15);
				break;
			case 3:
				date1 = date1.withDayOfMonth(5);
				break;
			case 4:
				date1 = date1.withDayOfMonth(1);
				break;
		}
		
		LoxLog.w(this, "threshold reloading date after = " + date1);		
		
		return date1.getMillis();
	}
	
	@Override
	protected int[] getClosestDpIndizes(XYSeries series, long xAxisValue) 
	{
		int index = -1;
		
		// A position more than half a bar past the last bar has no data point.
		if(xAxisValue > series.getMaxX() + pointHalfWidth)
			return null;
		
		// determine rounded index
		for(int i = series.getItemCount() - 1 ; i >= 0; i--)
		{		
			if(series.getX(i) <= xAxisValue)
			{
				index = i;	
				break;
			}
		}
		
		// Left of the first bar, the position still hits it if within half a bar width.
		if(index == -1)
		{
			if(Math.abs(series.getX(0) - xAxisValue) <=  pointHalfWidth)
				return new int[]{0, 0};
			else
				return null;
		}
		else
		{
			// get left neighbors indicies
			if(Math.abs(series.getX(index) - xAxisValue) <=  pointHalfWidth)
				return new int[]{index, index};
			else
				if(Math.abs(series.getX(index+1) - xAxisValue) <=  pointHalfWidth)
					return new int[]{index+1, index+1};
				else
					return new int[]{index,index+1};
		}
	}
	
	@Override
	protected void updateIndicator(double[] currPt)
	{
		// Without a point, the header shows the marker's own timestamp and the value shows the
		// no-data text.
		long l ;
		if(currPt == null)
			l = currXTimestamp;
		else
			l = (long) currPt[0];
		
		Date date = new Date(l);
		// Formatted in the UTC zone, so the header shows UTC fields regardless of the device time
		// zone.
		DateTime dt = new DateTime(date.getTime(), DateTimeZone.UTC);
		DateTimeFormatter dtf = DateTimeFormat.forPattern(xHeaderFormat);
		String timeString = dtf.print(dt);
		xValue.setText(timeString);
		
		String s;
		if(currPt == null)
			s = App.getStringResource(R.string.IDS_APPSTRING_STATISTIC_NO_DATA);
		else
			s = String.format(yHeaderFormat, currPt[1]);
        yValue.setText(s);
        super.setIndicatorHeight(currPt);
	}

	@Override
	protected double[] getInterpolatedPoint(XYSeries series, int nearestIndex1, int nearestIndex2, long xAxisValue)
	{
		// Bars are not interpolated, so this always returns null.
		return null;
	}

	@Override
	protected void checkReloading()
	{
		// Every resolution except 4 uses the base class's reload rule.
		if(currResolution != 4)
		{
			super.checkReloading();
		}
		else	// reloading only 1x per year
		{					
			// Year resolution: day 1 of the marker's month moved back one year to December 1 of
			// the previous year, time of day kept; older data is requested from that point.
			thresholdReloadingDateBefore = this.getReloadThresholdMin(currXTimestamp);
			
			DateTime yearBefore = new DateTime(thresholdReloadingDateBefore);
			yearBefore = yearBefore.minusYears(1).withMonthOfYear(12).withDayOfMonth(1);
			thresholdReloadingDateBefore = yearBefore.getMillis();
			isReloading = true;
			this.chartListener.onReloadDataNeeded(yearBefore);		
			
			// With needFutureReload, the same is done forward: day 1 of the marker's month is
			// moved to December 1 of the next year.
			if(needFutureReload)
			{
				thresholdReloadingDateAfter = this.getReloadThresholdMax(currXTimestamp);
				
				DateTime yearAfter = new DateTime(thresholdReloadingDateAfter);
				yearAfter = yearAfter.plusYears(1).withMonthOfYear(12).withDayOfMonth(1);
				thresholdReloadingDateAfter = yearAfter.getMillis();
				isReloading = true;
				this.chartListener.onReloadDataNeeded(yearAfter);		
			}
		}
	}

	
	@Override
	protected void setupMinuteLabels(long minimumDate, long maximumDate)
	{
		// Starts at UTC midnight of minimumDate's day, so labels may begin before minimumDate;
		// steps of 60 s from second 0 keep the modulo test true, labelling every minute below
		// maximumDate.
		DateTimeFormatter dtf = DateTimeFormat.forPattern(xAxisFormat);						
		DateTime currMin = new DateTime(minimumDate, DateTimeZone.UTC);
		currMin = currMin.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);	//clear all unneeded values to setup correct hours			
				
        String timeString;
        currMin.toDateTime(DateTimeZone.UTC);
        DateTime tmp = currMin;
        long tmpTimestamp;
		while(tmp.getMillis() < maximumDate)
		{
			if(tmp.getSecondOfMinute() % 60 == 0)
			{
                timeString = dtf.print(tmp);
				tmpTimestamp = tmp.getMillis();						
                this.setXLabel(tmpTimestamp, timeString);			
			}
			tmp = tmp.plusSeconds(60);			
		}
	}
	
	
	@Override
	protected void setupHourLabels(long minimumDate, long maximumDate)
	{
		// Same walk in 60-minute steps from minute 0, so every hour from that midnight up to
		// maximumDate is labelled.
		DateTimeFormatter dtf = DateTimeFormat.forPattern(xAxisFormat);						
		DateTime currMin = new DateTime(minimumDate, DateTimeZone.UTC);
		currMin = currMin.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);	//clear all unneeded values to setup correct hours			
				
        String timeString;
        currMin.toDateTime(DateTimeZone.UTC);
        DateTime tmp = currMin;
        long tmpTimestamp;
		while(tmp.getMillis() < maximumDate)
		{
			if(tmp.getMinuteOfHour() % 60 == 0)
			{
                timeString = dtf.print(tmp);
				tmpTimestamp = tmp.getMillis();						
                this.setXLabel(tmpTimestamp, timeString);			
			}
			tmp = tmp.plusMinutes(60);			
		}
	}
	
	@Override
	protected void setupDayLabels(long minimumDate, long maximumDate)
	{
		// Steps of 24 hours from UTC midnight stay on hour 0, since UTC has no daylight-saving
		// shifts, so every day gets a label.
		DateTimeFormatter dtf = DateTimeFormat.forPattern(xAxisFormat);						
		DateTime currMin = new DateTime(minimumDate, DateTimeZone.UTC);
		currMin = currMin.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);	//clear all unneeded values to setup correct hours			
				
        String timeString;
        currMin.toDateTime(DateTimeZone.UTC);
        DateTime tmp = currMin;
        long tmpTimestamp;
		while(tmp.getMillis() < maximumDate)
		{
			if(tmp.getHourOfDay() == 0)
			{
                timeString = dtf.print(tmp);
				tmpTimestamp = tmp.getMillis();
                this.setXLabel(tmpTimestamp, timeString);			
			}
			tmp = tmp.plusHours(24);			
		}
	}		
	
	@Override
	protected void setupMonthLabels(long minimumDate, long maximumDate)
	{
		// Walks day by day from that midnight and labels only day 1, i.e. each month start below
		// maximumDate.
		DateTimeFormatter dtf = DateTimeFormat.forPattern(xAxisFormat);						
		DateTime currMin = new DateTime(minimumDate, DateTimeZone.UTC);
		currMin = currMin.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);	//clear all unneeded values to setup correct hours			
				
        String timeString;
        currMin.toDateTime(DateTimeZone.UTC);
        DateTime tmp = currMin;
        long tmpTimestamp;
		while(tmp.getMillis() < maximumDate)
		{
			if(tmp.getDayOfMonth() == 1)
			{
                timeString = dtf.print(tmp);
				tmpTimestamp = tmp.getMillis();
                this.setXLabel(tmpTimestamp, timeString);			
			}
			tmp = tmp.plusDays(1);			
		}
	}
	
	@Override
	protected void setupYearLabels(long minimumDate, long maximumDate)
	{
		DateTimeFormatter dtf = DateTimeFormat.forPattern(xAxisFormat);						
		DateTime currMin = new DateTime(minimumDate, DateTimeZone.UTC);
		// Also moved to January 1 of minimumDate's year; stepping by months and labelling month 1
		// gives one label per year start.
		currMin = currMin.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).withDayOfMonth(1).withMonthOfYear(1);	//clear all unneeded values to setup correct hours			
				
        String timeString;
        currMin.toDateTime(DateTimeZone.UTC);
        DateTime tmp = currMin;
        long tmpTimestamp;
		while(tmp.getMillis() < maximumDate)
		{
			if(tmp.getMonthOfYear() == 1)
			{
                timeString = dtf.print(tmp);
				tmpTimestamp = tmp.getMillis();
                this.setXLabel(tmpTimestamp, timeString);			
			}
			tmp = tmp.plusMonths(1);			
		}
	}

	@Override
	protected boolean updateBounds() 
	{
		boolean result = true;
		
		// Bounds follow the chart's left edge: day bounds for resolutions 0 and 1, month bounds
		// for 2, year bounds for 3; any other resolution returns false.
		switch (currResolution) 
		{
			case 0:
				setupDayBounds((long)renderer.getXAxisMin());
				break;
			case 1:
				setupDayBounds((long)renderer.getXAxisMin());
				break;
			case 2:
				setupMonthBounds((long)renderer.getXAxisMin());
				break;
			case 3:
				setupYearBounds((long)renderer.getXAxisMin());
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	protected void validateDataRanges(boolean returnValue)
	{				
		boolean isFirstValue = false;
		boolean isLastValue = false;
		boolean isSinglePoint = false;
		if(null != dataset && dataset.getSeriesCount() > 0)
		{			
			// Minimum x of the last series and maximum x of the first series mark the two ends of
			// the data; equal values mean a single bar.
			long lastKeyHorizontal = (long)dataset.getSeriesAt(dataset.getSeriesCount() - 1).getMinX();
			long firstKeyHorizontal = (long)dataset.getSeriesAt(0).getMaxX();
			
			isFirstValue = currXTimestamp < pointHalfWidth + lastKeyHorizontal;
			isLastValue = currXTimestamp > firstKeyHorizontal - pointHalfWidth;
			isSinglePoint = lastKeyHorizontal == firstKeyHorizontal;			
		}
		
		// The indicator and both step buttons are shown once when a point is first found;
		// lastDpFound stops repeats.
		if(returnValue && !lastDpFound)
		{
			yLineContainer.setVisibility(View.VISIBLE);
			beforePointButton.setVisibility(View.VISIBLE);
			nextPointButton.setVisibility(View.VISIBLE);
			lastDpFound = true;
		}
		
		// Without a point the indicator is hidden and the flag reset, so the next found point
		// shows it again.
		if(returnValue == false)
		{
			yLineContainer.setVisibility(View.GONE);
			yValue.setText(R.string.IDS_APPSTRING_STATISTIC_NO_DATA);
			lastDpFound = false;
		}

		// A single bar hides both buttons; at the first end only "before" is hidden, at the last
		// end only "next".
		if(isSinglePoint)
		{
			beforePointButton.setVisibility(View.INVISIBLE);
			nextPointButton.setVisibility(View.INVISIBLE);
		}
		else	if(isFirstValue)
		{
			beforePointButton.setVisibility(View.INVISIBLE);
			nextPointButton.setVisibility(View.VISIBLE);
		}
		else
		{
			if(isLastValue)
			{
				beforePointButton.setVisibility(View.VISIBLE);
				nextPointButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				beforePointButton.setVisibility(View.VISIBLE);
				nextPointButton.setVisibility(View.VISIBLE);
			}			
		}
		
	}

	@Override
	public long getLastXTimestamp()
	{
		// Returns the current point's x, or currXTimestamp when no point is selected.
		return (currPt == null) ? currXTimestamp : (long)currPt[0];		
	}
	
	@Override
	public void onClick(View v)
	{
		
	}
}
