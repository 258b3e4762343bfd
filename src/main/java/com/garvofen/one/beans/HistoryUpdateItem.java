/*
 * Holds one history entry as a string map. The constructor seeds content, type, title, brand and
 * imageUrl with empty strings.
 */
package com.garvofen.one.beans;

import java.util.HashMap;
import java.util.Map;

public class HistoryUpdateItem {
	 public HistoryUpdateItem(){
      // Because of this seeding, getItem returns an empty string rather than null for the five
      // standard keys until they are overwritten.
      items.put("content", "");
      items.put("type", "");
      items.put("title", "");
      items.put("brand", "");
      items.put("imageUrl", "");
	 }
	 // class constants
	 public static final String CONTENT = "content";
	 public static final String TYPE = "type";
	 public static final String TITLE = "title";
	 public static final String BRAND = "brand";
	 public static final String IMAGE_URL = "imageUrl";
	 
	 private Map<String,String> items = new HashMap<String, String>();
	 
	 public void addItem(String key,String value) {
		 items.put(key, value);
	 }
	 
	 /**
	  * Returns null for any key that was never added.
	  */
	 public String getItem(String key){
		 return items.get(key);
	 }
	 
}
