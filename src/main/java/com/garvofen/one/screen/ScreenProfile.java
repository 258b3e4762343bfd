/*
 * Shows and saves a user profile form (zip code, birth year, gender and an activation checkbox),
 * then decides where the user goes next. onCreate wires every button to one shared click handler
 * and fills the form from the stored profile when the launching intent asks for it. onPause,
 * onResume and onDestroy keep the spinner's chosen year in default shared preferences across
 * pauses. Saving runs saveForm on a worker thread, which writes into the profile held by
 * ApplicationDataHolder and returns a code that the UI thread turns into a toast, a dialog or
 * finish. Static flags chain the two location prompts and let each appear at most once per
 * process.
 */
package com.garvofen.one.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvenia.sdk.premium.management.SdkProfile;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.one.utils.SharedPreferencesUtils;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.ApplicationParameters;
import com.garvofen.switcher.ApplicationProfile;

import java.util.Calendar;

/**
 * Every panel (info, form scroll view, menu, why-activate) is a view toggled by visibility, and
 * the back key, menu key and click handlers read those visibilities to decide what to do.
 */
public class ScreenProfile extends ActivityBase {

	/**
	 * Boolean intent extra. When true, the form is filled from the stored profile, the menu offers
	 * back instead of exit, and a successful save finishes instead of opening ScreenTutorial.
	 */
	public static final String EXTRA_LOAD = "load";
	/**
	 * Default shared preferences key that holds the spinner's selected text between onPause and
	 * onResume. onDestroy removes it, so a new instance starts from the stored profile.
	 */
	private static final String PROFILE_BIRTHDAY = "profile_birthday";
	/**
	 * Tokens passed as saveForm's activate argument; saveForm compares them with both equals and
	 * equalsIgnoreCase.
	 */
	private static String ACTIVATED_ON = "on";
	private static String ACTIVATED_OFF = "off";

	/**
	 * Ids for showDialog and onCreateDialog; the activity creates each dialog once per id and then
	 * reuses it.
	 */
	private static final int IDD_DIALOG_USE_LOCATION = 100;
	private static final int IDD_DIALOG_GPS_SETTINGS_DISABLED = 101;
	private static final int IDD_DIALOG_ZIP_CODE_INVALID = 102;
	private static final int IDD_DIALOG_USER_TOO_YOUNG = 103;
	
	/**
	 * These are static, so they survive across instances for the life of the process. Nothing here
	 * clears them after showNotifications sets them, so each location prompt is offered at most
	 * once.
	 */
	private static boolean mIsDialogUseGpsShowed = false;
	private static boolean mIsDialogGpsSettingsDisabledShowed = false;

	/**
	 * Shared by all instances. Every updateSpinnerDate call rebuilds them, and both the save
	 * thread and loadInformation read them.
	 */
	static private String[] mAgeArray;
	static private int mYear;

	private RelativeLayout backgroundRelative;
	private Button mMenuBackButton;
	private Button mMenuExitButton;
	private Button mContinueInformationButton;
	private Button mSkipInformationButton;
	private Button mCancelButton;
	private Button mSaveProfile;
	private Button mViewTermsButton;

	private RelativeLayout mRelativeLayoutInfo;
	private RelativeLayout mWhyActivateRelativeLayout = null;

	private Button mWhyActivateButton = null;
	private ScrollView mProfileScrollView;
	private Animation mMenuOpenAnimation;
	private Animation mMenuCloseAnimation;
	private RelativeLayout mMenuRelativeLayout;
	private EditText mZipCodeEditText = null;
	private Spinner mAgeSpinner;
	private RadioGroup mRadioGroup;
	private RadioButton mMaleRadioButton;
	private RadioButton mFemaleRadioButton;
	private CheckBox mActivateCheckbox = null;
	/**
	 * Copy of the EXTRA_LOAD extra; it stays false when the extra or the whole extras bundle is
	 * missing.
	 */
	private boolean mHasToLoad = false;

	/**
	 * Captured in onCreate right after the checkbox is forced on, so it is true. saveForm uses it
	 * to reset the launch counter when the profile ends up deactivated.
	 */
	private boolean mInitialActivatedState;

    /** this attribute is used to get the last UI click event in order to allow just one */
    private long mLastUIClickTime =System.currentTimeMillis()-1000;
    private int mLastUIClickId =-1;

	/**
	 * Rebuilds the 123-entry year list. Index 0 is blank, meaning no year chosen, and index i
	 * holds mYear - i, so index 1 is last year and index 122 the oldest. The selection is the
	 * index whose text equals birthday, or 0 when nothing matches.
	 */
	private void updateSpinnerDate(String birthday) {
		mAgeArray = new String[123];

		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);

		final int length = mAgeArray.length;
		mAgeArray[0] = "";

		for (int i = 1; i < length; i++) {
			mAgeArray[i] = String.valueOf(mYear - i);
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, R.layout.row_spinner, android.R.id.text1, mAgeArray);
		mAgeSpinner.setAdapter(spinnerArrayAdapter);

		mAgeSpinner.setSelection(retrieveSpinnerArrayIndex(birthday, mAgeArray));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras may return null. The catch then turns the resulting exception into mHasToLoad
		// = false.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		try {
			mHasToLoad = extras.getBoolean(EXTRA_LOAD);
		} catch (Throwable t) {
			mHasToLoad = false;
		}

		setContentView(R.layout.screen_profile);

		backgroundRelative = (RelativeLayout) findViewById(R.id.screen_profile_relativelayout);

		mProfileScrollView = (ScrollView) findViewById(R.id.screen_profile_form_scrollview);

		mMenuRelativeLayout = (RelativeLayout) findViewById(R.id.screen_profile_menu_relativelayout);
		// The why-activate panel, its button, the zip field and the checkbox are looked up by name
		// through SdkUtils.getRessourceId rather than R.id, and later code checks several of them
		// for null.
		mWhyActivateRelativeLayout = (RelativeLayout) findViewById(SdkUtils.getRessourceId(this,"screen_profile_why_activate_relativelayout","id"));

		mMenuBackButton = (Button) findViewById(R.id.screen_profile_menu_back_button);
		mMenuBackButton.setOnClickListener(buttonHandler);
		mMenuExitButton = (Button) findViewById(R.id.screen_profile_menu_exit_button);
		mMenuExitButton.setOnClickListener(buttonHandler);

		Resources res = getResources();
		Drawable menuBackground = res.getDrawable(R.drawable.menu_back);
		int menuHeight = menuBackground.getMinimumHeight();

		mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
		mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);

		mRelativeLayoutInfo = (RelativeLayout) findViewById(R.id.screen_profile_information_relativelayout);
		mSaveProfile = (Button) findViewById(R.id.screen_profile_form_save_button);
		mSaveProfile.setOnClickListener(buttonHandler);

		mCancelButton = (Button) findViewById(R.id.screen_profile_form_cancel_button);
		mCancelButton.setOnClickListener(buttonHandler);

		mViewTermsButton = (Button) findViewById(R.id.screen_profile_why_activate_view_terms);
		mViewTermsButton.setOnClickListener(buttonHandler);
		
		mWhyActivateButton = (Button) findViewById(SdkUtils.getRessourceId(this,"screen_profile_form_why_activate_button","id"));
		mWhyActivateButton.setOnClickListener(buttonHandler);

		mContinueInformationButton = (Button) findViewById(R.id.screen_profile_information_continue_button);
		mContinueInformationButton.setOnClickListener(buttonHandler);

		mSkipInformationButton = (Button) findViewById(R.id.screen_profile_information_skip_button);
		mSkipInformationButton.setOnClickListener(buttonHandler);

		mZipCodeEditText = (EditText) findViewById(SdkUtils.getRessourceId(this,"screen_profile_form_zipcode_edittext","id"));
		InputFilter[] filterArray = new InputFilter[1];
		// Caps input at five characters. Combined with saveForm rejecting lengths one to four, the
		// only accepted zip codes are empty or exactly five characters.
		filterArray[0] = new InputFilter.LengthFilter(5);
		mZipCodeEditText.setFilters(filterArray);

		mAgeSpinner = (Spinner) findViewById(R.id.screen_profile_form_age_spinner);
		// Must run before loadInformation, which looks up the stored year in mAgeArray and reads
		// mYear.
		updateSpinnerDate("");
		setTheFocus(mAgeSpinner);

		mRadioGroup = (RadioGroup) findViewById(R.id.screen_profile_form_gender_radiogroup);
		mMaleRadioButton = (RadioButton) findViewById(R.id.screen_profile_form_gender_male_radiobutton);
		mFemaleRadioButton = (RadioButton) findViewById(R.id.screen_profile_form_gender_female_radiobutton);
		setTheFocus(mMaleRadioButton);
		setTheFocus(mFemaleRadioButton);

		mActivateCheckbox = (CheckBox) findViewById(SdkUtils.getRessourceId(this,"screen_profile_form_activate_checkbox","id"));
		// Forced on before its state is captured in mInitialActivatedState; loadInformation may
		// then overwrite it from the stored profile.
		mActivateCheckbox.setChecked(true);
		setTheFocus(mActivateCheckbox);

		mInitialActivatedState = mActivateCheckbox.isChecked();

		setTheFocus(mProfileScrollView);
		loadInformation(mHasToLoad);

		mProfileScrollView.setVisibility(View.VISIBLE);
		mSkipInformationButton.setVisibility(View.GONE);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Forget the saved birthday selection
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.remove(PROFILE_BIRTHDAY);
		SharedPreferencesUtils.apply(editor);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Save the current birthday date we point too
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Stores the displayed text, not the index. onResume looks that text up again in a freshly
		// built list, and a year no longer in the list falls back to the blank entry.
		editor.putString(PROFILE_BIRTHDAY, mAgeSpinner.getSelectedItem().toString());
		SharedPreferencesUtils.apply(editor);

		try {
			// Closes an open menu so it is not showing on return; any failure here is ignored.
			if (mMenuRelativeLayout.getVisibility() == View.VISIBLE) {
				openOrCloseMenu();
			}
		} catch (Throwable e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On first run (no EXTRA_LOAD), every resume calls showNotifications, whose static flags
		// let each location prompt appear only once.
		if (!mHasToLoad) {
			showNotifications();
		}

		// Restore saved birthday
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		// Normally present only after this instance has been paused, since onDestroy removes it.
		// The year loadInformation selected in onCreate is therefore replaced only by a value the
		// user left on screen.
		if (shared.contains(PROFILE_BIRTHDAY)) {
			updateSpinnerDate(shared.getString(PROFILE_BIRTHDAY, ""));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			// Clearing the background and running gc before setting it again makes the drawable
			// load anew for the new configuration. Only the clearing step is guarded.
			backgroundRelative.setBackgroundResource(0);
			System.gc();
		} catch (Throwable e) {}
		backgroundRelative.setBackgroundResource(R.drawable.background);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;

		// Panels are checked in this order: info, form, menu, why-activate. Because the form test
		// comes first, pressing back while the form is visible finishes with RESULT_CANCELED even
		// if the menu is open over it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mRelativeLayoutInfo.getVisibility() == View.VISIBLE) {
				AppConfig.sendCapptainEvent("screen_profile_physical_back_button_close_information");
				finish();
			} else if (mProfileScrollView.getVisibility() == View.VISIBLE) {
				AppConfig.sendCapptainEvent("screen_profile_physical_back_button_quit");
				setResult(RESULT_CANCELED);
				finish();
			} else if (mMenuRelativeLayout.getVisibility() == View.VISIBLE) {
				AppConfig.sendCapptainEvent("screen_profile_physical_back_button_close_menu");
				openOrCloseMenu();
			} else if (mWhyActivateRelativeLayout != null
					&& mWhyActivateRelativeLayout.getVisibility() == View.VISIBLE) {
				AppConfig.sendCapptainEvent("screen_profile_physical_back_hide_why_activate");
				mWhyActivateRelativeLayout.setVisibility(View.GONE);
				mProfileScrollView.setVisibility(View.VISIBLE);
			} else {
				AppConfig.sendCapptainEvent("screen_profile_physical_back_button_quit");
				setResult(RESULT_CANCELED);
				finish();
			}

		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {

			AppConfig.sendCapptainEvent("screen_profile_physical_menu_button");
			openOrCloseMenu();
			// Returns false, leaving the menu key unconsumed after the menu is toggled.
			returnValue = false;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_EXPLORER) {
			// Consume these keys
			returnValue = true;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	// --------------------------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every exit from the location and GPS dialogs calls showNotifications again, except the
		// GPS OK button, which opens system location settings instead. That chaining lets the GPS
		// check run after the location prompt closes.
		Dialog dialog = null;

		// Find the dialog id.
		switch (id) {
		case IDD_DIALOG_USE_LOCATION:
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.profile_use_location_message);
			builder.setNegativeButton(R.string.misc_dont_allow,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showNotifications();
						}
					});

			builder.setPositiveButton(R.string.misc_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Turning geolocation on makes the next showNotifications call reach
							// the GPS check. Choosing don't allow leaves geolocation off, so that
							// check never shows its dialog.
							ApplicationDataHolder.Instance_2().getParameters().setGeolocalisation(true);
							showNotifications();
						}
					});

			dialog = builder.create();
			// Back cancels this dialog but a touch outside does not; the cancel listener still
			// moves the chain on.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					showNotifications();
				}
			});

			break;

		case IDD_DIALOG_GPS_SETTINGS_DISABLED:
			builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.profile_gps_disabled_message);
			builder.setNegativeButton(R.string.misc_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showNotifications();
						}
					});
			builder.setPositiveButton(R.string.misc_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});

			dialog = builder.create();
			// Not cancelable, so the user must pick one of the two buttons.
			dialog.setCancelable(false);
			break;
		case IDD_DIALOG_ZIP_CODE_INVALID:
			builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.profile_zipcode_not_valid);
			builder.setPositiveButton(R.string.misc_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;
		case IDD_DIALOG_USER_TOO_YOUNG:
			builder = new CustomDialog.Builder(this);
			builder.setMessage(R.string.profile_below_13);
			builder.setPositiveButton(R.string.misc_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	// --------------------------------------------------------------------------------------------
	private void showNotifications() {
		// First call: if geolocation is off, it asks to use location. Any later call, or a first
		// call with geolocation already on, checks whether GPS is disabled while geolocation is on
		// and offers the settings dialog once. Both flags are set even when no dialog is shown.
		if (mIsDialogUseGpsShowed == false
				&& !ApplicationDataHolder.Instance_2().getParameters().isGeolocalisationOn()) {
			mIsDialogUseGpsShowed = true;
			showDialog(IDD_DIALOG_USE_LOCATION);
		} else {
			mIsDialogUseGpsShowed = true;
			if (mIsDialogGpsSettingsDisabledShowed == false
					&& !isGpsServiceEnabled()
					&& ApplicationDataHolder.Instance_2().getParameters().isGeolocalisationOn()) {
				mIsDialogGpsSettingsDisabledShowed = true;
				showDialog(IDD_DIALOG_GPS_SETTINGS_DISABLED);
			} else {
				mIsDialogGpsSettingsDisabledShowed = true;
			}
		}
	}

	/**
	 * Opens the menu only when both the menu and the info panel are gone; otherwise it plays the
	 * close animation and hides the menu. Exit is offered on the first-run form, back in every
	 * other case.
	 */
	private void openOrCloseMenu() {
		if (mMenuRelativeLayout.getVisibility() == View.GONE
				&& mRelativeLayoutInfo.getVisibility() == View.GONE) {
			if (mProfileScrollView.getVisibility() == View.VISIBLE
					&& !mHasToLoad) {
				mMenuBackButton.setVisibility(View.GONE);
				mMenuExitButton.setVisibility(View.VISIBLE);
			} else {
				mMenuExitButton.setVisibility(View.GONE);
				mMenuBackButton.setVisibility(View.VISIBLE);
			}

			mMenuRelativeLayout.setVisibility(View.VISIBLE);
			mMenuRelativeLayout.startAnimation(mMenuOpenAnimation);
		} else {
			mMenuRelativeLayout.startAnimation(mMenuCloseAnimation);
			mMenuRelativeLayout.setVisibility(View.GONE);
		}
	}

	private Button.OnClickListener buttonHandler = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			// checkClick drops taps that arrive within 700 ms of the previous one, so a quick
			// double tap on save starts only one save thread.
			if (checkClick(ScreenProfile.this, v.getId())) {

				// The why-activate button is matched by comparing ids at run time, since it was
				// looked up by name.
				if (mWhyActivateButton != null && mWhyActivateButton.getId() == v.getId()) {
					AppConfig.sendCapptainEvent("screen_profile_why_activate_button");
					if (mWhyActivateRelativeLayout != null) {
						mProfileScrollView.setVisibility(View.GONE);
						mRelativeLayoutInfo.setVisibility(View.GONE);
						mWhyActivateRelativeLayout.setVisibility(View.VISIBLE);
					}
				} else {
					switch (v.getId()) {
					case R.id.screen_profile_menu_back_button:
						if (mWhyActivateRelativeLayout != null
								&& mWhyActivateRelativeLayout.getVisibility() == View.VISIBLE) {
							AppConfig.sendCapptainEvent("screen_profile_menu_back_button_close_why_activate");
							mWhyActivateRelativeLayout.setVisibility(View.GONE);
							mProfileScrollView.setVisibility(View.VISIBLE);
							openOrCloseMenu();
						} else {
							AppConfig.sendCapptainEvent("screen_profile_menu_back_button");
							finish();
						}
						break;
					case R.id.screen_profile_menu_exit_button:
						AppConfig.sendCapptainEvent("screen_profile_menu_exit_button");
						finish();
						break;
					case R.id.screen_profile_form_save_button:

						AppConfig.sendCapptainEvent("screen_profile_save_button");
						// Save work runs off the UI thread and reads view state from there.
						// UpdateDatabaseAndGoNext is also called on this worker thread, and only
						// the result handling is posted back to the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								String gender = "";
								if (mMaleRadioButton.isChecked()) {
									gender = "male";
								} else if (mFemaleRadioButton.isChecked()) {
									gender = "female";
								}

								int age;
								String birthday = "";
								try {
									// Turns the selected year back into an age: with index i
									// holding mYear - i, selecting index 20 gives age 20. The
									// blank entry makes Integer.valueOf throw
									// NumberFormatException, which leaves birthday empty.
									age = mYear - Integer.valueOf(mAgeArray[retrieveSpinnerArrayIndex(mAgeSpinner.getSelectedItem().toString(), mAgeArray)]);
									birthday = String.valueOf(age);
								} catch (NumberFormatException e) {
								}

								// saveForm returns 0 when saved, 1 when activation was requested
								// for an age under 13 (the form is then reset), and -1 for a zip
								// code of one to four characters.
								final int result = saveForm(mZipCodeEditText.getText().toString(),birthday,gender,
										(mActivateCheckbox.isChecked()? ACTIVATED_ON: ACTIVATED_OFF));

								if (result == 0) {
									UpdateDatabaseAndGoNext();
								}

								runOnUiThread(new Runnable() {
									public void run() {
										if (result == 0) {
											Toast.makeText(ScreenProfile.this, getResources().getString(R.string.profile_save_successful), Toast.LENGTH_LONG).show();
											finish();
										} else if (result == 1) {
											showDialog(IDD_DIALOG_USER_TOO_YOUNG);
										} else if (result == -1) {
											showDialog(IDD_DIALOG_ZIP_CODE_INVALID);
										} else {
											Toast.makeText(ScreenProfile.this, getResources().getString(R.string.profile_error_database), Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}).start();

						break;
					case R.id.screen_profile_form_cancel_button:
						AppConfig.sendCapptainEvent("screen_profile_cancel_button");
						if (!mHasToLoad) {
							// On first run, cancel still saves an empty, deactivated profile,
							// which always returns 0. The profile is then marked displayed and the
							// tutorial opens. When editing, cancel just finishes.
							int result = saveForm("", "", "", ACTIVATED_OFF);

							if (result == 0) {
								UpdateDatabaseAndGoNext();
								finish();
							}
						} else {
							finish();
						}
						break;
					case R.id.screen_profile_information_continue_button:
						AppConfig.sendCapptainEvent("screen_profile_information_continue_button");
						mRelativeLayoutInfo.setVisibility(View.GONE);
						mProfileScrollView.setVisibility(View.VISIBLE);
						break;

					case R.id.screen_profile_why_activate_view_terms:
						AppConfig.sendCapptainEvent("screen_profile_why_activate_view_terms_button");
						Intent intent = new Intent(ScreenProfile.this,ScreenTermsAndConditions.class);
						// Same key as EXTRA_LOAD, passed on to ScreenTermsAndConditions.
						intent.putExtra("load", true);
						startActivityForResult(intent, BACK_FROM_TERMS);
						break;

					}
				}

			}
		}
	};
	/**
	 * Request code used when starting the terms screen.
	 */
	private static final int BACK_FROM_TERMS = 1;

	/**
	 * Does nothing unless load is true. Each field is set in its own try block, so one failing
	 * getter leaves the other fields filled.
	 */
	private void loadInformation(boolean load) {
		if (load) {
			ApplicationProfile profile = ApplicationDataHolder.Instance_2().getProfile();
			try {
				mZipCodeEditText.setText(profile.getZipcode());
			} catch (Throwable t) {
			}

			String year = "";
			try {
				// The profile's year-of-birth field holds the age saveForm wrote, so subtracting
				// it from mYear gives the year shown in the spinner. For example, a stored 20
				// selects mYear - 20 at index 20. A stored -1 gives mYear + 1, which is not in the
				// list, so the blank entry is selected.
				int tempYear = mYear - profile.getYearOfBirth();
				year = String.valueOf(tempYear);
			} catch (NumberFormatException e) {
			}
			try {
				mAgeSpinner.setSelection(retrieveSpinnerArrayIndex(year, mAgeArray));
			} catch (Throwable t) {
			}

			try {
				if (SdkProfile.Gender.Male == profile.getGender()) {
					mMaleRadioButton.setChecked(true);
				} else if (SdkProfile.Gender.Female == profile.getGender()) {
					mFemaleRadioButton.setChecked(true);
				}
			} catch (Throwable t) {
			}

			try {
				if (mActivateCheckbox != null) {
					if (profile.isActivated()) {
						mActivateCheckbox.setChecked(true);
					} else {
						mActivateCheckbox.setChecked(false);
					}
				}
			} catch (Throwable e) {
			}

			try {
				mRelativeLayoutInfo.setVisibility(View.GONE);
				mSkipInformationButton.setVisibility(View.GONE);
				if (mWhyActivateButton != null) {
					mWhyActivateButton.setVisibility(View.VISIBLE);
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Validates the zip code, applies the under-13 rule, then writes zip, activation, age and
	 * gender into the shared profile. It is called from the save worker thread and from the UI
	 * thread on cancel, which is why the form reset is posted to the UI thread.
	 */
	private int saveForm(String zipcode,String birthday,String gender, String activate) {

		int result = -1;

		boolean success = true;

		// An empty zip code is allowed. One to four characters returns -1 and writes nothing.
		if (zipcode.length() < 5 && zipcode.length() > 0) {
			success = false;
		}
		if (success == true) {
			ApplicationProfile profile = ApplicationDataHolder.Instance_2().getProfile();

			boolean isUnder13 = false;

			// birthday is an age in years, as produced by the save thread. An age of 12 or less
			// always deactivates the profile here.
			if (birthday.length() > 0) {
				try {
					int age = Integer.valueOf(birthday);
					if (age > 12) {
						if (activate.equalsIgnoreCase(ACTIVATED_ON)) {
							profile.setActivated(true);
						} else {
							profile.setActivated(false);
						}
					} else {
						profile.setActivated(false);
						isUnder13 = true;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// An under-13 age is refused only when activation was requested: the form is cleared
			// and no other field is stored. An under-13 user who left activation off is saved
			// deactivated along with the rest of the form.
			if (activate.equals(ACTIVATED_ON) && isUnder13) {
				// Reset the form on the UI thread, this may be called from a worker thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mZipCodeEditText != null) {
							mZipCodeEditText.setText("");
						}
						mRadioGroup.clearCheck();
						mAgeSpinner.setSelection(0);

						if (mActivateCheckbox != null) {
							mActivateCheckbox.setChecked(false);
						}
					}
				});

				result = 1;
			} 
			else {
				profile.setZipcode(zipcode);

				ApplicationParameters parameters = ApplicationDataHolder.Instance_2().getParameters();

				// Activating resets the count of launches without an activated profile to zero.
				if (ACTIVATED_ON.equalsIgnoreCase(activate))
					parameters.setNumLaunchesWithoutActivatedProfile(0);

				profile.setActivated(!ACTIVATED_ON.equalsIgnoreCase(activate) ? false : true);

				// An empty birthday is stored as -1; otherwise the age string is stored as its
				// integer value.
				profile.setYearOfBirth((birthday.equalsIgnoreCase("")) ? -1: Integer.valueOf(birthday));

				// Anything other than male or female, ignoring case, including the empty string
				// when no radio button is checked, becomes Unknown.
				SdkProfile.Gender g = "male".equalsIgnoreCase(gender) ? SdkProfile.Gender.Male : (("female" .equalsIgnoreCase(gender)) ? SdkProfile.Gender.Female : SdkProfile.Gender.Unknown);
				profile.setGender(g);

				// Since mInitialActivatedState is true, this resets the launch count whenever the
				// saved profile is deactivated.
				if (!profile.isActivated() && mInitialActivatedState) {
					ApplicationDataHolder.Instance_2().getParameters().setNumberOfLaunches(0);
				}

				result = 0;
			}
		}

		return result;
	}

	/**
	 * On touch, moves focus to the view and hides the soft keyboard. Returning false lets the view
	 * still handle the touch normally, such as opening the spinner or toggling the checkbox.
	 */
	public void setTheFocus(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				view.requestFocus();
				view.requestFocusFromTouch();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				return false;
			}
		});
	}

	/**
	 * Marks the profile as displayed, then starts ScreenTutorial on first run or finishes when
	 * editing. Callers that also call finish end this screen in both cases.
	 */
	private void UpdateDatabaseAndGoNext() {

		if (!ApplicationDataHolder.Instance_2().getProfile().isDisplayedOnce()) {
			ApplicationDataHolder.Instance_2().getProfile() .setDisplayedOnce(true);
		}

		if (!mHasToLoad) {
			Intent goTutorial = new Intent(ScreenProfile.this,ScreenTutorial.class);
			startActivity(goTutorial);
		} else {
			finish();
		}
	}

	/**
	 * Linear search by exact text; returns 0, the blank spinner entry, when nothing matches.
	 */
	private int retrieveSpinnerArrayIndex(String code, String[] mArray) {
		int length = mArray.length;
		for (int i = 0; i < length; i++) {
			if (code.equals(mArray[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Any failure reading the location service is treated as GPS disabled.
	 */
	protected boolean isGpsServiceEnabled() {
		boolean isGpsEnable = false;
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			isGpsEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Throwable t) {
		}
		return isGpsEnable;
	}
	
	/**
	 * Accepts a click only while the activity has window focus and at least 700 ms have passed
	 * since the last focused click. The time is updated even for a rejected click, so taps 500 ms
	 * apart accept only the first; clicks without focus change nothing. The stored time starts
	 * 1000 ms in the past, so the first click passes.
	 */
	private boolean checkClick(Activity activity, int viewId) {
		boolean res = false;
		long currentTime = System.currentTimeMillis();
		if (activity.hasWindowFocus()) {
			if (Math.abs(currentTime - mLastUIClickTime) >=700 ) {
				res = true;
			}
			mLastUIClickId = viewId;
			mLastUIClickTime = currentTime;
		}
		return res;
	}
}
