/*
 * Tracks the device's location from the platform network provider and a Play services location
 * client, classifies each accepted fix as transport, a clustered place or a time-of-day guess,
 * stores it, and maintains home and office geofences. startLocationManager must run first: it
 * prepares the request, starts network updates, connects the client, which requests its own
 * updates in onConnected, and registers for geofence update broadcasts; stopLocationManager undoes
 * all of these. Fixes from both sources reach onLocationChanged and are processed on an AsyncTask
 * that reads and writes lastLocation, lastSpeed and lastLocationType. Provider changes stop and
 * restart tracking, slowLocationUpdates pauses it behind an alarm, and fastLocationUpdates
 * restarts it.
 */
package velverix.context.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import velverix.activitysdk.Api;
import velverix.activitysdk.helperwrapper;
import velverix.context.database.DataSourceHandler;
import velverix.context.utility.CommonSharedPreferences;
import velverix.mlservice.OnAlarmReceiver;
import velverix.util.constants.EnumConstants;

import util.logger.Log;

/**
 * The platform and Play services LocationListener interfaces both declare
 * onLocationChanged(Location), so the single implementation below receives fixes from the network
 * provider and from the location client alike.
 */
public class LocationHandler implements LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    private final Context mContext;
    /**
     * Last fix seen; it is the reference for duplicate and too-soon filtering and for speed, and
     * it is null until the first fix, which then gets a speed of 0.
     */
    private Location lastLocation = null;
    /**
     * Speed in km/h from the previous accepted fix; a value of at least 15 lets a slower next fix
     * still count as in a vehicle.
     */
    private float lastSpeed = 0;
    /**
     * Place type stored by the last updateLocationInDb call; a TRANSPORT value also keeps a slower
     * next fix counted as in a vehicle.
     */
    private String lastLocationType = "";
    private LocationManager locationManager = null;

    /**
     * Created anew and connected by each startLocationManager call; the other methods only use it
     * when it is non-null and connected, and setupGeoFences connects it otherwise.
     */
    private LocationClient mLocationClient = null;
    /**
     * Built by initializeProviders and only sent to the client once onConnected fires, so it must
     * exist before connect is called.
     */
    private LocationRequest mLocationRequest = null;

    public LocationHandler(Context context) {
        mContext = context;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Read fresh on every initializeProviders call, so a provider switched on or off takes effect
     * at the next start.
     */
    private boolean isNetworkEnabled = false;

    // ================================================//

    private void initializeProviders() {
        // Checked once per setup; if the network provider is off, only the Play services client
        // supplies fixes.
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        // The no-power priority means the client only passes on fixes that other apps already
        // asked for; the intervals bound how often those reach this listener.
        mLocationRequest = LocationRequest.create();
        // Use no extra power
        mLocationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
        // Set the update interval to 200 seconds
        mLocationRequest.setInterval(200000);
        // Set the fastest update interval to 30 seconds
        mLocationRequest.setFastestInterval(30000);

    }

    /**
     * Starts the location updates. forTimeOutMinute is the network update interval in minutes, used unless a places accuracy level overrides it.
     */
    public void startLocationManager(String byReason, int forTimeOutMinute) {
        // Collects the settings text for the log line below; it stays empty when the network
        // provider is off.
        String settings = "";
        Log.info(TAG, "start location manager process : reason -> " + byReason);

        initializeProviders();

        if (locationManager != null) {

            // Minutes to milliseconds, for example 2 becomes 120000 ms; any of the three accuracy
            // levels below replaces this value.
            long networkTimeOut = forTimeOutMinute * 60 * 1000;
            // A minimum distance of 0 makes updates depend on time alone.
            int networkDistance = 0;

            // Accuracy level saved in shared preferences; low gives 6 minutes, medium 4 and high
            // 2, and any other value keeps the caller's interval.
            int accLevel = CommonSharedPreferences.loadIntSavedPreferences("placesacclevel", mContext);
            EnumConstants.PlacesAccuracyEnum.PlacesAccuracyLevel enumAccLevel = EnumConstants.PlacesAccuracyEnum.PlacesAccuracyLevel.setValue(accLevel);

            if (enumAccLevel == EnumConstants.PlacesAccuracyEnum.PlacesAccuracyLevel.EAccuracyLow) {
                networkTimeOut = 360000L;
            } else if (enumAccLevel == EnumConstants.PlacesAccuracyEnum.PlacesAccuracyLevel.EAccuracyMedium) {
                networkTimeOut = 240000L;
            } else if (enumAccLevel == EnumConstants.PlacesAccuracyEnum.PlacesAccuracyLevel.EAccuracyHigh) {
                networkTimeOut = 120000L;
            }

            if (isNetworkEnabled) {
                settings += " setting : nw:" + networkTimeOut + " : dist:" + networkDistance;

                // This instance is the listener, so network fixes reach onLocationChanged on the
                // thread that calls this method.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, networkTimeOut, networkDistance, this);
            }

            // Passing this as both callback objects makes onConnected request updates and
            // onConnectionFailed receive failures.
            mLocationClient = new LocationClient(mContext, this, this);
            mLocationClient.connect();
        }
        // Runs whether or not the location manager exists, so settings may be empty here.
        Log.info(TAG, "using " + settings);

        // listen for geofence update events
        registerGeoFenceUpdateEventReceiver();
    }

    public void stopLocationManager(String forReason) {

        // Undoes startLocationManager in the same three parts: network updates, the Play services
        // client and the geofence broadcast receiver.
        Log.info(TAG, "stop location manager process : reason -> " + forReason);

        if (locationManager != null) {
            // Removes the network provider updates registered with this listener.
            locationManager.removeUpdates(this);
        }

        // Updates are removed only from a connected client; a client still connecting is
        // disconnected too.
        if(mLocationClient!=null)
        {
            if(mLocationClient.isConnected())
                mLocationClient.removeLocationUpdates(this);
            mLocationClient.disconnect();
        }

        // remove from the geofence update broadcast
        unregisterGeoFenceUpdateEventReceiver();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Each fix gets its own task, so the heavy work of clustering and database writes stays
        // off the caller's thread.
        new processNewLocation().execute(location);
    }


    class processNewLocation extends AsyncTask<Location, Void, Void> {

        @Override
        protected Void doInBackground(Location... params) {
            Location location = null;
            // A missing or null fix is ignored and the task just returns.
            if (params != null && params.length > 0) {
                location = params[0];

                if (location != null) {
                    boolean consider = true;

                    long timestamp_epoch = helperwrapper.helpers.getCurrentTimestamp_Epoch();

                    try {

                        long dateTimeStamp = helperwrapper.helpers.getCurrentDateEpoch();

                        // Both filters below replace lastLocation but skip storing, so the next
                        // speed is measured from the newest fix.
                        if (lastLocation != null) {
                            // test if lat long or time changes

                            if (lastLocation.getLatitude() == location.getLatitude()
                                    && lastLocation.getLongitude() == location.getLongitude()) {

                                // An identical latitude and longitude is treated as no movement
                                // and is not stored again.
                                Log.info(TAG, "found same location again : lastTime:" + new Date(lastLocation.getTime()).toLocaleString());

                                consider = false;
                                // set new details to last location
                                lastLocation = location;
                            } else if ((lastLocation.getTime() + 10000L) >= location.getTime()) {
                                // location changed too soon after the last one
                                Log.info(TAG, "found fast location change : lastTime:" + new Date(lastLocation.getTime()).toLocaleString());

                                // Also catches a fix whose time is earlier than the last one,
                                // since the last time plus 10 s is then larger; as a result
                                // accepted fixes are always more than 10 s apart, so the speed
                                // division never divides by zero.
                                consider = false;
                                // set new details to last location
                                lastLocation = location;
                            }

                        }

                        if (consider) {
                            boolean inVehicleMet = false;
                            // Speed in km/h from lastLocation to this fix; the first fix, with no
                            // lastLocation, gets 0.
                            float calSpeed = inVehicleTracking(location, lastLocation);

                            // Example: 500 m in 60 s gives 30 km/h, which lies in the 15 to 150
                            // range and counts as in a vehicle.
                            if (calSpeed >= 15.0f && calSpeed <= 150.0f) {
                                inVehicleMet = true;
                            } else if (calSpeed  > 2.0f
                                    && (lastSpeed >= 15.0f || lastLocationType.equalsIgnoreCase(EnumConstants.LocationEnum.LocationTypeString.TRANSPORT.toString()))) {
                                // still moving while the previous reading was in a vehicle, so keep treating it as in vehicle
                                inVehicleMet = true;
                            } else {
                                // Example: a previous speed of 40 km/h followed by 5 km/h still
                                // counts as in a vehicle; 5 km/h after a stored HOME type does
                                // not.
                                inVehicleMet = false;
                            }

                            // Saved before storing, so the next fix compares against this speed
                            // whatever place type results.
                            lastSpeed = calSpeed;

                            // also local broadcast here - send event manager with event type and value - as an start of movement
                            Api.getInstance().sendLocalEventMessage("location_changed_event", "location_changed_vals", inVehicleMet + "");

                            String placeType = "";
                            String dataSource = "";
                            // if vehicle then do normal
                            if (!inVehicleMet) {
                                // only if not in vehicle do location check.
                                boolean doDayParting = false;
                                // The cluster cache decides the place when it exists; without it
                                // the place comes from the time-of-day rules in doDayParting.
                                LocationClustering locClustObj = new LocationClustering(mContext);

                                if (locClustObj.isLocCacheMapAvailable()) {

                                    // send to clustering for further
                                    placeType = locClustObj.clusterCurrentLocation(location.getLatitude(), location.getLongitude());

                                    // Used only as a label in the log line below.
                                    dataSource = "pip";
                                } else {
                                    // no cache just do dayparting for locations
                                    doDayParting = true;
                                }
                                if (doDayParting) {

                                    placeType = doDayParting();
                                    dataSource = "dayParting";
                                }
                                // This call also sets lastLocationType, which the next fix's
                                // vehicle check reads.
                                updateLocationInDb(placeType, location, dateTimeStamp, timestamp_epoch);
                            } else {
                                // else mark as transport/in vehicle
                                placeType = EnumConstants.LocationEnum.LocationTypeString.TRANSPORT.toString();
                                dataSource = "speed";
                                updateLocationInDb(placeType, location, dateTimeStamp, timestamp_epoch);
                            }

                            // lastLocation is only null here for the first accepted fix, so that
                            // fix logs without distance fields.
                            if (lastLocation != null)
                                Log.info(TAG, "current LatLng: " + location.getLatitude() + "," + location.getLongitude() + " , last LatLng: "
                                        + lastLocation.getLatitude() + "," + lastLocation.getLongitude() + " , Network Speed: " + location.getSpeed() + " , Cal Speed: " + calSpeed + " , dist: "
                                        + (location.distanceTo(lastLocation)) + " , distf: " + distFrom(location.getLatitude(), location.getLongitude(), lastLocation.getLatitude(), lastLocation.getLongitude()) + " , InVehicleMet: "
                                        + inVehicleMet + " placeType : " + placeType + " , via: " + dataSource);
                            else
                                Log.info(TAG, "current LatLng: " + location.getLatitude() + "," + location.getLongitude() + " , Network Speed: " + location.getSpeed() + " , Cal Speed: " + calSpeed + " , InVehicleMet: "
                                        + inVehicleMet + " placeType : " + placeType + " , via: " + dataSource);

                            // set new details to last location
                            lastLocation = location;
                        }
                    } catch (Exception e) {
                        // Any failure in processing drops this fix without updating lastLocation
                        // or lastSpeed.
                        e.printStackTrace();
                    }

                }
            }

            return null;
        }

    }//processNewLocation ends here

    /**
     * Uses the current clock time, not the fix time. Example on a Wednesday: 14:30 gives OFFICE,
     * 20:00 gives OTHER and 22:00 or 06:00 give HOME; Saturday at 14:30 gives HOME.
     */
    private String doDayParting() {
        String appPlaceType = "";

        // weekdays: office 10am-7pm, other 7am-9pm, home otherwise; weekends: home
        // only the time of day is compared, so every date is pinned to the same day
        Calendar morningTime = Calendar.getInstance();
        // Sets year 0, January and day 0 with the hour given; the lenient calendar rolls day 0
        // back, and all four references and the current time get the same date, so only time of
        // day differs.
        morningTime.set(0, 0, 0, 10, 0, 0);
        Date dayMorningTime = morningTime.getTime();

        Calendar endWorkTime = Calendar.getInstance();
        endWorkTime.set(0, 0, 0, 19, 0, 0);
        Date dayWorkEndTime = endWorkTime.getTime();

        Calendar nightTime = Calendar.getInstance();
        nightTime.set(0, 0, 0, 21, 0, 0);
        Date dayNightTime = nightTime.getTime();

        Calendar morningTime2 = Calendar.getInstance();
        morningTime2.set(0, 0, 0, 7, 0, 0);
        Date dayMorningTime2 = morningTime2.getTime();

        Calendar loc_cal = Calendar.getInstance();
        // Read before the date is pinned below, since pinning changes the weekday.
        int loc_weekday = loc_cal.get(Calendar.DAY_OF_WEEK);

        // Keeps the current time of day while moving the date to the same pinned day as the
        // references.
        loc_cal.set(0, 0, 0);

        Date locationTLTime = loc_cal.getTime();

        if (loc_weekday == Calendar.MONDAY || loc_weekday == Calendar.TUESDAY || loc_weekday == Calendar.WEDNESDAY || loc_weekday == Calendar.THURSDAY || loc_weekday == Calendar.FRIDAY) {
            // when week days then get both office and home
            if (dayWorkEndTime.after(locationTLTime) && locationTLTime.after(dayMorningTime)) {
                appPlaceType = EnumConstants.LocationEnum.LocationTypeString.OFFICE.toString();
            } else if (locationTLTime.after(dayNightTime) || locationTLTime.before(dayMorningTime2)) {
                appPlaceType = EnumConstants.LocationEnum.LocationTypeString.HOME.toString();
            } else {
                appPlaceType = EnumConstants.LocationEnum.LocationTypeString.OTHER.toString();
            }
        } else {
            // weekends are treated as home
            appPlaceType = EnumConstants.LocationEnum.LocationTypeString.HOME.toString();
        }


        return appPlaceType;
    }

    /**
     * Empty or null place types are stored as an empty string; every stored fix then triggers a
     * location vote.
     */
    public void updateLocationInDb(String placeTypeVal, Location location, long dateVal, long edocTimeStamp) {

        String locTypeStr = "";
        if (placeTypeVal != null && placeTypeVal.length() > 0) {
            locTypeStr = placeTypeVal;
        }

        // Remembered for the in-vehicle check of the next fix.
        lastLocationType = locTypeStr;

        DataSourceHandler db = DataSourceHandler.getInstance(mContext);

        // ** update location for every client location creation and also if vehicle is detected
        db.addNewCurrentLocationData(dateVal, location.getLatitude() + "", location.getLongitude() + "", locTypeStr, "GPS", edocTimeStamp);

        // start a location vote
        Api.getInstance().sendLocalEventMessage("votingmgr_start_voting", "votingmgr_voting_type", EnumConstants.VotingEnum.VotingTypeString.LOCATION.toString());
    }

    /**
     * Argument order is swapped into getSpeed; distance is the same either way, and the time
     * difference is current minus last.
     */
    public float inVehicleTracking(Location locVal, Location tempLastLoc) {
        // speed in km/h between the last and the current location
        float speed = getSpeed(tempLastLoc, locVal);
        return speed;
    }

    /**
     * Haversine great-circle distance in meters on a 6371 km sphere. Example: points 0.01 degrees
     * of latitude apart are about 1112 m apart.
     */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {

        double earthRadius = 6371; // kilometers
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);

        double latone = Math.toRadians(lat1);
        double latTwo = Math.toRadians(lat2);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(latone) * Math.cos(latTwo);
        // Central angle in radians from the haversine value a, which stays between 0 and 1.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;

        double meterConversion = 1000;

        return dist * meterConversion;
    }

    /**
     * Returns 0 when either fix is missing, which processNewLocation treats as not in a vehicle.
     */
    private float getSpeed(Location lastLoc, Location currLoc) {

        if (currLoc != null && lastLoc != null) {
            float speed = (float) distFrom(currLoc.getLatitude(), currLoc.getLongitude(), lastLoc.getLatitude(), lastLoc.getLongitude());
            // Meters times 1000 over milliseconds gives meters per second; 500 m over 60000 ms is
            // about 8.33 m/s.
            speed = (speed * 1000f) / (currLoc.getTime() - lastLoc.getTime());

            speed = getFormattedSpeedInKMS(speed);

            return speed;
        }

        return 0;
    }

    /*
     * Also convert locally to KM/Hr
     * @param speedInMeterPerSec
     * @return speedInKmPerHr
     */

    public static float getFormattedSpeedInKMS(float speedInMeterPerSec) {
        float speedInKmPerHr = speedInMeterPerSec;

        // Multiplies by 3600 seconds per hour and divides by 1000 meters per km, so 8.33 m/s
        // becomes 30 km/h.
        speedInKmPerHr = (speedInKmPerHr * 60 * 60) / 1000;

        return speedInKmPerHr;
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(Bundle arg0) {
        // Once connected, the client delivers fixes for the prepared request to this listener.
        if ((mLocationClient != null) && (mLocationRequest != null) && (mLocationClient.isConnected())) {
            mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Any provider change restarts tracking with a 2-minute interval, unless an accuracy level
        // overrides it.
        reSetupLocationSystem(" by provider : " + provider + " - disabled ", 2);
    }

    @Override
    public void onProviderEnabled(String provider) {
        reSetupLocationSystem(" by provider : " + provider + " - enabled ", 2);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String strMsg = " by provider : " + provider + " - statusChanged - val: " + status + " : ";

        if (status == LocationProvider.AVAILABLE)
            strMsg += "AVAILABLE";
        else if (status == LocationProvider.OUT_OF_SERVICE)
            strMsg += "OUT_OF_SERVICE";
        else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
            strMsg += "TEMPORARILY_UNAVAILABLE";

        // Every status change, AVAILABLE included, restarts tracking the same way.
        reSetupLocationSystem(strMsg, 2);
    }

    public void slowLocationUpdates()
    {
        // stop the updates, then let the alarm receiver wake location tracking again

        stopLocationManager(" by geoFence enter - stop update ");

        // The pending intent is fixed by target and request code 0, so cancel matches an alarm set
        // earlier and only one alarm stays pending.
        Intent alarmReceiverIntent = new Intent( mContext,  OnAlarmReceiver.class);
        PendingIntent locationTrackerIntent = PendingIntent.getBroadcast( mContext, 0, alarmReceiverIntent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService( Context.ALARM_SERVICE);

        alarmManager.cancel(locationTrackerIntent);

        // Tracking wakes again after the low accuracy interval of 6 minutes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 360000L, locationTrackerIntent);
    }

    public void fastLocationUpdates()
    {
        // Restarts with a 2-minute interval, which a saved accuracy level may replace.
        startLocationManager(" by geoFence exit - fast update ", 2);
    }

    // ================================================================================================================================================================ //

    private void reSetupLocationSystem(String byStatus, int forTimeOutMinutes) {
        // stop the current location update listener backs
        stopLocationManager(byStatus);

        // reSetup the setup again with changed values
        initializeProviders();

        // Starts with the caller's interval in minutes; every caller in this class passes 2.
        startLocationManager(byStatus, forTimeOutMinutes);
    }

    // =======================================================================================================//

    private static final String TAG = "LocationManager";

    // ========================================================================================================//
    // geofence events

    private BroadcastReceiver geoFenceUpdateEventReceiver = new BroadcastReceiver() {
        // Each geofence_update_event rebuilds the full set of geofences.
        @Override
        public void onReceive(Context context, Intent intent) {
            setupGeoFences();
        }
    };


    public void registerGeoFenceUpdateEventReceiver() {
        // Unregistering first keeps a single registration when startLocationManager runs more than
        // once.
        unregisterGeoFenceUpdateEventReceiver();

        // local broadcast so that only this process receives it
        LocalBroadcastManager.getInstance(mContext).registerReceiver(geoFenceUpdateEventReceiver, new IntentFilter("geofence_update_event"));
    }

    /**
     * Unregistering a receiver that is not registered is harmless with LocalBroadcastManager, so
     * this can run before the first start.
     */
    public void unregisterGeoFenceUpdateEventReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(geoFenceUpdateEventReceiver);
    }

    /**
     * Replaces all geofences tied to the GeoFenceListener pending intent with the current home and
     * office places. Without a connected client it only connects; onConnected sets up no
     * geofences, so they are built on a later update event.
     */
    private void setupGeoFences() {
        // register geofence on base place on receive
        if ((mLocationClient != null) && (mLocationClient.isConnected())) {
            Intent intent = new Intent( mContext,  GeoFenceListener.class);
            // FLAG_UPDATE_CURRENT with the same target and request code yields the same pending
            // intent, so removal clears geofences added earlier through it.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast( mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mLocationClient.removeGeofences(pendingIntent, new LocationClient.OnRemoveGeofencesResultListener() {

                @Override
                public void onRemoveGeofencesByRequestIdsResult(int arg0, String[] arg1) {

                }

                @Override
                public void onRemoveGeofencesByPendingIntentResult(int arg0, PendingIntent arg1) {

                    // Built inside the removal callback so new geofences are only added once the
                    // old ones are gone.
                    List<Geofence> geoFences = new ArrayList<Geofence>();

                    LocationClustering locClustObj = new LocationClustering( mContext);
                    String geoHomeType=EnumConstants.LocationEnum.LocationTypeString.GEOHOME.toString();
                    ArrayList<LocationClustering.LocCacheMap> homeGeofenceArr = locClustObj.getLocCacheMap(geoHomeType);

                    for (LocationClustering.LocCacheMap poiInfo : homeGeofenceArr)
                    {
                        // The request id is the place type string, so GeoFenceListener reports
                        // home or office, not which place; every home geofence shares one id.
                        Geofence geoFenceInfo = new Geofence.Builder().setRequestId( geoHomeType)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                                .setCircularRegion(poiInfo.getLatitude(), poiInfo.getLongitude(), poiInfo.getRadius()).setExpirationDuration(Geofence.NEVER_EXPIRE).build();

                        geoFences.add(geoFenceInfo); // Add this Geofence to list of Geofence
                    }


                    // GEOFENCES: id, radius, transition, expiration time
                    String geoOfficeType=EnumConstants.LocationEnum.LocationTypeString.GEOOFFICE.toString();
                    // Reuses the list variable for office places; each is built the same way as
                    // the home ones.
                    homeGeofenceArr = locClustObj.getLocCacheMap(geoOfficeType);

                    for (LocationClustering.LocCacheMap poiInfo : homeGeofenceArr)
                    {
                        Geofence geoFenceInfo = new Geofence.Builder().setRequestId( geoOfficeType)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                                .setCircularRegion(poiInfo.getLatitude(), poiInfo.getLongitude(), poiInfo.getRadius()).setExpirationDuration(Geofence.NEVER_EXPIRE).build();

                        geoFences.add(geoFenceInfo); // Add this Geofence to list of Geofence
                    }

                    Intent intent = new Intent( mContext,  GeoFenceListener.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast( mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Adds home and office geofences together through the same pending intent, so
                    // every transition is delivered to GeoFenceListener.
                    mLocationClient.addGeofences(geoFences, pendingIntent, new LocationClient.OnAddGeofencesResultListener() {

                        @Override
                        public void onAddGeofencesResult(int arg0, String[] arg1) {

                        }
                    });
                }
            });
        } else {
            // Starts a connection when the client is not connected.
            mLocationClient.connect();
        }
    }
}//class ends here
