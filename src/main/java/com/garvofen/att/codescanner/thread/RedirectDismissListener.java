/*
 * Resumes Stream when the redirect error dialog is dismissed; the held task is never read here.
 */
package com.garvofen.att.codescanner.thread;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

final class RedirectDismissListener implements DialogInterface.OnDismissListener
{
	final RedirectResolveTask task;
	
	RedirectDismissListener(final RedirectResolveTask task)
	{
		this.task = task;
	}
	
	@Override
	public final void onDismiss(final DialogInterface dialog)
	{
		Stream.resume();
	}
}
