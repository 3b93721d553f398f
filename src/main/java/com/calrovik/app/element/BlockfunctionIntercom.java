package com.calrovik.app.element;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.element.Intercom.IntercomAudioInfo;
import com.calrovik.app.element.Intercom.IntercomVideoInfo;
import com.calrovik.app.enumeration.BlockfunctionDisplayType;
import com.calrovik.app.enumeration.BlockfunctionType;
import com.calrovik.app.state.StateDispatcherListener;
import com.calrovik.app.state.StateValue;
import com.calrovik.app.ui.BFIntercomActivity;
import com.calrovik.app.ui.DlgIntercomAlert;
import com.calrovik.app.ui.ViewManager;

import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.Attributes;

/**
 * The Class for the Intercom-Blockfunction.
 */
public class BlockfunctionIntercom extends AlertBlockfunction implements StateDispatcherListener, MediaPlayer.OnErrorListener {

	/** The unique serial-key for this class. */
	private static final long serialVersionUID = -4700464510580142671L;

	/** The identifier for whether the alert for this function is enabled. */
	private static final String ALERTENABLEDID = "alert";

	/** The identifier for a stream-url object. */
	private static final String StreamUrlIdentifier = "streamURL";

	/** The identifier for a host object. */
	private static final String HostIdentifier = "host";

	/** The identifier for a password object. */
	private static final String PasswordIdentifier = "pass";

	/** The identifier for a user object. */
	private static final String UserIdentifier = "user";

	/** The identifier for a type object. */
	private static final String TypeIdentifier = "type";

	/** The Object describing the connection to the intercom. */
	private IntercomVideoInfo vidInfo;

	/** The connectiondata of the audio. */
	private IntercomAudioInfo audioInfo;

	/** The UUID for the Bell-state. */
	public String uuidStateBell;

	/** List containing outputs of the intercom **/
	private TreeMap<Integer, Function> outputs;

	/** notification appeared **/
	private boolean notifShown;

	/** determines if there is a pending alert. */
	private boolean isBellPending;

	/** The MediaPlayer used to play the bell sound. */
	private transient MediaPlayer mAudioPlayer;

	/** Determines if the alert for this alertBlockfunction is enabled. */
	private boolean alertEnabled;

	/**
	 * This constructor creates a Blockfunction of the type "Intercom" belonging to
	 * the given category.
	 *
	 * @param elementName       The name of the Blockfunction.
	 * @param aUuidAction       The UUID for action-requests to the Blockfunction
	 *                          by the UUID of the Blockfunction.
	 * @param blockfunctionType The Enum-type of the Blockfunction.
	 */
	public BlockfunctionIntercom(String elementName, String aUuidAction, BlockfunctionType blockfunctionType) {
		super(elementName, aUuidAction, blockfunctionType);
		functionCellClass = com.calrovik.app.ui.view.BFCellIntercom.class;
		detailActivityClass = com.calrovik.app.ui.BFIntercomActivity.class;
		// TreeMap keeps outputs sorted by number, so getOutputs returns them as 1, 2, 3.
		outputs = new TreeMap<Integer, Function>();
		mNotificationType = NotificationType.Intercom;
		// Runs in the constructor, so every new intercom also changes the device music-stream
		// volume.
		initAudioPlayer();
	}

	@Override
	protected void init() {
		stateUUIDs.add(uuidStateBell);
	}

	@Override
	public void processAdditionalAttributes(Attributes attributes) {
		// parseBoolean gives false for a missing or non-"true" value, so the alert is off unless
		// enabled explicitly.
		alertEnabled = Boolean.parseBoolean(attributes.getValue(ALERTENABLEDID));
	}

	/**
	 * Elements other than VideoInfo and AudioInfo are ignored, not passed to the superclass.
	 */
	@Override
	public void setBlockfunctionElement(String elementName, Attributes attributes) {
		// Collect Information about VideoInformation
		if (elementName.equals("VideoInfo")) {
			processVideoInfo(attributes);

			// Collect Information about AudioInformation
		} else if (elementName.equals("AudioInfo")) {
			processAudioInfo(attributes);
		}
	}

	/**
	 * Unknown state tags are ignored here, not passed to the superclass.
	 */
	@Override
	public void setBlockfunctionState(String elementName, Attributes attributes) {
		if (elementName.equals("StateBell")) {
			uuidStateBell = attributes.getValue("UUID");
			stateUUIDs.add(uuidStateBell);
		} else if (elementName.equals("StateOut1")) {
			// The output number comes from the tag name; a repeated tag replaces the earlier
			// output.
			addOutput(1, attributes);
		} else if (elementName.equals("StateOut2")) {
			addOutput(2, attributes);
		} else if (elementName.equals("StateOut3")) {
			addOutput(3, attributes);
		}
	}

	/**
	 * Process the additional audio-info.
	 * 
	 * @param audioInfoAttributes The Attributes giving information to this object
	 *                            (type, host, user).
	 */
	private void processAudioInfo(Attributes audioInfoAttributes) {
		// The type attribute must exactly match an AudioType constant name, or valueOf throws.
		audioInfo = new IntercomAudioInfo(IntercomAudioInfo.AudioType.valueOf(audioInfoAttributes.getValue(TypeIdentifier)),
				audioInfoAttributes.getValue(HostIdentifier), audioInfoAttributes.getValue(UserIdentifier));
	}

	/**
	 * Process the additional video-info.
	 * 
	 * @param videoInfoAttributes The Attributes giving information to this object
	 *                            (type, stream-url, user, password).
	 */
	private void processVideoInfo(Attributes videoInfoAttributes) {
		// The type attribute must exactly match a VideoType constant name, or valueOf throws.
		vidInfo = new IntercomVideoInfo(IntercomVideoInfo.VideoType.valueOf(videoInfoAttributes.getValue(TypeIdentifier)),
				videoInfoAttributes.getValue(StreamUrlIdentifier), videoInfoAttributes.getValue(UserIdentifier),
				videoInfoAttributes.getValue(PasswordIdentifier));
	}

	/**
	 * Each output becomes a Pushbutton function whose action is the intercom action UUID plus "/"
	 * and the number, e.g. nr 2 gives uuidAction + "/2".
	 */
	private void addOutput(int nr, Attributes attributes) {
		Function tmp = new Function();
		tmp.setId(nr);
		tmp.setFunctionType("Pushbutton");
		tmp.uuidState = attributes.getValue("UUID");
		tmp.uuidAction = uuidAction + "/" + nr;
		tmp.setElementName(attributes.getValue("name"));
		outputs.put(nr, tmp);
	}

	/**
	 * Initialize the mediaplayer that plays the ringtone.
	 */
	private void initAudioPlayer() {
		// MediaPlayer.create returns an already prepared player, so start() can be called without
		// prepare().
		mAudioPlayer = MediaPlayer.create(App.getContext(), R.raw.doorbell);
		mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		AudioManager mAudioManager = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
		// Sets the device-wide music stream to half its maximum by integer division, e.g. 15 gives
		// 7; flags 0 shows no volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
				0);
		mAudioPlayer.setOnErrorListener(this);
	}

	@Override
	public BlockfunctionDisplayType getDisplayType() {
		return BlockfunctionDisplayType.Overview;
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		String error = null;
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			error = "Not valid for progresive playback";
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			error = "Server died";
			break;
		default:
			error = "Unknown error";
			break;
		}
		// The failed player is released and replaced, since it cannot be reused after an error.
		try {
			mAudioPlayer.stop();
		} catch (IllegalStateException e) {
			// stop is not allowed in the error state; reset below still applies.
		}
		mAudioPlayer.reset();
		mAudioPlayer.release();
		LoxLog.e(this, "Error with the Mediaplayer: " + error + " [Extracode: " + extra + "]");
		mAudioPlayer = MediaPlayer.create(App.getContext(), R.raw.doorbell);
		mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mAudioPlayer.setOnErrorListener(this);
		// A bell still pending when the error hit is played on the new player.
		if (isBellPending) {
			playBellSound();
		}

		// True marks the error handled, so MediaPlayer does not follow it with a completion
		// callback.
		return true;
	}

	/**
	 * @return If the alert of this blockfunction is enabled.
	 */
	public boolean getAlertEnabled() {
		return alertEnabled;
	}

	/**
	 * @return The Audio-Info-object.
	 */
	public IntercomAudioInfo getAudioInfo() {
		// A missing audio info is replaced once by an unknown-type placeholder with empty fields,
		// so callers never get null.
		if (audioInfo == null) {
			audioInfo = new IntercomAudioInfo(IntercomAudioInfo.AudioType.unknown, "", "");
		}
		return audioInfo;
	}

	/**
	 * @return The Video-Info-object.
	 */
	public IntercomVideoInfo getVideoInfo() {
		// Same placeholder rule as getAudioInfo, for video.
		if (vidInfo == null) {
			vidInfo = new IntercomVideoInfo(IntercomVideoInfo.VideoType.Unknown, "", "", "");
		}
		return vidInfo;
	}

	/**
	 * @return The number of the additional outputs of the {@link BlockfunctionIntercom}
	 */
	public int getNumberOfOutputs() {
		return outputs.size();
	}

	/**
	 *
	 * @return the Outputs of the intercom
	 */
	public Function[] getOutputs() {
		return outputs.values().toArray(new Function[outputs.size()]);
	}

	/**
	 * Changes bell-state.
	 * 
	 * @param newBellState The new state for the bell.
	 */
	public void setBellState(boolean newBellState) {
		// Acts only on a change. Ringing in background shows a notification if none is pending; in
		// foreground it opens the alert dialog unless this intercom's activity is already on top,
		// and hides any notification. Stopping hides it. hasPendingNotification tracks whether one
		// is shown.
		boolean currentBellState = isBellPending;
		if (currentBellState != newBellState) {
			boolean hideNotifications = hasPendingNotification;
			boolean startDialog = false;
			if (newBellState) {
				if (App.isInBgMode) {
					if (!hideNotifications) {
						showNotification();
						hideNotifications = true;
					}
				} else {
					if (!startDialog) {
						Activity tmpActivity = ViewManager.getManager().getTopActivity();
						if (!(tmpActivity instanceof BFIntercomActivity
								&& ((BFIntercomActivity) tmpActivity).getActionUUID().equals(uuidAction))) {
							App.getContext().startActivity(createIntent());
						}
					}
					if (hideNotifications) {
						hideNotification();
					}
				}
				playBellSound();
			} else {
				if (hideNotifications) {
					hideNotification();
					hideNotifications = false;
				}
			}
			// Assigned after playBellSound, which clears isBellPending, so the stored value is the
			// new state.
			isBellPending = newBellState;
			hasPendingNotification = hideNotifications;
		}
	}

	@Override
	public void showNotification() {
		String ntfTitle = "Calrovik",
				ntfText = String.format(App.getStringResource(R.string.IDS_APPSTRING_NOTIFICATION_INTERCOM_RANG), getElementName());

		Notification notification = new Notification(R.drawable.ntf_intercom, ntfText, System.currentTimeMillis());
		Context context = App.getContext();
		CharSequence contentTitle = ntfTitle;
		CharSequence contentText = ntfText;
		Intent notificationIntent = createIntent();
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent and refreshes its UUID
		// extra.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The LED blinks 500 ms on, 500 ms off.
		notification.ledOnMS = 500;
		notification.ledOffMS = 500;
		// hashCode is the notification id; hideNotification cancels with the same id.
		ViewManager.getManager().showNotification(hashCode(), notification);
	}

	public void hideNotification() {
		ViewManager.getManager().cancelNotification(hashCode(), String
				.format(App.getStringResource(R.string.IDS_APPSTRING_NOTIFICATION_INTERCOM_ANSWERED), getElementName()));
	}

	private void playBellSound() {
		if (mAudioPlayer == null) {
			initAudioPlayer();
		}
		mAudioPlayer.start();
		isBellPending = false;
	}

	/**
	 * Create an Intent for this function.
	 *
	 */
	private Intent createIntent() {
		Intent tmp = new Intent(App.getContext(), DlgIntercomAlert.class);
		// NEW_TASK is required because the dialog is started from the application context, not
		// from an activity.
		tmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tmp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		tmp.putExtra("UUID", uuidAction);
		return tmp;
	}

	@Override
	public void onStateChanged(Map<String, StateValue> updatedStates) {
		if (updatedStates.containsKey(uuidStateBell)) {
			// Only a value of 1 counts as ringing; any other value ends the ring.
			setBellState(updatedStates.get(uuidStateBell).value.intValue() == 1);
		}
	}

}
