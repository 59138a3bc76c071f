/*
 * Stand-in for Play services' location client (the device's location service, not served here).
 * It connects at once and keeps the fences it is given. Requested updates are the platform's
 * passive fixes, which cost no power of their own. A geofence transition reaches the app as an
 * intent whose extras, named below, carry the transition, the fence ids or an error code.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient {

    public static final String EXTRA_TRANSITION = "gms.location.transition";
    public static final String EXTRA_GEOFENCE_IDS = "gms.location.geofence_ids";
    public static final String EXTRA_ERROR_CODE = "gms.location.error_code";

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final LocationManager locationManager;
    private final Map<LocationListener, android.location.LocationListener> updates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private final List<Geofence> geofences = new ArrayList<Geofence>();
    private boolean connected = false;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        callbacks.onDisconnected();
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        android.location.LocationListener platformListener = listener::onLocationChanged;
        updates.put(listener, platformListener);
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, platformListener);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = updates.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
        geofences.clear();
        listener.onRemoveGeofencesByPendingIntentResult(0, pendingIntent);
    }

    public void addGeofences(List<Geofence> fences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
        geofences.addAll(fences);
        String[] ids = new String[fences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = fences.get(i).getRequestId();
        }
        listener.onAddGeofencesResult(0, ids);
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> fences = new ArrayList<Geofence>();
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                fences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
        return fences;
    }
}
