/*
 * Pairs one uuid with its latest StateValue, which is null until a value arrives, and with the
 * listeners to notify for it.
 */
package com.calrovik.app.state;

import java.util.ArrayList;
import java.util.List;

public class StateDispatcherEntry {

    private StateValue currentValue;
    public List<StateDispatcherListener> stateListeners;
    private String uuid;

    public StateDispatcherEntry(String uuid, StateValue value) {
        stateListeners = new ArrayList<>();
        currentValue = value;
        this.uuid = uuid;
    }

    public String getUUID() {
        return uuid;
    }

    public void setValue(StateValue value) {
        currentValue = value;
    }

    public StateValue getValue() {
        return currentValue;
    }

    /**
     * Returns the live list, not a copy; changes made through registerListener and
     * unregisterListener show through it.
     */
    public List<StateDispatcherListener> getListeners() {
        return stateListeners;
    }

    /**
     * Adds at the front and ignores a listener already present, so each listener appears once.
     */
    public void registerListener(StateDispatcherListener listener) {
        if (!stateListeners.contains(listener))
            synchronized (stateListeners) {
                stateListeners.add(0, listener);
            }
    }

    public void unregisterListener(StateDispatcherListener listener) {
        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }
}
