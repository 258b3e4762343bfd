package com.garvofen.att.codescanner.screen;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.garvofen.att.codescanner.DatabaseManager;
import com.garvofen.att.codescanner.DatabaseProvider;
import com.garvofen.att.codescanner.R;
import com.garvofen.att.codescanner.dialog.NagDialog;

import java.util.ArrayList;

/**
	This screen is displayed when the application is launched.
	It is displayed during a short time to take charge of application startup.
*/
public class ScreenSplash extends Activity {
	/** The background view. */
	private ImageView splashImage;
	
	/* Local variables */
	private int launchCount;						//< The saved count of application's launches.
	
	/**
     * The splashscreen handler.
     * When the splashscreen duration expired, it is used to start the next activity.
     */
    private Handler splashHandler = new SplashHandler(this);
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		/* Restore the background for auto resizing */
		splashImage.setImageResource(0);
		splashImage.setImageResource(R.drawable.splashscreen);
		return;
	}
	
	/**
     * Build and show the screen content.
     * This function is called by the operating system each time the activity
     * is displayed or the context changed.
     */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /* Set the content from the XML splash layout */
        setContentView(R.layout.screen_splash);
        
        splashImage = (ImageView)findViewById(R.id.screen_splash_background_refresh);
    	    	
    	/* Create the database instance */
    	final DatabaseManager databaseManager = DatabaseProvider.getDatabaseManager(getApplicationContext());
    	
        /* Get the parameters from the database */
        final Cursor parameters = databaseManager.getParameters();
        parameters.moveToFirst();
        
        /*
         * Check if it is the application first launch.
         */
        if (parameters.getInt(parameters.getColumnIndex("firstlaunch")) == 1) {
        	
        	/* Start the splashscreen handler (first launch) for 1 second */
			Message message = new Message();
			/* First launch message */
			message.what = 1;
			splashHandler.sendMessageDelayed(message, 1000L);
        }
        else {
        	// A retained count stops a configuration change from counting and writing a second
        	// launch.
        	final ArrayList<Object> objectList = (ArrayList<Object>)getLastNonConfigurationInstance();
        	
    		if (objectList != null)
    			launchCount = (Integer)objectList.get(0);
    		else {
        		/* Get the launch count from the database */
        		launchCount = parameters.getInt(parameters.getColumnIndex("nb_launch"));
        		// The incremented count is written back to parameters row 1.
        		launchCount++;
        		databaseManager.updateField(String.valueOf(launchCount), "nb_launch", "1", "_id", "parameters");
    		}
    		
        	/* Get the user profile informations from the database */
        	final Cursor profile = databaseManager.getProfile();
        	profile.moveToFirst();
        	
        	/*
        	 * Check if there is a service advertisement (nag) to be displayed instead of the splashscreen
        	 * 1) The nag is enabled if it is the 10th launch or if divisible by 30.
        	 * 2) Check if the user activated the service.
        	 * 3) Check there is no message to not ask again.
        	 */
        	if ((launchCount == 10 || (launchCount % 30 == 0)) && profile.getString(profile.getColumnIndex("activate")).equals("off")
        			&& parameters.getInt(parameters.getColumnIndex("dont_ask_nag")) == 0) {
        		/* Show the nag dialog instead of the splashscreen */
				new NagDialog(ScreenSplash.this, new SplashResultCallback(this)).show();
        	}
        	else {
        		Message message = new Message();
    			message.what = 0;
      
				/* The handler is called after 1 second */
				splashHandler.sendMessageDelayed(message, 1000L);
        	}
        	
        	profile.close();
        }
        
        parameters.close();
        // Both cursors are closed before the manager is released.
        DatabaseManager.release();
    }
	
	/**
	 * Save a custom object.
	 * This function saves the launch count across configuration changes.
	 * 
	 * @return Returns an object of multiple views states.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		final ArrayList<Object> objectList = new ArrayList<Object>(1);
		// Only the launch count is kept across configuration changes.
		objectList.add(0, launchCount);
		
		return(objectList);
	}
}
