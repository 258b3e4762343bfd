/*
 * Shows the settings screen, where checkboxes for history auto-update, sound, vibration, location
 * and web and contact access confirmation are loaded from the shared ApplicationParameters in
 * onCreate and written back through one shared change listener. Every change also sends a named
 * event through AppConfig. Turning location on while the GPS provider is off opens a
 * non-cancelable dialog instead of saving, and its buttons either save and open the system
 * location settings or uncheck the box again. A menu layout is toggled by the Menu key, closed by
 * Back and closed on pause; Back with the menu hidden, or the on-screen back button, finishes the
 * activity.
 */
package com.garvofen.one.screen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.AppConfig;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.ApplicationParameters;

import java.lang.reflect.Method;

public class ScreenSettings extends ActivityBase {
    // -------------------------------------------------
    // Private constants
    // ---------------------------
    private static final int IDD_DIALOG_GPS_SETTINGS_DISABLED = 100;
    // -------------------------------------------------
    // Private attributes
    // ---------------------------
    private LinearLayout backgroundRelative;
    /**
     * Menu panel whose visibility, VISIBLE or GONE, is the only state openOrCloseMenu, onKeyDown
     * and onPause use to decide whether the menu is open.
     */
    private RelativeLayout mMenuButtonsRelativeLayout;
    /**
     * Loaded once in onCreate; the open animation plays after the panel is shown, the close
     * animation before it is hidden.
     */
    private Animation mMenuOpenAnimation;
    private Animation mMenuCloseAnimation;
    /**
     * Kept as a field so the GPS dialog's cancel button can uncheck it.
     */
    private CheckBox locationCheckBox;
    private String[] mCurrencyArrayCode;
    private String[] mForcedCountriesArray;
    private String[] mForcedLanguagesArray;
    private String[] mForcedServersArray;
    /**
     * Null until onCreate looks these up by resource name; the change listener tests for null
     * before comparing their ids.
     */
    private CheckBox mWebConfirmationCheckBox = null;
    private CheckBox mVcardConfirmationCheckBox = null;
    private Spinner mCurrency = null;
    private Spinner mSpinnerForcedLanguage = null;
    private Spinner mSpinnerForcedCountry = null;
    private Spinner mSpinnerForcedServer = null;
    private EditText mEditForcedGeoLatitude = null;
    private EditText mEditForcedGeoLongitude = null;
    // -------------------------------------------------
    // Private handlers
    // ---------------------------
    /* Handler of the buttons actions */
    private View.OnClickListener buttonHandler = new View.OnClickListener() {
        // Sends its event and finishes the screen whatever the menu state.
        public void onClick(View v) {
            AppConfig.sendCapptainEvent( "screen_settings_menu_back_button" );
            ScreenSettings.this.finish();
        }
    }; /* Handler of the checkboxes actions */
    /**
     * Single listener for all six checkboxes; it tells them apart by view id and saves each new
     * state straight into the shared parameters, so there is no separate save step.
     */
    private CompoundButton.OnCheckedChangeListener checkHandler = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Retrieve the checked state
            ApplicationParameters appParameters = ApplicationDataHolder.Instance_2().getParameters();
            
            // These two ids come from a lookup by resource name at run time, not from compile-time
            // R constants, so they cannot be case labels and are compared with if before the
            // switch.
            if (ScreenSettings.this.mWebConfirmationCheckBox != null && ScreenSettings.this.mWebConfirmationCheckBox.getId() == buttonView.getId()) {
                AppConfig.sendCapptainEvent( "screen_settings_web_confirmation_checkbox" );
                appParameters.setWebAccessConfirmation(isChecked);
            }
            else if (ScreenSettings.this.mVcardConfirmationCheckBox != null && ScreenSettings.this.mVcardConfirmationCheckBox.getId() == buttonView.getId()) {
                AppConfig.sendCapptainEvent( "screen_settings_contact_confirmation_checkbox" );
                appParameters.setVCardAccessConfirmation(isChecked);
            } else {
                // What is the checkbox which sent the event
                switch (buttonView.getId()) {
                    case R.id.screen_settings_history_autoupdate_checkbox:
                        AppConfig.sendCapptainEvent( "screen_settings_history_autoupdate_checkbox" );
                        appParameters.setHistoryAutoupdate(isChecked);
                        break;
                    case R.id.screen_settings_sound_checkbox:
                        AppConfig.sendCapptainEvent( "screen_settingssound_checkbox" );
                        appParameters.setSound(isChecked);
                        break;
                    case R.id.screen_settings_vibrate_checkbox:
                        AppConfig.sendCapptainEvent( "screen_settings_vibrate_checkbox" );
                        appParameters.setVibrate(isChecked);
                        break;
                    case R.id.screen_settings_location_checkbox:
                        AppConfig.sendCapptainEvent( "screen_settings_gps_checkbox" );
                        // If the location of the phon should be enabled
                        if (isChecked) {
                            // Check if the GPS service is enabled
                            boolean gpsEnabled = isGpsServiceEnabled();
                            // With GPS off nothing is saved here: the box stays checked while the
                            // dialog is open, and its buttons either store true or uncheck the
                            // box, which re-enters this listener with false.
                            if (!gpsEnabled)
                                showDialog(IDD_DIALOG_GPS_SETTINGS_DISABLED);
                            else
                                appParameters.setGeolocalisation(true);
                        } // If the location of the phon should be disabled
                        else {
                            // Unchecking both clears the setting and asks the data holder to stop
                            // location updates for this activity; this branch also runs when the
                            // GPS dialog's cancel button unchecks the box.
                            appParameters.setGeolocalisation(false);
                            ApplicationDataHolder.Instance_2().cancelLocationUpdates(ScreenSettings.this);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout of the activity
        setContentView(R.layout.screen_settings);

        // Retrieve components from it
        backgroundRelative = (LinearLayout) findViewById(R.id.screen_settings_background_refresh);

        // The vibrate row is hidden only on devices that report no vibrator; below build version
        // 10 the check is skipped and the row always stays visible.
        if (SdkUtils.buildVersion >= 10) {

            Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

            // hasVibrator() is looked up by reflection
            try {
                Method methodVibrator = vibrator.getClass()
                        .getMethod("hasVibrator");
                // invoke returns a boxed Boolean, unboxed here by the cast.
                boolean hasVibrator = (Boolean) methodVibrator.invoke(vibrator);

                if (!hasVibrator) {
                    RelativeLayout vibrateRelaviteLayout = (RelativeLayout) findViewById(R.id.screen_settings_vibrate_relativelayout);
                    vibrateRelaviteLayout.setVisibility(RelativeLayout.GONE);
                }

            } catch (Exception e) {
                // Any failure, including a missing method or a null Vibrator service, only logs
                // the trace and leaves the vibrate row visible.
                e.printStackTrace();
            }

        }

        // Retrieve the application parameters
        ApplicationParameters appParameters = ApplicationDataHolder.Instance_2().getParameters();
        
        // Each checkbox is set from the stored value before any listener is attached, so these
        // setChecked calls do not reach checkHandler and send no events or writes.
        CheckBox historyAutoupdateCheckBox = (CheckBox) findViewById(R.id.screen_settings_history_autoupdate_checkbox);
        if (appParameters.isHistoryAutoupdateOn())
            historyAutoupdateCheckBox.setChecked(true);
        else
            historyAutoupdateCheckBox.setChecked(false);
        
        CheckBox soundCheckBox = (CheckBox) findViewById(R.id.screen_settings_sound_checkbox);
        if (appParameters.isSoundOn())
            soundCheckBox.setChecked(true);
        else
            soundCheckBox.setChecked(false);

        CheckBox vibrateCheckBox = (CheckBox) findViewById(R.id.screen_settings_vibrate_checkbox);
        if (appParameters.isVibrateOn())
            vibrateCheckBox.setChecked(true);
        else
            vibrateCheckBox.setChecked(false);

        locationCheckBox = (CheckBox) findViewById(R.id.screen_settings_location_checkbox);
        if (appParameters.isGeolocalisationOn())
            locationCheckBox.setChecked(true);
        else
            locationCheckBox.setChecked(false);

        // Found by resource name through SdkUtils rather than an R constant; the view is used
        // without a null check, so the layout must contain it.
        mWebConfirmationCheckBox = (CheckBox) findViewById(SdkUtils.getRessourceId(this, "screen_settings_web_confirm_checkbox", "id"));
        if (appParameters.isWebAccessConfirmationOn())
            mWebConfirmationCheckBox.setChecked(true);
        else
            mWebConfirmationCheckBox.setChecked(false);
        
        mVcardConfirmationCheckBox = (CheckBox) findViewById(SdkUtils.getRessourceId(this, "screen_settings_vcard_confirm_checkbox", "id"));
        if (appParameters.isVCardAccessConfirmationOn())
            mVcardConfirmationCheckBox.setChecked(true);
        else
            mVcardConfirmationCheckBox.setChecked(false);
        
        // Retrieve components of the menu
        mMenuButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.screen_settings_menu_relativelayout);

        // Load the animation for the menu
        mMenuOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_open);
        mMenuCloseAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_close);

        // Retrieve the components
        Button back_button = (Button) findViewById(R.id.screen_settings_menu_back_button);

        // Add the handlers
        back_button.setOnClickListener(buttonHandler);
        // Attaching listeners last keeps the setChecked calls above silent; attaching them earlier
        // would send an event and rewrite each parameter every time the screen opens, and a
        // checked location box with GPS off would show the dialog.
        soundCheckBox.setOnCheckedChangeListener(checkHandler);
        vibrateCheckBox.setOnCheckedChangeListener(checkHandler);
        locationCheckBox.setOnCheckedChangeListener(checkHandler);
        historyAutoupdateCheckBox.setOnCheckedChangeListener(checkHandler);
        mWebConfirmationCheckBox.setOnCheckedChangeListener(checkHandler);
        mVcardConfirmationCheckBox.setOnCheckedChangeListener(checkHandler);        
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Try to hide the menu
        try {
            // Closes the menu if it is open so it is hidden on return; any Throwable, such as a
            // null menu layout, is swallowed so pausing never fails.
            if (mMenuButtonsRelativeLayout.getVisibility() == RelativeLayout.VISIBLE)
                openOrCloseMenu();
        } catch (Throwable e) {
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Clearing to 0 first and then setting the drawable again makes the view load the
        // background anew, so the resource is resolved for the new configuration.
        backgroundRelative.setBackgroundResource(0);
        backgroundRelative.setBackgroundResource(R.drawable.background);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than the GPS dialog.
        Dialog res = null;

        switch (id) {
            case IDD_DIALOG_GPS_SETTINGS_DISABLED: {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.dialog_settings_gps_disabled_title);
                builder.setMessage(R.string.dialog_settings_gps_disabled_message);
                // The negative button, labelled as settings, stores geolocation as on before GPS
                // is actually enabled, then opens the system location-source settings in a new
                // task.
                builder.setNegativeButton(R.string.misc_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Dismiss the dialog
                        removeDialog(IDD_DIALOG_GPS_SETTINGS_DISABLED);

                        ApplicationParameters appParameters = ApplicationDataHolder.Instance_2().getParameters();
                        appParameters.setGeolocalisation(true);
                        // Go to the setting menu
                        Intent intentWifiSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intentWifiSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentWifiSettings);
                    }
                });

                // The positive button, labelled cancel, unchecks the location box; that fires
                // checkHandler with false, which stores false and cancels location updates.
                builder.setPositiveButton(R.string.misc_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(IDD_DIALOG_GPS_SETTINGS_DISABLED);

                        // Change the checked state of the checkbox
                        locationCheckBox.setChecked(false);
                    }
                });

                // Create and return the dialog
                res = builder.create();
                // Not cancelable, so the dialog can only end through one of the two buttons and
                // the box is never left checked with the setting unsaved.
                res.setCancelable(false);
            }
            break;

            default:
                break;
        }
        return res;
    }

    /**
     * If the menu is open, close it, if it is closed, open it.
     */
    private void openOrCloseMenu() {
        // If the menu is hidden, show it
        if (mMenuButtonsRelativeLayout.getVisibility() == RelativeLayout.GONE) {
            // On open the panel is made visible first so the open animation has a view to draw.
            mMenuButtonsRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
            mMenuButtonsRelativeLayout.startAnimation(mMenuOpenAnimation);
        } // Otherwise, hide it
        else {
            // On close the animation starts before the panel is set GONE.
            mMenuButtonsRelativeLayout.startAnimation(mMenuCloseAnimation);
            mMenuButtonsRelativeLayout.setVisibility(RelativeLayout.GONE);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // What is the button pressed
        switch (keyCode) {
            // Quit the screen or hide the menu
            case KeyEvent.KEYCODE_BACK: {
                // Ignore the repeated one
                if (event.getRepeatCount() == 0) {
                    // If the menu is hidden, quit the screen
                    if (mMenuButtonsRelativeLayout.getVisibility() == RelativeLayout.GONE) {
                        // Back with the menu hidden finishes the screen; with the menu shown it
                        // only closes the menu. Repeats from a held key, repeat count above 0, are
                        // ignored.
                        AppConfig.sendCapptainEvent( "screen_settings_physical_menu_button_quit" );
                        finish();
                    } // If the menu is visible, hide it
                    else {
                        AppConfig.sendCapptainEvent( "screen_settings_physical_back_button_close_menu" );
                        openOrCloseMenu();
                    }
                }
                break;
            }
            // Menu button
            case KeyEvent.KEYCODE_MENU: {
                // Ignore the repeated one
                if (event.getRepeatCount() == 0) {
                    // The Menu key toggles the menu on its first press only.
                    AppConfig.sendCapptainEvent( "screen_settings_physical_menu_button" );
                    openOrCloseMenu();
                }
                break;
            }
        }

        // Always reports the key as not consumed, for Back and Menu as well as every other key.
        return (false);
    }

    /**
     * Indicate if the GPS service is enabled.
     * 
     * @return True if this service is enabled.
     */
    protected boolean isGpsServiceEnabled() {
        // Default value of the result
        boolean res = false;

        try {
            // A null manager or any Throwable while getting the service or querying the provider
            // leaves res false, so failures read as GPS off and lead to the dialog.
            final LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

            if (manager != null) {
                // Check the availability of the GPS service
                res = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Throwable e) {
            // ignore exceptions here
        }

        return res;
    }    

    private int retrieveCurrencyIndex(String currencyCode)
    {
        int res = 0;

        return res;        
    }    

    private int getIndexInArray(String[] array, String string)
    {
        int res = 0;

        for(int i=0; i!=array.length; ++i)
        {
            if (array[i].equalsIgnoreCase(string))
            {
                res = i;
                break;
            }
        }

        return res;
    }
}
