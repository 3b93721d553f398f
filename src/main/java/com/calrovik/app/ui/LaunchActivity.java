/*
 * Entry screen that decides where the app goes on start, based on the launch type from
 * LaunchChecker. It shows no title bar, menu or sidebar. It finishes itself whenever it stops, so
 * it never stays behind the screen it opens.
 */
package com.calrovik.app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.calrovik.app.App;
import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LaunchChecker;
import com.calrovik.app.LoxLog;
import com.calrovik.app.NavigationUrl;
import com.calrovik.app.archive.Archive;

public class LaunchActivity extends BaseActivity implements DialogInterface.OnCancelListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getTitlebar().setVisibility(View.GONE);
		
		setAllowMenu(false);
		setAllowSidebar(false);
	}	

	@Override
	protected void onStart()
	{
		super.onStart();
		ViewManager.getManager().registerActivity(this);

		switch (LaunchChecker.getLaunchType())
		{
		// An update clears all stored data and then falls through to the regular start path.
		case Update:
			App.clearAllData();
		case Regular:
			try
			{
				String launchUrl = getIntent().getDataString();
				
				// A launch URL takes precedence: its host picks a known device or creates a new
				// one with the URL's credentials. The connection is opened before navigating to
				// the room or category the URL names.
				if (launchUrl != null)
				{
					NavigationUrl navUrl = new NavigationUrl(launchUrl);
					String host = navUrl.host;
					
					Device device = Archive.getArchive().getDevice(host);
					if (device == null)
					{
						// Device is unknown, create new device
						device = new Device(host, navUrl.user, navUrl.password);
					}
					else
					{
						// User provided in url overrides user by host identification
						device.users.addUser(navUrl.user, navUrl.password);
					}
					// Delegate to background manager to open connection
					BackgroundManager.getManager().openConnection(device);
					
					// Make navigator navigate to correct room/category
					ViewManager.getManager().navigateTo(navUrl);
				}
				else if (App.isInBgMode && BackgroundManager.getManager().isConnected())
				{
					App.activityResumed();
					ViewManager.getManager().showLastActivity();
				}
				else
				{
					// Otherwise the device used last is reconnected, or the archive is shown when
					// none is stored or found.
					String id = App.getPreferenceString("LastDevice");
					Device device = Archive.getArchive().getDevice(id);
					if (device != null)
					{
						BackgroundManager.getManager().openConnection(device);
					}
					else
					{
						ViewManager.getManager().showArchive();
						finish();
					}
				}
			}
			catch (Exception e)
			{
				// Any failure along the way lands the user in the archive.
				LoxLog.e(this, "Failed to establish a connection. What the hell is happening?");
				ViewManager.getManager().showArchive();
				finish();
			}
			break;
		case First:
			ViewManager.getManager().showFirstLaunch();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		finish();
	}

	@Override
	public void onCancel(DialogInterface arg0) 
	{
		// Cancelling only acts while a connection attempt is in progress; it abandons the attempt
		// and returns to the archive.
		if(BackgroundManager.getManager().isConnecting())
		{
			BackgroundManager.getManager().disconnect(true);
			ViewManager.getManager().showArchive();
		}
	}
	
}
