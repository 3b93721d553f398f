/*
 * Reduces a Statistic's timestamped values to one averaged point per step-sized interval on a
 * background thread. It then hands the same Statistic, with its map replaced, to a listener on the
 * UI thread. The constructor aligns the start time to the resolution and takes the step from a
 * LineChartConfig, so both must match the data.
 */
package com.calrovik.app.ui;

import android.os.AsyncTask;

import com.calrovik.app.Statistic;
import com.calrovik.app.util.Datapoint;

import java.util.TreeMap;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class LineDataComputationTask extends AsyncTask<Statistic, Void, Statistic>
{

	private long startTime;
	private long step;
	private IChartComputationListener listener;
	
	public LineDataComputationTask(int currResolution, long startTime, double v, IChartComputationListener listener, LineChartConfig config)
	{
		this.listener = listener;
		step = config.getStep();
		DateTime dt; 
		// Resolution 1 truncates to the whole minute, 2 to the ten-minute mark, and 3 or 4 to UTC
		// midnight; for example, 12:37:45.123 UTC becomes 12:37:00 or 12:30:00.
		switch (currResolution) 
		{
		case 1:

			dt =  new DateTime(startTime,DateTimeZone.UTC);

			dt = dt.withMillisOfSecond(0).withSecondOfMinute(0);
			
			dt.toDateTime(DateTimeZone.UTC);
			break;
		case 2:

			dt =  new DateTime(startTime,DateTimeZone.UTC);

			dt = dt.withMillisOfSecond(0).withSecondOfMinute(0);

			int minute =  dt.getMinuteOfHour();
			
			dt = dt.withMinuteOfHour(minute - (minute % 10));
			
			dt.toDateTime(DateTimeZone.UTC);
			break;
		case 3:
			dt =  new DateMidnight(startTime, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC);
			break;
		case 4:
			dt =  new DateMidnight(startTime, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC);
			break;
		default:
			dt =  new DateTime(startTime,DateTimeZone.UTC);
			break;
		}
		this.startTime = dt.getMillis();
	}

	@Override
	protected Statistic doInBackground(Statistic... params) 
	{
		Statistic stat = params[0];
		TreeMap<Long, Double> tmp = stat.getValuesUpdateTimestamp();
		TreeMap<Long, Double> returnMap = new TreeMap<Long, Double>();

		double currSum = 0;
		long intervalLimit = startTime + step;
		int counter = 0;
		int factor = 1;
		Datapoint currDp = null;

		// Parallel arrays let interpolation read the previous key and value.
		Long[] keyList = tmp.keySet().toArray(new Long[tmp.size()]);
		Double[] valueList = tmp.values().toArray(new Double[tmp.size()]);

		for (int i = 0; i < keyList.length; i++) 
		{
			currDp = new Datapoint(keyList[i], valueList[i]);

			long currStamp = keyList[i];

			// The first timestamp must be before startTime + 2 * step; otherwise i-1 is -1 and
			// the array read throws.
			while(currStamp >= intervalLimit)
			{
				if(counter > 0)
				{
					// Close the interval that ends at intervalLimit.
					returnMap.put(intervalLimit - step, currSum/counter);
					counter = 0;
					currSum = 0;
				}

				// Only an interval without values gets an interpolated point at its start.
				if(currStamp >= intervalLimit + step)
				{
					long x1 = keyList[i-1];
					long x2 = keyList[i];
					double y1 = valueList[i-1];
					double y2 = valueList[i];
					long x = intervalLimit;

					// Linear interpolation: with samples (100000, 2.0) and (1900000, 8.0), a
					// 600000 step and start 0, the empty interval at 600000 gets about 3.67 and
					// the one at 1200000 about 5.67.
					double val = y1+(((y2-y1)*(x-x1))/(x2-x1));

					//put interpolated value
					returnMap.put(intervalLimit, val);
				}
				
				//increment dates and interpolation factor
				intervalLimit += step;
				factor++;
			}

			if(currStamp == intervalLimit)
			{
				returnMap.put(intervalLimit - (step * factor), currSum/counter);

				counter = 0;
				currSum = 0;
				factor = 1;
				intervalLimit += step;
			}

			counter++;
			currSum += currDp.getValue();
		}

		// Averages whatever is left in the open interval under that interval's start key.
		if(counter > 0)
		{
			returnMap.put(intervalLimit - step,currSum/counter);
		}
		// The last raw sample is added unchanged so the line reaches the final timestamp. With
		// values 1, 3 and 5 at 100000, 300000 and 700000 and a 600000 step, the result is 0 to
		// 2.0, 600000 to 5.0 and 700000 to 5.0.
		if(currDp != null)
		{
			returnMap.put(currDp.getKey(),currDp.getValue());
		}

		stat.setValuesUpdateTimestamp(returnMap);
		return stat;
	}

	@Override
	protected void onPostExecute(Statistic result) {
		super.onPostExecute(result);
		
		listener.onComputationFinished(result);
	}
}
