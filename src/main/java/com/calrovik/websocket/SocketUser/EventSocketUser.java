package com.calrovik.websocket.SocketUser;

import com.calrovik.app.state.Response.DaytimerEvent;
import com.calrovik.app.state.Response.Event;
import com.calrovik.app.state.Response.TextEvent;

import java.util.List;

public interface EventSocketUser extends SocketUser {
	/**
	 * Is called if event state changes were received.
	 * @param events List of events that occurred since the last time events were received. (eg: Switch from ON to OFF)
	 */
	void onEventsReceived(List<Event> events);
	/**
	 * Is called if text events were received.
	 * @param textEvents The text events that were received.
	 */
	void onTextEventsReceived(List<TextEvent> textEvents);
	/**
	 * Is called when daytimer events are received
	 * @param daytimerEvents The daytimer events to be processed.
	 */
	void onDaytimerEventsReceived(List<DaytimerEvent> daytimerEvents);
}
