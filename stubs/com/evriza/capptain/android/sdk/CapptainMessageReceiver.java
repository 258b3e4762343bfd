/*
 * Stand-in for the Capptain analytics/push SDK (an outside library that is not available): the
 * receiver of push messages. A broadcast with ACTION_MESSAGE carries the message in the extras
 * named below and is handed to onPushMessageReceived.
 */
package com.evriza.capptain.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class CapptainMessageReceiver extends BroadcastReceiver
{
	public static final String ACTION_MESSAGE = "com.evriza.capptain.intent.action.MESSAGE";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ACTION_MESSAGE.equals(intent.getAction()))
		{
			onPushMessageReceived(context, intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE));
		}
	}

	protected abstract void onPushMessageReceived(Context context, String pushId, String title, String msg);
}
