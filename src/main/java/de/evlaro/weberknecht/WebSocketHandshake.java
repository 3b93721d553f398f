package de.evlaro.weberknecht;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;
import com.calrovik.websocket.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * WebSocket handshake.
 * 
 */
public class WebSocketHandshake
{
    /** web socket uri. */
    private URI url = null;
    
    /** username to log in with */
    private String username;
    
    /** password to log in with */
    private String password;

	/** Determines if we're connecting with clouddns or a normal host */
	private boolean isCloudDnsHost;

	/** The complete URL to the connected server */
	private String completeURL;

    /**
	 * Web socket handshake.
	 * 
	 * @param url     web socket uri
	 * @param username  username to log in with
	 * @param password  password to log in with
	 * @param completeURL_Str   the complete URL to the connected server
	 */
	public WebSocketHandshake(URI url, String username, String password, String completeURL_Str) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.completeURL = completeURL_Str;
	}
        
    /**
	 * Gets the opening byte response for the handshake.
	 * 
	 * @return handshake
	 */
	public byte[] getHandshake(boolean useSecureHeader) {
		String handshake;
		
		if(username == null && password == null)
		{
			username = "admin";
			password = "admin";
		}
		
		if(url.getHost().contains("clouddns.calrovik.com"))
		{
			String host = "clouddns.calrovik.com";
			handshake = setupCloudDnsHandshake(host);
		}
		else if (url.getHost().contains("dns.loxonecloud.com"))
		{
			String host = "dns.loxonecloud.com";
			handshake = setupCloudDnsHandshake(host);
		}
		else
		{
			isCloudDnsHost = false;
			handshake = "GET /ws HTTP/1.1\r\nUpgrade: WebSocket\r\nConnection: Upgrade\r\n";
		}

		//Create the authentication-String
		String authStr = username + ":" + password;
		if(useSecureHeader) {
			// Encrypt the String in the authStr
			String cipher;
			if(isCloudDnsHost){
				URI uri = null;
				try {
					uri = new URI(this.completeURL);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// Return the encryptedString to the given URI of the Calrovik-Server
				cipher = App.encryptString(authStr, uri);
			}
			else // Return the encryptedString to the given URI of the Calrovik-Server
				cipher = App.encryptString(authStr, url);
			if (cipher != null) {
				if(isCloudDnsHost)
					handshake += "Sec-WebSocket-Protocol: " + cipher + "\r\n\n";
				else
					handshake += "Sec-WebSocket-Protocol: " + cipher + "\r\n";
			} else {
				handshake = completeInsecureHandshake(handshake, authStr);
			}
		} else {
			handshake = completeInsecureHandshake(handshake, authStr);
		}
		return handshake.getBytes();
	}
	
	private String setupCloudDnsHandshake(String host)
	{
		isCloudDnsHost = true;
		
		int idxBegin = this.completeURL.indexOf("/");
		String snr = this.completeURL.substring(idxBegin + 1);
		String handshake = "GET /" + snr + "/ws HTTP/1.1\r\nHost: " + host + "\r\nUpgrade: WebSocket\r\nConnection: Upgrade\r\n";
		
		return handshake;
	}

	private String completeInsecureHandshake(String handshake, String authStr) {
		try {
			String codeAuthStr = Base64.EncodeBase64(authStr.getBytes("utf8"));
			if(isCloudDnsHost)
				handshake += "Authorization: Basic " + codeAuthStr + "\r\n\n";
			else
				handshake += "Authorization: Basic " + codeAuthStr + "\r\n";
		} catch(UnsupportedEncodingException exc) {
			LoxLog.e(getClass().getSimpleName(), "Error while encoding credentials: " + exc.getMessage());
		}
		return handshake;
	}

	public int getServerStatus(String statusLine) throws WebSocketException
	{
		int statusCode = -1;
		try
		{
			statusCode = Integer.valueOf(statusLine.substring(9, 12));
		}
		catch(Exception e) {
            LoxLog.e(this, "getServerStatus: Failed to parse the server status.");
		}
		return statusCode;
	}




}
