/*
 * Parses text records from a binary buffer, starting at byte 16 of each record. Each record holds
 * a 16-byte icon UUID, a 4-byte text length and the text bytes. getTextEvents walks back-to-back
 * records, using getEventSize, padded to 4 bytes, to find where the next one starts.
 */
package com.calrovik.app.state.Response;

import com.calrovik.app.LoxLog;
import com.calrovik.app.helper.BinaryHelper;
import com.calrovik.app.state.BaseEvent;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TextEvent extends BaseEvent {


	public  String uuidIcon;
	public  String text;
	
	private int    mTextLength;
	
	public TextEvent(byte[] _data) {
		super(_data);
		
		// The UUID occupies bytes 16 to 31, and the text length follows at bytes 32 to 35.
		uuidIcon = BaseEvent.getUuidFromIndex(_data, 16);
		
		byte[] textLengthData = new byte[4];
		System.arraycopy(_data, 32, textLengthData, 0, 4);
		textLengthData = BinaryHelper.revertBytes(textLengthData);
		BigInteger bigHelper = new BigInteger(textLengthData);
		
		mTextLength = bigHelper.intValue();
		
		try {

			try {
				// Rejects negative lengths or lengths that would read past the buffer, so a
				// corrupt length falls into the outer catch.
				if (mTextLength < 0 || mTextLength > _data.length - 36) {
					throw new IndexOutOfBoundsException("Text length " + mTextLength + " exceeds event data");
				}
				byte[] textData = new byte[mTextLength];
				System.arraycopy(_data, 36, textData, 0, mTextLength);
				text = new String(textData);
			} catch (OutOfMemoryError e) {
				LoxLog.e(this, "OOM-error while copying textdata: " + e.getMessage());
			}
			
		} catch(Exception e) {
			LoxLog.e(this, "Text event data was corrupt!");
			text = "";
			mTextLength = _data.length - 36;
		}

	}
	
	@Override
	public int getEventSize() {
		
		// Padding example: a 5-byte text gives 41, which rounds up to 44.
		int result = 36 + mTextLength;

		int overhang = result % 4;
		if (overhang != 0) {
			int factor = result / 4;
			result = (factor + 1) * 4;
		}

		return result;
	}

	public static List<TextEvent> getTextEvents(byte[] _data) {
	
		List<TextEvent> events = new ArrayList<TextEvent>();
		
		int finished  = 0;
		int leftBytes = _data.length;
		
		// Fewer than 36 remaining bytes cannot hold a header, so such a trailing remainder is
		// ignored.
		while (leftBytes >= 36) {
			
			if (finished >= _data.length) 
				break;
			
			byte currentBytes[] = new byte[leftBytes];
			System.arraycopy(_data, finished, currentBytes, 0, leftBytes);
			
			TextEvent tmp = new TextEvent(currentBytes);
			events.add(tmp);
			finished += tmp.getEventSize();
			leftBytes = _data.length - finished;
			
		}
		
		return events;
		
	}
}
