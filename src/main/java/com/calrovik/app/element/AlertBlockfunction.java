/*
 * Base for block functions that listen for server state updates and can raise a system
 * notification. register() first lets the subclass fill stateUUIDs through init() and then hands
 * that list to the state dispatcher, which reports changes through onStateChanged; unregister()
 * passes the same list back, so the list has to stay unchanged between the two calls. Both calls
 * only write a log entry when no dispatcher exists yet.
 */
package com.calrovik.app.element;

import android.app.Notification;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.LoxLog;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.state.StateDispatcherListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AlertBlockfunction extends Blockfunction implements StateDispatcherListener
{
	private static final long serialVersionUID = 1676532098300953237L;

	/**
	 * Set by subclasses while an alert condition is outstanding, so a later all-clear knows there
	 * is a notification to withdraw.
	 */
	public boolean hasPendingNotification;
	Notification mNotification;
	public NotificationType mNotificationType = NotificationType.Default;

	/**
	 * Filled by init() during register(); only the UUIDs in this list are delivered to
	 * onStateChanged.
	 */
	protected List<String> stateUUIDs = new ArrayList<String>();
	
	public enum NotificationType
	{
		Default,
		Alarm,
		Intercom
	}

	public AlertBlockfunction(String name, String aUuid, BlockfunctionType bfType)
	{
		super(name, aUuid, bfType);
	}

	/**
	 * Register this Blockfunction at the BackgroundManager to receive state
	 * updates
	 */
	public void register()
	{
		if (BackgroundManager.getManager().getStateDispatcher() != null)
		{
			LoxLog.e(this, "Registering " + getElementName());
			// init() must run before register() so the dispatcher receives the subclass's UUIDs
			// rather than an empty list.
			init();
			BackgroundManager.getManager().getStateDispatcher().register(this, stateUUIDs);
		}
		else
		{
			LoxLog.e(this, "NOT Registering " + getElementName());
		}
	}

	public void unregister()
	{
		if (BackgroundManager.getManager().getStateDispatcher() != null)
		{
			LoxLog.e(this, "Unregistering " + getElementName());
			BackgroundManager.getManager().getStateDispatcher().unregister(this, stateUUIDs);
		}
		else
		{
			LoxLog.e(this, "NOT Unregistering " + getElementName());
		}
	}

	protected abstract void init();

	@Override
	public abstract BlockfunctionDisplayType getDisplayType();
	
	public abstract void showNotification();
}
