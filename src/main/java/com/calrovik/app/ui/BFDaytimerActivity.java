/*
 * Shows a daytimer block's schedule as a list of time-range entries grouped under per-mode
 * headers, with a header showing the device time, the current mode and a state label.
 * onStateChanged carries the incoming state: the action state replaces the default value and entry
 * list and rebuilds the list, the other two states update current value and mode, and every call
 * refreshes the header, which also decides whether the activate button is shown. DeviceClock ticks
 * arrive through onTimeReceived and refresh the header the same way. Outgoing edits leave as
 * commands: new or edited entries come back through onDaytimerEntryReceived, removal comes from a
 * cell's remove icon, and both resend the whole entry list in one "set/" command. Default value
 * changes go through a numeric input dialog and are sent as a "default/" command.
 */
package com.calrovik.app.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.DeviceClock;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.helper.UIHelper;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.view.CustomButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class BFDaytimerActivity extends BFBaseActivity implements BFDaytimerEntryActivity.DaytimerEntryReceiver, View.OnClickListener, UserInputReceiver, DeviceClock.DeviceClockListener {

    /* Holds the function */
    private BlockfunctionDaytimer mFunction;
    /* Holds the layout */
    private LinearLayout mLayout;
    /* Holds the view inflater */
    private LayoutInflater mInflater;
    /* Holds the device time */
    private LocalTime mDeviceTime;
    /* Holds the map of layout containers */
    private Map<Integer, LinearLayout> mListContainers;
    /* Holds the new entry button */
    private CustomButton mNewEntryButton;
    /* Holds the default value button */
    private CustomButton mDefaultValueButton;
    /* Holds the activate button */
    private CustomButton mActivateButton;
    /* Flag indicating if activation is pending */
    private boolean mActivationPending;

    /**
     * Method is called when the activity is created.
     *
     * @param savedInstanceState Saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The UI is built only when a base function is present, while the title icon is set in
        // either case.
        mFunction = (BlockfunctionDaytimer) this.getBaseFunction();
        // Gives the header a time to show before the first clock tick reaches onTimeReceived.
        mDeviceTime = TimeHelper.getCurrentMiniserverTime();

        if (mFunction != null) {
            prepareUI();
            setTitleText(mFunction.getElementName());
        }

        setIcon(R.drawable.icon_clock);
    }

    /**
     * Method prepares the GUI.
     */
    private void prepareUI() {
        mInflater = LayoutInflater.from(this);

        // These parameters give a 10 pixel top margin in raw pixels rather than dp, and only the
        // new entry button uses them.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.topMargin = 10;

        mActivateButton = new CustomButton(this);
        mActivateButton.showHorizontal(R.string.IDS_APPSTRING_DAYTIME_ACTIVATE, R.drawable.tickmark_white, R.drawable.tickmark_green);
        mActivateButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
        mActivateButton.setOnClickListener(this);

        mNewEntryButton = new CustomButton(this);
        mNewEntryButton.showHorizontal(R.string.IDS_APPSTRING_DAYTIMER_NEW_ENTRY, R.drawable.onoff2_white, R.drawable.onoff2_green);
        mNewEntryButton.setOnClickListener(this);
        mNewEntryButton.setLayoutParams(mParams);

        // For analog blocks the new entry button is rounded on top and the default value button
        // sits directly below it with a 1 dp gap, so the two read as one group. Digital blocks get
        // a single fully rounded button. The "<Value>" label stays until the first action state
        // reaches updateDefaultValueText.
        if (mFunction.isAnalog()) {
            mNewEntryButton.setBackgroundType(UIDefinitions.BackgroundType.Top);

            addView(mNewEntryButton);

            mDefaultValueButton = new CustomButton(this);
            mDefaultValueButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_DAYTIMER_DEFAULT_VALUE, "<Value>");
            mDefaultValueButton.setBackgroundType(UIDefinitions.BackgroundType.Bottom);
            mDefaultValueButton.setOnClickListener(this);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.topMargin = UIHelper.getPixels(1);

            mDefaultValueButton.setLayoutParams(p);

            addView(mDefaultValueButton);

        } else {
            mNewEntryButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);

            addView(mNewEntryButton);
        }

        // Holds one section per mode, and updateEntryList rebuilds it from scratch.
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);

        addView(mLayout);

        // Maps a mode id to the inflated section layout for that mode, so entries sharing a mode
        // land in one section.
        mListContainers = new HashMap<>();
    }

    @Override
    protected void init() {
        actionUUID = mFunction.uuidAction;

        // These are the three states that onStateChanged reads.
        stateUUIDs.add(mFunction.uuidAction);
        stateUUIDs.add(mFunction.uuidState);
        stateUUIDs.add(mFunction.uuidStateMode);
    }

    @Override
    protected void register() {
        super.register();

        // Paired with the unregister call below so the clock stops calling back once the activity
        // is unregistered.
        DeviceClock.getClock().register(this);
    }

    @Override
    protected void unregister() {
        super.unregister();

        DeviceClock.getClock().unregister(this);
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // The action state replaces defaultValue and the whole entry list at once, which is the
        // only point where the visible list is rebuilt.
        if (states.containsKey(mFunction.uuidAction)) {
            StateValue state = states.get(mFunction.uuidAction);

            mFunction.defaultValue = state.defaultValue;
            mFunction.entries = state.timerEntries;

            updateDefaultValueText();
            updateEntryList();
        }

        if (states.containsKey(mFunction.uuidState)) {
            mFunction.currentValue = states.get(mFunction.uuidState).value.doubleValue();
        }

        if (states.containsKey(mFunction.uuidStateMode)) {
            mFunction.currentMode = states.get(mFunction.uuidStateMode).value.intValue();
        }

        // The header is refreshed on every state update, even when none of the three keys is
        // present.
        updateHeader();
    }

    /**
     * Method updates the header.
     */
    private void updateHeader() {
        // When currentMode has no name in the modes map, only the device time in medium format is
        // shown. Otherwise the TimeHelper time string is followed by " / " and the mode name.
        final String modeText = mFunction.modes.get(mFunction.currentMode);

        String tinyStateText;

        if (modeText == null) {
            tinyStateText = mDeviceTime.toString(DateTimeFormat.mediumTime());

        } else {
            tinyStateText = String.format("%s / %s", TimeHelper.getTimeString(mDeviceTime, false), modeText);
        }

        // Must run before getStateLabel and getStateLabelColor, because both read
        // mActivationPending, which this call sets.
        checkActivationRequirement();

        final String stateText = mFunction.getStateLabel(mActivationPending);
        final int stateColor = mFunction.getStateLabelColor(mActivationPending);
        final String s = tinyStateText;

        // View changes go through runOnUiThread so that onStateChanged and onTimeReceived need not
        // run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStateText(stateText);
                setStateTextColor(stateColor);
                setTinyStateText(s);
            }
        });
    }

    /**
     * Method checks if activation is required.
     */
    private void checkActivationRequirement() {
        // An entry counts as pending exactly when findPendingEntry returns one.
        mActivationPending = (mFunction.findPendingEntry() != null);

        setActivationButtonVisibility();
    }

    /**
     * Method sets the visibility of the activation button.
     */
    private void setActivationButtonVisibility() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivationPending) {
                    // Index 0 puts the activate button above every other view in the content.
                    addView(mActivateButton, 0);

                } else {
                    removeView(mActivateButton);
                }
            }
        });
    }

    /**
     * Method updates the entry list.
     */
    private void updateEntryList() {
        // Clearing the map before the rebuild makes each mode get a fresh section.
        mListContainers.clear();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLayout.removeAllViews();

                // The first entry of each mode inflates a section with its header, and later
                // entries of that mode go into that section's dt_container. Sections appear in
                // order of each mode's first occurrence. For example, entries with modes 2, 1, 2
                // give a mode 2 section with two cells followed by a mode 1 section with one.
                for (final DaytimerEntry e : mFunction.entries) {
                    final LinearLayout tmpContainer;

                    if (mListContainers.containsKey(e.getMode())) {
                        tmpContainer = (LinearLayout) mListContainers.get(e.getMode()).findViewById(R.id.dt_container);

                    } else {
                        LinearLayout tmpLayout = (LinearLayout) mInflater.inflate(R.layout.listview_daytimer_day, null);

                        tmpContainer = (LinearLayout) tmpLayout.findViewById(R.id.dt_container);

                        final TextView tmpHeader = (TextView) tmpLayout.findViewById(R.id.dt_header);
                        tmpHeader.setText(mFunction.modes.get(e.getMode()));

                        mListContainers.put(e.getMode(), tmpLayout);

                        mLayout.addView(tmpLayout);
                    }

                    View tmpCell = LayoutInflater.from(BFDaytimerActivity.this).inflate(R.layout.listview_daytimer_entry, null);

                    // Formats "from - to", passing true as the second TimeHelper argument only for
                    // the end time.
                    String tmpTime = String.format("%s - %s", TimeHelper.getTimeString(e.getFromTime(), false), TimeHelper.getTimeString(e.getToTime(), true));

                    TextView tmpTimeText = (TextView) tmpCell.findViewById(R.id.entry_time);
                    tmpTimeText.setText(tmpTime);

                    // Only analog entries show a value, formatted and followed by " >".
                    if (mFunction.isAnalog()) {
                        final String value = String.format("%s >", mFunction.getFormattedValue(e.getValue()));

                        TextView tmpValueText = (TextView) tmpCell.findViewById(R.id.entry_value);
                        tmpValueText.setText(value);
                    }

                    ImageView tmpRemoveButton = (ImageView) tmpCell.findViewById(R.id.entry_remove);
                    // The remove icon has no tag of its own, so onClick finds its entry through
                    // the icon's parent's tag. The icon therefore has to stay a direct child of
                    // the tagged cell view.
                    tmpRemoveButton.setOnClickListener(BFDaytimerActivity.this);

                    ImageView tmpLockIcon = (ImageView) tmpCell.findViewById(R.id.entry_activation);
                    tmpLockIcon.setVisibility(e.isActivationRequired() ? View.VISIBLE : View.INVISIBLE);

                    // The tag ties the cell to its entry, and onClick uses it to open that entry
                    // in the editor.
                    tmpCell.setTag(e);
                    tmpCell.setOnClickListener(BFDaytimerActivity.this);

                    tmpContainer.addView(tmpCell);
                }
            }
        });
    }

    /**
     * Method updates the default value text.
     */
    private void updateDefaultValueText() {
        // Guarded because mDefaultValueButton exists only for analog blocks.
        if (mFunction.isAnalog()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDefaultValueButton.setStateText(mFunction.getFormattedValue(mFunction.defaultValue));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The order of these checks matters: the fixed buttons are compared first, then a tagged
        // entry cell, and last a view whose parent is tagged, which is a remove icon. A new entry
        // starts with the current mode and the block's default value.
        if (v.equals(mNewEntryButton)) {
            DaytimerEntry e = new DaytimerEntry();
            e.setMode(this.mFunction.currentMode);
            e.setValue(this.mFunction.defaultValue);

            ViewManager.getManager().showDaytimerEntry(this.mFunction, e, this);
        } else if (v.equals(mDefaultValueButton)) {
            UserInputAttributes attrs = new UserInputAttributes();
            attrs.id = 1;
            attrs.title = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_DEFAULT_VALUE);
            attrs.message = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_DEFAULT_VALUE_MESSAGE);
            attrs.value = UIHelper.getFormattedDouble(mFunction.defaultValue);
            // Input id 1 opens a decimal number keyboard prefilled with the formatted default
            // value.
            attrs.type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

            ViewManager.getManager().showUserInput(attrs, this);

        } else if (v.equals(mActivateButton)) {
            // Sends "pulse" and clears the pending flag locally, so the activate button disappears
            // before any state update arrives. The next header refresh recomputes the flag from
            // findPendingEntry.
            mFunction.sendCommand("pulse");

            mActivationPending = false;

            setActivationButtonVisibility();

        } else if (v.getTag() != null) {
            DaytimerEntry e = (DaytimerEntry) v.getTag();

            ViewManager.getManager().showDaytimerEntry(this.mFunction, e, this);

        } else if (((View) v.getParent()).getTag() != null) {
            DaytimerEntry e = (DaytimerEntry) ((View) v.getParent()).getTag();

            // Removal matches through DaytimerEntry.equals. Only the local list changes here, and
            // the screen is redrawn when the action state comes back.
            this.mFunction.entries.remove(e);

            updateDaytimerEntries();
        }
    }

    @Override
    public void onUserInputReceived(int inputType, Object userInput, boolean cancelled) {
        if (cancelled) {
            return;
        }

        // The dialog is numeric, so the text is parsed as a float. Locale.US keeps a dot separator
        // and %.1f rounds to one decimal, so "22.57" is sent as "default/22.6".
        float input = Float.parseFloat((String) userInput);

        this.mFunction.sendCommand(String.format(Locale.US, "default/%.1f", input));
    }

    @Override
    public void onDaytimerEntryReceived(DaytimerEntry entry) {
        // Both contains and indexOf rely on DaytimerEntry.equals. An entry equal to an existing
        // one replaces it in place, and any other entry is appended.
        if (this.mFunction.entries.contains(entry)) {
            this.mFunction.entries.set(this.mFunction.entries.indexOf(entry), entry);
        } else {
            this.mFunction.entries.add(entry);
        }

        updateDaytimerEntries();
    }

    /**
     * Method updates the daytimer entries.
     */
    private void updateDaytimerEntries() {
        // The command is "set/" plus the entry count, followed by each entry's own fragment in
        // list order. Two entries give "set/2" with both fragments appended.
        String cmd = "set/" + this.mFunction.entries.size();

        for (DaytimerEntry e : this.mFunction.entries) {
            cmd += e.getCommand(this.mFunction.isAnalog());
        }

        this.mFunction.sendCommand(cmd);
    }

    @Override
    public void onTimeReceived(LocalTime time) {
        // The received time is stored before the refresh so that updateHeader formats it.
        this.mDeviceTime = time;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateHeader();
            }
        });
    }
}
