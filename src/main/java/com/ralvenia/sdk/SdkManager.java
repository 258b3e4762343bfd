/*
 * Chooses which Decoder implementation a caller gets, based on whether the supplied string matches
 * the hash of the app's own package name. Both classes are loaded by name through reflection, so a
 * class that cannot be found or built gives null.
 */
package com.ralvenia.sdk;

import android.content.Context;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.utils.SdkUtils;

public class SdkManager {

	public static Decoder getDecoder(Context context, String streamSecurity){
		// Security
		Decoder mDecoder = null;
		// streamSecurity must not be null, since equals is called on it; a match gives
		// StandardDecoder and any other value gives SecurityDecoder.
		if (streamSecurity.equals(SdkUtils.hashRequest(context.getPackageName()))) {
			try {
				mDecoder = Class.forName("com.ralvenia.sdk.decoder.StandardDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
			} catch (Exception e) {
				mDecoder = null;
			}
		} else {
			try {
				mDecoder = Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
			} catch (Exception e) {
				mDecoder = null;
			}
		}
		
		return mDecoder;
	}
}
