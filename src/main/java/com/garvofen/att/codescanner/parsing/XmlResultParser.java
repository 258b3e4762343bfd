/*
 * Turns an XML string into ResultItem objects appended to the static items list, one per "item"
 * element. Start tags record the current tag name and open a new item at "item", end tags append
 * the open item and clear it, and text events fill content, title or type on the open item, keyed
 * by the last tag name seen. The list is static and is replaced by every constructor call, so
 * parseItems appends to whatever list the latest instance created.
 */
package com.garvofen.att.codescanner.parsing;

import android.text.Html;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import com.garvofen.att.codescanner.model.ResultItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlResultParser
{
  private String currentTagName = "";
  private ResultItem currentItem;
  public static ArrayList items;
  private int status = 0;
  
  public XmlResultParser()
  {
    items = new ArrayList();
  }
  
  public final int parseItems(String xml)
  {
    this.status = 0;
    try
    {
      XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
      mFactory.setNamespaceAware(true);
      XmlPullParser mParser = mFactory.newPullParser();
      mParser.setInput(new StringReader(xml));
      // XmlPullParser event codes: 1 is END_DOCUMENT, 2 START_TAG, 3 END_TAG and 4 TEXT, so the
      // loop runs until the document ends.
      for (int eventType = mParser.getEventType(); eventType != 1; eventType = mParser.next()) {
        if (eventType == 2)
        {
          this.currentTagName = mParser.getName();
          if (this.currentTagName.equalsIgnoreCase("item")) {
            this.currentItem = new ResultItem();
          }
        }
        else if (eventType == 3)
        {
          // The name is also updated on end tags, so non-blank text that follows a closing tag is
          // matched against that closed tag's name.
          this.currentTagName = mParser.getName();
          if (this.currentTagName.equalsIgnoreCase("item"))
          {
            items.add(this.currentItem);
            this.currentItem = null;
          }
        }
        else if (eventType == 4)
        {
          String t = mParser.getText().replaceAll("\\n", "").trim();
          // Whitespace-only text trims to zero code points and is skipped, which keeps indentation
          // between tags from reaching the item.
          if (t.codePointCount(0, t.length()) != 0) {
            if (this.currentTagName.compareToIgnoreCase("content") == 0) {
              // Text outside any item leaves currentItem null, so this call throws
              // NullPointerException, which the catch below turns into status -1.
              this.currentItem.setContent(t);
            } else if (this.currentTagName.compareToIgnoreCase("title") == 0) {
              this.currentItem.setTitle(Html.fromHtml(t).toString());
            } else if (this.currentTagName.compareToIgnoreCase("type") == 0) {
              // Type values other than web or vcard leave the item's type unchanged.
              if (t.equalsIgnoreCase("web")) {
                this.currentItem.setType("URL-INDI");
              } else if (t.equalsIgnoreCase("vcard")) {
                this.currentItem.setType("VCARD-INDI");
              }
            } else if (t.equalsIgnoreCase("1d")) {
              this.currentItem.setType("URL-INDI");
            }
          }
        }
      }
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
      this.status = -1;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      this.status = -1;
    }
    catch (NullPointerException e)
    {
      // No stack trace here, and items appended before the failure stay in the list.
      this.status = -1;
    }
    // 0 on success, -1 after any error; the field is reset at the start of each call.
    return this.status;
  }
}
