/*
 * Renders a tracker element's log as one table per day. The action state's text is split on "|"
 * into entries that each start with a yyyy-MM-dd date. The entries are grouped by date and the
 * dates are sorted with the shared date comparator. Each day then gets a bold header followed by a
 * StateTable with one row per entry, pairing a formatted time with the action text. The view is
 * rebuilt from scratch on every qualifying update. The subscribed plain state is received but not
 * used.
 */
package com.calrovik.app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionTracker;
import com.calrovik.app.helper.ComparisonHelper;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.StateTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class BFTrackerActivity extends BFBaseActivity {

	private BlockfunctionTracker mFunction;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mFunction = (BlockfunctionTracker) getBaseFunction();
        
        prepareUI();
        
        if (mFunction != null) {
			setTitleText(mFunction.getElementName());
		}
        
        setIcon(R.drawable.tracker_big);
    }
    
    private void prepareUI() {
		updateHeader();
	}

	@Override
	protected void init() {
		stateUUIDs.add(mFunction.uuidAction);
		stateUUIDs.add(mFunction.uuidState);
	}

	
	@Override
    public void onStateChanged(Map<String, StateValue> states) {
		if(states.containsKey(mFunction.uuidAction)) {
			final StateValue stateAction = states.get(mFunction.uuidAction);
			// Only text longer than 19 characters with at least one text entry is rendered;
			// shorter or entry-less updates leave the current view untouched.
			if (stateAction.text != null && stateAction.text.length() > 19 && stateAction.textEntries.size() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateStateText(stateAction.text);
					}
				});
			}
		}
		
		if(states.containsKey(mFunction.uuidState)) {
		}
	}

    private void updateHeader()
    {
    }
	
	private void updateStateText(String stateString)
    {
		// Clears the previous tables so each update replaces the whole log rather than appending
		// to it.
		removeAllViews();

    	Map<LocalDate, List<String>> entries = new HashMap<LocalDate, List<String>>();
    	
    	/*
    	 * Add Child entries to the entries map
    	 */
    	String[] lines = stateString.split("\\|");
    	// Arrays.asList is backed by the array, so reversing the list reverses lines in place and
    	// the loop below walks entries in reverse of their received order.
    	Collections.reverse(Arrays.asList(lines));
    	for (String line : lines) {
    		// A line needs more than 11 characters: 10 for the date, one separator and at least
    		// one character of action.
    		if (line.length() <= 11) {
    			continue;
    		}
    		String lineDate = line.substring(0, 10);
    		String lineAction = line.substring(11);
    		
    		LocalDate date;
    		
			try {
				date = LocalDate.parse(lineDate, DateTimeFormat.forPattern("yyyy-MM-dd"));
			} catch (java.lang.IllegalArgumentException e) {
				LoxLog.e(this, "Couldn't process tracker entry because it had no valid date ... line was: " + line);
				continue;
			}
			
			// Within a day, actions keep the reversed order they were read in.
			if (!entries.containsKey(date)) {
				entries.put(date, new ArrayList<String>());
			}
			entries.get(date).add(lineAction);
			LoxLog.e(this, "txt = " + lineAction);
    	}
    	
    	/*
    	 * Get sorted dates
    	 */
    	List<LocalDate> dates = new ArrayList<LocalDate>(entries.keySet());
    	// The day order comes from the comparator, while each day's rows keep insertion order.
    	Collections.sort(dates, new ComparisonHelper.LocalDateComparator());
    	
    	for (LocalDate day : dates) {
			TextView tmpHeader = new TextView(this);
			tmpHeader.setTextAppearance(this, android.R.style.TextAppearance_Small);
			tmpHeader.setTypeface(Typeface.DEFAULT_BOLD);
			// Header and row times use the locale's medium date and time formats, so the display
			// differs from the raw yyyy-MM-dd and HH:mm:ss text.
			tmpHeader.setText(day.toString(DateTimeFormat.mediumDate()));
			tmpHeader.setTextColor(Color.WHITE);
			
			addView(tmpHeader);
			
			
			StateTable tmpStateTable = new StateTable(this);
			
			/*
			 * Add rows
			 */
			for (String entry : entries.get(day)) {
				// Each action must start with an HH:mm:ss time and one separator character; the
				// text from index 9 on is shown. Entries without this are logged and skipped.
				if (entry.length() < 9) {
					LoxLog.e(this, "Couldn't process tracker entry because it had no valid time ... entry was: " + entry);
					continue;
				}
				LocalTime time;
				try {
					time = LocalTime.parse(entry.substring(0, 8), DateTimeFormat.forPattern("HH:mm:ss"));
				} catch (java.lang.IllegalArgumentException e) {
					LoxLog.e(this, "Couldn't process tracker entry because it had no valid time ... entry was: " + entry);
					continue;
				}
				String lineAction = entry.substring(9);
				
				// Both branches pass the same two cell texts; they differ only in the weight
				// array, which has three entries when the action contains a colon and two
				// otherwise.
				if (lineAction.contains(":")) {
					tmpStateTable.addRow(new String[]{time.toString(DateTimeFormat.mediumTime()), lineAction}, new int[]{5, 3, 3});
				} else {
					tmpStateTable.addRow(new String[]{time.toString(DateTimeFormat.mediumTime()), entry.substring(9)}, new int[]{5, 3});
				}
			}
			
			addView(tmpStateTable);
		}
    }
}
