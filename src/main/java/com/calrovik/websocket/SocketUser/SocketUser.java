package com.calrovik.websocket.SocketUser;

public interface SocketUser {

	/**
	 * The SocketHandler will call this method if the server did not respond to the message.
	 */
	void onMessageFailed();

    void setAllowCommunication(boolean b);
}
