/*
 * Handles push messages by starting the reach agent and then handing it the message title and
 * text.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.Context;

import com.evriza.capptain.android.sdk.CapptainMessageReceiver;

/**
 * Starts the reach agent and forwards received push messages to it.
 */
public class CapptainReachMessageReceiver extends CapptainMessageReceiver {

	@Override
	protected void onPushMessageReceived(Context context, String pushId, String title, String msg) {
		CapptainReachAgent agent = CapptainReachAgent.getInstance(context);
		agent.start();
		// Only title and msg are forwarded; pushId is not passed on.
		agent.onMessageReceived(title, msg);
	}
}
