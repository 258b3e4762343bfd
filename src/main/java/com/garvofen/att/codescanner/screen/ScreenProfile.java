package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.Ralvenia;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.Stream;

import java.util.ArrayList;
import java.util.Calendar;

/**

	This screen is used to let the user fill his profile informations.
	
*/
public class ScreenProfile extends Activity {
	/** The background view. */
	private View rootView;
	
	/** The views of the information layout */
	RelativeLayout informationLayout;
	private Button skipButton;
	private Button whyActivateButton;
	private Button continueButton;
	private TextView informationText;
	
	/** The views of the menu layout */
	private RelativeLayout menuLayout;
	private Button menuBackButton;
	private Button menuExitButton;
	private Animation menuShowAnimation;
	private Animation menuHideAnimation;
	
	/** The views of the form layout */
	ScrollView formScrollView;
	private Button formSaveButton;
	private Button formCancelButton;
	EditText zipCodeField;
	Spinner ageSpinner;
	RadioButton maleButton;
	RadioButton femaleButton;
	private RadioGroup genderGroup;
	CheckBox activateCheckBox;
	
	/** The views of the why activate layout */
	RelativeLayout whyActivateLayout;
	private Button viewTermsButton;
	
	/** Activity and application references. */
	Activity activity;			//< The instanced activity object.
    Context context;			//< The application context.
    Resources resources;		//< The application graphic and string resources.
	
	/* Constants and internal variables */
	String[] yearOptions;		//< The spinner view text.
	int baseYear;				//< The spinner base year used for calculation (current year).
	boolean editMode = false;	//< A flag used to set the screen in edit mode (used to change user informations).
	private boolean nagMode = false;	//< A flag used to set the screen behavior to be displayed after the nag dialog.
	private boolean wasActivated;		//< A flag to check if the user had already activated the service when he enters the screen.
	
	/**
     * Find the position of a value in an array.
     * 
     * @return The index of the value, or 0 if the value is not found.
     */
	static int indexOf(String value, String[] array) {
		int index = 0;
		final int end = array.length;
		
		while(index < end) {
			if (value.equals(array[index]) == true)
				return(index);
			index++;
		}
		return(0);
	}

	/**
	 * The view click listener. 
	 */
	private View.OnClickListener clickListener = new ProfileClickListener(this);
	
    /**
     * Save the user profile informations into the database.
     * 
     * @param zipCode The user zip code.
     * @param age The user age.
     * @param gender The user gender.
     * @param activate A field used to determine if the user wants to activate the service.
     * 
     * @return 0 if saved, -1 for an invalid zip code, -4 for a database error, 1 if the underage user's form was cleared.
     */
	final int saveProfile(String zipCode, String age, String gender, String activate) {
		int result = 1;
		boolean underAge = false;
		ContentValues values;
		final DatabaseManager databaseManager = DatabaseProvider.getDatabaseManager(context);
		
		/* Check the zip code length. */
		if ((zipCode.length() >= 5) || (zipCode.length() == 0)) {
			/* Check age */
	    	if (age.length() > 0) {
		    	// An empty age skips this block, so Ralvenia.tagDetected keeps whatever value it
		    	// had before.
		    	try {
					// 13 and above counts as adult. 12 or less, including zero and negative
					// values, takes the underage branch.
					if (Integer.valueOf(age) > 12) {
						/* Not underage, the activate flag follows the user choice. */
						if (activate.equalsIgnoreCase("on"))
							Ralvenia.tagDetected = true;
						else
							Ralvenia.tagDetected = false;
					}
					else {
						/* Set the underage flag and disable the service in the database */
						underAge = true;
						// The "off" flag is written here even when the form is cleared afterwards
						// and nothing else is saved.
						databaseManager.updateField("off", "activate", "0", "_id", "profile");
						Ralvenia.tagDetected = false;
					}
				}
		    	/* The age cannot be parsed, the service is considered activated. */
				catch (NumberFormatException exception) {
					// When the age cannot be parsed, tagDetected is set to true whatever the
					// checkbox says. underAge stays false, so the save below still runs.
					exception.printStackTrace();
					Ralvenia.tagDetected = true;
				}
	    	}
	    	
	    	/* Save the informations */
	    	if (!activate.equals("on") || underAge == false) {
		    	if (editMode == true) {
		    		// The fields are written one by one. If a later update fails, the earlier ones
		    		// stay written and -4 is returned.
		    		if (databaseManager.updateField(zipCode, "zip_code", "0", "_id", "profile") == false)
		    			return(-4);
		    		if (databaseManager.updateField(age, "age", "0", "_id", "profile") == false)
		    			return(-4);
		    		if (databaseManager.updateField(gender, "gender", "0", "_id", "profile") == false)
		    			return(-4);
		    		if (databaseManager.updateField(activate, "activate", "0", "_id", "profile") == false)
		    			return(-4);
		    	}
		    	else {
		    		values = new ContentValues();
		    		
		    		// The profile row always uses _id "0", which is the row the edit-mode updates
		    		// target.
		    		values.put("_id", "0");
		    		values.put("zip_code", zipCode);
		    		values.put("age", age);
		    		values.put("gender", gender);
		    		values.put("activate", activate);
		    		
		    		/* Insert the new values in the database and check if the operation was successfully done */  
			        if (databaseManager.insertRow(values, "profile") == -1L)
			        	return(-4);
		    	}
		    	
		    	// These are set only after the database write succeeded.
		    	Ralvenia.responseCode = zipCode;
		    	Ralvenia.requestId = age;
		    	Ralvenia.sessionKey = gender;
		    	
		    	// The service was on when the screen opened and is off now. Resetting nb_launch on
		    	// parameters row 1 restarts the splash launch counting, so the nag schedule starts
		    	// over.
		    	if (Ralvenia.tagDetected == false && wasActivated == true) {
		    		databaseManager.updateField("0", "nb_launch", "1", "_id", "parameters");
		    	}
		    	
		        DatabaseManager.release();
		    	// In this function, 0 is returned only from this path. The initial 1 survives only
		    	// when the underage form is cleared.
		    	result = 0;
	    	}
			else {
				/* The submitted user is underage, clear the fields */
				zipCodeField.setText("");
				// Clearing the form leaves the activate field as "off", because it was already
				// written above.
				genderGroup.clearCheck();
				ageSpinner.setSelection(0);
				activateCheckBox.setChecked(false);
			}
		}
		else
			result = -1;	/* Invalid zip code */
		
		return(result);
	}
	
	/**
     * Toggle the menu hide and show state.
     * This function toggles the menu view between hide and show states.
     */
	final void toggleMenu() {
		// The menu opens only when it is hidden, the information layout is hidden and the screen
		// is not in nag mode. In every other case the hide branch runs, even if the menu is
		// already gone.
		if (menuLayout.getVisibility() == View.GONE && informationLayout.getVisibility() == View.GONE && nagMode == false) {
			/* Set the proper menu button visible */
			if (formScrollView.getVisibility() == View.VISIBLE && editMode == false) {
				menuBackButton.setVisibility(View.GONE);
				menuExitButton.setVisibility(View.VISIBLE);
			}
			else {
				menuExitButton.setVisibility(View.GONE);
				menuBackButton.setVisibility(View.VISIBLE);
			}
			
			menuLayout.setVisibility(View.VISIBLE);
			menuLayout.startAnimation(menuShowAnimation);
		}
		else {
			menuLayout.startAnimation(menuHideAnimation);
			menuLayout.setVisibility(View.GONE);
		}
	}
	
	/**
     * Attach the generic touch listener to the given view.
     * This function attach the generic touch listener to the given view.
     * 
     * @param view The view to attach the listener that close the softkey when the user click on the view.
     */
	private void attachTouchListener(final View view) {
		view.setOnTouchListener(new HideKeyboardOnTouchListener(this, view));
	}
	
	/**
	 * Mark the profile screen as displayed once and start the stream screen.
	 */
	static void startStream(ScreenProfile profile) {
		// This marks profile row 0 as displayed before the stream screen starts.
		DatabaseProvider.getDatabaseManager(profile.context).updateField("1", "displayed_once", "0", "_id", "profile");
		DatabaseManager.release();
		Intent intent = new Intent(profile.context, Stream.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		profile.startActivity(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		/* Restore the background for auto resizing */
		rootView.setBackgroundResource(0);
		rootView.setBackgroundResource(R.drawable.background);
		return;
	}
	
	/**
     * Build and show the screen content.
     * This function is called by the operating system each time the activity is displayed.
     * All the code used to build the screen is located in this function, giving quick and easy access
     * to find an element and its behavior.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Set the full screen mode. */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        /* Initialize the yearOptions Spinner values */
        yearOptions = new String[123];
        baseYear = Calendar.getInstance().get(Calendar.YEAR);
        int index = 2;
        final int length = yearOptions.length;
        
        yearOptions[0] = "";
        yearOptions[1] = String.valueOf(baseYear);
        while (index < length) {
        	yearOptions[index] = String.valueOf(baseYear - (index - 1));
        	 index++;
        }
        
        Bundle extras;
        
        extras = getIntent().getExtras();
        // The intent must carry extras here. A missing "load" key reads as false.
        editMode = extras.getBoolean("load");
        /* The nag flag falls back to false */
        	try {
				nagMode = extras.getBoolean("nag");
			}
        	catch (NullPointerException exception) {
        		nagMode = false;
        	}
        
        /* Initialize the activity and application references */
        activity = this;
        context = getApplicationContext();
        resources = context.getResources();
        
        /*
         *  Set the screen content from the layout resource file
         *	The layout is inflated into a view hierarchy
         */
        
        setContentView(R.layout.screen_profile);
        
        rootView = findViewById(R.id.screen_profile_relativelayout);
        
        /* Initialize all the layouts */
        formScrollView = (ScrollView)findViewById(R.id.screen_profile_form_scrollview);
        menuLayout = (RelativeLayout)findViewById(R.id.screen_profile_menu_relativelayout);
        informationLayout = (RelativeLayout)findViewById(R.id.screen_profile_information_relativelayout);
        whyActivateLayout = (RelativeLayout)findViewById(R.id.screen_profile_why_activate_relativelayout);
        
        /* Initialize the menu */
        menuBackButton = (Button)findViewById(R.id.screen_profile_menu_back_button);
        menuBackButton.setOnClickListener(clickListener);
        menuExitButton = (Button)findViewById(R.id.screen_profile_menu_exit_button);
        menuExitButton.setOnClickListener(clickListener);
        
        /* Initialize the menu show and hide animation */
        int menuHeight = context.getResources().getDrawable(R.drawable.menu_back).getMinimumHeight();
        // The menu slides up from its own height below its final position, over 250 ms. The hide
        // animation is the reverse.
        menuShowAnimation = (Animation)new TranslateAnimation(0, 0, menuHeight, 0);
        menuShowAnimation.setDuration(250);
        
        menuHideAnimation = (Animation)new TranslateAnimation(0, 0, 0, menuHeight);
        menuHideAnimation.setDuration(250);
        
        /* Initialize the form buttons */
        formSaveButton = (Button)findViewById(R.id.screen_profile_form_save_button);
        formSaveButton.setOnClickListener(clickListener);
        formCancelButton = (Button)findViewById(R.id.screen_profile_form_cancel_button);
        formCancelButton.setOnClickListener(clickListener);
        
        /* Initialize the view terms and why activate buttons */
        viewTermsButton = (Button)findViewById(R.id.screen_profile_why_activate_view_terms);
        viewTermsButton.setOnClickListener(clickListener);
        
        whyActivateButton = (Button)findViewById(R.id.screen_profile_form_why_activate_button);
        whyActivateButton.setOnClickListener(clickListener);
        
        informationText = (TextView)findViewById(R.id.screen_profile_information_text_textview);
        
        continueButton = (Button)findViewById(R.id.screen_profile_information_continue_button);
        continueButton.setOnClickListener(clickListener);
        skipButton = (Button)findViewById(R.id.screen_profile_information_skip_button);
        skipButton.setOnClickListener(clickListener);
        
        /* Limit the zip code length to 5 characters. */
        zipCodeField = (EditText)findViewById(R.id.screen_profile_form_zipcode_edittext);
        InputFilter[] inputFilters = new InputFilter[1];
        // A single length filter replaces any filters the field already had.
        inputFilters[0] = new InputFilter.LengthFilter(5);
        zipCodeField.setFilters(inputFilters);
        attachTouchListener(zipCodeField);
        
        /* Initialize the age spinner */
        ageSpinner = (Spinner)findViewById(R.id.screen_profile_form_age_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_spinner, R.id.row_spinner_textview, yearOptions);
        ageSpinner.setAdapter(adapter);
        // The empty string sits at index 0, so the spinner starts on the blank entry.
        ageSpinner.setSelection(indexOf("", yearOptions));
        attachTouchListener(ageSpinner);
        
        /* Initialize the gender radio buttons */
        genderGroup = (RadioGroup)findViewById(R.id.screen_profile_form_gender_radiogroup);
        maleButton = (RadioButton)findViewById(R.id.screen_profile_form_gender_male_radiobutton);
        femaleButton = (RadioButton)findViewById(R.id.screen_profile_form_gender_female_radiobutton);
        attachTouchListener(maleButton);
        attachTouchListener(femaleButton);
        
        /* Initialize the activate checkbox */
        activateCheckBox = (CheckBox)findViewById(R.id.screen_profile_form_activate_checkbox);
        // The checkbox defaults to checked. In edit mode only a stored "on" or "off" changes it.
        activateCheckBox.setChecked(true);
        attachTouchListener(activateCheckBox);
        
        /* Attach the touch listener to the form scroll view */
        attachTouchListener(formScrollView);
        
        /* In edit mode, retrieve the data from the database */
        final DatabaseManager databaseManager = DatabaseProvider.getDatabaseManager(context);
        if (editMode == true) {
            /* Get all the information from the database */
        	Cursor cursor = databaseManager.rawQuery2(SQLiteQueryBuilder.buildQueryString(false, "profile", null, null, null, null, null, null));
        	// This assumes the profile table holds at least one row. Only the first row is read.
        	cursor.moveToPosition(0);
        	
        	/* Read the data from the database and set them in the form */
        	/* Zip code */
        	String value = cursor.getString(cursor.getColumnIndex("zip_code"));
        	zipCodeField.setText(value);
        	
        	/* Age */
        	String age = "";
        	
        	try {
        		value = cursor.getString(cursor.getColumnIndex("age"));
        		// The stored age becomes a year for the spinner. For example, a stored 30 gives
        		// baseYear - 30, found at index 31. A null, empty or non-numeric value, or an age
        		// over 121, ends on index 0.
        		age = String.valueOf(baseYear - Integer.valueOf(value));
        	}
        	/*
        	 * Ignore exception caused by improper age in database, the init value is used in this case
        	 */
        	catch (NumberFormatException exception) {}
        	ageSpinner.setSelection(indexOf(age, yearOptions));
        	
        	/* Gender */
        	value = cursor.getString(cursor.getColumnIndex("gender"));
        	// Any other stored value leaves both radio buttons unchecked.
        	if (value.equalsIgnoreCase("male"))
        		maleButton.setChecked(true);
        	else if (value.equalsIgnoreCase("female"))
        		femaleButton.setChecked(true);
        	
        	/* Activate */
        	value = cursor.getString(cursor.getColumnIndex("activate"));
        	if (value.equalsIgnoreCase("on"))
        		activateCheckBox.setChecked(true);
        	else if (value.equalsIgnoreCase("off"))
        		activateCheckBox.setChecked(false);
        	
        	cursor.close();
	        DatabaseManager.release();
        	
        	/* Do not display the information layout and the skip button */
        	informationLayout.setVisibility(View.GONE);
        	skipButton.setVisibility(View.GONE);
        	whyActivateButton.setVisibility(View.VISIBLE);
        }
        
        // This is read after the database load, so in edit mode it holds the saved state.
        // Otherwise it is the default checked state. saveProfile compares against it to detect a
        // switch from on to off.
        wasActivated = activateCheckBox.isChecked();
        
        /* Set the view visibility */
        if (editMode == true && nagMode == false) {
        	formScrollView.setVisibility(View.VISIBLE);
        	skipButton.setVisibility(View.GONE);
        }
        else if (editMode == true && nagMode == true)
        	formScrollView.setVisibility(View.VISIBLE);
        
        /* Attach the screen saving data structure if available */
        final ArrayList<Object> objectList = (ArrayList<Object>)getLastNonConfigurationInstance();
        
        if (objectList != null) {
        	// These indices must match the order written in onRetainNonConfigurationInstance. The
        	// restored values override the visibilities set above.
        	informationLayout.setVisibility((Integer)objectList.get(0));
        	editMode = (Boolean)objectList.get(1);
        	informationText.setText((String)objectList.get(2));
        	whyActivateButton.setVisibility((Integer)objectList.get(3));
        	skipButton.setVisibility((Integer)objectList.get(4));
        	continueButton.setText((String)objectList.get(5));
        	formScrollView.setVisibility((Integer)objectList.get(6));
        	whyActivateLayout.setVisibility((Integer)objectList.get(7));
        }
        else {
        	/* Set the window to hide the keypad by default */
        	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
	
	/**
     * Handle the hardware keys.
     * This function configure each hardware key depending on screen state.
     * 
     * @param keyCode The ID of the key pressed. See the documentation for available constants.
     * @param event
     * 
     * @return "true" if the event was processed, "false" otherwise.
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				/* Back key pressed, finish the activity */
				if (informationLayout.getVisibility() == View.VISIBLE)
					finish();
				else if (formScrollView.getVisibility() == View.VISIBLE) {
					/*
					 * Unless the "noBack" flag is set, return to the information layout.
					 * Otherwise cancel and close the screen.
					 */
					if (getIntent().getExtras().getBoolean("noBack", false) == false) {
						informationLayout.setVisibility(View.VISIBLE);
						skipButton.setVisibility(View.VISIBLE);
						whyActivateButton.setVisibility(View.GONE);
						formScrollView.setVisibility(View.GONE);
					}
					else {
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				}
				/*
				 * If the menu is visible, then the back key
				 * will hide the menu.
				 */
				else if (menuLayout.getVisibility() == View.VISIBLE)
					toggleMenu();
				else if (whyActivateLayout.getVisibility() == RelativeLayout.VISIBLE) {
					/* If the "why activate" layout is visible, return to the form */
					whyActivateLayout.setVisibility(RelativeLayout.GONE);
					formScrollView.setVisibility(RelativeLayout.VISIBLE);
				}
				else {
					/* Otherwise, simply cancel and close the screen. */
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
				
				break;
			case KeyEvent.KEYCODE_MENU:
				/* If menu key pressed, call the menu toggle function */
				toggleMenu();
				// The menu key is reported as not consumed after the toggle.
				result = false;
				break;
			case KeyEvent.KEYCODE_FOCUS:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_EXPLORER:
				// These keys are consumed without any other action.
				Log.e("ScreenProfile:284", "test1");
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		
		return(result);
	}
	
	/**
	 * Save a custom object.
	 * This function saves the views states across configuration changes.
	 * 
	 * @return Returns an object of multiple views states.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		final ArrayList<Object> objectList = new ArrayList<Object>(8);
		// The write order is the read order in onCreate: information visibility, edit mode,
		// information text, why-activate button, skip button, continue text, form visibility and
		// why-activate layout.
		objectList.add(0, informationLayout.getVisibility());
		objectList.add(1, editMode);
		objectList.add(2, informationText.getText());
		objectList.add(3, whyActivateButton.getVisibility());
		objectList.add(4, skipButton.getVisibility());
		objectList.add(5, continueButton.getText());
		objectList.add(6, formScrollView.getVisibility());
		objectList.add(7, whyActivateLayout.getVisibility());
	
		return(objectList);
	}
}
