/*
 * Handles the two buttons of the add-contact screen: validate shows a progress dialog titled with
 * the contact's name and saves on a background thread, while dismiss closes the screen.
 */
package com.garvofen.att.codescanner.screen;

import android.app.ProgressDialog;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.ContactField;

import java.util.List;

final class ContactActionListener implements View.OnClickListener {

    ContactActionListener(ScreenAddContact screenaddcontact)
    {
        contact = screenaddcontact;
    }

    @Override
    public final void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.screen_contact_validate_button: 
            String name = "";
            // Keeps the display value of the last field that is both main category and name type;
            // if none matches, the dialog title stays empty.
            for(ContactField contactfield : (List<ContactField>)contact.mainFields)
            {
                if(contactfield.getCategory().equals("contact_category_main") && contactfield.getType().equals("contact_type_name"))
                    name = contactfield.getDisplayValue();
            }
            ProgressDialog progressdialog = ProgressDialog.show(contact, name, "Saving Contact.Please wait...");
            (new Thread(new SaveContactRunner(this, progressdialog))).start();
            break;

        case R.id.screen_contact_dismiss_button: 
            contact.finish();
            break;

        default:
            break;
        }
    }

    final ScreenAddContact contact;
}
