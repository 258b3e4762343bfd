package com.garvofen.att.codescanner.utils;

/**
 * Each key is also the name of the string resource that holds the category's label.
 */
public enum ContactCategory
{
	CATEGORY_MAIN("contact_category_main"),
	CATEGORY_PHONE("contact_category_phone"),
	CATEGORY_EMAIL("contact_category_email"),
	CATEGORY_URL("contact_category_url"),
	CATEGORY_ADDRESS("contact_category_address"),
	CATEGORY_FAX("contact_category_fax"),
	CATEGORY_ORGANIZATION("contact_category_organization"),
	CATEGORY_OTHER("contact_category_other");

	private String key;

	ContactCategory(String key)
	{
		this.key = key;
	}

	public final String getKey()
	{
		return key;
	}

	/**
	 * The keys are all distinct, so equal keys mean the same constant.
	 */
	public final boolean matchesCategory(ContactCategory category)
	{
		return category.key.equals(this.key);
	}
}
