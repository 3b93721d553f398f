/*
 * Builds a room controller timer from either a duration or an end time plus a chosen temperature,
 * then sends "starttimer/<temperature id>/<minutes>". The "type" extra is a string resource id
 * that serves as the title and picks the wheel layout: time only for a duration, or day, hour and
 * minute for an end time. The temperature is picked in BFIRoomCtrSelTemperatureActivity under
 * request code 0, and onActivityResult stores the reply in tempChoice. State updates fill temps so
 * updateTempButton can show the chosen preset's value. Starting the timer returns to
 * BFIRoomCtrlMainActivity with the activities above it cleared.
 */
package com.calrovik.app.ui.IRoomCtrl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFBaseActivity;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.WheelView.DayArrayAdapter;
import com.calrovik.app.ui.view.WheelView.WheelView;
import com.calrovik.app.ui.view.WheelView.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public class BFIRoomCtrlSetTimeActivity extends BFBaseActivity
{

    // region Private fields

    private CustomButton btnSelectTemp;
    /**
     * Cached temperature per id from state updates, read by updateTempButton. It is a concurrent
     * map because state callbacks and UI posts both touch it.
     */
    private Map<Integer, Float> temps;
    /**
     * Temperature id sent with the timer. It starts as the eco temperature and is replaced by
     * whatever the selection screen returns.
     */
    private int tempChoice;
    private BlockfunctionIRoomcontroller mFunction;
    private WheelView wvDay, wvHour, wvMinute;

    // endregion

    // region Protected methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        layoutId = R.layout.irc_set_time;
        super.onCreate(savedInstanceState);

        // Kept as a named reference so the anonymous listeners can pass this activity as the
        // Context.
        final BFIRoomCtrlSetTimeActivity activity = this;
        final Bundle extras = getIntent().getExtras();
        mFunction = (BlockfunctionIRoomcontroller) getBaseFunction();

        if (mFunction != null)
        {
            tempChoice = IrcTemperature.EcoTemp.getId();
            temps = new ConcurrentHashMap<>(mFunction.tempUUIDS.size());

            // The resource id is used directly as the title and compared against the duration
            // header to pick the layout.
            int titleResId = extras.getInt("type");
            setTitle(titleResId);
            ((TextView) findViewById(R.id.irc_set_time_title)).setText(titleResId);

            LinearLayout wheelViewContainer = (LinearLayout) findViewById(R.id.irc_set_time_timepicker_container);

            // For a duration only hour and minute wheel views are needed,
            // for an end time the day wheel view is needed as well
            if (titleResId == R.string.IDS_APPSTRING_IRCTRL_TIMER_DURATION_HEADER)
            {
                LayoutInflater.from(this).inflate(R.layout.wheelview_timepicker, wheelViewContainer);
            }
            else
            {
                LayoutInflater.from(this).inflate(R.layout.wheelview_datepicker, wheelViewContainer);
            }

            // Both layouts contain hour and minute wheels, so these lookups are shared. Only the
            // day wheel depends on the inflated layout.
            wvHour = (WheelView) findViewById(R.id.wv_hour);
            wvHour.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
            wvMinute = (WheelView) findViewById(R.id.wv_min);
            wvMinute.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
            wvDay = (WheelView) findViewById(R.id.wv_day);

            // A present day wheel means end-time mode, so the wheels start at the current
            // miniserver hour and minute.
            if (wvDay != null)
            {
                Calendar calendar = Calendar.getInstance();
                LocalTime now = TimeHelper.getCurrentMiniserverTime();
                wvHour.setCurrentItem(now.getHourOfDay());
                wvMinute.setCurrentItem(now.getMinuteOfHour());
                wvDay.setViewAdapter(new DayArrayAdapter(this, calendar, false));
            }
            else
            {
                // Duration mode starts at 1:00, which is 60 minutes.
                wvHour.setCurrentItem(1);
                wvMinute.setCurrentItem(0);
            }

            btnSelectTemp = (CustomButton) findViewById(R.id.irc_set_time_selecttemp);
            btnSelectTemp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent i = new Intent((Context) activity, BFIRoomCtrSelTemperatureActivity.class);
                    i.putExtra(BFIRoomCtrSelTemperatureActivity.ACTIVE_TEMP_KEY, tempChoice);
                    // The selection screen lists heating or cooling presets from the current mode
                    // and preselects tempChoice.
                    i.putExtra(BFIRoomCtrSelTemperatureActivity.IS_HEATING_KEY, mFunction.currMode.isHeating());
                    i.putExtra("UUID", mFunction.uuidAction);
                    startActivityForResult(i, 0);
                }
            });

            findViewById(R.id.irc_set_time_start_timer).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Calculate duration for timer
                    int time;

                    // Without a day wheel the wheels hold a duration, so 1 h 30 min gives 90
                    // minutes.
                    if (wvDay == null)
                    {
                        time = (wvHour.getCurrentItem() * 60) + wvMinute.getCurrentItem();
                    }
                    else
                    {
                        // End time becomes minutes from now: day index × 1440 plus the hour and
                        // minute differences. At 14:30, day 0 at 16:00 gives 120 − 30 = 90, and
                        // day 1 at 08:00 gives 1440 − 360 − 30 = 1050.
                        DateTime today = TimeHelper.getCurrentMiniseverDate();
                        int h = wvHour.getCurrentItem() - today.getHourOfDay();
                        int m = wvMinute.getCurrentItem() - today.getMinuteOfHour();
                        time = (wvDay.getCurrentItem() * 1440) + (h * 60) + m;
                    }

                    mFunction.sendCommand("starttimer/" + tempChoice + "/" + time);

                    Intent i = new Intent((Context) activity, BFIRoomCtrlMainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing main screen and drops this
                    // screen and any popups above it.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    protected void init()
    {
        actionUUID = mFunction.uuidAction;

        for (String uuid : mFunction.tempUUIDS.keySet())
        {
            stateUUIDs.add(uuid);
        }
    }

    // endregion

    // region Private methods

    private void updateTempButton(final int id)
    {
        String tempName = App.getStringResource(IrcTemperature.get(id).stringId);
        // Heating versus cooling is decided by comparing the current schedule with the heating
        // daytimer object by reference.
        boolean isHeating = mFunction.currentSchedule == mFunction.dtHeating;
        Float refTemp = temps.get(isHeating ? IrcTemperature.ComfortTempHeating.id : IrcTemperature.ComfortTempCooling.id);
        Float tempValue = temps.get(id);
        // Nothing is shown until both the comfort reference and the chosen preset have arrived
        // through onStateChanged.
        if (refTemp == null || tempValue == null)
        {
            return;
        }
        float val = mFunction.getRelativeTemperature(id, tempValue, isHeating, refTemp);
        // Produces the preset name, a tab, and the relative value with one decimal and the unit.
        final String text = String.format("%1$s\t%2$.1f%3$s", tempName, val, mFunction.tempUnit);

        btnSelectTemp.post(new Runnable()
        {
            @Override
            public void run()
            {
                btnSelectTemp.setStateText(text);
            }
        });
    }

    // endregion

    // region Events

    @Override
    protected void onActivityResult(int requestcode, int resultCode, Intent data)
    {
        if (requestcode == 0 && resultCode == RESULT_OK)
        {
            String id = data.getExtras().getString("irc_temp");

            if (id != null)
            {
                // The "irc_temp" extra is the tapped button's tag from the selection screen,
                // parsed back to an integer id.
                tempChoice = Integer.parseInt(id);
                updateTempButton(tempChoice);
            }
        }
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states)
    {
        for (Map.Entry<String, StateValue> state : states.entrySet())
        {
            String key = state.getKey();

            // States not in tempUUIDS are skipped, so only temperature values reach temps.
            if (mFunction.tempUUIDS.containsKey(key))
            {
                int id = mFunction.tempUUIDS.get(key);
                temps.put(id, state.getValue().value.floatValue());
            }
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateTempButton(tempChoice);
            }
        });
    }

    // endregion

}
