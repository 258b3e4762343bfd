package com.garvofen.att.codescanner.utils;

import android.location.Location;

/**
 * This is the task that keeps firing every X amount
 * of seconds to check the last known location.
 */
final class LocationPollTask implements Runnable
{	
	final AbstractLocationService service;
	
	LocationPollTask(AbstractLocationService service)
	{
		this.service = service;
	}
	
	/**
	 * Checks for the last known location. If it is
	 * better than the one in memory, it is passed on.
	 * If checking the network provider fails, a single
	 * update is requested from the network provider.
	 */
	@Override
	public final void run()
	{	
		Location location = AbstractLocationService.getBestLastKnownLocation(service.locationManager);
		// lastLocation is left unchanged here, unlike in onLocationChanged.
		if(location != null && AbstractLocationService.isBetterLocation(location, service.lastLocation)){
			service.updateLocation(location);
		}
		
		SingleUpdateListener singleUpdate = new SingleUpdateListener(this);
		try
		{
			// The single network request below is made only if this check throws.
			if(service.locationManager.isProviderEnabled("network"))
			{
				AbstractLocationService.isAirplaneModeOn(service.getApplicationContext());
			}
		}
		catch(Throwable t)
		{
			try
			{
				// Zero time and distance, but the listener removes itself after its first reading.
				service.locationManager.requestLocationUpdates("network", 0, 0, singleUpdate);
			}
			catch(Throwable ts)
			{
				// onLocationChanged cancels the pending poll, but the repost below still runs
				// after it, so polling continues.
				service.onLocationChanged(AbstractLocationService.getBestLastKnownLocation(service.locationManager));
			}
		}
		
		service.getPollIntervalMs();
		// Repeats every 10 s until GPS stops, a first fix arrives, or cancelUpdates runs.
		service.gpsHandler.postDelayed(service.locationPollTask, 10000L);
	}
	
}
