/*
 * Turns vCard-style text into contact data held in two shared forms: a flat map of named string
 * values, and a map from field category to lists of ContactField and ImageField objects. All state
 * is static, so the constructor must run first to store the Context and create the empty maps and
 * company/position lists. parseVCard then fills them, and getProperties and getFieldsByCategory
 * hand back the same live maps. parseVCard reads one line at a time, picks a single branch per
 * line from an ordered chain of substring tests, and routes most values through appendProperty and
 * addField, with URL lines passed to parseUrl. After the last line it pairs the collected
 * companies and positions by index into organization fields.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.Context;
import android.util.Log;

import com.garvofen.att.codescanner.utils.ContactField;
import com.garvofen.att.codescanner.utils.FieldCategory;
import com.garvofen.att.codescanner.utils.FieldType;
import com.garvofen.att.codescanner.utils.ImageField;

import java.io.BufferedReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every field is static, so all instances share one set of results and each new instance wipes
 * what earlier parsing built. Static fields are not serialized, so an instance carries no parsed
 * data.
 */
public final class VCardParser implements Serializable {
    /**
     * Companies from ORG lines, in reading order. The list is filled across every card of a parse
     * and emptied only by the constructor, not at BEGIN.
     */
    public static List companies = new ArrayList();
    /**
     * Positions from the second ORG component and from plain TITLE: lines, so its size can differ
     * from companies. It is read by index together with companies at the end of parseVCard.
     */
    public static List positions = new ArrayList();
    /**
     * Context handed to every ContactField and ImageField created here; it is null until the
     * constructor runs.
     */
    private static Context context;
    /**
     * Maps a category to a LinkedList of fields, built lazily by addField. Unlike properties it is
     * not reset at BEGIN, so fields from every card in the content pile up here.
     */
    private static Map fieldsByCategory;
    /**
     * Flat key-to-string values. BEGIN resets its fixed set of keys to empty, so after a parse it
     * holds only the last card's values.
     */
    private static HashMap properties;

    /**
     * Resets all shared static state. Call it before parseVCard, since parseVCard and
     * appendProperty use the maps without creating them.
     */
    public VCardParser(Context context) {
        VCardParser.context = context;
        properties = new HashMap();
        fieldsByCategory = new HashMap();
        companies = new ArrayList();
        positions = new ArrayList();
    }

    /**
     * Returns the field itself, so later parsing changes what a caller already holds.
     */
    public static HashMap getProperties() {
        return properties;
    }

    /**
     * Groups a field under its category, creating the list when the first field of that category
     * arrives. Order within a list is the order of adding, and duplicates are kept.
     */
    private static void addField(ContactField field) {
        if (fieldsByCategory.get(field.getCategory()) == null)
            fieldsByCategory.put(field.getCategory(), new LinkedList());
        ((List) fieldsByCategory.get(field.getCategory())).add(field);
    }

    /**
     * Joins a new value onto the existing one with a single space, so repeated lines of one kind
     * keep every value. The key must already be present (set at BEGIN), because a missing key
     * yields null and current.equals then throws. Example: workPhone is empty, then 555 gives 555,
     * then 777 gives 555 777.
     */
    private static void appendProperty(String key, String value) {
        String current = (String) properties.get(key);
        String prefix = current;
        if (!current.equals(""))
            prefix = new StringBuilder(String.valueOf(prefix)).append(" ").toString();
        properties.put(key, new StringBuilder(String.valueOf(prefix)).append(value).toString());
    }

    /**
     * Returns true once any END:VCARD has been seen after a BEGIN line, even if a later line
     * throws; it returns false if no card was closed. Lines are matched by substring anywhere in
     * the line and the first matching branch wins, so the order of the else-if chain decides which
     * property a line feeds.
     */
    public static boolean parseVCard(String content) {
        boolean check = false;
        try {
            StringReader stringReader = new StringReader(content);
            BufferedReader bufferReader = new BufferedReader(stringReader);
            // Set by BEGIN and cleared by END:VCARD. Every branch below requires it, so lines
            // outside a card are ignored.
            Boolean scannedSuccess = Boolean.valueOf(false);
            // Company of the current card, used by the TITLE;CHARSET branch; reset at BEGIN.
            String company = "";
            // Stays empty until an FN line is read. It gates both name branches, so only the first
            // FN line of a card sets the name.
            String fullName = "";
            while (true) {

                // Every line read is written to the error log before any matching, including lines
                // outside a card.
                String parseLine = bufferReader.readLine();
                if (parseLine == null) {
                    bufferReader.close();
                    break;
                }
                if (parseLine != null) {
                    Log.e("ralvenia", parseLine);

                    // Starts a card by resetting every key that appendProperty and the branches
                    // below expect, so no value carries over from the previous card.
                    // fieldsByCategory, companies and positions are not reset here.
                    if ((parseLine.indexOf("BEGIN:VCARD") >= 0) || (parseLine.indexOf("BEGIN:SIMPLE") >= 0)) {
                        scannedSuccess = Boolean.valueOf(true);

                        properties.put("name", "");
                        properties.put("company", "");
                        properties.put("position", "");
                        properties.put("homePhone", "");
                        properties.put("mobilePhone", "");
                        properties.put("workPhone", "");
                        properties.put("videoPhone", "");
                        properties.put("pagerPhone", "");
                        properties.put("otherPhone", "");
                        properties.put("faxHomePhone", "");
                        properties.put("faxWorkPhone", "");
                        properties.put("homeEmail", "");
                        properties.put("workEmail", "");
                        properties.put("otherEmail", "");
                        properties.put("homeAddress", "");
                        properties.put("workAddress", "");
                        properties.put("otherAddress", "");
                        properties.put("birthday", "");
                        properties.put("notes", "");
                        properties.put("urlHome", "");
                        properties.put("urlWork", "");
                        properties.put("image", "");

                        // Reset together with the map so the name and company of one card do not
                        // reach the next.
                        company = "";
                        fullName = "";

                    }else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("END:VCARD") >= 0)) {
						scannedSuccess = false;
						check = true;

					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("FN:") >= 0)) {
						if (fullName.equals("")) {
							// replace removes every FN: in the line, not just the prefix.
							fullName = new StringBuilder(String.valueOf(parseLine.replace("FN:", ""))).toString().trim();
							properties.put("name", fullName);

							// the last word is the last name, everything before it the first name
							String[] parts = fullName.split("\\s+");
							String firstName = "";
							String lastName = "";
							// Example: John Ronald Smith splits into three parts; the first two
							// build firstName as ' John Ronald' and Smith becomes lastName. With
							// one part, such as Cher, lastName stays empty and the word goes to
							// firstName.
							for(int i = 0; i < parts.length; i++){
								if (parts.length > 1 && i == parts.length -1){
									lastName = parts[i].trim();
								} else {
									firstName = (new StringBuilder(String.valueOf(firstName))).append(" ").append(parts[i].trim()).toString();
								}
							}
							// Drops the leading space the loop puts before each word, so ' John
							// Ronald' becomes 'John Ronald'. A one-character result, such as the '
							// ' from an empty FN value, is left as is.
							if (firstName.length() > 1) {
								firstName = firstName.substring(1);
							}

							// Both name fields go under the main category, even when lastName is
							// empty.
							ContactField firstNameField = new ContactField(context, FieldCategory.CATEGORY_MAIN, FieldType.TYPE_FIRSTNAME, firstName);
							ContactField lastNameField = new ContactField(context, FieldCategory.CATEGORY_MAIN, FieldType.TYPE_LASTNAME, lastName);

							addField(firstNameField);
							addField(lastNameField);
						}
					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("N:") >= 0) && (fullName.length() == 0) && (parseLine.indexOf("VERSION:") == -1)){
						if (fullName.equals("")){
							// N:last;first;... with the remaining parts joined in reverse order
							String[] parts = new StringBuilder(String.valueOf(parseLine.replace("N:", ""))).toString().trim().split(";");
							String firstName = "";
							String lastName = "";
							// Example: Smith;John;Ronald;; splits into Smith, John and Ronald,
							// since split drops trailing empty parts. Smith becomes lastName and
							// firstName grows to 'Ronald John '. A single part, such as Smith
							// alone, goes to firstName and lastName stays empty.
							for(int i = 0; i < parts.length; i++){
								if (parts.length > 1 && i == 0){
									lastName = parts[i].trim();
								} else {
									firstName = (new StringBuilder(String.valueOf(parts[i].trim()))).append(" ").append(firstName).toString();
								}
							}
							// Removes the trailing space left by the loop, so 'Ronald John '
							// becomes 'Ronald John'.
							if (firstName.length() > 1) {
								firstName = firstName.substring(0, firstName.length() -1);
							}

							ContactField firstNameField = new ContactField(context, FieldCategory.CATEGORY_MAIN, FieldType.TYPE_FIRSTNAME, firstName);
							ContactField lastNameField = new ContactField(context, FieldCategory.CATEGORY_MAIN, FieldType.TYPE_LASTNAME, lastName);

							addField(firstNameField);
							addField(lastNameField);

							// fullName is still empty here, so this writes an empty name, and a
							// later FN line in the same card is still taken.
							properties.put("name", fullName);
						}
					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("ORG:") >= 0)){

						// The first component is the company and the second the position; later
						// components are ignored. Example: Acme;Sales gives company Acme and
						// position Sales, and both are also added to the shared lists.
						String[] orgTemp = new StringBuilder(String.valueOf(parseLine.replace("ORG:", ""))).toString().trim().split(";");
						company = orgTemp[0].trim();
						properties.put("company", company);
						companies.add(company);

						// Only a second component sets the position. ORG:Acme alone leaves the
						// position as set at BEGIN and adds nothing to positions.
						if (orgTemp.length > 1){
							String position = orgTemp[1].trim();
							properties.put("position", position);
							positions.add(position);
						}
					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("TITLE:") >= 0)) {
						String position = new StringBuilder(String.valueOf(parseLine.replace("TITLE:", ""))).toString().trim();
						properties.put("position", position);
						positions.add(position);

					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("TITLE;CHARSET=UTF-8:") >= 0)) {
						String position = new StringBuilder(String.valueOf(parseLine.replace("TITLE;CHARSET=UTF-8:", ""))).toString().trim();
						properties.put("position", position);
						addField(new ContactField(context, FieldCategory.CATEGORY_ORGANIZATION, FieldType.TYPE_WORK, new StringBuilder(String.valueOf(company)).append(";").append(position).toString()));

					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("BDAY;value=date:") >= 0)){
						String bDay = formatBirthday(new StringBuilder(String.valueOf(parseLine.replace("BDAY;value=date:", ""))).toString().trim());
						properties.put("birthday", bDay);
						addField(new ContactField(context, FieldCategory.CATEGORY_OTHER, FieldType.TYPE_BIRTHDAY, bDay));

					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("BDAY:") >= 0)) {
						String bDay = formatBirthday( new StringBuilder(String.valueOf(parseLine.replace("BDAY:", ""))).toString().trim());
						properties.put("birthday", bDay);
						addField(new ContactField(context, FieldCategory.CATEGORY_OTHER, FieldType.TYPE_BIRTHDAY, bDay));

					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("LOGO:") >= 0)){
						String logo = new StringBuilder(String.valueOf(parseLine.replace("LOGO:", ""))).toString().trim();
						addField(new ImageField(context, FieldCategory.CATEGORY_MAIN, FieldType.TYPE_IMAGE, logo));
						properties.put("image", logo);

					}else if((scannedSuccess.booleanValue()) && (parseLine.indexOf("PHOTO:") >= 0)){
						String logo = new StringBuilder(String.valueOf(parseLine.replace("PHOTO:", ""))).toString().trim();
						addField(new ImageField(context, FieldCategory.CATEGORY_MAIN, FieldType.TYPE_IMAGE, logo));
						properties.put("image", logo);

					}else if((scannedSuccess.booleanValue()) && (parseLine.startsWith("TEL"))){
						String tel;

						// The substring tests are exact and case-sensitive, which is why lowercase
						// type= and uppercase TYPE= each need their own branch.
						if (parseLine.indexOf("TEL;WORK:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;WORK:", ""))).toString().trim();
							appendProperty("workPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;type=WORK:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=WORK:", ""))).toString().trim();
							appendProperty("workPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;TYPE=WORK:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=WORK:", ""))).toString().trim();
							appendProperty("workPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;VIDEO:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;VIDEO:", ""))).toString().trim();
							appendProperty("videoPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_VIDEO, tel));

						}else if (parseLine.indexOf("TEL;type=VIDEO:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=VIDEO:", ""))).toString().trim();
							appendProperty("videoPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_VIDEO, tel));

						}else if (parseLine.indexOf("TEL;TYPE=VIDEO:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=VIDEO:", ""))).toString().trim();
							appendProperty("videoPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_VIDEO, tel));

						}else if (parseLine.indexOf("TEL;WORK;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;WORK;VOICE:", ""))).toString().trim();
							appendProperty("workPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;TYPE=WORK;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=WORK;VOICE:", ""))).toString().trim();
							appendProperty("workPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;type=WORK;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=WORK;VOICE:", ""))).toString().trim();
							appendProperty("workPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;WORK;FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;WORK;FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;type=WORK,FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=WORK,FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;TYPE=WORK,FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=WORK,FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;type=WORK;FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=WORK;FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;TYPE=WORK;FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=WORK;FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;type=FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;TYPE=FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=FAX:", ""))).toString().trim();
							appendProperty("faxWorkPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_WORK, tel));

						}else if (parseLine.indexOf("TEL;HOME:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;HOME:", ""))).toString().trim();
							appendProperty("homePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;type=HOME:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=HOME:", ""))).toString().trim();
							appendProperty("homePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;TYPE=HOME:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=HOME:", ""))).toString().trim();
							appendProperty("homePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;type=HOME;FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=HOME;FAX:", ""))).toString().trim();
							appendProperty("faxHomePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;TYPE=HOME;FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=HOME;FAX:", ""))).toString().trim();
							appendProperty("faxHomePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;HOME;FAX:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;HOME;FAX:", ""))).toString().trim();
							appendProperty("faxHomePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_FAX, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;HOME;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;HOME;VOICE:", ""))).toString().trim();
							appendProperty("homePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;type=HOME;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=HOME;VOICE:", ""))).toString().trim();
							appendProperty("homePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;TYPE=HOME;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=HOME;VOICE:", ""))).toString().trim();
							appendProperty("homePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_HOME, tel));

						}else if (parseLine.indexOf("TEL;CELL:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;CELL:", ""))).toString().trim();
							appendProperty("mobilePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_MOBILE, tel));

						}else if (parseLine.indexOf("TEL;type=CELL:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=CELL:", ""))).toString().trim();
							appendProperty("mobilePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_MOBILE, tel));

						}else if (parseLine.indexOf("TEL;TYPE=CELL:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=CELL:", ""))).toString().trim();
							appendProperty("mobilePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_MOBILE, tel));

						}else if (parseLine.indexOf("TEL;CELL;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;CELL;VOICE:", ""))).toString().trim();
							appendProperty("mobilePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_MOBILE, tel));

						}else if (parseLine.indexOf("TEL;type=CELL;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=CELL;VOICE:", ""))).toString().trim();
							appendProperty("mobilePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_MOBILE, tel));

						}else if (parseLine.indexOf("TEL;TYPE=CELL;VOICE:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=CELL;VOICE:", ""))).toString().trim();
							appendProperty("mobilePhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_MOBILE, tel));

						}else if (parseLine.indexOf("TEL;PAGER:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;PAGER:", ""))).toString().trim();
							appendProperty("pagerPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_PAGER, tel));

						}else if (parseLine.indexOf("TEL;type=PAGER:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;type=PAGER:", ""))).toString().trim();
							appendProperty("pagerPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_PAGER, tel));

						}else if (parseLine.indexOf("TEL;TYPE=PAGER:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL;TYPE=PAGER:", ""))).toString().trim();
							appendProperty("pagerPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_PAGER, tel));

						}else if (parseLine.indexOf("TEL:") >= 0) {
							tel = new StringBuilder(String.valueOf(parseLine.replace("TEL:", ""))).toString().trim();
							appendProperty("otherPhone", tel);
							addField(new ContactField(context, FieldCategory.CATEGORY_PHONE, FieldType.TYPE_OTHER, tel));

						}
					}else if((scannedSuccess.booleanValue()) && (parseLine.startsWith("EMAIL") || parseLine.startsWith("Email"))) {
						String email;

						if (parseLine.indexOf("EMAIL;INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("EMAIL;type=INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;type=INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("EMAIL;TYPE=INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;TYPE=INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("EMAIL;INTERNET;WORK:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;INTERNET;WORK:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("EMAIL;TYPE=INTERNET;TYPE=WORK:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;TYPE=INTERNET;TYPE=WORK:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("EMAIL;type=INTERNET;type=WORK:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;type=INTERNET;type=WORK:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("EMAIL;PREF;INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;PREF;INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("Email;type=PREF;INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("Email;type=PREF;INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("Email;TYPE=PREF;INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("Email;TYPE=PREF;INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("Email;type=PREF;type=INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("Email;type=PREF;type=INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("Email;TYPE=PREF;TYPE=INTERNET:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("Email;TYPE=PREF;TYPE=INTERNET:", ""))).toString().trim();
							appendProperty("workEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_WORK, email));

						}else if (parseLine.indexOf("EMAIL:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL:", ""))).toString().trim();
							appendProperty("homeEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_HOME, email));

						}else if (parseLine.indexOf("Email;type=HOME:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("Email;type=HOME:", ""))).toString().trim();
							appendProperty("homeEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_HOME, email));

						}else if (parseLine.indexOf("Email;TYPE=HOME:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("Email;TYPE=HOME:", ""))).toString().trim();
							appendProperty("homeEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_HOME, email));

						}else if (parseLine.indexOf("Email;HOME:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("Email;HOME:", ""))).toString().trim();
							appendProperty("homeEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_HOME, email));

						}else if (parseLine.indexOf("EMAIL;HOME:") >= 0) {
							email = new StringBuilder(String.valueOf(parseLine.replace("EMAIL;HOME:", ""))).toString().trim();
							appendProperty("homeEmail", email);
							addField(new ContactField(context, FieldCategory.CATEGORY_EMAIL, FieldType.TYPE_HOME, email));

						}
					}else if((scannedSuccess.booleanValue()) && (parseLine.startsWith("URL"))){
						parseUrl(parseLine);

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR:") >= 0)){
						// a trailing '=' continues the value on the next line
						if (parseLine.charAt(parseLine.length() - 1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						// Only one extra line is joined, and the encoded line break =0D=0A= is
						// turned into a newline. Example: ADR:Main St=0D=0A= followed by
						// Springfield becomes 'Main St', a newline, then 'Springfield'.
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR:", ""))).toString().replace("=0D=0A=", "\n").trim();
						appendProperty("otherAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_OTHER, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;WORK;PREF:") >= 0)){

						// The continuation read takes the next line out of the loop, so that line
						// is never tested by the chain on its own. If it also ends in '=', the
						// line after it is not joined.
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						// ADR;WORK;PREF: does not contain ADR;WORK:, which is why it and the
						// QUOTED-PRINTABLE spellings below need their own branches.
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;WORK;PREF:",""))).toString().replace("=0D=0A=","\n").trim();
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_WORK, adr));
						appendProperty("workAddress", adr);

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;WORK:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;WORK:",""))).toString().replace("=0D=0A=","\n").trim();
						appendProperty("workAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_WORK, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;type=WORK:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;type=WORK:",""))).toString().replace("=0D=0A=","\n").trim();
						appendProperty("workAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_WORK, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;TYPE=WORK:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;TYPE=WORK:",""))).toString().replace("=0D=0A=","\n").trim();
						appendProperty("workAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_WORK, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;WORK;PREF;ENCODING=QUOTED-PRINTABLE:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						// The whole parameter list, encoding included, is removed as one prefix.
						// Only the =0D=0A= sequence is decoded; other quoted-printable escapes
						// stay in the value.
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;WORK;PREF;ENCODING=QUOTED-PRINTABLE:",""))).toString().replace("=0D=0A=","\n").trim();
						appendProperty("workAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_WORK, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;HOME:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;HOME:",""))).toString().replace("=0D=0A=","\n").trim();
						// Home addresses append to homeAddress, as the work branches above do for
						// workAddress.
						appendProperty("homeAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_HOME, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;type=HOME:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;type=HOME:",""))).toString().replace("=0D=0A=","\n").trim();
						appendProperty("homeAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_HOME, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;HOME;PREF:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;HOME;PREF:",""))).toString().replace("=0D=0A=","\n").trim();
						appendProperty("homeAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_HOME, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("ADR;HOME;PREF;ENCODING=QUOTED-PRINTABLE:") >= 0)){
						if (parseLine.charAt(parseLine.length()-1) == '=')
							parseLine = new StringBuilder(String.valueOf(parseLine)).append(bufferReader.readLine()).toString();
						String adr = new StringBuilder(String.valueOf(parseLine.replace("ADR;HOME;PREF;ENCODING=QUOTED-PRINTABLE:",""))).toString().replace("=0D=0A=","\n").trim();
						appendProperty("homeAddress", adr);
						addField(new ContactField(context, FieldCategory.CATEGORY_ADDRESS, FieldType.TYPE_HOME, adr));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("NOTE:") >= 0)){
						// NOTE: and NOTES: are separate keys, since NOTES: does not contain NOTE:.
						// notes keeps only the last note line, while each note still adds its own
						// field.
						String notes = new StringBuilder(String.valueOf(parseLine.replace("NOTE:", ""))).toString().trim();
						properties.put("notes", notes);
						addField(new ContactField(context, FieldCategory.CATEGORY_OTHER, FieldType.TYPE_NOTE, notes));

					}else if ((scannedSuccess.booleanValue()) && (parseLine.indexOf("NOTES:") >= 0)){
						String notes = new StringBuilder(String.valueOf(parseLine.replace("NOTES:", ""))).toString().trim();
						properties.put("notes", notes);
						addField(new ContactField(context, FieldCategory.CATEGORY_OTHER, FieldType.TYPE_NOTE, notes));

					}

                }
            }

        }
        catch (Exception e) {
            // Any failure while reading ends parsing at once: the organization pairing below is
            // skipped and the result so far is returned.
            e.printStackTrace();
            return check;
        }
        try {
            // one organization entry per collected company/position pair; a missing side stays empty
            for (int index = 0; index < Math.max(companies.size(), positions.size()); index++) {
                String company = "";
                try {
                    // A missing index throws and is caught, leaving that side empty. Example:
                    // companies Acme and Beta with position Sales give Acme;Sales, then Beta;. An
                    // ORG of Acme;Sales plus a TITLE of Boss gives positions Sales and Boss, hence
                    // Acme;Sales and ;Boss.
                    company = (String) companies.get(index);
                } catch (Throwable ignored) {
                }
                String position = "";
                try {
                    position = (String) positions.get(index);
                } catch (Throwable ignored) {
                }
                // The lists span every card and are cleared only by the constructor, so these
                // entries pair values by reading order across all cards of the content.
                addField(new ContactField(context, FieldCategory.CATEGORY_ORGANIZATION, FieldType.TYPE_WORK, new StringBuilder(String.valueOf(company)).append(";").append(position).toString()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Turns an eight-character value into year-month-day with dashes, so 19800115 becomes
     * 1980-01-15. Any other length, such as an already dashed 1980-01-15, is returned unchanged.
     * The characters are not checked to be digits.
     */
    private static String formatBirthday(String date) {
        String formatted = date;
        if (date.length() == 8)
            formatted = new StringBuilder(String.valueOf(date.substring(0, 4))).append("-").append(date.substring(4, 6)).append("-").append(date.substring(6, 8)).toString();
        return formatted;
    }

    /**
     * Returns the live category map, which collects fields from every card since the last
     * constructor call.
     */
    public static Map getFieldsByCategory(){
        return fieldsByCategory;
    }

    /**
     * Maps the HOME spellings and a parameter-free URL: to urlHome with the personal type, and the
     * WORK spellings to urlWork. Other parameter spellings add nothing. It relies on the property
     * keys set at BEGIN, so it is only called inside a card.
     */
    private static void parseUrl(String line) {
        if (line.indexOf("URL;HOME:") >= 0) {
            String url = new StringBuilder(String.valueOf(line.replace("URL;HOME:", ""))).toString().trim();
            appendProperty("urlHome", url);
            addField(new ContactField(context, FieldCategory.CATEGORY_URL, FieldType.TYPE_PERSONAL, url));

        }else if (line.indexOf("URL;type=HOME:") >= 0) {
            String url = new StringBuilder(String.valueOf(line.replace("URL;type=HOME:", ""))).toString().trim();
            appendProperty("urlHome", url);
            addField(new ContactField(context, FieldCategory.CATEGORY_URL, FieldType.TYPE_PERSONAL, url));

        }else if (line.indexOf("URL;TYPE=HOME:") >= 0) {
            String url = new StringBuilder(String.valueOf(line.replace("URL;TYPE=HOME:", ""))).toString().trim();
            appendProperty("urlHome", url);
            addField(new ContactField(context, FieldCategory.CATEGORY_URL, FieldType.TYPE_PERSONAL, url));

        }else if (line.indexOf("URL;WORK:") >= 0) {
            String url = new StringBuilder(String.valueOf(line.replace("URL;WORK:", ""))).toString().trim();
            appendProperty("urlWork", url);
            addField(new ContactField(context, FieldCategory.CATEGORY_URL, FieldType.TYPE_WORK, url));

        }else if (line.indexOf("URL;type=WORK:") >= 0) {
            String url = new StringBuilder(String.valueOf(line.replace("URL;type=WORK:", ""))).toString().trim();
            appendProperty("urlWork", url);
            addField(new ContactField(context, FieldCategory.CATEGORY_URL, FieldType.TYPE_WORK, url));

        }else if (line.indexOf("URL;TYPE=WORK:") >= 0) {
            String url = new StringBuilder(String.valueOf(line.replace("URL;TYPE=WORK:", ""))).toString().trim();
            appendProperty("urlWork", url);
            addField(new ContactField(context, FieldCategory.CATEGORY_URL, FieldType.TYPE_WORK, url));

        }else if (line.indexOf("URL:") >= 0) {
            String url = new StringBuilder(String.valueOf(line.replace("URL:", ""))).toString().trim();
            appendProperty("urlHome", url);
            addField(new ContactField(context, FieldCategory.CATEGORY_URL, FieldType.TYPE_PERSONAL, url));

        }
    }
}
