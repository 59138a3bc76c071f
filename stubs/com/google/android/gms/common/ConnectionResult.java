/*
 * Stand-in for Play services (the device's location service, not served here): the result codes
 * the SDK reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
