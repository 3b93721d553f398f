/*
 * Wheel adapter listing consecutive days around a base calendar date, one row per day with a
 * weekday label and a date label. Each row index becomes a day offset applied to a copy of the
 * calendar, and the row shows that date in the default medium format.
 */
package com.calrovik.app.ui.view.WheelView.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovik.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DayArrayAdapter extends AbstractWheelTextAdapter {

    private final int daysCount = 20;
    Calendar calendar;
    private boolean hastPast = true;

    public DayArrayAdapter(Context context,Calendar calendar,boolean hasPast) {
           super(context, R.layout.wheelview_day_item, 0);
           this.calendar = calendar;
           this.hastPast = hasPast;
           setItemTextResource(R.id.wv_monthday);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // With hastPast true, index 0 gives -10 days, index 10 the base day and index 20 +10; with
        // it false, the offset equals the index.
        int moveDays = hastPast ? index - (daysCount / 2) : index;

        // The clone leaves the base calendar untouched for the other rows.
        Calendar cal = (Calendar) calendar.clone();
        // add moves the day and carries over into the adjacent year when needed.
        cal.add(Calendar.DAY_OF_YEAR, moveDays);

        View view = super.getItem(index, cachedView, parent);
        TextView weekDayText = (TextView) view.findViewById(R.id.wv_weekday);

        if(moveDays==0)
            weekDayText.setText("");
        else {
            final DateFormat shortdayformatter = new SimpleDateFormat("EEE");
            weekDayText.setText(shortdayformatter.format(cal.getTime()));
        }

        TextView text = (TextView) view.findViewById(R.id.wv_monthday);
        // The base day is marked with the localized today string in blue; every other row shows
        // its date in near-black.
        if(moveDays==0){
            text.setText(R.string.IDS_APPSTRING_APP_TODAY);
            text.setTextColor(Color.rgb(0,0,240));
        }
        else{
            final DateFormat shortDateformatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
            text.setText(shortDateformatter.format(cal.getTime()));
            text.setTextColor(Color.rgb(17,17,17));
        }
        return view;
    }

    /**
     * Always empty; getItem sets the visible texts itself after the superclass builds the view.
     */
    @Override
    protected CharSequence getItemText(int index) {
        return "";
    }

    @Override
    public int getItemsCount() {
        return daysCount+1;
    }
    /**
     * Index and value are the same, so a row index equals its day offset only when hastPast is
     * false.
     */
    public int getIndex(int value) {
        return value;
    }

    public int getValue(int index) {
        return index;
    }
}
