/*
 * Declares an abstract NFC screen type that inherits everything from ScreenNFCPremium unchanged.
 */
package com.garvofen.switcher;

import com.ralvenia.sdk.premium.activity.ScreenNFCPremium;

public abstract class NfcBase extends ScreenNFCPremium {}
