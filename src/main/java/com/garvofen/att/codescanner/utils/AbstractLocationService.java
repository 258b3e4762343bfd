package com.garvofen.att.codescanner.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Abstract class for location services. Handles the underlying
 * boilerplate for location polling. Subclasses receive each
 * better location through updateLocation.
 */
public abstract class AbstractLocationService extends Service implements LocationListener
{	
	/**
	 * Best reading passed on so far. It stays null until the first accepted reading, which
	 * isBetterLocation always accepts against null.
	 */
	Location lastLocation;
	LocationManager locationManager;
	
	/**
	 * Handlers built with no looper attach to the thread constructing the service. gpsHandler runs
	 * the poll task, networkHandler the background check, and backgroundHandler the foreground
	 * check.
	 */
	Handler gpsHandler = new Handler();
	Handler networkHandler = new Handler();
	Handler backgroundHandler = new Handler();
	
	ActivityManager activityManager;
	
	/**
	 * paused makes BackgroundCheckTask return before starting any provider. The three flags are
	 * only ever set together by the check tasks.
	 */
	boolean gpsActive = false;
	boolean foreground= false;
	boolean paused	  = false;
	
	GpsStatus.Listener gpsStatusListener = new GpsStatusHandler(this);
	
	/**
	 * Handy method for finding the last known location.
	 * Will check for the best location and return it.
	 * 
	 * @param locationManager Location manager
	 * @return Last known location
	 */
	public static Location getBestLastKnownLocation(LocationManager locationManager) {
		
		// any failure while reading the providers yields no location
		try
		{
			// Either provider may return null, and a missing location permission surfaces as an
			// exception, which the catch turns into null.
			Location gpsLocation = locationManager.getLastKnownLocation("gps");
			Location networkLocation = locationManager.getLastKnownLocation("network");
			
			// On equal accuracy gps wins, because isBetterLocation treats "not less accurate" as
			// better. With gps at 30 m and network at 25 m, network is returned.
			if(gpsLocation != null && networkLocation != null)
			{
				if(isBetterLocation(gpsLocation, networkLocation))return gpsLocation;
				else return networkLocation;
			}
			else if(gpsLocation == null && networkLocation == null)return null;
			else return gpsLocation == null ? networkLocation : gpsLocation;
		}
		catch(Throwable e)
		{
			return null;
		}
	}
	
	/**
	 * Starts the location manager for the given provider.
	 * If requesting updates fails, falls back to the network
	 * provider or to the last known location.
	 * 
	 * @param provider GPS or Network location provider
	 */
	void startLocationUpdates(String provider)
	{
		// Only "gps" and "network" request updates. Any other name, such as "other", goes straight
		// to the last known location.
		if(provider.equals("gps"))
		{
			try {
				// The minimum time is 10000 ms and the minimum distance 0 m, so only time limits
				// the update rate.
				locationManager.requestLocationUpdates("gps", 10000L, 0, this);
				// GPS status events start and stop LocationPollTask while the GPS searches for a
				// fix.
				locationManager.addGpsStatusListener(gpsStatusListener);
			}
			catch(Throwable e)
			{
				try {
					requestNetworkUpdates();
				}
				catch(Throwable t)
				{
					// This may pass null. onLocationChanged ignores the null but still cancels
					// updates and reschedules the background check in 10 s.
					onLocationChanged(getBestLastKnownLocation(locationManager));
				}
			}
		}
		else
		{
			if(provider.equals("network"))
			{
				try {
					requestNetworkUpdates();
					return;
				}
				catch(Throwable t) {
					// fall back to the last known location
				}
			}
			
			// Reached both for unknown providers and when the network request throws.
			onLocationChanged(getBestLastKnownLocation(locationManager));
		}
	}
	
	/**
	 * Service unbound. Perform any cleanup here.
	 *
	 * @param intent The android intent
	 * @return Whether to rebind or not
	 */
	@Override
	public boolean onUnbind(Intent intent){
		// Returning false means onRebind is not called when clients bind again.
		cancelUpdates();
		return false;
	}
	
	/**
	 * Called when this service is running and the
	 * user enables the provider.
	 * 
	 * @param provider GPS or Network Location Provider
	 */
	@Override
	public void onProviderEnabled(String provider)
	{
		// A provider toggle restarts from scratch, so the background check can pick whichever
		// provider is now available.
		cancelUpdates();
		networkHandler.post(backgroundCheckTask);
	}
	
	/**
	 * Called when the service is running and the
	 * user disables a provider.
	 * 
	 * @param provider GPS or Network Location Provider
	 */
	@Override
	public void onProviderDisabled(String provider)
	{
		cancelUpdates();
		networkHandler.post(backgroundCheckTask);
	}
	
	/**
	 * Called when a provider's status changes. Not
	 * used for this application.
	 * 
	 * @param provider Location Provider
	 * @param status Location Provider Status
	 * @param extras Any data for the status change
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){
		//not used for this application
	}
	
	/**
	 * This is a utility method for determining
	 * if a new location reading is better than
	 * the last location reading.
	 * 
	 * @param location New location
	 * @param currentBestLocation Last location
	 * @return True if it is better, false otherwise
	 */
	protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        return true;
	    }
	    if (location == null) {
	        return false;
	    }
	
	    // Accuracy is a radius in metres, so larger is worse. The cast truncates, so 10.4 vs 10.0
	    // gives 0 and counts as equal.
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	    
	    String locationProvider = location.getProvider();
	    String cloactionProvider = currentBestLocation.getProvider();
	    boolean isFromSameProvider = locationProvider == null ?
	    		cloactionProvider == null : locationProvider.equals(cloactionProvider);
	    
	    // A reading is better if it is at least as accurate. A less accurate one is better only if
	    // it comes from the same provider and is worse by at most 200 m: 250 vs 100 gives 150 and
	    // is accepted, 350 vs 100 gives 250 and is rejected. Timestamps are ignored.
	    return isMoreAccurate ? true : !isLessAccurate
	    		? true : !isSignificantlyLessAccurate && isFromSameProvider;
	}
	
	/**
	 * Tells us whether or not airplane mode is on.
	 * 
	 * @param context Application's Context
	 * @return True if on, false otherwise
	 */
	@SuppressWarnings("deprecation")
	static boolean isAirplaneModeOn(Context context)
	{
		// A missing setting defaults to 0, which is read as off.
		return Settings.System.getInt(context.getContentResolver(),
			Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	/**
	 * Requests location updates from the
	 * network provider
	 */
	private void requestNetworkUpdates()
	{
		locationManager.requestLocationUpdates("network",
				10000L, 0, this);
	}
	
	/**
	 * Binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Called when the service is started. Sets up the
	 * managers and starts the background check.
	 */
	@Override
	public void onCreate()
	{
		// The managers must be fetched before cancelUpdates, which dereferences locationManager.
		activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Clearing first leaves only one background check queued.
		cancelUpdates();
		networkHandler.post(backgroundCheckTask);
	}

	/**
	 * This service has been destroyed. Cancel all
	 * location updates.
	 */
	@Override
	public void onDestroy()
	{
		cancelUpdates();
	}

	/**
	 * Called upon when we have a new reading. If it
	 * is better than the last known location, it is
	 * stored and passed on to updateLocation.
	 * 
	 * @param location New Location
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		// Every reading stops updates and polling. The background check 10 s later requests a
		// provider again, so readings arrive in one-shot cycles.
		cancelUpdates();
		networkHandler.postDelayed(backgroundCheckTask, 10000L);
		
		if(location != null && isBetterLocation(location, lastLocation))
		{
			lastLocation = location;
			updateLocation(location);
		}
	}
	
	/**
	 * Repeated check of the app's process while it
	 * is in the background.
	 */
	final Runnable foregroundCheckTask = new ForegroundCheckTask(this);
	
	/**
	 * Checks the app's process and then starts location
	 * updates from the available provider.
	 */
	final Runnable backgroundCheckTask = new BackgroundCheckTask(this);
	
	/**
	 * Periodic poll for the last known location.
	 */
	final Runnable locationPollTask = new LocationPollTask(this);
	
	/**
	 * Abstract method that lets us get the process name
	 * of the subclassed service
	 * 
	 * @return Name of the process
	 */
	protected abstract String getProcessName();
	
	/**
	 * Interval between checks of the app's process
	 * while it is in the background
	 * 
	 * @return Idle interval (in ms)
	 */
	protected abstract int getIdleIntervalMs();
	
	/**
	 * Interval between location polls
	 * 
	 * @return Polling interval (in ms)
	 */
	protected abstract int getPollIntervalMs();
	
	/**
	 * Called when there is a better location found.
	 * 
	 * @param location Latest best location
	 */
	protected abstract void updateLocation(Location location);
	
	/**
	 * Stops location updates while making sure that
	 * any long-running tasks are getting their callbacks
	 * removed
	 */
	public final void cancelUpdates()
	{
		// foregroundCheckTask on backgroundHandler is not removed here, so that check keeps
		// running across cancellations.
		locationManager.removeUpdates(this);
		// Guarded like the add in startLocationUpdates: where the GpsStatus API is unsupported the
		// call throws, and the listener was never added.
		try {
			locationManager.removeGpsStatusListener(gpsStatusListener);
		} catch(Throwable e) { }
		gpsHandler.removeCallbacks(locationPollTask);
		networkHandler.removeCallbacks(backgroundCheckTask);
		backgroundHandler.removeCallbacks(backgroundCheckTask);
	}
}
