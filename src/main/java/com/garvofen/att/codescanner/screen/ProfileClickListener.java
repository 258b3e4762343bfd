/*
 * Handles the profile screen's buttons: saving or skipping the profile, opening the terms, and
 * switching between the intro, form and explanation panels. Saving goes through
 * screen.saveProfile, whose result picks the follow-up: 0 shows success and leaves through
 * navigateAfterSave, 1 and -1 show a dialog, and anything else shows a database error toast.
 */
package com.garvofen.att.codescanner.screen;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.SimpleDialog;

	final class ProfileClickListener implements View.OnClickListener {

		final ScreenProfile screen;
		
		ProfileClickListener(ScreenProfile profile) {
			this.screen = profile;
		}

		@Override
		public final void onClick(View b) {

			int result;
			
			switch (b.getId()) {

			case R.id.screen_profile_form_cancel_button:
				// Outside edit mode, cancel still saves an empty profile with activation "off" and
				// leaves only if that save returns 0; in edit mode it just closes.
				if (!screen.editMode) {
					
					result = screen.saveProfile("", "", "", "off");

					if (result == 0) {
						ScreenProfile.navigateAfterSave(screen);
						screen.finish();
					}
					
				} else
					screen.finish();
				break;

			case R.id.screen_profile_form_save_button:
				
				// Gender stays "" when neither radio button is checked.
				String gender = "";
				
				if (screen.maleButton.isChecked())
					gender = "male";
				else if (screen.femaleButton.isChecked())
					gender = "female";
				
				String age = "";
				
				try {
					// The age is baseYear minus the selected year option, found by its text in
					// yearOptions; a base of 50 with an option of "20" gives "30", and a
					// non-numeric option gives an empty age.
					age = 
						String.valueOf(
								screen.baseYear
									- Integer.valueOf(
											screen.yearOptions[
													ScreenProfile.indexOf(
														screen.ageSpinner.getSelectedItem()
																.toString()
																, screen.yearOptions)]));
				} catch (NumberFormatException ne) {
					age = "";
				}
				
				result = screen.saveProfile(
						screen.zipCodeField.getText().toString()
						, age
						, gender
						, screen.activateCheckBox.isChecked() ? "on" : "off");

				if (result == 0) {

					Toast.makeText(
					screen.context
					, screen.resources.getString(R.string.profile_save_successful)
					, Toast.LENGTH_LONG)
					.show();

					ScreenProfile.navigateAfterSave(screen);
					screen.finish();

				} else if (result == 1) {

					SimpleDialog dialog = new SimpleDialog(screen.activity);

					// The dismiss listener takes no action, so closing this dialog leaves the user
					// on the form.
					dialog.setOnDismissListener(new EmptyDismissListener(this));

					dialog.showDialog(R.layout.dialog_simple, 0, "", screen.resources
									.getString(R.string.profile_below_13), 14);

					dialog.show();

				} else if (result == -1) {

					SimpleDialog dialog = new SimpleDialog(screen.activity);
					dialog.showDialog(R.layout.dialog_simple, 0, "", screen.resources
									.getString(R.string.profile_zipcode_not_valid), 15);

					dialog.show();

				} else
					Toast.makeText(
						screen.context
						, screen.resources.getString(R.string.profile_error_database)
						, Toast.LENGTH_LONG)
						.show();

				break;

			case R.id.screen_profile_why_activate_view_terms:
				Intent terms = new Intent(screen.context, ScreenTermsAndConditions.class);
				terms.putExtra("load", true);
				// Request code 1 marks the terms screen's result when it returns here.
				screen.startActivityForResult(terms, 1);
				break;

			case R.id.screen_profile_information_continue_button:
				screen.informationLayout.setVisibility(View.GONE);
				screen.formScrollView.setVisibility(View.VISIBLE);
				break;

			case R.id.screen_profile_information_skip_button:

				SimpleDialog dialog = new SimpleDialog(screen.activity);

				dialog.setOnDismissListener(new ProfileSkipDismissListener(this));

				dialog.showDialog(R.layout.dialog_simple, 0, "", screen.resources
								.getString(R.string.profile_skip), 16);

				dialog.show();

				break;

			case R.id.screen_profile_menu_back_button:
				// Back from the explanation panel returns to the form and toggles the menu instead
				// of leaving the screen.
				if (screen.whyActivateLayout.getVisibility() == View.VISIBLE) {
					screen.whyActivateLayout.setVisibility(View.GONE);
					screen.formScrollView.setVisibility(View.VISIBLE);
					screen.toggleMenu();
				} else
					screen.finish();
				break;

			case R.id.screen_profile_menu_exit_button:
				screen.finish();
				break;

			case R.id.screen_profile_form_why_activate_button:
				screen.formScrollView.setVisibility(View.GONE);
				screen.informationLayout.setVisibility(View.GONE);
				screen.whyActivateLayout.setVisibility(View.VISIBLE);
				break;
			}

		}

	}
