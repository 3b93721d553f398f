/*
 * Discovers devices on the local network by sending one SSDP M-SEARCH datagram to a multicast
 * group from a background AsyncTask, then reading replies until the socket times out. Replies
 * whose SERVER header names Calrovik have their location URL pulled out and checked against URLs
 * already seen. Each new URL is fetched over HTTP, and the friendlyName in that document becomes a
 * Device passed to the listener. start launches the task, search drives the socket, parse does the
 * HTTP step and buildResponseString turns the body into text. The receive loop leaves only through
 * an exception, and both catch blocks call onTimeout.
 */
package com.calrovik.app;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DeviceFinder 
{
	/**
	 * Line terminator for the SSDP headers; one extra CRLF after the last header ends the request.
	 */
	private static final String CRLF = "\r\n";
	
	/**
	 * Runs search off the UI thread. start makes a new task each time because an AsyncTask
	 * instance can execute only once.
	 */
	class AsyncFinder extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... v1)
		{
			LoxLog.w(this, "before search in async task"); 
			search();
			
			return null;
		}
	}
	
	/**
	 * Gets found devices and the end-of-search signal; both are called on the task's worker
	 * thread.
	 */
	private final DeviceFinderEventListener mListener;
	
	/**
	 * Location URLs already handled by this instance. The list is never cleared, so a second start
	 * on the same finder does not report known devices again.
	 */
	private final List<String> mMessages;
	
	public DeviceFinder(DeviceFinderEventListener listener)
	{
		mListener = listener;
		mMessages = new ArrayList<String>();
	}
	
	public void start()
	{
		(new AsyncFinder()).execute();
	}
	
	/**
	 * Builds the group address from its bytes, so no name lookup happens.
	 */
	private InetAddress getUpnpAddress() throws IOException
	{
		InetAddress addr;
		//use multicast!
		byte[] mcadress = {(byte)239, (byte)255, (byte)255, (byte)250};
		addr = InetAddress.getByAddress("239.255.255.250", mcadress);

		return addr;
	}
	
	/**
	 * Returns the whole body with each line ending in "\n". It returns null when the stream is
	 * null or reading fails.
	 */
	private String buildResponseString(InputStream responseData)
	{
		String returnValue = null;
		
		if(responseData != null)
		{
			try
			{
				BufferedReader r = new BufferedReader(new InputStreamReader(responseData));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
				    total.append(line + "\n");
				}
				
				responseData.close();
				returnValue = total.toString();
			}
			catch(Exception exc)
			{
				LoxLog.e(this, "Error building the response string.");
			}
		}
		else
		{
			LoxLog.e(this, "responseData was NULL.");
		}
		
		return returnValue;
	}
	
	private void search()
	{
		// Declared outside the try so finally can close it on every path.
		MulticastSocket localMultiSocket = null;
		try
		{
			//creates the multicast address
			String[] ssdp = System.getProperty("239.255.255.250:1900", "239.255.255.250:1900").split(":");
			InetAddress multicastAddress = InetAddress.getByName(ssdp[0]);
			
			//creates a socket
			byte[] responseBuffer;
			LoxLog.d(this,"DeviceFinder: Opening socket..");
			localMultiSocket = new MulticastSocket();
			// A TTL of 4 lets the query cross a few routers instead of staying on the local
			// segment.
			localMultiSocket.setTimeToLive(4);
			localMultiSocket.setReuseAddress(true);
			// Joins the group only for a multicast target; the socket leaves the group again right
			// after sending.
			if (multicastAddress.isMulticastAddress()) localMultiSocket.joinGroup(getUpnpAddress());

			//create the query string
			StringBuilder sb = new StringBuilder();
			sb.append("M-SEARCH LoxLIVE HTTP/1.1").append(CRLF);
			sb.append("Host: 239.255.255.250:1900").append(CRLF);
			sb.append("Man: ssdp:discover").append(CRLF);
			// MX asks responders to spread their replies over up to 10 seconds.
			sb.append("MX: 10").append(CRLF);
			sb.append("ST: ssdp:all").append(CRLF);
			sb.append(CRLF);

			//sending out the query
			String sendMessage = sb.toString();
			responseBuffer = sendMessage.getBytes();

			DatagramPacket multiDatagram = new DatagramPacket(responseBuffer, responseBuffer.length, multicastAddress, Integer.parseInt(ssdp[1]));
			localMultiSocket.send(multiDatagram);
			if (multicastAddress.isMulticastAddress()) localMultiSocket.leaveGroup(multicastAddress);
			// The 5-second timeout applies to each receive call, so every datagram restarts the
			// wait; discovery ends after 5 seconds with no reply.
			localMultiSocket.setSoTimeout(5000);
			
			while(true)
			{
				// A new 1024-byte buffer each round; any part of a reply beyond 1024 bytes is
				// dropped by receive.
				byte[] packetData = new byte[1024];
				DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
				
				localMultiSocket.receive(packet);
				
				String response = new String(packet.getData());
				// Tries the upper-case header first. If that split finds nothing (length 1), the
				// mixed-case "Location:" spelling is tried instead.
				String[] stringArray = response.split("LOCATION:");
				
				if(response.contains("SERVER:Calrovik") || response.contains("SERVER: Calrovik"))
				{
					if(stringArray.length == 1)
					{
						stringArray = response.split("Location:");
					}
					String message = stringArray[1].split("\r?\n")[0].trim();
					
					// One device can answer several times with the same URL; only the first answer
					// triggers an HTTP fetch.
					if(!mMessages.contains(message))
					{
						mMessages.add(message);
						parse(message);
					}
				}
				else
				{
					LoxLog.d(this,"skipping unknown device");
				}
			}
		}
		catch(SocketTimeoutException sock)
		{
			// The normal way out of the loop, because receive blocks until the timeout fires.
			mListener.onTimeout();
		}
		catch(Exception exc)
		{
			LoxLog.e(this,exc.getMessage());
			// Any other failure, such as a socket error, also ends the search through onTimeout,
			// so the listener still gets a final signal.
			mListener.onTimeout();
		}
		finally
		{
			if (localMultiSocket != null) localMultiSocket.close();
		}
	}
	
	private void parse(String response)
	{
		// Connection timeout in milliseconds; it limits only how long connecting may take.
		int timeoutConnection = 500;

    	HttpParams httpParameters = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	// A new client for each URL, shut down in finally.
    	DefaultHttpClient httpClient= new DefaultHttpClient(httpParameters);
    	
    	LoxLog.d(this, "Response: " + response);
    	
		try
		{
			String ip = response.replace("http://","").replace("/upnp.xml","");
			URI url = new URI(response);
			HttpGet get = new HttpGet(url);
			
			HttpResponse getResponse = httpClient.execute(get);
			InputStream responseData = getResponse.getEntity().getContent();
			
			String respString = buildResponseString(responseData);
			// Takes the text between the first <friendlyName> and its closing tag, so
			// "<friendlyName>Kitchen</friendlyName>" gives "Kitchen". A body without the tag
			// throws; the catch only logs it and the device is not reported.
			String[] respArray = respString.split("</friendlyName>");
			String name = respArray[0].split("<friendlyName>")[1];

			Device device = new Device(name, ip, true);

			mListener.onDeviceFound(device);
		}
		catch (Exception e)
		{
			LoxLog.e(this, e.getMessage());
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Both callbacks arrive on the search's background thread, so implementers that touch views
	 * must switch threads themselves.
	 */
	public interface DeviceFinderEventListener
	{
		void onDeviceFound(Device device);
		
		void onTimeout();
	}
}
