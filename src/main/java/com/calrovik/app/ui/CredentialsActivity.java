/*
 * Login screen that takes a user name and password and hands them to ViewManager. It prefills the
 * user from the intent extra "user". When the extra "failed" is set, it removes that user from the
 * current device and shows a failure message. Both the Done key on the password field and the
 * connect button call connect(), which finishes the screen, unregisters it and dispatches the
 * credentials. The menu and all title bar buttons are turned off. A tap on the title opens the
 * archive, and the HD close button clears the current device.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.R;
import com.calrovik.app.definition.UIDefinitions;
import com.calrovik.app.ui.view.CustomButton;
import com.calrovik.app.ui.view.TitlebarView;

public class CredentialsActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUserText;
	private EditText mPasswordText;
	private CustomButton mConnectButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This resolves to BaseActivity's override, so the layout goes inside the scroll container
		// and the findViewById calls below search only there.
		super.setContentView(R.layout.activity_userinput_credentials);
		
		// The launching intent must carry extras; without them the next lines fail with a
		// NullPointerException.
		Bundle extras = getIntent().getExtras();
		String user = extras.getString("user");
		boolean failed = extras.getBoolean("failed");
		
		mUserText = (EditText) findViewById(R.id.userinput_username);
		if (user != null) {
			mUserText.setText(user);
		}

		if (failed) {
			Device dev = BackgroundManager.getManager().getCurrentDevice();
			if (dev != null) {
				// The rejected user is dropped from the device's stored users before the user
				// retries.
				dev.users.removeUser(user);
			}			
			TextView lblFalseUserCredentials = (TextView) findViewById(R.id.userinput_info1);
			lblFalseUserCredentials.setText(R.string.IDS_APPSTRING_CREDENTIALS_FAILED_MESSAGE);
		}

		mPasswordText = (EditText) findViewById(R.id.userinput_password);
		mPasswordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;
				// Only the Done action connects; other editor actions are left to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					connect();
					handled = true;
				}
				return handled;
			}
		});

		mConnectButton = (CustomButton) findViewById(R.id.userinput_save);
		mConnectButton.showHorizontal(R.string.IDS_APPSTRING_APP_CONNECT, R.drawable.connect_white, R.drawable.connect_green);
		mConnectButton.setBackgroundType(UIDefinitions.BackgroundType.Rounded);
		mConnectButton.setOnClickListener(this);

		// The title bar shows the launching screen's title, or the back label if none is
		// registered.
		Activity act = ViewManager.getManager().getTopActivity();
		super.setTitle(R.string.IDS_APPSTRING_CREDENTIALS_TITLE);
		super.setAllowMenu(false);
		super.getTitlebar().setText(act == null ? App.getStringResource(R.string.IDS_APPSTRING_NAV_BACK): (String) act.getTitle());
		super.getTitlebar().setWeatherButtonVisible(false);
		super.getTitlebar().setLeftButtonVisible(false);
		super.getTitlebar().setRightButtonVisible(false);
		
		// The close button exists only in the HD pop-up layout; elsewhere its getter returns null.
		if(App.isInHdMode()){
			this.getmBtnBfPopUpClose().setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		
		// Outside HD mode the getter returns null, so this test is false and the connect button
		// check decides.
		if(v.equals(this.getmBtnBfPopUpClose())){
			BackgroundManager.getManager().setCurrentDevice(null);
			this.finish();
		}
		else if (v.equals(mConnectButton)) {
			connect();
		}
	}

	@Override
	public void onTitlebarEventReceived(TitlebarView.TitlebarEvent event) {

		switch (event) {
		case Title:
			// Only the title tap is redirected to the archive; all other events keep
			// BaseActivity's handling.
			ViewManager.getManager().showArchive();
			break;
		default:
			super.onTitlebarEventReceived(event);
		}
	}

	private void connect() {
		// Unregistering here drops this screen from ViewManager before the credentials are
		// dispatched, instead of waiting for onDestroy.
		finish();
		unregister();
		ViewManager.getManager().dispatchOnCredentialsReceived(mUserText.getText().toString(), mPasswordText.getText().toString());
	}
}
