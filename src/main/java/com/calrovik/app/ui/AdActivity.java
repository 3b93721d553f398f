/*
 * Shows an advertisement page by loading the URL from NewsAdHandler into a WebView with JavaScript
 * and zoom enabled. The WebView is created in code and added to the activity's base layout. In HD
 * mode the window background is transparent and the pop-up close button finishes the activity.
 */
package com.calrovik.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.calrovik.app.App;
import com.calrovik.app.NewsAdHandler;
import com.calrovik.app.R;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
@SuppressWarnings("deprecation")
public class AdActivity extends BaseActivity implements View.OnClickListener {
	

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.IDS_APPSTRING_AD_TITLE);
		getTitlebar().setWeatherButtonVisible(true);
		getTitlebar().setLeftButtonVisible(false);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Weight 1 with MATCH_PARENT lets the web view take all remaining space in a LinearLayout
		// parent.
		params.weight = 1.0f;
		
		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setLayoutParams(params);
		// Clearing the cache before loading makes the page come from the network, not a stored
		// copy.
		webview.clearCache(true);
		webview.loadUrl(NewsAdHandler.getHandler().getAdURL());
		
		if (App.isInHdMode()) {
			getWindow().setBackgroundDrawableResource(R.color.transparent);
			this.getmBtnBfPopUpClose().setOnClickListener(this);
		}
		
		addView(webview);

	}
	
	@Override
	public void onClick(View v) {

		// Only the close button is registered, and only in HD mode, so other clicks do nothing.
		if (v.equals(this.getmBtnBfPopUpClose())) {
			this.finish();
		}
		
	}
	
}
