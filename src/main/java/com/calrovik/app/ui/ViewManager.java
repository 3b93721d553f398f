/*
 * Keeps one process-wide manager that tracks the app's live screens and starts every other screen,
 * dialog, toast and notification relative to the screen in front. Screens report themselves
 * through registerActivity and unregisterActivity into a most-recent-first list. getTopActivity
 * reads the front of that list, and the intent builders, presentView and the dialog helpers start
 * from it. The screen stack, turned into a NavigationUrl, is saved as the last location so
 * showDevice and showLastActivity can rebuild it. Local broadcasts drive the loading screen,
 * archive warnings, the credentials prompt and toasts. One-shot receiver fields route results from
 * input screens back to callers, and a Handler runs the screensaver countdown.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.NavigationUrl;
import com.calrovik.app.R;
import com.calrovik.app.StatisticContent;
import com.calrovik.app.Structure;
import com.calrovik.app.Task;
import com.calrovik.app.archive.Archive;
import com.calrovik.app.element.ActionElement;
import com.calrovik.app.element.Blockfunction;
import com.calrovik.app.element.BlockfunctionDaytimer;
import com.calrovik.app.element.BlockfunctionIRoomcontroller;
import com.calrovik.app.element.GroupElement;
import com.calrovik.app.state.DaytimerEntry;
import com.calrovik.app.ui.IRoomCtrl.BFIRoomCtrlSetTimerPopUpActivity;
import com.calrovik.app.ui.view.BFLightControllerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.joda.time.LocalDateTime;

/**
 * The constructor is private, so getManager is the only way to obtain the instance, and the
 * broadcast registration made in the constructor happens exactly once.
 */
public class ViewManager
{
	/**
	 * Created on the first getManager call and kept for the life of the process.
	 */
	private static ViewManager mViewManager;
	/**
	 * Id of the ongoing status notification, which showNotification and cancelNotification keep
	 * showing only while no other notification is open.
	 */
	public static int DEFAULT_NOTIFICATION = 0;
	private BadConnectionDialog badConnDlg;
	/**
	 * Ordered newest first, so index 0 is the front screen. registerActivity, unregisterActivity
	 * and getTopActivity synchronize on this list.
	 */
	private List<BaseActivity> mActivities;

	private Toast infoToast;
	/**
	 * When false, the next saveLocation call skips its save once and sets this back to true.
	 */
	private boolean updateLastLocation = true;

	private ViewManager()
	{
		mActivities = new LinkedList<BaseActivity>();
		ntfMngr = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		openNotifications = new ArrayList<Integer>();
		
		// listen for app-wide state broadcasts
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("appStateChanged");
		intentFilter.addAction("msOutOfService");
		intentFilter.addAction("connFailed");
		intentFilter.addAction("invalidCreds");
		intentFilter.addAction("statesEnabled");
		intentFilter.addAction("firstStatesReceived");
	    // broadcastReceiver is declared further down, but all field initializers run before the
	    // constructor body, so it is already set here. LocalBroadcastManager delivers only
	    // broadcasts sent inside this process.
	    LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(broadcastReceiver, intentFilter);
	}
	
	public static ViewManager getManager()
	{
		if (mViewManager == null)
		{
			mViewManager = new ViewManager();
		}
		return mViewManager;
	}

	public void registerActivity(BaseActivity activity)
	{
		synchronized (mActivities)
		{
			LoxLog.i(this,
					"Registering " + activity.getLocalClassName());
			if (activity instanceof LaunchActivity)
			{
				// A LaunchActivity is appended at the end, so any other registered screen stays
				// ahead of it and it is the top only when nothing else is registered.
				mActivities.add(mActivities.size(), activity);
			}
			else if (!mActivities.contains(activity))
			{
				// Other screens go to the front, unless they are already present, in which case
				// they keep their current position.
				mActivities.add(0, activity);
			}
		}
		
		// A screen that needs a connection changes the stack that saveLocation stores, so the
		// stored location follows every such change.
		if (activity.hasToBeConnected())
			 saveLocation();
	}

	public void unregisterActivity(BaseActivity activity)
	{
		LoxLog.i(this,
				"Unregistering " + activity.getLocalClassName());
		synchronized (mActivities)
		{
			mActivities.remove(activity);
		}
		if (activity.hasToBeConnected())
			saveLocation();
	}

	public BaseActivity getTopActivity()
	{
		synchronized (mActivities)
		{
			try
			{
				// With no registered screen this returns null. Callers such as showWarning,
				// showToast and the intent builders then fall back to the application context or
				// do nothing.
				if (mActivities.size() == 0)
					return null;

				return mActivities.get(0);
			}
			catch (Exception e)
			{
				return null;
			}
		}
	}

	/**
	 * The intent attached to the most recent default notification.
	 */
	public Intent				lastNotifIntent;
	/**
	 * Ids shown through showNotification and not yet cancelled. These drive the swapping of the
	 * default notification.
	 */
	private List<Integer>		openNotifications;
	private NotificationManager	ntfMngr;

	public void showDefaultNotification(String tickerText)
	{
		int icon = R.drawable.calrovik_launcher;
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		Context context = App.getContext();
		BaseActivity topA = getTopActivity();
		Intent notificationIntent;
		// Reusing the front screen's own intent makes a tap return to that screen. SINGLE_TOP
		// reuses an existing instance at the top rather than stacking a copy.
		if (topA != null)
			notificationIntent = topA.getIntent();
		else
			notificationIntent = new Intent(context, OverviewActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		CharSequence contentTitle = "Calrovik";
		CharSequence contentText = App.getStringResource(R.string.IDS_APPSTRING_NOTIFICATION_OPEN_APP);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// The default notification is ongoing, and showNotification also adds AUTO_CANCEL to it,
		// as it does to every notification.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		lastNotifIntent = notificationIntent;
		showNotification(DEFAULT_NOTIFICATION, notification);
	}

	public void showNotification(int id, Notification ntf)
	{
		// remove default ntf
		if (openNotifications.size() == 1 && openNotifications.get(0) == DEFAULT_NOTIFICATION)
		{
			cancelNotification(DEFAULT_NOTIFICATION, null);
		}

		ntf.flags |= Notification.FLAG_AUTO_CANCEL;
		ntfMngr.notify(id, ntf);
		// An id shown again replaces its notification but is listed once.
		if (!openNotifications.contains(id))
		{
			openNotifications.add(id);
		}
	}

	public void cancelNotification(int id, String tickerText)
	{
		ntfMngr.cancel(id);
		openNotifications.remove(Integer.valueOf(id));
		
		// A non-empty ticker text brings the default notification back, and it stays only if
		// nothing else is open. With open [5], cancelling 5 leaves [] and then [0]. With open
		// [5,7], cancelling 5 gives [7], then [7,0], and since more than one is open the default
		// is cancelled again, leaving [7].
		if (tickerText != null && !tickerText.equals(""))
		{
			showDefaultNotification(tickerText);
			if (openNotifications.size() > 1)
			{
				cancelNotification(DEFAULT_NOTIFICATION, null);
			}
		}
	}

	public void cancelAllNotifications()
	{
		ntfMngr.cancelAll();
	}

	/**
	 * Stores the current screen stack as a path under the preference "LastLocation". This happens
	 * only when the current device is connected and the built path is non-empty, and one pending
	 * skipLocationUpdate drops it.
	 */
	public void saveLocation()
	{
		if (updateLastLocation)
		{
			Device dev = BackgroundManager.getManager().getCurrentDevice();
			if (dev != null && dev.isConnected())
			{
				String path = NavigationUrl.createUrlString(dev, mActivities);
				if (path != null && !path.equals(""))
				{
					LoxLog.i(this, "changing location to " + path);
					App.setPreferenceString("LastLocation", path);
				}
				else
				{
					LoxLog.e(this, "invalid path");
				}
			}
		}
		else
		{
			// A skipped save re-arms the flag, so skipLocationUpdate suppresses only the single
			// next save.
			updateLastLocation = true;
		}
	}
	
	public NavigationUrl getLastLocation()
	{
		// Returns null when nothing has been stored or the stored path is empty.
		String path = App.getPreferenceString("LastLocation");
		NavigationUrl url = null;
		if (path != null	&& !path.equals(""))
		{
			LoxLog.i(this, "last path " + path);
			url = new NavigationUrl(path);
		}
		return url;
	}

	public boolean isAppInBackground()
	{
		// The app counts as in the background when no registered screen is visible. With no
		// registered screens the result is true.
		for (BaseActivity activity : mActivities)
		{
			if (activity.isVisible)
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * A target requested while connecting. showDevice navigates to it once the device is shown.
	 */
	private NavigationUrl destination;

	public void navigateTo(NavigationUrl navUrl)
	{
		// While connecting, only the latest target is kept; nothing is started yet.
		if (BackgroundManager.getManager().isConnecting())
		{
			destination = navUrl;
		}
		else if (BackgroundManager.getManager().isConnected())
		{
			// If the manager is neither connecting nor connected, navigateTo does nothing.
			if (navUrl != null)
			{
				// Builds a back stack to start at once. For groups [A, B] and function F the stack
				// is Overview, A, B, then F's screen, so Back walks through the groups to the
				// overview.
				LinkedList<Intent> history = new LinkedList<Intent>();
				history.add(getOverviewIntent());
				if (navUrl.groups.size() > 0)
				{
					for (GroupElement grp : navUrl.groups)
					{
						history.add(getGroupContentIntent(grp));
					}
				}
				else if (navUrl.groupType != -1)
				{
					history.add(getGroupsOverviewIntent(navUrl.groupType));
				}
				if (navUrl.functionUUID != null)
				{
					Structure structure = BackgroundManager.getManager().
							getCurrentDevice().getStructure();
					// The UUID is expected to name a Blockfunction. If it is not found, or yields
					// no intent, the stack ends at the last group screen.
					Blockfunction bf = (Blockfunction) structure.getActionElement(navUrl.functionUUID);
					if (bf != null)
					{
						Intent intent = bf.getActivityIntent(App.getContext());
						if (intent != null) history.add(intent);
					}
				}
				presentActivityStack(history);				
			}
			else
			{
				// A null URL falls back to the plain overview.
				showOverview(BackgroundManager.getManager().getCurrentDevice());
			}
		}
	}
	
	public void navigateUp(BaseActivity sourceActivity)
	{
		Intent parentIntent = NavUtils.getParentActivityIntent(sourceActivity);
		if (parentIntent != null)
		{
			//On navigate up from group overview we want to go to overview with this group
			if (sourceActivity instanceof FunctionsActivity)
			{
				// The extras are expected to carry a GroupElement under "GroupElement".
				GroupElement grp = (GroupElement) sourceActivity.
						getIntent().getExtras().get("GroupElement");
				parentIntent.putExtra("GroupElement", grp);
			}

			// If the parent belongs to the same task it is reached directly. Otherwise a new back
			// stack is built from the parent's declared ancestors.
			if (!NavUtils.shouldUpRecreateTask(sourceActivity, parentIntent))
			{
				NavUtils.navigateUpTo(sourceActivity, parentIntent);
			}
			else
			{
				TaskStackBuilder.create(sourceActivity).addNextIntentWithParentStack(parentIntent).startActivities();
			}
		}
		else
		{
			// A screen with no declared parent simply closes.
			sourceActivity.finish();
		}
	}

	public void skipLocationUpdate()
	{
		// Affects only the next saveLocation call; see saveLocation.
		updateLastLocation  = false;
	}
	
	public void showDevice(Device device)
	{
		LoxLog.i(this, "showing device");
		// A device known by either UUID or serial number is updated in the archive; otherwise it
		// is added.
		if (Archive.getArchive().getDevice(device.uuid) == null
				&& Archive.getArchive().getDevice(device.getSerialNumber()) == null)
		{
			Archive.getArchive().addDevice(device);
		}
		else
		{
			Archive.getArchive().updateDevice(device, null);
		}
		App.setPreferenceString("LastDevice", device.getSerialNumber());
		// A target queued while connecting wins over the stored last location.
		if (destination != null)
		{
			navigateTo(destination);
		}
		else
		{
			NavigationUrl lastLocation = getLastLocation();
			// The last location is reused only if it belongs to this device, meaning its host
			// matches the serial number, and it is still valid against the device's structure.
			if (lastLocation != null
					&& lastLocation.host.equals(device.getSerialNumber())
					&& lastLocation.isValid(device.getStructure()))
			{
				navigateTo(lastLocation);
			}
			else
			{
				showOverview(device);
			}
		}
		// Cleared in every case, so that a later showDevice does not replay an old target.
		destination = null;

		// The device is now shown, so a warning parked for the archive is dropped.
		ArchiveActivity.pendingWarning = null;
	}

	public void showArchive()
	{
		// The location is saved before the screens are dismissed, so it still reflects the stack
		// the user left.
		saveLocation();
		showArchive(null);
	}
	
	public void showArchive(int reason)
	{
		showArchive(App.getStringResource(reason));
	}

	public void showArchive(String reason)
	{
		// Closes every screen except the archive and the launch screen before the warning is
		// handled.
		dismissViews(true);
		
		// In background mode nothing is started; the warning waits in pendingWarning for the
		// archive screen.
		if (App.isInBgMode)
		{
			ArchiveActivity.pendingWarning = reason;
			return;
		}
		
		Activity tmpA = getTopActivity();
		// If the archive is already on top and no loading screen is starting, the warning is shown
		// as a dialog there. Otherwise it travels via pendingWarning to the archive brought to the
		// top: an existing one is reused, with every screen above it (a starting loading screen
		// too) closed.
		if (tmpA != null	&& tmpA instanceof ArchiveActivity
				&& !LoadingScreenActivity.startingLoadingScreen)
		{
			// showWarning, seeing the archive in front and no loading screen starting, shows this
			// as a dialog rather than calling back here.
			if (reason != null && !reason.equals(""))
				getManager().showWarning(reason);
		}
		else
		{
			ArchiveActivity.pendingWarning = reason;
			Intent intent = new Intent(App.getContext(), ArchiveActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing archive forward and closes the screens
			// above it instead of creating a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			presentView(intent, true);
		}
	}

	public void showLoadingScreen(int textId)
	{
		showLoadingScreen(App.getStringResource(textId));
	}
	
	public void showLoadingScreen(String text)
	{
		// In background mode no loading screen is started or updated.
		if (!App.isInBgMode)
		{
			Context context;
			BaseActivity topA = getTopActivity();
			// A loading screen already in front gets the new text instead of a second one being
			// stacked.
			if (topA instanceof LoadingScreenActivity)
			{
				((LoadingScreenActivity) topA).updateText(text);
			}
			else
			{
				if (topA != null)
					context = topA;
				else
					context = App.getContext();

				LoxLog.d(this, "showing loading screen on "
						+ context.toString());
				Intent intent = new Intent(context, LoadingScreenActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The extra named "textId" carries the text itself, not a resource id.
				intent.putExtra("textId", text);
				presentView(intent, false);
				// The flag is set after the start request, and showWarning, showArchive,
				// showCloudDnsError and showDeviceCheckerDialog consult it to avoid showing
				// dialogs under the coming loading screen.
				LoadingScreenActivity.startingLoadingScreen = true;
			}
		}
	}

	public void showOverview(Device device)
	{
		if (BackgroundManager.getManager().isConnected())
		{
			LoxLog.i(this, "Showing Overview");
			Intent intent = getOverviewIntent();
			// When the overview is started from the background, stayInBg is set alongside.
			if (App.isInBgMode)
				App.stayInBg = true;
			presentView(intent, true);
		}
	}
	
	public void showFunction(ActionElement element)
	{
		// The element builds its own intent, using the front screen as context.
		Intent i = element.getActivityIntent(getTopActivity());
		presentView(i, true);
	}
	
	public void showGroupContent(GroupElement e)
	{
		Intent i = getGroupContentIntent(e);
		presentView(i, true);
	}
	
	public void showGroupOverview(int groupType)
	{
		Intent i = getGroupsOverviewIntent(groupType);
		presentView(i, true);
	}

	public void showFirstLaunch()
	{
		Intent intent = new Intent(App.getContext(), FirstLaunchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		presentView(intent, false);
	}

	public void showSearch()
	{
		Intent intent = new Intent();
		intent.setClass(App. getContext(), SearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		presentView(intent, false);
	}

	public void showSettings(Device device, boolean connected)
	{
		Class<?> cls;
		// In HD mode the settings use ArchiveActivity; otherwise they use DeviceActivity.
		if (App.isInHdMode())
		{
			cls = ArchiveActivity.class;
		}
		else
		{
			cls = DeviceActivity.class;
		}
		Intent intent = new Intent(App.getContext(), cls);
		intent.putExtra("connected", connected);
		intent.putExtra("device", device);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		presentView(intent, true);
	}

	/**
	 * Shared by showUserInput and showDateInput, so only the most recent request is answered; see
	 * dispatchOnUserInputReceived.
	 */
	private UserInputReceiver	mInputReceiver	= null;

	public void showUserInput(UserInputAttributes attrs, UserInputReceiver receiver)
	{
		mInputReceiver = receiver;
		Intent intent = new Intent();
		intent.setClass(App.getContext(),
				UserInputActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("attrs", attrs);
		presentView(intent, false);
	}
	  
    /**
     * Answered and cleared by dispatchOnDaytimerEntryReceived.
     */
    private BFDaytimerEntryActivity.DaytimerEntryReceiver mDaytimerEntryReceiver;
	
	public void showDaytimerEntry(BlockfunctionDaytimer function, DaytimerEntry entry, BFDaytimerEntryActivity.DaytimerEntryReceiver receiver)
	{
		mDaytimerEntryReceiver = receiver;
		Intent intent = new Intent(App.getContext(), BFDaytimerEntryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("UUID", function.uuidAction);
		// The entry extra is added only when an entry is given.
		if(entry != null) intent.putExtra("entry", entry);
		presentView(intent, false);
	}
	
	public void showSaveLightScene(BFLightControllerView view, Blockfunction function)
	{
		// Started from the view's own context rather than from the front screen.
		Intent intent = new Intent(view.getContext(), BFSceneActivity.class);
		intent.putExtra("Name", function.getElementName());
		intent.putExtra("UUID", function.uuidAction);
		intent.putExtra("LightController", function);
		presentView(intent, false);
	}
	
	public void showTaskEditor(Task task)
	{
		showTaskEditor(task, TaskEditorActivity.TaskEditorMode.Create);
	}
	
	public void showTaskEditor(Task task, TaskEditorActivity.TaskEditorMode mode)
	{
	  Intent intent = new Intent(App.getContext(),TaskEditorActivity.class);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  intent.putExtra("task", task);
	  intent.putExtra("mode", mode);
	  presentView(intent, true);
	}
	
	public void showTasks()
	{
	  Intent intent = new Intent(App.getContext(), TaskActivity.class);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  presentView(intent, true);
	}

	public void showDateInput(
			int id,
			String title,
			String message,
			LocalDateTime date,
			UserInputReceiver receiver)
	{
		mInputReceiver = receiver;
		Intent intent = new Intent(App.getContext(), DateInputActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", id);
		intent.putExtra("message", message);
		intent.putExtra("title", title);
		intent.putExtra("date", date);
		presentView(intent, false);
	}
	
	/** Shows the UserInputActivity for an url and returns a text entered by the user to the UserInputReceiver */
	public void showUrl(String title, String message, UserInputReceiver receiver)
	{
		UserInputAttributes attrs = new UserInputAttributes();
		attrs.title = title;
		attrs.message = message;
		// The input is prefilled with the address stored under "lastDeviceAddress" and uses a URI
		// text keyboard.
		attrs.value = App.getPreferenceString("lastDeviceAddress");
		attrs.type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		attrs.okResource = R.drawable.connect_white;
		attrs.okText = App.getStringResource(R.string.IDS_APPSTRING_APP_CONNECT);
		ViewManager.getManager().showUserInput(attrs, receiver);
	}

	/**
	 * Set by showCredentials and used by dispatchOnCredentialsReceived, which does not clear it,
	 * so later credentials go to the same device.
	 */
	private Device	mCredentialsDevice;

	public void showCredentials(Device device, String user, boolean failed)
	{
		mCredentialsDevice = device;
		Intent intent = new Intent(App.getContext(), CredentialsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("user", user);
		intent.putExtra("failed", failed);
		presentView(intent, false);
	}
	
	public void showIrcSetTimerPopUp(BlockfunctionIRoomcontroller blockfunction)
	{
		Intent intent = new Intent(App.getContext(), BFIRoomCtrlSetTimerPopUpActivity.class);
		intent.putExtra("UUID", blockfunction.uuidAction);
		presentView(intent, false);
	}
	
	/**
	 * Shows the StatisticSelectionActivity where the user can select the displayed statistic
	 * @param bfActionUuid	Uuid of the blockfunction
	 * @param currContent	list of the currently displayed statistics
	 * @param fnName		name of the blockfunction
	 */
	public void showStatisticContentSelection(String bfActionUuid, ArrayList<StatisticContent> currContent,
			String fnName)
	{
		Intent intent = new Intent(App.getContext(), StatisticSelectionActivity.class);
		intent.putExtra("UUID", bfActionUuid);
		intent.putExtra("funcName", fnName);
		intent.putParcelableArrayListExtra("statContent", currContent);
		presentView(intent, false);
	}
	
	/**
	 * Opens the StatisticActivity with the right arguments
	 * @param bfActionUuid			Uuid of the blockfunction
	 * @param funcName				name of the blockfunction
	 * @param statName				name of the statistic
	 * @param statUuid				uuid of the statistic element
	 * @param statAccumulated		is the statistic accumulated
	 * @param statValue				index of the selected value (subcontrol)
	 * @param index					index of the statistic
	 * @param format				format of the value
	 * @param noContentEntries		how many statistics does the Statistic panel hold
	 * @param statDigital			is the statistic digital
	 */
	public void showStatistic(String bfActionUuid, String funcName, String statName, String statUuid,
			boolean statAccumulated, int statValue, int index, String format, int noContentEntries, boolean statDigital)
	{
		Intent intent = new Intent(App.getContext(), StatisticActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// The receiving screen reads these exact keys, including the capitalised "StatValue".
		intent.putExtra("UUID", bfActionUuid);
		intent.putExtra("funcName", funcName);
		intent.putExtra("statName", statName);
		intent.putExtra("statUuid", statUuid);
		intent.putExtra("statAccumulated", statAccumulated);
		intent.putExtra("StatValue", statValue);
		intent.putExtra("statIndex", index);
		intent.putExtra("statFormat", format);
		intent.putExtra("statNumberEntries", noContentEntries);
		intent.putExtra("digital", statDigital);
		presentView(intent, false);
		
		
	}
	
	public void showFroniusStatistic(String bfActionUuid, String funcName, String statName, String statUuid,
			boolean statAccumulated, int statValue, int index, String format, int noContentEntries, boolean statDigital, int color)
	{
		// Carries the same extras as showStatistic plus "statColor".
		Intent intent = new Intent(App.getContext(), StatisticActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("UUID", bfActionUuid);
		intent.putExtra("funcName", funcName);
		intent.putExtra("statName", statName);
		intent.putExtra("statUuid", statUuid);
		intent.putExtra("statAccumulated", statAccumulated);
		intent.putExtra("StatValue", statValue);
		intent.putExtra("statIndex", index);
		intent.putExtra("statFormat", format);
		intent.putExtra("statNumberEntries", noContentEntries);
		intent.putExtra("digital", statDigital);
		intent.putExtra("statColor", color);
		presentView(intent, false);
	}
	
	public void showLastActivity()
	{
		NavigationUrl navUrl = getLastLocation();
		if (navUrl != null)
		{
			// navigateTo does nothing when the manager is neither connecting nor connected.
			navigateTo(navUrl);
		}
		else if (BackgroundManager.getManager().isConnected())
		{
			showOverview(BackgroundManager.getManager().getCurrentDevice());
		}
		else
		{
			// With no stored location and no connection, the user lands on the archive.
			showArchive();
		}
	}
	
	public void showBadConnectionPopup()
	{
		BaseActivity topA = getTopActivity();
		// Only one bad-connection popup exists at a time. The field is reset when the popup is
		// dismissed or fails to show.
		if (topA != null && badConnDlg == null)
		{
			try
			{
				FragmentManager fm = topA.getSupportFragmentManager();
				badConnDlg = new BadConnectionDialog();				
				badConnDlg.show(fm, "BadConnDialog");
			}
			catch (IllegalStateException ise)
			{
				LoxLog.e(this, "Couldn't show bad-connection-popup because: " + ise.getMessage());
				badConnDlg = null;
			}
		}
	}
	
	public void dismissBadConnectionPopup()
	{
		// dismiss is called only while the dialog is attached to a fragment manager. The field is
		// cleared in either case so a new popup can be shown.
		if (badConnDlg != null && badConnDlg.getFragmentManager() != null)
		{
			badConnDlg.dismiss();
		}
		badConnDlg = null;
	}

	/**
	 * Only the latest warning dialog is kept; showsWarning checks this one.
	 */
	private WarningDialog warningDialog;
	private DeviceCheckerDialog deviceCheckerDialog;
	private CloudDnsDialog cloudDnsDialog;
	/**
	 * Set when a cloud DNS message had to be deferred. showCloudDnsError(BaseActivity) replays the
	 * buffered values, and this class does not clear the flag.
	 */
	public boolean showCloudDnsInfoOrError;
	private String cloudDnsErrorousMac;
	private boolean cloudDnsError;
	
	public void showWarning(String warning)
	{
		if (App.isInBgMode) return;
		BaseActivity tmpA = getTopActivity();
		if (tmpA != null)
		{
			LoxLog.d(this, "Showing warning on " + tmpA);
			// During launch or loading the warning goes to the archive, which shows it as a dialog
			// or keeps it in pendingWarning.
			if (tmpA instanceof LaunchActivity || tmpA instanceof LoadingScreenActivity
					|| LoadingScreenActivity.startingLoadingScreen)
			{
				showArchive(warning);
			}
			else
			{
				showWarningDialog(tmpA, warning);
			}
		}
	}
	
	public void showWarningDialog(BaseActivity tmpA, String warning)
	{
		LoxLog.d(this, "Showing warning dialog on " + tmpA);
		Bundle args = new Bundle();
		args.putString("textId", warning);
		
		FragmentManager fm = tmpA.getSupportFragmentManager();
		// Each call replaces the stored dialog, so showsWarning reflects only the newest one.
		warningDialog = new WarningDialog();
		warningDialog.setArguments(args);
		
		try
		{
			warningDialog.show(fm, "WarningDialog");				
		}
		catch (Exception e)
		{
			LoxLog.e(this, "Could not show warning dialog in fact of: " + e.fillInStackTrace());
		}
	}
	
	public void showCloudDnsError(String mac, boolean failed)
	{
		if (App.isInBgMode) return;
		BaseActivity tmpA = getTopActivity();
		if (tmpA != null)
		{
			LoxLog.d(this, "Showing warning on " + tmpA);
			if (tmpA instanceof LaunchActivity || tmpA instanceof LoadingScreenActivity
					|| LoadingScreenActivity.startingLoadingScreen)
			{
				// Deferred: the MAC address and the failed flag are buffered for a later
				// showCloudDnsError(BaseActivity) call.
				showCloudDnsInfoOrError = true;
				cloudDnsErrorousMac = mac;
				cloudDnsError = failed;
			}
			else
			{
				showCloudDnsErrorDialog(tmpA, mac, failed);
			}
		}
	}
	public void showCloudDnsError(BaseActivity tmpA)
	{
		if (App.isInBgMode) return;
		// Replays the values buffered by the deferred branch on the given screen.
		showCloudDnsErrorDialog(tmpA, cloudDnsErrorousMac, cloudDnsError);
	}
	
	public void showCloudDnsErrorDialog(BaseActivity tmpA, String mac, boolean failed)
	{
		if (App.isInBgMode) return;
		Bundle args = new Bundle();
		args.putString("textId", mac);
		args.putBoolean("booleanId", failed);
		
		FragmentManager fm = tmpA.getSupportFragmentManager();
		cloudDnsDialog = new CloudDnsDialog();
		cloudDnsDialog.setArguments(args);
		
		try
		{
			cloudDnsDialog.show(fm, "CloudDnsDialog");				
		}
		catch (Exception e)
		{
			LoxLog.e(this, "Could not show cloudDns dialog in fact of: " + e.fillInStackTrace());
		}
	}
	
	public void showDeviceCheckerDialog(final String warning, final Device currDev, final String newSerialNo)
	{
		// A loading screen still starting would cover the dialog: ask again once it is up.
		if (LoadingScreenActivity.startingLoadingScreen)
		{
			// Retries every 100 ms until the loading screen has finished starting, and the
			// arguments are captured as final for the runnable.
			handler.postDelayed(new Runnable() { public void run() { showDeviceCheckerDialog(warning, currDev, newSerialNo); } }, 100);
			return;
		}

		Bundle args = new Bundle();
		args.putString("textId", warning);
		
		// This step needs a registered front screen.
		FragmentManager fm = getTopActivity().getSupportFragmentManager();
		deviceCheckerDialog = new DeviceCheckerDialog();
		deviceCheckerDialog.setRequiredArguments(currDev, newSerialNo);
		deviceCheckerDialog.setArguments(args);
		
		try
		{
			// Uses the same fragment tag as showWarningDialog.
			deviceCheckerDialog.show(fm, "WarningDialog");				
		}
		catch (Exception e)
		{
			LoxLog.e(this, "Could not show warning dialog in fact of: " + e.fillInStackTrace());
		}
	}
	
	public boolean showsWarning()
	{
		return warningDialog != null && warningDialog.isVisible();
	}
	
	public void showToast(final String exceptionText)
	{
		final Activity tmpA = getTopActivity();
		if (tmpA != null)
		{
			LoxLog.d(this, "Showing Toast on "
					+ tmpA.toString());
			// The toast is created on the UI thread, so this method may be called from any thread.
			tmpA.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Toast toast = Toast.makeText(tmpA, exceptionText, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					catch (Exception e)
					{
						LoxLog.e(ViewManager.class,
								"Bad token on "
										+ tmpA.getLocalClassName());
					}
				}
			});
		}
	}
	
	public void showToast(final int textId, final int duration)
	{
		final BaseActivity tmpA = getTopActivity();
		// Info toasts appear only over screens that need a connection.
		if (tmpA != null && tmpA.hasToBeConnected())
		{
			LoxLog.d(this, "Showing Toast on "
					+ tmpA);
			tmpA.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Kept so dismissToast can cancel it when the first states arrive.
						infoToast = Toast.makeText(tmpA, textId, duration);
						infoToast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
						infoToast.show();
					}
					catch (Exception e)
					{
						LoxLog.e(ViewManager.class, 
								"Bad token on "
										+ tmpA.getLocalClassName());
					}
				}
			});
		}
	}
	
	public void dismissToast(int id)
	{
		// Cancels whichever info toast showToast(int, int) created last, if any.
		if (infoToast != null)
		{
			infoToast.cancel();
		}
	}
	
	public Intent getGroupContentIntent(GroupElement e)
	{
		Class<?> groupActivity = null;
		if (App.isInHdMode())
		{
			groupActivity = StructureActivity.class;
		}
		else
		{
			groupActivity = FunctionsActivity.class;
		}
        
		Intent intent;
		
		BaseActivity topA = getTopActivity();
		if (topA != null)
		{
			// With a front screen the intent stays in its task. From the application context,
			// NEW_TASK is needed to start a screen.
			intent = new Intent(topA, groupActivity);
		}
		else
		{
			intent = new Intent(App.getContext(), groupActivity);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		intent.putExtra("GroupElement", e);
		if (App.isInHdMode())
		{
			// setFlags replaces earlier flags, so in HD mode only SINGLE_TOP remains, even in the
			// NEW_TASK case.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}
	
	public Intent getGroupsOverviewIntent(int groupType)
	{
		Intent intent = new Intent();
		if (getTopActivity() != null)
		{
			intent.setClass(getTopActivity(), StructureActivity.class);
		}
		else
		{
			intent.setClass(App.getContext(), StructureActivity.class);
		}
		// Reuses an existing StructureActivity and closes the screens above it.
		intent.setFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GroupType", groupType);
		return intent;
	}
	
	public Intent getOverviewIntent()
	{
		Intent intent;
		if (getTopActivity() != null)
		{
			intent = new Intent(getTopActivity(), OverviewActivity.class);
			// With a front screen, CLEAR_TOP returns to an existing overview. Without one, the
			// overview starts in a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else
		{
			intent = new Intent(App.getContext(), OverviewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
		
	public void dismissActivity(BaseActivity activity)
	{
		LoxLog.i(this,
				"Dismissing " + activity.getLocalClassName());
		activity.finish();
	}
	
	public void dismissStructureViews()
	{
		Intent i = getOverviewIntent();
		// The flags are replaced so the overview is reached from any context and every screen
		// above it is closed.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		presentView(i, true);
	}
	
	public void dismissViews(boolean keepArchive)
	{
		// copy list to avoid concurrent modification exception
		List<BaseActivity> tmpActivities = new LinkedList<BaseActivity>(mActivities);
		for (BaseActivity activity : tmpActivities)
		{
			// Classes are compared exactly, so only ArchiveActivity itself is kept, and only when
			// keepArchive is set. The launch screen is always kept.
			if ((activity.getClass() == ArchiveActivity.class && keepArchive) || activity.getClass() == LaunchActivity.class)
				continue;
			dismissActivity(activity);
		}
	}
	
	private void presentView(Intent intent, boolean addToHistory)
	{
		try
		{
			// The front screen starts the intent when one is registered; otherwise the application
			// context does.
			if (mActivities.size() > 0) getTopActivity().startActivity(intent);
			else App.getContext().startActivity(intent);
		}
		catch (Exception e)
		{
			// Bad Intent has been passed
			showToast(App.getStringResource(R.string.IDS_APPSTRING_APPPAGE_INVALID_URL));
		}
	}
	
	private void presentActivityStack(Queue<Intent> historyStack)
	{
		try
		{
			// Intents are added in queue order, so the first one becomes the bottom of the new
			// back stack.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getTopActivity());
			for (Intent i : historyStack)
			{
				stackBuilder.addNextIntent(i);
			}
			stackBuilder.startActivities();
		}
		catch (Exception exc)
		{
			LoxLog.e(this, "Failed to load activity stack: " + exc.getMessage());
			// If the stack cannot be started, the plain overview is shown instead.
			showOverview(BackgroundManager.getManager().getCurrentDevice());
		}
	}
	
	public void showKeyboard(Activity context)
	{
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles: a keyboard already showing is hidden.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public void hideKeyboard(Activity context)
	{
		if (context != null)
		{
			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the window token of the activity's decor view.
			mgr.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
		}
		else
		{
			LoxLog.i(this, "Won't hide keyboard, because it hasn't got focus");
		}
	}
	
	public void dispatchOnUserInputReceived(int id, Object userInput, boolean cancelled)
	{
		// Receivers are one-shot. The receiver is cleared before delivery, so that it may register
		// again, and a later showUserInput or showDateInput replaces a pending one, since both
		// share this field.
		UserInputReceiver receiver = mInputReceiver;
		mInputReceiver = null;
		if (receiver != null)
		{
			receiver.onUserInputReceived(id, userInput, cancelled);
		}
	}
	
	public void dispatchOnDaytimerEntryReceived(DaytimerEntry entry)
	{
		// Unlike user input, the receiver is cleared only after delivery, so one set during the
		// callback is dropped.
		if (mDaytimerEntryReceiver != null)
		{
			mDaytimerEntryReceiver.onDaytimerEntryReceived(entry);
			mDaytimerEntryReceiver = null;
		}
	}
	
	public void dispatchOnCredentialsReceived(String username, String password)
	{
		if (mCredentialsDevice != null)
		{
			// The new user is stored, persisted to the archive, and then the connection is retried
			// with it.
			mCredentialsDevice.users.addUser(username, password);
			Archive.getArchive().updateDevice(mCredentialsDevice, null);
			BackgroundManager.getManager().openConnection(mCredentialsDevice);
		}
		else
		{
			LoxLog.e(this, "Received credentials but device is null!");
		}
	}
	
	/*****************************************************************************************/
	/************************************* Screensaver ***************************************/
	/*****************************************************************************************/

	private static final int TIMER_START_SCREENSAVER = 180000;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the manager, so the
	 * posted runnables run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds only the last posted countdown, so removeCallbacks cancels that one.
	 */
	private Runnable runnable;
	private boolean isScreenSaverActive;
	private boolean isScreenSaverClosed = false;
	/**
	 * Disabled at start, so no countdown runs until setScreenSaverDisabled(false) is called.
	 */
	private boolean isScreenSaverDisabled = true;
	private boolean isCharging = false;

	public void showScreensaver()
	{
		// Marked active as soon as the countdown is posted, which stops setCharging from posting a
		// second one.
		isScreenSaverActive = true;
		// The screensaver opens after TIMER_START_SCREENSAVER, that is 180000 ms or three minutes,
		// over the screen in front at that moment.
		handler.postDelayed(runnable = new Runnable()
		{
			public void run()
			{
				BaseActivity topA = getTopActivity();
				Intent intent = new Intent(topA != null ? topA : App.getContext(), ScreenSaverActivity.class);
				if (topA == null)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				presentView(intent, false);
			}
		}, TIMER_START_SCREENSAVER);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	    
		@Override
	    public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LoxLog.d(ViewManager.class, "Received '" + action + "' broadcast");
			if (action.equals("msOutOfService")) 
			{
				// An out-of-service report shows the rebooting text on the loading screen.
				showLoadingScreen(R.string.IDS_APPSTRING_MS_REBOOTING);
			}
			else if(action.equals("appStateChanged"))
			{
				onAppStateChanged(intent);
			}
			else if (action.equals("connFailed"))
			{
				onConnectionFailed(intent);
			}
			else if (action.equals("invalidCreds"))
			{
				onInvalidCredentials(intent);
			}
			else if (action.equals("statesEnabled"))
			{
				showToast(R.string.IDS_APPSTRING_WAITING_FOR_UPDATES, Toast.LENGTH_LONG);
			}
			else if (action.equals("firstStatesReceived"))
			{
				dismissToast(R.string.IDS_APPSTRING_WAITING_FOR_UPDATES);
			}
			else
			{
				LoxLog.e(ViewManager.class, "didn't handle '" + action + "' broadcast");
			}
	    }
	};

	public void setScreenSaverClosed(boolean isScreenSaverClosed)
	{
		// Closing restarts the countdown only while the screensaver is enabled and the device is
		// charging.
		isScreenSaverActive = false;
		this.isScreenSaverClosed = isScreenSaverClosed;
		if (this.isScreenSaverClosed)
		{
			handler.removeCallbacks(runnable);
			if( !isScreenSaverDisabled && isCharging)
				showScreensaver();
		}

	}

	public boolean isScreenSaverClosed()
	{
		return isScreenSaverClosed;
	}

	public boolean isScreenSaverDisabled()
	{
		return isScreenSaverDisabled;
	}

	public void setScreenSaverDisabled(boolean isScreenSaverDisabled)
	{
		this.isScreenSaverDisabled = isScreenSaverDisabled;
		if (this.isScreenSaverDisabled)
		{
			// Disabling cancels a pending countdown.
			handler.removeCallbacks(runnable);
		}
	}
	
	public boolean isCharging()
	{
		return isCharging;
	}

	public void setCharging(boolean isCharging)
	{
		this.isCharging = isCharging;
		// For example, with the screensaver enabled and inactive, setCharging(true) posts a
		// countdown; a second setCharging(true) then finds it active and posts nothing.
		if (this.isCharging && !isScreenSaverDisabled && !isScreenSaverActive)
		{
			LoxLog.e(this, "showScreensaver");
			showScreensaver();
		}
	}
	
	public void showDlgPwInput()
	{
		// Bypasses presentView, so a front screen must be registered and start errors are not
		// caught.
		Intent intent = new Intent(getTopActivity(), DlgPwInput.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getTopActivity().startActivity(intent);
	}

	public boolean isScreenSaverActive()
	{
		return isScreenSaverActive;
	}

	public void setScreenSaverActive(boolean isScreenSaverActive)
	{
		this.isScreenSaverActive = isScreenSaverActive;
	}
	
	/*****************************************************************************************/
	/*********************************** Broadcast Actions ***********************************/
	/*****************************************************************************************/
	
	private void onAppStateChanged(Intent intent)
	{
		// A missing "BG" extra counts as foreground.
		boolean inBg = intent.getBooleanExtra("BG", false);
		if (inBg)
		{
			// Going to the background saves the location; returning to the foreground clears all
			// notifications.
			saveLocation();
		}
		else
		{
			cancelAllNotifications();
		}
	}
	
	private void onConnectionFailed(Intent intent)
	{
		String address = intent.getStringExtra("ADDRESS");
		// Falls back to the lower-case "address" extra when "ADDRESS" is missing or contains
		// "null".
		if (address == null || address.contains("null"))
		{
			address = intent.getStringExtra("address");
		}
		String msg = App.getStringResource(R.string.IDS_APPSTRING_ERROR_CONNECTION_MESSAGE);
		String reason = intent.getStringExtra("Reason");
		// The reason is appended after formatting, so only the resource text passes through
		// String.format, its placeholder receiving the address.
		showArchive(String.format(msg, address) + " " + reason);
	}
	
	private void onInvalidCredentials(Intent intent)
	{
		Device dev = (Device) intent.getSerializableExtra("DEVICE");
		String user = intent.getStringExtra("USER");
		// The prompt is reopened with failed set, and the device is kept for
		// dispatchOnCredentialsReceived.
		showCredentials(dev, user, true);
	}
}
