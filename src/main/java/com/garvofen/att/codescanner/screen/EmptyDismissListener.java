/*
 * A dismiss listener for the profile screen's age dialog whose onDismiss takes no action, so the
 * form stays as it is.
 */
package com.garvofen.att.codescanner.screen;

import android.content.DialogInterface;

final class EmptyDismissListener implements DialogInterface.OnDismissListener {
		
		private final ProfileClickListener parent;
		
		EmptyDismissListener(ProfileClickListener listener) {
			this.parent = listener;
		}

		public final void onDismiss(DialogInterface dialog) {

		}
		
}
