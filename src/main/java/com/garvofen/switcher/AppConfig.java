/*
 * Application configuration: hands analytics events to the Capptain agent once initialize has
 * given it a context, and writes debug log lines tagged with the caller.
 */
package com.garvofen.switcher;

import android.content.Context;
import android.util.Log;

import com.evriza.capptain.android.sdk.CapptainAgent;

public final class AppConfig
{
	private static Context	context	= null;

	private AppConfig()
	{}

	/**
	 * Keeps the application context for the analytics agent.
	 */
	public static void initialize(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	/**
	 * Sends a named event; nothing is sent before initialize.
	 */
	public static void sendCapptainEvent(String eventName)
	{
		if (null != context)
		{
			CapptainAgent.getInstance(context).sendEvent(eventName, null);
		}
	}

	public static void log(Class<?> caller, String tag, String msg)
	{
		log(caller.getSimpleName(), tag, msg);
	}

	public static void log(String caller, String tag, String msg)
	{
		Log.d(caller, tag + ": " + msg);
	}
}
