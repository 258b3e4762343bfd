/*
 * Pending action that starts a CodeFetchTask on a URL. It passes the contact name, phone and
 * email, the progress dialog, and the tag's saveHistory flag.
 */
package com.garvofen.att.codescanner.parsing;

import android.app.ProgressDialog;

import com.garvofen.att.codescanner.Stream;
import com.garvofen.att.codescanner.action.PendingAction;
import com.garvofen.att.codescanner.thread.CodeFetchTask;

final class ProgressTaskAction implements PendingAction {
	private final String email;
	private final ProgressDialog dialog;
	private final String name;
	private final String phone;
	final ParseDecodedTag tag;
	private final String url;

	ProgressTaskAction(ParseDecodedTag tag, ProgressDialog dialog, String name, String phone, String email, String url) {
		this.tag = tag;
		this.dialog = dialog;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.url = url;
	}

	@Override
	public final void run() {
		// Stream is marked inactive before the task starts.
		if (tag.screen.getClass().getSimpleName().equals("Stream")) {
			Stream.active = false;
		}
		// saveHistory is read when run executes, not when the action is built.
		new CodeFetchTask(tag.screen, dialog, name, phone, email, tag.saveHistory).execute(new String[] { url });
	}
}
