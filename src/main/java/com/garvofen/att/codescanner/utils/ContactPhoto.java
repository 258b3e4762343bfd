package com.garvofen.att.codescanner.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * Contact field that also carries a picture.
 */
public final class ContactPhoto extends ContactField
{
	private SoftReference bitmapRef;

	public ContactPhoto(Context context, ContactCategory category,
			ContactType type, String value)
	{
		super(context, category, type, value);
	}

	public final void setBitmap(Bitmap bitmap)
	{
		// A soft reference can be cleared under memory pressure; getBitmap then returns null.
		bitmapRef = new SoftReference(bitmap);
		// Clearing the value also makes displayValue "".
		setValue("");
	}

	public final Bitmap getBitmap()
	{
		return bitmapRef == null ? null : (Bitmap) bitmapRef.get();
	}
}
