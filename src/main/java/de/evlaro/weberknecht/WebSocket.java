package de.evlaro.weberknecht;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.LoxLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * WebSocket.
 * 
 */
public class WebSocket
{
	/** Connection timeout in milliseconds. */
	public static final int CONNECTION_TIMEOUT = 3000;

	/** Normal socket timeout in milliseconds. */
	public static final int SO_TIMEOUT = 2000;

	/** Extended socket timeout for cases like firmware update in milliseconds. */
	public static final int EXTENDED_SO_TIMEOUT = 32000;
	
    /** web socket uri. */
    private URI url = null;

    /** event handler. */
    private WebSocketEventHandler eventHandler = null;

    /** connection status. */
    private volatile boolean connected = false;

    /** socket connection. */
    private Socket socket = null;

    /** input stream. */
    private InputStream input = null;

    /** output stream. */
    private PrintStream output = null;

    /** receiver thread. */
    private WebSocketReceiver receiver = null;

    /** WebSocket handshake. */
    private WebSocketHandshake handshake = null;
    
    /** Current time-out value of the WebSocket */
    private int currTimeout = SO_TIMEOUT;
	
    /**
     * Web socket constructor.
     * 
     * @param url
     *            web socket URI (format scheme://host:port/path)
     * @param username
     *            username to log in with
     * @param password
     *            password to log in with
     * @param completeURL
     * 			  the complete URL to the connected server
     * @throws WebSocketException
     *             if any error occurs
     */
    public WebSocket(URI url, String username, String password, String completeURL)
		    throws WebSocketException {
		this.url = url;
		handshake = new WebSocketHandshake(url, username, password, completeURL);
    }

    public void setEventHandler(WebSocketEventHandler eventHandler)
    {
    	this.eventHandler = eventHandler;
    }

    public WebSocketEventHandler getEventHandler()
    {
    	return eventHandler;
    }
    
    /**
     * Establish web socket connection.
     * 
     * @throws WebSocketException
     *             if any error occurs
	 * @return true if succeeded, otherwise false
     */
    public boolean connect() throws WebSocketException
    {
		boolean didSucceed = false;
        try
        {
            if (connected) {
                throw new WebSocketException("already connected");
            }

            // create socket
            socket = createSocket();
			socket.setSoTimeout(CONNECTION_TIMEOUT);
			currTimeout = CONNECTION_TIMEOUT;
    
            // create io streams
        	input = new BufferedInputStream(socket.getInputStream());
    
            output = new PrintStream(socket.getOutputStream());
            boolean useSecure = BackgroundManager.getManager().getCurrentDevice().supportsSecAuthentication();
            ArrayList<String> handshakeLines = sendHandshake(output, useSecure);
            if (handshakeLines.size() == 0 && useSecure)
            {
	            LoxLog.w(this, "Secure header not supported, falling back to insecure header");
            	BackgroundManager.getManager().getCurrentDevice().setSupportSecAuthentication(false);
            	closeStreams();
				didSucceed = connect();
            }
            else
            {
                String aStatus;
                if(handshakeLines.size() > 0) aStatus = handshakeLines.get(0);
                else aStatus = null;
                if(aStatus != null) {
					int status = handshake.getServerStatus(handshakeLines.get(0));
					LoxLog.v(this, "handshake -> usedSecure: " + useSecure + " status: " + status);
                    switch (status) {
                        case 101: // connect success
                            handleSuccessfulConnection();
                            didSucceed = true;
                            break;
						case 302: // Check for redirect
                            String tmp = null;
                            for(String line : handshakeLines)
							{
								if(line.startsWith("Location:"))
								{
									String newLocation = line.substring(10);
                                    LoxLog.w(this, "Found the new location: '" + newLocation + "'");
                                }
                                else if(line.regionMatches(true, 0, "Content-Length:", 0, 15))
                                {
                                    // line = "Content-Length: 26011"
                                    tmp = line.substring(15).trim();
                                }
                            }
                            didSucceed = false;
                            if(tmp != null) {
                                read302ResponseWithLength(Math.min(Integer.parseInt(tmp), 65536));
                            }
                            closeSocketQuietly();
							break;
						case 307: // redirect to another URL
							String newIP = null;
							for(String line : handshakeLines)
							{
								if(line.startsWith("Location:"))
								{
									newIP = line.substring(10);
								}
							}
							didSucceed = false;
							BackgroundManager.getManager().getCurrentDevice().setSupportSecAuthentication(true);
							closeSocketQuietly();
							eventHandler.onRedirect(newIP);
							break;
                        default:
                            LoxLog.e(this,"About to fail because of status " + status);
                    		if(handshakeLines.size() < 2 || !handshakeLines.get(1).contains("Calrovik")) {
								status = 418;
							}
							closeSocketQuietly();
							eventHandler.onFail(status);
                            break;
                    }
                }
                else {
					LoxLog.e(this,"About to fail because line is null");
					closeSocketQuietly();
					eventHandler.onFail(406);
				}
            }
        }
        catch(Exception e)
        {
            LoxLog.e(this, "About to fail because of " + e + e.getMessage());
            if (!connected) {
                closeSocketQuietly();
            }
            eventHandler.onFail(406);
        }
		return didSucceed;
    }

    /**
     * Creates a new socket.
     */
    private Socket createSocket() throws WebSocketException
    {
        Socket socket;
        
        // create TCP or SSL socket
        String scheme = url.getScheme();
        String host = url.getHost();
        int port = url.getPort();
        if (scheme != null && scheme.equals("ws"))
        {
            if (port == -1) {
                port = 80;
            }            
            try
            {
            	socket = new Socket();
            	socket.connect(new InetSocketAddress(host, port), SO_TIMEOUT);
            }
            catch (UnknownHostException e)
            {
            	String message = "unknown host: " + host;
                LoxLog.e(this, message);
                throw new WebSocketException(message, e);
            }
            catch (IOException e)
            {
            	String message = "error while creating socket to " + url;
            	LoxLog.e(this, message);
                throw new WebSocketException(message, e);
            }
        }
        
        else if (scheme != null && scheme.equals("wss"))
        {
            if (port == -1) {
                port = 443;
            }
            try
            {
                SocketFactory factory = SSLSocketFactory.getDefault();
                SSLSocket sslSocket = (SSLSocket) factory.createSocket(host, port);
                sslSocket.startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
                    sslSocket.close();
                    throw new WebSocketException("host name does not match certificate of " + url);
                }
                socket = sslSocket;
            }
            catch (UnknownHostException e)
            {
                throw new WebSocketException("unknown host: " + host, e);
            }
            catch (IOException e)
            {
                throw new WebSocketException("error while creating secure socket to " + url, e);
            }
        }
        
        else
        {
            throw new WebSocketException("unsupported protocol: " + scheme);
        }

        return socket;
        
    }

    /**
     * Performs WebSocket handshake.
     * 
     * @param output
     *            OutputStream
     * @param useSecureHeader
     *            whether the encrypted credentials header is sent
     * @return the header lines received from the server
     * @throws IOException
     *            if an I/O error occurs
     */
    private ArrayList<String> sendHandshake(PrintStream output, boolean useSecureHeader) throws IOException
    {
    	ArrayList<String> handshakeLines = new ArrayList<String>();
		try {
			// Send handshake to server
			output.write(handshake.getHandshake(useSecureHeader));

			// Receive handshake from server
			String line;
			boolean handshakeComplete = false;
			boolean header = true;
			final int len = 1000;
			byte[] buffer = new byte[len];
			byte[] serverResponse;
			int pos = 0; // number bytes read
			serverResponse = new byte[16];
			while (!handshakeComplete) {
				// Ten bytes that are nearly all -1 end the handshake
				if(pos == 10 && buffer[0] == -1) {
					Collection<Byte> check = new ArrayList<Byte>(10);
					for(int i = 0; i < 10; i++) check.add(buffer[i]);
					if(Collections.frequency(check, -1) > 8) {
						handshakeComplete = true;
					}
				}
								
				byte b = (byte) input.read();
				try {
					buffer[pos] = b;
				} catch(IndexOutOfBoundsException e) {
					// The line doesn't fit into the buffer; return what was read so far
					// instead of reading on forever.
					return handshakeLines;
				}
				
				pos++;
				
				// If it is header data then wait for newline
				if (header) {
					if (buffer[pos - 1] == '\n' && buffer[pos - 2] == '\r') {
						line = new String(buffer, "UTF-8");
						if (line.trim().equals("")) {
							header = false;
							handshakeComplete = true;
						} else {
							handshakeLines.add(line.trim());
						}
						buffer = new byte[len];
						pos = 0;
					}
				} else {
					serverResponse[pos - 1] = b;
					if (pos == 16) {
						handshakeComplete = true;
					}
				}
			}
		} catch(SocketTimeoutException exc) {
			// A server without the secure header stays silent; the empty list makes connect fall
			// back to the insecure header.
			LoxLog.e(this, "Error while sending handshake " + exc);
		} catch(IOException exc) {
			LoxLog.e(this, "Error while sending handshake " + exc);
			throw exc;
		} catch(Exception exc) {
			LoxLog.e(this, "Error while sending handshake " + exc);
		}
		return handshakeLines;
    }

    private void handleSuccessfulConnection() {
    	// create and start receiver thread
		receiver = new WebSocketReceiver(input, this);
        receiver.start();

        connected = true;
        eventHandler.onOpen();
    }

    private void read302ResponseWithLength(int len) {
        final byte[] buffer = new byte[len];
        try {
            input.read(buffer, 0, len);
            String line = new String(buffer, "UTF-8");
            LoxLog.w(this, "302 Response:");
            int outputLen = 100;
            for(int i = 0; i < line.length(); i+=outputLen) {
                if(i+ outputLen >= line.length()) {
                    outputLen = line.length()-i;
                }
                LoxLog.w(this, line.substring(i,i+outputLen));
            }
            LoxLog.w(this, line);
        } catch (IOException e) {
            LoxLog.w(this,"Error trying to read the 302 response!");
            LoxLog.w(this,"302 Response wasn't read");
            e.printStackTrace();
        }
    }

    /**
     * Send text data to the web socket.
     * 
     * @param data
     *            The data to send
     * @throws WebSocketException
     */
    public synchronized void send(String data) throws WebSocketException
    {
        if (!connected) {
            throw new WebSocketException("error while sending text data: not connected");
        }
        try
        {
            byte[] bytes = data.getBytes("UTF-8");
            ByteBuffer bbuf = ByteBuffer.allocate(bytes.length + 2);
            bbuf.put((byte) 0x00);
            bbuf.put(bytes);
            bbuf.put((byte) 0xff);
            byte[] write = bbuf.array();
            output.write(write);
            if (output.checkError()) {
                throw new IOException("output stream error");
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new WebSocketException("error while sending text data: unsupported encoding", uee);
        }
        catch (IOException ioe)
        {
            throw new WebSocketException("error while sending text data", ioe);
        }
    }

    /**
     * Closes the web socket connection.
     * 
     * @throws WebSocketException
     */
    public synchronized void close() throws WebSocketException
    {
    	try
    	{
    		if (!connected)
    			return;
    		
    		// send close handshake
    		sendCloseHandshake();
    		
    		// close receiver
	        if (receiver.isRunning())
	            receiver.stopit();
	        
	        closeStreams();
    	}
    	catch (Exception e)
        {
    		LoxLog.e(this, "WebSocket.close(): " + e.getMessage());
        }
    	
        connected = false;
    }

    /**
     * Closes the web socket connection after a timeout of the server.
     *
     * @throws WebSocketException
     */
    public synchronized void timeout() throws WebSocketException
    {
        try
        {
            if (!connected)
                return;

            // close receiver
            if (receiver.isRunning())
                receiver.stopit();

            closeStreams();
            eventHandler.onClose();
        }
        catch (Exception e)
        {
            LoxLog.e(this, "WebSocket.close(): " + e.getMessage());
        }

        connected = false;
    }

    /**
     * Sends close handshake to server to tell that we want to close the connection
     * 
     * @throws WebSocketException
     */
    private synchronized void sendCloseHandshake() throws WebSocketException
    {
        if (!connected)
            throw new WebSocketException("error while sending close handshake: not connected");
        try
        {
            ByteBuffer bbuf = ByteBuffer.allocate(2);
            bbuf.put((byte) 0x00);
            bbuf.put((byte) 0xff);
            output.write(bbuf.array());
        }
        catch (IOException ioe)
        {
            throw new WebSocketException("error while sending close handshake", ioe);
        }
        connected = false;
    }

	/**
	 * Sets the timeout of the socket to the specified value.
	 * @param timeout The timeout in milliseconds.
	 */
    public void setSocketTimeout(int timeout) {
	    if(socket != null) {
	    	if(timeout != currTimeout) {
	    		try {
				    socket.setSoTimeout(timeout);
				    currTimeout = timeout;
			    } catch(SocketException exc) {
	    			LoxLog.e(this, "Couldn't set timeout on socket; Reason: " + exc.getMessage());
			    }
		    }
	    }
    }

    /** Closes input and output steam. */
	public void closeStreams() throws WebSocketException {
		try
		{
			input.close();
			output.close();
            socket.close();
		}
		catch (IOException ioe)
		{
			throw new WebSocketException("error while closing websocket connection: ", ioe);
		}
	}

    /** Closes the socket and its streams, logging any error. */
    private void closeSocketQuietly() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            LoxLog.e(this, "Couldn't close socket; Reason: " + e.getMessage());
        }
    }

    public void handleReceiverError()
    {
        LoxLog.e(this, "handleReceiverError()");
        eventHandler.onFail(409);
    }

	/** Returns the connection state. */
    public boolean isConnected() {
		return connected;
	}
}
