/*
 * Declares the abstract application type; it inherits everything from Application unchanged.
 */
package com.garvofen.switcher;

import android.app.Application;

public abstract class ApplicationBase extends Application {}
