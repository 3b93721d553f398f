/*
 * Places a SIP voice call from this device to the intercom's user@host and reports progress to the
 * owning activity through updateAudioStatus. initializeAudio creates the platform SipManager and
 * opens and registers a local profile named after the phone model at the device's IP address.
 * initiateCall then builds the target profile and starts the call. The call listener runs in SIP
 * callbacks and shares the volatile callInProgress flag with closeAudioChannel, which uses it to
 * decide whether to end the call. closeLocalProfile ends any call and closes the profile.
 */
package com.calrovik.app.element.Intercom;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Build;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.NetworkInformation;
import com.calrovik.app.R;
import com.calrovik.app.ui.BFIntercomActivity;

import java.text.ParseException;

public class IntercomSipManager {

	// ---------------------------------------------
	// Constants for status notifications/messages
	public static final int ERROR = -1;
	/**
	 * updateAudioStatus receives both these small codes and string resource ids through the same
	 * parameter.
	 */
	public static final int CALLING = 0;
	public static final int CONNECTED = 1;
	public static final int BUSY = 2;
	public static final int CLOSED = 3;
	public static final int MIC_ON = 4;
	public static final int MIC_MUTED = 5;
	//---------------------------------------------

	static {
        try {
            // Forces the SIP class to load when this class initialises; a failure makes this class
            // unusable.
            Class.forName("android.net.sip.SipManager");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
	
	public static boolean supportsSip() {
		// Each later check puts the API level test first, so SipManager is queried only on levels
		// that have it. The method returns true only when all three checks hold.
		boolean check = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? true : false;
		boolean check1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && SipManager.isApiSupported(App.getContext()) ? true : false;
		boolean check2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && SipManager.isVoipSupported(App.getContext()) ? true : false;
		
		if (!check || !check1 || !check2) {
			return false;
		}
			
		return true;
	}
	
	private SipManager sipMngr;
	private SipProfile me;
	private SipAudioCall call;
	private BFIntercomActivity owner;
	private IntercomAudioInfo audioInfo;
	/**
	 * Volatile because SIP listener callbacks write it while the caller's thread reads and writes
	 * it.
	 */
	private volatile boolean callInProgress;
	
	public IntercomSipManager(BFIntercomActivity owner, IntercomAudioInfo audioInfo) {
		this.owner = owner;
		this.audioInfo = audioInfo;
	}
	
	public void initializeAudio() {
		if (sipMngr == null) {
			sipMngr = SipManager.newInstance(owner.getBaseContext());
		}
		
		initializeLocalProfile();
	}

	public void initializeLocalProfile() {
		if (sipMngr == null) {
			return;
		}

		// An already opened profile is closed first so that reopening does not leave the old one
		// open.
		if (me != null) {
			closeLocalProfile();
		}
		
		try {
			
			// Strip spaces from the phone model for the SIP user name
			String username = Build.MODEL.replace(" ", "");
			
			// use networkinformation class to ensure that current ipAddress is used
			String domain = new NetworkInformation().ipAddress;
			
			me = new SipProfile.Builder(username, domain).build();
			
			Intent i = new Intent();
			// An empty broadcast intent, handed to open as the incoming-call intent.
			PendingIntent pi = PendingIntent.getBroadcast(owner.getBaseContext(), 0, i, Intent.FILL_IN_DATA);
			sipMngr.open(me, pi, null);
			
			// Register only once the profile has been opened
			if (sipMngr.isOpened(me.getUriString())) {
				// Registers with an expiry of 10 seconds; the listener only logs, so a
				// registration failure does not reach the activity.
				sipMngr.register(me, 10, new SipRegistrationListener() {
					@Override
					public void onRegistering(String localProfileUri) {
						LoxLog.d(this, "OnRegistering");
					}
					
					@Override
					public void onRegistrationDone(String localProfileUri, long expiryTime) {
						LoxLog.d(this, "onRegistrationDone");
					}
					
					@Override
					public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
						LoxLog.d(this, "onRegistrationFailed");
					}
				});
			}
		} catch (Exception e) {
			// Any failure while building, opening or registering the profile is reported as an
			// invalid host.
			owner.updateAudioStatus(R.string.IDS_APPSTRING_INTERCOM_SIP_INVALID_HOST);
		}
	}
	
	/**
	 * An existing call is ended first; closeAudioChannel acts only while callInProgress is set.
	 */
	public void initiateCall() {
		if (call != null) {
			closeAudioChannel();
		}
		
		openAudioChannel();
	}
	
	public void openAudioChannel() {
		try {
			LoxLog.i(this, "initiation call in thread: " + Thread.currentThread());
			owner.updateAudioStatus(CALLING);
			// Set before the call exists, so the failure handlers below (through
			// closeAudioChannel) and onCallEnded see a call as active.
			callInProgress = true;
			
			SipAudioCall.Listener listener = new SipAudioCall.Listener() {
				@Override
				public void onCallEstablished(SipAudioCall call) {
					call.startAudio();
					call.setSpeakerMode(true);
					
					// The mute state is reported before CONNECTED, so the activity receives two
					// updates.
					owner.updateAudioStatus(call.isMuted() ? MIC_MUTED : MIC_ON);
					owner.updateAudioStatus(CONNECTED);
				}
				
				@Override
				public void onCallEnded(SipAudioCall call) {
					owner.updateAudioStatus(CLOSED);
					
					// Disconnect call only if it was user initiated, 
					// and not because of some error.
					if(callInProgress) {
						callInProgress = false;
					} else {
						call.close();
					}
				}
				
				@Override
				public void onCallBusy(SipAudioCall call) {
					owner.updateAudioStatus(BUSY);
					super.onCallBusy(call);
				}
				
				@Override
				public void onError(SipAudioCall call, int errorCode, String errorMessage) {
					switch(errorCode) {
					// Codes -12, -5 and -1 are shown as an invalid host, -10 as a lost connection,
					// and any other code as the generic ERROR status.
					case -12:
					case -5:
					case -1:
						owner.updateAudioStatus(R.string.IDS_APPSTRING_INTERCOM_SIP_INVALID_HOST);
						break;
					case -10:
						owner.updateAudioStatus(R.string.IDS_APPSTRING_INTERCOM_SIP_CONNECTION_LOST);
						break;
					default:
						owner.updateAudioStatus(ERROR);
						break;
					}
					
					LoxLog.e(this, "Error[" + errorCode + "] occured: " + errorMessage);
					super.onError(call, errorCode, errorMessage);
				}
			};
			// Parses the "user@host" string from IntercomAudioInfo; a string that cannot be parsed
			// raises ParseException.
			SipProfile target = new SipProfile.Builder(audioInfo.getUriString()).build();
			call = sipMngr.makeAudioCall(me, target, listener, 0);
			
		} catch (ParseException pe) {
			LoxLog.e(this, "Error creating target Profile: " + pe.getLocalizedMessage());
			owner.updateAudioStatus(R.string.IDS_APPSTRING_INTERCOM_SIP_FAILED);
			closeAudioChannel();
		} catch (SipException se) {
			LoxLog.e(this, "Error initiating call: " + se.getLocalizedMessage());
			owner.updateAudioStatus(R.string.IDS_APPSTRING_INTERCOM_SIP_FAILED);
			closeAudioChannel();
		} catch (Exception e) {
			LoxLog.e(this, "Error while answering call: " + e.getLocalizedMessage());
			owner.updateAudioStatus(R.string.IDS_APPSTRING_INTERCOM_SIP_FAILED);
			closeAudioChannel();
		}
	}
	
	public void toggleMicrophone() {
		if (call != null) {
			LoxLog.e(this, "toggle Mic: ");
			call.toggleMute();
			// Reports the state after toggling so the activity shows the current mute status.
			owner.updateAudioStatus(call.isMuted() ? MIC_MUTED : MIC_ON);
		}
	}
	
	public void closeAudioChannel() {

		// Does nothing unless a call is marked active; if endCall throws, the flag stays set.
		if(callInProgress) {
			try {
				if (call != null)
					call.endCall();
				callInProgress = false;
			} catch (SipException e) {
				LoxLog.e(this, "Could not properly end the call");
			}
		}
	}
	
	public void closeLocalProfile() {
		if (sipMngr == null) {
			return;
		}
		
		try {
			if (call != null) {
				LoxLog.e(this, "Close profile: " + call.isMuted());
			}
				// Runs whether or not call is set, since closeAudioChannel checks the flag itself.
				closeAudioChannel();
			if (me != null) {
				// The profile is closed by its URI, but me is kept, so a later
				// initializeLocalProfile closes it again before opening a new one.
				sipMngr.close(me.getUriString());
			}
		} catch (Exception ee) {	
			LoxLog.d(this, "Failed to close local profile.", ee);
		}
	}
	
	public boolean isCallInProgress() {
		return this.callInProgress;
	}
}
