/*
 * Settings screen for one device: it shows the device's time, versions, name, addresses and user,
 * plus toggles for running in the background, the screen saver and stored data. prepareLayout must
 * run after the view exists, because it looks up every row through getView(). It hides the
 * fragment for a null device; otherwise it shows it, records the device and a connection flag, and
 * routes each row to onClick. Text edits come back through onUserInputReceived, which saves them
 * to the Archive. Clock ticks reach onTimeReceived from onCreateView until onDestroy.
 */
package com.calrovik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.DeviceClock;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.archive.Archive;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.definition.UIDefinitions.BackgroundType;
import com.calrovik.app.enumeration.Mode;
import com.calrovik.app.helper.TimeHelper;
import com.calrovik.app.ui.view.CustomButton;

import java.io.File;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class DeviceFragment extends Fragment implements View.OnClickListener, UserInputReceiver, DeviceClock.DeviceClockListener{

    /**
     * True only when both the background manager and the device report a connection. prepareLayout
     * sets it and disconnect clears it, and it decides which rows are shown and whether clock
     * ticks update the time row.
     */
    private boolean mConnected;
	private CustomButton mTimeButton;
	private CustomButton mLocalButton;
	private CustomButton mInternetButton;
	private CustomButton mNameButton;
	private CustomButton mFeedbackButton;
	private Device mDevice;
	private CustomButton mConnectionDeviceButton; 
	private CustomButton mScreenSaver;
	private CustomButton mReloadButton;
	private CustomButton mClearStatisticDataButton;
	private CustomButton mRunInBg;

    private DeviceConnectionListener deviceConnectionListener;

    private TextView mScreenSaverText;

	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_device, container, false);
		// Paired with the unregister in onDestroy, so the clock keeps calling onTimeReceived for
		// the whole life of the fragment instance.
		DeviceClock.getClock().register(this);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DeviceClock.getClock().unregister(this);
	}

	@SuppressWarnings("deprecation")
	public void prepareLayout(Device device) {
		
		// A null device hides the fragment instead of clearing its rows. Failures from the
		// transaction, such as a missing activity or a commit after state was saved, are only
		// logged.
		if (device == null) {
			try {
                LoxLog.i(this, "Device was null, hiding fragment");
				if (!isHidden()) {
					getActivity().getSupportFragmentManager().beginTransaction().hide(this).commit();
				}
			} catch (Exception e) {
				LoxLog.e(this, "Error while hiding device fragment: " + e.getMessage());
			}
		}
		else {
			if (isHidden()) {
				try {
					getActivity().getSupportFragmentManager().beginTransaction().show(this).commit();
				} catch (Exception e) {
					LoxLog.e(this, "Error while showing device fragment: " + e.getMessage());
				}
			}
			mDevice = device;
			mConnected = BackgroundManager.getManager().isConnected() && device.isConnected();
			
			// These defaults for the reload row change to the clear-data text and cross icon only
			// when disconnected with a stored structure for the default user in the current mode.
			int reloadBtnTextId = R.string.IDS_APPSTRING_SETTINGS_DEVICE_RELOAD;
			int reloadImg = R.drawable.refresh_white;

			// Time
			mTimeButton = (CustomButton)getView().findViewById(R.id.device_time);
			
			// Version
			CustomButton versionButton = (CustomButton)getView().findViewById(R.id.device_version);
			
			// Config Version
			CustomButton configVersionButton = (CustomButton)getView().findViewById(R.id.device_config_version);
			
			// When connected, the time, version and config version rows form one Top/Plain/Bottom
			// group. When disconnected with no stored structure, neither branch touches these
			// three rows, so they keep their previous visibility.
			if (mConnected) {
				mTimeButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_SETTINGS_DEVICE_TIME, 
						TimeHelper.getDeviceTime(mDevice).toString(DateTimeFormat.shortTime()));
				mTimeButton.setBackgroundType(UIDefinitions.BackgroundType.Top);
				mTimeButton.setVisibility(View.VISIBLE);
				
				versionButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_SETTINGS_DEVICE_VERSION, mDevice.getStructureVersion());
				versionButton.setBackgroundType(BackgroundType.Plain);
				versionButton.setVisibility(View.VISIBLE);
				
				configVersionButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_SETTINGS_DEVICE_CONFIG_VERSION,
						mDevice.getConfigVersionString());
				configVersionButton.setBackgroundType(BackgroundType.Bottom);
				configVersionButton.setVisibility(View.VISIBLE);
			}
			else {
				if (mDevice.users.hasStoredUserStructure(mDevice.users.defaultUser, mDevice.getConnectedMode())){
					reloadBtnTextId = R.string.IDS_APPSTRING_SETTINGS_DEVICE_CLEAR_DATA;
					reloadImg = R.drawable.xmark_white;
					mTimeButton.setVisibility(View.GONE);
					versionButton.setVisibility(View.GONE);
					configVersionButton.setVisibility(View.GONE);
				}
			}
			
			mFeedbackButton = (CustomButton)getView().findViewById(R.id.device_send_feedback);
			mFeedbackButton.showHorizontalWithActivityIconOnly("Give Feedback", R.drawable.web_white, R.drawable.web_white);
			mFeedbackButton.setBackgroundType(BackgroundType.Rounded);
			mFeedbackButton.setOnClickListener(this);
			
			// The reload row appears only when a structure is stored. onClick then reloads it if
			// connected and deletes it if not, matching the text chosen above.
			if (mDevice.users.hasStoredUserStructure(mDevice.users.defaultUser, mDevice.getConnectedMode())) {
				mReloadButton = (CustomButton)getView().findViewById(R.id.device_reload_data);
				mReloadButton.showHorizontalWithActivityIconOnly(reloadBtnTextId, reloadImg, reloadImg);
				mReloadButton.setBackgroundType(BackgroundType.Top);
				mReloadButton.setVisibility(View.VISIBLE);
				mReloadButton.setOnClickListener(this);
			} 
			
			mClearStatisticDataButton = (CustomButton)getView().findViewById(R.id.device_clear_statistic_data);
			mClearStatisticDataButton.showHorizontalWithActivityIconOnly(R.string.IDS_APPSTRING_DEVICE_CLEAR_STATISTIC_DATA, 
					R.drawable.xmark_white, R.drawable.xmark_green);
			mClearStatisticDataButton.setBackgroundType(BackgroundType.Bottom);
			mClearStatisticDataButton.setOnClickListener(this);

			// Statistic data lives under external storage at statistic/<serial number>. The
			// clear-statistics row is shown only while that folder exists.
			File folder = new File(Environment.getExternalStorageDirectory().toString()
                    + "/statistic/"
                    + mDevice.getSerialNumber());

			// The background types make the reload and clear rows look like one block. If both are
			// visible they are Top and Bottom; a row shown alone is Rounded. For example, with a
			// stored structure but no statistics folder, the reload row stands alone and becomes
			// Rounded.
			if (folder.exists()) {
				mClearStatisticDataButton.setVisibility(View.VISIBLE);
				if (mReloadButton != null) {
					mReloadButton.setBackgroundType(BackgroundType.Top);
					mClearStatisticDataButton.setBackgroundType(BackgroundType.Bottom);
				}
				else {
					mClearStatisticDataButton.setBackgroundType(BackgroundType.Rounded);
				}
			}
			else {
				mClearStatisticDataButton.setVisibility(View.GONE);
				if (mReloadButton != null) {
					mReloadButton.setBackgroundType(BackgroundType.Rounded);
				}
			}
			
			mNameButton = (CustomButton)getView().findViewById(R.id.device_name);
			mNameButton.showHorizontalWithDisclosure(R.string.IDS_APPSTRING_SETTINGS_DEVICE_NAME, mDevice.getDisplayIdentity(mDevice.users.defaultUser));
			mNameButton.setBackgroundType(BackgroundType.Top);
			mNameButton.setOnClickListener(this);
			
			Mode connMode = mDevice.getConnectedMode();
			
			String title = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_DEVICE_IP);
			mLocalButton = (CustomButton)getView().findViewById(R.id.device_local_address);
			mLocalButton.removeAllViews();
			// The address row matching the active connection mode gets the green connect icon, and
			// the other gets a disclosure arrow. removeAllViews clears the row first, because
			// prepareLayout can rebuild it on repeated calls.
			if (mConnected && connMode == Mode.Local) {
				mLocalButton.showHorizontalIconArrow(title, mDevice.getLocalIp(), R.drawable.connect_green, R.drawable.connect_green);
			}
			else {
				mLocalButton.showHorizontalWithDisclosure(title, mDevice.getLocalIp());
			}
			mLocalButton.setBackgroundType(BackgroundType.Plain);
			mLocalButton.setOnClickListener(this);
			
			title = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_DEVICE_URL);
			mInternetButton = (CustomButton)getView().findViewById(R.id.device_internet_address);
			mInternetButton.removeAllViews();
			if (mConnected && connMode == Mode.Remote) {
				mInternetButton.showHorizontalIconArrow(title, mDevice.getRemoteUrl(), R.drawable.connect_green, R.drawable.connect_green);
			}
			else {
				mInternetButton.showHorizontalWithDisclosure(title, mDevice.getRemoteUrl());
			}
			mInternetButton.setBackgroundType(BackgroundType.Bottom);
			mInternetButton.setOnClickListener(this);
			
            CustomButton userButton = (CustomButton)getView().findViewById(R.id.device_user);
			userButton.setBackgroundType(BackgroundType.Rounded);
			// When connected, the user row becomes a logout action that calls disconnect(true),
			// which also resets the stored password. When disconnected, it is a plain,
			// non-clickable label naming the default user.
			if (mConnected) {
				userButton.setClickable(true);
				userButton.removeAllViews();
				userButton.showHorizontalWithActivityIconOnly(mDevice.users.defaultUser + " " + 
						App.getStringResource(R.string.IDS_APPSTRING_LOGOUT), 
						R.drawable.logout_white, R.drawable.logout_white);
                userButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						disconnect(true);
					}
				});
			}
			else{
				userButton.setClickable(false);
				userButton.removeAllViews();
				userButton.showHorizontalWithLabel(R.string.IDS_APPSTRING_SETTINGS_DEVICE_DEFAULTUSER, mDevice.users.defaultUser);
			}
			
			mRunInBg = (CustomButton)getView().findViewById(R.id.device_run_in_bg);
			mRunInBg.showHorizontalWithActivityIconOnly(R.string.IDS_APPSTRING_APP_RUN_IN_BG, R.drawable.xmark_red, R.drawable.tickmark_green);
			mRunInBg.setBackgroundType(BackgroundType.Rounded);
			// The row mirrors the stored RunInBackground preference, and onClick flips and saves
			// it.
			mRunInBg.setActive(App.getPreferenceBoolean("RunInBackground"));
			mRunInBg.setOnClickListener(this);
			
			mScreenSaver = (CustomButton)getView().findViewById(R.id.device_screen_saver);
			mScreenSaver.showHorizontal(R.string.IDS_APPSTRING_SETTINGS_SCREEN_SAVER, R.drawable.onoff_white, R.drawable.onoff_green);
			mScreenSaver.setBackgroundType(BackgroundType.Rounded);
			mScreenSaver.setOnClickListener(this);

            mScreenSaverText = (TextView)getView().findViewById(R.id.device_screen_saver_text);
            // With the preference on, the screen saver is re-enabled unless it is already showing,
            // and it starts at once if the device is charging. With the preference off, it is
            // disabled and the hint text is hidden without taking up its space in the layout.
            if (App.getPreferenceBoolean("IsScreenSaverOn")) {
				mScreenSaver.setActive(true);
				mScreenSaverText.setVisibility(View.VISIBLE);

                if (!ViewManager.getManager().isScreenSaverActive()) {
                    ViewManager.getManager().setScreenSaverDisabled(false);
                    if (ViewManager.getManager().isCharging()) {
                        startScreenSaver();
                    }
                }
			}
			else {
				mScreenSaver.setActive(false);
				ViewManager.getManager().setScreenSaverDisabled(true);
				mScreenSaverText.setVisibility(View.INVISIBLE);
			}
			
            // The connect/disconnect row exists only in HD mode. Otherwise mConnectionDeviceButton
            // stays null, which is why disconnect checks isInHdMode before touching it.
            if (App.isInHdMode()){
                mConnectionDeviceButton = (CustomButton)getView().findViewById(R.id.connection_device);
                if (mConnected)	
                    mConnectionDeviceButton.showHorizontal(R.string.IDS_APPSTRING_APP_DISCONNECT, R.drawable.disconnect_white, R.drawable.disconnect_green);
                else
                    mConnectionDeviceButton.showHorizontal(R.string.IDS_APPSTRING_APP_CONNECT, R.drawable.connect_white, R.drawable.connect_green);
                mConnectionDeviceButton.setBackgroundType(BackgroundType.Rounded);			
                mConnectionDeviceButton.setOnClickListener(this);
            }
		}
	}
	
	/**
	 * Closes the connection, clears the current device, sets mConnected to false and tells the
	 * listener. With updateDevice true (the logout row), it also resets the default user's
	 * password and saves the device. The listener is called without a null check, so it must be
	 * set first.
	 */
	public void disconnect(boolean updateDevice){
		if (App.isInHdMode()){
			mConnectionDeviceButton.showHorizontal(R.string.IDS_APPSTRING_APP_CONNECT, R.drawable.connect_white, R.drawable.connect_green);
		}
		
		BackgroundManager.getManager().disconnect(true);
		if (updateDevice) {
			mDevice.users.resetPassword(mDevice.users.defaultUser);
			Archive.getArchive().updateDevice(mDevice, null);
		}

		BackgroundManager.getManager().setCurrentDevice(null);
		mConnected = false;
        this.deviceConnectionListener.deviceConnectionState(mConnected);
	}
	
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
        // Views are matched against the fields set in prepareLayout. The three text rows open an
        // input dialog whose id (1 name, 2 local IP, 3 remote URL) is dispatched in
        // onUserInputReceived.
        if (v.equals(mNameButton)) {
        	UserInputAttributes attrs = new UserInputAttributes();
        	attrs.id = 1;
        	attrs.title = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_DEVICE_NAME);
        	attrs.message = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_NAME_MESSAGE);
        	attrs.value = mDevice.getDisplayIdentity(mDevice.users.defaultUser);
        	// 1 is InputType.TYPE_CLASS_TEXT, plain text without the URI variation used for the
        	// two address rows.
        	attrs.type = 1;
        	
        	ViewManager.getManager().showUserInput(attrs, this);
        }
        else if (v.equals(mLocalButton)) {
        	UserInputAttributes attrs = new UserInputAttributes();
        	attrs.id = 2;
        	attrs.title = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_DEVICE_IP);
        	attrs.message = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_IP_MESSAGE);
        	attrs.value = mDevice.getLocalIp();
        	attrs.type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        	
        	ViewManager.getManager().showUserInput(attrs, this);
        }
        else if (v.equals(mInternetButton)) {
        	UserInputAttributes attrs = new UserInputAttributes();
        	attrs.id = 3;
        	attrs.title = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_DEVICE_URL);
        	attrs.message = App.getStringResource(R.string.IDS_APPSTRING_SETTINGS_URL_MESSAGE);
        	attrs.value = mDevice.getRemoteUrl();
        	attrs.type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        	
        	ViewManager.getManager().showUserInput(attrs, this);
        }
        else if(v.equals(mReloadButton)) {
            // The reload row does two jobs. When connected with a current device, it shows a
            // loading screen and reloads the structure. Otherwise it deletes stored data and hides
            // itself, and the clear-statistics row becomes Rounded because it now stands alone.
            if (BackgroundManager.getManager().getCurrentDevice() != null && mConnected) { 
				String message = App.getStringResource(R.string.IDS_APPSTRING_COMMUNICATION_CONNECTING);
				ViewManager.getManager().showLoadingScreen(String.format(message, mDevice.getDeviceName()));

				BackgroundManager.getManager().getCurrentDevice().reloadStructure();
			}
			else if (mDevice != null) {
				mDevice.clearStoredData();
				Toast.makeText(getActivity(), R.string.IDS_APPSTRING_SETTINGS_DEVICE_DATA_CLEARED, Toast.LENGTH_SHORT).show();
                mReloadButton.setVisibility(View.GONE);
                if (mClearStatisticDataButton != null) {
                    mClearStatisticDataButton.setBackgroundType(BackgroundType.Rounded);
                }
			}
        }
        else if(v.equals(mRunInBg)) {
        	// Flips the visible state first, then saves the new value as the preference.
        	mRunInBg.setActive(!mRunInBg.isActive());
			App.setPreferenceBoolean("RunInBackground", mRunInBg.isActive());
        }
        else if(v.equals(mConnectionDeviceButton)) {
        	if (mConnected) {
				// Passing false keeps the stored password, unlike logout through the user row.
				disconnect(false);
			}
			else {
				BackgroundManager.getManager().openConnection(mDevice);
			}
        }
        else if(v.equals(mScreenSaver)) {
        	handleScreenSaverClick();
        }
        else if(v.equals(mClearStatisticDataButton)) {
        	clearStatisticData();
            // The toast appears even when no folder existed or deleting it failed, because
            // clearStatisticData returns no result.
            Toast.makeText(getActivity(), R.string.IDS_APPSTRING_SETTINGS_DEVICE_DATA_CLEARED, Toast.LENGTH_SHORT).show();
        }
        else if(v.equals(mFeedbackButton)) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Home Control Android");
            getActivity().startActivity(Intent.createChooser(i, "Send feedback..."));
        }
	}

	/**
	 * Deletes each direct entry of the statistics folder, then the folder itself. The folder can
	 * only be removed once it is empty, so the row is hidden and the reload row made Rounded only
	 * when folder.delete succeeds.
	 */
	private void clearStatisticData() {
		File folder = new File(Environment.getExternalStorageDirectory().toString()
                + "/statistic/"
                + mDevice.getSerialNumber() + "/");
		
		if (folder.exists() && folder.isDirectory()) {
			String children[] = folder.list();

			for (int i = 0; i < children.length; i++) {
				new File(folder, children[i]).delete();
			}

			if (folder.delete()) {
                LoxLog.w(this, "folder deleted");
                mClearStatisticDataButton.setVisibility(View.GONE);
				if (mReloadButton != null) {
					mReloadButton.setBackgroundType(BackgroundType.Rounded);
				}
			}
			else {
                LoxLog.w(this, "could not delete folder");
            }
		}
	}

	/**
	 * Flips the screen saver preference and keeps the button state, the manager's disabled flag
	 * and the hint text in step with it. Turning it on while charging starts the screen saver at
	 * once, as prepareLayout does.
	 */
	private void handleScreenSaverClick() {

		if (mScreenSaver.isActive()) {
			App.setPreferenceBoolean("IsScreenSaverOn", false);
			mScreenSaver.setActive(false);
			ViewManager.getManager().setScreenSaverDisabled(true);
			mScreenSaverText.setVisibility(View.INVISIBLE);
		}
		else {
			ViewManager.getManager().setScreenSaverDisabled(false);
			App.setPreferenceBoolean("IsScreenSaverOn", true);
			mScreenSaver.setActive(true);
			mScreenSaverText.setVisibility(View.VISIBLE);

            if (ViewManager.getManager().isCharging()) {
                startScreenSaver();
            }
		}
	}

    @SuppressWarnings("deprecation")
	@Override
	public void onUserInputReceived(int id, Object userInput, boolean cancelled) {
		if (!cancelled) {
			switch(id) {
	        case 1:
	        	mDevice.setDeviceName(mDevice.users.defaultUser, (String) userInput);
	        	mNameButton.setStateText(mDevice.getDisplayIdentity(mDevice.users.defaultUser));
	        	break;
	        case 2:
	        	mDevice.setLocalIp((String) userInput, true);
	        	mLocalButton.setStateText(mDevice.getLocalIp());
	        	if (mConnected &&
	        			BackgroundManager.getManager().getCurrentDevice().getConnectedMode() == Mode.Local) {
	        		getActivity().finish();
	        	}
	        	break;
	        case 3:
	        	mDevice.setRemoteUrl((String) userInput, true);
	        	mInternetButton.setStateText(mDevice.getRemoteUrl());
	        	if (mConnected &&
	        			BackgroundManager.getManager().getCurrentDevice().getConnectedMode() == Mode.Remote) {
	        		getActivity().finish();
	        	}
				break;
	        default:
	        	break;
			}
			// Keep device in list 
			Archive.getArchive().updateDevice(mDevice, null);
		}
	}

    @Override
    public void onTimeReceived(final LocalTime time) {
        // The update goes through runOnUiThread because view changes must run on the UI thread. A
        // null time leaves the label as it is.
        if (mConnected) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (time != null) {
                        mTimeButton.setStateText(time.toString(DateTimeFormat.shortTime()));
                    }
                }
            });
        }
    }

    public void setDeviceConnectionListener(DeviceConnectionListener deviceConnectionListener) {
        this.deviceConnectionListener = deviceConnectionListener;
    }

    /**
     * Callback that disconnect uses to report the new connection state, always false there.
     */
    public interface DeviceConnectionListener {
        public void deviceConnectionState(boolean isConnected);
    }

    private void startScreenSaver() {
        ViewManager.getManager().showScreensaver();
    }
}
