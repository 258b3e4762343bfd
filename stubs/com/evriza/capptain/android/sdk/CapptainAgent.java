/*
 * Stand-in for the Capptain analytics/push SDK (an outside library that is not available): the
 * agent that the app hands analytics events to. Events are only written to the log; nothing is
 * sent anywhere.
 */
package com.evriza.capptain.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class CapptainAgent
{
	private static CapptainAgent sInstance = null;

	private CapptainAgent()
	{
	}

	public static synchronized CapptainAgent getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new CapptainAgent();
		}
		return sInstance;
	}

	public void sendEvent(String name, Bundle extras)
	{
		Log.d("capptain", "event " + name);
	}

	/**
	 * Without the outside service there are never messages to fetch.
	 */
	public void checkIncomingMessages()
	{
	}
}
