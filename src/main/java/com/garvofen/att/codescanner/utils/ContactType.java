package com.garvofen.att.codescanner.utils;

/**
 * Each key names the string resource that ContactField looks up for the label. When no resource
 * matches, the label is empty.
 */
public enum ContactType
{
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
	SEPARATOR("XXX_YYY_ZZZ");
	
	private String key;

	ContactType(String key)
	{
		this.key = key;
	}

	public final String getKey()
	{
		return key;
	}

	public final boolean matchesType(ContactType type)
	{
		return type.key.equals(this.key);
	}
}
