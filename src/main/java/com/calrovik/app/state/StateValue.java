/*
 * Mutable holder for one uuid's state, filled by the createValue overload that matches the event
 * kind: a number, a text with its history, daytimer entries with a default, or an icon.
 */
package com.calrovik.app.state;

import java.util.ArrayList;
import java.util.List;

public class StateValue {

    public Number value;
    public String icon;
    public String text;
    public List<String> textEntries;
    public List<DaytimerEntry> timerEntries;
    public double defaultValue;

    public StateValue() {
    }

    public static StateValue createValue(Number value) {
        StateValue sv = new StateValue();
        sv.value = value;
        return sv;
    }

    public static StateValue createValue(String text) {
        StateValue sv = new StateValue();
        sv.text = text;
        sv.textEntries = new ArrayList<>();
        sv.textEntries.add(text);
        return sv;
    }

    public static StateValue createValue(List<DaytimerEntry> timerEntries, double defaultValue) {
        StateValue sv = new StateValue();
        sv.timerEntries = timerEntries;
        sv.defaultValue = defaultValue;
        return sv;
    }

    /**
     * The boolean is ignored; it only tells this overload apart from createValue(String).
     */
    public static StateValue createValue(String icon, boolean bla) {
        StateValue sv = new StateValue();
        sv.icon = icon;
        return sv;
    }

    /**
     * Prepends text and drops the oldest entries beyond six. textEntries must already exist, and
     * only createValue(String) creates it.
     */
    public void addText(String text) {
        if (text != null) {
            textEntries.add(0, text);
            if (textEntries.size() > 6)
                textEntries.remove(textEntries.size() - 1);
        }
    }
}
