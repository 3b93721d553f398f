/*
 * Holds a camera stream's type, URL and credentials. When connected remotely, getStreamUrl
 * rewrites a host named clouddns to the current device's resolved host and stores the rewritten
 * URL, so later calls return it directly. A URL string that fails to parse is logged and leaves
 * the previous value in place, which is null right after construction. In that case getStreamUrl
 * returns "" and isValid is false.
 */
package com.calrovik.app.element.Intercom;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.Device;
import com.calrovik.app.LoxLog;
import com.calrovik.app.enumeration.Mode;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

public class IntercomVideoInfo implements Serializable {
	public enum VideoType { JPG, Mjpg, Unknown }
	
	private static final long serialVersionUID = 4925681628470289834L;
	
	private String user;
	private String pass;
	private URI streamUrl;
	
	private VideoType type;
	
	public IntercomVideoInfo(VideoType type, String streamUrl, String user, String pass) {
		super();
		
		this.user = user;
		this.pass = pass;
		this.type = type;
		
		try {
			this.streamUrl = new URI(streamUrl.trim());
		} catch(URISyntaxException ue) {
			LoxLog.e(this, "Could not load stream URL");
		}
	}
	
	public VideoType getVideoType() {
		return this.type;
	}
	
	/**
	 * Use to get host name of the stream URL
	 * @return String representing the host name
	 */
	public String getHost() {
		// URI.getHost can itself return null, for example for a URI without an authority.
		return (streamUrl == null) ? "" : streamUrl.getHost();
	}
	
	/**
	 * @return String representing complete URL
	 */
	public String getStreamUrl() {
		try {
			if(streamUrl != null 
					&& getHost() != null 
					&& getHost().equalsIgnoreCase("clouddns")) {
				LoxLog.e(this, "CloudDNS in stream url detected - replace with current IP! ");
				Device dev = BackgroundManager.getManager().getCurrentDevice();
				// Only a remote connection triggers the rewrite. resolvedUrl is cut at its first
				// colon, so "abc:8080" gives host "abc", which replaces both spellings clouddns
				// and CloudDNS anywhere in the URL text.
				if (dev.getConnectedMode() == Mode.Remote && streamUrl.getHost().toLowerCase().contains("clouddns")) {
					try {
						String host = dev.resolvedUrl.split("\\:")[0];
						String urlStr = streamUrl.toString()
									.replace("clouddns", host)
									.replace("CloudDNS", host);
						// Stored in the field, so on the next call the host is no longer clouddns
						// and the rewrite is not repeated.
						streamUrl = new URI(urlStr);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}					
				}
				
				LoxLog.e(this, "New stream URL: " + streamUrl.toString());
			} else {
				LoxLog.v(this, "No CloudDNS detected, proceed as usual with host: '" + getHost() + "'");
			}
		} catch (Exception e) {
			LoxLog.e(this, "Exception during cloudDNS detection");
		}
		
		return (streamUrl == null) ? "" : streamUrl.toString();
	}
	
	/**
	 * @return String representing Username for current entry
	 */
	public String getUser() {
		return user;
	}
	
	/**
	 * @return String representing Password for current entry
	 */
	public String getPass() {
		return pass;
	}

	/**
	 * Use to set complete URL of IntercomVideoInfo
	 */
	public void setStreamUrl(String url) {
		try {
			// A parse failure keeps the previous URL.
			this.streamUrl = new URI(url.trim());
		} catch(URISyntaxException ue) {
			LoxLog.e(this, "Could not load stream URL");
		}
	}
	
	/**
	 * Use to set user name of IntercomVideoInfo
	 */
	public void setUser(String user) {
		this.user = user;
	}
	
	/**
	 * Use to set password of IntercomVideoInfo
	 */
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	public boolean isValid() {
		// False for a URL that never parsed or whose text is empty.
		return (streamUrl != null && !streamUrl.toString().equals(""));
	}
}
