/*
 * Click handler that opens ScreenAddContactEdit for one contact field, passing the field as an
 * extra and requesting a result with code 3 from the adapter's screen.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;

import com.garvofen.att.codescanner.utils.ContactField;

final class EditContactClickListener implements View.OnClickListener {
	
	/**
	 * The contact field
	 */
	private final ContactField contactField; 
		
	/**
	 * The adapter
	 */
	final ContactListAdapter adapter;
	
	EditContactClickListener(ContactListAdapter adapter, ContactField contactField) {
		this.adapter = adapter;
		this.contactField = contactField;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void onClick(final View view) {
		final Intent addPage = new Intent(this.adapter.screen, ScreenAddContactEdit.class);
		addPage.putExtra("contact_extra_field", this.contactField); 
		// Any failure to start the screen is swallowed, so the click then does nothing.
		try {
			this.adapter.screen.startActivityForResult(addPage, 3);
		} catch (final Throwable t) {
		}
	}
}
