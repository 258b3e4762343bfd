/*
 * Shows a splash image and decides where the app goes next. On the first launch it opens the terms
 * screen after a delay; otherwise it updates two stored launch counters, all launches and launches
 * without an activated profile, then shows a profile reminder, a rate reminder, or finishes with
 * RESULT_OK after a delay. The counters live in static fields and are handed across configuration
 * changes through onRetainNonConfigurationInstance, so a rotation does not count a second launch.
 * Each reminder dialog ends the activity from its buttons.
 */
package com.garvofen.one.screen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.att.codescanner.R;
import com.garvofen.one.dialogs.CustomDialog;
import com.garvofen.switcher.ActivityBase;
import com.garvofen.switcher.ApplicationDataHolder;
import com.garvofen.switcher.ApplicationParameters;
import com.garvofen.switcher.ApplicationProfile;

import java.util.ArrayList;

public class ScreenSplash extends ActivityBase {
    // -------------------------------------------------
    // Private constants
    // ---------------------------
    private static final int STOPSPLASH = 0;
    /**
     * Delay in milliseconds before either handler message is handled, so one second.
     */
    private static final long SPLASHTIME = 1000;
    private static final int FIRST_LAUNCH = 1;
    private static final int IDD_DIALOG_NAG_PROFILE = 100;
    private static final int IDD_DIALOG_NAG_RATE = 101;
    
    // -------------------------------------------------
    // Private attributes
    // ---------------------------
    private ImageView imageViewSplashBackground;
    
    /**
     * Restored or loaded in onCreate and saved by onRetainNonConfigurationInstance.
     */
    private static int mNbLaunch = 0; 
    private static int mNbLaunchWithoutActivatedProfile = 0;
    
    // -------------------------------------------------
    // Private handlers
    // ---------------------------
    private Handler splashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Ends the splash with RESULT_OK for the caller.
                    case STOPSPLASH: {
                        setResult(RESULT_OK);
    
                        // We go back to the main activity
                        finish();
                    }
                        break;
                    // Finishes the splash and opens the terms screen with load set to false in a
                    // new task; no result is set on this path.
                    case FIRST_LAUNCH: {
                        // We have to start CGU
                        Intent myScreenCGU = new Intent(ScreenSplash.this, ScreenTermsAndConditions.class);
                        // Specify not to load the conditions
                        myScreenCGU.putExtra("load", false);
                        myScreenCGU.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finish();
                        startActivity(myScreenCGU);
                    }
                    break;
                }
                super.handleMessage(msg);
            }
    
    };


    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the layout of the activity
        setContentView(R.layout.screen_splash);
        
        imageViewSplashBackground = (ImageView)findViewById(SdkUtils.getRessourceId(this, "screen_splash_background_refresh", "id"));
        
        // On the first launch neither counter is read or incremented.
        if (ApplicationDataHolder.Instance_2().getParameters().isFirstLaunch()) {
            // We send a message telling that conditions should be displayed
            Message msg = new Message();
            msg.what = FIRST_LAUNCH;
            splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        } else {
            ApplicationParameters appParameters = ApplicationDataHolder.Instance_2().getParameters();
            ApplicationProfile profile = ApplicationDataHolder.Instance_2().getProfile();
            
            // Retrieve data
            @SuppressWarnings("unchecked")
            ArrayList<Object> data = (ArrayList<Object>) getLastNonConfigurationInstance();
    
            // If the data is correctly retrieved
            if (data != null) {
                // Data retained over a configuration change: index 0 is total launches, index 1
                // launches without an activated profile, the order used in
                // onRetainNonConfigurationInstance; taking this path skips the increment.
                mNbLaunch = (Integer) data.get(0);
                ScreenSplash.mNbLaunchWithoutActivatedProfile = (Integer) data.get(1);
            } // Otherwise
            else {
                // Fresh start: reads the stored count, pre-increments and saves it, so a stored 14
                // becomes 15 both here and in storage.
                ScreenSplash.mNbLaunch = appParameters.getNumberOfLaunches();
                appParameters.setNumberOfLaunches(++ScreenSplash.mNbLaunch);
                ScreenSplash.mNbLaunchWithoutActivatedProfile = appParameters.getNumLaunchesWithoutActivatedProfile();
                // The no-profile counter only advances while the profile is not activated;
                // otherwise it keeps its stored value.
                if( !profile.isActivated() ) {
                	appParameters.setNumLaunchesWithoutActivatedProfile(++ScreenSplash.mNbLaunchWithoutActivatedProfile);
                }
            }
            
            // Profile reminder at the 10th launch without an activated profile and at every
            // multiple of 30 from 30 on (30, 60, 90), unless the profile is activated or the user
            // opted out; it takes precedence over the rate reminder.
            if ((mNbLaunchWithoutActivatedProfile==10 || 
            	(mNbLaunchWithoutActivatedProfile%30==0 && mNbLaunchWithoutActivatedProfile>=30)) && 
            	!profile.isActivated()  && 
            	!appParameters.getDontAskProfileNag()) 
            {
            	showDialog(IDD_DIALOG_NAG_PROFILE);
            }
            else if ((mNbLaunch==15 || 
            	(mNbLaunch%30==5 && mNbLaunch>30)) && 
                	!appParameters.getDontAskRateNag()) 
            {
                // Rate reminder at launch 15 and then at 35, 65, 95 and so on (count mod 30 is 5
                // and above 30), unless opted out; a stored 34 becomes 35 and shows it. If both
                // reminders match, only the profile one appears this launch.
                showDialog(IDD_DIALOG_NAG_RATE);
            }
            else
            {
                // We send a message telling that we should stop the splash
                Message msg = new Message();
                msg.what = STOPSPLASH;
                // The delayed stop message is sent only when no dialog is shown; the dialogs
                // finish the activity themselves.
                splashHandler.sendMessageDelayed(msg, SPLASHTIME);
            }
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
    
        // Clears the image and requests garbage collection before loading the splashscreen
        // drawable again for the new configuration; a failure in the clearing step is ignored.
        if (imageViewSplashBackground != null)
        {
                try {
                	imageViewSplashBackground.setImageResource(0);  
                	System.gc();
                } catch (Throwable throwable) {
                    //Throwable ignored
                }
    
                imageViewSplashBackground.setImageResource(SdkUtils.getRessourceId(this, "splashscreen",  "drawable"));
        }
    }
    
    @Override
    protected void onDestroy() {
        splashHandler.removeMessages(FIRST_LAUNCH);
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Save your data in the ArrayList
        ArrayList<Object> data = new ArrayList<Object>(1);
        // Saved in the order onCreate reads them back: index 0 total launches, index 1 launches
        // without a profile.
        data.add(0, mNbLaunch);
        data.add(1, mNbLaunchWithoutActivatedProfile);
        return data;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog res = null;

        switch (id) {
            case IDD_DIALOG_NAG_PROFILE: {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.profile_nag_text);
                // Yes opens the profile screen with load set to true in a new task and finishes
                // without setting a result.
                builder.setNegativeButton(R.string.misc_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Dismiss the dialog
                        removeDialog(IDD_DIALOG_NAG_PROFILE);

                        Intent myScreenProfile = new Intent(ScreenSplash.this, ScreenProfile.class);
                        myScreenProfile.putExtra("load", true);
                        myScreenProfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(myScreenProfile);

                        ScreenSplash.this.finish();
                    }
                });

                builder.setPositiveButton(R.string.misc_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(IDD_DIALOG_NAG_PROFILE);
                        // The dialog's checkbox, added with setCheckbox below, turns No into a
                        // lasting opt-out.
                        if( ((CustomDialog)dialog).isCheckboxChecked()) {
                        	ApplicationDataHolder.Instance_2().getParameters().setDontAskProfileNag(true);
                        }
                        setResult(RESULT_OK);
                        // We go to main activity
                        ScreenSplash.this.finish();
                    }
                });
                
                builder.setCheckbox(R.string.profile_nag_checkbox);

                // Create and return the dialog
                res = builder.create();
            }
            break;
            case IDD_DIALOG_NAG_RATE: {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.rate_nag_text);
                // Yes always stores the rate opt-out, ticked checkbox or not, then opens the store
                // details page for the app's package through ACTION_VIEW.
                builder.setNegativeButton(R.string.misc_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Dismiss the dialog
                        removeDialog(IDD_DIALOG_NAG_RATE);
                        ApplicationDataHolder.Instance_2().getParameters().setDontAskRateNag(true);
                        
                        Intent goToMarket = new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garvofen.att.codescanner"));
                        startActivity(goToMarket);

                        ScreenSplash.this.finish();
                    }
                });

                builder.setPositiveButton(R.string.misc_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(IDD_DIALOG_NAG_RATE);
                        // No stores the opt-out only when the checkbox is ticked, then returns
                        // RESULT_OK.
                        if( ((CustomDialog)dialog).isCheckboxChecked()) {
                        	ApplicationDataHolder.Instance_2().getParameters().setDontAskRateNag(true);
                        }
                        setResult(RESULT_OK);
                        // We go to main activity
                        ScreenSplash.this.finish();
                    }
                });
                
                builder.setCheckbox(R.string.profile_nag_checkbox);

                // Create and return the dialog
                res = builder.create();
            }
            break;
            default:
            break;
        }
        // Null for any id other than the two reminder dialogs.
        return res;
    }
    

}
