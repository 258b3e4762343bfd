/*
 * Pull-parses an XML feed string into ScanItem objects and appends them to a static list. A start
 * tag named item opens a new ScanItem, text under content, title or type fills it, and the
 * matching end tag appends it. parse returns the status field: 0 unless a parse, I/O or null error
 * has occurred, in which case it returns -1.
 */
package com.garvofen.att.codescanner.parsing;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.garvofen.att.codescanner.model.ScanItem;

public final class XmlItemParser {
	/**
	 * This list is static and each constructor replaces it, so a new parser drops the items
	 * gathered by any earlier one.
	 */
	public static ArrayList items;
	private ScanItem item;
	private String currentTag = "";
	/**
	 * Once set to -1, status is never reset, so a later parse on the same instance still returns
	 * -1.
	 */
	private int status = 0;

	public XmlItemParser() {
		items = new ArrayList();
	}

	// Collects the <item> entries of the feed; returns -1 when the feed cannot be parsed
	public final int parse(String feed) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser p = factory.newPullParser();
			p.setInput(new StringReader(feed));
			// The numbers are XmlPullParser event types: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG
			// and 4 TEXT.
			for (int eventType = p.getEventType(); eventType != 1; eventType = p.next()) {
				if (eventType == 2) {
					this.currentTag = p.getName();
					// The tag name is matched in any case, so both item and ITEM start a new
					// ScanItem.
					if (this.currentTag.equalsIgnoreCase("item")) {
						this.item = new ScanItem();
					}
				} else if (eventType == 3) {
					this.currentTag = p.getName();
					if (this.currentTag.equalsIgnoreCase("item")) {
						// Items appended before an error stay in the list even when parse returns
						// -1.
						items.add(this.item);
						this.item = null;
					}
				} else if (eventType == 4) {
					// Newlines are removed and the text is trimmed, so text that is only
					// whitespace becomes empty and is skipped.
					String newText = p.getText().replaceAll("\\n", "").trim();
					if (newText.codePointCount(0, newText.length()) != 0) {
						if (this.currentTag.compareToIgnoreCase("content") == 0) {
							// Content or title text outside any item finds item null; the
							// resulting NullPointerException is caught below and gives -1.
							this.item.setContent(newText);
						} else if (this.currentTag.compareToIgnoreCase("title") == 0) {
							this.item.setTitle(newText);
						} else if (this.currentTag.compareToIgnoreCase("type") == 0) {
							// For example, "<type> Web </type>" becomes URL-INDI and "vcard"
							// becomes VCARD-INDI. Any other value leaves the type unset.
							if (newText.equalsIgnoreCase("web")) {
								this.item.setType("URL-INDI");
							} else if (newText.equalsIgnoreCase("vcard")) {
								this.item.setType("VCARD-INDI");
							}
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			this.status = -1;
		} catch (IOException e2) {
			e2.printStackTrace();
			this.status = -1;
		} catch (NullPointerException e3) {
			this.status = -1;
		}
		return this.status;
	}
}
