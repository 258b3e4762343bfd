package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garvofen.att.codescanner.R;

/**
 * Handles the validate and dismiss buttons of the contact edit screen.
 */
final class ValidateClickListener implements View.OnClickListener {

	/**
	 * The screen tied to that listener
	 */
	final ScreenAddContactEdit screen;
	
	/**
	 * Constructs the listener with the passed screen
	 */
	ValidateClickListener(ScreenAddContactEdit screenAddContactEdit) {
		super();
		
		this.screen = screenAddContactEdit;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void onClick(final View v) {
		// Validate falls through into dismiss, so both end in finish(). Any other id does nothing.
		switch (v.getId())
		{
			case com.garvofen.att.codescanner.R.id.screen_contact_edit_validate_button:	{
				// With no spinner entries, the field keeps its type and label. Otherwise the
				// selected label is mapped to its type through spinnerValues.
				if (this.screen.spinnerValues.size() > 0)
				{
					final String typeValue = this.screen.typeSpinner.getSelectedItem().toString();
					this.screen.contactField.setTypeAndLabel((String) this.screen.spinnerValues.get(typeValue), typeValue);
				}
				
				// and if address we need to rebuild the string
				if (this.screen.contactField.getCategory().equals("contact_category_address")) {
					this.screen.contactField.setValue(ScreenAddContactEdit.buildAddressValue(this.screen));
				}
				// we need to adapt distinguish the case of the birthday
				else if (this.screen.contactField.getCategory().equals("contact_category_main") // we indeed have a contact category field
							&& this.screen.contactField.getType().equals("contact_type_birthday")) // the type of the contact is a birthday
				{
					// and update its values
					final int year = this.screen.datePicker.getYear();
					// DatePicker months start at 0, so June (5) becomes "06". The day is
					// padded the same way: 7 June 2001 gives "2001-06-07".
					final int monthValue = this.screen.datePicker.getMonth() + 1;
					final String month = monthValue < 10 ? "0" + monthValue : "" + monthValue;
					final int dayValue = this.screen.datePicker.getDayOfMonth();
					final String day = dayValue < 10 ? "0" + dayValue : "" + dayValue;
					final String buildValue = year +"-"+ month +"-"+ day; 
					
					// and update the contact value
					this.screen.contactField.setValue(buildValue);
				}
				// default
				else this.screen.contactField.setValue(this.screen.data1.getText().toString());
				
				// in all cases we return the contact to the previous screen
				final Intent returnIntent = this.screen.getIntent();
				
				// The edited field goes back with RESULT_OK under the key "contactField".
				returnIntent.putExtra("contactField", this.screen.contactField);
				
				this.screen.setResult(Activity.RESULT_OK, returnIntent);
				
				// no break statement, we have two cases in the same piece of code
			}
			// dismiss button is always executed
			case com.garvofen.att.codescanner.R.id.screen_contact_edit_dismiss_button: {
				// and we finish the activity
				this.screen.finish();
				
				break;
			}
		}
	}
}
