/*
 * Abstract Service that keeps requesting locations and passes accepted fixes to the subclass's
 * locationUpdated. onCreate clears pending work and posts the subclass's status runnable, which is
 * expected to call requestLocalization. That method prefers GPS, then network when airplane mode
 * is off, and otherwise the last known fix. Each fix reaches onLocationChanged, which clears
 * listeners, schedules the next status check after getFrequency_UpdateLocation, and forwards the
 * fix if isBetterLocation accepts it. While GPS has started but has no fix, a GPS status listener
 * drives an extra polling runnable. locationManager and currentLoc are static and shared across
 * instances.
 */
package com.ralvenia.sdk.premium.geoloc;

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
 * This class allows SDK clients to provide their own Service managing Location updates. LocationService allow clients to set their own frequency to check
 * location update in background.
 * 
 */
public abstract class MouldLocationService extends Service implements LocationListener {

	/**
	 * Durations in milliseconds, for subclasses building frequencies and delays.
	 */
	protected static final int ONE_HOUR = 3600000;
	protected static final int ONE_MINUTE = 60000;
	protected static final int ONE_SECOND = 1000;
	/**
	 * Static flag that subclasses use to mark a background check in progress.
	 */
	protected static boolean backgroundCheckingLaunched = false;

	/**
	 * Milliseconds, used both as minTime for requestLocationUpdates and as the Handler delay
	 * between status checks.
	 */
	protected abstract int getFrequency_UpdateLocation();

	protected abstract int getTime_StopService();

	protected abstract void locationUpdated(Location loc);

	public abstract Runnable getRunnableCheckingStatus();

	public abstract Runnable getRunnableCheckingBackground();

	/**
	 * Each no-argument Handler binds to the looper of the thread that creates the service, so
	 * runnables posted on any of them run one after another on that thread.
	 */
	protected Handler mHandlerGPS = new Handler();
	protected Handler mHandlerMain = new Handler();
	protected Handler mHandlerBackGround = new Handler();

	protected static LocationManager locationManager = null;
	protected static Location currentLoc = null;

	protected ActivityManager activityManager;

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Not implemented!
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding; pending work is cleared first.
		clearService();
		return null;
	}

	protected String getNameOfProcess() {
		return getPackageName();
	}

	private GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(final int event) {
			// GPS_EVENT_STARTED begins polling; GPS_EVENT_FIRST_FIX or GPS_EVENT_STOPPED cancels
			// it.
			new Thread(new Runnable() {
				@Override
				public void run() {

					switch (event) {

					case GpsStatus.GPS_EVENT_STARTED:
						mHandlerGPS.post(runWhenGPSTillNotAcquired);
						break;
					case GpsStatus.GPS_EVENT_FIRST_FIX:
					case GpsStatus.GPS_EVENT_STOPPED:
						mHandlerGPS.removeCallbacks(runWhenGPSTillNotAcquired);
						break;
					default:
						break;
					}
				}
			}).start();
		}
	};

	/**
	 * Runs while GPS is started without a fix, re-posting itself every getFrequency_UpdateLocation
	 * ms until clearService or a GPS fix or stop event removes it.
	 */
	private Runnable runWhenGPSTillNotAcquired = new Runnable() {

		@Override
		public void run() {
			Location lastKnownLocation = getBestLocation(locationManager);
			// Unlike the listener below, this path passes the fix on without storing it in
			// currentLoc.
			if (null != lastKnownLocation && isBetterLocation(lastKnownLocation, currentLoc)) {
				locationUpdated(lastKnownLocation);
			}

			LocationListener locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					if (isBetterLocation(location, currentLoc)) {
						currentLoc = location;
						locationUpdated(location);
					}
					// One-shot listener: it unregisters after its first callback, whether or not
					// the fix was accepted.
					locationManager.removeUpdates(this);
				}
			};

			try {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					isAirplaneModeOn(getApplicationContext());
				}
			} catch (Throwable e) {
				try {
					locationManager.requestLocationUpdates("network", 0L, 0.0F, locationListener);
				} catch (Throwable e1) {
					onLocationChanged(getBestLocation(locationManager));
				}
			}

			mHandlerGPS.postDelayed(runWhenGPSTillNotAcquired, getFrequency_UpdateLocation());
		}
	};

	/**
	 * Throws, for example when the provider is missing or permission is absent, so
	 * getLocalizationFrom can fall back.
	 */
	private void requestGps() throws Throwable {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getFrequency_UpdateLocation(), 0, this);
		locationManager.addGpsStatusListener(gpsListener);
	}

	private void requestNetwork() throws Throwable {
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getFrequency_UpdateLocation(), 0, this);
	}

	/**
	 * Fallback chain GPS, then network, then last known fix. The last step may pass null, which
	 * onLocationChanged accepts while still scheduling the next check.
	 */
	private void getLocalizationFrom(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			try {
				requestGps();
			} catch (Throwable e) {
				try {
					requestNetwork();
				} catch (Throwable e1) {
					onLocationChanged(getBestLocation(locationManager));
				}
			}
		} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
			try {
				requestNetwork();
			} catch (Throwable e) {
				onLocationChanged(getBestLocation(locationManager));
			}
		} else {
			onLocationChanged(getBestLocation(locationManager));
		}
	}

	/**
	 * Example: GPS off, network on, airplane mode off, so register for network updates. GPS and
	 * network both off, so deliver the last known fix and also schedule the next status check. The
	 * listener branches get their next check from onLocationChanged instead.
	 */
	protected final void requestLocalization() {
		try {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // At first tries to use GPS
				getLocalizationFrom(LocationManager.GPS_PROVIDER);
			} else {
				// With GPS off, drops the status listener so the GPS polling runnable cannot be
				// started again.
				locationManager.removeGpsStatusListener(gpsListener);
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !isAirplaneModeOn(getApplicationContext())) { // Secondly tries to use localization via Network
					getLocalizationFrom(LocationManager.NETWORK_PROVIDER);
				} else { // default : get last known location available

					getLocalizationFrom("other");

					mHandlerMain.postDelayed(getRunnableCheckingStatus(), getFrequency_UpdateLocation());
				}
			}

		} catch (Throwable e) { // Working on fail requesting Location Manager
			getLocalizationFrom("other");

			mHandlerMain.postDelayed(getRunnableCheckingStatus(), getFrequency_UpdateLocation());
		}
	}
	
	protected final boolean isAirplaneModeOn(Context context) {

	    // A missing setting reads as 0, meaning airplane mode is off.
	    return Settings.System.getInt(context.getContentResolver(), 
	            Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	/**
	 * Stops location updates for this listener and the GPS polling runnable before new requests
	 * are made.
	 */
	public void clearService() {
		locationManager.removeUpdates(this);
		mHandlerGPS.removeCallbacks(runWhenGPSTillNotAcquired);
		mHandlerMain.removeCallbacks(getRunnableCheckingStatus());
	}

	@Override
	public void onCreate() {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		clearService();
		mHandlerMain.post(getRunnableCheckingStatus());
	}

	@Override
	public final void onLocationChanged(Location loc) {
		// Rescheduling comes before the checks, so the cycle continues even when loc is null or
		// rejected.
		clearService();
		mHandlerMain.postDelayed(getRunnableCheckingStatus(), getFrequency_UpdateLocation());
		if (loc != null && isBetterLocation(loc, currentLoc)) {
			currentLoc = loc;
			locationUpdated(loc);
		}
	}

	/**
	 * Compares the last known GPS and network fixes, preferring GPS when isBetterLocation(GPS,
	 * network) holds. Any exception, such as a missing permission, gives null.
	 */
	public final static Location getBestLocation(LocationManager locationManager) {
		try {
			Location location_GPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); // Tries getting last GPS location
			Location location_network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); // Tries getting last Network location

			if (location_GPS != null && location_network != null) { // Compares both and choose the best one
				return isBetterLocation(location_GPS, location_network) ? location_GPS : location_network;
			} else if (location_GPS != null || location_network != null) { // Return the not null one
				return (location_GPS != null) ? location_GPS : location_network;
			} else {
				return null;
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Accuracy is in metres, lower being tighter. False is returned only when the new fix is less
	 * accurate and either is more than 200 m less accurate or comes from a different provider.
	 * Example: new gps at 10 m against current network at 50 m gives delta -40, so true; equal
	 * accuracy gives true; new at 300 m against 50 m gives false.
	 */
	protected final static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		if (location == null) {
			// New Location is null . So it's not better.
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		// The int cast truncates the difference, so 10.7 against 10.2 gives 0 and the fix does not
		// count as less accurate.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using accuracy and provider
		if (isLessAccurate && (isSignificantlyLessAccurate || !isFromSameProvider))
			return false;
		return true;
	}

	/** Checks whether two providers are the same */
	protected final static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers are equal; null never equals a named provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Any provider change restarts the cycle from the status runnable, so the provider choice
		// is made again.
		clearService();
		mHandlerMain.post(getRunnableCheckingStatus());
	}

	@Override
	public void onProviderDisabled(String provider) {
		clearService();
		mHandlerMain.post(getRunnableCheckingStatus());
	}

	@Override
	public void onDestroy() {
		clearService();
		try {
			locationManager.removeGpsStatusListener(gpsListener);
		} catch (Throwable e) {
		}
	}
}
