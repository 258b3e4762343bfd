/*
 * Starts the reach agent for any broadcast this receiver gets, and asks the core agent to check
 * for incoming messages only when the broadcast is boot completion.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evriza.capptain.android.sdk.CapptainAgent;

/** Starts Capptain reach agent and checks incoming messages on boot.
 */
public class CapptainReachBoot extends BroadcastReceiver {

	/**
	 * Other actions delivered here still start the reach agent but skip the message check.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Start Capptain reach agent
		CapptainReachAgent.getInstance(context).start();

		// Check for incoming messages
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			CapptainAgent.getInstance(context).checkIncomingMessages();
	}
}
