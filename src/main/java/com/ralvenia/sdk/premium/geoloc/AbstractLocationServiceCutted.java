/*
 * Polls the process importance on the background handler every getTime_StopService ms, starting
 * from onCreate. Two polls in a row that find importance 400 or 300 stop the service. While the
 * flag is set, the status runnable skips its location request. A foreground poll requests a
 * location right away if the previous poll had armed the flag.
 */
package com.ralvenia.sdk.premium.geoloc;

import android.app.ActivityManager;

import java.util.List;

/**
 * Like AbstractLocationService but checks the process state periodically and stops the service
 * when the application stays in background
 * 
 */
public abstract class AbstractLocationServiceCutted extends MouldLocationService {

	/**
	 * Hides the inherited static field with the same name, so AbstractLocationService keeps its
	 * own separate flag.
	 */
	private static boolean backgroundCheckingLaunched = false;

	private volatile boolean destroyed = false;

	@Override
	public Runnable getRunnableCheckingBackground() {
		return new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				String nameOfProcess = getNameOfProcess();
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					if (appProcess.processName.equals(nameOfProcess)) {
						// 400: background, 300: service
						if (400 == appProcess.importance || 300 == appProcess.importance) {
							if (!backgroundCheckingLaunched) {
								backgroundCheckingLaunched = true;
								clearService();
								mHandlerBackGround.postDelayed(getRunnableCheckingBackground(), getTime_StopService());
							} else {
								clearService();
								stopSelf();
							}
							return;
						}
						break;
					}
				}
				// True here means the previous poll saw the background and the app has since
				// returned, during which status-driven requests were skipped.
				if (backgroundCheckingLaunched) {
					requestLocalization();
				}
				backgroundCheckingLaunched = false;
				// A foreground poll always reschedules itself, so the polling only ends through
				// stopSelf or when the service is destroyed.
				mHandlerBackGround.postDelayed(getRunnableCheckingBackground(), getTime_StopService());
			}
		};
	}

	@Override
	public Runnable getRunnableCheckingStatus() {
		return new Runnable() {
			@Override
			public void run() {
				if (!backgroundCheckingLaunched) {
					requestLocalization();
				}
			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandlerBackGround.post(getRunnableCheckingBackground());
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
