/*
 * Base for fetching ad content over HTTP, with a static factory that picks a handler by AdType.
 * News resolves through NewsAdHandler.getHandler and Weather through a WeatherAdHandler cached in
 * a static field. Unknown yields null. Subclasses supply the URL and parameter handling, and
 * getData performs a blocking GET that returns the body as UTF-8 text or null.
 */
package com.calrovik.app;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public abstract class AdHandler {
	public enum AdType {
		News, Weather, Unknown;
	}

	public static final String AD_DEFAULT_LOCALE = "ENU";
	private static AdHandler mWeatherHandler;
	protected String mUrl;

	public static AdHandler getHandler() {
		return getHandler(AdType.News);
	}

	public static AdHandler getHandler(AdType adType) {
		AdHandler retAdHandler = null;

		// Unknown reaches the default branch, so callers receive null for it.
		switch (adType) {
		case News:
			retAdHandler = NewsAdHandler.getHandler();
			break;
		case Weather:
			// Created on the first Weather request and reused afterwards.
			if (mWeatherHandler == null) {
				mWeatherHandler = new WeatherAdHandler();
			}

			retAdHandler = mWeatherHandler;
			break;
		default:
			break;
		}

		return retAdHandler;
	}
	
	public interface InfoHandlerEventListener {
		
		public void onAdReceived();
	}
	
	protected abstract void saveParameters();
	public abstract void prepare();
	public abstract String getAdURL();

	protected String getData(String url) {
		String res = null;
		
		// A null url returns null without any network call.
		if (url != null) {
			// create parameter set with timeout of 5 seconds;
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connection timeout is set here, at 5000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			// Each call builds its own client and shuts it down in the finally block.
			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
			InputStream instream = null;
			try {
				HttpGet get = new HttpGet(url);
				HttpResponse response = httpclient.execute(get);
				instream = response.getEntity().getContent();
				BufferedInputStream buf = new BufferedInputStream(instream);
				// 50 is only the starting capacity; the buffer grows as bytes are appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;

				while ((current = buf.read()) != -1) {
					baf.append((byte) current);
				}

				// Decoding happens once, after all bytes are collected, so multi-byte UTF-8
				// characters are never split.
				res = new String(baf.toByteArray(), "UTF-8");

			} catch (ClientProtocolException e) {
				LoxLog.e(this, "Failed to parse ad data due to a ClientProtocolException: " + e.getMessage());
			} catch (IOException e) {
				LoxLog.e(this, "Failed to parse ad data due to a IOException: " + e.getMessage());
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
						// ignore
					}
				}
				httpclient.getConnectionManager().shutdown();
			}
		}

		return res;
	}
}
