package com.garvofen.att.codescanner.utils;

import android.app.ActivityManager;

/**
 * Repeated check of the app's process while it
 * sits in the background.
 */
final class ForegroundCheckTask implements Runnable
{	
	final AbstractLocationService service;
	
	ForegroundCheckTask(AbstractLocationService service)
	{
		this.service = service;
	}
	
	/**
	 * While the app's process is in the background, location
	 * updates are cancelled once and this check is scheduled
	 * again. Otherwise the flags are reset and the background
	 * check task is started.
	 */
	@Override
	public final void run()
	{
		// If the process is not listed, nothing is rescheduled and this check chain ends.
		for(ActivityManager.RunningAppProcessInfo app : service.activityManager.getRunningAppProcesses())
		{
			if(app.processName.equals(service.getProcessName()))
			{
				//is the process in the background?
				if(app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
				{
					if(!service.foreground)
					{
						// foreground guards the cancel so it happens once per background stay.
						// paused keeps the background check from restarting providers.
						service.foreground = service.gpsActive = service.paused = true;
						service.cancelUpdates();
					}
					
					// Reschedules itself after the idle interval while the process stays in the background.
					service.backgroundHandler.postDelayed(service.foregroundCheckTask, service.getIdleIntervalMs());
				}
				else
				{
					// Back in the foreground, the flags are cleared and providers are restarted
					// through the background check.
					service.foreground = service.gpsActive = service.paused = false;
					service.cancelUpdates();
					service.networkHandler.post(service.backgroundCheckTask);
				}
			}
		}
	}
	
}
