package com.garvofen.att.codescanner.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * This is the location manager listener to get location updates
 * from the network provider. It's only going to wait for one
 * location update.
 *
 */
final class SingleUpdateListener implements LocationListener
{
	/**
	 * The poll task is held only to reach its service.
	 */
	final LocationPollTask task;
	
	SingleUpdateListener(LocationPollTask task)
	{
		this.task = task;
	}
	
	/**
	 * Called when there is a new location. Checks to
	 * see if the location is better than the current
	 * one and then passes it on.
	 * 
	 * @param location New location
	 */
	@Override
	public final void onLocationChanged(Location location)
	{
		if(AbstractLocationService.isBetterLocation(location, task.service.lastLocation))
		{
			// Stored so later readings are compared against this one.
			task.service.lastLocation = location;
			task.service.updateLocation(location);
		}
		
		// Removing after the first callback turns the request into a single update. Removal
		// happens whether or not the reading was accepted.
		task.service.locationManager.removeUpdates(this);
	}
	
	/**
	 * The network provider has been disabled. We don't
	 * care about this at all.
	 * 
	 * @param provider Network provider
	 */
	@Override
	public final void onProviderDisabled(String provider){
		//not used
	}
	
	/**
	 * The network provider has been enabled. We don't
	 * care about this at all.
	 * 
	 * @param provider Network provider
	 */
	@Override
	public final void onProviderEnabled(String provider){
		//not used
	}
	
	/**
	 * The status of the provider has changed. We
	 * don't care about this at all.
	 * 
	 * @param provider Network provider
	 * @param status Status of provider
	 * @param extras Extra status information
	 */
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras){
		//not used
	}
}
