package com.garvofen.att.codescanner.utils;

import android.location.GpsStatus;

/**
 * Handler for the GPS status changes.
 */
final class GpsStatusHandler implements GpsStatus.Listener
{
		final AbstractLocationService service;
		
		GpsStatusHandler(AbstractLocationService service)
		{
			this.service = service;
		}
		
		/**
		 * Called when the status of the GPS changes.
		 * Starts the location poll when the GPS starts
		 * and stops it when the GPS stops or gets a fix.
		 */
		@Override
		public final void onGpsStatusChanged(int event)
		{
			// Other events, such as satellite status, are ignored.
			switch(event)
			{
				//when the GPS is started
				case GpsStatus.GPS_EVENT_STARTED:
				{
					// Polling runs only while the GPS is searching. Once it has a fix, readings
					// arrive through onLocationChanged.
					service.gpsHandler.post(service.locationPollTask);
					break;
				}
				
				//when the GPS is stopped
				case GpsStatus.GPS_EVENT_STOPPED:
				{
					service.gpsHandler.removeCallbacks(service.locationPollTask);
					break;
				}
				
				//when a GPS fix is achieved
				case GpsStatus.GPS_EVENT_FIRST_FIX:
				{
					service.gpsHandler.removeCallbacks(service.locationPollTask);
					break;
				}
			}
		}
		
}
