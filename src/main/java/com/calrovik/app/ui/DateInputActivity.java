/*
 * Edits one date-time value with a date picker and a time picker, then reports it to ViewManager
 * under the id the screen was opened with. onCreate reads the id, title, message and starting
 * value from the intent extras and seeds both pickers from that value. Each picker callback then
 * replaces only its own half of mDate. A click hands the current value back and closes the screen.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.DatePickerView;
import com.calrovik.app.ui.view.TimePickerView;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class DateInputActivity extends BaseActivity implements View.OnClickListener, DatePickerView.DatePickerEventListener, TimePickerView.TimePickerEventListener
{
    private int mId;

    private LocalDateTime mDate;

    private DatePickerView mDatePicker;
    private TimePickerView mTimePicker;

    private CustomButton mSaveButton;
    private String mTitleString;
    private String mMessageString;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        mId = extras.getInt("id");
        mTitleString = extras.getString("title");
        mMessageString = extras.getString("message");
        mDate = (LocalDateTime)extras.getSerializable("date");

        if (mDate == null)
        {
            // With no date passed in, start from the current local time with seconds and millis
            // cleared, so mDate holds whole minutes just as the time picker does.
            mDate = new LocalDateTime().withSecondOfMinute(0).withMillisOfSecond(0);
        }

        setContentView(R.layout.activity_dateinput);

        ((TextView)findViewById(R.id.dateinput_info1)).setText(mMessageString);

        mDatePicker = (DatePickerView)findViewById(R.id.dateinput_datepicker);
        mDatePicker.setDate(mDate.toLocalDate());
        mDatePicker.setDatePickerEventListener(this);

        mTimePicker = (TimePickerView)findViewById(R.id.dateinput_timepicker);
        // For example, 14:35 is passed as 875.
        mTimePicker.setTime(mDate.getHourOfDay() * 60 + mDate.getMinuteOfHour()); //hrs * 60 + mins
        mTimePicker.setTimePickerEventListener(this);

        mSaveButton = (CustomButton)findViewById(R.id.dateinput_save);
        mSaveButton.showHorizontal(R.string.IDS_APPSTRING_APP_SAVE, R.drawable.save_white, R.drawable.save_green);
        mSaveButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
        mSaveButton.setOnClickListener(this);

        setTitle(mTitleString);

        setAllowMenu(false);
        setAllowSidebar(false);
        getTitlebar().setText(mTitleString);
        getTitlebar().setWeatherButtonVisible(false);
        getTitlebar().setLeftButtonVisible(false);
        getTitlebar().setRightButtonVisible(false);
    }

    @Override
    public void onClick(View v)
    {
        // A click on the save button reports mDate with false as the last argument; any other view
        // routed here reports it with true.
        if (v.equals(mSaveButton))
        {
            ViewManager.getManager().dispatchOnUserInputReceived(mId, mDate, false);
        }
        else
        {
            ViewManager.getManager().dispatchOnUserInputReceived(mId, mDate, true);
        }

        // The value is dispatched before the activity unregisters and finishes.
        unregister();
        finish();
    }

    @Override
    public void onDatePickerChanged(DatePickerView picker, LocalDate date)
    {
        // The hour and minute stay unchanged; only the year, month and day are replaced.
        mDate = mDate.withDate(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

    @Override
    public void onTimePickerChanged(TimePickerView picker, int timeInMins)
    {
        // Minutes since midnight are split into hours and minutes, e.g. 875 gives 14 h and 35 min.
        int hrs = timeInMins / 60;
        int mins = timeInMins % 60;

        // For example, 1440 gives hrs 24 and becomes 00:00 on the same date, because the day is
        // not advanced.
        if (hrs >= 24) //out-of-range time resets to midnight
        {
            hrs = 0;
            mins = 0;
        }

        mDate = mDate.withTime(hrs, mins, 0, 0);
    }
}
