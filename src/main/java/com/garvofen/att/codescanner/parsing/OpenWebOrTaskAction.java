/*
 * Pending action for a URL string. For the "1d" action it opens the URL in ScreenWebApp; for any
 * other action it hands the URL to a RedirectResolveTask together with the progress dialog.
 */
package com.garvofen.att.codescanner.parsing;

import android.app.ProgressDialog;
import android.content.Intent;

import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.action.PendingAction;
import com.garvofen.att.codescanner.screen.ScreenWebApp;
import com.garvofen.att.codescanner.thread.RedirectResolveTask;

final class OpenWebOrTaskAction implements PendingAction {
	private final String action;
	private final ProgressDialog dialog;
	final ParseDecodedTag tag;
	private final String url;

	OpenWebOrTaskAction(ParseDecodedTag tag, String action, String url, ProgressDialog dialog) {
		this.tag = tag;
		this.action = action;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		if (tag.screen.getClass().getSimpleName().equals("Stream")) {
			Stream.active = false;
		}
		// Unlike OpenUriAction, the "url" extra here is the raw String rather than a Uri, so
		// ScreenWebApp receives a different extra type depending on which action launched it.
		if (action.equalsIgnoreCase("1d")) {
			Intent intent = new Intent(tag.context, ScreenWebApp.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			tag.context.startActivity(intent);
			return;
		}
		// The screen and dialog go to the task rather than being handled here, and the URL is
		// passed as a one-element array.
		new RedirectResolveTask(tag.screen, dialog).execute(new String[] { url });
	}
}
