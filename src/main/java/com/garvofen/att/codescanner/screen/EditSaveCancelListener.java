package com.garvofen.att.codescanner.screen;

import android.view.View;

import com.garvofen.att.codescanner.DatabaseAccess;
import com.garvofen.att.codescanner.DatabaseAccessProvider;
import com.garvofen.att.codescanner.R;

/**
 * Handles the save and cancel buttons of the edit screen.
 */
final class EditSaveCancelListener implements View.OnClickListener {
	
	final ScreenEdit screen;
	
	EditSaveCancelListener(ScreenEdit screenEdit) {
		this.screen = screenEdit;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void onClick(final View v) {
		switch (v.getId()) {
			// Save writes the title and sets user_edited to "true" for row itemId in table item.
			// It then falls through so the screen closes as on cancel.
			case R.id.screen_edit_body_save_button: {
				final DatabaseAccess access = DatabaseAccessProvider.getInstance(this.screen.appContext);
				
				// we update the value 
				access.updateWhere(this.screen.nameEdit.getText().toString(), "product_title", this.screen.itemId, "_id", "item");
				// and the user edited
				access.updateWhere("true", "user_edited", this.screen.itemId, "_id", "item");
				
				// Released only after both updates have run.
				DatabaseAccess.release();
				
				// no break here, we first save back the value and then close the screen 
			}
			case R.id.screen_edit_body_cancel_button: {
				this.screen.finish();
				
				break;
			}
		}
	}
}
