/*
 * Turns a statistic's timestamped values into a step-shaped series on a background thread and
 * hands the result to a listener on the UI thread. doInBackground replaces the Statistic's value
 * map with the stepped map and returns the same Statistic object. onPostExecute then passes it to
 * the listener given to the constructor.
 */
package com.calrovik.app.ui;

import android.os.AsyncTask;

import com.calrovik.app.Statistic;

import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class StepDataComputationTask extends AsyncTask<Statistic, Void, Statistic> {

	private IChartComputationListener listener;
	private long step;
	private long startTime;
	
	public StepDataComputationTask(int resolution, long firstKey, double firstVal, IChartComputationListener listener, LineChartConfig config){
		this.listener = listener;
		// firstKey is read as epoch milliseconds in UTC, so startTime equals firstKey.
		DateTime firstDate = new DateTime(firstKey, DateTimeZone.UTC);			
		step = config.getStep();
		startTime = firstDate.getMillis();
	}
	
	@Override
	protected Statistic doInBackground(Statistic... params) {
		Statistic stat = params[0];
		TreeMap<Long, Double> tmp = stat.getValuesUpdateTimestamp();
		TreeMap<Long, Double> returnMap = new TreeMap<Long, Double>();
		
		long currStamp = 0;
		double currVal;
		
		// Placeholder; only read once a previous value exists.
		double lastVal = -1.0;
		// The TreeMap's key and value views iterate in the same ascending key order, so index i of
		// both arrays belongs to the same entry.
		Long[] keyList = tmp.keySet().toArray(new Long[tmp.size()]);
		Double[] valueList = tmp.values().toArray(new Double[tmp.size()]);
		for (int i = 0; i < keyList.length; i++) {
			currStamp = keyList[i];
			currVal = valueList[i];			
			// repeat the previous value just before the new timestamp to form a step
			if (i > 0){
				// Example: {1000: 5.0, 2000: 8.0} becomes {1000: 5.0, 1999: 5.0, 2000: 8.0},
				// holding the old value flat until one millisecond before the jump.
				returnMap.put(currStamp - 1, lastVal);
			}
			returnMap.put(currStamp, currVal);
			
			lastVal = currVal;
		}

		// The stepped map replaces the original on the passed Statistic, so the caller's object is
		// changed as well as returned.
		stat.setValuesUpdateTimestamp(returnMap);		
		return stat;
	}

	@Override
	protected void onPostExecute(Statistic result) {
		super.onPostExecute(result);
		this.listener.onComputationFinished(result);
	}

}
