/*
 * Declares an abstract stream type that inherits everything from StreamPremium unchanged.
 */
package com.garvofen.switcher;

import com.ralvenia.sdk.premium.activity.StreamPremium;

public abstract class StreamBase extends StreamPremium {}
