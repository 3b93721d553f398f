/*
 * Callback for input results; id echoes the request's id, and cancelled marks a dismissed input.
 */
package com.calrovik.app.ui;

public interface UserInputReceiver {
	public void onUserInputReceived(int id, Object userInput, boolean cancelled);
}
