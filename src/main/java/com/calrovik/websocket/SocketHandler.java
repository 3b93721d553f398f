package com.calrovik.websocket;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.InformationHandler;
import com.calrovik.app.LoxLog;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.enumeration.Mode;
import com.calrovik.app.state.Response.DaytimerEvent;
import com.calrovik.app.state.Response.Event;
import com.calrovik.app.state.Response.MSMessage;
import com.calrovik.app.state.Response.TextEvent;
import com.calrovik.app.ui.ViewManager;
import com.calrovik.websocket.SocketUser.BinarySocketUser;
import com.calrovik.websocket.SocketUser.EventSocketUser;
import com.calrovik.websocket.SocketUser.MessageSocketUser;
import com.calrovik.websocket.SocketUser.SocketUser;

import de.evlaro.weberknecht.WebSocketReceiver;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * This class handles the connection by mediating between the sockets and the
 * users.
 * 
 */
public class SocketHandler extends Thread implements LoxWebSocketEventListener, Device.ConnectionModeReceiver
{
	public static final int CONNECT_IDENTIFIER = 0;
	public static final int SEND_IDENTIFIER = 1;
	public static final int RECONNECT = 2;
	public static final int RETRY = 3;

	/**
	 * The singleton instance of the socket handler.
	 */
	private static SocketHandler mSocketHandler;

	/**
	 * The number of times to try reconnecting.
	 */
	private static final int MaxRetriesBeforeStopping = 10;

	/**
	 * The number of times to try reconnecting, without a timeout.
	 */
	public static final int MaxRetriesBeforeWaiting = 3;

	/**
	 * The time spent waiting before retrying the connection with the
	 * SocketWrapper. Unit: ms
	 */
	private static final int TimeBetweenRetries = 5000;

	/**
	 * The base delay before a reconnect attempt. Unit: ms
	 */
	public static final int WaitForRetryTimespan = 5000;

	/**
	 * The handler to pass messages on to this thread.
	 */
	private volatile Handler mHandler;

	/**
	 * The number of consecutive tries to reconnect.
	 */
	private int mRetryCount;

	/**
	 * The state update is necessary for the app states to match up with those
	 * of the Miniserver. It is set as soon as events are received.
	 */
	private boolean mStateUpdateEnabled;

	/**
	 * The socket this handle uses to communicate with the Miniserver.
	 */
	private LoxWebSocket mSocket;

	/**
	 * The registered socket user for binary requests.
	 */
	private BinarySocketUser mBinarySocketUser;

	/**
	 * Is the binary socket user still waiting for a confirmation for his
	 * request?
	 */
	private boolean mBinaryUserWaitingForConfirmation;

	/**
	 * The socket user, who wants to receive event and/or requires that the
	 * state update to be enabled before proceeding.
	 */
	private EventSocketUser mEventSocketUser;

	/**
	 * Is the event socket user still waiting for a confirmation for his
	 * request?
	 */
	private boolean mEventUserWaitingForConfirmation;

	/**
	 * The socket users awaiting a response from the Miniserver, keyed by the
	 * command they sent.
	 */
	private Map<String, MessageSocketUser> mActiveMessageClients = new HashMap<String, MessageSocketUser>();

	/**
	 * The socket users, who are allowed to send commands and get notified if a
	 * confirmation is received.
	 */
	private List<MessageSocketUser> mMessageSocketUsers = new ArrayList<MessageSocketUser>();
	
	/**
	 * The object which holds the connection details like the user and 
	 * the other coordinates which are necessary to connect to the server.
	 */
	private ConnectionObject mConnectionObject;

	/**
	 * Indicates to the socket handler, if the current connection was closed by
	 * the user.
	 */
	private boolean connClosedByUser;

	/**
	 * Set after the state update was requested, until the first states arrive.
	 */
	private boolean waitingForStateUpdates;

	/**
	 * Returns a new SocketHandler or the existing one.
	 * 
	 * @return Either the new or existing SocketHandler
	 */
	public static SocketHandler getHandler()
	{
		if (mSocketHandler == null)
		{
			mSocketHandler = new SocketHandler();
			mSocketHandler.start();
		}
		return mSocketHandler;
	}

	public void run()
	{
		// The looper has to be prepared before the Handler is created. The Handler binds to this
		// thread's looper, so every send and connect runs on this thread, one after another.
		Looper.prepare();
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// RETRY and CONNECT_IDENTIFIER both build a fresh socket. RECONNECT first
					// checks reachability.
					case RETRY:
					case CONNECT_IDENTIFIER:
						// retry the connection to access the Miniserver
						createSocket();
						break;
					case SEND_IDENTIFIER:
						if (mSocket == null)
						{
							LoxLog.e(this, "SocketHandler did not send: Socket was null!");
						}
						else
						{
							mSocket.send((String) msg.obj);
						}
						break;
					case RECONNECT:
						BackgroundManager bm = BackgroundManager.getManager();
						Device dev = bm.getCurrentDevice();
						
						// if the device information is cleared - the app is
						// probably idle
						if (dev != null && bm.netInfo.checkInternetAccess())
						{
							// The result comes back through onConnectionModeReceived on this
							// handler.
							dev.detectConnectionMode(getHandler());
						}
						else if (!ViewManager.getManager().isAppInBackground())
						{
							sendConnFaildBroadcast(mConnectionObject.getHost(), "", "Socket connection lost");
						} 
						break;
				}
			}
		};

		Looper.loop();
	}

	/**
	 * Receives the mode the device should connect in. Either returns a broadcast
	 * if the device is not reachable, or establishes the connection.
	 * 
	 * @param connMode - The connection mode
	 * @param address - The device's connection address
	 * @param code - The code returned depending on the success or failure while 
	 * 				 trying to connect
	 * @param mac - The device's serial number
	 */
	@Override
	public void onConnectionModeReceived(Mode connMode, String address, int code, String mac)
	{
		if (connMode == Mode.None)
		{
			// Only code 0 with an unreachable device triggers a retry. Any other code ends in a
			// failure broadcast.
			if (code == 0 && shouldRetryNow())
			{
				mRetryCount++;
				reconnect(0);
			}
			else
			{
				sendConnFaildBroadcast(address, mac, "Reachability check failed");
			}
		}
		else
		{
			BackgroundManager.getManager().openConnection();
		}
	}

	/**
	 * Stores the connection details for the given device and starts a new
	 * connection.
	 * @param device - The device to connect to
	 * @param user - Given user
	 * @param connectionMode - The mode to connect in
	 */
	public void updateCredentials(Device device, String user, Mode connectionMode)
	{
		LoxLog.w(this, "updateCredentials");
		InformationHandler.getHandler().reset();
		
		// LocalOrRemote is resolved to the mode the device reports as connected.
		Mode resultingMode = (connectionMode == Mode.LocalOrRemote) ?
				device.getConnectedMode() :
				connectionMode;
		
		String url = (resultingMode == Mode.Local) ?
				device.getLocalIp() :
				device.getRemoteUrl(true);

		mConnectionObject = new ConnectionObject(device.getFixedAddress(url), user,
				device.users.getPassword(), device);
		mConnectionObject.setmCompleteURL(url);
		// New credentials start a fresh retry sequence.
		mRetryCount = 0;

		try
		{
			if (mHandler == null)
			{
				LoxLog.e(this, "Handler is null!");
			}
			int loops = 0;
			// getHandler() starts the thread and returns at once, so mHandler may not exist yet.
			// This spins until run() has created it.
			while (mHandler == null)
			{
				loops++;
			}
			if (loops > 0)
			{
				LoxLog.e(this, "UpdateCred. " + loops + " loops were necessary.");
			}

			mHandler.sendEmptyMessage(CONNECT_IDENTIFIER);
		}
		catch (Exception e)
		{
			LoxLog.e(this, "Error updating credentials. " + e.getMessage());
		}
	}

	/**
	 * Register a client to this socket.
	 * 
	 * @param user - The user who needs to register
	 * @return Whether the user is allowed to send requests, i.e. whether a socket exists
	 */
	public boolean register(SocketUser user)
	{
		LoxLog.i(this, "Registering " + user.getClass().getSimpleName());
		if (user instanceof BinarySocketUser)
		{
			mBinarySocketUser = (BinarySocketUser) user;
		}
		else if (user instanceof MessageSocketUser)
		{
			mMessageSocketUsers.add((MessageSocketUser) user);
		}
		else if (user instanceof EventSocketUser)
		{
			mEventSocketUser = (EventSocketUser) user;
			// An event user registered after the connection was established still triggers the
			// enable request.
			tryEnableStateUpdate();
		}
		else
		{
			LoxLog.w(this, "SocketHandle.register(): The socket user is not using an extended interface!");
		}

		// A user registered before any socket exists gets false but stays registered.
		return (mSocket != null);
	}

	/**
	 * Unregister a client from this socket.
	 * 
	 * @param user - The user to unregister
	 */
	public void unregister(SocketUser user)
	{
		LoxLog.i(this, "Unregistering " + user.getClass().getSimpleName());
		if (user instanceof BinarySocketUser && mBinarySocketUser != null && 
				mBinarySocketUser.equals(user))
		{
			mBinarySocketUser = null;
		}
		else if (user instanceof MessageSocketUser && mMessageSocketUsers != null && 
				mMessageSocketUsers.contains(user))
		{
			mMessageSocketUsers.remove(user);
		}
		else if (user instanceof EventSocketUser && mEventSocketUser != null && 
				mEventSocketUser.equals(user))
		{
			mEventSocketUser = null;
		}
		else
		{
			LoxLog.w(this, "SocketHandler.unregister(): The socket user could not be found!");
		}
	}

	/**
	 * Sends a message to the Miniserver with the given string.
	 * 
	 * @param request - The request to the Miniserver
	 * @param user - The user who sends the request
	 */
	public void send(String request, SocketUser user)
	{
		if (request == null)
		{
			user.onMessageFailed();
			return;
		}

		// A user is matched in this order: binary, message, event. The request is still sent for
		// an unregistered user when a socket exists.
		if (user.equals(mBinarySocketUser))
		{
			mBinaryUserWaitingForConfirmation = true;
		}
		else if (mMessageSocketUsers.contains(user))
		{
			// values do not need to be safed
			if (!request.startsWith("dev/sps/io/"))
			{
				mActiveMessageClients.put(request, (MessageSocketUser) user);
			}
		}
		else if (user.equals(mEventSocketUser))
		{
			mEventUserWaitingForConfirmation = true;
		}
		else
		{
			LoxLog.w(this, "Socket user was not registered, unable to send.");
		}

		// Tracking and the waiting flags are already set when the failure is reported here.
		if (mSocket == null)
		{
			user.onMessageFailed();
		}
		else
		{
			Message msg = new Message();
			msg.what = SEND_IDENTIFIER;
			msg.obj = request;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Disconnects from the web server.
	 */
	public void disconnect()
	{
		setAllowUserCommunication(false);
		if (mSocket != null)
		{
			// The listener is detached before disconnecting, so the old socket's callbacks no
			// longer reach this handler.
			mSocket.setEventListener(null);
			mSocket.disconnect();
			mSocket = null;
		}
		if (mBinarySocketUser != null)
		{
			mBinarySocketUser = null;
		}
		mStateUpdateEnabled = false;
		if (mHandler != null)
		{
			// Pending reconnects are dropped so that a queued RECONNECT or RETRY cannot reopen the
			// connection after disconnect.
			mHandler.removeMessages(RECONNECT);
			mHandler.removeMessages(RETRY);
		}
	}

	/**
	 * Prevent or allow all users from communicating to the Miniserver.
	 */
	private void setAllowUserCommunication(boolean allow)
	{
		if (mBinarySocketUser != null)
		{
			mBinarySocketUser.setAllowCommunication(allow);
		}
		if (mMessageSocketUsers != null)
		{
			for (MessageSocketUser user : mMessageSocketUsers)
			{
				user.setAllowCommunication(allow);
			}
		}
		if (mEventSocketUser != null)
		{
			mEventSocketUser.setAllowCommunication(allow);
		}
	}

	/** 
	 * Prepare the next socket. 	 
	 */
	private void createSocket()
	{
		LoxLog.w(this, "createSocket");
		setAllowUserCommunication(false);
		if (mSocket != null)
		{
			// The old socket is detached and closed before a new one replaces it, as in
			// disconnect().
			mSocket.setEventListener(null);
			mSocket.disconnect();
			mSocket = null;
		}
		mStateUpdateEnabled = false;

		connClosedByUser = false;
		// Every socket creation counts as a try toward MaxRetriesBeforeWaiting and
		// MaxRetriesBeforeStopping. A successful connection resets the count.
		mRetryCount++;
		mSocket = new LoxWebSocket(this);
		boolean success = mSocket.connect(mConnectionObject);
		LoxLog.i(this, "socket was " + (success ? "successfully" : "not") + " created");
	}

	/**
	 * Enable state update on the connection.
	 */
	private void tryEnableStateUpdate()
	{
		LoxLog.w(this, "tryEnableStateUpdate");
		if (!mStateUpdateEnabled && mEventSocketUser != null)
		{
			if (mSocket == null)
			{
				LoxLog.d(this, "SocketHandler.tryEnableStateUpdate(): No socket.");
			}
			else
			{
				LoxLog.w(this, "    sending statusUpdate");
				Message msg = new Message();
				msg.what = SEND_IDENTIFIER;
				msg.obj = "dev/sps/enablestatusupdate";
				mHandler.sendMessage(msg);
				waitingForStateUpdates = true;
				// This is broadcast when the request is queued, before any state has arrived.
				sendBroadcast("statesEnabled");
			}
		}	
		else if (mStateUpdateEnabled)
		{
			LoxLog.w(this, "    state update should already be enabled");
		}
		else
		{
			LoxLog.w(this, "    no EventSocketUser");
		}
	}

	/**
	 * Determines whether the socket should attempt to reconnect in any way,
	 * given the current retries and the fact if the user has closed the socket
	 * from his side.
	 * @return Whether to reconnect right away
	 */
	private boolean shouldRetryNow()
	{
		// This check has a side effect. With mRetryCount from 3 to 9 it queues a RETRY after 5000
		// ms, which goes straight to createSocket, and still returns false. From 10 on, nothing is
		// queued. Below 3 the caller reconnects itself.
		boolean retry = true;

		if (connClosedByUser)
		{
			retry = false;
		}
		else if (mRetryCount >= MaxRetriesBeforeWaiting)
		{
			if (mRetryCount < MaxRetriesBeforeStopping)
			{
				mHandler.sendEmptyMessageDelayed(RETRY, TimeBetweenRetries);
			}
			retry = false;
		}

		LoxLog.w(this, "shouldRetryNow says " + (retry) + " with count " + mRetryCount);
		return retry;
	}

	private static int extraWaitTime = 0;

	/**
	 * The delay is WaitForRetryTimespan plus the given extra: 5000 + 0 = 5000 ms, or 5000 + 5000 =
	 * 10000 ms after an out-of-service message.
	 */
	private void reconnect(int extraWaitTime)
	{
		Device dev = mConnectionObject.getDevice();
		LoxLog.i(this, "Reconnecting to " + dev.getDeviceName() + " in " +
				(WaitForRetryTimespan + extraWaitTime) + "ms");
		mHandler.sendEmptyMessageDelayed(RECONNECT, WaitForRetryTimespan +
				extraWaitTime);
	}

	private boolean checkMSAvailibility()
	{
		LoxLog.e(this, "check MSAvailability");
		String address = mConnectionObject.getHost();
		boolean success = false;
		HttpURLConnection conn = null;
		try
		{
			URL url = new URL("http://" + address + "/dev/cfg/mac");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(500);

			LoxLog.e(this, "Response code: " + conn.getResponseCode());
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				success = true;
			}
		}
		catch (Exception e)
		{
			LoxLog.e(this, "MS availibility check failed due: " + e.getMessage());
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return success;
	}

	// -------------------------------------------------------------------------
	// Implemented interface methods
	// -------------------------------------------------------------------------

	@Override
	public void onConnectionEstablish(LoxWebSocket sender)
	{
		LoxLog.w(this, "Connection established");
		// A successful connection resets both the retry count and the out-of-service delay.
		mRetryCount = 0;
		extraWaitTime = 0;
		tryEnableStateUpdate();
		setAllowUserCommunication(true);
		sendBroadcast("connEstablished");
	}

	/**
	 * Handles a failed connection and decides whether to reconnect.
	 * 
	 * @param sender - The socket that failed
	 * @param status - The status code of the failure
	 */
	@Override
	public void onConnectionFail(LoxWebSocket sender, int status)
	{
		LoxLog.w(this, "onConnectionFail with code " + status);

		// Only the first matching waiting user is notified. Message users lose communication only
		// when neither the binary nor the event user is waiting.
		if (mBinaryUserWaitingForConfirmation && mBinarySocketUser != null)
		{
			mBinarySocketUser.onMessageFailed();
			mBinarySocketUser.setAllowCommunication(false);
		}
		else if (mEventUserWaitingForConfirmation && mEventSocketUser != null)
		{
			mEventSocketUser.onMessageFailed();
			mEventSocketUser.setAllowCommunication(false);
		}
		else
		{
			for (MessageSocketUser user : mMessageSocketUsers)
			{
				user.setAllowCommunication(false);
			}
		}

		// Failures from a socket that has already been replaced are only logged. A null mSocket
		// counts as the current socket.
		if (mSocket != null && mSocket != sender)
		{
			LoxLog.w(this, "Received onConnectionFail from an unknown socket.");
		}
		else
		{	
			if (mSocket != null)
			{
				mSocket.disconnect();
			}

			// Statuses 418 and 406 never lead to a retry. They skip shouldRetryNow and go straight
			// to the failure broadcast.
			boolean invalidServer = (status == 418 || status == 406);

			// A 503 always reconnects, and it bypasses shouldRetryNow, so neither the retry limit
			// nor connClosedByUser applies here. The delay is 5000 ms, or 10000 ms once an
			// out-of-service message has set extraWaitTime.
			if (status == 503)
			{
				reconnect(extraWaitTime);
			}
			else if (!invalidServer && shouldRetryNow())
			{	
				LoxLog.w(this, "Socket did fail, prepare new one!");
				reconnect(0);
			}
			else if ((mRetryCount >= MaxRetriesBeforeStopping) || invalidServer)
			{	
				LoxLog.w(this, "Socket did fail, do not perpare new one! StatusCode: " + status);
				String address = mConnectionObject.getHost();	
				Device d = mConnectionObject.getDevice();
				String serialNo = d.getSerialNumber();

				sendConnFaildBroadcast(address, serialNo, "Code: " + status);
			}
		}
	}

	@Override
	public void onInvalidCredentials(LoxWebSocket sender)
	{
		// disconnect() runs first, so no queued reconnect follows the invalid-credentials
		// broadcast.
		disconnect();
		ConnectionObject connObj = mConnectionObject;
		Intent i = new Intent("invalidCreds");
		i.putExtra("DEVICE", connObj.getDevice());
		i.putExtra("USER", connObj.getUser());
		sendBroadcast(i);
	}

	@Override
	public void onConnectionClose(LoxWebSocket sender)
	{
		LoxLog.w(this, "onConnectionClose received");
		sendBroadcast("connClosed");

		if (shouldRetryNow())
		{
			reconnect(extraWaitTime);
		}
	}

	@Override
	public void onResponseReceive(LoxWebSocket sender, byte[] data, WebSocketReceiver.MessageType type)
	{
		switch (type)
		{
			case Message:
				handleMessage(new MSMessage(data));
				break;
			case File:
				if (mBinarySocketUser != null)
				{
					mBinarySocketUser.onBinaryReceived(data);
				}
				break;
			case Event:
				// Any incoming event proves the state update is active. This flag stops
				// tryEnableStateUpdate from sending the enable request again.
				mStateUpdateEnabled = true;
				if (mEventSocketUser != null)
				{
					mEventSocketUser.onEventsReceived(Event.getEvents(data));
				}
				break;

			case TextEvent:
				mStateUpdateEnabled = true;
				if (mEventSocketUser != null)
				{
					mEventSocketUser.onTextEventsReceived(TextEvent.getTextEvents(data));
				}
				break;

			case DaytimerEvent:
				mStateUpdateEnabled = true;
				if (mEventSocketUser != null)
				{
					mEventSocketUser.onDaytimerEventsReceived(DaytimerEvent.getDaytimerEvents(data));
				}
				break;
				
			case MSServiceMessage:
				// delay the next reconnect while the Miniserver is out of
				// service
				extraWaitTime = WaitForRetryTimespan;
				sendBroadcast("msOutOfService");
				break;
		}

		// This fires "firstStatesReceived" only once per enable request, because
		// tryEnableStateUpdate sets waitingForStateUpdates.
		if (mStateUpdateEnabled && waitingForStateUpdates)
		{
			sendBroadcast("firstStatesReceived");
			waitingForStateUpdates = false;
		}
	}

	/**
	 * The SocketHandler is monitoring the received messages and stores the
	 * originating user of a command. This has the advantage that not every user
	 * has to register in order to get the messages for his clients. If the
	 * command failed and the last sender used a password, the password is
	 * cleared and its last commands are sent again.
	 * 
	 * @param message - The received message
	 */
	private void handleMessage(MSMessage message)
	{
		String id = message.getId();

		MessageSocketUser user = mActiveMessageClients.get(id);
		if (user != null)
		{
			// On a failure that resends the commands the entry stays in mActiveMessageClients, so
			// a later reply with the same id still reaches this user.
			if (message.wasSuccessful())
			{
				// Clearing lastSender on success keeps a later failure from resetting that
				// sender's password.
				ActionElement.lastSender = null;
				user.onMessageReceived(message);

				mActiveMessageClients.remove(id);
			}	
			else
			{
				// A failed reply from a password-protected sender clears its password and sends
				// its last commands again from a copied queue.
				if (ActionElement.lastSender != null && 
					ActionElement.lastSender.requiresPw &&
					ActionElement.lastSender.pw != null)
				{
					ActionElement.lastSender.pw = null;
					Queue<String> cmds = new LinkedList<String>(ActionElement.lastSender.lastCmds);
					ActionElement.lastSender.sendCommand(cmds);
				}
				else
				{
					mActiveMessageClients.remove(id);
					user.onMessageReceived(message);
				}
			}
		}
		else if (id != null && id.length() > 0)
		{
			// Status replies arrive without a user and are not logged.
			if (!id.contains("dev/sps/status"))
			{
				LoxLog.w(this, "The received message ('" + message.getId() + "') has no user");
			}
		}
		else if (message.wasSuccessful() && message.getRawData() != null && 
				message.getRawData().length() > 0)
		{
			LoxLog.w(this, "The received message id is null. (" + 
					message.getRawData() + ")");
		}
	}

	@Override
	public void onConnectionRedirect(String redirectURL)
	{
		// filter the url to fit to the syntax
		String host = redirectURL.replace("http://", "").replace("/ws", "");
		LoxLog.d(this, "on connection redirect to: " + redirectURL + " modified = " + host);
		mConnectionObject.setHost(host);
		createSocket();
	}

	// -------------------------------------------------------------------------
	// Broadcasting methods
	// -------------------------------------------------------------------------

	private void sendConnFaildBroadcast(String address, String serialNo, String reason)
	{
		Intent i = new Intent("connFailed");
		i.putExtra("address", address);
		i.putExtra("SN", serialNo);
		i.putExtra("Reason", reason);
		sendBroadcast(i);
	}

	private void sendConnFaildBroadcast(String address, String serialNo)
	{	
		sendConnFaildBroadcast(address, serialNo, "");
	}

	private void sendBroadcast(String title)
	{
		Intent i = new Intent(title);
		sendBroadcast(i);
	}

	private void sendBroadcast(Intent intent)
	{
		// sendBroadcastSync delivers to the receivers on the calling thread before it returns.
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcastSync(intent);
	}
}
