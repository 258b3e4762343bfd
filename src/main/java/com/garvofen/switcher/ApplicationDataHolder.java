/*
 * The application's data holder: the SDK's SdkDataHolder built with the application's database
 * handler, parameters, profile and other settings. Instance_2() stores it as the SDK singleton, so
 * SdkDataHolder.Instance() and Instance_2() give the same object; location updates run through
 * the application's LocationService when the geolocalisation parameter is on.
 */
package com.garvofen.switcher;

import android.app.Activity;
import android.content.Context;

import com.garvofen.one.utils.LocationService;
import com.ralvenia.sdk.premium.management.SdkDataHolder;

public class ApplicationDataHolder extends SdkDataHolder
{
	protected ApplicationDataHolder()
	{
		super();
	}

	public static ApplicationDataHolder Instance_2()
	{
		synchronized (__SYNC)
		{
			if (!(sdkDataHolderInstance instanceof ApplicationDataHolder))
			{
				sdkDataHolderInstance = new ApplicationDataHolder();
			}
		}

		return ((ApplicationDataHolder) sdkDataHolderInstance);
	}

	@Override
	public void initializeSettings(final Context context)
	{
		mDatabase = new ApplicationDatabaseHandler(context);
		mParameters = new ApplicationParameters(mDatabase, context);
		mProfile = new ApplicationProfile(mDatabase, context);
		mOthers = new ApplicationOtherSettings(context);
	}

	@Override
	public ApplicationParameters getParameters()
	{
		return ((ApplicationParameters) super.getParameters());
	}

	@Override
	public ApplicationProfile getProfile()
	{
		return ((ApplicationProfile) super.getProfile());
	}

	public ApplicationOtherSettings getOtherSettings()
	{
		return (!mIsInitialized ? null : (ApplicationOtherSettings) mOthers);
	}

	public void requestLocationUpdates(Activity activity)
	{
		super.requestLocationUpdates(activity, getParameters().isGeolocalisationOn(), LocationService.class);
	}

	public void cancelLocationUpdates(Activity activity)
	{
		super.cancelLocationUpdates(activity, LocationService.class);
	}
}
