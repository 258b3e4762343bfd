/*
 * Routes clicks on the add-contact screen by view id. The dismiss button closes the screen, and
 * the picture row offers four picture sources in a dialog. The validate button saves the contact
 * on a new thread behind a progress dialog titled with the contact's name, and the two name rows
 * open the field editor. Clicks on any other id do nothing.
 */
package com.garvofen.att.codescanner.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.ContactCategory;
import com.garvofen.att.codescanner.utils.ContactField;
import com.garvofen.att.codescanner.utils.ContactType;

import java.util.List;

final class ScreenAddContactClickListener implements View.OnClickListener {
  final ScreenAddContact contactScreen;
  
  ScreenAddContactClickListener(ScreenAddContact contact) {
    super();
    contactScreen = contact;
  }

  @Override
  public final void onClick(View v) {

      switch (v.getId()) {
          case R.id.screen_contact_dismiss_button:
              contactScreen.finish();
              break;
          case R.id.row_contact_image:
              // create new image for contact

              final CharSequence[] items = {
                      contactScreen.getResources().getString(R.string.contact_take_from_camera),
                      contactScreen.getResources().getString(R.string.contact_take_from_gallery),
                      contactScreen.getResources().getString(R.string.contact_take_from_default),
                      contactScreen.getResources().getString(R.string.contact_take_from_void)
              };

              AlertDialog.Builder builder = new AlertDialog.Builder(contactScreen);
              builder.setIcon(android.R.drawable.ic_menu_camera);
              builder.setTitle(contactScreen.getResources().getString(R.string.contact_choose));
              // AddContactOptionListener receives the tapped index, 0 to 3 in the order of the
              // items array, so the array order defines the indexes it sees.
              builder.setItems(items, new AddContactOptionListener(this));
              builder.create().show();

              break;
          case R.id.screen_contact_validate_button:
              String name = "";

              // Only main-category fields are scanned. For example, fields Ann (first name) then
              // Lee (last name) give the title "Ann Lee", because the first name sets name and the
              // last name is appended.
              for (ContactField f : (List<ContactField>) (List) contactScreen.fieldsByCategory.get(ContactCategory.CATEGORY_MAIN)) {
                  if (f.getCategory().matchesCategory(ContactCategory.CATEGORY_MAIN)) {
                      if (f.getType().matchesType(ContactType.TYPE_FIRSTNAME)) {
                          name = f.getDisplayValue() + " ";
                      } else if (f.getType().matchesType(ContactType.TYPE_LASTNAME)) {
                          name += f.getDisplayValue();
                      }
                  }
              }

              // save contact on background thread with progress update
              ProgressDialog progress = ProgressDialog.show(
                      contactScreen,
                      name,
                      contactScreen.getResources().getString(R.string.contact_saving_contact));

              // The save runs on a new thread so the click returns at once; the dialog is handed
              // to LoadContactTask and is not closed here.
              Thread thread = new Thread(new LoadContactTask(this, progress));
              thread.start();

              break;
          case R.id.row_contact_edit_first_name:
          case R.id.row_contact_edit_last_name:

              // Both name rows carry their ContactField as the view tag.
              ContactField contactField = (ContactField) v.getTag();

              Intent edit = new Intent(contactScreen, ScreenAddContactEdit.class);
              edit.putExtra("contact_extra_field", contactField);
              edit.putExtra("contact_extra_position", -1);

              try {
                  // The edit result returns to the screen with request code 3; any Throwable from
                  // starting the activity is ignored.
                  contactScreen.startActivityForResult(edit, 3);
              } catch (Throwable t) {
                  // should not occur
              }

              break;
      }
  }
}
