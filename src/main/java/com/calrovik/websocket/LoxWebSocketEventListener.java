package com.calrovik.websocket;

import de.evlaro.weberknecht.WebSocketReceiver;

/*
 * Listener interface for LoxWebSocket events
 */
public interface LoxWebSocketEventListener {
	
	/*
	 * Called upon connection establishement
	 */
	public void onConnectionEstablish(LoxWebSocket websocket);
	
	
	
	public void onConnectionRedirect(String ip);
	
	/*
	 * Called upon connection closing
	 */
	public void onConnectionClose(LoxWebSocket websocket);
	
	/*
	 * Called upon data received over the WebSocket
	 */
	public void onResponseReceive(LoxWebSocket websocket,byte[] data,WebSocketReceiver.MessageType messageType);
	
	/*
	 * Called when the connection fails
	 */
	public void onConnectionFail(LoxWebSocket websocket,int statusCode);
	
	/*
	 * Called when wrong credentials were supplied for connection
	 */
	public void onInvalidCredentials(LoxWebSocket websocket);
}
