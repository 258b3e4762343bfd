/*
 * Moves keyboard focus off a focused child by letting the root view take focus. The change is
 * posted from a new thread onto the UI thread, so it happens after this returns. The root's
 * focusable-in-touch-mode flag is changed only around requestFocus, then restored.
 */
package com.garvofen.one.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ActivityUtils {

	public static View clearActivityFocus(final Activity activity, View activityRoot) {
		View rootView = null;

		if (null != activity) {
			// When no root is given, the first child of the content frame is used. A null activity
			// returns null and does nothing.
			rootView = (null == activityRoot) ? ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) : activityRoot;
			if (null != rootView) {
			    final View focusRoot = rootView;
				Thread focusThread = new Thread(new Runnable() {
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									if (focusRoot.findFocus() != null) {
										boolean bIsFocusable = focusRoot.isFocusableInTouchMode();

										// store focusable status
										focusRoot.setFocusableInTouchMode(true);
										focusRoot.requestFocus();
										focusRoot.setFocusableInTouchMode(bIsFocusable); // set back to its original value
									}
								} catch (Throwable th) {
								}
							}

						});
					}
				});
				focusThread.start();
			}
		}
		return rootView;
	}

}
