/*
 * Turns a history-update XML string into Item objects collected in the static list sItem, which
 * callers read after parse returns. parse walks the XmlPullParser events and hands each start tag,
 * end tag and text event to a handler. The handlers share mTagName (the last tag opened or closed)
 * and mTempItem (the item being filled): an item start tag creates an Item, text fills it, and the
 * item end tag appends it.
 */
package com.garvofen.att.codescanner.parsing;

import com.garvofen.att.codescanner.beans.Item;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXmlHistoryUpdate {
	
	private String mTagName = "";
	private Item mTempItem;
	private int errorCode = 0;
	public static ArrayList<Item> sItem;
	
	public ParseXmlHistoryUpdate() {
		// Each new instance replaces the shared static list, so results from an earlier parse are
		// dropped.
		sItem = new ArrayList<Item>();
	}
	
	/**
	 * Parses the history update XML into {@link #sItem}.
	 * 
	 * @param data
	 * @return 0 on success, -1 on error
	 */
	public int parse(String data) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader(data));
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					parseStartTag(xpp);
				} else if (eventType == XmlPullParser.END_TAG) {
					parseEndTag(xpp);
				} else if (eventType == XmlPullParser.TEXT) {
					parseText(xpp);
				}
				
				eventType = xpp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			errorCode = -1;
		} catch (IOException e) {
			e.printStackTrace();
			errorCode = -1;
		} catch (NullPointerException ex) {
			// A text event outside any item finds mTempItem null; the NullPointerException ends up
			// here and parse returns -1.
			errorCode = -1;
		}
		
		return errorCode;
	}
	
	private void parseStartTag(XmlPullParser aXml) {
		mTagName = aXml.getName();
		
		if (mTagName.equalsIgnoreCase("item")) {
			mTempItem = new Item();
		}
	}
	
	private void parseEndTag(XmlPullParser aXml) 
			throws XmlPullParserException {
		mTagName = aXml.getName();
		
		if (mTagName.equalsIgnoreCase( "item")) {
			sItem.add(mTempItem);
			mTempItem = null;
		}
	}
	
	private void parseText(XmlPullParser aXml) 
			throws XmlPullParserException, NullPointerException {
		
		String text = aXml.getText().replaceAll("\\n", "").trim();
		int count = text.codePointCount(0, text.length());
		// Whitespace-only text between tags is skipped; without this, indentation after a closing
		// title tag, where mTagName is still title, would overwrite the title with an empty
		// string.
		if (count == 0) {
			return;
		}
		
		if ( mTagName.compareToIgnoreCase("content") == 0 ) {
			mTempItem.setContent(text);
		} else if ( mTagName.compareToIgnoreCase("title") == 0) {
			mTempItem.setTitle(text);
		} else if ( mTagName.compareToIgnoreCase("type") == 0 ) {
			// Only the values web and vcard set a type, mapped to URL-INDI and VCARD-INDI; any
			// other value leaves the type unset.
			if (text.equalsIgnoreCase("web")) {
				mTempItem.setType("URL-INDI");
			} else if (text.equalsIgnoreCase("vcard")) {
				mTempItem.setType("VCARD-INDI");
			}
			
		}
	}
}
