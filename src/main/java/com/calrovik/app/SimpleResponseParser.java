package com.calrovik.app;

import com.calrovik.app.definition.DebugOutput;
import com.calrovik.app.definition.ParserDefinitions;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a text reply of the Miniserver, e.g.
 * {@code <LL control="dev/cfg/mac" value="50:4F:94:10:00:01" Code="200"/>}.
 * <p/>
 * The control is the request as it was sent; the value stays null when the reply has none.
 */
public class SimpleResponseParser extends XmlParser {

    private String mControl;
    private String mValue;
    private String mCode;

    public SimpleResponseParser(String data) {
        super(data);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Without namespace processing the name may come as qName only.
        if (ParserDefinitions.RespondIdentifier.equals(localName)
                || ParserDefinitions.RespondIdentifier.equals(qName)) {
            mControl = attributes.getValue(ParserDefinitions.ControlIdentifier);
            mValue = attributes.getValue(ParserDefinitions.ValueIdentifier);
            mCode = attributes.getValue(ParserDefinitions.SuccessIdentifier);
            if (DebugOutput.DEBUG_SIMPLERESPONSEPARSER)
                LoxLog.d(this, "control=" + mControl + " value=" + mValue + " code=" + mCode);
        } else {
            super.startElement(uri, localName, qName, attributes);
        }
    }

    public String getControl() {
        return mControl;
    }

    public String getValue() {
        return mValue;
    }

    public boolean wasSuccessful() {
        return ParserDefinitions.SuccessValue.equals(mCode);
    }
}
