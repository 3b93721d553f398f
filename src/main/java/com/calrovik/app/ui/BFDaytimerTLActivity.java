/*
 * Shows a room controller daytimer as one timeline per mode, with a colour key of the temperatures
 * its entries use. onCreate builds one TimelineView per mode and keeps it in mShownModes, and init
 * subscribes to the daytimer state and to every temperature state of the parent room controller.
 * onStateChanged copies new entries into the daytimer, rebuilds the timelines and key rows, and
 * stores incoming temperatures in temps; the key labels are rewritten after every batch. Tapping a
 * timeline opens the detail screen for that mode.
 */
package com.calrovik.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.enumeration.IrcTemperature;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.TimelineView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BFDaytimerTLActivity extends BFBaseActivity {

    BlockfunctionDaytimer mFunction;
    BlockfunctionIRoomcontroller mIrcFunction;
    private LinearLayout llKeys;

    /**
     * Timelines keyed by mode number; updateEntryList routes each entry to its timeline through
     * this map, so a mode missing here gets no drawing.
     */
    private Map<Integer, TimelineView> mShownModes;
    /**
     * Key icons by temperature id, which also record which key rows already exist; emptied on
     * every rebuild.
     */
    private Map<Integer, BitmapDrawable> keys;
    /**
     * Temperatures by id, written in onStateChanged and read inside runOnUiThread runnables, so a
     * concurrent map is used to allow access from both sides.
     */
    private Map<Integer, Float> temps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Load layout
        layoutId = R.layout.daytimer_tl_main;
        super.onCreate(savedInstanceState);

        mFunction = (BlockfunctionDaytimer) getBaseFunction();

        // Without a daytimer function nothing is built and the maps stay null.
        if(mFunction != null) {
            mIrcFunction = (BlockfunctionIRoomcontroller) mFunction.parent;
            temps = new ConcurrentHashMap<Integer, Float>(mIrcFunction.tempUUIDS.size());
            mShownModes = new HashMap<Integer, TimelineView>();
            keys = new HashMap<Integer, BitmapDrawable>();

            setTitle(mFunction.getElementName());
            ((TextView) findViewById(R.id.bf_title)).setText(mFunction.getElementName());

            LinearLayout llModes = (LinearLayout) findViewById(R.id.dt_modes_container);
            LinearLayout llExtraModes = (LinearLayout) findViewById(R.id.dt_extramodes_container);

            llKeys = (LinearLayout) findViewById(R.id.dt_keys_container);

            // Left padding is a tenth of the display width, e.g. 1080 px wide gives 108 px.
            llKeys.setPadding((int)(UIHelper.getDisplayWidth() * 0.1), 0, 0, 0);

            for(Map.Entry<Integer, String> e : mFunction.modes.entrySet()) {
                // The second argument is true only for the first view added to llModes, and only
                // if its mode is above 2; every later view sees a non-zero child count.
                TimelineView tlvTemp = new TimelineView(getBaseContext(), (llModes.getChildCount() == 0 && e.getKey() > 2), false, false, e.getValue());
                tlvTemp.setClickable(true);
                tlvTemp.setTag(e.getKey());
                tlvTemp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getBaseContext(), BFDaytimerTLDetailActivity.class);
                        i.putExtra("UUID", mFunction.uuidAction);
                        // The tag holds the mode key and is turned back into an Integer for the
                        // detail screen.
                        i.putExtra("mode", Integer.valueOf(view.getTag().toString()));
                        startActivity(i);
                    }
                });

                mShownModes.put(e.getKey(), tlvTemp);

                // Modes above 2 go to the main container, the others to the extra container
                if(e.getKey() > 2) {
                    llModes.addView(tlvTemp);
                } else {
                    llExtraModes.addView(tlvTemp);
                }
            }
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
                mFunction.defaultValue = state.getValue().defaultValue;
                mFunction.entries = state.getValue().timerEntries;
                // Rebuilding here also recreates the key rows, with empty text.
                updateEntryList();
            } else if(mIrcFunction.tempUUIDS.containsKey(state.getKey())) {
                int id = mIrcFunction.tempUUIDS.get(state.getKey());
                temps.put(id, state.getValue().value.floatValue());
            }
        }

        // Runs after every batch; both updates are posted with runOnUiThread in this order, so the
        // key rows rebuilt by updateEntryList exist before their labels are written.
        updateTemperatureKeyEntries();
    }

    private void updateEntryList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear list
                for(Map.Entry<Integer, TimelineView> e : mShownModes.entrySet()) {
                    e.getValue().clearEntries();
                }

                llKeys.removeAllViews();
                keys.clear();
                // The key for temperature id 0 is added first so it always leads the key list.
                addKeyToList(IrcTemperature.get(0));

                // Populate list
                for(DaytimerEntry e : mFunction.entries) {
                    if(mShownModes.containsKey(e.getMode())) {

                        TimelineView tlvMode = mShownModes.get(e.getMode());

                        // add TL
                        tlvMode.addEntry(e);

                        // Add key
                        IrcTemperature temp = IrcTemperature.get((int)e.getValue());
                        addKeyToList(temp);
                    } else {
                        // Entries whose mode has no timeline are logged and skipped, and get no
                        // key either.
                        LoxLog.e(getClass().getSimpleName(), "No timeline found for mode: " + e.getMode());
                    }
                }

                // updateEntries is called once per timeline after all entries have been added.
                for(Map.Entry<Integer, TimelineView> e : mShownModes.entrySet()) {
                    e.getValue().updateEntries();
                }
            }
        });
    }


    private void addKeyToList(IrcTemperature temp) {

        if(mFunction.parent != null && temp != null) {
            TextView tvTemp;

            try {
                // Add key if not existing
                if(!keys.containsKey(temp.getId())) {
                    // Create drawable for key
                    int h = UIHelper.getPixels(14);
                    Bitmap bmp = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bmp);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setColor(App.getColorResource(temp.colorId));
                    // Grey is drawn as a 1 px outline instead of a filled circle.
                    if(temp.colorId == R.color.grey) {
                        p.setStyle(Paint.Style.STROKE);
                        p.setStrokeWidth(1f);
                    }
                    // Radius h/2 - 1 keeps the circle and its stroke inside the bitmap, e.g. h =
                    // 28 gives centre 14 and radius 13.
                    c.drawCircle(h / 2, h / 2, h / 2 - 1, p);

                    BitmapDrawable img = new BitmapDrawable(getResources(), bmp);

                    keys.put(temp.getId(), img);

                    // Create Text
                    tvTemp = new TextView(getBaseContext());

                    // The temperature id tag lets updateTemperatureKeyEntries find this row with
                    // findViewWithTag; until then the row shows only its icon.
                    tvTemp.setTag(temp.getId());

                    tvTemp.setCompoundDrawablePadding(UIHelper.getPixels(4));
                    tvTemp.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    llKeys.addView(tvTemp);

                }
            } catch (Exception e) {
                LoxLog.e(mFunction.getElementName(), "Error while adding key to list: " + e.getMessage());
            }
        }
    }


    private void updateTemperatureKeyEntries() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(Map.Entry<Integer, Float> e : temps.entrySet()) {
                    int id = e.getKey();

                    View vTemp = llKeys.findViewWithTag(id);

                    if(vTemp != null) {
                        // Find the reference temp in list
                        boolean isHeating = mFunction.equals(mIrcFunction.dtHeating);

                        Float refTemp = temps.get( isHeating ? IrcTemperature.ComfortTempHeating.getId() : IrcTemperature.ComfortTempCooling.getId() );
                        // Labels are left untouched until the reference temperature has arrived.
                        if(refTemp == null) {
                            continue;
                        }

                        float val = mIrcFunction.getRelativeTemperature(id, e.getValue(), isHeating, refTemp);
                        // One decimal is shown, e.g. a relative value of 20 prints as "20.0"
                        // followed by the controller's unit.
                        String text = String.format("%s (%.1f%s)", App.getStringResource(IrcTemperature.get(id).stringId), val, mIrcFunction.tempUnit);
                        ((TextView)vTemp).setText(text);
                    }
                }
            }
        });
    }
}
