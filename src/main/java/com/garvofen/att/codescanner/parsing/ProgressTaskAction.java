package com.garvofen.att.codescanner.parsing;

import android.app.ProgressDialog;

import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.action.PendingAction;
import com.garvofen.att.codescanner.thread.CodeFetchTask;

/**
 * Deferred fetch of a scanned code through CodeFetchTask, passing along the contact strings and
 * the history flag.
 */
final class ProgressTaskAction implements PendingAction {
	private final String email;
	private final ProgressDialog dialog;
	private final String name;
	private final String phone;
	final ParseDecodedTag tag;
	private final String url;

	ProgressTaskAction(ParseDecodedTag tag2, ProgressDialog dialog2, String str, String str2, String str3, String str4) {
		tag = tag2;
		dialog = dialog2;
		name = str;
		phone = str2;
		email = str3;
		url = str4;
	}

	@Override
	public final void run() {
		// Matched by simple class name, so only the Stream class itself is marked inactive before
		// leaving it.
		if (tag.screen.getClass().getSimpleName().equals("Stream")) {
			Stream.active = false;
		}
		new CodeFetchTask(tag.screen, dialog, name, phone, email, tag.saveHistory).execute(new String[] { url });
	}
}
