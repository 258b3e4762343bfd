/*
 * Holds the SDK's other settings in the shared preference store, under keys prefixed "others_",
 * beside the parameters and the profile.
 */
package com.ralvenia.sdk.premium.management;

import android.content.Context;

public class SdkOtherSettings extends SdkMemoryAbstract {

	protected final static String INITIALIZED = "others_initialized";

	@Override
	public String getInitializedString() {
		return SdkOtherSettings.INITIALIZED;
	}

	public SdkOtherSettings(Context context) {
		super(context);
	}
}
