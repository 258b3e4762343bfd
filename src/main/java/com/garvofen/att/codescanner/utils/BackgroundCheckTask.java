package com.garvofen.att.codescanner.utils;

import android.app.ActivityManager;

/**
 * Checks the state of the app's process and then
 * activates different providers based on what is
 * available. If neither GPS nor network can be used,
 * the last known location is taken and the check is
 * scheduled again.
 */
final class BackgroundCheckTask implements Runnable
{	
	final AbstractLocationService service;
	
	BackgroundCheckTask(AbstractLocationService service)
	{
		this.service = service;
	}
	
	/**
	 * Does two things. First checks the state of the
	 * app's process; while it is in the background the
	 * foreground check task is scheduled once.
	 * 
	 * Then, unless paused, it activates different providers
	 * based on what we're allowed to use, falling back to the
	 * last known location.
	 */
	@Override
	public final void run()
	{
		// there are no callbacks for the process state, so poll for it
		for(ActivityManager.RunningAppProcessInfo app : service.activityManager.getRunningAppProcesses())
		{
			if(app.processName.equals(service.getProcessName()))
			{
				if(app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
				{
					// gpsActive keeps more than one foreground check chain from being queued.
					if(!service.gpsActive)
					{
						service.gpsActive = true;
						service.backgroundHandler.postDelayed(service.foregroundCheckTask, service.getIdleIntervalMs());
					}
				}
				else
				{
					service.cancelUpdates();
					service.foreground = service.gpsActive = service.paused = false;
				}
			}
		}
		
		// Only ForegroundCheckTask sets paused, once the process has been seen in the background.
		if(service.paused)
		{
			return;
		}

		try
		{
			// Preference order is gps, then network unless airplane mode is on, then the last
			// known location.
			if(service.locationManager.isProviderEnabled("gps"))
			{
				service.startLocationUpdates("gps");
			}
			else
			{
				// With GPS off the status listener is removed, so no poll task is started by GPS
				// events.
				service.locationManager.removeGpsStatusListener(service.gpsStatusListener);
				if(service.locationManager.isProviderEnabled("network") && !AbstractLocationService
					.isAirplaneModeOn(service.getApplicationContext()))
				{
					service.startLocationUpdates("network");
				}
				else
				{
					service.startLocationUpdates("other");
					// No provider delivers callbacks here, so the check retries itself after 10 s.
					// The gps and network paths are rescheduled by onLocationChanged instead.
					service.networkHandler.postDelayed(service.backgroundCheckTask, 10000L);
				}
			}
		}
		catch(Throwable e)
		{
			// Any exception, such as one from isProviderEnabled, takes the same path as having no
			// provider.
			service.startLocationUpdates("other");
			service.networkHandler.postDelayed(service.backgroundCheckTask, 10000L);
		}
	}
	
}
