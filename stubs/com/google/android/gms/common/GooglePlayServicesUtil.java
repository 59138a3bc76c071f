/*
 * Stand-in for Play services (the device's location service, not served here). The stand-in is
 * the service, so it is always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
