package com.garvofen.att.codescanner.utils;

import android.location.Location;

import com.garvofen.att.codescanner.Ralvenia;

public class LocationService extends AbstractLocationService {
	/**
	 * Interval between location polls (10 Seconds in this case).
	 * 
	 * @return Location polling interval
	 */
	@Override
	public final int getPollIntervalMs() {
		// 10000 ms = 10 s.
		return 10000; //10 Seconds
	}
	
	/**
	 * Overrides the base class method. Stores the latest
	 * user location as latitude and longitude strings.
	 * 
	 * @param location Location handle
	 */
	@Override
	public final void updateLocation(Location location) {
	 	// String.valueOf gives the plain decimal form, e.g. 48.1 becomes "48.1".
	 	Ralvenia.latitude = String.valueOf(location.getLatitude());
	 	Ralvenia.longitude = String.valueOf(location.getLongitude());
	}

	/**
	 * Interval between checks of the app's process
	 * while it is in the background
	 * 
	 * @return Idle interval (in ms)
	 */
	@Override
	public final int getIdleIntervalMs() {
		return 20000; //20 Seconds
	}
	
	/**
	 * Returns the application's process name.
	 * 
	 * @return Application process name
	 */
	@Override
	public final String getProcessName() {
		// This must equal the processName reported by ActivityManager, or the check tasks never
		// match the app's process.
		return "com.garvofen.att.codescanner";
	}
}
