/*
 * Registers for GPS fixes on construction and keeps the latest latitude and longitude as strings,
 * which the getters read at any time. The inner listener writes the fields on each fix.
 * stopGPSCoordinateRetriever unregisters it, after which the getters keep returning the last
 * values.
 */
package com.garvofen.att.codescanner.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/** 
 *  This class provides the location (latitude / longitude) from GPS updates.
 */
public class GPSCoordinateRetriever {

	private LocationListener mLocationListener;
	private LocationManager mLocationManager;
	/**
	 * The getters return these defaults until the first fix arrives, and again after a null
	 * location.
	 */
	private String mLongitude = "-200"; // Default
	private String mLatitude = "-100"; // Default
	
    public GPSCoordinateRetriever(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mLocationListener = new MyLocationListener();
		// Only the GPS provider is used.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
	}


	public void stopGPSCoordinateRetriever() {
		// On a second call the listener is already null, so removeUpdates is not reached on the
		// manager that the first call set to null.
		if ( mLocationListener != null ) {
			mLocationManager.removeUpdates(mLocationListener);
	        Log.i("ralvenia", "GPS updates removed");
			mLocationListener = null;
		}
		mLocationManager = null;
	}

    
    public String getLongitude(){
    	return mLongitude;
    }

    public String getLatitude(){
    	return mLatitude;
    }
    /*----------Listener class to get coordinates ------------- */
    public class MyLocationListener implements LocationListener {
        
        @Override
        public void onLocationChanged(Location loc) {
        	// A null loc throws on getLatitude before either field changes, and the catch restores
        	// both defaults, so the pair is never half updated.
        	try {
        		mLatitude = String.valueOf(loc.getLatitude());
                mLongitude = String.valueOf(loc.getLongitude());
        	} catch (NullPointerException ex) {
        		mLatitude = "-100"; // Default
        		mLongitude = "-200"; // Default
        	}
        	Log.i("ralvenia", "Latitude = " + mLatitude);
        	Log.i("ralvenia", "Longitude = " + mLongitude);
        }
        
        @Override
        public void onProviderDisabled(String provider) {
        	Log.i("ralvenia", "Provider disabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
        	Log.i("ralvenia", "Provider enabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }
    
}
