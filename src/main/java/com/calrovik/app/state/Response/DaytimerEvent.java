package com.calrovik.app.state.Response;

import com.calrovik.app.helper.BinaryHelper;
import com.calrovik.app.state.BaseEvent;
import com.calrovik.app.state.DaytimerEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DaytimerEvent extends BaseEvent {

	private int         mEntryCount;
	private double      mDefaultValue;
	public  List<DaytimerEntry> entries;

	public DaytimerEvent(byte[] _data) {
		super(_data);

		byte[] doubleData = new byte[8];
		// The default value sits at bytes 16 to 23 and the entry count at bytes 24 to 27, so the
		// entries start at byte 28.
		System.arraycopy(_data, 16, doubleData, 0, 8);
		doubleData = BinaryHelper.revertBytes(doubleData);
		mDefaultValue = toDouble(doubleData);

		byte[] intData = new byte[4];
		// BigInteger on exactly 4 bytes yields a signed int, so a high first byte gives a negative
		// count, which the check below rejects.
		System.arraycopy(_data, 24, intData, 0, 4);
		intData = BinaryHelper.revertBytes(intData);
		BigInteger bigHelper = new BigInteger(intData);
		
		mEntryCount = bigHelper.intValue();

		// Each entry needs 24 bytes after the 28-byte header, so a 100-byte buffer allows at most
		// (100 - 28) / 24 = 3 entries.
		if (mEntryCount < 0 || mEntryCount > (_data.length - 28) / 24) {
			throw new IndexOutOfBoundsException("Daytimer entry count " + mEntryCount + " exceeds event data");
		}

		entries = new ArrayList<DaytimerEntry>();

		byte[] entryData = new byte[24 * mEntryCount];
		System.arraycopy(_data, 28, entryData, 0, 24 * mEntryCount);

		for (int i = 0; i < mEntryCount; i++) {
			// Entry layout relative to i * 24 is mode at +0, from at +4, to at +8, needsActivation
			// at +12 and the double value at +16 to +23; intData and doubleData are reused and
			// reassigned to revertBytes' result.
			System.arraycopy(entryData, i * 24, intData, 0, 4);
			intData = BinaryHelper.revertBytes(intData);
			bigHelper = new BigInteger(intData);
			int tmpMode = bigHelper.intValue();
			
			System.arraycopy(entryData, i * 24 + 4, intData, 0, 4);
			intData = BinaryHelper.revertBytes(intData);
			bigHelper = new BigInteger(intData);
			int tmpFrom = bigHelper.intValue();
			
			System.arraycopy(entryData, i * 24 + 8, intData, 0, 4);
			intData = BinaryHelper.revertBytes(intData);
			bigHelper = new BigInteger(intData);
			int tmpTo = bigHelper.intValue();
			
			System.arraycopy(entryData, i * 24 + 12, intData, 0, 4);
			intData = BinaryHelper.revertBytes(intData);
			bigHelper = new BigInteger(intData);
			int tmpNeedsActivation = bigHelper.intValue();
			
			System.arraycopy(entryData, i * 24 + 16, doubleData, 0, 8);
			doubleData = BinaryHelper.revertBytes(doubleData);

			double tmpValue = toDouble(doubleData);
			
			entries.add(DaytimerEntry.createEntry(tmpMode, tmpFrom, tmpTo, tmpNeedsActivation, tmpValue));
		}
		
	}


	public double getDefaultValue() {
		return mDefaultValue;
	}


	@Override
	public int getEventSize() {

		// Header plus entries, rounded up to a multiple of 4; for example, 2 entries give 28 + 48
		// = 76.
		int result = 28 + mEntryCount * 24;

		int overhang = result % 4;
		if (overhang != 0) {
			int factor = result / 4;
			result = (factor + 1) * 4;
		}

		return result;
	
	}

	public static List<DaytimerEvent> getDaytimerEvents(byte[] _data) {
	
		List<DaytimerEvent> events = new ArrayList<DaytimerEvent>();
		
		int finished  = 0;
		int leftBytes = _data.length;
		
		// Each pass copies the unread tail so the constructor always reads from offset 0, then
		// advances by the parsed size; any exception from the constructor ends parsing by
		// propagating.
		while (leftBytes >= 28) {
			
			if (finished >= _data.length)
				break;
			
			byte currentBytes[] = new byte[leftBytes];
			
			System.arraycopy(_data, finished, currentBytes, 0, leftBytes);
			
			DaytimerEvent tmp = new DaytimerEvent(currentBytes);
			events.add(tmp);
			
			finished += tmp.getEventSize();
			leftBytes = _data.length - finished;
			
		}
		
		return events;
		
	}

}
