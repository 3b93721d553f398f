/*
 * Alarm block function that tracks which outputs of an alarm are set and raises or withdraws a
 * notification. setBlockfunctionState stores the state UUIDs from the configuration by identifier,
 * init registers the active flag and seven alarm outputs with the state dispatcher, and
 * onStateChanged folds each update into isActive and alarmLevel before checkAlarm decides on the
 * notification. The notification opens BFAlarmActivity for this function's uuidAction.
 */
package com.calrovik.app.element;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calrovik.app.App;
import com.calrovik.app.R;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.state.AlarmSensorList;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFAlarmActivity;
import com.calrovik.app.ui.BFAlarmActivity.AlarmLevel;
import com.calrovik.app.ui.ViewManager;
import com.calrovik.app.ui.view.BFCellAlarm;

import java.util.Map;

import org.xml.sax.Attributes;

public class BlockfunctionAlarm extends AlertBlockfunction
{
	private static final long serialVersionUID = -5943835187649706357L;

	public String uuidActive;
	public String uuidSilentAlarm;
	public String uuidAcousticAlarm;
	public String uuidOpticAlarm;
	public String uuidInternalAlarm;
	public String uuidExternalAlarm;
	public String uuidRemoteAlarm;
	public String uuidTestAlarm;
	public String uuidNum;
	public String uuidDelay;
	public String uuidMovement;
	public String uuidGlasses;
	public String uuidWindows;
	public String uuidDoors;
	public String uuidMisc;
	
	// UUID Identifiers for AlarmOutputs
	private static final String UUIDIdentifierActive = "StateActive";
	/**
	 * These identifiers must match the child element names in the configuration exactly, including
	 * the spelling of StateAcusticAlarm.
	 */
	private static final String UUIDIdentifierSilentAlarm = "StateSilentAlarm";
	private static final String UUIDIdentifierAcusticAlarm = "StateAcusticAlarm";
	private static final String UUIDIdentifierOpticAlarm = "StateOpticAlarm";
	private static final String UUIDIdentifierInternalAlarm = "StateInternalAlarm";
	private static final String UUIDIdentifierExternalAlarm = "StateExternalAlarm";
	private static final String UUIDIdentifierRemoteAlarm = "StateRemoteAlarm";
	private static final String UUIDIdentifierTestAlarm = "StateTestAlarm";
	private static final String UUIDIdentifierNum = "StateNum";
	private static final String UUIDIdentifierDelay = "StateDelay";
	private static final String UUIDIdentifierMovement = "StateMovement";
	private static final String UUIDIdentifierGlasses = "StateGlasses";
	private static final String UUIDIdentifierWindows = "StateWindows";
	private static final String UUIDIdentifierDoors = "StateDoors";
	private static final String UUIDIdentifierMisc = "StateMisc";
	
	/**
	 * Holds the most serious level reported since the alarm was last inactive; it is reset to
	 * NoAlarm only when the active flag reads other than 1.
	 */
	public BFAlarmActivity.AlarmLevel alarmLevel;
	/**
	 * Keeps the last known value across updates, because an update that does not carry the active
	 * state leaves it unchanged.
	 */
	private boolean isActive;
	
	public AlarmSensorList mSensorEntries;

	protected BlockfunctionAlarm(String name, String aUuid, BlockfunctionType bfType)
	{
		super(name, aUuid, bfType);
		functionCellClass = BFCellAlarm.class;
		detailActivityClass = BFAlarmActivity.class;

		mSensorEntries = new AlarmSensorList();
		mNotificationType = NotificationType.Alarm;
		alarmLevel = BFAlarmActivity.AlarmLevel.NoAlarm;
	}

	@Override
	public void setBlockfunctionState(String stateIdentifier, Attributes attributes)
	{
		// Each recognised identifier stores the element's UUID attribute; an identifier with no
		// match goes to the inherited hook, which does nothing.
		if(stateIdentifier.equals(UUIDIdentifierActive))
			uuidActive = attributes.getValue("UUID");	
		else if(stateIdentifier.equals(UUIDIdentifierSilentAlarm))
			uuidSilentAlarm = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierAcusticAlarm))
			uuidAcousticAlarm = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierOpticAlarm))
			uuidOpticAlarm = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierInternalAlarm))
			uuidInternalAlarm = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierExternalAlarm))
			uuidExternalAlarm = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierRemoteAlarm))
			uuidRemoteAlarm = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierTestAlarm))
			uuidTestAlarm = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierNum))
			uuidNum = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierDelay))
			uuidDelay = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierMovement))
			uuidMovement = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierGlasses))
			uuidGlasses = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierWindows))
			uuidWindows = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierDoors))
			uuidDoors = attributes.getValue("UUID");
		else if(stateIdentifier.equals(UUIDIdentifierMisc))
			uuidMisc = attributes.getValue("UUID");
		else
			super.setBlockfunctionState(stateIdentifier, attributes);
	}

	@Override
	public BlockfunctionDisplayType getDisplayType()
	{
		return BlockfunctionDisplayType.Overview;
	}

	@Override
	protected void init()
	{
		// Only the active flag and the seven alarm outputs are registered; the count, delay and
		// sensor-group UUIDs are stored but never reach onStateChanged through this list.
		stateUUIDs.add(uuidActive);
		stateUUIDs.add(uuidAcousticAlarm);
		stateUUIDs.add(uuidExternalAlarm);
		stateUUIDs.add(uuidInternalAlarm);
		stateUUIDs.add(uuidOpticAlarm);
		stateUUIDs.add(uuidRemoteAlarm);
		stateUUIDs.add(uuidSilentAlarm);
		stateUUIDs.add(uuidTestAlarm);
	}

	@Override
	public void onStateChanged(Map<String, StateValue> states)
	{
		AlarmLevel level = AlarmLevel.NoAlarm;
		
		// A missing or null active value keeps the previous isActive, so an update carrying only
		// alarm outputs is judged against the last known active flag.
		if(states.containsKey(uuidActive) && states.get(uuidActive).value != null)
			isActive = states.get(uuidActive).value.intValue() == 1;

		if (isActive)
		{
			for (Map.Entry<String, StateValue> state : states.entrySet() )
			{						
				// Only entries whose value is exactly 1 are considered. An entry that matches none
				// of the output UUIDs, such as the active flag itself, leaves level as it was from
				// earlier entries in this update.
				if((state.getValue().value != null) && (state.getValue().value.intValue() == 1))
				{
					if (state.getKey().equals(uuidAcousticAlarm))
						level = AlarmLevel.Acoustic;
					else if(state.getKey().equals(uuidExternalAlarm))
						level = AlarmLevel.External;
					else if(state.getKey().equals(uuidInternalAlarm))
						level = AlarmLevel.Internal;
					else if(state.getKey().equals(uuidOpticAlarm))
						level = AlarmLevel.Optic;
					else if(state.getKey().equals(uuidRemoteAlarm))
						level = AlarmLevel.Remote;
					else if(state.getKey().equals(uuidSilentAlarm))
						level = AlarmLevel.Silent;
					else if(state.getKey().equals(uuidTestAlarm))
						level = AlarmLevel.Test;
					
					// alarmLevel is only ever raised here. For example, with alarmLevel at
					// NoAlarm, the update {active: 1, optic: 1} sets it to Optic when
					// isMoreSeriousThan ranks Optic above NoAlarm; a later {optic: 0} leaves it at
					// Optic.
					if(level.isMoreSeriousThan(alarmLevel))
						alarmLevel = level;
				}
			}
		}
		else
		{
			alarmLevel = AlarmLevel.NoAlarm;
		}
		
		// Runs after every update, so even an update with no relevant change re-checks the
		// notification state.
		checkAlarm();
	}
	
	private void checkAlarm()
	{
		// if alarm has been activated, immediately create a alarm notification
		if (isActive && alarmLevel != AlarmLevel.NoAlarm)
		{
			// The flag is set in the foreground too, but the notification is only posted while the
			// app is in background mode.
			hasPendingNotification = true;
			if(App.isInBgMode)
				showNotification();
		}
		
		// check, whether alarm has been disabled
		else if (hasPendingNotification)
		{
			// The flag is cleared in the foreground as well, where nothing is cancelled. The
			// cancel uses the same hashCode() id as showNotification, so it targets the alarm
			// notification this object posted.
			hasPendingNotification = false;
			if(App.isInBgMode) {
                ViewManager.getManager().cancelNotification(hashCode(),
                        String.format(App.getStringResource(R.string.IDS_APPSTRING_NOTIFICATION_ALARM_ACKNOWLEDGED), getElementName()));
            }
		}
	}
	
	public void showNotification()
	{
		// set up ticker
		String tickerText = getElementName() + ": " + alarmLevel.toString();
		Notification notification = new Notification(R.drawable.ntf_alarm, tickerText, System.currentTimeMillis());
		
		// set up content
		Context context = App.getContext();

        String title = "HomeApp";

		// set up an intent
		Intent notificationIntent = new Intent(context, BFAlarmActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
		// context, not from an activity.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		notificationIntent.putExtra("UUID", uuidAction);
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent that already
		// exists gets its extras replaced, so it opens the function that posted most recently.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// finally, set up notification
		notification.setLatestEventInfo(context, title, tickerText, contentIntent);
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// ledOnMS sets how long the notification light stays on in each blink cycle while
		// FLAG_SHOW_LIGHTS is set.
		notification.ledOnMS = 500;
		
		ViewManager.getManager().showNotification(hashCode(), notification);
	}
}
