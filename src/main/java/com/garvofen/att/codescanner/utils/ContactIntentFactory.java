package com.garvofen.att.codescanner.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garvofen.att.codescanner.parsing.VCardParser;

public abstract class ContactIntentFactory {
	public abstract Intent createContactIntent(ContentResolver resolver, VCardParser parser);

	/**
	 * Created on the first call and reused. Only the first call's context is kept.
	 */
	private static ContactIntentFactory instance;

	public static ContactIntentFactory getInstance(Context context)
	{
		if (instance == null)
		{
			// API levels below 5 use the older Contacts provider; ContactsContract exists from
			// level 5.
			int sdkNumber = Integer.parseInt(Build.VERSION.SDK);
			if (sdkNumber < 5) {// 1.6
				instance = new LegacyContactIntentFactory();
			}
			else
			{
				instance = new ContactIntentHandler(context);
			}
		}
		return instance;
	}

}
