package de.evlaro.weberknecht;

import com.calrovik.app.LoxLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * WebSocket receiver.
 * 
 */
public class WebSocketReceiver extends Thread
{
    /** input stream. */
    private InputStream input = null;
    
    /** web socket. */
    private WebSocket websocket = null;
    
    /** web socket event handler. */
    private WebSocketEventHandler eventHandler = null;
    
    /** stop receiver. */
    private volatile boolean stop = false;

	public enum ReadState { SpecifyingReadType, SpecifyingBinaryReadType, SpecifyingReadLength, ReadingData, ReadingMessage, Undefined }

	public enum MessageType { Message, File, Event, TextEvent, DaytimerEvent, MSServiceMessage, Undefined }

	/** Receiver for incoming web socket data.
     * 
     * @param input
     *            incoming web socket data
     * @param websocket
     *            web socket
     */
    public WebSocketReceiver(InputStream input, WebSocket websocket)
    {
        this.input = input;
        this.websocket = websocket;
        this.eventHandler = websocket.getEventHandler();
    }

    /**
     * Receives incoming web socket data.
     */
    public void run() {
	    try {
	    	MessageType messageType = MessageType.Undefined;
			ReadState readState = ReadState.SpecifyingReadType;
			int closingByte = -1;
			ByteBuffer bytes = ByteBuffer.allocate(0);
			int bytesLeft = 0;
			int messageBytesRead = 0;
			final int initialMessageBufferSize = 256;
			final int messageBufferSizeIncrement = 64;
			final int dataReadChunkSize = 8192;

			while (!stop) {
				if(readState == ReadState.ReadingMessage) {
					byte newMessagePos = (byte)(input.read());
					if(newMessagePos == closingByte) {
						ByteBuffer messageBytes = ByteBuffer.allocate(messageBytesRead);
						messageBytes.put(bytes.array(), 0, messageBytesRead);
						eventHandler.onMessage(messageBytes.array(), messageType);
						((Buffer) bytes).clear();
						messageBytesRead = 0;
						readState = ReadState.SpecifyingReadType;
						messageType = MessageType.Undefined;
						continue;
					}
					if(!bytes.hasRemaining()) {
						//if next byte doesn't fit into buffer - increase it
						ByteBuffer newOne = ByteBuffer.allocate(bytes.capacity() + messageBufferSizeIncrement);
						newOne.put(bytes.array());
						bytes = newOne;
					}
					bytes.put(newMessagePos);
					messageBytesRead++;
				} else if(readState == ReadState.SpecifyingReadType) {
					if(input.markSupported()) {
						input.mark(1);
					}
					byte firstByte = (byte)input.read();
					if(firstByte == 3) {
						readState = ReadState.SpecifyingBinaryReadType;
					} else if(firstByte == 0) {
						readState = ReadState.ReadingMessage;
						messageType = MessageType.Message;
						bytes = ByteBuffer.allocate(initialMessageBufferSize);
					} else if(firstByte == -1) {
						byte secondByte = (byte)input.read();
						if(secondByte == 0) {
							eventHandler.onClose();
							stopit();
						} else {
							handleError();
						}
					} else {
						if(input.markSupported()) {
							input.reset();
						}
						readState = ReadState.ReadingMessage;
						messageType = MessageType.Undefined;
					}
				} else if(readState == ReadState.SpecifyingBinaryReadType) {
					byte messageTypeByte = (byte)input.read();
					switch (messageTypeByte) {
						default:
							messageType = MessageType.Undefined;
							break;
						case 1:
							messageType = MessageType.File;
							break;
						case 2:
							messageType = MessageType.Event;
							break;
						case 3:
							messageType = MessageType.TextEvent;
							break;
						case 4:
							messageType = MessageType.DaytimerEvent;
							break;
						case 5:
							messageType = MessageType.MSServiceMessage;
							break;
					}
					// Skip one byte that represents the estimated state of the messageType and one reserved byte (should contain 0)
					long skippedBytes = input.skip(2);
					while(skippedBytes > 0 && skippedBytes < 2) {
						long moreSkipped = input.skip(2 - skippedBytes);
						if(moreSkipped <= 0) {
							break;
						}
						skippedBytes += moreSkipped;
					}
					if(skippedBytes != 2) {
						LoxLog.w(this, "Skipped " + skippedBytes + " instead of 2!");
					}
					readState = ReadState.SpecifyingReadLength;
				} else if(readState == ReadState.SpecifyingReadLength) {
					byte[] lengthBytes = new byte[4];
					int actualReadLength = input.read(lengthBytes, 0, 4);
					while(actualReadLength > 0 && actualReadLength < 4) {
						int moreRead = input.read(lengthBytes, actualReadLength, 4 - actualReadLength);
						if(moreRead < 0) {
							break;
						}
						actualReadLength += moreRead;
					}
					long length;
					if(actualReadLength < 4) {
						handleError();
						length = 0;
					} else {
						length = getUnsignedInt(lengthBytes, 0);
					}
					if(length > Integer.MAX_VALUE) {
						// You can only read as many bytes as an array can hold
						handleError();
						bytesLeft = 0;
					} else {
						try {
							// The buffer grows while the data arrives instead of being sized up front
							bytes = ByteBuffer.allocate((int) Math.min(length, dataReadChunkSize));
							bytesLeft = (int) length;
						} catch(Exception e) {
							e.getStackTrace();
						}
					}
					readState = ReadState.ReadingData;
				} else if(readState == ReadState.ReadingData) {
					byte[] dataRead = new byte[Math.min(bytesLeft, dataReadChunkSize)];
					int bytesReadNow = input.read(dataRead, 0, dataRead.length);
					if(bytesReadNow < 0) {
						handleError();
						continue;
					}
					if(bytesReadNow > bytes.remaining()) {
						long totalLength = (long) bytes.position() + bytesLeft;
						long required = (long) bytes.position() + bytesReadNow;
						int newCapacity = (int) Math.min(totalLength, Math.max((long) bytes.capacity() * 2, required));
						ByteBuffer newOne = ByteBuffer.allocate(newCapacity);
						((Buffer) bytes).flip();
						newOne.put(bytes);
						bytes = newOne;
					}
					bytes.put(dataRead,0,bytesReadNow);
					bytesLeft -= bytesReadNow;
					if(bytesLeft == 0) {
						if(eventHandler != null) {
							eventHandler.onMessage(bytes.array(), messageType);
						}
						((Buffer) bytes).clear();
						bytesLeft = 0;
						readState = ReadState.SpecifyingReadType;
						messageType = MessageType.Undefined;
					}
				}
			}
		} catch(IOException ioe) {
			// Inform the socket about the failed read
			handleError();
		}
    }

    /**
     * Stops receiver.
     */
    public void stopit()
    {
        stop = true;
    }
    
    /**
     * Is receiving?
     *
     * @return True if receiver hasn't been stopped.
     */
    public boolean isRunning()
    {
		return !stop;
	}

	private void handleError()
	{
		stopit();
        websocket.handleReceiverError();
	}

	/**
	 * Extracts a unsigned 32-bit integer from the byte array.
	 * @param array The byte array to extract the number from.
	 * @param offset The offset.
	 * @return The unsigned 32-bit integer parsed from the byte array.
	 */
	public long getUnsignedInt(byte[] array, int offset) {
		int b3 = array[offset + 3] & 0xFF;
		int b2 = array[offset + 2] & 0xFF;
		int b1 = array[offset + 1] & 0xFF;
		int b0 = array[offset] & 0xFF;

		return (b3 << 24 | b2 << 16 | b1 << 8 | b0) & 0xFFFFFFFFL;
	}

}
