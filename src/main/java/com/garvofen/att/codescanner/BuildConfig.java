package com.garvofen.att.codescanner;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
