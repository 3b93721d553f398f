/*
 * Lists the control modes, each with a numeric ID, an automatic flag, a flag for whether a user
 * may select it, and a display string resource. A static SparseArray maps IDs back to constants.
 * Helper methods build ID-to-text maps sorted by ID, and the predicates classify a mode from its
 * flag and the parity of its ID.
 */
package com.calrovik.app.enumeration;

import android.util.SparseArray;

import com.calrovik.app.App;
import com.calrovik.app.R;

import java.util.EnumSet;
import java.util.Map;
import java.util.TreeMap;

public enum IRCtrlMode {
    Service(-1, true, false, R.string.IDS_APPSTRING_IRCTRL_MODE_SERVICE),
    FullyAutomatic(0, true, true, R.string.IDS_APPSTRING_IRCTRL_MODE_FULLY_AUTOMATIC),
    FullyAutomaticHeating(1, true, false, R.string.IDS_APPSTRING_IRCTRL_MODE_FULLY_AUTOMATIC_HEATING),
    FullyAutomaticCooling(2, true, false, R.string.IDS_APPSTRING_IRCTRL_MODE_FULLY_AUTOMATIC_COOLING),
    AutomaticHeating(3, true, true, R.string.IDS_APPSTRING_IRCTRL_MODE_AUTOMATIC_HEATING),
    AutomaticCooling(4, true, true, R.string.IDS_APPSTRING_IRCTRL_MODE_AUTOMATIC_COOLING),
    ManualHeating(5, false, true, R.string.IDS_APPSTRING_IRCTRL_MODE_MANUALLY_HEATING),
    ManualCooling(6, false, true, R.string.IDS_APPSTRING_IRCTRL_MODE_MANUALLY_COOLING),
    Timer(7, false, false, R.string.IDS_APPSTRING_IRCTRL_TEMPERATURE_TIMER);

    private int id;
    private int stringId;
    private boolean automatic, selectable;

    /**
     * Filled by the static block below, which runs after this field is initialised. get returns
     * null for an ID with no constant, such as 8.
     */
    private static final SparseArray<IRCtrlMode> lookup = new SparseArray<IRCtrlMode>();
    static {
        for (IRCtrlMode im : EnumSet.allOf(IRCtrlMode.class)) {
            lookup.put(im.getId(), im);
        }
    }

    public static IRCtrlMode get(int id) {
        return lookup.get(id);
    }

    /**
     * Yields IDs 0, 3, 4, 5 and 6, the constants whose selectable flag is set, each mapped to its
     * resolved string and sorted by ID.
     */
    public static Map<Integer,String> getSelectableModes() {
        Map<Integer,String> modes = new TreeMap<Integer,String>();
        for (IRCtrlMode im : EnumSet.allOf(IRCtrlMode.class)) {
            if (im.selectable) {
                modes.put(im.id, App.getStringResource(im.stringId));
            }
        }
        return modes;
    }

    public static Map<Integer,String> getDescriptionsForCtrlModes() {
        // controlmodes: 3=acc schedule heating, 4=acc schedule cooling, 5,6=set temperature
        Map<Integer,String> newCtrlModes = new TreeMap<Integer,String>();
        newCtrlModes.put(3, App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_ACC_SCHED_HEATING));
        newCtrlModes.put(4, App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_ACC_SCHED_COOLING));
        newCtrlModes.put(5, App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_SET_TEMP));
        // IDs 5 and 6 map to the same set-temperature text.
        newCtrlModes.put(6, App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_SET_TEMP));
        return newCtrlModes;
    }

    IRCtrlMode(int id, boolean automatic, boolean selectable, int stringId) {
        this.id = id;
        this.automatic = automatic;
        this.selectable = selectable;
        this.stringId = stringId;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Service is excluded by its negative ID even though its flag is set, so this holds for IDs 0
     * to 4.
     */
    public boolean isAutomatic() {
        return this.automatic && id >= 0;
    }

    /**
     * Even positive IDs count as cooling: 2, 4 and 6. Service at -1 and FullyAutomatic at 0 are
     * neither cooling nor heating.
     */
    public boolean isCooling() {
        return (id & 1) == 0 && id > 0;
    }

    /**
     * Odd positive IDs count as heating: 1, 3, 5, and also Timer at 7.
     */
    public boolean isHeating() {
        return (id & 1) == 1 && id > 0;
    }

    /**
     * Holds for IDs 5, 6 and 7, the constants with a false automatic flag and a non-negative ID.
     */
    public boolean isManual() {
        return !this.automatic && id >= 0;
    }

    public int getStringId() {
        return stringId;
    }
}
