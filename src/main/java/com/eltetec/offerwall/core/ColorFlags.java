package com.eltetec.offerwall.core;

/**
 * Fixed values shared by the settings: the default theme colour and the SDK version sent with
 * every request.
 */
public class ColorFlags {
    public static final int DEFAULT_COLOR = 0xFF3478F6;
    public static final String VERSION = BuildConfig.VERSION_NAME;
}
