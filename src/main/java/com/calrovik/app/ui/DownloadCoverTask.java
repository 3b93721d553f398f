/*
 * Loads a cover image off the UI thread from the URL stored as the ImageView's String tag, and
 * shows it with a reflection effect from BitmapReflection. A failed or undecodable download falls
 * back to a bundled default cover.
 */
package com.calrovik.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.app.R;
import com.calrovik.app.util.BitmapReflection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadCoverTask extends AsyncTask <ImageView, Void, Bitmap>
{
	
	private ImageView coverImageView;
	@Override
	protected Bitmap doInBackground(ImageView... params) 
	{
		coverImageView = params[0]; 
		// The tag must hold the URL as a String; the view is kept for onPostExecute, which runs on
		// the UI thread.
		return downloadImageByUrl((String)coverImageView.getTag());
	}

	@Override
	protected void onPostExecute(Bitmap result) 
	{
		if(result != null) {

			BitmapReflection.getBitmapWithReflection(result);
			coverImageView.setImageBitmap(BitmapReflection.getBitmapWithReflection(result));
			
			
		}
		else
		{
			// Reached when both attempts failed or the stream could not be decoded into a bitmap.
			Bitmap defaultCover = BitmapFactory.decodeResource(App.getContext().getResources(),R.drawable.media_client_default_cover);
			Bitmap tmp = BitmapReflection.getBitmapWithReflection(defaultCover);
			if(tmp != null)
			{
				coverImageView.setImageBitmap(BitmapReflection.getBitmapWithReflection(defaultCover));
			}
		}
	}

	private Bitmap downloadImageByUrl(String url)
	{
		// An IOException earns one retry, but a malformed URL does not, because retrying the same
		// string cannot help. MalformedURLException is a subclass of IOException, so its catch
		// must come first to keep it from being retried.
		boolean needRetry = false;
		try {
			return decodeFromUrl(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LoxLog.e(this, "Download Cover failed - invalid URL - " + e);
		} catch (IOException e) {
			e.printStackTrace();
			LoxLog.e(this, "Download Cover failed - retry once again... " + e);
			needRetry = true;
		}
		if(needRetry)
		{
			try
			{
				return decodeFromUrl(url);
			}catch (MalformedURLException e) {
				e.printStackTrace();
				LoxLog.e(this, "Retry download Cover failed - invalid URL - " + e);
			} catch (IOException e) {
				e.printStackTrace();
				LoxLog.e(this, "Retry download Cover failed - io error... - " + e);
			}
		}

		return null;
	}

	private static Bitmap decodeFromUrl(String url) throws IOException
	{
		InputStream in = (InputStream)new URL(url).getContent();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
