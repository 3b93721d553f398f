/*
 * Supplies the weather ad URL. It is read from preferences, and when none is stored, prepare
 * downloads an XML list of per-locale URLs on a worker thread and picks one. The listener is told
 * through onAdReceived once a URL is known or the download attempt ends.
 */
package com.calrovik.app;

import android.os.AsyncTask;

import java.util.Map;

public class WeatherAdHandler extends AdHandler {

	public static final String URL_IDENTIFIER = "weatherurl";
	private final String AD_WEATHER_INFO_URL = "http://" + System.getProperty("ads.vendor.example", "ads.vendor.example") + "/Sys/Abo/weather.xml";
	private InfoHandlerEventListener mListener;
	
	public WeatherAdHandler() {
		mUrl = App.getPreferenceString(URL_IDENTIFIER);
	}
	
	public void register(InfoHandlerEventListener listener) {
		mListener = listener;
	}
	
	public void unregister(InfoHandlerEventListener listener) {
		// Clears the listener regardless of which one is passed.
		mListener = null;
	}
	
	@Override
	protected void saveParameters() {
		App.setPreferenceString(URL_IDENTIFIER, mUrl);
	}

	@Override
	public String getAdURL() {
		// Each read also writes mUrl back to preferences, which stores a URL found by
		// GetAdUrlTask.
		saveParameters();
		return mUrl;
	}
	
	@Override
	public void prepare() {
		
		if (mUrl == null) {
			new GetAdUrlTask().execute();
		} else {
			if (mListener != null) {
				mListener.onAdReceived();
			}
		}
	}
	
	private class GetAdUrlTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			String data = getData(AD_WEATHER_INFO_URL);
			
			if (data != null) {
				
				AdInfoParser ap = new AdInfoParser(data);
				ap.parse();
				
				Map<String, String> urls = ap.getUrls();
				// When getData returns null, mUrl stays null, yet onPostExecute still notifies the
				// listener.
				mUrl = urls.get(App.getStringResource(R.string.IDS_APPSTRING_LOCALE));
				
				if (mUrl == null) {
					//GO TO ENGLISH URL, IF A SPECIFIC IS NOT PROVIDED FOR YOUR LANGUAGE
					mUrl = urls.get("ENU");
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			if (mListener != null) {
				
				mListener.onAdReceived();
				
			}
			
			super.onPostExecute(result);
		}
	}
	
}
