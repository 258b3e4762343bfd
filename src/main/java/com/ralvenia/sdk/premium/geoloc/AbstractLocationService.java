/*
 * Stops the location service after the app process has stayed at importance 400 or 300 for one
 * getTime_StopService delay, and restarts the status cycle when it comes back. The status runnable
 * always requests a location. The first time it sees the process in the background, it posts a
 * single background check, guarded by processCheckingLaunched. The background check arms itself,
 * waits, then calls stopSelf if the process is still in the background. Both flags are static, so
 * every instance of this subclass shares them.
 */
package com.ralvenia.sdk.premium.geoloc;

import android.app.ActivityManager;

import java.util.List;

/**
 * This class allows SDK clients to provide their own Service managing Location updates.
 * LocationService allow clients to set their own frequency to check location update in background.
 * 
 */
public abstract class AbstractLocationService extends MouldLocationService {

	private static boolean processCheckingLaunched = false;

	/**
	 * Made once, so clearService removes the very runnable that was posted.
	 */
	private Runnable mRunnableCheckingStatus = null;

	/**
	 * Made once, so onDestroy removes the very background check that was posted.
	 */
	private Runnable mRunnableCheckingBackground = null;

	@Override
	public Runnable getRunnableCheckingBackground() {
		if (mRunnableCheckingBackground == null) mRunnableCheckingBackground = new Runnable() {
			@Override
			public void run() {
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				String nameOfProcess = getNameOfProcess();
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					if (appProcess.processName.equals(nameOfProcess)) {
						// 400: background, 300: service
						if (400 == appProcess.importance || 300 == appProcess.importance) {
							// First pass: arm both flags and re-check after the delay. Example:
							// importance 400 at time T, so set the flags and re-run at T plus
							// getTime_StopService; still 400 then, so stopSelf.
							if (!backgroundCheckingLaunched) {
								setCheckers(true);
								clearService();
								mHandlerBackGround.postDelayed(getRunnableCheckingBackground(), getTime_StopService());
							} else {
								stopSelf();
							}
							return;
						}
						// Process found but in the foreground: leave the loop and reset.
						break;
					}
				}
				// Reached when the process is in the foreground or not listed. Clearing both flags
				// lets the next background phase start a new two-step cycle.
				setCheckers(false);
				clearService();
				mHandlerMain.post(getRunnableCheckingStatus());
			}
		};
		return mRunnableCheckingBackground;
	}


	@Override
	public Runnable getRunnableCheckingStatus() {
		if (mRunnableCheckingStatus == null) mRunnableCheckingStatus = new Runnable() {
			@Override
			public void run() {
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					if (appProcess.processName.equals(getNameOfProcess())) {
						if (400 == appProcess.importance || 300 == appProcess.importance) {
							if (!processCheckingLaunched) {
								processCheckingLaunched = true;
								mHandlerBackGround.post(getRunnableCheckingBackground());
							}
						} else {
							clearService();
							setCheckers(false);
						}
					}
				}

				requestLocalization();
			}
		};
		return mRunnableCheckingStatus;
	}

	/**
	 * Keeps both static flags equal, so the background check and the status guard are armed and
	 * reset together.
	 */
	private static void setCheckers(boolean value) {
		backgroundCheckingLaunched = value;
		processCheckingLaunched = value;
	}
	
	@Override
	public void clearService() {
		super.clearService();
		mHandlerBackGround.removeCallbacks(getRunnableCheckingStatus());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandlerBackGround.removeCallbacks(getRunnableCheckingBackground());
	}

}
