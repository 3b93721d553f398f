package com.calrovik.websocket.SocketUser;

public interface BinarySocketUser extends SocketUser {
	/**
	 * Is called if binary data was received.
	 * @param data The binary data that was read out of the input stream.
	 */
	void onBinaryReceived(byte[] data);
}
