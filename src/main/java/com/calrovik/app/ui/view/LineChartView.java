package com.calrovik.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.Statistic;
import com.calrovik.app.ui.LineChartConfig;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implementation of a Line Chart. Extends @ChartView.
 */
@SuppressLint("NewApi")
public class LineChartView extends ChartView {

	/** Indicates whether charted data represents a digital function */
	private boolean isDigital;
	
	/** Reference to the ON/OFF button in case of digital functions */
	private CustomButton digitalOnOffButton;

	/**
	 * Constructor for the ChartView.
	 * 
	 * @param context
	 *            The Context of the application package implementing this class.
	 * @param xValue
	 *            TextView object containing the time stamp of the indicator.
	 * @param yValue
	 *            TextView object containing the chart value of the indicator.
	 * @param yLine
	 *            TextView object representing the y line of the current indicator.
	 * @param yBubbleLeft
	 *            TextView representing label which is containing the text
	 *            for value on label left.
	 * @param yBubbleRight
	 *            TextView representing label which is containing text for
	 *            value on label right.
	 * @param currResolution
	 *            Int value of currently shown resolution.
	 * @param yHeaderFormat
	 *            String value of value format.
	 * @param isDigital
	 *            Boolean value for deciding if currently showing function is digital or not.
	 * @param digitalOnOffButton
	 * 			  Reference to the ON/OFF button in case of digital functions
	 * @param beforePointButton
	 *            Button which is marking if there is data available before currently selected data point.
	 * @param nextPointButton
	 *            Button which is marking if there is data available after currently selected data point.
	 * @param yLineContainer
	 *            RelativeLayout which holds the left and right bubble for the y line.
	 * @param statVal
	 *            Int representing ID of string resource for header of current
	 *            value.
	 * @param statColor
	 * 		The color of the graph
	 */
	public LineChartView(Context context, TextView xValue, TextView yValue,
			View yLine, TextView yBubbleLeft, TextView yBubbleRight,
			int currResolution, String yHeaderFormat, boolean isDigital, 
			CustomButton digitalOnOffButton, CustomButton beforePointButton, 
			CustomButton nextPointButton, RelativeLayout yLineContainer,
			int statVal, int statColor) {
		super(context, xValue, yValue, yLine, yBubbleLeft, yBubbleRight,
				currResolution, yHeaderFormat, beforePointButton, 
				nextPointButton, yLineContainer, statVal, statColor);
		
		// Both fields are assigned before init() runs at the end of this constructor, because
		// init() reads isDigital to set the step factor.
		this.isDigital = isDigital;
		this.digitalOnOffButton = digitalOnOffButton;
		
		// Digital charts start with the no-data text; prepareChart later hides yValue and shows
		// the ON/OFF button instead.
		if (isDigital) {
			yValue.setText(R.string.IDS_APPSTRING_STATISTIC_NO_DATA);
		}
		
		init();
	}

	/** Common initialization of the components */
	protected void init() {
		super.init();
		
		if (isDigital) {
			stepFactor = 2;
		}
		
		dataset = new XYMultipleSeriesDataset();
		renderer = new XYMultipleSeriesRenderer();
		
		// Resolution codes 1 to 4 are matched here, in both reload threshold methods and in
		// updateBounds(); a new code has to be added to every one of these switches. Any other
		// code leaves the formats, label count and stampResolution untouched here.
		switch (currResolution) {
		case 1:
			xHeaderFormat = "EEE, dd. MMM yyyy HH:mm";
			bubbleDateFormat = "HH:mm";
			
			this.setNumberOfLabels(6);
			// Bucket length in milliseconds: 3,600,000 ms is one hour.
			this.stampResolution = 3600000L;
			break;
		case 2:
			xHeaderFormat = "EEE, dd. MMM yyyy HH:mm";
			bubbleDateFormat = "dd.MMM yy";
			
			this.setNumberOfLabels(7);
			// 86,400,000 ms is one day.
			this.stampResolution = 86400000L;
			break;
		case 3:
			xHeaderFormat = "EEE, dd. MMM yyyy";
			bubbleDateFormat = "MMM yy";
			
			this.setNumberOfLabels(8);
			// 2,678,400,000 ms is 31 days. It exceeds Integer.MAX_VALUE (2,147,483,647), so the
			// literal compiles only with the long suffix.
			this.stampResolution = 2678400000l;
			break;
		case 4:
			xHeaderFormat = "EEE, dd. MMM yyyy";
			bubbleDateFormat = "yyyy";
			
			this.setNumberOfLabels(8);
			// The multiplication is done in long: 2,678,400,000 * 12 = 32,140,800,000 ms, which is
			// 372 days.
			this.stampResolution = 2678400000l * 12;
			break;
		default:
			break;
		}
		
	}

	/**
	 * Prepare reference of the chart.
	 * @see ChartView#prepareChart
	 * 
	 * @param xMin
	 * 				X axes minimum
	 * @param xMax
	 * 				X axes maximum
	 * @param yMin
	 * 				Y axes minimum
	 * @param yMax
	 * 				Y axes maximum
	 * @param margins
	 * 				Margins of the chart
	 * @param showXGrid
	 * 				Whether to show the X Grid
	 * @param showYGrid
	 * 				Whether to show the Y Grid
	 * @param screenWidth
	 * 				Width of the screen
	 */
	@Override
	public void prepareChart(double xMin, double xMax, double yMin,
			double yMax, int[] margins, boolean showXGrid,
			boolean showYGrid, int screenWidth) {
		
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);
		renderer.setMargins(margins);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setShowGridX(showXGrid);
		renderer.setShowGridY(showYGrid);
		renderer.setPointSize(3f);

		// Text height
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				App.getContext().getResources().getDisplayMetrics());
		renderer.setLabelsTextSize(textSize);
		renderer.setLegendTextSize(textSize);
		
		// Zoom is disabled, horizontal pan is enabled
		renderer.setZoomEnabled(false, false);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(true, false);
		
		// Rendering parameters
		renderer.setAntialiasing(true);
		renderer.setInScroll(false);
		renderer.setFitLegend(false);

		// The chart view is built once from dataset and renderer, and later calls only repaint.
		// The view keeps drawing the dataset and renderer it was created with.
		if (chartView == null) {
			chartView = ChartFactory.getLineChartView(currContext, dataset, renderer);
			chartView.setOnGrapicalViewListener(this);
			// Clicks on the chart are turned off; touches reach this view through the listener set
			// below.
			renderer.setClickEnabled(false);
			renderer.setSelectableBuffer(20);
			
			// Disabling h/w accelerator if running on Honeycomb or newer
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The SDK check keeps setLayerType, which exists from API 11, from being called on
				// older devices. Because NewApi is suppressed for the whole class, lint will not
				// report a missing check.
				chartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			chartView.setOnTouchListener(this);
			chartView.setYLabelText(yHeaderFormat);
		} else {
			chartView.repaint();
		}
		
		// digitalOnOffButton is dereferenced in both branches, so it must be non-null even for
		// charts that are not digital.
		if (isDigital) { // Showing ON/OFF button at the top if function is digital
			yValue.setVisibility(View.GONE);
			digitalOnOffButton.setVisibility(View.VISIBLE);
		} else {
			digitalOnOffButton.setVisibility(View.GONE);
			yValue.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the renderer object for the rendering on the chart series.
	 * 
	 * @param index		Index of the renderer
	 * @return Renderer for the new series
	 */
	private XYSeriesRenderer createSeries4Dataset(int index) {
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();

		if (isDigital) {
			seriesRenderer.setColor(App.getColorResource(R.color.green));
			seriesRenderer.setLineWidth(0.1f);
			// Digital series ignore statColor and always draw in green with a 0.1 line width.
			// Analog series get their gradient only after data is added.
			seriesRenderer.setGradientStart(100, App.getColorResource(R.color.green));
			seriesRenderer.setGradientStop(0d, App.getColorResource(R.color.green));
		} else {
			seriesRenderer.setColor(statColor);
			seriesRenderer.setLineWidth(2f);
		}
		
		seriesRenderer.setGradientEnabled(true);
		seriesRenderer.setShowLegendItem(false);
		
		renderer.addSeriesRenderer(index, seriesRenderer);
		
		return seriesRenderer;
	}

	/**
	 * Transforms the TreeMap of data into the XYMultipleSeriesDataset graphical object.
	 * @see ChartView#addData2Chart
	 * 
	 * @param origData
	 * 			Original data to put on the chart
	 * @param filtData
	 * 			The filtered data
	 * @param lastTimeStamp
	 * 			Timestamp of the last received data - needed for incremental update
	 * @param cfg
	 * 			Configuration of the added data
	 * @param highestTimeStamp
	 * 			Timestamp of the youngest data
	 */
	@Override
	public void addData2Chart(Statistic origData, Statistic filtData, 
			long lastTimeStamp, LineChartConfig cfg, long highestTimeStamp) {
		
		TreeMap<Long, Double> filtDataMap = filtData.getValuesUpdateTimestamp();
		
		// Create Series for corresponding dataset
		// Check whether new series starts after old one
		XYSeries newSeries;
		XYSeriesRenderer seriesRenderer;
		int startBefore;
	
		// firstKey() throws NoSuchElementException on an empty map, so filtData must hold at least
		// one value.
		XYSeries tmpSeries = getSeriesStartingBefore(filtDataMap.firstKey());
		
		if (tmpSeries == null) {
			// If no earlier-starting series is found, the new series goes after all existing ones.
			// Otherwise it takes that series' index and shifts it and all later ones right.
			startBefore = dataset.getSeriesCount();
		} else {
			startBefore = getSeriesIdx(tmpSeries);
		}
		
		// Setting configuration for the new series
		seriesRenderer = createSeries4Dataset(startBefore);

		// Taking the last time stamp of all added data
		long lastTimestamp = -1L;
		double yValue, dataValueSum = 0d;
		
		// Adding data to the dataset
		newSeries = new XYSeries("");
		
		for (Map.Entry<Long, Double> newPair : filtDataMap.entrySet()) {
			lastTimestamp = newPair.getKey();
			
			yValue = newPair.getValue();
			
			// yAxisMin and yAxisMax are not reset here, so each added series can only widen the y
			// range kept from earlier calls.
			if (yAxisMax < yValue) {
				yAxisMax = yValue;
			}
			if (yAxisMin > yValue) {
				yAxisMin = yValue;
			}
			
			dataValueSum += yValue;
			
			newSeries.add(lastTimestamp, yValue);
		}
		
		if (!isDigital) {
			seriesRenderer.setGradientStart(100, 
					App.getColorResource(R.color.transparent));
			seriesRenderer.setGradientStop(10, statColor);
		}
		
		// If all values are the same, extend the y range to 0
		if (yAxisMin == yAxisMax) {
			// Example: all values 5 give the range 0 to 5, and all values -3 give -3 to 0. If all
			// values are 0, both bounds stay at 0.
			if (yAxisMin > 0f) {
				yAxisMin = 0f;
			} else {
				yAxisMax = 0f;
			}
		}
		
		renderer.setYAxisMin(yAxisMin);
		renderer.setYAxisMax(yAxisMax);
		
		SimpleSeriesRenderer tmpRenderer;
		
		// If new series starts on the place of some older, overwrite it
		if (dataset.getSeriesCount() > startBefore) {
			// Series are compared by their first x as whole milliseconds. Equal starts mean the
			// incoming data replaces the old series instead of stacking on it.
			long currFirstTimestamp = (long) dataset.getSeriesAt(startBefore).getMinX();
			long thisFirstTimestamp = (long) newSeries.getMinX();
			
			if (currFirstTimestamp == thisFirstTimestamp) {
				dataset.removeSeries(startBefore);
				// After createSeries4Dataset the renderer list is one longer than the series list.
				// Removing the renderer at startBefore makes the counts equal again once addSeries
				// runs below.
				tmpRenderer = renderer.getSeriesRendererAt(startBefore);
				renderer.removeSeriesRenderer(tmpRenderer);
			}
		}
		
		dataset.addSeries(startBefore, newSeries);
		
		// Without a chart view the series is stored, but scrolling, the timestamp updates and the
		// repaint are skipped. These happen only for calls made after prepareChart.
		if (null != chartView) {
			// The parameter lastTimeStamp and the local lastTimestamp differ only in case. A value
			// of -1 means no target was given, so the view scrolls to the newest point just added.
			if (lastTimeStamp == -1L) {
				lastTimeStamp = lastTimestamp;
			}

			// Storing the last timestamp of newly added data
			if (highestTimeStamp == -1L) {
				if (lastTimestamp > this.highestTimestamp) {
					this.highestTimestamp = lastTimestamp;
				}
			} else if (highestTimeStamp > this.highestTimestamp) {
				this.highestTimestamp = highestTimeStamp;
			}
			
			// isReloading is a one-shot flag: the first add after it is set keeps the current
			// scroll position and cursor (scrollChartToTimestamp moves both) and clears the flag.
			if (!isReloading) {
				this.scrollChartToTimestamp(lastTimeStamp);
				this.needManualOnTouch = true;
			} else {
				isReloading = false;
			}
			
			chartView.repaint();
			
			// chartListener must be set before data arrives once a chart view exists.
			chartListener.onPaintFinished(chartView);
		}
	}

	/**
	 * Returns the point (index) at which new value needs to be added.
	 * 
	 * @param timestamp
	 *            Timestamp of the new value
	 * @param series
	 *            Series to which new value belongs
	 * @return Index at which new added value belongs to the series
	 */
	private int findIndex2Add(long timestamp, XYSeries series) {
		int result = 0;

		for (int i = series.getItemCount() - 1; i >= 0; i--) {
			if (series.getX(i) < timestamp) {
				result = i + 1;
				break;
			}
		}

		return result;
	}

	/**
	 * Return the minimal date for identifying whether or not to reload the
	 * data prom the previous side (left).
	 * 
	 * @see ChartView#getReloadThresholdMin
	 * 
	 * @return The minimal date for reload
	 */
	@Override
	public long getReloadThresholdMin(long currTimeMillis) {
		// new DateTime(millis) uses the default time zone, whereas the label methods below work in
		// UTC.
		DateTime retVal = new DateTime(currTimeMillis);

		// Only the day of month changes, plus the hour for code 1; all other fields keep the
		// input's values. Example for code 2: the 17th at 09:30 maps to the 5th at 09:30 of the
		// same month. Days of 25 or less exist in every month, so withDayOfMonth cannot fail here,
		// but a day above 28 would throw in February. Unknown codes return the input unchanged.
		switch (currResolution) {
		case 1:
			retVal = retVal.withDayOfMonth(2).withHourOfDay(12);
			break;
		case 2:
			retVal = retVal.withDayOfMonth(5);
			break;
		case 3:
			retVal = retVal.withDayOfMonth(25);
			break;
		case 4:
			retVal = retVal.withDayOfMonth(25);
			break;
		default:
			break;
		}

		return retVal.getMillis();
	}

	/**
	 * Return the maximal date for identifying whether or not to reload the data
	 * prom the following side (right).
	 * 
	 * @see ChartView#getReloadThresholdMax
	 * 
	 * @return The maximal date for reload
	 */
	@Override
	public long getReloadThresholdMax(long currTimeMillis) {
		DateTime retVal = new DateTime(currTimeMillis);

		// Codes 1 and 2 move to the 25th and codes 3 and 4 to the 5th of the same month; time of
		// day is kept.
		switch (currResolution) {
		case 1:
			retVal = retVal.withDayOfMonth(25);
			break;
		case 2:
			retVal = retVal.withDayOfMonth(25);
			break;
		case 3:
			retVal = retVal.withDayOfMonth(5);
			break;
		case 4:
			retVal = retVal.withDayOfMonth(5);
			break;
		default:
			break;
		}

		return retVal.getMillis();
	}

	/**
	 * Modifies Indicator current value.
	 * 
	 * @see ChartView#updateIndicator
	 * 
	 * @param selectedDp
	 *            Represents the values of currently selected point. Value 0 is
	 *            the x value of the point, value 1 is the value on y axis
	 */
	@Override
	protected void updateIndicator(double[] selectedDp) {
		// X header is always set
		Date currDate = new Date((long) currXTimestamp);
        
        // The header shows currXTimestamp, not selectedDp[0], formatted in UTC with the
        // xHeaderFormat chosen in init().
        DateTime dt = new DateTime(currDate.getTime(), DateTimeZone.UTC);
        DateTimeFormatter dtf = DateTimeFormat.forPattern(this.xHeaderFormat);
        String timeString = dtf.print(dt);
        
        xValue.setText(timeString);
        
        if (isDigital) {
        	if (selectedDp == null) {
        		digitalOnOffButton.setVisibility(View.GONE);
        		yValue.setVisibility(View.VISIBLE);
        	} else {
        		// Only an exact 1 counts as ON; any other value shows the button inactive.
        		digitalOnOffButton.setActive(selectedDp[1] == 1);
        		
        		// The visibility swap happens only while lastDpFound is false; validateDataRanges
        		// sets that flag once a point is found.
        		if (!lastDpFound) {
	        		digitalOnOffButton.setVisibility(View.VISIBLE);
	            	yValue.setVisibility(View.GONE);
        		}
        	}
			
		} else {
			// yHeaderFormat is used as a String.format pattern with one double argument, for
			// example "%.1f". A %d conversion would throw IllegalFormatConversionException.
			String yText =  selectedDp == null ? App.getStringResource(
					R.string.IDS_APPSTRING_STATISTIC_NO_DATA) :
					String.format(yHeaderFormat, selectedDp[1]);
			yValue.setText(yText);
		}
        
        super.setIndicatorHeight(selectedDp);
	}

	/**
	 * @see ChartView#setupMinuteLabels(long, long)
	 * 
	 * @param currMin
	 *            The minimal X value of chart we are time-labeling to
	 * @param currMax
	 *            The maximal X value of chart we are time-labeling to
	 */
	@Override
	protected void setupMinuteLabels(long currMin, long currMax) {
		// Not implemented
	}

	/**
	 * @see ChartView#setupHourLabels(long, long)
	 * 
	 * @param currMin
	 *            The minimal X value of chart we are time-labeling to
	 * @param currMax
	 *            The maximal X value of chart we are time-labeling to
	 */
	@Override
	protected void setupHourLabels(long currMin, long currMax) {
		DateTime currTimestamp = new DateTime(currMin, DateTimeZone.UTC);
		currTimestamp = currTimestamp.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
		
		currTimestamp.toDateTime(DateTimeZone.UTC);
		
		DateTime tmpDate = currTimestamp;

		String timeString = null;
        // Labels start at the top of currMin's hour in UTC, so the first may lie before currMin.
        // They step by 10 minutes, giving 0, 10 ... 50 plus the minute abbreviation, then 0 again
        // at the next hour.
        while (tmpDate.getMillis() < currMax) {
        	timeString = (tmpDate.getMinuteOfHour() % 60) + " " + App.getStringResource(R.string.IDS_APPSTRING_MINUTE_ABBR);
        	this.setXLabel(tmpDate.getMillis(), timeString);
            
        	tmpDate = tmpDate.plusMinutes(10);
        }
	}

	/**
	 * @see ChartView#setupDayLabels(long, long)
	 * 
	 * @param currMin
	 *            The minimal X value of chart we are time-labeling to
	 * @param currMax
	 *            The maximal X value of chart we are time-labeling to
	 */
	@Override
	protected void setupDayLabels(long currMin, long currMax) {
		DateTimeFormatter dtf = DateTimeFormat.forPattern("HH:mm");
        
        // Labels start at UTC midnight of currMin's day and repeat every 4 hours (00:00, 04:00 ...
        // 20:00), so the first may lie before currMin.
        DateMidnight date = new DateMidnight(currMin, DateTimeZone.UTC);
        DateTime tmpDate = date.toDateTime(DateTimeZone.UTC);
        
        String timeString = null;
        while (tmpDate.getMillis() < currMax) {
        	timeString = dtf.print(tmpDate);
        	this.setXLabel(tmpDate.getMillis(), timeString);

        	tmpDate = tmpDate.plusHours(4);
        }
	}

	/**
	 * @see ChartView#setupMonthLabels(long, long)
	 * 
	 * @param currMin
	 *            The minimal X value of chart we are time-labeling to
	 * @param currMax
	 *            The maximal X value of chart we are time-labeling to
	 */
	@Override
	protected void setupMonthLabels(long currMin, long currMax) {
		DateTimeFormatter dtf = DateTimeFormat.forPattern("dd.MM");

		DateMidnight date = new DateMidnight(currMin, DateTimeZone.UTC);
		DateTime tmpDate = date.toDateTime(DateTimeZone.UTC);

		String timeString = null;
		int dayOfMonth, daysInMonth;
		while (tmpDate.getMillis() < currMax) {
			// Example: a 31-day month is labelled on the 5th, 10th, 15th, 20th, 25th and 31st, and
			// the < 30 test skips the 30th. A 30-day month gets the 30th through the last-day
			// test, and a 28-day February ends with the 28th.
			dayOfMonth = tmpDate.getDayOfMonth();
			daysInMonth = tmpDate.dayOfMonth().withMaximumValue().getDayOfMonth();

			// Labelling every fifth day up to the 25th and the last day of the month
			if (dayOfMonth == daysInMonth
					|| (dayOfMonth % 5 == 0 && dayOfMonth < 30)) {
				timeString = dtf.print(tmpDate);
				this.setXLabel(tmpDate.getMillis(), timeString);
			}

			tmpDate = tmpDate.plusDays(1);
		}
	}

	/**
	 * @see ChartView#setupYearLabels(long, long)
	 * 
	 * @param currMin
	 *            The minimal X value of chart we are time-labeling to
	 * @param currMax
	 *          The maximal X value of chart we are time-labeling to      
	 */
	@Override
	protected void setupYearLabels(long currMin, long currMax) {
		DateTimeFormatter dtf = DateTimeFormat.forPattern("MMM");

		DateMidnight date = new DateMidnight(currMin, DateTimeZone.UTC);
		// Starting on the 1st keeps every monthly step on a month boundary. The odd-month test
		// then labels Jan, Mar, May, Jul, Sep and Nov.
		date = date.withDayOfMonth(1);
		
		date.toDateTime(DateTimeZone.UTC);
		
		DateTime tmpDate = date.toDateTime(DateTimeZone.UTC);

		String timeString = null;
		while (tmpDate.getMillis() < currMax) {
			// Labelling only the odd months
			if (tmpDate.getMonthOfYear() % 2 == 1) {
				timeString = dtf.print(tmpDate);
				this.setXLabel(tmpDate.getMillis(), timeString);
			}

			tmpDate = tmpDate.plusMonths(1);
		}
	}

	/**
	 * Returns indices of points closest to the point represented by the
	 * x-coordinate of the touch in data set (Y is irrelevant as it is in
	 * incremental data)
	 * 
	 * @see ChartView#getClosestDpIndizes
	 * 
	 * @param series
	 *            Selected series in which we are searching for data points
	 * @param x
	 *            Current X value of the indicator
	 * @return Indices of data points that are closest to x value (first
	 *         represents older point in series, second represents younger point
	 *         in series)
	 */
	@Override
	protected int[] getClosestDpIndizes(XYSeries series, long x) {
		// Returns null when x lies after the last point or before the first. Example with points
		// at x 10 and 20: x 15 gives {0, 1}, or {0, 0} on a digital chart; x 20 gives {1, 1}; x 5
		// and x 25 give null.
		int[] result = null;

		int hitElIdx = -1;
		
		// If currX doesn't exceed maximal x coordinate of the series
		if (!(x > series.getMaxX())) {
			// Iterate backwards and look for hit
			for (int i = series.getItemCount() - 1; i >= 0; i--) {
				if (series.getX(i) <= x) {
					hitElIdx = i;
					break;
				}
			}
			
			// Found point at which series.getX(i) <= x
			// If same or digital -> one point
			if (hitElIdx != -1) {
				// Digital charts always get a single point, so the earlier point's value holds
				// until the next point instead of being interpolated.
				if (series.getX(hitElIdx) != x &&
						!isDigital) {
					result = new int[] { hitElIdx, hitElIdx + 1 };
				} else {
					result = new int[] { hitElIdx, hitElIdx };
				}
			}
		}

		return result;
	}

	/**
	 * Checks whether currently selected point has value.
	 * 
	 * @see ChartView#validateDataRanges
	 */
	@Override
	protected void validateDataRanges(boolean hasSelectedPoint) {
		boolean hasEarlier = false, hasLater = false;
		
		// Series 0 is taken to hold the earliest timestamps and the last series the latest.
		if (dataset != null && dataset.getSeriesCount() > 0) {
			long minTimeStampOnChart = (long) dataset.getSeriesAt(0).getMinX();
			long maxTimeStampOnChart = (long) dataset.getSeriesAt(dataset
					.getSeriesCount() - 1).getMaxX();
	
			if (currXTimestamp < minTimeStampOnChart) {
				hasEarlier = true;
			} else {
				hasEarlier = false;
			}
	
			if (currXTimestamp > maxTimeStampOnChart) {
				hasLater = true;
			} else {
				hasLater = false;
			}
		}
		
		// lastDpFound makes these views appear only on the change from no point to a found point,
		// not on every call.
		if (hasSelectedPoint && !lastDpFound) {
			yLineContainer.setVisibility(View.VISIBLE);
			beforePointButton.setVisibility(View.VISIBLE);
			nextPointButton.setVisibility(View.VISIBLE);
			lastDpFound = true;
		}

		if (!hasSelectedPoint) {
			yLineContainer.setVisibility(View.GONE);

			// If the cursor is before all data, only "next" stays visible; if it is after all
			// data, only "before"; otherwise both stay visible.
			if (hasEarlier) {
				beforePointButton.setVisibility(View.INVISIBLE);
				nextPointButton.setVisibility(View.VISIBLE);
			} else if (hasLater) {
				beforePointButton.setVisibility(View.VISIBLE);
				nextPointButton.setVisibility(View.INVISIBLE);
			} else {
				beforePointButton.setVisibility(View.VISIBLE);
				nextPointButton.setVisibility(View.VISIBLE);
			}

			// Set no data
			yValue.setText(R.string.IDS_APPSTRING_STATISTIC_NO_DATA);

			lastDpFound = false;
		}
	}

	/**
	 * Calculates value on y value for arbitrary x value. It uses triangular
	 * calculation of point on line [p.x2 - p.x1, p.y2 - p.y1] which includes
	 * point with (x,?), where ? is the value to be be calculated.
	 * 
	 * @see ChartView#getInterpolatedPoint
	 * 
	 * @param series
	 *            Currently selected series
	 * @param indexLeft
	 *            Index of the left point
	 * @param indexRight
	 *            Index of the right point
	 * @param x
	 *            Value on x axes represented by the point (currX)
	 * @return The interpolated point
	 */
	@Override
	protected double[] getInterpolatedPoint(XYSeries series, int indexLeft,
			int indexRight, long x) {
		double[] result;
		
		if (series != null) {
			if (indexRight == series.getItemCount()) {
				// Last point: value of the left point at the given x
				result = new double[] { x, series.getY(indexLeft) };
			} else {
				// x1 must be always smaller than x2
				long x1 = (long) series.getX(indexLeft); 
				long x2 = (long) series.getX(indexRight);
		
				double y1 = series.getY(indexLeft);
				double y2 = series.getY(indexRight);
		
				// y = y1 + (y2 - y1) * (x - x1) / (x2 - x1), example:
				// x1 = 5, y1 = 5, x2 = 10, y2 = 10, x = 7.5 -> y = 7.5
				double val = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
		
				result = new double[] { x, val };
			}
		} else {
			// With no series, the interpolated y is 0.
			result = new double[] { x, 0d };
		}

		return result;
	}

	/**
	 * Sets the proper x axis bounds for this chart depending on the current
	 * resolution.
	 * 
	 * @return false if the resolution is unknown
	 */
	protected boolean updateBounds() {
		boolean changed = true;

		switch (currResolution) {
		case 1:
			// Each resolution recomputes the bounds from the renderer's current left edge.
			this.setupHourBounds((long) renderer.getXAxisMin());
			break;
		case 2:
			this.setupDayBounds((long) renderer.getXAxisMin());
			break;
		case 3:
			this.setupMonthBounds((long) renderer.getXAxisMin());
			break;
		case 4:
			this.setupYearBounds((long) renderer.getXAxisMin());
			break;
		default:
			changed = false;
		}

		return changed;
	}
}
