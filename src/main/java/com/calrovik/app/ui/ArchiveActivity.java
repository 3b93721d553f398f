/*
 * Lists stored devices and starts connections to them or to newly added ones. New devices come
 * from a dialog offering a Wi-Fi search, manual address entry or a demo device. In HD mode a
 * DeviceFragment beside the list shows the selected device, and the title bar opens its overview
 * only while that device is connected. On phones selecting a device connects at once, and the
 * activity closes on resume if a connection already exists.
 */
package com.calrovik.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.NetworkInformation;
import com.calrovik.app.R;
import com.calrovik.app.ui.view.TitlebarView;

import java.net.URI;
import java.net.URISyntaxException;

public class ArchiveActivity extends BaseActivity implements DialogInterface.OnClickListener, UserInputReceiver, DialogInterface.OnCancelListener, ArchiveFragment.ArchiveListener, DeviceFragment.DeviceConnectionListener {

	/**
	 * Preference key under which the last manually entered address is stored.
	 */
	public static final String LASTDEVICEADDRESS = "lastDeviceAddress";
	/**
	 * Set from outside this class, shown once by onResume as a warning dialog, then cleared.
	 */
	public static String pendingWarning = null;
	private ArchiveFragment archiveFragment;
	private DeviceFragment  deviceFragment;
	/**
	 * Device last chosen in the list; cleared on every resume, so in HD mode the title bar does
	 * nothing until a device is selected again.
	 */
	private Device currentDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive, false);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		setTitle(R.string.IDS_APPSTRING_ARCHIVE_TITLE);
		
		this.setAllowMenu(false);
		this.setAllowSidebar(false);
		showAppVersion(true);
		
		//Set up listener
		archiveFragment = (ArchiveFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_archive);
		// The fragment reports selection, deletion and an empty list back through this activity.
		archiveFragment.setArchiveListener(this);
		
		if(App.isInHdMode()) {
			getTitlebar().setRightButtonVisible(false );
			getTitlebar().setRightButtonResource(R.drawable.icon_home);
			getTitlebar().setExtendedText(R.string.IDS_APPSTRING_SETTINGS);
			getTitlebar().setExtendedTextClickable(false);
			
			deviceFragment = new DeviceFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.scrollViewDeviceDetails, deviceFragment).commit();
			// The fragment object exists before commit runs, so the listener can be attached right
			// after committing the transaction.
			deviceFragment.setDeviceConnectionListener(this);
			
			
		}
		else {
			getTitlebar().setRightButtonResource(R.drawable.icon_add);
		}
		
		getTitlebar().setEventListener(this);
		getTitlebar().setWeatherButtonVisible(false);
		getTitlebar().setText(R.string.IDS_APPSTRING_ARCHIVE_TITLE, false);
		getTitlebar().setTextClickable(false);
		getTitlebar().setLeftButtonVisible(false);
		
		
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
		// Checks run in priority order, so a cloud DNS error hides a pending warning, and the
		// warning is kept for a later resume.
		if(!App.isInHdMode() && BackgroundManager.getManager().isConnected()) {
			finish(false);
		}
		else if(ViewManager.getManager().showCloudDnsInfoOrError) {
			ViewManager.getManager().showCloudDnsError(this);
		}
		else if(pendingWarning != null && !pendingWarning.equals("")) {
			ViewManager.getManager().showWarningDialog(this, pendingWarning);
			pendingWarning = null;
		}
		
		currentDevice = null;	
		
	}
	
	/**
	 * Item order must match the cases in onClick: 0 searches Wi-Fi, 1 asks for an address, 2 uses
	 * the demo device; the negative button's index matches no case, so it only closes the dialog.
	 */
	public void showDeviceAlert() {
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder
			.setTitle(App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_NEW_DEVICE))
			.setCancelable(false)
			.setItems(new String[] { 
					App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_SEARCH_WIFI),
					App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_ENTER_ADDRESS),
					App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_TEST_DEVICE)
				}, this)
			.setNegativeButton(App.getStringResource(R.string.IDS_APPSTRING_APP_CANCEL), this);
		
		AlertDialog newDeviceAlert = dialogBuilder.create();
		newDeviceAlert.show();
		
	}
	
	@Override
	public void onClick(DialogInterface _dialog, int _which) {

		switch (_which) {

		case 0:
			// A network search is only started over Wi-Fi; otherwise the archive is shown again
			// with an error message.
			NetworkInformation.NetworkState netState = BackgroundManager.getManager().getNetworkState(); 
			if (netState == NetworkInformation.NetworkState.Wifi) 
				ViewManager.getManager().showSearch();
			else {
				String msg = App.getStringResource(R.string.IDS_APPSTRING_ERROR_WLAN_SEARCH_MESSAGE);
				ViewManager.getManager().showArchive(msg);
			}
			break;
		case 1:
			ViewManager.getManager().showUrl(
					App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_REMOTE_TITLE),
					App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_REMOTE_MESSAGE),
					this);
			break;
		case 2:
			// Builds the demo device and its single user from string resources and connects
			// directly, skipping credential entry.
			Device testDevice = new Device(App.getStringResource(R.string.IDS_APPSTRING_DEMO_URL));
			testDevice.users.addUser(App.getStringResource(R.string.IDS_APPSTRING_DEMO_USER), App.getStringResource(R.string.IDS_APPSTRING_DEMO_PASSWORD));
			
			BackgroundManager.getManager().openConnection(testDevice);
			
			archiveFragment.reset();
			break;
		}

	}

	@Override
	public void onUserInputReceived(int inputType, Object userInput, boolean cancelled) {
		
		if (cancelled == false) {
			
			URI tmpUrl = null;
			
			try {
				tmpUrl = new URI("ws://" + userInput);
			} catch (URISyntaxException e) {
				LoxLog.e(this, "ArchiveActivity.onReturn(): Error resolving the Url.");
			}
			
			if (tmpUrl == null) {
				// A null title re-shows the address prompt with an "incorrect" message and this
				// activity as receiver again.
				ViewManager.getManager().showUrl(
						null, 
						App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_REMOTE_INCORRECT),
						this);
			}
			else {
				// userInput is expected to be a String here; another type would throw
				// ClassCastException.
				String addr = (String)userInput;
				
				App.setPreferenceString(LASTDEVICEADDRESS, addr);
				
				Device newDevice = new Device(addr);
				
				// Credentials are asked for the new device's default user before any connection.
				ViewManager.getManager().showCredentials(newDevice, newDevice.users.defaultUser ,false);
			}
			
		}
		
	}	
	
	@Override
	public void onTitlebarEventReceived(TitlebarView.TitlebarEvent event) {

		// In HD mode the right button and title open the selected device's overview; on phones the
		// right button opens the add dialog; the special event opens it in both modes; anything
		// else goes to the base class.
		if(App.isInHdMode() && (event == TitlebarView.TitlebarEvent.Right || event == TitlebarView.TitlebarEvent.Title)) {
			if(currentDevice != null) {
				archiveFragment.reset();
				ViewManager.getManager().showOverview(currentDevice);
			}		
		}
		else if(!App.isInHdMode() && event == TitlebarView.TitlebarEvent.Right) {
			showDeviceAlert();
		}
		else if(event == TitlebarView.TitlebarEvent.Special) {
			showDeviceAlert();
		}
		else super.onTitlebarEventReceived(event);
		
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
		// Cancelling a dialog during a connection attempt aborts that attempt; other states are
		// left alone.
		if(BackgroundManager.getManager().getConnectionState() == BackgroundManager.BMState.Connecting) {
			BackgroundManager.getManager().disconnect(true);
		}
		
	}

	@Override
	public void deviceConnectionState(boolean isConnected) {

		// A lost connection reloads the list so connection indicators update, and title bar
		// actions follow the connected state.
		if(!isConnected) {
			archiveFragment.reloadArchiveList();
		}
		
		getTitlebar().setTextClickable(isConnected);
		getTitlebar().setRightButtonVisible(isConnected);
		
	}

	@Override
	public void onArchiveEmpty() {
		
		// In HD mode the detail pane is cleared, and the add dialog appears only if no device is
		// currently in use.
		if(App.isInHdMode())
			deviceFragment.prepareLayout(null);
		
		if(BackgroundManager.getManager().getCurrentDevice() == null) {
			showDeviceAlert();
		}
		
	}

	@Override
	public void onDeviceSelected(Device device) {
		
		String s;
		
		// HD mode shows the device in the side pane and titles the bar with its name, or with the
		// archive title when device is null.
		if(App.isInHdMode()) {
			deviceFragment.prepareLayout(device);
			
			s = (device == null) ? App.getStringResource(R.string.IDS_APPSTRING_ARCHIVE_TITLE) : device.getDeviceName(); 
			getTitlebar().setText(s, false);
			
			// Title bar buttons are only set when nothing was selected before; afterwards
			// deviceConnectionState keeps them current.
			if(currentDevice == null) {
				boolean btnState = false;
				
				if(device != null && device.isConnected())
					btnState = true;
				
				getTitlebar().setTextClickable(btnState);
				getTitlebar().setRightButtonVisible(btnState);
			}
		}
		else {
			// On phones a tap connects immediately; onResume then closes this screen once
			// connected.
			BackgroundManager.getManager().openConnection(device);
		}
		
		currentDevice = device;
		
	}

	@Override
	public void onDeviceDeleted(Device device) {}
	
}
