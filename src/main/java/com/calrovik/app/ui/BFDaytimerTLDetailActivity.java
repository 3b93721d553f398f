/*
 * Lists and edits the time frames of one mode of a room controller daytimer. The mode comes from
 * the intent extra "mode"; each state update replaces the daytimer's entries, then redraws the
 * mode's timeline, the rows of its frames and the temperature key, and labels the key from the
 * stored temperatures. Tapping a row or the new-entry button opens the entry properties screen for
 * a result; a returned entry replaces an equal one or is appended, and the remove button drops an
 * entry. Both edits send the whole entry list to the controller as one command, and the screen
 * redraws only in onStateChanged.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.TimelineView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BFDaytimerTLDetailActivity extends BFBaseActivity implements View.OnClickListener{

    private BlockfunctionDaytimer mFunction;
    private BlockfunctionIRoomcontroller mIrcFunction;
    private LinearLayout llEntryContainer;
    private CustomButton btnNewEntry;
    /**
     * Mode number from the intent; it filters which entries are shown and is passed on to the
     * properties screen.
     */
    private int mode;
    private LinearLayout llKeys;

    /**
     * Key icons by temperature id, shared by the frame rows and the key rows and emptied on each
     * refresh.
     */
    private Map<Integer, BitmapDrawable> keys;
    /**
     * Temperatures by id, filled in onStateChanged and read on the UI thread.
     */
    private Map<Integer, Float> temps;

    private TimelineView tlvMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Load layout
        layoutId = R.layout.daytimer_tl_detail;
        super.onCreate(savedInstanceState);

        setTitle(R.string.IDS_APPSTRING_DAYTIMER_DETAILED_VIEW_TITLE);

        mFunction = (BlockfunctionDaytimer) getBaseFunction();

        if(mFunction != null) {
            mIrcFunction = (BlockfunctionIRoomcontroller) mFunction.parent;

            // Get the selected mode
            mode = getIntent().getExtras().getInt("mode");
            temps = new ConcurrentHashMap<Integer, Float>(mIrcFunction.tempUUIDS.size());
            keys = new HashMap<Integer, BitmapDrawable>();

            tlvMode = (TimelineView) findViewById(R.id.dt_detail_tl);

            btnNewEntry = (CustomButton) findViewById(R.id.dt_detail_newentry);
            llEntryContainer = (LinearLayout) findViewById(R.id.dt_container);
            llKeys = (LinearLayout) findViewById(R.id.dt_detail_keys);



            // Set the header
            String headerText;
            if(mFunction.parent instanceof BlockfunctionIRoomcontroller) {
                // For a room controller parent the header is the heating or cooling title, chosen
                // by whether this is its heating daytimer, then a newline and the mode name.
                headerText = App.getStringResource(((BlockfunctionIRoomcontroller)mFunction.parent).dtHeating == mFunction ? R.string.IDS_APPSTRING_IRCTRL_DT_DETAILED_VIEW_HEADER_HEATING : R.string.IDS_APPSTRING_IRCTRL_DT_DETAILED_VIEW_HEADER_COOLING) + "\n" + mFunction.modes.get(mode);
            } else {
                headerText = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_DETAILED_VIEW_TITLE);
            }

            ((TextView) findViewById(R.id.bf_title)).setText(headerText);
            ((TextView) findViewById(R.id.dt_header)).setText(R.string.IDS_APPSTRING_DAYTIMER_EXISTING_TIME_FRAMES);

            // This listener passes the button's own tag to showEntryProperties; with no tag that
            // is null, which opens the properties screen without an "entry" extra.
            findViewById(R.id.dt_detail_newentry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEntryProperties((DaytimerEntry) view.getTag());
                }
            });
        }
    }

    @Override
    protected void init() {
        actionUUID = mFunction.uuidAction;

        // Register for values: daytimer
        stateUUIDs.add(mFunction.uuidAction);

        // Add temperature states
        for(String uuid : mIrcFunction.tempUUIDS.keySet()) {
            stateUUIDs.add(uuid);
        }
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        for(Map.Entry<String, StateValue> state : states.entrySet()) {
            if(state.getKey().equals(mFunction.uuidAction)) {
                // The entry list is replaced wholesale by what the state holds, dropping local
                // changes the controller has not echoed back.
                mFunction.entries = states.get(mFunction.uuidAction).timerEntries;
            } else if(mIrcFunction.tempUUIDS.containsKey(state.getKey())) {
                int id = mIrcFunction.tempUUIDS.get(state.getKey());
                temps.put(id, state.getValue().value.floatValue());
            }
        }
        // refreshEntries recreates the key rows without text, so the labels must be written after
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshEntries();

                // Update the temperature frames
                updateTemperatureKeyEntries();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes taps: the new-entry button, a frame row whose tag is its entry, or a remove
        // button, which has no tag and finds the entry on its parent view.
        if(v.equals(btnNewEntry)) {
            showEntryProperties(null);
        } else if (v.getTag() != null ){
            showEntryProperties((DaytimerEntry) v.getTag());
        } else if(((View)v.getParent()).getTag() != null) {
            DaytimerEntry e = (DaytimerEntry) ((View)v.getParent()).getTag();
            mFunction.entries.remove(e);
            // The removal is sent at once; the row stays on screen until the next state update
            // redraws the list.
            updateDaytimerEntries();
        }
    }

/********************** Daytimer List ********************************/
    private void refreshEntries() {
        // Clear the previous layout and keys
        tlvMode.clearEntries();
        // Rows, key rows and cached icons are all cleared so the rebuild starts from an empty key
        // map.
        llEntryContainer.removeAllViews();
        llKeys.removeAllViews();
        keys.clear();

        // Add the key for the empty temp manually as first element
        addKeyToList(IrcTemperature.get(0));

        // Add frames that belong to the selected mode
        for(DaytimerEntry e : mFunction.entries) {
            // Only entries of the selected mode are drawn and listed.
            if(e.getMode() == mode) {
                IrcTemperature temp = IrcTemperature.get((int)e.getValue());

                tlvMode.addEntry(e);
                addTimeFrameToList(e, temp);
            }
        }
        tlvMode.updateEntries();
    }

    private void addTimeFrameToList(DaytimerEntry e, IrcTemperature temp) {
        // Create the cell
        View tmpCell = LayoutInflater.from(this).inflate(R.layout.listview_daytimer_entry ,null);
        // Row text has the form "from - to >", built from the entry's start and end times.
        String tmpTime = String.format("%s - %s >", TimeHelper.getTimeString(e.getFromTime(), false), TimeHelper.getTimeString(e.getToTime(), true));

        TextView tmpTimeText = (TextView) tmpCell.findViewById(R.id.entry_time);
        tmpTimeText.setText(tmpTime);

        tmpTimeText.setCompoundDrawablePadding(UIHelper.getPixels(4));
        // getKey supplies the icon and, the first time a temperature is seen, also adds its key
        // row.
        tmpTimeText.setCompoundDrawablesWithIntrinsicBounds(getKey(temp), null, null, null);


        ImageView tmpRemoveButton = (ImageView) tmpCell.findViewById(R.id.entry_remove);
        // The remove button has no tag, so onClick reaches its parent-tag branch for it.
        tmpRemoveButton.setOnClickListener(this);

        // Store the entry in the cell as tag
        tmpCell.setTag(e);
        // The row carries its entry as tag, so onClick takes the edit branch for it.
        tmpCell.setOnClickListener(this);
        llEntryContainer.addView(tmpCell);
    }

/********************** Temperatures Key ********************************/
    private BitmapDrawable getKey(IrcTemperature temp) {
        // Add key if not existing
        BitmapDrawable img = keys.get(temp.getId());

        // Icons are built once per temperature id and reused from keys afterwards.
        if(img == null) {
            // Create drawable for key
            int h = UIHelper.getPixels(14);
            Bitmap bmp = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(App.getColorResource(temp.colorId));
            // Grey is drawn as a 1 px outline; the radius h/2 - 1 keeps the stroke inside the
            // bitmap.
            if(temp.colorId == R.color.grey) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(1f);
            }
            c.drawCircle(h / 2, h / 2, h / 2 - 1, p);

            img = new BitmapDrawable(getResources(), bmp);

            // Cached before addKeyToList runs, so the getKey call inside addKeyToList finds this
            // icon instead of calling back here.
            keys.put(temp.getId(), img);

            // The eco temperature is not added to the key list here
            if(temp != IrcTemperature.EcoTemp) {
                addKeyToList(temp);
            }
        }
        return img;
    }

    private void addKeyToList(IrcTemperature temp) {

        if(mFunction.parent != null && temp != null) {
            TextView tvTemp;

            try {
                // Create Text
                tvTemp = new TextView(this);

                tvTemp.setCompoundDrawablePadding(UIHelper.getPixels(4));
                tvTemp.setCompoundDrawablesWithIntrinsicBounds(getKey(temp), null, null, null);

                // The temperature id tag lets updateTemperatureKeyEntries find this row with
                // findViewWithTag.
                tvTemp.setTag(temp.getId());

                llKeys.addView(tvTemp);
            } catch (Exception e) {
                LoxLog.e(mFunction.getElementName(), "Error while adding key to list: " + e.getMessage());
            }
        }
    }

    private void updateTemperatureKeyEntries() {
        for (Map.Entry<Integer, Float> e : temps.entrySet()) {
            int id = e.getKey();

            View vTemp = llKeys.findViewWithTag(id);

            if (vTemp != null) {
                // Find the reference temp in list
                boolean isHeating = mFunction.equals(mIrcFunction.dtHeating);
                Float refTemp = temps.get(isHeating ? IrcTemperature.ComfortTempHeating.getId() : IrcTemperature.ComfortTempCooling.getId());
                if (refTemp == null) continue;
                float val = mIrcFunction.getRelativeTemperature(id, e.getValue(), isHeating, refTemp);
                // One decimal is shown, e.g. a relative value of 20 prints as "20.0" followed by
                // the controller's unit.
                String text = String.format("%s (%.1f%s)", App.getStringResource(IrcTemperature.get(id).stringId), val, mIrcFunction.tempUnit);
                ((TextView) vTemp).setText(text);
            }
        }
    }

/********************** Daytimer Properties ********************************/
    private void showEntryProperties(DaytimerEntry entry) {
        Intent intent = new Intent(this, BFDaytimerTLEntryPropertiesActivity.class);

        intent.putExtra("UUID", mFunction.uuidAction);
        intent.putExtra("mode", mode);

        if(entry != null) {
            intent.putExtra("entry", entry);
        }

        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 1) {
                DaytimerEntry entry = (DaytimerEntry) data.getExtras().get("entry");

                // contains and indexOf use DaytimerEntry.equals, so a returned entry equal to an
                // existing one replaces it in place; otherwise it is appended.
                if(mFunction.entries.contains(entry)) {
                    mFunction.entries.set(mFunction.entries.indexOf(entry), entry);
                } else {
                    mFunction.entries.add(entry);

                }

                updateDaytimerEntries();
            }
        }
    }

    private void updateDaytimerEntries() {
        // The heating daytimer uses "set", any other daytimer "setc"; e.g. two heating entries
        // give "set/2" followed by each entry's command text.
        String cmd = "" + (mFunction == mIrcFunction.dtHeating ? "set" : "setc") + "/" + mFunction.entries.size();

        for (DaytimerEntry e : mFunction.entries) {
            cmd += e.getCommand(true);
        }

        // The command goes out through the parent function.
        mFunction.parent.sendCommand(cmd);
    }
}
