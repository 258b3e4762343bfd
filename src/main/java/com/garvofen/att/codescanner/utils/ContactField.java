package com.garvofen.att.codescanner.utils;

import android.content.Context;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One contact entry: category, type, raw value, localized label and a display form derived from
 * the value.
 */
public class ContactField implements Serializable
{
	private static Context appContext;

	private ContactCategory category;

	private ContactType type;

	private String value;

	private String label;

	private String displayValue;

	private int id;

	private static Map entryCache = new LinkedHashMap();

	private static Map typeByLabel = new LinkedHashMap();

	public ContactField(Context context, ContactCategory category,
			ContactType type, String value)
	{
		// appContext is static, so every new field replaces the context that typesByLabel later
		// uses to look up labels.
		this.appContext = context;
		this.category = category;
		this.type = type;
		this.value = value;
		// formatValue reads this.category and this.type, so both must be assigned before this
		// line.
		this.displayValue = formatValue(value);
		this.label = Utils.getStringResource(context, type.getKey());
		// Adding a random number below 1000 to the hashed string means equal category, type and
		// value usually get different ids, and an id differs between runs.
		Random rand = new Random();
		int randValue = rand.nextInt(1000);
		this.id = (category.getKey() + type.getKey() + value + randValue)
				.hashCode();
	}

	/**
	 * Types offered for a category, in display order; a category not listed here, such as
	 * CATEGORY_MAIN, gets an empty list.
	 */
	public static List typesForCategory(ContactCategory category)
	{
		List types = new LinkedList();

		if (category.matchesCategory(ContactCategory.CATEGORY_PHONE))
		{
			types.add(ContactType.TYPE_HOME);
			types.add(ContactType.TYPE_WORK);
			types.add(ContactType.TYPE_OTHER);
			types.add(ContactType.TYPE_MOBILE);
			types.add(ContactType.TYPE_PAGER);
		}
		else if (category.matchesCategory(ContactCategory.CATEGORY_OTHER))
		{
			types.add(ContactType.TYPE_NOTE);
			types.add(ContactType.TYPE_BIRTHDAY);
		}
		else if (category.matchesCategory(ContactCategory.CATEGORY_ORGANIZATION))
		{
			types.add(ContactType.TYPE_WORK);
			types.add(ContactType.TYPE_OTHER);
		}
		else if (category.matchesCategory(ContactCategory.CATEGORY_ADDRESS)
				|| category.matchesCategory(ContactCategory.CATEGORY_EMAIL))
		{
			types.add(ContactType.TYPE_HOME);
			types.add(ContactType.TYPE_WORK);
			types.add(ContactType.TYPE_OTHER);
		}
		else if (category.matchesCategory(ContactCategory.CATEGORY_FAX))
		{
			types.add(ContactType.TYPE_HOME);
			types.add(ContactType.TYPE_WORK);
		}
		else if (category.matchesCategory(ContactCategory.CATEGORY_URL))
		{
			types.add(ContactType.TYPE_PERSONAL);
			types.add(ContactType.TYPE_WORK);
		}

		return types;
	}

	/**
	 * Replaces the shared static map on every call, keyed by localized label in typesForCategory
	 * order; if two types resolve to the same label text, only the later one is kept.
	 */
	public static Map typesByLabel(ContactField field)
	{
		typeByLabel = new LinkedHashMap();

		List types = typesForCategory(field.category);
		for (int i = 0; i < types.size(); i++)
		{
			typeByLabel.put(Utils.getStringResource(appContext,
					((ContactType) types.get(i)).getKey()), (ContactType) types
					.get(i));
		}

		return typeByLabel;
	}

	/**
	 * Address example: "a;b;c;d;e;f;g" becomes "b c\nd, e f\ng". parts[0] is shown only when there
	 * is a single part. split drops trailing empty strings, so "x;y;z;;" has 3 parts.
	 */
	private String formatValue(String value)
	{
		String tmpValue = "";

		if (this.category.matchesCategory(ContactCategory.CATEGORY_ADDRESS))
		{
			// Address parts are separated by ';'
			String[] parts = value.split(";");

			if (parts.length == 1)
			{
				tmpValue = parts[0];
			}

			if (parts.length == 2)
			{
				tmpValue += parts[1].trim();
			}

			if (parts.length > 2)
			{
				tmpValue += parts[1].trim() + " " + parts[2].trim();
			}

			if (parts.length > 3)
			{
				tmpValue += "\n" + parts[3].trim();
			}

			if (parts.length > 4)
			{
				tmpValue += ", " + parts[4].trim();
			}

			if (parts.length > 5)
			{
				tmpValue += " " + parts[5].trim();
			}

			if (parts.length > 6)
			{
				tmpValue += "\n" + parts[6].trim();
			}
		}
		else if (this.category
				.matchesCategory(ContactCategory.CATEGORY_ORGANIZATION))
		{
			String[] parts = value.split(";");

			if (parts.length == 1)
			{
				tmpValue = parts[0];
			}
			// Organization example: "Acme;Sales" gives "Acme - Sales"; if either side is blank,
			// only the other side is shown.
			if (parts.length >= 2)
			{
				if (parts[0].trim().equals(""))
				{
					tmpValue += parts[1].trim();
				}
				else if (parts[1].trim().equals(""))
				{
					tmpValue += parts[0].trim();
				}
				else
				{
					tmpValue += parts[0].trim() + " - " + parts[1].trim();
				}
			}
		}
		else if (this.type.matchesType(ContactType.TYPE_BIRTHDAY))
		{
			// yyyy-mm-dd is shown as mm/dd/yyyy
			String[] parts = value.split("-");

			// A value with no '-' is shown unchanged.
			if (parts.length == 1)
			{
				tmpValue = parts[0];
			}
			if (parts.length >= 3)
			{
				tmpValue += parts[1].trim() + "/" + parts[2].trim() + "/"
					+ parts[0].trim();
			}
		}
		else
		{
			tmpValue = value;
		}

		return tmpValue;
	}

	public final String getLabel()
	{
		return label;
	}

	/**
	 * The label is taken as given and is not looked up again from the type.
	 */
	public final void setTypeAndLabel(ContactType type, String label)
	{
		this.type = type;
		this.label = label;
	}

	/**
	 * Use this instead of assigning value directly, so displayValue stays in step with value.
	 */
	public final void setValue(String value)
	{
		this.value = value;
		this.displayValue = formatValue(value);
	}

	public final ContactCategory getCategory()
	{
		return category;
	}

	public final ContactType getType()
	{
		return type;
	}

	public final String getValue()
	{
		return value;
	}

	public final String getDisplayValue()
	{
		return displayValue;
	}

	public final int getId()
	{
		return id;
	}
}
