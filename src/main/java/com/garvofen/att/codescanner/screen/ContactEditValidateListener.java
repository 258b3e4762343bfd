/*
 * Handles the validate and dismiss buttons of ScreenAddContactEdit. Validate copies the chosen
 * type and the entered text into the screen's contact field, writes the field back into the
 * launching intent, sets the result and closes the screen. Dismiss only closes it, and sets no
 * result here.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.ContactCategory;
import com.garvofen.att.codescanner.utils.ContactType;

final class ContactEditValidateListener implements View.OnClickListener {
    final ScreenAddContactEdit screen;

    ContactEditValidateListener(final ScreenAddContactEdit screen) {
        this.screen = screen;
    }
    
    
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen_contact_edit_validate_button:
                // When the category offers no types there is no spinner choice to read, so the
                // field keeps its current type and label.
                if (screen.contactTypes.size() > 0) {
                    // The spinner's display text serves both as the key into contactTypes and as
                    // the label stored with the type.
                    String s = screen.typeSpinner.getSelectedItem().toString();
                    screen.contactData.setTypeAndLabel((ContactType)screen.contactTypes.get(s), s);
                }
                
                // Address and organization fields, and fields typed as birthday, are assembled by
                // helper methods on the screen from several inputs. Any other field takes the text
                // of data1 alone.
                if (screen.contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_ADDRESS)) {
                    screen.contactData.setValue(ScreenAddContactEdit.addressValue(screen));
                } else if (screen.contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_ORGANIZATION)) {
                    screen.contactData.setValue(ScreenAddContactEdit.organizationValue(screen));
                } else if (screen.contactData.getType().matchesType(ContactType.TYPE_BIRTHDAY)) {
                    String str = ScreenAddContactEdit.birthdayValue(screen);
                    screen.contactData.setValue(str);
                } else {
                    screen.contactData.setValue(screen.data1.getText().toString());
                }
    
                final Intent intent = screen.getIntent();
                intent.putExtra("contact_extra_field", screen.contactData);
                // -1 is Activity.RESULT_OK, so the caller receives the edited field.
                screen.setResult(-1, intent);
                // falls through to close the screen
            case R.id.screen_contact_edit_dismiss_button:
                screen.finish();
                break;
        }
    }
}
