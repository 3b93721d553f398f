package com.calrovik.websocket;

/*
 * Base64 encoding
 *
 */
public class Base64  {

	/*
	 * Base64 alphabet
	 */
	static final char base64tab[] = 
		{ 'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',
		  'Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f',
		  'g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v',
		  'w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/'};

	/*
	 * Maxmimum length of one output line
	 */
	static final int BASE64_MAXLINE = 76;	
	/*
	 * Characters that indicate end of line
	 */
	static final String EOL64 = "\r\n";

	/*
	 * Estimate of buffer size required to save encoded buffer.
	 * 
	 * Buffer is then filled with data and does not need to be reallocated.
	 * 
	 * @param nInputSize Size of unencoded input data (bytes)
	 * 
	 * @return Size of destination buffer required (caharcters, including const '\0' at end)
	 */
	static public int Base64BufferSize(int nInputSize) 
	{ 
		int     nOutSize = (((nInputSize)+2)/3)*4 ;
		return nOutSize+((EOL64.length()*nOutSize/BASE64_MAXLINE)) + 3; 
	}

	public static String EncodeBase64(byte[] data) {
		int nInLen = data.length;
		char[] outbuf = new char[Base64BufferSize(nInLen)];
		
		int nInPos = 0;
		int nOutLen = 0;
		byte[] strIn = data;
		for (int i = 0; i < nInLen / 3; i++) {
			
			int c1 = strIn[nInPos++] & 0xff;
			int c2 = strIn[nInPos++] & 0xff;
			int c3 = strIn[nInPos++] & 0xff;
			
			outbuf[nOutLen++] = base64tab[(c1 & 0xfc) >> 2];
			outbuf[nOutLen++] = base64tab[((c1 & 0x03) << 4) | ((c2 & 0xf0) >> 4)];
			outbuf[nOutLen++] = base64tab[((c2 & 0x0f) << 2) | ((c3 & 0xc0) >> 6)];
			outbuf[nOutLen++] = base64tab[c3 & 0x3f];


		}

		switch (nInLen % 3) {
		case 1:
			int c1 = strIn[nInPos++] & 0xff;
			outbuf[nOutLen++] = base64tab[(c1 & 0xfc) >> 2];
			outbuf[nOutLen++] = base64tab[((c1 & 0x03) << 4)];
			outbuf[nOutLen++] = '=';
			outbuf[nOutLen++] = '=';
			break;
		case 2:
			c1 = strIn[nInPos++] & 0xff;
			int c2 = strIn[nInPos++] & 0xff;
			
			outbuf[nOutLen++] = base64tab[(c1 & 0xfc) >> 2];
			outbuf[nOutLen++] = base64tab[((c1 & 0x03) << 4) | ((c2 & 0xf0) >> 4)];
			outbuf[nOutLen++] = base64tab[((c2 & 0x0f) << 2)];
			outbuf[nOutLen++] = '=';
			break;
		default : 
			// Do nothing
			break;
		}

		

		outbuf[nOutLen++] = '\r';
		outbuf[nOutLen++] = '\n';
		outbuf[nOutLen] = '\0';

		return new String(outbuf,0,nOutLen);
	}

}
