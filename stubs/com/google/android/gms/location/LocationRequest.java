/*
 * Stand-in for Play services (the device's location service, not served here): the request
 * calls LocationHandler makes.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_NO_POWER = 105;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
