/*
 * Keeps one shared TaskHandler that talks to the server over SocketHandler as a MessageSocketUser.
 * Task lists are requested with "dev/sps/listcmds"; the reply arrives in onMessageReceived, is
 * parsed by Task.extractTasks and is handed to the listener. New tasks are built from the
 * ActionDispatcher's recorded entries and sent through TaskAdderTask, and deletions are made by
 * sending each removal command directly. mIsWaitingForTasks stays set until a reply or failure
 * arrives, so a request made while communication is not allowed is repeated by
 * setAllowCommunication.
 */
package com.calrovik.app;

import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.state.Response.MSMessage;
import com.calrovik.websocket.SocketHandler;
import com.calrovik.websocket.SocketUser.MessageSocketUser;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.joda.time.LocalDateTime;

public class TaskHandler implements MessageSocketUser {

	private static TaskHandler mHandler;

	private List<Task> mTasks;
	private TaskHandlerListener mListener;
	private boolean mIsCommunicationAllowed;
	private boolean mIsWaitingForTasks;
	private boolean mIsRecording;
	private boolean mIsRegisteredForCommunication;

	public TaskHandler() {
		prepareCommunication();
		mTasks = new ArrayList<Task>();
	}

	public static TaskHandler getHandler() {
		return getHandler(mHandler != null ? mHandler.mListener : null);
	}

	public static TaskHandler getHandler(TaskHandlerListener listener) {

		if (mHandler == null) {
			mHandler = new TaskHandler();
		}

		// Every call replaces the listener; getHandler() with no argument keeps the current one.
		mHandler.setListener(listener);
		return mHandler;
	}

	public void prepareDisposal() {
		stopCommunication();
	}

	public void startRecording() {

		if (!mIsRecording) {
			mIsRecording = true;
			BackgroundManager.getManager().getActionDispatcher().startTaskRecorder();
		}
	}

	public void stopRecording() {

		if (mIsRecording) {

			mIsRecording = false;
			BackgroundManager.getManager().getActionDispatcher().stopTaskRecorder();
		}

		// States are pushed on every call, even when recording was already off.
		BackgroundManager.getManager().getStateDispatcher().pushStates();
	}
	
	public Task getRecordedTask() {

		Task task;
		
		if (mIsRecording) {
			List<TaskEntry> entries = BackgroundManager.getManager().getActionDispatcher().getRecordedEntries();
			
			task = new Task(Task.DEFAULT_NAME, new TreeMap<LocalDateTime, TaskEntry>());
			
			for (TaskEntry entry : entries) {
				
				String date = entry.getDate().toString("yyyy-MM-dd HH:mm:ss");
				
				for (String cmd : entry.getCommands()) {
					
					// Recorded secure commands look like "_!pwd/rest". For "_!abc/x/y", pwd is
					// "abc" and cmd becomes "x/y", which is re-added as
					// "<date>/_!abc!_/UnnamedTask/x/y", the marker form TaskEntry.getAddCommands
					// parses.
					if (cmd.startsWith("_!")) {
						
						String pwd = cmd.substring(2,cmd.indexOf("/"));
						cmd = cmd.replace("_!"+pwd+"/", "");
						
						task.addCommand(entry.getDate(), date + "/_!" + pwd+"!_/" +Task.DEFAULT_NAME + "/" + cmd);
						
					} else {
						
						task.addCommand(entry.getDate(), date + "/" + Task.DEFAULT_NAME + "/" + cmd);
						
					}
				}
			}
			
			// Recording ends before the empty check, so an empty recording still leaves recording
			// mode.
			stopRecording();
			
			if (task.getEntries().size() == 0) {
				task = null;
			} else {
				// setStartDate shifts every entry by the same number of seconds, so the spacing
				// between recorded entries is kept while the whole task moves by the Miniserver
				// UTC offset.
				task.setStartDate(task.getStartDate().plusSeconds(TimeHelper.getMiniserverUtcOffsetSeconds()));
			}

		} else {
			task = null;
		}

		return task;
	}

	public List<Task> loadTasks() {

		List<Task> tasks;
		
		// When no list is held, a reload is started and null is returned; the tasks then reach the
		// caller only through onLoadingFinished.
		if (mTasks == null) {
			reloadTasks();
			tasks = null;
		} else {
			tasks = mTasks;
		}

		return tasks;
	}

	public void reloadTasks() {

		// Set before the permission check so a later setAllowCommunication call can repeat the
		// request.
		mIsWaitingForTasks = true;

		if (mIsCommunicationAllowed) {
			SocketHandler.getHandler().send("dev/sps/listcmds",this);
		}		
	}

	public void addTask(Task task) {
		// Building the add commands may encrypt passwords, so it runs on TaskAdderTask's worker
		// thread; the commands are sent afterwards on the UI thread.
		new TaskAdderTask(this).execute(task);		//use AsyncTask to create task and add it
	}

	public void deleteTask(Task task) {

		List<String> commands = task.getDeleteTaskCommands();

		for (String command : commands) {
			
			SocketHandler.getHandler().send(command, this);	
		}
	}

	/**
	 * Prepares the communication
	 */
	private void prepareCommunication() {

		if (!mIsRegisteredForCommunication ) {
			// register's result decides whether sending is allowed right away.
			mIsCommunicationAllowed = SocketHandler.getHandler().register(this);
			mIsRegisteredForCommunication = true;
		}
	}

	/**
	 * Stops the communication
	 */
	private void stopCommunication() {

		if (mIsRegisteredForCommunication ) {
			
			SocketHandler.getHandler().unregister(this);
			mIsCommunicationAllowed = false;
			mIsRegisteredForCommunication = false;
		}
	}

	/**
	 * Gets, if the handler is in recording-mode
	 * @return boolean
	 */
	public boolean isRecording() {
		return mIsRecording;
	}

	public void setListener(TaskHandlerListener listener) {
		mListener = listener;
	}

	public interface TaskHandlerListener {
		public void onLoadingFinished(List<Task> tasks);
		public void onLoadingFailed();
	}

	@Override
	public void setAllowCommunication(boolean allowed) {
		mIsCommunicationAllowed = allowed;
		
		if (mIsWaitingForTasks) {
			reloadTasks();
		}
	}

	@Override
	public void onMessageFailed() {
		if(mIsWaitingForTasks) {
			mListener.onLoadingFailed();
			mIsWaitingForTasks = false;
		}
	}

	@Override
	public void onMessageReceived(MSMessage message) {
		if (mIsWaitingForTasks && message.getId().contains("dev/sps/listcmds")) {
			// The same list object is refilled, so a list returned earlier by loadTasks sees the
			// new tasks.
			mTasks.clear();
			mTasks.addAll(Task.extractTasks(message.getData()));
			mListener.onLoadingFinished(mTasks);
			mIsWaitingForTasks = false;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		stopCommunication();
		super.finalize();
	}
}
