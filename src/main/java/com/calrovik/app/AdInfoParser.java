/*
 * SAX handler that collects the time and url attributes of each AD element, keyed by its lang
 * attribute, into two maps read after parsing. Other elements go to XmlParser.
 */
package com.calrovik.app;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AdInfoParser extends XmlParser {
	public static final String AD_NODE_IDENTIFIER	=	"AD";
	public static final String AD_LANG_IDENTIFIER	=	"lang";
	public static final String AD_TIME_IDENTIFIER	=	"time";
	public static final String AD_URL_IDENTIFIER	=	"url";

	private Map<String,String> mTimes;
	private Map<String,String> mUrls;

	public AdInfoParser(String data) {
		super(data);
		mTimes = new HashMap<String, String>();
		mUrls = new HashMap<String, String>();
	}

	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (localName.equals(AD_NODE_IDENTIFIER)) {
			String lang = attributes.getValue(AD_LANG_IDENTIFIER);
			String time = attributes.getValue(AD_TIME_IDENTIFIER);
			String url = attributes.getValue(AD_URL_IDENTIFIER);

			// All three attributes are required; an element lacking any of them is logged and not
			// stored, and later elements are still handled.
			if(lang != null && time != null && url !=null) {
				// A later AD element with the same lang overwrites the earlier time and url.
				mTimes.put(lang, time);
				mUrls.put(lang, url);
			} else {
				LoxLog.e(this, "stopped parsing: Important info missing!");
			}
		} else {
			super.startElement(uri, localName, qName, attributes);
		}
	}

	/**
	 * Returns the map itself, so changes made by the caller affect this parser's data.
	 */
	public Map<String,String> getTimes() {
		return mTimes;
	}

	public Map<String,String> getUrls() {
		return mUrls;
	}
}
