/*
 * Base SAX handler that parses an XML string held in mData and lets subclasses pick values out of
 * it. Text inside elements is gathered into currentElementValue by characters and trimmed at
 * endElement. Parse failures are stored in errorMessage instead of being thrown.
 */
package com.calrovik.app;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlParser extends DefaultHandler {
	
	protected String currentElementValue;
	protected String errorMessage;
	
	private String mData;
	private XMLReader mXmlReader;
	private SAXParserFactory mSaxFactory;
	private SAXParser mSaxParser;
	
	public XmlParser() {
		try {
			mSaxFactory = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which startElement compares
			// against "html".
			mSaxFactory.setNamespaceAware(true);
			mSaxParser = mSaxFactory.newSAXParser();
			mXmlReader = mSaxParser.getXMLReader();
			mXmlReader.setContentHandler(this);
			// do not resolve external entities
			try {
				// Kept in its own try so a reader that rejects these features still gets set up;
				// only a warning is logged.
				mXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				LoxLog.w(this, "XmlParser could not disable external entities. " + e.getMessage());
			}
		} catch (Exception e) {
			// If setup fails here, mXmlReader stays null, and a later parse with data ends in its
			// catch block with errorMessage set.
			LoxLog.e(this, "XmlParser encountered a horrible error. " + e.getMessage());
		}
	}
	
	public XmlParser(String data) {
		this();
		
		mData = data;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setData(String data) {
		mData = data;
	}
	
	public void parse() {
		
		if (mData != null) {
			try {
				InputSource input = new InputSource(new StringReader(mData));
				// Parsing runs synchronously; the callbacks on this handler fire before parse
				// returns.
				mXmlReader.parse(input);
			} catch (Exception e) {
				errorMessage = "XmlParser failed to parse data. " + e.getMessage();
				e.printStackTrace();
			}
		} else {
			LoxLog.e(this, "Data was NULL.");
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		
		if (localName.equals("html")) {
			
			LoxLog.w(this, "XmlParser encountered a HTML-formatted content.");
			
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// SAX may deliver one element's text in several chunks, so they are appended. Nothing here
		// clears the value between elements, so text keeps accumulating unless a subclass resets
		// it.
		if (currentElementValue != null && !currentElementValue.equals("")) {
			
			currentElementValue = currentElementValue + new String(ch, start, length);
			
		} else {
			
			currentElementValue = new String(ch, start, length);
			
		}
	}
	
	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		super.ignorableWhitespace(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if (currentElementValue != null) {
			
			currentElementValue = currentElementValue.trim();
		
		}	
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
}
