/*
 * Pending action that opens a Uri, either inside ScreenWebApp or through the system VIEW intent.
 */
package com.garvofen.att.codescanner.parsing;

import android.content.Intent;
import android.net.Uri;

import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.action.PendingAction;
import com.garvofen.att.codescanner.screen.ScreenWebApp;

final class OpenUriAction implements PendingAction {
	private final String action;
	final ParseDecodedTag tag;
	private final Uri uri;

	OpenUriAction(ParseDecodedTag tag, String action, Uri uri) {
		this.tag = tag;
		this.action = action;
		this.uri = uri;
	}

	@Override
	public final void run() {
		// Leaving a Stream screen marks Stream inactive before the new activity starts.
		if (tag.screen.getClass().getSimpleName().equals("Stream")) {
			Stream.active = false;
		}
		// An action of "1d", in any case, puts the Uri itself under the "url" extra for
		// ScreenWebApp. Any other action value falls through to a plain VIEW intent.
		if (action.equalsIgnoreCase("1d")) {
			Intent intent = new Intent(tag.context, ScreenWebApp.class);
			// NEW_TASK is set because tag.context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", uri);
			tag.context.startActivity(intent);
			return;
		}
		Intent i = new Intent("android.intent.action.VIEW", uri);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tag.context.startActivity(i);
	}
}
