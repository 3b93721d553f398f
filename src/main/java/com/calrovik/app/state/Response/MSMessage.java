/*
 * Wraps a text response by decoding the bytes with the platform default charset and running
 * SimpleResponseParser over them. The parser's control string becomes the id, its value becomes
 * the message data, and its success flag is stored alongside the raw text.
 */
package com.calrovik.app.state.Response;

import com.calrovik.app.SimpleResponseParser;

public class MSMessage implements MSResponse {

	String id;
	String message;
	boolean wasSuccessful;
	private String rawData;

	public MSMessage(byte[] _data) {

		SimpleResponseParser parser = new SimpleResponseParser(new String(_data));
		parser.parse();

		id = parser.getControl();
		message = parser.getValue();
		wasSuccessful = parser.wasSuccessful();
		rawData = new String(_data);
		
	}

	@Override
	public String getId() {
		return id;
	}

	public String getData() {
		return message;
	}

	public boolean wasSuccessful() {
		return wasSuccessful;
	}
	
	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

}
