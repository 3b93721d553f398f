/*
 * Turns a buffer of fixed 24-byte records into Event objects, each carrying a double value taken
 * from bytes 16 to 23 in reversed byte order.
 */
package com.calrovik.app.state.Response;

import com.calrovik.app.state.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class Event extends BaseEvent {

	private static final int EVENT_SIZE = 24;
	
	public double value;

	public Event(byte[] _data) {
		super(_data);
		value = getValue(_data);
	}

	@Override
	public int getEventSize() {
		return super.getEventSize() + 8;
	}

	public static List<Event> getEvents(byte[] _data) {
		// Integer division drops a trailing partial record, so 50 bytes yield 2 events and 2
		// ignored bytes.
		int count = _data.length / EVENT_SIZE;
	
		List<Event> events = new ArrayList<Event>(count);
		// The same 24-byte buffer is refilled for each record rather than allocated per record.
		byte currentBytes[] = new byte[EVENT_SIZE];
		
		for (int i = 0; i < count; i++) {
			System.arraycopy(_data, i * EVENT_SIZE, currentBytes, 0, EVENT_SIZE);
			events.add(new Event(currentBytes));
		}
		
		return events;
	}
	
	private double getValue(byte[] _data) {
		byte[] valueBytes = new byte[8];
		
		for(int i = 23; i >= 16; i--) {
			valueBytes[23 - i] = _data[i];
		}
		
		return toDouble(valueBytes);
	}
}
