/*
 * Reads an XML string with a pull parser and turns each item element into a HistoryUpdateItem
 * added to the static sItem list, while non-empty dns text goes to the static sDns list. Start
 * tags record the current tag name and open a new item. Text events copy cleaned text into the
 * open item under that tag name, and end tags store the item and close it. Each new instance
 * resets both static lists, so create one before calling parse and read the results from the
 * statics afterwards.
 */
package com.garvofen.one.parsing;

import com.garvofen.one.beans.HistoryUpdateItem;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXmlHistoryUpdate {
    /**
     * Holds the name of the last start or end tag seen; parseText uses it to decide where text
     * goes.
     */
    private String mTagName = "";
    private HistoryUpdateItem mTempItem;
    /**
     * Shared by all instances and replaced whenever a new instance is constructed.
     */
    public static ArrayList<HistoryUpdateItem> sItem;
    public static ArrayList<String> sDns;
    public final static String DNS = "dns";
    /**
     * Never set back to 0, so once one parse fails, later parse calls on the same instance also
     * return -1.
     */
    private int errorCode = 0;

    public ParseXmlHistoryUpdate() {
        sItem = new ArrayList<HistoryUpdateItem>();
        sDns = new ArrayList<String>();
    }

    /**
     * Returns 0 if the document is read to its end and -1 on a parser, I/O or null-pointer
     * failure; items stored before a failure stay in sItem.
     */
    public int parse(String inputStreamStr) {

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            parser.setInput(new StringReader(inputStreamStr));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    parseStartTag(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    parseEndTag(parser);
                } else if (eventType == XmlPullParser.TEXT) {
                    parseText(parser);
                }
                // Advancing at the end of the loop lets the while check see END_DOCUMENT before
                // any handler runs on it.
                eventType = parser.next();

            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            errorCode = -1;
        } catch (IOException e) {
            errorCode = -1;
            e.printStackTrace();
        } catch (NullPointerException npe) {
            // Reached, for example, when item-field text such as title appears outside any item,
            // because mTempItem is then null.
            errorCode = -1;
        }

        return errorCode;

    }

    private void parseStartTag(XmlPullParser parser) {
        mTagName = parser.getName();
        if (mTagName.equalsIgnoreCase("item")) {
            mTempItem = new HistoryUpdateItem();
        }

    }

    private void parseEndTag(XmlPullParser parser) throws XmlPullParserException {
        mTagName = parser.getName();
        if (mTagName.equalsIgnoreCase("item")) {
            sItem.add(mTempItem);
            mTempItem = null;
        }
    }

    private void parseText(XmlPullParser parser)
            throws XmlPullParserException, NullPointerException {
        String currentText = parser.getText();
        // Whitespace between tags, such as "\n   ", becomes "" with zero code points and is
        // skipped below.
        currentText = currentText.replaceAll("\\n", "");
        currentText = currentText.trim();
        
        
        int codePointCount = currentText.codePointCount(0, currentText.length());
        if(codePointCount == 0){
            return;
        }

        if (mTagName.compareToIgnoreCase("content") == 0) {
            mTempItem.addItem("content", currentText);
        } else if (mTagName.compareToIgnoreCase("title") == 0) {
            mTempItem.addItem("title", currentText);
        } else if (mTagName.compareToIgnoreCase("type") == 0) {
            // Type values are mapped case-insensitively: "1d" to "1D", "web" to "URL-INDI" and
            // "vcard" to "VCARD-INDI"; any other value adds nothing.
            if (currentText.equalsIgnoreCase("1d")) {
                mTempItem.addItem("type", "1D");
            }
            if (currentText.equalsIgnoreCase("web")) {
                mTempItem.addItem("type", "URL-INDI");
            } else if (currentText.equalsIgnoreCase("vcard")) {
                mTempItem.addItem("type", "VCARD-INDI");
            }
        } else if (mTagName.compareToIgnoreCase("brand") == 0) {
            mTempItem.addItem("brand", currentText);
        } else if (mTagName.compareToIgnoreCase("imageUrl") == 0) {
            mTempItem.addItem("imageUrl", currentText);
        } else if (mTagName.compareToIgnoreCase(DNS) == 0) {
            // DNS text is collected whether or not an item is open.
            sDns.add(currentText);
        }
    }
}
