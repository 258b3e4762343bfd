/*
 * Resumes Stream when the fetch error dialog is dismissed; the held task is never read here.
 */
package com.garvofen.att.codescanner.thread;

import android.content.DialogInterface;

import com.garvofen.att.codescanner.Stream;

final class CodeFetchDismissListener implements DialogInterface.OnDismissListener
{
	final CodeFetchTask task;
	
	CodeFetchDismissListener(final CodeFetchTask task)
	{
		this.task = task;
	}
	
	@Override
	public final void onDismiss(final DialogInterface dialog)
	{
		Stream.resume();
	}
}
