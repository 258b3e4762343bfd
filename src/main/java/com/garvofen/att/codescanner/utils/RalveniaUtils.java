/*
 * Static helpers for a code-scanning app: they map a country code to a currency and symbol, size a
 * centred viewfinder rectangle from screen dimensions, split escaped scan content on '|', ';' or
 * ':', classify scanned text by its check digit, hash requests with SHA-256 into hex, build the
 * request URL from string resources and shared static fields, and record scans in a history
 * database. The class holds no state of its own, so every method can be called in any order. The
 * database helpers get their handler from Manager. insertInHistory first runs verifyElementExists
 * and only then writes an item row and a history row that points at it.
 */
package com.garvofen.att.codescanner.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garvofen.att.codescanner.DatabaseHandler;
import com.garvofen.att.codescanner.Manager;
import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Only static members; nothing here keeps state between calls.
 */
public class RalveniaUtils {
	/**
	 * Frame sizes share units with the width and height passed to the viewfinder methods: MIN
	 * below the reference screen size, NOR at exactly that size, MAX above it. The landscape set
	 * below holds the same numbers.
	 */
	private static final int MIN_FRAME_WIDTH_PORTRAIT = 180;
	private static final int MIN_FRAME_HEIGHT_PORTRAIT = 120;
	private static final int MAX_FRAME_WIDTH_PORTRAIT = 320;
	private static final int MAX_FRAME_HEIGHT_PORTRAIT = 240;
	private static final int NOR_FRAME_WIDTH_PORTRAIT = 240;
	private static final int NOR_FRAME_HEIGHT_PORTRAIT = 180;
	
	private static final int MIN_FRAME_WIDTH_LANDSCAPE = 180;
	private static final int MIN_FRAME_HEIGHT_LANDSCAPE = 120;
	private static final int MAX_FRAME_WIDTH_LANDSCAPE = 320;
	private static final int MAX_FRAME_HEIGHT_LANDSCAPE = 240;
	private static final int NOR_FRAME_WIDTH_LANDSCAPE = 240;
	private static final int NOR_FRAME_HEIGHT_LANDSCAPE = 180;
	
	/**
	 * Result codes returned by parseTextSearch.
	 */
	public static final int BARCODE_1D = 0;
	public static final int BARCODE_2D = 1;
	public static final int KEYWORD = 2;
	public static final int UNKNOWN = 3;
	
	/**
	 * @param locale the locale of the phone
	 * @return the currency to use
	 */
	public static String getCurrency(String locale) {
		// Codes are compared case-insensitively, so "fr" gives "EUR", while any code not listed,
		// such as "CH", falls through to "USD". A null locale throws NullPointerException because
		// the comparison is called on it.
		if (locale.equalsIgnoreCase("GB")) return "GBP";
		if (locale.equalsIgnoreCase("FR") || locale.equalsIgnoreCase("DE") || locale.equalsIgnoreCase("AT") ||
				locale.equalsIgnoreCase("BE") || locale.equalsIgnoreCase("ES") || locale.equalsIgnoreCase("FI") ||
				locale.equalsIgnoreCase("GR") || locale.equalsIgnoreCase("IE") || locale.equalsIgnoreCase("IT") ||
				locale.equalsIgnoreCase("LU") || locale.equalsIgnoreCase("NL") || locale.equalsIgnoreCase("PT") ||
				locale.equalsIgnoreCase("SI") || locale.equalsIgnoreCase("CY") || locale.equalsIgnoreCase("MT") ||
				locale.equalsIgnoreCase("EE") || locale.equalsIgnoreCase("SK")) return "EUR";
		if (locale.equalsIgnoreCase("PL")) return "PLN";
		if (locale.equalsIgnoreCase("RU")) return "RUB";
		
		return "USD";
	}
	
	/**
	 * return the right currency symbol
	 * @param currency
	 * @return the symbol
	 */
	public static String getCurrencySymbol(String currency) {
		// Only three currencies get a symbol; any other code, such as "PLN", comes back unchanged.
		if (currency.equalsIgnoreCase("eur")) return "\u20ac";
		if (currency.equalsIgnoreCase("usd")) return "$";
		if (currency.equalsIgnoreCase("gbp")) return "\u00a3";
		
		return currency;
	}
	
	/**
	 * return the viewfinder for landscape
	 * @param width
	 * @param height
	 * @return the viewfinder 
	 */
	public static Rect getViewFinderLandscape(int width, int height) {
		int temp;
		
		// Swapping makes width the longer side, so the result is the same whichever orientation
		// the caller measured in.
		if(height > width) {
			temp = width;
			width = height;
			height = temp;
		}
		
			int frameWidth = RalveniaUtils.MIN_FRAME_WIDTH_LANDSCAPE;
			int frameHeight = RalveniaUtils.MIN_FRAME_HEIGHT_LANDSCAPE;
			// Default size less than the screen size
			if (width < 480) {
				frameWidth = RalveniaUtils.MIN_FRAME_WIDTH_LANDSCAPE;
			} else if (width == 480) {
				frameWidth = RalveniaUtils.NOR_FRAME_WIDTH_LANDSCAPE;
			} else {
				frameWidth = RalveniaUtils.MAX_FRAME_WIDTH_LANDSCAPE;
			}
			// Heights of 320 and 360 both get the normal frame height; every height above 320
			// except 360 gets the maximum.
			if (height < 320) {
				frameHeight = RalveniaUtils.MIN_FRAME_HEIGHT_LANDSCAPE;
			} else if (height == 320) {
				frameHeight = RalveniaUtils.NOR_FRAME_HEIGHT_LANDSCAPE;
			} else if (height == 360) {
				frameHeight = RalveniaUtils.NOR_FRAME_HEIGHT_LANDSCAPE;
			} else {
				frameHeight = RalveniaUtils.MAX_FRAME_HEIGHT_LANDSCAPE;
			}
			// Worked example: 800x480 gives frame 320x240, left (800-320)/2=240, top
			// (480-240)/2+10=130, so Rect(240,130,560,370). The extra 10 moves the frame slightly
			// below centre.
			int leftOffset = (width - frameWidth) / 2;
			int topOffset = (height - frameHeight) / 2 + 10;
			Rect res =  new Rect(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameHeight);
			return res;
	}
	
	/**
	 * Uses the same size tiers, but the thresholds are 320 on width and 480 on height.
	 */
	public static Rect getViewFinderPortrait(int width, int height) {
		int frameWidth = RalveniaUtils.MIN_FRAME_WIDTH_PORTRAIT;
		int frameHeight = RalveniaUtils.MIN_FRAME_HEIGHT_PORTRAIT;
		// Default size less than the screen size
		if (width < 320) {
			frameWidth = RalveniaUtils.MIN_FRAME_WIDTH_PORTRAIT;
		} else if (width == 320) {
			frameWidth = RalveniaUtils.NOR_FRAME_WIDTH_PORTRAIT;
		} else {
			frameWidth = RalveniaUtils.MAX_FRAME_WIDTH_PORTRAIT;
		}
		if (height < 480) {
			frameHeight = RalveniaUtils.MIN_FRAME_HEIGHT_PORTRAIT;
		} else if (height == 480) {
			frameHeight = RalveniaUtils.NOR_FRAME_HEIGHT_PORTRAIT;
		} else {
			frameHeight = RalveniaUtils.MAX_FRAME_HEIGHT_PORTRAIT;
		}
		// The width margin becomes the top offset and the height margin the left offset, and the
		// rectangle spans frameHeight across and frameWidth down, so the frame is expressed in
		// rotated coordinates. Example: 320x480 gives frame 240x180, top 40, left 150,
		// Rect(150,40,330,280).
		int topOffset = (width - frameWidth) / 2;
		int leftOffset = (height - frameHeight) / 2;
		Rect res =  new Rect(leftOffset, topOffset, leftOffset + frameHeight, topOffset + frameWidth);
		return res;
	}
	
	/**
	 * separate the String content into parts by using the '|' caracter
	 * @param str the string caracter containg '|' caracter
	 * @param nb_parts the number of component expected
	 * @return the component 
	 * @throws Exception is the String does not contain a '|' caracter
	 */
	public static String[] parseContent(String str, int nb_parts) throws Exception{
		int i;
		int index = 0;
		
		// At least one '|' is required; content without it is rejected before any splitting.
		if(str.indexOf('|') == -1) {
			throw new Exception("String in wrong format");
		}
		
		StringBuffer[] res = new StringBuffer[nb_parts];
		
		for (i = 0; i < nb_parts; i++)
			res[i] = new StringBuffer();
			
		// A backslash escapes the next character: a double backslash gives one backslash, and a
		// backslash before a pipe gives a literal pipe. Any other escaped character is kept
		// together with its backslash. An unescaped pipe starts the next part. Example with
		// nb_parts 2: a|b\|c|d gives "a" and "b|c", and the third pipe stops the loop.
		for(i = 0; i < str.length(); i++){
			
			if(str.charAt(i) != '\\' && str.charAt(i) != '|'){
				res[index].append(str.charAt(i));
			}
			else {
				if(str.charAt(i) == '\\') {
					i++;
					if(i < str.length() && str.charAt(i) == '\\'){
						res[index].append('\\');
					}
					else if(i < str.length() && str.charAt(i) == '|'){
						res[index].append('|');
					}
					else {
						res[index].append('\\');
						if(i < str.length())
							res[index].append(str.charAt(i));
					}
				} else {
					index++;
					// stop once all expected parts are filled
					if(index >= nb_parts)
						break;
				}
			}
		}
		
		// Every buffer was created above, so each output entry is a string. Parts never reached,
		// when there are fewer pipes than nb_parts, come back empty.
		String[] output = new String[nb_parts];
		
		for (i = 0; i < nb_parts; i++) {
			if (res != null && res[i] != null)
				output[i] = res[i].toString();
		}
		
		return output;
	}
	
	/**
	 * separate the String content into parts by using the ';' caracter
	 * @param str the string caracter containing ';' caracter
	 * @param nb_parts the number of component expected
	 * @return the component 
	 */
	public static String[] parseSemicolon(String str, int nb_parts) throws Exception{
		int index = 0;
		int i;
		
		StringBuffer[] res = new StringBuffer[nb_parts];
		
		for (i = 0; i < nb_parts; i++)
			res[i] = new StringBuffer();
			
		// A semicolon right after a backslash is kept as text, and so is the backslash, which was
		// already appended. Example with 2 parts: a\;b;c gives "a\;b" and "c".
		for(i = 0; i < str.length(); i++){
			if(str.charAt(i) != ';'){
				res[index].append(str.charAt(i));
			}
			else{
				if(i > 0 && str.charAt(i-1) == '\\'){
					res[index].append(str.charAt(i));
				}
				else{
					index++;
					if(index >= nb_parts)
						break;
				}
			}
		}
		
		String[] output = new String[nb_parts];
		
		for (i = 0; i < nb_parts; i++) {
			if (res != null && res[i] != null)
				output[i] = res[i].toString();
		}
		
		return output;
	}
	
	/**
	 * separate the String content into parts by using the ':' caracter
	 * @param str the string caracter containg ':' caracter
	 * @param nb_parts the number of component expected
	 * @return the component 
	 */
	public static String[] parseTwoPoints(String str, int nb_parts) throws Exception{
		int index = 0;
		int i;
		
		StringBuffer[] res = new StringBuffer[nb_parts];
		
		for (i = 0; i < nb_parts; i++)
			res[i] = new StringBuffer();
			
		for(i = 0; i < str.length(); i++){
			if(str.charAt(i) != '\\'){
				try {
					if(str.charAt(i) == ':' && (str.charAt(i) != ':' || str.charAt(i+1) != '/')) {
						if (str.charAt(i-1) == '\\') {
							res[index].append(str.charAt(i));	
						} else {
						index++;
						if(index >= nb_parts)
							break;
						}
					} else {
						res[index].append(str.charAt(i));
					}
				} catch (StringIndexOutOfBoundsException e) {
					res[index].append(str.charAt(i));
				}
			}
		}
		
		String[] output = new String[nb_parts];
		
		for (i = 0; i < nb_parts; i++) {
			if (res != null && res[i] != null)
				output[i] = res[i].toString();
		}
		
		return output;
	}
	
	/**
	 * create a sha key from scanned code
	 * @param req
	 * @return the hash key
	 */
	public static String hashRequest(String req) {
		byte[] hash = null;
		MessageDigest sha = null;
		try {
			// The digest is taken over the UTF-8 bytes, and byteToHex turns the 32-byte result
			// into 64 lowercase hex characters.
			sha = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			hash = sha.digest(req.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return byteToHex(hash);
	}

	/**
	 * format all the parameters to the url request
	 * @param id of the request
	 * @param url content to send with the request
	 * @param res context ressources
	 * @param webApp if webApp or nativeApp
	 * @param socket url to connect to the right socket
	 * @return the complete url for the request
	 */
	public static String formatUrl(String id, String url, Resources res, boolean webApp, boolean socket) {
		
		String urlEncoded = "";
		try {
			// Only the scanned content is URL-encoded; every other value is appended as it is.
			urlEncoded = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The base address and every parameter name come from string resources, while the values
		// come from shared static fields read at call time.
		String completeUrl = res.getString(R.string.misc_server_address_redirection)+
		res.getString(R.string.url_parameter_uuid) + Ralvenia.uuid +
		res.getString(R.string.url_parameter_format) + Ralvenia.format +
		res.getString(R.string.url_parameter_content) + urlEncoded +
		res.getString(R.string.url_parameter_type) + Ralvenia.type +
		res.getString(R.string.url_parameter_os) + Ralvenia.os +
		res.getString(R.string.url_parameter_osvers) + Ralvenia.osVersion +
		res.getString(R.string.url_parameter_brand) + Ralvenia.brand +
		res.getString(R.string.url_parameter_model) + Ralvenia.model +
		res.getString(R.string.url_parameter_version) + Ralvenia.version +
		res.getString(R.string.url_parameter_build) + Ralvenia.build +
		res.getString(R.string.url_parameter_language) + Ralvenia.language +
		res.getString(R.string.url_parameter_country) +
		res.getString(R.string.url_parameter_currency) +
		res.getString(R.string.url_parameter_screen_size) + Ralvenia.screenSize +
		res.getString(R.string.url_parameter_longitude) + Ralvenia.longitude +
		res.getString(R.string.url_parameter_latitude) + Ralvenia.latitude +
		res.getString(R.string.url_parameter_cellid) + Ralvenia.cellid +
		res.getString(R.string.url_parameter_lac) + Ralvenia.lac;
		
		if(webApp)
			completeUrl += res.getString(R.string.url_parameter_webapp);
		if(socket)
			completeUrl += res.getString(R.string.url_parameter_socket);
		// The zip code, age and gender parameters are added only when the activate flag is set.
		if(Ralvenia.activate)
			completeUrl += res.getString(R.string.url_parameter_zipcode) + Ralvenia.zipCode +
				res.getString(R.string.url_parameter_age) + Ralvenia.age +
				res.getString(R.string.url_parameter_gender) + Ralvenia.gender;
		return completeUrl;
	}
	
	/**
	 * check if a description is already recorded in history database
	 * @param description the description to check
	 * @param context the current context
	 * @return true if the description already exist in the history
	 */
	public static boolean verifyElementExists(String description, Context context) {
		// checks if already existing in the database
		boolean itemAlreadyExist = false;
		// Walks every history row, loads the item it references by item_id, and compares that
		// item's "selected" column with the description, ignoring case.
		DatabaseHandler database = Manager.getDataBaseHandler(context);
		Cursor historyCursor = database.readHistory();
		int nbItem = historyCursor.getCount();
		for (int i = 0; i < nbItem; i++) {
			historyCursor.moveToPosition(i);
			String historyItemId = historyCursor.getString(historyCursor.getColumnIndex("item_id"));
			// The id is joined straight into the WHERE clause, so it is expected to be the numeric
			// id taken from the history table.
			String query = SQLiteQueryBuilder.buildQueryString(false, "item", null, "_id = " + historyItemId, null, null, null, null);
			Cursor itemCursor = database.read(query);
			itemCursor.moveToFirst();
			String value = itemCursor.getString(itemCursor.getColumnIndex("selected"));
			
			// checks if the name of the description is already existing
			try {
				if (description.compareToIgnoreCase(value) == 0) {
					itemAlreadyExist = true;
				}
			} catch (NullPointerException e) {
				if (description != null)
					Log.d("ralvenia", description);
				
				if (value != null)
					Log.d("ralvenia", value);
			}
			// Each item cursor is closed inside the loop. The history cursor and the handler are
			// closed once all rows are checked.
			itemCursor.close();
		}
		historyCursor.close();
		database.close();
		
		return itemAlreadyExist;
		
	}
	
	/**
	 * Same than usual split but retuned an array different from null
	 * @param s The String to split
	 * @param cut String who cuts the String s
	 * @return array containing the String s cuted
	 */
	public static String[] split(String s, String cut) {
		// The separator is matched literally, not as a regex, and empty pieces are kept: "a,b,,c"
		// gives ["a","b","","c"], "a," gives ["a",""], and "" gives [""].
		String[] tab;
		int i = 0;
		String st = s;
		int size = 0;

		// The first pass only counts matches, so that the array can be sized before it is filled.
		while ((i = st.indexOf(cut)) != -1) {
			size++;
			st = st.substring(i + 1);
		}

		// look for the real number of cuts
		tab = new String[size + 1];

		i = 0;
		int count = 0;
		// Adding one separator to the end lets the second loop capture the last piece the same way
		// as the others.
		st = s + cut;
		while ((i = st.indexOf(cut)) != -1) {
			tab[count] = st.substring(0, i);
			st = st.substring(i + cut.length());
			count++;
		}
		return tab;
	}
	
	/**
	 * Parse the content of a bar code to find out what it is
	 * @param data barcode content
	 * @return type of code
	 */
	public static int parseTextSearch(String data) {
		// Text that Long.parseLong rejects is classed as KEYWORD. That includes letters, the empty
		// string and numbers too long for a long.
		int idx, temp, sumImpaire, sumPaire, controlSum, controlNumber;
		int length = data.length();
		
		try {
			Long.parseLong(data);
			// For 8 or 12 digits, even positions weigh 3 and odd positions 1, and the check digit
			// is (10 - sum%10) % 10. Example 036000291452: 3*14 + 16 = 58, which gives 2 and
			// matches the last digit, so BARCODE_1D. A mismatch gives BARCODE_2D.
			if (length == 8 || length == 12) { // EAN 8 or UPC
				controlNumber = Integer.valueOf(String.valueOf(data.charAt(length-1)));
				sumPaire = 0;
				sumImpaire = 0;
				
				for (idx = 0; idx < (length-1); idx++) {
					temp = Integer.valueOf(String.valueOf(data.charAt(idx)));
					if (idx == 0 || idx == 2 || idx == 4 || idx == 6 || idx == 8 || idx == 10) {
						temp = 3*temp;
						sumPaire += temp;
					} else {
						sumImpaire += temp;
					}
				}
				controlSum = sumPaire+sumImpaire;
				
				if ((controlSum%10)==0) {
					controlSum = 0;
				} else {
					controlSum = 10-(controlSum%10);
				}
				
				if (controlSum == controlNumber) return RalveniaUtils.BARCODE_1D;
				else return RalveniaUtils.BARCODE_2D;
			} else {
				if (length == 13) { // EAN 13: On comptabilise les impaire contrairtement à l'espace utilisé
					// For 13 digits the weights swap, so even positions weigh 1 and odd positions
					// 3. Example 4006381333931: 20 + 3*23 = 89, which gives 1 and matches the last
					// digit.
					controlNumber = Integer.valueOf(String.valueOf(data.charAt(12)));
					sumPaire = 0;
					sumImpaire = 0;
					
					for (idx = 0; idx < (length-1); idx++) {
						temp = Integer.valueOf(String.valueOf(data.charAt(idx)));
						if (idx == 0 || idx == 2 || idx == 4 || idx == 6 || idx == 8 || idx == 10) {
							sumPaire += temp;
						} else {
							temp = 3*temp;
							sumImpaire += temp;
						}
					}
					
					controlSum = sumPaire+sumImpaire;
					
					if ((controlSum%10)==0) {
						controlSum = 0;
					} else {
						controlSum = 10-(controlSum%10);
					}
					
					if (controlSum == controlNumber) return RalveniaUtils.BARCODE_1D;
					else return RalveniaUtils.BARCODE_2D;
				} else {
					// Any other all-digit length counts as BARCODE_2D when it has more than 3
					// digits, and UNKNOWN otherwise.
					if (length > 3) return RalveniaUtils.BARCODE_2D;
					else return RalveniaUtils.UNKNOWN;
				}
			}
		} catch (NumberFormatException e) {
			return RalveniaUtils.KEYWORD;
		}
	}

	/**
	 * convert a sha key into a String
	 * @param bits
	 * @return the hexadecimal String corresponding to the sha key
	 */
	private static String byteToHex(byte[] bits) {
		// transform a byte into a hexadecimal chain
		StringBuffer hex = null;
		// A null array gives null, so a digest that was never produced comes back as a null hash.
		if (bits != null) {
			hex = new StringBuffer(bits.length * 2);
			for (int i = 0; i < bits.length; i++) {
				// Masking with 0xff maps negative bytes to 0..255, for example -1 becomes "ff".
				// Values below 16 get a leading zero, so 0x0a becomes "0a" and each byte always
				// takes two characters.
				if (((int) bits[i] & 0xff) < 0x10) {
					hex.append("0");
				}
				hex.append(Integer.toString((int) bits[i] & 0xff, 16));
			}
			return hex.toString();
		} else
			return null;

	}

	/**
	 * Insert the information of Request processed in the history database
	 * @param context
	 * @param thumb the thumb url of the reqquest
	 * @param description search from
	 * @param date date of the request
	 * @param hour hour of the request
	 * @param request result of processing the barcode
	 * @param format bar format of the barcode
	 */
	public static void insertInHistory(Context context, String thumb, String description, String date, String hour, String request, String format) {
		
		DatabaseHandler mDatabase = Manager.getDataBaseHandler(context);

		// if the description previously scanned and treated doesn't exist, it
		// is entered in the database
		if (!verifyElementExists(request,context)) {
			// inserts the item into the database
			ContentValues valuesItem = new ContentValues();
			valuesItem.put("thumb_url", thumb);
			valuesItem.put("product_title", description);
			valuesItem.put("date", date);
			valuesItem.put("hour", hour);
			valuesItem.put("selected", request);
			// A new item starts with no best-offer URL, not starred, and user_edited set to the
			// string "false".
			valuesItem.put("best_offer_url", "");
			valuesItem.put("starred", 0);
			valuesItem.put("type", format);
			valuesItem.put("user_edited", "false");
			
			// The row id returned by the item insert becomes the history row's item_id, so the
			// item must be written first.
			long itemIndex = mDatabase.insert(valuesItem, "item");

			// inserts the history into the database as well. The foreign key is the item identifier
			ContentValues valuesHistory = new ContentValues();
			valuesHistory.put("item_id", itemIndex);
			mDatabase.insert(valuesHistory, "history");
			mDatabase.close();
		}	
	}
	
	/**
	 * @param context
	 * @return true if the device has access to the internet
	 */
	public static boolean haveInternet(Context context) {
	    // getActiveNetworkInfo returns null when no network is active; a network that exists but
	    // is not connected also counts as offline.
	    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	    if (info == null || !info.isConnected()) {
	        return false;
	    }
	    return true;
	}
}
