package com.calrovik.websocket;

import android.os.Handler;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.LoxLog;

import de.evlaro.weberknecht.WebSocket;
import de.evlaro.weberknecht.WebSocketEventHandler;
import de.evlaro.weberknecht.WebSocketException;
import de.evlaro.weberknecht.WebSocketReceiver;

import java.net.URI;
import java.net.URISyntaxException;

public class LoxWebSocket implements WebSocketEventHandler {
	private WebSocket mWebsocket;

	private LoxWebSocketEventListener mEventListener;

	private Handler handler = new Handler();
	
	private Runnable heartBeatTask;

	private static final int HEARTBEAT_INTERVAL = 1000; // millis

	
	
	/*
	 * Creates the object
	 */
	public LoxWebSocket(LoxWebSocketEventListener listener) {
		setEventListener(listener);
		handler = new Handler();
		heartBeatTask = new Runnable() {
		    @Override
		    public void run() {
		        // send() reschedules the next heartbeat
		    	send("dev/sps/status");
		    }
		};
		
	}

	/*
	 * Connects to the WebSocket server. The method does not return until the connection has been
	 * established or an error occurs.
	 * 
	 * @return "true" if the connection was established successfully "false" else
	 */
	public boolean connect(ConnectionObject connectionObject) {
		boolean success = false;
		try {
			URI mUri = new URI("ws://" + connectionObject.getHost());

			mWebsocket = new WebSocket(mUri, connectionObject.getUser(), connectionObject.getPassword(),
					connectionObject.getmCompleteURL());
			mWebsocket.setEventHandler(this);
			// if the background manager reports a lost connection then do not try to open the websocket
			if(BackgroundManager.getManager().getConnectionState() != BackgroundManager.BMState.Disconnected)
			{
				success = mWebsocket.connect();
			}
		} catch (URISyntaxException e) {
			LoxLog.e(this,"Connect(): Error resolving the URL.");
		} catch (WebSocketException exc) {
			LoxLog.e(this, "Connect(): Error connecting to the WebSocket. ("+ exc.getMessage() + ")");
		}

		return success;
	}

	/*
	 * Sets the event listener that will be called upon events
	 */
	public void setEventListener(LoxWebSocketEventListener listener) {
		mEventListener = listener;
	}

	/*
	 * Disconnects from the server
	 */
	public void disconnect() {
		try {
			if (mWebsocket != null) {
				mWebsocket.close();
			}
			handler.removeCallbacks(heartBeatTask);
		} catch (WebSocketException e) {
			LoxLog.e(this,"LoxWebSocket.Disconnect(): Error closing the WebSocket.");
		}
	}

	/*
	 * Sends a byte-array through the WebSocket
	 * 
	 * @param data
	 *            Data to send
	 */
	public void send(String data) {
		try {
			
			if ( !(data.startsWith("/dev/sps/io") || (data.equals("dev/sps/status")))) {
				mWebsocket.setSocketTimeout(32000); // millis
			} else {
				// io send is assumed to be realtime
				mWebsocket.setSocketTimeout(2000);
			}
			mWebsocket.send(data);
			
			if (!data.equals("dev/sps/status")) {
				// reset heartbeat if we user sent non-heartbeat packet
				// save band. and processing cycles
				handler.removeCallbacks(heartBeatTask);
			}
			handler.postDelayed(heartBeatTask, HEARTBEAT_INTERVAL);
			
		} catch (WebSocketException e) {
			LoxLog.e(this,"LoxWebSocket.Send(): Error sending data through the WebSocket.");
		}

	}

	/*
	 * WebSocketEventHandler interface implementation
	 */
	@Override
	public void onOpen() {

		if(BackgroundManager.getManager().getConnectionState() == BackgroundManager.BMState.Disconnected)
		{
			disconnect(); // cancels connection attempt
		} else if (mEventListener != null) {
			
			mEventListener.onConnectionEstablish(this);
			
			handler.postDelayed(heartBeatTask, HEARTBEAT_INTERVAL);

		}
	}

	@Override
	public void onMessage(byte[] message, WebSocketReceiver.MessageType type) {
		if (mEventListener != null) {
			if(type != WebSocketReceiver.MessageType.Undefined)
			{
				mEventListener.onResponseReceive(this, message, type);
			}
			else
			{
				if (new String(message).contains("404 Not Found"))
				{
					LoxLog.e(this,"Server responded with 404");
					mEventListener.onResponseReceive(this, null, WebSocketReceiver.MessageType.File);
				}
			}			
		}

	}

	@Override
	public void onClose() {
		if (mEventListener != null)
			mEventListener.onConnectionClose(this);
		
		handler.removeCallbacks(heartBeatTask);
	}

	@Override
	public void onFail(int statusCode) {
		LoxLog.e(this,"LoxWebSocket.onFail()");
		if (mEventListener != null) {
			switch (statusCode) {
			case 400:
			case 401:
				mEventListener.onInvalidCredentials(this);
				break;
			default:
				mEventListener.onConnectionFail(this, statusCode);
				break;
			}

		} else {
			LoxLog.e(this,"no listener");
		}
	}

	@Override
	public void onRedirect(String newIP) 
	{
		mEventListener.onConnectionRedirect(newIP);
	}
}
