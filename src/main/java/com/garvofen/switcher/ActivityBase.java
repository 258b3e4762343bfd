/*
 * Declares the abstract screen type of the application; it inherits everything from Activity
 * unchanged, as StreamBase and NfcBase do for the SDK's stream and NFC screens.
 */
package com.garvofen.switcher;

import android.app.Activity;

public abstract class ActivityBase extends Activity {}
