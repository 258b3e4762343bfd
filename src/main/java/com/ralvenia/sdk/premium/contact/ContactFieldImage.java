/*
 * ContactFieldImage is the contact's picture: a ContactField of category MAIN and type IMAGE with
 * an empty text value, carrying the bitmap. Bitmap is not serializable, so the bitmap is left out
 * of the serialized form.
 */
package com.ralvenia.sdk.premium.contact;

import android.content.Context;
import android.graphics.Bitmap;

public class ContactFieldImage extends ContactField {

	private static final long serialVersionUID = 4218950133867402231L;
	private transient Bitmap bitmap;

	public ContactFieldImage(Context context, Bitmap bitmap) {
		super(context, ContactCategory.CATEGORY_MAIN, ContactType.TYPE_IMAGE, "");
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
