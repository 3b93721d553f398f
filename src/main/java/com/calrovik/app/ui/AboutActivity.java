/*
 * Shows the about screen with the app version and a bare title bar. Clicking the about image opens
 * the homepage URL from the string resources in an external viewer via ACTION_VIEW. In HD mode the
 * pop-up close button finishes the activity.
 */
package com.calrovik.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.calrovik.app.App;
import com.calrovik.app.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about);
		
		if (App.isInHdMode()) {
			this.getmBtnBfPopUpClose().setOnClickListener(this);
			getWindow().setBackgroundDrawableResource(R.color.transparent);
		}	
		
		((ScrollView)mBaseContainer).setFillViewport(true);	

		setTitle(R.string.IDS_APPSTRING_ABOUT_TITLE);
		getTitlebar().setWeatherButtonVisible(false);
		getTitlebar().setLeftButtonVisible(false);
		getTitlebar().setRightButtonVisible(false);
		showAppVersion(true);
		
		findViewById(R.id.about_image).setOnClickListener(this);	
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Only the close button (registered just in HD mode) and the about image have this
		// listener, so any other view reaching here is the image.
		if (v.equals(this.getmBtnBfPopUpClose())) {
			this.finish();
		}
		else {
			String url = App.getStringResource(R.string.IDS_APPSTRING_CALROVIK_HOMEPAGE);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}

	}
	
}
