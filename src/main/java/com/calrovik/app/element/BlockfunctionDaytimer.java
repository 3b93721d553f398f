/*
 * Models a day timer whose setup arrives as parsed XML. Mode definitions fill a sorted map, state
 * elements record the UUIDs of its value and mode states, and additional attributes choose between
 * analog and on/off operation and supply custom labels. The caller keeps entries, currentValue,
 * currentMode and defaultValue up to date, and the label, color and pending methods only read
 * them. An entry is pending when it needs manual activation, belongs to the current mode, covers
 * the present time and the output still sits at its idle value.
 */
package com.calrovik.app.element;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.ui.BFDaytimerActivity;
import com.calrovik.app.ui.view.BFCellDayTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xml.sax.Attributes;

public class BlockfunctionDaytimer extends Blockfunction {

    private static final String CustomOnStringIdentifier = "on";
    private static final String CustomOffStringIdentifier = "off";
    private static final String AnalogIdentifier = "analog";
    private static final long serialVersionUID = -1686632804505129888L;
    private static final String UUIDStateModeIdentifier = "StateMode";
    public static final String MODE_ID = "mode";

    private boolean isAnalog;
    public String onString;
    public String offString;
    public List<DaytimerEntry> entries;
    /**
     * Maps each mode number to its display name, kept in ascending number order by the TreeMap.
     */
    public SortedMap<Integer, String> modes;
    public Blockfunction parent;
    public String uuidStateMode;
    public double defaultValue;
    public double currentValue;
    public int currentMode;

    protected BlockfunctionDaytimer(String name, String uuidAction, BlockfunctionType type) {
        super(name, uuidAction, type);

        this.functionCellClass = BFCellDayTimer.class;
        this.detailActivityClass = BFDaytimerActivity.class;
        this.modes = new TreeMap<>();
    }

    @Override
    public void setBlockfunctionElement(String elementName, Attributes attributes) {

        if(elementName.equals(MODE_ID)){
            // The nr attribute becomes the int key, so a repeated number replaces the earlier
            // name.
            onModeReceived(new Integer(attributes.getValue("nr")), attributes.getValue("name"));
        } else {
            super.setBlockfunctionElement(elementName, attributes);
        }
    }

    @Override
    public void setBlockfunctionState(String elementName, Attributes attributes) {

        // The mode state gets its own field and plain State sets the inherited uuidState; other
        // names fall through to the superclass.
        if(elementName.equals(UUIDStateModeIdentifier)){
            uuidStateMode = attributes.getValue("UUID");
        } else if(elementName.equals("State")) {
            uuidState = attributes.getValue("UUID");
        } else {
            super.setBlockfunctionState(elementName, attributes);
        }
    }

    @Override
    public void processAdditionalAttributes(Attributes attributes) {
        // Only the exact text "true" selects analog mode, and the analog attribute is expected on
        // every element because its value is compared directly.
        this.isAnalog = attributes.getValue(AnalogIdentifier).equals("true");
        this.mFormatString = attributes.getValue("Format");
        this.onString = attributes.getValue(CustomOnStringIdentifier);
        this.offString = attributes.getValue(CustomOffStringIdentifier);
    }

    public boolean isAnalog() {
        return isAnalog;
    }

    @Override
    public BlockfunctionDisplayType getDisplayType() {
        return BlockfunctionDisplayType.Overview;
    }

    private void onModeReceived(int mode, String text){

        if(this.modes == null){
            this.modes = new TreeMap<>();
        }

        this.modes.put(mode, text);
    }

    /**
     * A pending entry always shows the activation-required text. Otherwise, analog timers show
     * currentValue through the inherited format, and on/off timers show the on label only for
     * exactly 1.0, with any other value giving off. A non-empty custom on/off text replaces the
     * default active and inactive strings.
     */
    public String getStateLabel(boolean pending) {
        String state;
        String active = App.getStringResource(R.string.IDS_APPSTRING_APP_ACTIVE);
        String inactive = App.getStringResource(R.string.IDS_APPSTRING_APP_INACTIVE);

        if(onString != null && !onString.equals("")){
            active = onString;
        }

        if(offString != null && !offString.equals("")){
            inactive = offString;
        }

        state = getFormattedValue(currentValue);

        if(isAnalog){
            if(pending) {
                state = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_ACTIVATION_REQUIRED);
            }
        } else {
            if(pending){
                state = App.getStringResource(R.string.IDS_APPSTRING_DAYTIMER_ACTIVATION_REQUIRED);
            }else {
                state = currentValue == 1.0d ? active : inactive;
            }
        }

        return state;
    }

    /**
     * Green marks a pending entry, an analog value that has left its default, or an on/off timer
     * at exactly 1.0; everything else stays white.
     */
    public int getStateLabelColor(boolean pending) {
        int stateColor = App.getColorResource(R.color.white);

        if(isAnalog){
            if(pending){
                stateColor = App.getColorResource(R.color.green);
            } else {
                if(currentValue != defaultValue){
                    stateColor = App.getColorResource(R.color.green);
                }
            }
        } else {
            if(pending){
                stateColor = App.getColorResource(R.color.green);
            } else {
                if(currentValue == 1.0d){
                    stateColor = App.getColorResource(R.color.green);
                }
            }
        }

        return stateColor;
    }

    /**
     * Builds a new list on each call, which is empty when entries is null.
     */
    public List<DaytimerEntry> getEntries(int mode) {
        List<DaytimerEntry> retEntries = new ArrayList<>();

        if(entries != null) {
            for (DaytimerEntry e : entries) {
                if (e.getMode() == mode) {
                    retEntries.add(e);
                }
            }
        }
        return retEntries;
    }

    /**
     * Returns the first pending entry in list order, or null. For analog timers, an entry whose
     * own value equals the default is skipped and the search goes on.
     */
    public DaytimerEntry findPendingEntry() {
        DaytimerEntry tmp = null;
        boolean pending = false;
        if(entries != null) {
            for (DaytimerEntry entry : entries) {
                pending = isPending(entry, currentValue);
                if (pending) {
                    if (isAnalog()) {
                        if (entry.getValue() != defaultValue) {
                            tmp = entry;
                            break;
                        }
                    } else {
                        tmp = entry;
                        break;
                    }
                }
            }
        }
        return tmp;
    }

    private boolean isPending(DaytimerEntry entry, double currentValue){
        boolean pending = false;

        // The time window check receives the entry's end minus one, so the end point itself is not
        // passed as the upper bound.
        pending = entry.isActivationRequired() && (currentMode == entry.getMode()) && TimeHelper.isSystemTimeBetweenMiniservers(entry.getFrom(), entry.getTo() - 1);
        if(isAnalog()) {
            // The analog output must still equal its default and the on/off output must still be
            // 0.0; once the output has moved, the entry is no longer pending.
            pending = pending && (currentValue == defaultValue);
            if (pending) {
                TimeHelper.isSystemTimeBetweenMiniservers(entry.getFrom(), entry.getTo() - 1);
            }
        } else {
            pending = pending && (currentValue == 0.0d);
        }
        return pending;
    }
}
