/*
 * Receives decoded state events from the socket handler and turns each batch into a map from uuid
 * to StateValue, which it hands to the dispatcher. It registers itself with the handler when
 * constructed, and prepareDisposal must be called to unregister it. The map is cleared after each
 * batch, so nothing carries over between batches.
 */
package com.calrovik.app.state;

import com.calrovik.app.state.Response.DaytimerEvent;
import com.calrovik.app.state.Response.Event;
import com.calrovik.app.state.Response.TextEvent;
import com.calrovik.websocket.SocketHandler;
import com.calrovik.websocket.SocketUser.EventSocketUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateCollector implements EventSocketUser {

    private final Map<String, StateValue> stateEntries;
    private final StateDispatcher dispatcher;

    public StateCollector(StateDispatcher dispatcher) {
        stateEntries = new HashMap<>();
        this.dispatcher = dispatcher;

        SocketHandler.getHandler().register(this);
    }

    public void prepareDisposal() {
        SocketHandler.getHandler().unregister(this);
    }

    @Override
    public void setAllowCommunication(boolean allow) {

    }

    @Override
    public void onMessageFailed() {

    }

    @Override
    public void onEventsReceived(List<Event> events) {
        int newCount = 0;
        int updateCount = 0;

        for (Event next : events) {

            Number nextV = next.value;

            // The map is empty at the start of each batch, so this finds a value only when the
            // same uuid repeats within one batch; the last value wins.
            StateValue stateV = stateEntries.get(next.uuid);

            if (stateV == null) {
                stateV = StateValue.createValue(nextV);
                synchronized (stateEntries) {
                    stateEntries.put(next.uuid, stateV);
                }
                newCount++;
            } else {
                stateV.value = nextV;
                updateCount++;
            }
        }

        // The dispatcher gets a copy, so clearing the map afterwards does not touch what it keeps.
        dispatcher.updateStates(new HashMap<>(stateEntries));
        stateEntries.clear();
    }

    @Override
    public void onTextEventsReceived(List<TextEvent> textEvents) {
        for (TextEvent next : textEvents) {

            StateValue stateV = stateEntries.get(next.uuid);

            if (stateV == null) {
                stateV = StateValue.createValue(next.text);

                synchronized (stateEntries) {
                    stateEntries.put(next.uuid, stateV);
                }
            } else {
                // A uuid repeated in one batch also prepends its text to the history that
                // createValue(String) started.
                stateV.text = next.text;
                stateV.addText(next.text);
            }

            stateV.icon = next.uuidIcon;

        }
        dispatcher.updateStates(new HashMap<>(stateEntries));
        stateEntries.clear();
    }

    @Override
    public void onDaytimerEventsReceived(List<DaytimerEvent> events) {
        for (DaytimerEvent next : events) {

            StateValue stateV = stateEntries.get(next.uuid);

            if (stateV == null) {
                stateV = StateValue.createValue(next.entries, next.getDefaultValue());

                synchronized (stateEntries) {
                    stateEntries.put(next.uuid, stateV);
                }
            } else {
                // Only the entries are replaced; defaultValue stays as set by the first event for
                // this uuid in the batch.
                stateV.timerEntries = next.entries;
            }
        }
        dispatcher.updateStates(new HashMap<>(stateEntries));
        stateEntries.clear();
    }

}
