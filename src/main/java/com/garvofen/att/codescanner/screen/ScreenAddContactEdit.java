/*
 * Lets the user edit one contact field that arrives in the launching intent, rebuilding a form to
 * suit that field: up to six labelled text rows, a date picker and an optional type spinner.
 * onCreate reads the ContactField extra, fills the spinner from ContactField.typesByLabel and
 * preselects the field's current type, links every view, then calls bindContactType.
 * bindContactType chooses one layout per category or type and splits the stored value across the
 * rows; resetFieldLayout supplies the single-row default that the simpler cases start from. The
 * static get…Value methods rebuild a stored value from the form in the same format that
 * bindContactType splits.
 */
package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.utils.ContactCategory;
import com.garvofen.att.codescanner.utils.ContactField;
import com.garvofen.att.codescanner.utils.ContactType;
import com.garvofen.att.codescanner.utils.Utils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScreenAddContactEdit extends Activity {
	
	/**
	 * The field being edited, taken from the intent extra in onCreate; its category and type drive
	 * every layout choice in bindContactType.
	 */
	ContactField contactData;
	/**
	 * Maps each spinner label to its ContactType; onCreate replaces this empty map with the result
	 * of ContactField.typesByLabel, and the spinner position is correct only if the key order and
	 * value order line up.
	 */
	Map contactTypes = new LinkedHashMap();
	
	private LinearLayout row2Layout;
	private LinearLayout row3Layout;
	private LinearLayout row4Layout;
	private LinearLayout row5Layout;
	private LinearLayout row6Layout;
	private LinearLayout pickerLayout;
	private TextView titleView;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;
	private TextView label5;
	private TextView label6;
	/**
	 * Row one is shown by every layout except birthday, row two also by organization, and rows
	 * three to six only by address.
	 */
	EditText data1;
	EditText data2;
	EditText data3;
	EditText data4;
	EditText data5;
	EditText data6;
	/**
	 * Replaces the text rows only for birthdays; its month is zero-based.
	 */
	DatePicker datePicker;

	Spinner typeSpinner;
	private LinearLayout spinnerLayout;
	private Button dismissButton;
	private Button validateButton;
	
    /**
     * Obtained in onCreate and used by bindContactType to hide the keyboard each time the form is
     * rebuilt.
     */
    private InputMethodManager inputMethodManager;

    // click listener
	private View.OnClickListener clickListener = new ContactEditValidateListener(this);

	 /**
	  * Reconfigures the form for currentContactType and fills it from contactData's value.
	  * Address, organization, phone, fax, email and URL are chosen by the field's category, while
	  * birthday and the two name cases are chosen by the type passed in. The first matching branch
	  * wins, in the order written, and each branch sets its own labels, visible rows and input
	  * types after the rows are cleared.
	  */
	 private void bindContactType(ContactType currentContactType){
		 
		 try{
		 // getCurrentFocus can be null when no view has focus; anything thrown here is swallowed
		 // so the rebind still runs.
		 inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		 }catch (Throwable t){}
		 
         // clean
		 data1.setText("");
	     // Clearing every row first drops text left by the previously bound layout;
	     // resetFieldLayout then refills data1 for the single-row cases.
	     data2.setText("");
	     data3.setText("");
	     data4.setText("");
	     data5.setText("");
	     data6.setText("");
		 
		// We need to extract the correct fields from the data depending on the type
	     // it's time for address
	     if (contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_ADDRESS)) {
	    	 
	    	 // Address uses all six rows and no date picker, so it sets visibility itself instead
	    	 // of calling resetFieldLayout.
	    	 pickerLayout.setVisibility(View.GONE);

	    	 label1.setVisibility(View.VISIBLE);
	    	 data1.setVisibility(View.VISIBLE);
	    	 
	    	 // Every address row gets the same input type, which overrides whatever a previous
	    	 // layout set.
	    	 data1.setInputType(196721);
	    	 data2.setInputType(196721);
	    	 data3.setInputType(196721);
	    	 data4.setInputType(196721);
	    	 data5.setInputType(196721);
	    	 data6.setInputType(196721);

	    	 row2Layout.setVisibility(View.VISIBLE);
	    	 row3Layout.setVisibility(View.VISIBLE);
	    	 row4Layout.setVisibility(View.VISIBLE);
	    	 row5Layout.setVisibility(View.VISIBLE);
	    	 row6Layout.setVisibility(View.VISIBLE);
	    	 label1.setText(getResources().getString(R.string.contact_pobox));
	    	 label2.setText(getResources().getString(R.string.contact_street));
	    	 label3.setText(getResources().getString(R.string.contact_city));
	    	 label4.setText(getResources().getString(R.string.contact_state));
	    	 label5.setText(getResources().getString(R.string.contact_postcode));
	    	 label6.setText(getResources().getString(R.string.contact_country));
	    	 
	    	 // Stored addresses begin with ';' (see getAddressValue), so element 0 is empty and
	    	 // the parts start at index 1. Example: ';Box 1;Main St;Town;ST;12345;Land' splits
	    	 // into seven elements, which fill data1 with 'Box 1' through data6 with 'Land'.
	    	 // String.split drops trailing empty strings, so missing trailing parts leave the
	    	 // later rows blank.
	    	 String[] dataList = contactData.getValue().split(";");
	    	 
	    	 // A value with no ';' splits into one element, which goes whole into row one.
	    	 if(dataList.length == 1) {
	    		 data1.setText(dataList[0].trim());
	    	 } else {
	    	 
	    		 // Reached only with zero elements or at least two; a value such as ';;;' splits
	    		 // into zero elements, and then nothing is filled.
	    		 if (dataList.length > 0) data1.setText(dataList[1].trim());
	    		 if (dataList.length > 2) data2.setText(dataList[2].trim());
	    		 if (dataList.length > 3) data3.setText(dataList[3].trim());
	    		 if (dataList.length > 4) data4.setText(dataList[4].trim());
	    		 if (dataList.length > 5) data5.setText(dataList[5].trim());
	    		 if (dataList.length > 6) data6.setText(dataList[6].trim());

	    	 }
	     }
	     // it's time for birthday
	     else if (currentContactType.matchesType(ContactType.TYPE_BIRTHDAY)) {
	    	 
	    	 // Birthdays are stored as 'year-month-day' with a one-based month (see
	    	 // getBirthdayValue), and DatePicker months are zero-based, hence the minus one.
	    	 // Example: '1990-05-17' becomes updateDate(1990, 4, 17). With fewer than three parts
	    	 // the picker keeps its current date.
	    	 String[] dataList = contactData.getValue().split("-");
	    	 if (dataList.length > 2) 	 datePicker.updateDate(Integer.valueOf(dataList[0]), Integer.valueOf(dataList[1])-1, Integer.valueOf(dataList[2]));
	    	 
	    	 // The picker replaces all the text rows, row one included.
	    	 pickerLayout.setVisibility(View.VISIBLE);
	    	 label1.setVisibility(View.GONE);
	    	 data1.setVisibility(View.GONE);
	    	 row2Layout.setVisibility(View.GONE);
	    	 row3Layout.setVisibility(View.GONE);
	    	 row4Layout.setVisibility(View.GONE);
	    	 row5Layout.setVisibility(View.GONE);
	    	 row6Layout.setVisibility(View.GONE);
	     }
	     // it's time for organization
	     else if (contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_ORGANIZATION)) {
	    	 // Starts from the single-row default, which also puts the whole value into data1; the
	    	 // line below then overwrites it with the company part.
	    	 resetFieldLayout();
	    	 
	    	 // Organization values are 'company;title'; a value without ';' gives only the company
	    	 // and leaves data2 empty.
	    	 String[] dataList = contactData.getValue().split(";");
	    	 data1.setText(dataList[0]);
	    	 // not all fields are set for professional organizations
	    	 if (dataList.length > 1) data2.setText(dataList[1]);
	    	 
	    	 label1.setText(getResources().getString(R.string.contact_type_company));
	    	 label2.setText(getResources().getString(R.string.contact_type_title));
	    	 label1.setVisibility(View.VISIBLE);
	    	 data1.setVisibility(View.VISIBLE);
	    	 // Row two is switched back on after resetFieldLayout hid it.
	    	 row2Layout.setVisibility(View.VISIBLE);

	    	 // Input types are set after resetFieldLayout so that they override its defaults; the
	    	 // same order holds in each branch below.
	    	 data1.setInputType(196624);
	    	 data2.setInputType(196624);
	     }
	     // it's time for first name
	     else if (currentContactType.matchesType(ContactType.TYPE_FIRSTNAME)) {
	    	 // Name fields keep the whole value in one row; first and last name differ only in
	    	 // label text.
	    	 resetFieldLayout();
	    	 label1.setText(getResources().getString(R.string.contact_type_firstname));
	    	 data1.setInputType(196704);
	    }
	    // it's time for last name
	    else if (currentContactType.matchesType(ContactType.TYPE_LASTNAME)) {
	    	resetFieldLayout();
	    	label1.setText(getResources().getString(R.string.contact_type_lastname));
	    	data1.setInputType(196704);
	    }
	    // it's time for phone number/fax
	    else if (contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_PHONE) ||
	    				contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_FAX)) {
	    	resetFieldLayout();
	    	label1.setText(getResources().getString(R.string.contact_number));
	    	// Phone and fax share one label and one input type; the value stays exactly as
	    	// resetFieldLayout placed it.
	    	data1.setInputType(65539);
	    }
	    // it's time for the rest!!!
	    else {
	    	// it's time for email!!!
	    	if (contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_EMAIL)) {
		    	resetFieldLayout();
		    	// Email and web address use the same label and differ only in input type.
		    	label1.setText(getResources().getString(R.string.contact_category_address));
		    	data1.setInputType(196640);
	    	}
	    	// it's time for web address!!!
	    	else if (contactData.getCategory().matchesCategory(ContactCategory.CATEGORY_URL)) {
		    	resetFieldLayout();
		    	label1.setText(getResources().getString(R.string.contact_category_address));
		    	data1.setInputType(196624);
	    	} else {
	    		// Any other field is edited as one row with the default label and input type.
	    		resetFieldLayout();
	    	}
	    }
	    
	}

	 
	/**
	 * Single-row default layout: it hides the picker and rows two to six, shows row one holding
	 * the whole stored value under the generic label, clears the other rows and gives all six rows
	 * one default input type. Callers change label1 and the input types after calling it, so it
	 * must run first in their branch.
	 */
	private void resetFieldLayout(){
		 
		 pickerLayout.setVisibility(View.GONE);
		 
		 label1.setVisibility(View.VISIBLE);
		 data1.setVisibility(View.VISIBLE);
		 row2Layout.setVisibility(View.GONE);
		 row3Layout.setVisibility(View.GONE);
		 row4Layout.setVisibility(View.GONE);
		 row5Layout.setVisibility(View.GONE);
		 row6Layout.setVisibility(View.GONE);
		 data1.setText(contactData.getValue());
		 label1.setText(getResources().getString(R.string.contact_edit_value));
		 data2.setText("");
		 data3.setText("");
		 data4.setText("");
		 data5.setText("");
		 data6.setText("");
		 
		 // set default input type
		 data1.setInputType(196624);
		 data2.setInputType(196624);
		 data3.setInputType(196624);
		 data4.setInputType(196624);
		 data5.setInputType(196624);
		 data6.setInputType(196624);
		 
	 }
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
	    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is inflated or bound, and the screen stays empty.
		if (bundle != null) {
			// This extra must hold a ContactField; every step below reads contactData.
			contactData  = (ContactField) bundle.get("contact_extra_field");
			
			setContentView(R.layout.screen_add_contact_edit);
			
			// buttons
			validateButton = (Button) findViewById(R.id.screen_contact_edit_validate_button);
			dismissButton = (Button) findViewById(R.id.screen_contact_edit_dismiss_button);
			// One listener serves both buttons.
			validateButton.setOnClickListener(clickListener);
			dismissButton.setOnClickListener(clickListener);			
			
		
			spinnerLayout = (LinearLayout) findViewById(R.id.screen_contact_edit_spinnerlayout);
			
			// Maps the labels of the types offered for this field to those types; an empty map
			// hides the spinner.
			contactTypes = ContactField.typesByLabel(contactData);
			
			// check if there is data found
			if(!(contactTypes.size() == 0)) {
				
				Iterator types = contactTypes.values().iterator();
				// find the position of the current type
				int position = 0;
				// Counts the types passed before reaching the field's current type, so position
				// ends as that type's index in values() order. Example: with values home, work,
				// mobile and current type work, the loop stops on the second read with position 1.
				// The adapter lists keySet() of the same map, so the label at that index belongs
				// to the same entry.
				while(types.hasNext() && !(((ContactType) types.next()).matchesType(contactData.getType()))){
					position++;
				}
				
				spinnerLayout.setVisibility(View.VISIBLE);
				
				// Spinners 
				typeSpinner = (Spinner) findViewById(R.id.screen_contact_edit_spinnertype);
			
    				// Spinner items are the map's labels, in key order.
    				ArrayAdapter typeAdapter = new ArrayAdapter(this,
    						android.R.layout.simple_spinner_item, (String[]) contactTypes.keySet().toArray(new String[contactTypes.size()]));
                   
				    typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				    typeSpinner.setAdapter(typeAdapter);
				    typeSpinner.setSelection(position);
				    typeSpinner.setOnItemSelectedListener(new ContactTypeSelectedListener(this));
			} else {
				spinnerLayout.setVisibility(View.GONE);
				}
			
				
			// link views title
			titleView = (TextView) findViewById(R.id.screen_contact_type_title);
			
			// link the views
			label1 = (TextView) findViewById(R.id.screen_contact_edit_label1);
			// Every view must be linked before bindContactType runs at the end of onCreate,
			// because it touches every row, every label and the picker.
			data1 = (EditText) findViewById(R.id.screen_contact_edit_data1);
			 
			row2Layout = (LinearLayout) findViewById(R.id.screen_contact_edit_layout2);
			row3Layout = (LinearLayout) findViewById(R.id.screen_contact_edit_layout3);
			row4Layout = (LinearLayout) findViewById(R.id.screen_contact_edit_layout4);
			row5Layout = (LinearLayout) findViewById(R.id.screen_contact_edit_layout5);
			row6Layout = (LinearLayout) findViewById(R.id.screen_contact_edit_layout6);
			 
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
			
			pickerLayout = (LinearLayout) findViewById(R.id.screen_contact_edit_layoutPicker);
			datePicker = (DatePicker) findViewById(R.id.screen_contact_edit_dataPicker);
			 
			// The title is the string resource named by the category key.
			titleView.setText(Utils.getStringResource(this, contactData.getCategory().getKey()));
			
			// bind the data to the views
			bindContactType(contactData.getType());
			
		}
	}

	// address value built from the six fields, each preceded by ';'
	static String getAddressValue(ScreenAddContactEdit edit) {
		// The leading ';' leaves element 0 empty when bindContactType splits the value, which is
		// why that method reads parts from index 1. Example: rows 'Box 1' and 'Main St' with the
		// other four rows empty give ';Box 1;Main St;;;;'.
		return ";" + edit.data1.getText().toString() + ";" + edit.data2.getText().toString() + ";"
				+ edit.data3.getText().toString() + ";" + edit.data4.getText().toString() + ";"
				+ edit.data5.getText().toString() + ";" + edit.data6.getText().toString();
	}

	// organization value as "company;title"
	static String getOrganizationValue(ScreenAddContactEdit edit) {
		// Uses the separator that bindContactType splits on for organizations; an empty title
		// still leaves the trailing ';'.
		return edit.data1.getText().toString() + ";" + edit.data2.getText().toString();
	}

	// birthday value as "year-month-day" with a two-digit month and day
	static String getBirthdayValue(ScreenAddContactEdit edit) {
		int year = edit.datePicker.getYear();
		// DatePicker months are zero-based, so one is added before storing.
		int month = edit.datePicker.getMonth() + 1;
		// Month and day are zero-padded to two digits. Example: year 2001, picker month 2 and day
		// 7 give '2001-03-07', which bindContactType reads back as updateDate(2001, 2, 7).
		String monthText = month < 10 ? "0" + month : "" + month;
		int dayOfMonth = edit.datePicker.getDayOfMonth();
		String dayText = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
		return year + "-" + monthText + "-" + dayText;
	}
	
}
