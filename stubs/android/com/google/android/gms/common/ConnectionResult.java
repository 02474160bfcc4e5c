package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base),
 * which can't be had here: only the status codes that GooglePlayServicesUtil answers.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
