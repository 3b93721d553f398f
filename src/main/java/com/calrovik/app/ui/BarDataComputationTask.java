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
 * Converts a Statistic's cumulative meter readings into per-interval consumption sums, keyed by
 * each interval's start. The work runs off the UI thread, and the result is handed to the
 * listener.
 */
public class BarDataComputationTask extends AsyncTask<Statistic, Void, Statistic> {
	
	private IChartComputationListener listener;
	private long step;
	private long startTime;
	
	public BarDataComputationTask(int resolution, long first, double val, IChartComputationListener lis) {
		super();
		this.listener = lis;
		
		DateTime startDate = new DateTime(first, DateTimeZone.UTC);
		
		DateTime firstDate;
		
		// Resolution 0 to 3 sets the step length and floors the start to that unit in UTC. Any
		// other value keeps the raw timestamp.
		switch(resolution){
			
			case 0: // 1 min scale
				
				this.step = 1000 * 60 * 1;
				
				firstDate = new DateTime(first, DateTimeZone.UTC);
				firstDate = firstDate.minuteOfHour().roundFloorCopy();
				firstDate.toDateTime(DateTimeZone.UTC);
				
				break;
				
    		case 1: // 1 h scale
    			
    			this.step = 1000 * 60 * 60;
    			
    			firstDate = new DateTime(first, DateTimeZone.UTC);
    			firstDate = firstDate.hourOfDay().roundFloorCopy();
    			firstDate.toDateTime(DateTimeZone.UTC);
    			
    			break;
    			
    		case 2: // 1 day scale
    			
    			// This is a fixed 86,400,000 ms. UTC days have no daylight-saving shifts, so every
    			// day bar has the same length.
    			this.step = 1000 * 60 * 60 * 24;
    			
    			firstDate = new DateMidnight(first, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC);
    			
    			break;
    			
    		case 3:  // 1 month scale, variable length
    			
    			// A step of -1 marks month mode. Months run 28 to 31 days, so there is no fixed
    			// step, and the whole series is treated as one interval.
    			this.step = -1;
    			// A reading on the 17th at 14:05 becomes the 1st at 00:00 UTC.
    			firstDate =  new DateMidnight(first, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC).dayOfMonth().setCopy(1);
    			firstDate.toDateTime(DateTimeZone.UTC);
    			
    			break;
    			
    		default:
    			
    			firstDate = new DateTime(first, DateTimeZone.UTC);
    			break;
		}
		
		startTime = firstDate.getMillis();
	}
	
	/**
	 * The input map must not be empty, because lastKey() throws NoSuchElementException on an empty
	 * TreeMap.
	 */
	@Override
	protected Statistic doInBackground(Statistic... params) {
		
		Statistic stat = params[0];

		// Get the original values
		TreeMap<Long, Double> tmp = stat.getValuesUpdateTimestamp();
        TreeMap<Long, Double> returnMap = new TreeMap<Long, Double>();
		
		long intervalLimit;
		
		// Sum up the differences between consecutive values.
		// A decrease of more than 5% is treated as a counter reset
		double sum = 0;
		Datapoint lastDp = null;
		Datapoint currDp = null;
		
		// A TreeMap's keys and values iterate in the same ascending key order, so index i pairs
		// each stamp with its value.
		Long[] keyList = tmp.keySet().toArray(new Long[tmp.size()]);
		Double[] valueList = tmp.values().toArray(new Double[tmp.size()]);
		
		long currStamp = 0;
		
		if(step == -1){
			
			intervalLimit = tmp.lastKey();
			
		}else{
			
			intervalLimit = startTime + step;
		
		}
		
        for(int i=0;i<keyList.length;i++){
        	currDp = new Datapoint(keyList[i], valueList[i]);
        	currStamp = keyList[i];
        
        	// The first reading only sets the baseline. Readings past the limit add no difference.
        	if(lastDp != null && currDp.getKey() <= intervalLimit){
        		
        		// The difference is added to the sum, or the new value itself after a counter reset
        		double diff = currDp.getValue() - lastDp.getValue();
        		
        		
        		if(diff < 0){
        			
        			// Drops are measured against the previous reading. From 100 to 90 is -10%,
        			// which counts as a reset, so 90 is added. From 100 to 97 is -3%, which is
        			// ignored and adds nothing.
        			double percentage = diff / lastDp.getValue() * 100.0;
        			
        			if(Math.abs(percentage) > 5){
        				
        				sum = sum + currDp.getValue();
        				
        			}
        			
        		}else{
        			
        			sum = sum + diff;
        			
        		}
        	}
        	
			// A reading at or after the limit closes the current interval.
			if(currStamp >= intervalLimit){
				
				// The interval limit is reached
				
				if (sum > 0 && currStamp == intervalLimit){
					// Update immediately
					returnMap.put(startTime, sum);
				
				}else if(currStamp > intervalLimit - step){
					
					// The current stamp lies beyond the limit, store the sum for the previous interval
					
					long tmpStamp = (intervalLimit - step);
					
					// An interval that already has an entry keeps its first sum.
					if(returnMap.get(tmpStamp) == null){
						
						if(sum > 0){
							
							returnMap.put(tmpStamp, sum);
						
						}
						
						// Move back a step in order to take the previous datapoint again
						if(lastDp != null){
							
							i--; // Go back a step
							currDp = lastDp;
							
						}
						
						
					}
					
				}
				
				// Update the start time
				startTime = intervalLimit;
				
				// The loop advances one step per pass. A gap of several steps walks the limit
				// forward, and intervals with a zero sum get no entry.
				intervalLimit = intervalLimit + step;
				
				// Months have a variable interval size, so the sum is not reset for them
				if (step != -1){
					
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
				
				// In month mode the leftover is keyed to the 1st of the month that contains the
				// limit.
				DateTime tmpMonth = new DateMidnight(intervalLimit, DateTimeZone.UTC).toDateTime(DateTimeZone.UTC);
				tmpMonth = tmpMonth.dayOfMonth().setCopy(1);
				tmpMonth.toDateTime(DateTimeZone.UTC);
				returnMap.put(tmpMonth.getMillis(), sum);

			}else{
				
				returnMap.put(startTime, sum);
				
			}
		}
		
		// The statistic's values are replaced, and the same object is returned.
		stat.setValuesUpdateTimestamp(returnMap);
		
		return stat;
	}
	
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
        	
			case 0: // 1 min scale
				
				firstDate = new DateTime(stamp, DateTimeZone.UTC);
				firstDate = firstDate.minuteOfHour().roundFloorCopy();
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
       			break;
		}

		return firstDate.getMillis();
		
	}

}
