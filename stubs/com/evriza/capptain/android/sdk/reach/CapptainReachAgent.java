/*
 * Stand-in for the Capptain analytics/push SDK (an outside library that is not available): the
 * reach agent that shows pushed messages. Without the outside service it only logs them.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.Context;
import android.util.Log;

public class CapptainReachAgent
{
	private static CapptainReachAgent sInstance = null;

	private CapptainReachAgent()
	{
	}

	public static synchronized CapptainReachAgent getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new CapptainReachAgent();
		}
		return sInstance;
	}

	public void start()
	{
	}

	public void onMessageReceived(String title, String msg)
	{
		Log.d("capptain", "message " + title + ": " + msg);
	}
}
