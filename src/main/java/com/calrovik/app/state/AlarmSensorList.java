/*
 * Keeps a de-duplicated set of alarm entries built from raw strings, where one string may hold
 * several entries separated by '|'. updateList adds parsed entries to those already held, so
 * entries build up across calls and equal ones merge. getEntries returns them as a newly sorted
 * list, newest first.
 */
package com.calrovik.app.state;

import com.calrovik.app.LoxLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmSensorList implements Serializable {
    private static final long serialVersionUID = 1168247383618703175L;

    private Set<AlarmSensorEntry> mEntries = new HashSet<>();

    public AlarmSensorList() {
    }

    public void updateList(List<String> items) {
        splitInput(items);
        List<AlarmSensorEntry> entries = getEntries();
        // Rebuilding the set from the sorted list keeps the same entries; a HashSet does not keep
        // the order.
        mEntries = new HashSet<>(entries);
    }

    private void splitInput(List<String> items) {
        for (String item : items)
            if (!item.equals("")) {
                // split drops trailing empty strings, so an item made only of '|' gives zero parts
                // and reaches the else branch.
                String[] subItems = item.split("\\|");
                if (subItems.length > 0)
                    for (String subItem : subItems)
                        try {
                            // A part that fails to parse is logged and skipped; the remaining
                            // parts are still processed.
                            AlarmSensorEntry entry = new AlarmSensorEntry(subItem);
                            mEntries.add(entry);
                        } catch (Exception e) {
                            LoxLog.e(this, "Entry could not be created '" + subItem + "'");
                        }
                else
                    try {
                        AlarmSensorEntry entry = new AlarmSensorEntry(item);
                        mEntries.add(entry);
                    } catch (Exception e) {
                        LoxLog.e(this, "Entry could not be created '" + item + "'");
                    }
            }
    }

    public List<AlarmSensorEntry> getEntries() {
        List<AlarmSensorEntry> tmpList = new ArrayList<>(mEntries);
        Collections.sort(tmpList, new AlarmSensorEntry.AlarmSensorEntryComparator());
        return new ArrayList<>(tmpList);
    }

}
