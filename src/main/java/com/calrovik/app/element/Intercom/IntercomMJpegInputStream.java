/*
 * Reads frames from a multipart MJPEG body. Each part is scanned up to the JPEG start marker, and
 * the bytes before the marker are the part header. That header is parsed as Properties for a
 * Content-Length, after which that many image bytes are read and decoded into a Bitmap. mark and
 * reset rewind over every scan, so scanned bytes are read again for real. prepareForStream must
 * run once before readFrame: it creates the decode options, records the multipart boundary and may
 * enlarge the shared FRAME_MAX_LENGTH. The first decoded frame fixes a downsampling factor that
 * later frames reuse.
 */
package com.calrovik.app.element.Intercom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrovik.app.LoxLog;
import com.calrovik.app.helper.UIHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class IntercomMJpegInputStream extends IntercomInputStream {
	private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };  	// Startzeichen eines JPEG-Bildes
	private final String CONTENT_LENGTH = "Content-Length";				// Steht im Header einer als JPEG übertragenen Bildfolge
	private final String CONTENT_LENGTH2 = "Content-length";			// Steht im Header einer als JPEG übertragenen Bildfolge
	
	private static final int HEADER_MAX_LENGTH = 100;					// Größe des Headers der vom Server gegeben wird
	/**
	 * Static and mutable: it starts at 40000 + 100 = 40100, and an enlargement in prepareForStream
	 * affects every instance and all later scans and mark limits.
	 */
	private static int FRAME_MAX_LENGTH = 40000 + HEADER_MAX_LENGTH;	// Größe des Buffers für ein einzelnes Bild
	
	/**
	 * Kept between calls, so a part whose header is empty reuses the previous frame's length.
	 */
	private int mContentLength = -1;
	
	private BitmapFactory.Options mOpt;
	/**
	 * Multipart boundary line such as "--myboundary", used when a part header has no usable
	 * Content-Length.
	 */
	private String EOF_String;
	
	public IntercomMJpegInputStream(InputStream in) {
		super(new BufferedInputStream(in, FRAME_MAX_LENGTH));
	}
	
	@Override
	public void prepareForStream() throws IOException {
		EOF_String = "";
		mOpt = new BitmapFactory.Options();

		// The mark lets reset return here after getStartOfSequence has consumed bytes.
		mark(FRAME_MAX_LENGTH);
		int headerLen = getStartOfSequence(this, SOI_MARKER);
		
		// -1 means no marker within FRAME_MAX_LENGTH bytes, and 0 means the data begins with the
		// marker. In either case no header is parsed and inSampleSize keeps its default, so
		// readFrame skips its sizing step.
		if (headerLen < 1)
			return;
		
		reset();
		byte[] header = new byte[headerLen];
		// A rewound read of only the header; the second reset leaves the stream at the part start
		// for readFrame.
		readFully(header);
		reset();
		Properties props = new Properties();
		// Properties splits each header line at ':' or '='. So "Content-Length: 52000" becomes key
		// "Content-Length" with value "52000", and the boundary line becomes a key with an empty
		// value.
		props.load(new ByteArrayInputStream(header));
		for(Map.Entry<Object, Object> entry : props.entrySet()) {
			String key = entry.getKey().toString();
			if (key.startsWith("--")) {
				EOF_String = key;
				continue;
			}
			
			if (key.startsWith(CONTENT_LENGTH) || key.startsWith(CONTENT_LENGTH2))
			{
				try {
					// IF the Image is actually larger than the max buffer size
					// THEN calculate new buffer size to match Image
					int value = Integer.parseInt(entry.getValue().toString());
					// Example: 52000 is at least 40100, so the limit becomes 52000 * 1.2 + 100 =
					// 62500.
					if (value != -1 && value >= FRAME_MAX_LENGTH) 
						FRAME_MAX_LENGTH = (int)(value * 1.2 + HEADER_MAX_LENGTH);
				} catch (NumberFormatException nfe) {
					LoxLog.e(this, "Error when parsing content-length");
				}
			}
		}
		
		// -1 marks that readFrame still has to compute the sample size from the first frame.
		mOpt.inSampleSize = -1;
	}
	
	public Bitmap readFrame() throws IOException {
		Bitmap retval = null;
		// Marked again for each frame so the stream can be rewound to the part start after the
		// scans below.
		mark(FRAME_MAX_LENGTH);
		int headerLen = getStartOfSequence(this, SOI_MARKER);
		if (headerLen > 0) {
			reset();
			byte[] header = null;
			try {
				header = new byte[headerLen];
				readFully(header);
			} catch (Exception e) {
				e.getMessage();
				return retval;
			}
			try {
				// parseInt on a missing header value throws NumberFormatException, and
				// Properties.load throws IllegalArgumentException on malformed escapes; both fall
				// back to scanning for the boundary. The stream is then just past the header, so a
				// 3-byte boundary ending 5003 bytes on gives 5000 image bytes.
				mContentLength = parseContentLength(header);
			} catch (NumberFormatException nfe) {
				mContentLength = getEndOfSeqeunce(this, EOF_String.getBytes()) - EOF_String.length();
			} catch (IllegalArgumentException e) {
				mContentLength = getEndOfSeqeunce(this, EOF_String.getBytes()) - EOF_String.length();
			}
		}
		// Rewinds to the part start so the header can be skipped and the image read in one pass.
		reset();
		if (headerLen < 0)
			throw new EOFException();
		// With no positive length nothing is consumed and null is returned, so the next call scans
		// the same bytes again.
		if (mContentLength > 0) {
			byte[] frameData = new byte[mContentLength];
			skipBytes(headerLen);
			readFully(frameData);
			// Runs only on the first frame. A bounds-only decode gives the size, then the factor
			// doubles while the dimensions at the current factor, halved, stay at least display
			// width wide and two thirds of it high. For display width 720 and a 2880x2160 frame:
			// 1440x1080 passes, 720x540 passes and 360x270 fails, so inSampleSize is 4.
			if (mOpt.inSampleSize == -1) {
				mOpt.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new ByteArrayInputStream(frameData), null, mOpt);
				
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
			retval = BitmapFactory.decodeStream(new ByteArrayInputStream(frameData), null, mOpt);
		}
		return retval;
	}
	
	/**
	 * Turns the position just past a match into the count of bytes before it; when the two-byte
	 * marker ends 102 bytes in, the header length is 100.
	 */
	private int getStartOfSequence(DataInputStream in, byte[] sequence) throws IOException {
	    int end = getEndOfSeqeunce(in, sequence);
	    return (end < 0) ? (-1) : (end - sequence.length);
	}
	
	/**
	 * Reads one byte at a time, up to FRAME_MAX_LENGTH, and returns how many bytes were read
	 * through the end of the match, or -1. The bytes are consumed, so callers rewind with reset.
	 */
	private int getEndOfSeqeunce(DataInputStream in, byte[] sequence) throws IOException {
	    int seqIndex = 0;
	    byte c;
	    byte[] arr = new byte[FRAME_MAX_LENGTH];
	    for(int i=0; i < FRAME_MAX_LENGTH; i++) {
	        try {
				c = (byte) in.readUnsignedByte();
				arr[i] = c;
			} catch (EOFException e) {
				// On an early end of stream, the bytes read so far are searched for server error
				// text, which is reported as FileNotFoundException with "401" or "503" as the
				// message.
				String s = new String(arr);
				if (s.contains("Error 401")) {
					throw new FileNotFoundException("401");
				} else if (s.contains("503")) {
					throw new FileNotFoundException("503");
				} else {
					LoxLog.e(this, "error while searching for end of sequence; String: " +  s );
					return -1;
				}
			}
			try {
				if(c == sequence[seqIndex]) {
				    seqIndex++;
				    if(seqIndex == sequence.length) return i + 1;
				} else {
				    seqIndex = 0;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.getMessage();
			}
	    }
	    return -1;
	}

	/**
	 * Tries "Content-Length", then "Content-length"; if neither is present, parseInt receives null
	 * and throws NumberFormatException.
	 */
	private int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException {
		ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
		Properties props = new Properties();
		props.load(headerIn);
		String contentLengthString = props.getProperty(CONTENT_LENGTH);
		if (contentLengthString == null)
			contentLengthString = props.getProperty(CONTENT_LENGTH2);
		return (int)Integer.parseInt(contentLengthString);
	}
}
