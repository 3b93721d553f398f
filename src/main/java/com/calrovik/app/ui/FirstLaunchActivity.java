/*
 * Shows the first-launch screen and moves the user on to the device archive. In HD mode it acts as
 * a timed splash screen. Otherwise it offers a start button that leads to the archive and an info
 * button that opens the homepage from a string resource in a browser.
 */
package com.calrovik.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrovik.app.App;
import com.calrovik.app.R;

public class FirstLaunchActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_firstlaunch);

		if(App.isInHdMode())
		{
			// The wait runs on its own thread so the UI stays responsive; after 4000 ms the
			// archive is shown and this screen finished, but an interruption skips both.
			Thread t = new Thread()
			{
				public void run() 
				{
					try {
						Thread.sleep(4000); // sleep for 4000ms
						ViewManager.getManager().showArchive();
						finish();
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}

				};
			};
			t.start();
		}
		else
		{
			TextView goButton = (TextView) findViewById(R.id.fs_start);

			//Set resource text as button text
			goButton.setText(App.getStringResource(R.string.IDS_APPSTRING_FIRST_LAUNCH_GO));
			goButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					ViewManager.getManager().showArchive();
				}
			});

			TextView infoButton = (TextView) findViewById(R.id.fs_info);
			infoButton.setText(App.getStringResource(R.string.IDS_APPSTRING_FIRST_LAUNCH_INFO));

			infoButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.getStringResource(R.string.IDS_APPSTRING_CALROVIK_HOMEPAGE)));
					startActivity(browserIntent);
				}
			});

		}
	}
	protected void onResume() 
	{
		super.onResume();

		App.activityResumed();
	}
}
