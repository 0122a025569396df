package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, a service that is not rebuilt here; it is only
 * handed to common.util.KitInitializer.
 */
public class Crashlytics {
}
