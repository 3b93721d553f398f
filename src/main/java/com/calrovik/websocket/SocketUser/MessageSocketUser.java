package com.calrovik.websocket.SocketUser;

import com.calrovik.app.state.Response.MSMessage;

public interface MessageSocketUser extends SocketUser {
	/**
	 * Is called if a message was received.
	 * @param message The message that was received.
	 */
	void onMessageReceived(MSMessage message);
}
