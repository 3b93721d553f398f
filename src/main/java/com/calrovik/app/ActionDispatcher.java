/*
 * Queues outgoing commands keyed by uuid, keeping only the latest command per uuid, and drains one
 * entry per 250 ms Timer tick. Each tick either sends the command through the SocketHandler or,
 * while recording, wraps it in a TaskEntry. The queue and value map are static, so every instance
 * shares them. Socket callbacks restart the timer when communication returns and requeue the last
 * command when a send fails.
 */
package com.calrovik.app;

import com.calrovik.app.state.Response.MSMessage;
import com.calrovik.app.ui.ViewManager;
import com.calrovik.websocket.SocketHandler;
import com.calrovik.websocket.SocketUser.MessageSocketUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDateTime;

public class ActionDispatcher implements MessageSocketUser {
	private final static int DISPATCH_INTERVAL = 250;

	/**
	 * Static and shared by all instances; every access synchronizes on this queue, which also
	 * guards stateValues.
	 */
	private static Queue<String> pendingStates = new LinkedList<String>();
	private static Map<String, String> stateValues = new HashMap<String, String>();
	/**
	 * Remember the most recently polled pair so onMessageFailed can put it back.
	 */
	private String lastCmd;
	private String lastUUId;

	private boolean mIsRecording;
	private Timer mDispatchTimer;
	private boolean mAllowCommunication;
	private List<TaskEntry> mTaskEntries;
	private boolean mDispatcherActive;


	// Constructor
	public ActionDispatcher() {
		mDispatchTimer = new Timer();
		// If registration reports no communication, ticks start only after
		// setAllowCommunication(true).
		mAllowCommunication = SocketHandler.getHandler().register(this);
		mTaskEntries = new ArrayList<TaskEntry>();
		mDispatcherActive = false;
		if (mAllowCommunication) {
			startDispatcher();
		}
	}

	/**
	 * Sends/marks to be sent a command to the server.
	 * 
	 * @param cmd The command.
	 * @param uuid The UUID representing the device/button/... to send it to.
	 */
	public void send(String cmd, String uuid) {
		synchronized (pendingStates) {
			// Add the uuid to the queue if it doesn't already exist there.
			if (!pendingStates.contains(uuid)) {
				// Repeated sends for one uuid keep a single queue slot while the map keeps the
				// newest command; send("on","x") then send("off","x") before a tick dispatches
				// only "off", once.
				pendingStates.add(uuid);
			}

			// Save the command in the state values hashmap.
			stateValues.put(uuid, cmd);
		}

		if (mAllowCommunication) {
			// Start dispatcher if it is not active, else this call wont have any effect.
			startDispatcher();
		} else {
			ViewManager.getManager().showBadConnectionPopup();
		}
	}

	public void startDispatcher() {
		// Prevents a second periodic task being scheduled on the same Timer while one is still
		// running.
		if (!mDispatcherActive) {
			mDispatcherActive = true;
			mDispatchTimer.scheduleAtFixedRate(new DispatchTimerTask(), 0, DISPATCH_INTERVAL);
		}
	}

	/**
	 * Dispatch the next state.
	 */
	private void dispatchNextCommand() {
		synchronized (pendingStates) {
			lastUUId = pendingStates.poll();
			if (lastUUId != null) {
				lastCmd = (String) stateValues.get(lastUUId);
				stateValues.remove(lastUUId);
			} else {
				// An empty queue ends the run; the timer task sees this flag and cancels itself.
				mDispatcherActive = false;
				return;
			}
		}

		if (lastCmd == null) {
			LoxLog.i(this, "command was null thus sending nothing");
			return;
		}
		
		if (mIsRecording) {
			// Recorded entries are stamped one hour after the current local time.
			TaskEntry entry = new TaskEntry(new LocalDateTime().plusHours(1));
			entry.addCommand(lastCmd);
			synchronized (mTaskEntries) {
				mTaskEntries.add(entry);
			}
		} else {
			LoxLog.i(this, "sending: " + lastCmd);
			SocketHandler.getHandler().send(lastCmd, this);
		}
	}
	
	public void prepareDisposal() {
		mDispatcherActive = false;
		mDispatchTimer.cancel();
		SocketHandler.getHandler().unregister(this);
	}

	public void clearPendingCommands() {
		synchronized (pendingStates) {
			pendingStates.clear();
			stateValues.clear();
		}
	}
		
	private class DispatchTimerTask extends TimerTask {

		@Override
		public void run() {
			dispatchNextCommand();
			// A task that stops here is replaced by a fresh one the next time startDispatcher
			// runs.
			if (!mDispatcherActive || !mAllowCommunication) {
				mDispatcherActive = false;
				cancel();
			}
		}
	}
	

	@Override
	public void setAllowCommunication(boolean allow) {
		mAllowCommunication = allow;
		if (allow) {
			startDispatcher();
			ViewManager.getManager().dismissBadConnectionPopup();
		}
			
	}

	@Override
	public void onMessageFailed() {
		synchronized (pendingStates) {
			// Put the last command back into the queue.
			pendingStates.add(lastUUId);
			stateValues.put(lastUUId, lastCmd);
			LoxLog.i(this, "Message failed, putting " + lastCmd + " back in queue");
		}
	}

	@Override
	public void onMessageReceived(MSMessage message) {
		if (!message.wasSuccessful()) {
			LoxLog.e(this, "Parsing was not successful");
		}
	}

	public void startTaskRecorder() {
		if (mTaskEntries == null) {
			mTaskEntries = new ArrayList<TaskEntry>();
		}
		mIsRecording = true;
		// While recording, commands go into mTaskEntries instead of the socket.
		SocketHandler.getHandler().unregister(this);
	}

	public void stopTaskRecorder() {
		mIsRecording = false;
	}

	public List<TaskEntry> getRecordedEntries() {
		synchronized (mTaskEntries) {
			// Returns a copy and empties the list, so each recorded entry is handed out only once.
			List<TaskEntry> taskEntries = new ArrayList<TaskEntry>(mTaskEntries);
			mTaskEntries.clear();
			return taskEntries;
		}
	}
}
