/*
 * ContactField holds one contact entry: a category, a type, the raw value, and a display value
 * formatted from that value. Every constructor stores its Context in a static field.
 * getMappingCategory, getMappingType and setDisplayType later use that field to turn enum tags
 * into resource labels, so it stays null until some ContactField has been built. The nested enums
 * list the types allowed in each category, and ContactType derives the reverse lookup from that
 * list.
 */
package com.ralvenia.sdk.premium.contact;

import android.content.Context;

import com.ralvenia.sdk.utils.SdkUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ContactField implements Serializable {
	
	public final static String EXTRA_CONTACT_FIELD = "contact_extra_field";
	public final static String EXTRA_CONTACT_POSITION = "contact_extra_position";
	private static final long serialVersionUID = -8069289546190014398L;
	/**
	 * Cache keyed by resource label, filled in enum order on the first call to getMappingCategory
	 * and never refreshed afterwards.
	 */
	private static Map<String,ContactCategory> mappingCategory = new LinkedHashMap<String,ContactCategory>();
	private static Map<String,ContactType> mappingType = new LinkedHashMap<String,ContactType>();
	/**
	 * Static, so it is shared by all instances and is not serialized; the most recently
	 * constructed field decides which Context the static lookups use.
	 */
	private static Context context;
	public String displayValue;
	private ContactCategory category;
	private ContactType type;
	private String value;
	private String displayType;
	private int id;
	public boolean isPref;
	
	public ContactField(Context context, ContactCategory category, ContactType type, String value) {
		ContactField.context = context;
		this.category = category;
		this.type = type;
		this.value = value;
		this.displayValue = format(value);
		this.displayType = SdkUtils.getRessourceStringFromTag(context, type.value);
		// The random suffix from 0 to 999 usually gives two fields with identical data different
		// ids, but the id is a String hash, so collisions remain possible.
		int random = new Random().nextInt(1000);
		this.id = (String.valueOf(category.value) + type.value + value + random).hashCode();
		isPref = false;
	}
	
	public ContactField(Context context, ContactCategory category, ContactType type, String value, boolean pref) {
		ContactField.context = context;
		this.category = category;
		this.type = type;
		this.value = value;
		this.displayValue = format(value);
		this.displayType = SdkUtils.getRessourceStringFromTag(context, type.value);
		int random = new Random().nextInt(1000);
		this.id = (String.valueOf(category.value) + type.value + value + random).hashCode();
		isPref = pref;
	}
	
	public static Map<String,ContactCategory> getMappingCategory() {
		// Labels are resolved only when the map is empty, using the context present at that
		// moment; if two categories share a label, the later one replaces the earlier under that
		// key.
		if(ContactField.mappingCategory.size() == 0) {
			ContactCategory[] tab = ContactCategory.values();
			for(ContactCategory category : tab) {
				ContactField.mappingCategory.put(SdkUtils.getRessourceStringFromTag(context, category.value), category);
			}
		}
		return ContactField.mappingCategory;
	}
	
	public static Map<String,ContactType> getMappingType(ContactCategory category) {
		// A fresh map is built on every call, so a map returned earlier keeps its old contents.
		ContactField.mappingType = new LinkedHashMap<String,ContactType>();
		List<ContactType> tab = ContactCategory.getTypesForCategory(category);
		for(int i=0 ; i<tab.size() ; i++) {
			ContactField.mappingType.put(SdkUtils.getRessourceStringFromTag(context, tab.get(i).value), tab.get(i));
		}
		return ContactField.mappingType;
	}
	
	private String format(String adress) {
		String s;
		if(this.category.equals(ContactCategory.CATEGORY_ADDRESS)) {
			// Address parts are split on ';': one part is kept as is; otherwise part 0 is dropped,
			// parts 1 and 2 are joined by a space, then part 3 follows on a new line, part 4 after
			// a comma, part 5 after a space, and part 6 on a new line. Example: ";PO 4;12 Main
			// St;Springfield;IL;62701;USA" gives "PO 4 12 Main St", then "Springfield, IL 62701",
			// then "USA".
			String[] temp = adress.split(";");
			s = "";
			if(temp.length == 1) {
				s = temp[0];
			}
			if(temp.length == 2) {
				s += temp[1].trim();
			}
			if(temp.length > 2) {
				s += temp[1].trim() + " " + temp[2].trim();
			}
			if(temp.length > 3) {
				s += "\n" + temp[3].trim(); 
			}
			if(temp.length > 4) {
				s += ", " + temp[4].trim();
			}
			if(temp.length > 5) {
				s += " " + temp[5].trim(); 
			}
			if(temp.length > 6) {
				s += "\n" + temp[6].trim(); 
			}
		} else if(this.category.equals(ContactCategory.CATEGORY_ORGANIZATION)){
			// Example: "Acme;Sales" gives "Acme - Sales", while ";Sales" gives "Sales".
			String[] temp = adress.split(";");
			s = "";
			if(temp.length == 1) {
				s = temp[0];
			}
			if(temp.length >= 2) {
				if(temp[0].trim().equals("")) {
					s += temp[1].trim();
				} else if(temp[1].trim().equals("")){
					s += temp[0].trim();
				} else {
					s += temp[0].trim() + " - " + temp[1].trim();
				}
			}
		}else if(this.type.equals(ContactType.TYPE_BIRTHDAY)) {
			// Checked only after the category tests, so a birthday value is reformatted only
			// outside the address and organization categories. Example: "1980-05-17" becomes
			// "05/17/1980".
			String[] temp = adress.split("-");
			s = "";
			if(temp.length == 1) {
				s = temp[0];
			}
			if(temp.length >= 3) {
				s += temp[1].trim() + "/" +temp[2].trim() + "/" + temp[0].trim();
			}
		} else {
			s = adress;
		}
		return s;
	}
	
	/**
	 * Changes only the type and its label; displayValue is not recomputed.
	 */
	public void setType(ContactType newType, String newDisplayType) {
		this.type = newType;
		this.displayType = newDisplayType;
	}
	
	/**
	 * Looks up the label through the static context rather than taking it from the caller.
	 */
	public void setDisplayType(ContactType newType) {
		this.type = newType;
		this.displayType = SdkUtils.getRessourceStringFromTag(context, type.value);
	}
	
	public String getDisplayType() {
		return this.displayType;
	}
	
	public ContactCategory getCategory() {
		return this.category;
	}
	
	public ContactType getType() {
		return this.type;
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * Recomputes displayValue from the new value; the id stays the one set at construction.
	 */
	public void setValue(String value) {
		this.value = value;
		this.displayValue = format(value);
	}
	
	public int getId(){
		return this.id;
	}
	
	public enum ContactCategory {
		CATEGORY_MAIN("contact_category_main"),
		CATEGORY_PHONE("contact_category_phone"),
		CATEGORY_EMAIL("contact_category_email"),
		CATEGORY_URL("contact_category_url"),
		CATEGORY_ADDRESS("contact_category_address"),
		CATEGORY_FAX("contact_category_fax"),
		CATEGORY_ORGANIZATION("contact_category_organization"),
		CATEGORY_OTHER("contact_category_other");
		
		public String value;
		
		ContactCategory(String value) {
			this.value = value;
		}
		
		/**
		 * Overloads rather than overrides Object.equals and compares tag strings; since every tag
		 * is distinct, this matches identity.
		 */
		public boolean equals(ContactCategory contactType) {
			return contactType.value.equals(value);
		}
		
		/**
		 * Builds a new list on each call; TYPE_WORK, TYPE_HOME and TYPE_OTHER appear under several
		 * categories.
		 */
		public static List<ContactType> getTypesForCategory(ContactCategory category) {
			List<ContactType> toReturn = new LinkedList<ContactType>();
			if(category.equals(CATEGORY_PHONE)) {
				toReturn.add(ContactType.TYPE_HOME);
				toReturn.add(ContactType.TYPE_WORK);
				toReturn.add(ContactType.TYPE_OTHER);
				toReturn.add(ContactType.TYPE_MOBILE);
				toReturn.add(ContactType.TYPE_PAGER);
			} else if(category.equals(CATEGORY_OTHER)) {
				toReturn.add(ContactType.TYPE_NOTE);
				toReturn.add(ContactType.TYPE_BIRTHDAY);
				toReturn.add(ContactType.TYPE_NICKNAME);
			} else if(category.equals(CATEGORY_ORGANIZATION)) {
				toReturn.add(ContactType.TYPE_WORK);
				toReturn.add(ContactType.TYPE_OTHER);
			} else if(category.equals(CATEGORY_ADDRESS) || category.equals(CATEGORY_EMAIL)) {
				toReturn.add(ContactType.TYPE_HOME);
				toReturn.add(ContactType.TYPE_WORK);
				toReturn.add(ContactType.TYPE_OTHER );
			} else if(category.equals(CATEGORY_FAX)) {
				toReturn.add(ContactType.TYPE_HOME);
				toReturn.add(ContactType.TYPE_WORK);
			} else if(category.equals(CATEGORY_URL)) {
				toReturn.add(ContactType.TYPE_PERSONAL);
				toReturn.add(ContactType.TYPE_WORK);
			} else if(category.equals(CATEGORY_MAIN)) {
				toReturn.add(ContactType.TYPE_FIRSTNAME);
				toReturn.add(ContactType.TYPE_LASTNAME);
				toReturn.add(ContactType.TYPE_IMAGE);			
			} else {
				toReturn.add(ContactType.TYPE_HOME);
				toReturn.add(ContactType.TYPE_WORK);
				toReturn.add(ContactType.TYPE_OTHER);
			}
			
			return toReturn;
		}
	}
	
	public enum ContactType {
		TYPE_FIRSTNAME("contact_type_firstname"),
		TYPE_LASTNAME("contact_type_lastname"),
		TYPE_IMAGE("contact_type_image"),
		TYPE_BIRTHDAY("contact_type_birthday"),
		TYPE_COMPAGNY("contact_type_company"),
		TYPE_TITLE("contact_type_title"),
		TYPE_HOME("contact_type_home"),
		TYPE_WORK("contact_type_work"),
		TYPE_PERSONAL("contact_type_personal"),
		TYPE_OTHER("contact_type_other"),
		TYPE_MOBILE("contact_type_mobile"),
		TYPE_PAGER("contact_type_pager"),
		TYPE_VIDEO("contact_type_video"),
		TYPE_NOTE("contact_type_note"),
		TYPE_NICKNAME("contact_type_nickname"),
		SEPARATOR("contact_type_separator");
		
		public String value;
		
		ContactType(String value) {
			this.value = value;
		}
		
		public boolean equals(ContactType contactType) {
			return contactType.value.equals(value);
		}
		
		/**
		 * Scans every category's type list. Types that appear in no list, such as TYPE_COMPAGNY,
		 * TYPE_TITLE, TYPE_VIDEO and SEPARATOR, yield an empty list.
		 */
		public static List<ContactCategory> getCategoriesForType(ContactType type) {
			List<ContactCategory> toReturn = new LinkedList<ContactCategory>();
			for(ContactCategory category : ContactCategory.values()) {
				if(ContactCategory.getTypesForCategory(category).contains(type)) {
					toReturn.add(category);
				}
			}
			return toReturn;
		}
	}
	
}
