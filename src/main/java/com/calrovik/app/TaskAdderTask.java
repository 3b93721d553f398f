package com.calrovik.app;

import android.os.AsyncTask;

import com.calrovik.websocket.SocketHandler;
import com.calrovik.websocket.SocketUser.SocketUser;

import java.util.List;

/**
 * Background task using AsyncTask to add tasks. As encryption is heavy work,
 * it makes sense to put that stuff in a background task. 
 */
class TaskAdderTask extends AsyncTask<Task, Void, List<String>> {
	private SocketUser user;
	
	public TaskAdderTask(SocketUser recipent){
		this.user=recipent;
	}
	
	/**
	 * The system calls this to perform work in a worker thread and
	 * delivers it the parameters given to AsyncTask.execute()
	 */
	@Override
	protected List<String> doInBackground(Task... args) {
		// Only the first Task is used. Building add commands may encrypt passwords, so it runs on
		// the worker thread.
		return args[0].getAddTaskCommands();
	}

	/**
	 * The system calls this to perform work in the UI thread and delivers
	 * the result from doInBackground()
	 */
	@Override
	protected void onPostExecute(List<String> cmds) {
		// Commands are sent in list order from the UI thread.
		for (String cmd : cmds) {
			LoxLog.i("TaskHandler", "sending task cmd "+cmd);
			SocketHandler.getHandler().send(cmd, user);
		}
	}
}
