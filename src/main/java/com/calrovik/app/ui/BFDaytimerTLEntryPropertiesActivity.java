/*
 * Edits one daytimer time frame (mode, start, end and temperature) and returns it to the caller.
 * onCreate takes the entry from the intent extras or builds a default one, then initializeUI wires
 * the buttons. The temperature button opens a selection screen (request 0), the time buttons open
 * BFDaytimerTLSetTimesActivity (request 2), and save returns the entry with RESULT_OK.
 * onActivityResult writes each choice into mEntry. onStateChanged gathers temperature values until
 * one exists for every temperature UUID, publishes them as mTemps and relabels the temperature
 * button.
 */
package com.calrovik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrSelTemperatureActivity;
import com.calrovik.app.ui.view.CustomButton;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalTime;

public class BFDaytimerTLEntryPropertiesActivity extends BFBaseActivity {

    private CustomButton btnTemp;
    private CustomButton btnStartTime;
    private CustomButton btnEndTime;

    /**
     * Last complete set of temperature values keyed by temperature id; it is replaced as a whole
     * in onStateChanged and read by updateTempButton.
     */
    private Map<Integer, Float> mTemps;

    private BlockfunctionDaytimer mFunction;
    private BlockfunctionIRoomcontroller mIrcFunction;
    private DaytimerEntry mEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.daytimer_tl_entry_properties;
        super.onCreate(savedInstanceState);

        setTitle(R.string.IDS_APPSTRING_DAYTIMER_ADD_TIME_FRAME);
        mFunction = (BlockfunctionDaytimer) getBaseFunction();
        // Without a function, onCreate stops here and the room controller, maps, entry and buttons
        // all stay unset.
        if (mFunction == null) {
            return;
        }
        // The daytimer's parent is cast to the room controller, whose tempUUIDS map sizes both
        // temperature maps.
        mIrcFunction = (BlockfunctionIRoomcontroller) mFunction.parent;
        newTemps = new HashMap<Integer, Float>(mIrcFunction.tempUUIDS.size());
        mTemps = new HashMap<Integer, Float>(mIrcFunction.tempUUIDS.size());

        // The entry extra may be absent; that case is handled below.
        mEntry = (DaytimerEntry) getIntent().getExtras().get("entry");

        int mode = getIntent().getExtras().getInt("mode");

        ((TextView) findViewById(R.id.bf_title)).setText(App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_NEW_TIME_FRAME) + "\n" + mFunction.modes.get(mode));
        ((ImageView) findViewById(R.id.bf_icon)).setImageResource(R.drawable.icon_clock);

        // When no entry is passed, a new one is built. It starts at the current Miniserver time,
        // lasts one hour but ends by 24:00 (minute 1440) and uses the eco temperature. At 14:20 it
        // spans 14:20 to 15:20, at 23:30 23:30 to 24:00.
        if (mEntry == null) {
            LocalTime now = TimeHelper.getCurrentMiniserverTime();
            int hour = now.getHourOfDay();
            int minute = now.getMinuteOfHour();

            mEntry = new DaytimerEntry();
            mEntry.setMode(mode);
            mEntry.setValue(IrcTemperature.EcoTemp.getId());
            mEntry.setFromTime(hour, minute);
            mEntry.setToTime(Math.min(hour * 60 + minute + 60, 1440));
        }

        initializeUI();
    }

    private void initializeUI() {

        btnTemp = (CustomButton) findViewById(R.id.dt_entry_properties_temp);
        final BFDaytimerTLEntryPropertiesActivity activity = this;
        btnTemp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // True when this daytimer is the room controller's heating daytimer; the flag goes
                // to the selection screen with the entry's current value.
                boolean isheating = mFunction == ((BlockfunctionIRoomcontroller)mFunction.parent).dtHeating;

                final Intent tempSelectionActivity = new Intent(activity, BFIRoomCtrSelTemperatureActivity.class);
                tempSelectionActivity.putExtra("UUID", mFunction.parent.uuidAction);
                tempSelectionActivity.putExtra("isheating", isheating);
                tempSelectionActivity.putExtra("activetemp", (int) mEntry.getValue());
                // Request code 0 is matched in onActivityResult to read the chosen temperature.
                startActivityForResult(tempSelectionActivity, 0);
            }
        });

        btnStartTime = (CustomButton) findViewById(R.id.dt_entry_properties_starttime);
        // The start label passes false as the second flag and the end label passes true, the same
        // pairing onActivityResult uses.
        btnStartTime.setStateText(TimeHelper.getTimeString(mEntry.getFromTime(), false, true));
        btnStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showTimeSelectActivity("starttime");
            }
        });

        btnEndTime = (CustomButton) findViewById(R.id.dt_entry_properties_endtime);
        btnEndTime.setStateText(TimeHelper.getTimeString(mEntry.getToTime(), true, true));
        btnEndTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showTimeSelectActivity("endtime");
            }
        });

        findViewById(R.id.dt_entry_properties_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("entry", mEntry);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // Every temperature key becomes a state UUID; onStateChanged matches incoming keys against
        // the same tempUUIDS map.
        actionUUID = mFunction.uuidAction;
        for(String uuid : mIrcFunction.tempUUIDS.keySet()){
            stateUUIDs.add(uuid);
        }
    }

    private void showTimeSelectActivity(String timeToSelect) {
        final Intent timeActivity = new Intent(this, BFDaytimerTLSetTimesActivity.class);
        timeActivity.putExtra("selectedtime", timeToSelect);
        timeActivity.putExtra("starttime", mEntry.getFromTime());
        timeActivity.putExtra("endtime", mEntry.getToTime());
        // Request code 2 is matched in onActivityResult, which reads back both times.
        startActivityForResult(timeActivity, 2);
    }

    private void updateTempButton(int temp) {
        String str = App.getStringResource(IrcTemperature.get(temp).stringId);

        boolean isHeating = mFunction == mIrcFunction.dtHeating;
        // The comfort temperature for the same mode (heating or cooling) is the reference for
        // getRelativeTemperature. If it or the chosen value has not arrived yet, the label is left
        // unchanged.
        Float refTemp = mTemps.get(isHeating ? IrcTemperature.ComfortTempHeating.id : IrcTemperature.ComfortTempCooling.id);
        Float tempValue = mTemps.get(temp);
        if (refTemp == null || tempValue == null) {
            return;
        }
        float realTemp = mIrcFunction.getRelativeTemperature(temp, tempValue, isHeating, refTemp);

        // Gives the temperature name, a tab, the value with one decimal and the unit, for example
        // a value of 21.46 shown as 21.5.
        final String text = String.format("%1$s\t%2$.1f%3$s", str, realTemp, mIrcFunction.tempUnit);
        // post queues the label change on the button's UI thread instead of setting it from the
        // caller's thread.
        btnTemp.post(new Runnable() {
            @Override
            public void run() {
                btnTemp.setStateText(text);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves the entry untouched.
        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == 0) {
            String strTemp = data.getExtras().getString("irc_temp");
            if (strTemp != null) {
                // A non-numeric string would make parseInt throw NumberFormatException.
                int temp = Integer.parseInt(strTemp);
                mEntry.setValue(temp);
                updateTempButton(temp);
            }
        } else if (requestCode == 2) {
            LocalTime tFrom = (LocalTime) data.getExtras().get("starttime");
            LocalTime tTo = (LocalTime) data.getExtras().get("endtime");

            mEntry.setFromTime(tFrom.getHourOfDay(), tFrom.getMinuteOfHour());
            // The time screen gives an end of 24:00 as 00:00; that end is minute 1440.
            mEntry.setToTime(tTo.getMillisOfDay() == 0 ? 24 : tTo.getHourOfDay(), tTo.getMinuteOfHour());

            // The labels are built from the returned LocalTimes, so an end of 00:00 is formatted
            // with the end flag set.
            btnStartTime.setStateText(TimeHelper.getTimeString(tFrom, false, true));
            btnEndTime.setStateText(TimeHelper.getTimeString(tTo, true, true));
        }
    }

    /**
     * Holds a partial round of temperature values until every temperature id has one.
     */
    private transient Map<Integer, Float> newTemps;

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        for (Map.Entry<String, StateValue> state : states.entrySet()) {
            if (mIrcFunction.tempUUIDS.containsKey(state.getKey())) {
                int id = mIrcFunction.tempUUIDS.get(state.getKey());
                newTemps.put(id, state.getValue().value.floatValue());

                // A repeated id overwrites its entry without growing the map, so the set is
                // published only when distinct ids match the UUID count. With three UUIDs,
                // publishing happens after the third distinct id; clearing then makes the next
                // refresh wait for a full new round.
                if (newTemps.size() == mIrcFunction.tempUUIDS.size()) {
                    mTemps = new HashMap<Integer, Float>(newTemps);
                    updateTempButton((int) mEntry.getValue());
                    newTemps.clear();
                }
            }
        }
    }
}
