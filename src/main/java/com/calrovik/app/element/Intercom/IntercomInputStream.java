/*
 * Opens a camera feed over HTTP and picks a frame reader by the response content type. openStream
 * first moves credentials embedded in an "@" URL into the video info through HttpHelper. It then
 * sends one GET with basic credentials and 15 second timeouts. A single JPEG response yields a
 * reader that re-requests snapshots, a multipart/x-mixed-replace response yields an MJPEG reader
 * over the same body, and anything else yields null. Failures are logged and kept in the shared
 * static exception field rather than thrown. Callers must call prepareForStream on the returned
 * reader before readFrame, since both subclasses set up their decode options there.
 */
package com.calrovik.app.element.Intercom;

import android.graphics.Bitmap;

import com.calrovik.app.LoxLog;
import com.calrovik.app.util.HttpHelper;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class IntercomInputStream extends DataInputStream {
	/**
	 * Milliseconds, used for both the connection timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 15000;
	
	/**
	 * Last failure recorded by openStream, shared across all calls; openStream does not clear it,
	 * so it may hold an error from an earlier attempt.
	 */
	public static Exception exception = null;
	
	public static IntercomInputStream openStream(IntercomVideoInfo vidInfo) {
		IntercomInputStream stream = null;
		
		// Check on passed Stream URL, and extract Login/Password and real stream url
		if (vidInfo != null && 
			vidInfo.getStreamUrl() != null && 
			vidInfo.getStreamUrl().length() > 0 && 
			!vidInfo.getStreamUrl().equals("") && 
			vidInfo.getStreamUrl().contains("@")) 
		{
			HttpHelper helper = new HttpHelper(vidInfo.getStreamUrl());
			vidInfo.setStreamUrl(helper.getUrl());
			// Credentials from the URL fill in only when both user and password are empty, so
			// explicitly set credentials win.
			if (vidInfo.getUser().length() == 0 && 
				vidInfo.getPass().length() == 0) {
				
				// Only extract login/password if not explicitly provided
				vidInfo.setUser(helper.getUser());
				vidInfo.setPass(helper.getPw());
			}
		}
		
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			DefaultHttpClient client = new DefaultHttpClient(params);
			
			// The same credentials are offered to any host and port the request reaches.
			client.getCredentialsProvider().
				setCredentials(
						new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
						new UsernamePasswordCredentials(
								vidInfo.getUser(), 
								vidInfo.getPass()));
			HttpUriRequest requ = new HttpGet(URI.create(vidInfo.getStreamUrl()));
			
			HttpResponse res = client.execute(requ);
			// A missing entity or Content-Type header leaves contentType null, in which case no
			// reader is created and null is returned.
			String contentType = (res.getEntity() != null && res.getEntity().getContentType() != null)
					? res.getEntity().getContentType().getValue() : null;
			
			if (contentType != null) {
				// Thrown as FileNotFoundException so the IOException handler below stores it in
				// exception, with message "401".
				if (res.getStatusLine().getStatusCode() == 401) {
					throw new FileNotFoundException("401");
				}
				
				InputStream in = res.getEntity().getContent();
				switch (vidInfo.getVideoType()) {
				case JPG:
				case Mjpg:
					// The configured JPG/Mjpg type only gates this branch; the actual reader
					// depends on the content type the server sends.
					if (contentType.equals("image/jpeg")) {
						stream = new IntercomSelfFetchInputStream(in, vidInfo);
					} else if (contentType.startsWith("multipart/x-mixed-replace")) {
						stream = new IntercomMJpegInputStream(in);
					} else if (contentType.equals("text/plain")) {
						// A text/plain body is treated as a server-side failure; stream stays
						// null, so the client is shut down below.
						exception = new FileNotFoundException("500");
					}
					break;
				default:
					break;
				}
				// A created reader keeps reading from this client's connection, so the client is
				// shut down only when nothing was created.
				if (stream == null) {
					client.getConnectionManager().shutdown();
				}
			}
		} catch (ClientProtocolException cpe) {
			exception = cpe;
			LoxLog.e(IntercomInputStream.class, "Error opening stream: ClientProtocolException: " + cpe.getMessage());
		} catch (IOException ioe) {
			exception = ioe;
			LoxLog.e(IntercomInputStream.class, "Error opening stream: IOException: " + ioe.getMessage());
		}
		
		return stream;
	}
	
	public IntercomInputStream(InputStream in) {
		super(in);
	}

	abstract public void prepareForStream() throws IOException;
	abstract public Bitmap readFrame() throws IOException;
}
