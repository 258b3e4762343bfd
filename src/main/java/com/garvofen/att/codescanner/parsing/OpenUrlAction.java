/*
 * Pending action that opens a URL string with the system VIEW intent. If the current screen is
 * Stream, it first marks Stream inactive.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.Intent;
import android.net.Uri;

import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.action.PendingAction;

final class OpenUrlAction implements PendingAction {
	final ParseDecodedTag tag;
	private final String url;

	OpenUrlAction(ParseDecodedTag tag, String url) {
		this.tag = tag;
		this.url = url;
	}

	@Override
	public final void run() {
		// This runs before startActivity, so Stream is already inactive when the viewer comes up.
		if (tag.screen.getClass().getSimpleName().equals("Stream")) {
			Stream.active = false;
		}
		// Uri.parse accepts the string as given and does not check it first.
		Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK is needed when tag.context is not an Activity.
		webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tag.context.startActivity(webIntent);
	}
}
