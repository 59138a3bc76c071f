/*
 * Drives LocationHandler through a started Api service and reads its private fields by reflection.
 * This checks the platform location requests, the LocationClient's connection and geofences, and
 * what each fix stores and broadcasts. It also checks how LocationClustering names a fix by known
 * places and how GeoFenceListener forwards transitions. AsyncTasks run inline and the main looper
 * is idled after each step, so a fix is fully processed before a test asserts on the database or
 * on recorded local broadcasts.
 */
package velverix.context.location;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velverix.SdkTestSupport;
import velverix.activitysdk.Api;
import velverix.context.database.DBFunc;
import velverix.context.database.DataSourceHandler;
import velverix.mlservice.OnAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velverix.SdkTestSupport.app;
import static velverix.SdkTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class LocationHandlerTest {

    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

    private ServiceController<Api> api;
    private LocationHandler handler;
    private ShadowLocationManager locations;
    private DataSourceHandler db;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetStatics();
        // Runs AsyncTask work on the calling thread, so processing of a fix ends before the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(NETWORK, true);
        db = DataSourceHandler.getInstance(app());
    }

    @After
    public void tearDown() {
        if (api != null)
            api.destroy();
    }

    private LocationHandler startApi() throws Exception {
        api = Robolectric.buildService(Api.class).create().startCommand(0, 1);
        // Api keeps its handler in a private field; reaching it through the running service tests
        // the instance Api actually uses.
        handler = (LocationHandler) field(api.get(), "locationHandler");
        return handler;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The client is read afresh on each call because several handler calls replace it, so a
     * reference kept earlier can be stale.
     */
    private LocationClient client(LocationHandler handler) throws Exception {
        return (LocationClient) field(handler, "mLocationClient");
    }

    @SuppressWarnings("unchecked")
    private List<String> fenceIds(LocationHandler handler) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (Geofence fence : (List<Geofence>) field(client(handler), "geofences"))
            ids.add(fence.getRequestId());
        return ids;
    }

    private static Location location(String provider, double lat, double lng, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        return location;
    }

    /**
     * A fix as the fused client hands it on, sooner than the platform provider's interval.
     */
    private void fix(double lat, double lng, long time) {
        handler.onLocationChanged(location(NETWORK, lat, lng, time));
        idle();
    }

    /**
     * This local action makes the handler rebuild its geofences from the known places.
     */
    private void geofenceUpdate() {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("geofence_update_event"));
        idle();
    }

    @Test
    public void startRequestsUpdatesConnectsAndListensForFencesAndStopUndoesIt() throws Exception {
        // Only the GEOHOME and GEOOFFICE rows are expected to become fences; the OTHER row does
        // not.
        db.addNewFreqLocationData(0L, "51.5", "-0.12", "GEOHOME", "app");
        db.addNewFreqLocationData(0L, "51.51", "-0.13", "GEOOFFICE", "app");
        db.addNewFreqLocationData(0L, "51.52", "-0.14", "OTHER", "app");
        LocationHandler handler = startApi();

        // Without a stored accuracy level, the network interval is 120000 ms, two minutes.
        assertEquals(120000L, locations.getLocationRequests(NETWORK).get(0).getIntervalMillis());
        assertTrue(client(handler).isConnected());
        geofenceUpdate();
        assertEquals(Arrays.asList("GEOHOME", "GEOOFFICE"), fenceIds(handler));

        handler.stopLocationManager("test");
        assertEquals(0, locations.getLocationUpdateListeners(NETWORK).size());
        assertFalse(client(handler).isConnected());
        // After a stop, a geofence update must not reconnect the client.
        geofenceUpdate();
        assertFalse(client(handler).isConnected());
    }

    @Test
    public void withTheNetworkProviderOffTheConnectedClientHandsOnFixes() throws Exception {
        // With the network provider off, no platform listener is registered, yet the test expects
        // the connected client to hand on a GPS fix, which is stored once.
        locations.setProviderEnabled(NETWORK, false);
        startApi();
        assertEquals(0, locations.getLocationUpdateListeners(NETWORK).size());

        locations.simulateLocation(location(LocationManager.GPS_PROVIDER, 51.5, -0.12, System.currentTimeMillis()));
        idle();
        assertEquals(1, db.getCurrentLocationData().size());
    }

    @Test
    public void aStoredAccuracyLevelSetsTheInterval() throws Exception {
        // A stored 1 is the low level in PlacesAccuracyLevel.setValue, and it lengthens the
        // interval to 360000 ms, six minutes.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("placesacclevel", 1).commit();
        startApi();
        assertEquals(360000L, locations.getLocationRequests(NETWORK).get(0).getIntervalMillis());
    }

    @Test
    public void fixesAreStoredWithTheirPlaceTypeUnlessRepeatedOrTooSoon() throws Exception {
        startApi();
        // Each stored fix sends two local events: whether the user is in a vehicle, as the string
        // true or false, and a request for a LOCATION vote.
        List<Intent> vehicleStates = SdkTestSupport.localEvents("location_changed_event");
        List<Intent> votes = SdkTestSupport.localEvents("votingmgr_start_voting");
        long t = System.currentTimeMillis();

        // the first fix comes from the platform's network provider
        locations.simulateLocation(location(NETWORK, 51.5, -0.12, t));
        idle();
        List<DBFunc> stored = db.getCurrentLocationData();
        assertEquals(1, stored.size());
        // No known places exist yet, so any of the plain place types is accepted.
        assertTrue(Arrays.asList("HOME", "OFFICE", "OTHER").contains(stored.get(0).getLocatonType()));
        assertEquals("false", vehicleStates.get(0).getStringExtra("location_changed_vals"));
        assertEquals("LOCATION", votes.get(0).getStringExtra("votingmgr_voting_type"));

        // the same coordinates again, then a move within 10 seconds: neither is stored
        fix(51.5, -0.12, t + 60000L);
        // This fix arrives 5 s after the previous one.
        fix(51.5, -0.11, t + 65000L);
        assertEquals(1, db.getCurrentLocationData().size());

        // about 700 m in a minute: 42 km/h
        fix(51.5, -0.1, t + 125000L);
        assertEquals("TRANSPORT", db.getCurrentLocationData().get(1).getLocatonType());
        assertEquals("true", vehicleStates.get(1).getStringExtra("location_changed_vals"));

        // about 140 m in a minute right after the vehicle reading: still in the vehicle
        fix(51.5, -0.098, t + 185000L);
        assertEquals("TRANSPORT", db.getCurrentLocationData().get(2).getLocatonType());

        // a known place, reached slowly
        db.addNewFreqLocationData(0L, "51.5", "-0.0979", "GEOOFFICE", "app");
        fix(51.5, -0.0979, t + 3600000L);
        assertEquals("OFFICE", db.getCurrentLocationData().get(3).getLocatonType());
        assertEquals("false", vehicleStates.get(3).getStringExtra("location_changed_vals"));
        // Four stored fixes and four votes: the two dropped fixes sent no vote.
        assertEquals(4, votes.size());
    }

    @Test
    public void theNearestKnownPlaceWithinItsRadiusNamesTheFix() {
        // The two places lie 0.002 degrees of longitude apart, about 140 m at this latitude.
        db.addNewFreqLocationData(0L, "51.5", "-0.12", "GEOHOME", "app");
        db.addNewFreqLocationData(0L, "51.5", "-0.118", "GEOOFFICE", "app");
        LocationClustering clustering = new LocationClustering(app());

        assertTrue(clustering.isLocCacheMapAvailable());
        // A fix at -0.1197 is about 20 m from home, and one at -0.1185 is about 35 m from the
        // office and 100 m from home, so the nearer place wins; 0.01 degrees north is over a
        // kilometre from both and gives OTHER.
        assertEquals("HOME", clustering.clusterCurrentLocation(51.5, -0.1197));
        assertEquals("OFFICE", clustering.clusterCurrentLocation(51.5, -0.1185));
        assertEquals("OTHER", clustering.clusterCurrentLocation(51.51, -0.12));
    }

    @Test
    public void providerChangesAndFastUpdatesRestartTrackingAndSlowUpdatesStopIt() throws Exception {
        LocationHandler handler = startApi();

        // Each provider callback, and fastLocationUpdates, is expected to replace the
        // LocationClient with a new one.
        LocationClient before = client(handler);
        handler.onProviderDisabled(NETWORK);
        assertNotSame(before, client(handler));
        before = client(handler);
        handler.onProviderEnabled(NETWORK);
        assertNotSame(before, client(handler));
        before = client(handler);
        handler.onStatusChanged(NETWORK, 0, null);
        assertNotSame(before, client(handler));
        before = client(handler);
        handler.fastLocationUpdates();
        assertNotSame(before, client(handler));
        // After the restart, one platform listener is registered and the new client is connected.
        assertEquals(1, locations.getLocationUpdateListeners(NETWORK).size());
        assertTrue(client(handler).isConnected());

        long now = System.currentTimeMillis();
        // Slow updates drop the listener and disconnect the client, then set an alarm for
        // OnAlarmReceiver about 360000 ms, six minutes, ahead; 5000 ms of slack covers the time
        // between now and the call.
        handler.slowLocationUpdates();
        assertEquals(0, locations.getLocationUpdateListeners(NETWORK).size());
        assertFalse(client(handler).isConnected());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(now + 360000L, alarm.triggerAtTime, 5000L);
        assertEquals(OnAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Builds a geofence transition intent with the given transition type and ids.
     */
    private Intent transition(int type, String... ids) {
        return new Intent().putExtra(LocationClient.EXTRA_TRANSITION, type)
                .putExtra(LocationClient.EXTRA_GEOFENCE_IDS, ids);
    }

    @Test
    public void enterAndExitTransitionsAreSentOnAndOthersAreNot() {
        List<Intent> events = SdkTestSupport.localEvents("geofence_enter_event");
        GeoFenceListener listener = new GeoFenceListener();

        listener.onReceive(app(), transition(Geofence.GEOFENCE_TRANSITION_ENTER, "GEOHOME", "GEOOFFICE"));
        listener.onReceive(app(), transition(Geofence.GEOFENCE_TRANSITION_EXIT, "GEOOFFICE"));
        // A transition type other than enter or exit, then an enter that carries an error code:
        // neither should send an event.
        listener.onReceive(app(), transition(4, "GEOHOME"));
        listener.onReceive(app(), transition(Geofence.GEOFENCE_TRANSITION_ENTER, "GEOHOME")
                .putExtra(LocationClient.EXTRA_ERROR_CODE, 1000));
        idle();

        // Two events, one for the enter and one for the exit, so an enter listing two ids sends a
        // single event with the first id.
        assertEquals(2, events.size());
        assertEquals("GEOHOME", events.get(0).getStringExtra("geofence_for_gid_event"));
        assertEquals("GEOOFFICE", events.get(1).getStringExtra("geofence_for_gid_event"));
    }
}
