/*
 * Derives a LineChartConfig, the x-axis length and the step in milliseconds, from a time
 * resolution and a stat value. It also writes the datapoint count into StatisticDefinitions as
 * shared static state. The work runs in the constructor, and build only returns the result.
 */
package com.calrovik.app.ui;

import com.calrovik.app.LoxLog;
import com.calrovik.app.definition.StatisticDefinitions;

import java.util.Calendar;
import java.util.TreeMap;

public class LineChartViewBuilder 
{
	private int divisor;

	private int currStatValue;

	private TreeMap<Long, Double> statMap;

	private LineChartConfig chartConfig;
	
	public LineChartViewBuilder(int currentTimeSelectorId, int statValue, TreeMap<Long, Double> clonedMap) {
		currStatValue = statValue;
		statMap = clonedMap;
		chartConfig = new LineChartConfig();

		computeStatisticData(currentTimeSelectorId);
	}

	private void computeStatisticData(int currResolution)
	{
		getDisplayInterval();
		switch (currResolution) 
		{
		case 1:
			getHourResolution();
			break;
		case 2:
			getDayResolution();
			break;
		case 3:
			getMonthResolution();
			break;
		case 4:
			getMonthResolution();
			break;
		default:
			break;
		}
	}

	// minutes between two displayed values
	private void getDisplayInterval()
	{
		// Stat values outside 1 to 6 leave the divisor at zero.
		switch (currStatValue) 
		{
		case 1:
		case 2:
			divisor = 1;
			break;
		case 3:
			divisor = 5;
			break;
		case 4:
			divisor = 10;
			break;
		case 5:
			divisor = 30;
			break;
		case 6:
			divisor = 60;
			break;
		default:
			break;
		}
	}


	private void getHourResolution()
	{
		int tmpStep = divisor * 60;
		StatisticDefinitions.setLineDatapointMinute(tmpStep);
		chartConfig.setxMaxValue(tmpStep);

		chartConfig.setStep(tmpStep);
	}

	private void getDayResolution()
	{
		// Day charts use at least ten minutes per point: divisor 5 becomes 10, giving a 600 s step
		// and 144 points, while divisor 30 gives 1800 s and 48 points.
		int divisorTmp = divisor < 10 ? 10 : divisor;

		int tmpStep = divisorTmp * 60;

		divisorTmp = 1440/divisorTmp;

		StatisticDefinitions.setLineDatapointDay(divisorTmp);
		chartConfig.setxMaxValue(divisorTmp);
		chartConfig.setStep(tmpStep);
	}

	private void getMonthResolution()
	{
		// Needs a non-empty map, since TreeMap.firstKey throws otherwise; the month length comes
		// from the first timestamp, read in the default time zone.
		long firstStamp = statMap.firstKey();


		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(firstStamp);

		int monthMaxDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);

		StatisticDefinitions.setLineDatapointMonth(monthMaxDays);
		chartConfig.setxMaxValue(monthMaxDays);
		chartConfig.setStep(86400);
		LoxLog.d(this, "step = " + chartConfig.getStep());
	}

	public LineChartConfig build()
	{
		return chartConfig;
	}
}
