/*
 * Flattens a one-level XML document into a map using a pull parser. Each direct child of the root
 * starts a field, and its text and CDATA are appended at any depth below it. The child's closing
 * tag stores the joined text under the child's name.
 */
package com.prisavan.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Question XML: each element under the root becomes an entry name → its text (the text of any
 * nested elements joined). null when the XML can't be read.
 */
public class XmlToMapParser {

    public static Map<String, Object> parseXml(String xml) {
        if (xml == null || xml.isEmpty()) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String field = null;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 2 means a child of the root. Deeper tags are not fields, so their text
                // joins the enclosing field's text.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    field = parser.getName();
                    text.setLength(0);
                } else if ((event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) && field != null) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == 2 && field != null) {
                    // A repeated element name overwrites the earlier entry. Text directly under
                    // the root is ignored, because field is null there.
                    map.put(field, text.toString());
                    field = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            AppLogger.logWarn("XmlToMapParser", "bad xml: " + e.getMessage());
            return null;
        }
        return map;
    }
}
