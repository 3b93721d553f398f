/*
 * Bundles the host, credentials, device and an optional complete URL that LoxWebSocket.connect
 * reads; host and complete URL can still change after construction.
 */
package com.calrovik.websocket;

import com.calrovik.app.Device;

public class ConnectionObject {
	private Device mDevice;
	private String mHost;
	private String mUser;
	private String mPassword;
	/**
	 * Stays null until setmCompleteURL is called, since the constructor never sets it.
	 */
	private String mCompleteURL;

	public ConnectionObject(String host, String user, String password, Device device)
	{
		this.mDevice = device;
		this.mHost = host;
		this.mUser = user;
		this.mPassword = password;
	}

	public Device getDevice() {
		return mDevice;
	}
	
	/**
	 * Only later reads see the new host, such as the next connect.
	 */
	public void setHost(String host)
	{
		this.mHost = host;
	}

	public String getHost() {
		return mHost;
	}

	public String getUser() {
		return mUser;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getmCompleteURL() {
		return mCompleteURL;
	}

	public void setmCompleteURL(String mCompleteURL) {
		this.mCompleteURL = mCompleteURL;
	}

}
