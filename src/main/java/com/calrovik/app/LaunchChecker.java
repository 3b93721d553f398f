/*
 * Classifies the current launch by comparing the stored "Version" preference with the running
 * version, and stores the running version when it is new or changed. When the versions match, an
 * APK file modified within the last minute still counts as an update; otherwise the launch is
 * regular.
 */
package com.calrovik.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class LaunchChecker
{
	public static LaunchType getLaunchType()
	{
		LaunchType type;
		String previousVersion = App.getPreferenceString("Version");
		String currentVersion = App.getCurrentVersion();
		
		if(previousVersion == null)
		{
			App.setPreferenceString("Version", currentVersion);
			type = LaunchType.First;
		}
		else if(previousVersion.equals(currentVersion) == false)
		{
			App.setPreferenceString("Version", currentVersion);
			type = LaunchType.Update;
		}
		else
		{
			PackageManager pm = App.getContext().getPackageManager();
			ApplicationInfo appInfo = null;
			try
			{
				appInfo = pm.getApplicationInfo("com.calrovik.app",0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				LoxLog.e(LaunchChecker.class,"Package name could not be found!");
			}
			
			String appFile = appInfo.sourceDir;
			long installed = new File(appFile).lastModified();
			
			long curr = System.currentTimeMillis();
			// An APK modified 30 s ago gives 30000 ≤ 60000, so Update; one modified 2 minutes ago
			// gives Regular.
			type = ((curr - installed) > 60000*1)? LaunchType.Regular : LaunchType.Update; 

		}
		
		return type;
	}
	
	/**
	 * getLaunchType never returns Undefined.
	 */
	public enum LaunchType
	{
		First,
		Regular,
		Undefined,
		Update
	}
}
