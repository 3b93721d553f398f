/*
 * Lists the temperature levels, each with an ID, an absolute flag, a name resource, an optional
 * description resource and a colour resource. A SparseArray gives lookup by ID. The static helpers
 * filter the levels for heating or cooling or by the absolute flag, or return fixed description
 * texts keyed by control state.
 */
package com.calrovik.app.enumeration;

import android.util.SparseArray;

import com.calrovik.app.App;
import com.calrovik.app.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public enum IrcTemperature {
    // id, absolute, stringId, connotation (heating, cooling), color
    EcoTemp(0, false, R.string.IDS_APPSTRING_TEMPERATURE_ECONOMIC, R.color.grey),
    ComfortTempHeating(1, true, R.string.IDS_APPSTRING_TEMPERATURE_COMFORT_HEATING, R.string.IDS_APPSTRING_IRCTRL_MODE_HEATING, R.color.bright_green),
    ComfortTempCooling(2, true, R.string.IDS_APPSTRING_TEMPERATURE_COMFORT_COOLING, R.string.IDS_APPSTRING_IRCTRL_MODE_COOLING, R.color.bright_green),
    HibernationTemp(3, true, R.string.IDS_APPSTRING_TEMPERATURE_HIBERNATE, R.color.bright_blue),
    HeatProtectionTemp(4, true, R.string.IDS_APPSTRING_TEMPERATURE_HEAT_PROTECTION, R.color.bright_orange),
    IncreasedDemandTemp(5, false, R.string.IDS_APPSTRING_TEMPERATURE_INCREASED_DEMAND, R.color.bright_red),
    PartyTemp(6, false, R.string.IDS_APPSTRING_TEMPERATURE_PARTY, R.color.bright_purple),
    ManualTemp(7, true, R.string.IDS_APPSTRING_EMPTY, R.color.black);

    public int id, stringId, descrId, colorId;
    private boolean absolute;
    /**
     * Built once in the static block below; get returns null for IDs without a level.
     */
    private static SparseArray<IrcTemperature> lookup = new SparseArray<IrcTemperature>();
    public static final String KEY = "irc_temp";

    static {
        for (IrcTemperature irt : EnumSet.allOf(IrcTemperature.class))
            lookup.put(irt.id, irt);
    }

    public static IrcTemperature get(int id) {
        return lookup.get(id);
    }

    /**
     * ManualTemp is always left out. Heating also drops the cooling comfort and heat-protection
     * levels, and cooling drops the heating comfort and hibernation levels. So heating yields IDs
     * 0, 1, 3, 5 and 6, and cooling yields 0, 2, 4, 5 and 6, each mapped to its resolved name.
     */
    public static Map<Integer,String> getTemperatures(boolean heating) {
        Map<Integer,String> temperatures = new TreeMap<>();
        for (IrcTemperature irt : EnumSet.allOf(IrcTemperature.class)) {
            if (heating && (irt == ComfortTempCooling || irt == HeatProtectionTemp) ||
                    !heating && (irt == ComfortTempHeating || irt == HibernationTemp) ||
                    irt == ManualTemp)
                continue;
            temperatures.put(irt.id, App.getStringResource(irt.stringId));
        }
        return temperatures;
    }

    /**
     * The Boolean is unboxed for the comparison, so it must not be null. True returns IDs 1, 2, 3,
     * 4 and 7, and false returns 0, 5 and 6, in declaration order.
     */
    public static List<IrcTemperature> getModifiableTemperatures(Boolean absolute) {
        List<IrcTemperature> temperatures = new ArrayList<>();
        for (IrcTemperature irt : values()) {
            if (irt.absolute == absolute)
                temperatures.add(irt);
        }
        return temperatures;
    }

    public static Map<Integer,String> getDescriptions() {
        // controlstates: 1=heating, 2=cooling
        Map<Integer,String> tempDescriptions = new TreeMap<>();
        // Each resolved text is wrapped in parentheses rather than returned bare.
        tempDescriptions.put(1, String.format("(%s)", App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_ACC_SCHED_HEATING)));
        tempDescriptions.put(2, String.format("(%s)", App.getStringResource(R.string.IDS_APPSTRING_IRCTRL_ACC_SCHED_COOLING)));
        return tempDescriptions;
    }

    /**
     * Levels built through this constructor get descrId -1, meaning no description resource; only
     * the two comfort levels carry one.
     */
    IrcTemperature(int id, boolean absolute, int stringId, int colorId) {
        this(id, absolute, stringId, -1, colorId);
    }

    IrcTemperature(int id, boolean absolute, int stringId, int descrId, int colorId) {
        this.id = id;
        this.absolute = absolute;
        this.stringId = stringId;
        this.descrId = descrId;
        this.colorId = colorId;
    }

    public int getId() { return this.id; }
}
