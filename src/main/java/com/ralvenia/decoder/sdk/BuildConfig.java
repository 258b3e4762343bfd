package com.ralvenia.decoder.sdk;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
