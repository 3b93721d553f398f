package com.calrovik.app.ui;

import android.os.AsyncTask;

import com.calrovik.app.LoxLog;
import com.calrovik.app.Statistic;
import com.calrovik.app.util.Datapoint;

import java.util.TreeMap;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Totals the consumption of several month Statistics into a single value, keyed at the first day
 * of the year of the first key.
 */
public class BarDataYearComputationTask extends AsyncTask<Statistic, Void, Statistic> {
	
	private IChartComputationListener listener;
	private long step;
	private long startTime;
	private int noMonth;
	private double yearSum;
	private long firstKey;
	
	/**
	 * noOfMonthInYear must not exceed the number of Statistics passed to execute(). Otherwise
	 * params[j] throws ArrayIndexOutOfBoundsException.
	 */
	public BarDataYearComputationTask(int resolution, long first, double val, IChartComputationListener lis, int noOfMonthInYear) {
		super();
		this.listener = lis;
		// Only the year of firstKey matters for the result key.
		this.firstKey = first;
		this.yearSum = 0;
		this.noMonth = noOfMonthInYear;
		
		DateTime firstDate = new DateTime(first);
		
		switch(resolution){
			
    		case 3:  // 1 month scale
    			
    			this.step = -1;
    			// Month resolution floors the start to the 1st at 00:00 UTC and uses -1 as the
    			// step marker.
    			firstDate =  new DateMidnight(first, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC).dayOfMonth().setCopy(1);
    			firstDate.toDateTime(DateTimeZone.UTC);
    			
    			break;
    			
    		default:
    			
    			break;
		}
		
		startTime = firstDate.getMillis();
	}
	
	/**
	 * Each month's series must be non-empty, since lastKey() throws on an empty TreeMap.
	 */
	@Override
	protected Statistic doInBackground(Statistic... params) {
		
		for(int j=0;j<this.noMonth;j++){
			
			Statistic stat = params[j];

			// Get the original values
			TreeMap<Long, Double> tmp = stat.getValuesUpdateTimestamp();
	        TreeMap<Long, Double> returnMap = new TreeMap<Long, Double>();
			
			long intervalLimit;
			
			// Sum up the differences between consecutive values.
			// A decrease of more than 5% is treated as a counter reset
			double sum = 0;
			Datapoint lastDp = null;
			Datapoint currDp = null;
			
			
	        // In month mode each month's readings form one interval ending at its last reading.
	        if(step == -1){
	        	// No fixed intervals, sum up all values of the month
	        	intervalLimit = tmp.lastKey();
	        	
	        }else{
	        	
	        	intervalLimit = startTime + step;
	        	
	        }
			
			Long[] keyList = tmp.keySet().toArray(new Long[tmp.size()]);
			Double[] valueList = tmp.values().toArray(new Double[tmp.size()]);
			
			long currStamp = 0;
			
	        for(int i=0;i<keyList.length;i++){
	        	currDp = new Datapoint(keyList[i], valueList[i]);
	        	currStamp = keyList[i];
	        
	        	// Every consecutive difference counts here, with no limit check.
	        	if(lastDp != null){
	        		
	        		// The difference is added to the sum, or the new value itself after a counter reset
	        		double diff = currDp.getValue() - lastDp.getValue();
	        		
	        		
	        		// A drop of more than 5% from the previous reading is a counter reset, and the
	        		// new value is added whole.
	        		if(diff < 0){
	        			
	        			double percentage = diff / lastDp.getValue() * 100.0;
	        			
	        			if(Math.abs(percentage) > 5){
	        				
	        				sum = sum + currDp.getValue();
	        				
	        			}
	        			
	        		}else{
	        			
	        			sum = sum + diff;
	        			
	        		}
	        	}
	        	
				if(currStamp >= intervalLimit){
					
					// The interval limit is reached
					
					if (sum > 0){
						// Update immediately
						returnMap.put(startTime, sum);
					
					}
					
					// Update the start time
					startTime = intervalLimit;
					// Increase the limit
					intervalLimit = intervalLimit + step;
					
					if (step > 0){
						
						sum = 0; // Reset the sum
						
						// Process this datapoint again for the next interval
						i--;
					}
					
				}
				
				// Remember the datapoint to compute the next difference
				lastDp = new Datapoint(currDp.getKey(), currDp.getValue());
		
	        }
	        // If there is more sum left outside of a step interval, add that value
	        if(sum>0){

				if(step == -1){
					
					DateTime tmpMonth = new DateMidnight(intervalLimit, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC);
					tmpMonth = tmpMonth.dayOfMonth().setCopy(1);
					tmpMonth.toDateTime(DateTimeZone.UTC);
					returnMap.put(tmpMonth.getMillis(), sum);

				}else{
					
					returnMap.put(startTime, sum);
					
				}
				
				// Only months with a positive sum add to the yearly total.
				yearSum+=sum;
				
			}
		
		}
		// Create a new Statistic holding the sum of the whole year
		Statistic yearStat = new Statistic();
		TreeMap<Long, Double> map = new TreeMap<Long, Double>();
		// This gives January 1st at 00:00 UTC of firstKey's year.
		DateTime yearStamp = new DateMidnight(firstKey, DateTimeZone.UTC).toDateTime();
		yearStamp = yearStamp.dayOfYear().setCopy(1);
		yearStamp.toDateTime(DateTimeZone.UTC);
		map.put(yearStamp.getMillis(), yearSum);
		yearStat.setValuesUpdateTimestamp(map);
		// The input statistics keep their values, and a new Statistic holding one entry is
		// returned.
		return yearStat;
	}
	
	/**
	 * Runs on the UI thread, and the listener must not be null.
	 */
	@Override
	protected void onPostExecute(Statistic stat){
		super.onPostExecute(stat);
		listener.onComputationFinished(stat);
	}
	
	public void setStatVal(int statValue){
		
	}
	
	private long adaptTimestamp(long stamp, int res){
		
		DateTime firstDate = null;
		DateTime startDate = null;
		
		switch(res){
        	
			case 0: // rounded down to the hour
				
				firstDate = new DateTime(stamp, DateTimeZone.UTC);
				firstDate = firstDate.hourOfDay().roundFloorCopy();
				firstDate.toDateTime(DateTimeZone.UTC);
				
				break;
				
    		case 1: // 1 h scale
    			
    			startDate = new DateTime(stamp, DateTimeZone.UTC);
    			firstDate = new DateTime(stamp,DateTimeZone.UTC);
    			firstDate = startDate.hourOfDay().roundFloorCopy();
    			firstDate.toDateTime(DateTimeZone.UTC);
    			
    			break;
    			
    		case 2: // 1 day scale
    			
    			firstDate = new DateMidnight(stamp, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC);
    			LoxLog.e(this, "firstDate = " + firstDate);
    			break;
    			
    		case 3: // 1 month scale
    			
    			firstDate =  new DateMidnight(stamp, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC).dayOfMonth().setCopy(1);
    			firstDate.toDateTime(DateTimeZone.UTC);
    			break;
    			
       		default: 
				
       			firstDate = new DateTime(stamp, DateTimeZone.UTC);
		}

		return firstDate.getMillis();
		
	}

}
