/*
 * Edits one ContactField passed in the launching intent and returns it, changed, through that same
 * intent as the activity result. onCreate reads the field, builds an optional type spinner from
 * its category's label-to-type map, and then calls displayForm. displayForm picks a layout: a date
 * picker for birthdays, six inputs for addresses, two for organizations, or a single input
 * otherwise. The load methods split the stored value by ';' or '-', and when validate is pressed
 * the getRaw methods rebuild it in the same shape. Every view field is bound in onCreate, and
 * displayForm and the load methods need them bound before they run.
 */
package com.garvofen.one.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvenia.sdk.premium.contact.ContactField;
import com.ralvenia.sdk.premium.contact.ContactField.ContactType;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScreenAddContactEdit extends ActivityBase {

	/**
	 * Values passed to EditText.setInputType for each kind of field; classic and uri hold the same
	 * value, so URL inputs get the same setting as plain text.
	 */
	private static final int inputType_classic = 196624;

	private static final int inputType_address = 196721;

	private static final int inputType_name = 196704;

	private static final int inputType_uri = 196624;

	private static final int inputType_mail = 196640;

	private static final int inputType_phone = 65539;

	/**
	 * The field being edited, read from the "contact_extra_field" extra; validate overwrites its
	 * value and returns this same object in the result intent.
	 */
	private ContactField contactField;

	private Spinner spinnerType;
	private LinearLayout spinnerTypeLayout;

	private InputMethodManager inputManager;

	/**
	 * Maps each spinner label to its ContactType, and onCreate replaces it with the mapping for
	 * the field's category. An empty map means no spinner is shown and spinnerType is never
	 * assigned, which is why the validate handler checks the size before reading the spinner.
	 */
	private Map<String, ContactType> spinnerRelations = new LinkedHashMap<String, ContactType>();

	/* view */
	private TextView title;
	private EditText data1;
	private TextView label1;

	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private LinearLayout layout5;
	private LinearLayout layout6;

	private TextView label2;
	private TextView label3;
	private TextView label4;
	private TextView label5;
	private TextView label6;

	private EditText data2;
	private EditText data3;
	private EditText data4;
	private EditText data5;
	private EditText data6;

	private LinearLayout layoutPicker;
	private DatePicker dataPicker;

	private Button buttonValidate;
	private Button buttonDismiss;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		Intent parameters;

		// The layout and every view lookup sit inside this check, so without extras no content
		// view is set at all.
		if ((parameters = getIntent()).getExtras() != null) {

			contactField = (ContactField) parameters.getExtras().get("contact_extra_field");

			setContentView(R.layout.screen_add_contact_edit);

			/* set up validate and dismiss button */
			buttonValidate = (Button) findViewById(R.id.screen_contact_edit_validate_button);
			buttonDismiss = (Button) findViewById(R.id.screen_contact_edit_dismiss_button);

			buttonValidate.setOnClickListener(buttonHandler);
			buttonDismiss.setOnClickListener(buttonHandler);

			/* spinner */
			spinnerTypeLayout = (LinearLayout) findViewById(R.id.screen_contact_edit_spinnerlayout);
			spinnerRelations = ContactField.getMappingType(contactField.getCategory());
			// p ends as the position of the field's current type in the map's iteration order.
			// Keys and values iterate in the same order, so p also indexes the matching label in
			// the adapter built from keySet; for example, values [HOME, WORK, OTHER] with type
			// WORK stop the loop at p = 1.
			int p = 0;
			if (spinnerRelations.size() != 0) {
				for (ContactType typeContact : spinnerRelations.values()) {
					if (typeContact.equals(contactField.getType())) {
						break;
					} else {
						p++;
					}
				}

				spinnerTypeLayout.setVisibility(View.VISIBLE);

				spinnerType = (Spinner) findViewById(R.id.screen_contact_edit_spinnertype);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerRelations.keySet().toArray(new String[spinnerRelations.size()]));
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinnerType.setAdapter(adapter);
				spinnerType.setSelection(p);
				spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Reads the label from the selected row view, maps it back to a
						// ContactType, and rebuilds the form for that type.
						String result = ((TextView) view).getText().toString();
						displayForm(spinnerRelations.get(result));
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});
			} else {
				spinnerTypeLayout.setVisibility(View.GONE);
			}

			title = (TextView) findViewById(R.id.screen_contact_type_title);

			label1 = (TextView) findViewById(R.id.screen_contact_edit_label1);

			data1 = (EditText) findViewById(R.id.screen_contact_edit_data1);

			layout2 = (LinearLayout) findViewById(R.id.screen_contact_edit_layout2);

			layout3 = (LinearLayout) findViewById(R.id.screen_contact_edit_layout3);

			layout4 = (LinearLayout) findViewById(R.id.screen_contact_edit_layout4);

			layout5 = (LinearLayout) findViewById(R.id.screen_contact_edit_layout5);

			layout6 = (LinearLayout) findViewById(R.id.screen_contact_edit_layout6);

			label2 = (TextView) findViewById(R.id.screen_contact_edit_label2);

			label3 = (TextView) findViewById(R.id.screen_contact_edit_label3);

			label4 = (TextView) findViewById(R.id.screen_contact_edit_label4);

			label5 = (TextView) findViewById(R.id.screen_contact_edit_label5);

			label6 = (TextView) findViewById(R.id.screen_contact_edit_label6);

			data2 = (EditText) findViewById(R.id.screen_contact_edit_data2);

			data3 = (EditText) findViewById(R.id.screen_contact_edit_data3);

			data4 = (EditText) findViewById(R.id.screen_contact_edit_data4);

			data5 = (EditText) findViewById(R.id.screen_contact_edit_data5);

			data6 = (EditText) findViewById(R.id.screen_contact_edit_data6);

			layoutPicker = (LinearLayout) findViewById(R.id.screen_contact_edit_layoutPicker);

			dataPicker = (DatePicker) findViewById(R.id.screen_contact_edit_dataPicker);

			title.setText(SdkUtils.getRessourceStringFromTag(this, contactField.getCategory().value));
			displayForm(contactField.getType());

		}
	}

	/**
	 * Puts the form in its single-input state: only label1 and data1 are visible, data1 holds the
	 * stored value, the other inputs are emptied, and every input gets the classic type.
	 * displayForm calls this first and then overrides label1's text and data1's type, so the order
	 * matters.
	 */
	private void resetFields() {
		layoutPicker.setVisibility(View.GONE);

		label1.setVisibility(View.VISIBLE);
		data1.setVisibility(View.VISIBLE);

		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);
		layout6.setVisibility(View.GONE);

		data1.setText(contactField.getValue());
		label1.setText(getResources().getString(R.string.contact_edit_value));

		/* clear value */
		data2.setText("");
		data3.setText("");
		data4.setText("");
		data5.setText("");
		data6.setText("");

		/* clean inputType */
		data1.setInputType(inputType_classic);
		data2.setInputType(inputType_classic);
		data3.setInputType(inputType_classic);
		data4.setInputType(inputType_classic);
		data5.setInputType(inputType_classic);
		data6.setInputType(inputType_classic);

	}

	/* method to load birthday */
	private void loadBirthday() {
		// Expects year-month-day separated by '-': "1990-07-15" gives 1990, 7 and 15, and because
		// DatePicker months start at zero, 7 becomes 6. A value with fewer than three parts leaves
		// the picker's current date, and a non-numeric part throws NumberFormatException.
		String[] birthday = contactField.getValue().split("-");
		if (birthday.length >= 3) {
			dataPicker.updateDate(Integer.valueOf(birthday[0]), (Integer.valueOf(birthday[1]) - 1), Integer.valueOf(birthday[2]));
		}

		layoutPicker.setVisibility(View.VISIBLE);

		label1.setVisibility(View.GONE);
		data1.setVisibility(View.GONE);

		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);
		layout6.setVisibility(View.GONE);
	}

	/* method to load organization */
	private void loadOrganization() {
		// Stored as company;title: "Acme;CTO" puts Acme in data1 and CTO in data2. Without a ';'
		// only data1 is filled, replacing the whole raw value that resetFields put there.
		String[] organization = contactField.getValue().split(";", -1);

		data1.setText(organization[0]);
		if (organization.length > 1) {
			data2.setText(organization[1]);
		}

		label1.setText(getResources().getString(R.string.contact_type_company));
		label2.setText(getResources().getString(R.string.contact_type_title));

		data1.setInputType(inputType_classic);
		data2.setInputType(inputType_classic);

		label1.setVisibility(View.VISIBLE);
		data1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.VISIBLE);
	}

	/* method to load address */
	private void loadAddress() {
		// Sets visibility and input types itself because this path does not call resetFields.
		layoutPicker.setVisibility(View.GONE);

		label1.setVisibility(View.VISIBLE);
		data1.setVisibility(View.VISIBLE);

		data1.setInputType(inputType_address);
		data2.setInputType(inputType_address);
		data3.setInputType(inputType_address);
		data4.setInputType(inputType_address);
		data5.setInputType(inputType_address);
		data6.setInputType(inputType_address);

		layout2.setVisibility(View.VISIBLE);
		layout3.setVisibility(View.VISIBLE);
		layout4.setVisibility(View.VISIBLE);
		layout5.setVisibility(View.VISIBLE);
		layout6.setVisibility(View.VISIBLE);

		label1.setText(getResources().getString(R.string.contact_pobox));
		label2.setText(getResources().getString(R.string.contact_street));
		label3.setText(getResources().getString(R.string.contact_city));
		label4.setText(getResources().getString(R.string.contact_state));
		label5.setText(getResources().getString(R.string.contact_postcode));
		label6.setText(getResources().getString(R.string.contact_country));

		// The stored form starts with an empty slot, matching getRawAddress. For example, ";PO
		// 12;Main St;Town;ST;12345;US" splits into seven parts with index 0 empty, so data1 to
		// data6 take indexes 1 to 6. A value with no ';' is a single part and goes whole into
		// data1. String.split drops trailing empty parts, so blank trailing fields yield fewer
		// parts and the later inputs stay empty.
		String[] temp = unFormat(contactField.getValue());

		if (temp.length == 1) {
			data1.setText(temp[0].trim());
		} else {
			if (temp.length >= 1) {
				data1.setText(temp[1].trim());
			}

			if (temp.length > 2) {
				data2.setText(temp[2].trim());
			}

			if (temp.length > 3) {
				data3.setText(temp[3].trim());
			}

			if (temp.length > 4) {
				data4.setText(temp[4].trim());
			}

			if (temp.length > 5) {
				data5.setText(temp[5].trim());
			}

			if (temp.length > 6) {
				data6.setText(temp[6].trim());
			}
		}
	}

	/* main loader method */
	private void displayForm(ContactType type) {

		// getCurrentFocus returns null when no view has focus, which makes this line throw; any
		// failure is ignored so the form still rebuilds.
		try {
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Throwable exception) {
		}

		data1.setText("");
		data2.setText("");
		data3.setText("");
		data4.setText("");
		data5.setText("");
		data6.setText("");

		// The category is tested before the type, so an address field always gets the address form
		// whatever the spinner shows. Birthday is chosen by the type passed in; organization,
		// phone, fax, email and URL are chosen by category.
		if (contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_ADDRESS)) {
			loadAddress();
		} else {
			if (type.equals(ContactField.ContactType.TYPE_BIRTHDAY)) {
				loadBirthday();
			} else if (contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_ORGANIZATION)) {
				resetFields();
				loadOrganization();
			} else if (type.equals(ContactField.ContactType.TYPE_FIRSTNAME)) {
				resetFields();
				label1.setText(getResources().getString(R.string.contact_type_firstname));
				data1.setInputType(inputType_name);
				spinnerTypeLayout.setVisibility(View.GONE);
			} else if (type.equals(ContactField.ContactType.TYPE_LASTNAME)) {
				resetFields();
				label1.setText(getResources().getString(R.string.contact_type_lastname));
				data1.setInputType(inputType_name);
				spinnerTypeLayout.setVisibility(View.GONE);
			} else if (contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_PHONE) || contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_FAX)) {
				resetFields();
				label1.setText(getResources().getString(R.string.contact_number));
				data1.setInputType(inputType_phone);
			} else if (contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_EMAIL)) {
				resetFields();
				label1.setText(getResources().getString(R.string.contact_category_address));
				data1.setInputType(inputType_mail);
			} else if (contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_URL)) {
				resetFields();
				label1.setText(getResources().getString(R.string.contact_category_address));
				data1.setInputType(inputType_uri);
			} else {
				resetFields();
			}
		}
	}

	private String[] unFormat(String adress) {
		return adress.split(";");
	}

	/**
	 * Inverse of loadOrganization: data1 "Acme" and an empty data2 give "Acme;".
	 */
	private String getRawOrganization() {
		String temp = "";
		temp += data1.getText().toString() + ";";
		temp += data2.getText().toString() + "";
		return temp;
	}

	/**
	 * A leading ';' and then the six inputs joined by ';' give seven slots with an empty first
	 * one, e.g. ";;Main St;Town;;12345;" when PO box, state and country are blank.
	 */
	private String getRawAddress() {
		/* lets aggregate the member */
		String temp = "";
		temp += ";" + data1.getText().toString() + ";" + data2.getText().toString() + ";" + data3.getText().toString() + ";" + data4.getText().toString() + ";" + data5.getText().toString() + ";"
				+ data6.getText().toString();
		return temp;
	}

	/**
	 * DatePicker months are zero-based, so one is added, and months and days below 10 get a leading
	 * zero: year 1990, month index 6 and day 5 give "1990-07-05", the shape loadBirthday reads back.
	 */
	private String getRawBirthday() {
		String temp = "";
		int mYear = dataPicker.getYear();
		int mMonth = dataPicker.getMonth() + 1;
		String sMonth = (mMonth < 10) ? "0" + mMonth : mMonth + "";
		int mDay = dataPicker.getDayOfMonth();
		String sDay = (mDay < 10) ? "0" + mDay : mDay + "";

		temp += mYear + "-" + sMonth + "-" + sDay;
		return temp;
	}

	/* buttonHandler */

	private View.OnClickListener buttonHandler = new View.OnClickListener() {
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.screen_contact_edit_validate_button: {
				/* add contact to the list */
				AppConfig.sendCapptainEvent("screen_add_contact_edit_validate_button");
				String value = "";
				// The selected label sets the type before serializing, so the birthday test below
				// follows the user's spinner choice.
				if (spinnerRelations.size() > 0) {
					value = spinnerType.getSelectedItem().toString();
					contactField.setType(spinnerRelations.get(value), value);
				}

				// Serialization follows displayForm's order: address and organization by category,
				// then birthday by type, and otherwise data1's text as typed.
				if (contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_ADDRESS)) {
					contactField.setValue(getRawAddress());
				} else {
					if (contactField.getCategory().equals(ContactField.ContactCategory.CATEGORY_ORGANIZATION)) {
						contactField.setValue(getRawOrganization());
					} else {

						if (contactField.getType().equals(ContactField.ContactType.TYPE_BIRTHDAY)) {
							String birthday = getRawBirthday();
							contactField.setValue(birthday);
						} else {
							contactField.setValue(data1.getText().toString());
						}
					}
				}

				// The launching intent is reused as the result, with the edited field put back
				// under the same extra key.
				Intent parameters = getIntent();
				parameters.putExtra("contact_extra_field", contactField);
				setResult(Activity.RESULT_OK, parameters);

				finish();
				break;
			}

			// Finishing without setResult leaves the result at RESULT_CANCELED, so the caller gets
			// no edited field.
			case R.id.screen_contact_edit_dismiss_button: {
				/* simply exit */
				AppConfig.sendCapptainEvent("screen_add_contact_edit_cancel_button");
				finish();
				break;
			}
			}

		}
	};

}
