/*
 * Wheel adapter that shows a run of consecutive days around a base calendar date, one row per day,
 * each row holding a weekday label and a date label. getItem turns the row index into a day
 * offset, applies it to a copy of the calendar and formats the result.
 */
package com.calrovik.app.ui.view.WheelView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.ui.view.WheelView.adapters.AbstractWheelTextAdapter;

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
        // With hastPast true, indexes 0 to 20 map to offsets -10 to +10, so index 10 is the base
        // day; with it false, index 0 is the base day and index 20 is twenty days later.
        int moveDays = hastPast ? index - (daysCount / 2) : index;

        // Cloning keeps the shared base calendar unchanged from row to row.
        Calendar cal = (Calendar) calendar.clone();
        // add moves across month and year boundaries as needed.
        cal.add(Calendar.DAY_OF_YEAR, moveDays);

        View view = super.getItem(index, cachedView, parent);
        TextView weekDayText = (TextView) view.findViewById(R.id.wv_weekday);

        // The base day shows no weekday, and below it the localized today string in blue instead
        // of a date.
        if(moveDays==0)
            weekDayText.setText("");
        else {
            final DateFormat shortdayformatter = new SimpleDateFormat("EEE");
            weekDayText.setText(shortdayformatter.format(cal.getTime()));
        }

        TextView text = (TextView) view.findViewById(R.id.wv_monthday);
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

    @Override
    protected CharSequence getItemText(int index) {
        return "";
    }

    @Override
    public int getItemsCount() {
        // 21 rows: twenty shifted days plus the base day.
        return daysCount+1;
    }
    public int getIndex(int value) {
        return value;
    }

    public int getValue(int index) {
        return index;
    }
}
