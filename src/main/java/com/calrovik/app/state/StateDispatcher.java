/*
 * Keeps the latest StateValue per uuid together with the listeners registered for it, and fans
 * updates out to them. It creates the StateCollector that feeds updateStates. Each notification
 * groups changes by listener, so every listener gets one onStateChanged call per update holding
 * only its own uuids. Entries are created on first registration or first value and are never
 * removed.
 */
package com.calrovik.app.state;

import com.calrovik.app.LoxLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StateDispatcher {

    private StateCollector mCollector;
    private Map<String, StateDispatcherEntry> mStates;

    public StateDispatcher() {
        mCollector = new StateCollector(this);
        mStates = new ConcurrentHashMap<>();
    }

    public void prepareDisposal() {
        if (mCollector != null)
            mCollector.prepareDisposal();
    }

    /**
     * Resends every stored value to its listeners; uuids with no value yet are skipped.
     */
    public void pushStates() {
        // Keyed by listener, so each listener collects all its uuids into one map.
        Map<StateDispatcherListener, Map<String, StateValue>> listeners = new HashMap<>();

        for (String uuid : mStates.keySet()) {

            // The all-zero uuid is never pushed.
            if (uuid.equals("00000000-0000-0000-0000000000000000"))
                continue;

            StateDispatcherEntry entry = mStates.get(uuid);

            if (entry.getValue() == null)
                continue;

            for (StateDispatcherListener l : entry.getListeners()) {

                if (listeners.containsKey(l))
                    listeners.get(l).put(uuid, entry.getValue());
                else {
                    Map<String, StateValue> states = new HashMap<>();
                    states.put(uuid, entry.getValue());
                    listeners.put(l, states);
                }
            }
        }

        for (Map.Entry<StateDispatcherListener, Map<String, StateValue>> update : listeners.entrySet()) {
            update.getKey().onStateChanged(update.getValue());
        }
    }

    public void updateStates(Map<String, StateValue> events) {
        Map<StateDispatcherListener, Map<String, StateValue>> listeners = new HashMap<>();

        for (String uuid : events.keySet()) {

            // An unknown uuid gets an entry with no listeners, so its value is stored for a later
            // register call to deliver.
            StateDispatcherEntry entry = mStates.get(uuid);

            if (entry == null) {
                entry = new StateDispatcherEntry(uuid, events.get(uuid));
                mStates.put(uuid, entry);
            } else
                entry.setValue(events.get(uuid));

            for (StateDispatcherListener l : entry.getListeners()) {
                if (listeners.containsKey(l))
                    listeners.get(l).put(uuid, events.get(uuid));
                else {
                    Map<String, StateValue> states = new HashMap<>();
                    states.put(uuid, events.get(uuid));
                    listeners.put(l, states);
                }
            }
        }

        for (Map.Entry<StateDispatcherListener, Map<String, StateValue>> update : listeners.entrySet()) {
            update.getKey().onStateChanged(update.getValue());
        }
    }

    /**
     * Sends the listener every non-null value it is registered for, and an empty map when it has
     * none.
     */
    private void updateStatesForListener(StateDispatcherListener listener) {
        Map<String, StateValue> updates = new HashMap<>();

        for (StateDispatcherEntry entry : mStates.values()) {
            if (entry.getListeners().contains(listener) && entry.getValue() != null)
                updates.put(entry.getUUID(), entry.getValue());
        }

        listener.onStateChanged(updates);
    }

    public void register(StateDispatcherListener listener, String uuid) {
        // A null uuid registers nothing, but the listener is still sent its current values.
        if (uuid != null)
            registerUUID(listener, uuid);

        updateStatesForListener(listener);
    }

    public void register(StateDispatcherListener listener, List<String> uuids) {
        if (uuids != null) {
            // Removes nulls from the caller's own list, so that list must be modifiable.
            uuids.removeAll(Collections.singleton(null));
            for (String uuid : uuids)
                registerUUID(listener, uuid);

            updateStatesForListener(listener);
        }
    }

    private void registerUUID(StateDispatcherListener listener, String uuid){
        // A placeholder with a null value holds the listener until the first value arrives;
        // pushStates and updateStatesForListener skip it until then.
        StateDispatcherEntry entry = mStates.get(uuid);
        if (entry == null) {
            entry = new StateDispatcherEntry(uuid, null);
            mStates.put(uuid, entry);
        }

        entry.registerListener(listener);
    }

    public void unregister(StateDispatcherListener listener, String uuid) {
        StateDispatcherEntry entry = mStates.get(uuid);
        // The entry stays in the map after its last listener leaves.
        if (entry != null)
            entry.unregisterListener(listener);
    }

    public void unregister(StateDispatcherListener listener, List<String> uuids) {
        if (uuids != null) {
            uuids.removeAll(Collections.singleton(null));
            for (String uuid : uuids)
                unregister(listener, uuid);
        }
    }

    /**
     * Logs each uuid watched by more than one listener.
     */
    public void checkForLeaks() {
        for (StateDispatcherEntry state : mStates.values())
            if (state.getListeners().size() > 1) {
                LoxLog.e(this, state.getListeners().size() + " listeners for " + state.getUUID());
            }
    }
}
