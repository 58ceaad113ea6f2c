package com.dortebex.mobile.mystrands.util.xml;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Streaming XML parse of one server reply, driving an MSDefaultHandler. The parsing itself is
 * kXML2's pull parser. Each element's attributes arrive as one Hashtable (empty, never null); each
 * run of text between two tags arrives in one characters call with its entities decoded, and runs of
 * white space only are not reported. A malformed document throws.
 */
public class MSSAXParser {

	private MSDefaultHandler handler;
	private Reader reader;

	public MSSAXParser(MSDefaultHandler handler, Reader reader) {
		this.handler = handler;
		this.reader = reader;
	}

	public void parse() throws IOException, XmlPullParserException {
		KXmlParser parser = new KXmlParser();
		parser.setInput(reader);
		handler.startDocument();
		int event = parser.getEventType();
		StringBuffer text = new StringBuffer();
		while (event != XmlPullParser.END_DOCUMENT) {
			event = parser.next();
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
				continue;
			}
			if (text.toString().trim().length() > 0) {
				handler.characters(text.toString());
			}
			text.setLength(0);
			if (event == XmlPullParser.START_TAG) {
				Hashtable atts = new Hashtable();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					atts.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				handler.startElement(parser.getName(), atts);
			} else if (event == XmlPullParser.END_TAG) {
				handler.endElement(parser.getName());
			}
		}
		handler.endDocument();
	}
}
