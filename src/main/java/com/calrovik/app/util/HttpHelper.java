/*
 * Splits a URL with embedded credentials into a plain URL, a user and a password. On a parse error
 * all three become empty; with null or empty input they stay null.
 */
package com.calrovik.app.util;

import com.calrovik.app.LoxLog;

public class HttpHelper {


	private String url;
	private String user;
	private String pw;


	public HttpHelper(String originalURL){

		if (originalURL != null && originalURL.length() > 0 && originalURL != ""){

			try{

				int idxSlash = originalURL.indexOf("/");
				int atIdx = originalURL.indexOf("@");
				String http = originalURL.substring(0, idxSlash);
				url = http + "//" + originalURL.substring(atIdx + 1);


				String tmp = originalURL.substring(idxSlash);
				int pointIdx = tmp.indexOf(":");
				int tmpAtIdx = tmp.indexOf("@");
				user = tmp.substring(2, pointIdx);
				pw = tmp.substring(pointIdx + 1, tmpAtIdx);
			}catch (Exception e) {
				// the URL may carry credentials, so it is not logged
				LoxLog.e(this, "Could not parse URL");
				url = "";
				user = "";
				pw = "";
			}
		}

	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPw() {
		return pw;
	}
}
