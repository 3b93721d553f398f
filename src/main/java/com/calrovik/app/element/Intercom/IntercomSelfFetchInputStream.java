/*
 * Serves still JPEG snapshots as frames by sending a new authenticated GET for every frame.
 * openStream hands it the first response body as the underlying stream, but frames come only from
 * fresh requests on this class's own client. prepareForStream must run first: it fetches one image
 * to read its size and sets the downsampling options that readFrame decodes with.
 */
package com.calrovik.app.element.Intercom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrovik.app.LoxLog;
import com.calrovik.app.helper.UIHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class IntercomSelfFetchInputStream extends IntercomInputStream {
	private BitmapFactory.Options mOpt;
	/**
	 * One client, holding the caller's credentials, serves every request this reader sends.
	 */
	private DefaultHttpClient client = new DefaultHttpClient();
	private HttpResponse res;
	private URI uri;
	
	public IntercomSelfFetchInputStream(InputStream in, IntercomVideoInfo vidInfo) {
		super(in);
		
		client.getCredentialsProvider().
			setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials(
							vidInfo.getUser(), 
							vidInfo.getPass()));
		
		uri = URI.create(vidInfo.getStreamUrl());
	}

	@Override
	public void prepareForStream() throws IOException {
		mOpt = new BitmapFactory.Options();

		res = client.execute(new HttpGet(uri));
		InputStream in = res.getEntity().getContent();
		
		// A fresh Options object has inSampleSize 0, so sizing runs on every call to this method;
		// the loop matches the MJPEG reader's.
		if (mOpt.inSampleSize == 0) {
			mOpt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, mOpt);
			
			int tmpInSampleSize = 1;
			int displayWidth = UIHelper.getDisplayWidth();
			while((mOpt.outWidth / tmpInSampleSize / 2 >= displayWidth) && 
				  (mOpt.outHeight / tmpInSampleSize / 2 >= displayWidth * 2 / 3)) {
				tmpInSampleSize = tmpInSampleSize * 2;
			}
			
			mOpt.inJustDecodeBounds = false;
			mOpt.inSampleSize = tmpInSampleSize;
			mOpt.inPurgeable = true;
		}
		// Closing the body releases the client's connection before readFrame issues its next
		// request.
		in.close();
	}
	
	@Override
	public Bitmap readFrame() throws IOException {
		Bitmap retval = null;
		
		try {
			res = client.execute(new HttpGet(uri));
			InputStream in = res.getEntity().getContent();
			
			try {
				// Decodes with the options set in prepareForStream, so that method must have run
				// before this one.
				retval = BitmapFactory.decodeStream(in, null, mOpt);
			} finally {
				in.close();
			}
		} catch (ClientProtocolException cpe) {
			LoxLog.e(this, cpe.getMessage());
		} catch (IOException ioe) {
			LoxLog.e(this, ioe.getMessage());
		}
		
		return retval;
	}
}
