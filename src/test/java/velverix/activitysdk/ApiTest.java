/*
 * Runs the Api service under Robolectric and checks what starting and destroying it does to the
 * activity service and to network location updates. It also checks when the SDK reports itself as
 * sensing, and that classification windows plus one location fix fill the current context and fire
 * one matching campaign. Each test begins from SdkTestSupport.resetStatics, so the Api instance
 * and stopped flag seen here belong to that test alone.
 */
package velverix.activitysdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import velverix.SdkTestSupport;
import velverix.context.database.DataSourceHandler;
import velverix.context.database.DbCacheRuleObject;
import velverix.mlservice.VelverixHAR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velverix.SdkTestSupport.app;
import static velverix.SdkTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private ServiceController<Api> api;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetStatics();
        // The network provider is enabled before the service starts, so the start is expected to
        // register one network listener; with the provider off, no listener would be registered.
        locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        api = Robolectric.buildService(Api.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The first test destroys the service itself, so destroying again only while the stopped
        // flag is clear avoids a second destroy.
        if (!Api.isApiServiceStopped)
            api.destroy();
    }

    @Test
    public void startingApiStartsSensingAndDestroyingItStopsIt() {
        assertFalse(Api.isApiServiceStopped);
        assertEquals(api.get(), Api.getInstance());
        // Robolectric only records a started service, so the activity service's start is checked
        // through the shadow's queue of start requests.
        assertEquals(VelverixHAR.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        api.destroy();
        assertTrue(Api.isApiServiceStopped);
        assertNull(Api.getInstance());
        assertEquals(VelverixHAR.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    /**
     * Fakes the ActivityManager's running-service list with exactly the given classes, replacing
     * whatever an earlier call set.
     */
    private void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    @Test
    public void sensingNeedsBothServicesRunning() {
        running(Api.class, VelverixHAR.class);
        assertTrue(ContextSdk.isVelverixSensing(app()));
        running(Api.class);
        assertFalse(ContextSdk.isVelverixSensing(app()));
        running(VelverixHAR.class);
        assertFalse(ContextSdk.isVelverixSensing(app()));
    }

    @Test
    public void windowsAndAFixReachTheContextAndTheRules() throws Exception {
        DbCacheRuleObject rule = new DbCacheRuleObject();
        rule.setRuleId("men");
        rule.setWhen("{}");
        rule.setWhere("{}");
        rule.setWhat("{}");
        // The rule targets only males through its Who field, leaves when, where and what empty,
        // and expires far in the future, so the demographics from the windows decide whether it
        // fires.
        rule.setWho("{\"Gender\":{\"Data\":\"MALE\"}}");
        rule.setContent("For men");
        rule.setPType("SILENT-PUSH");
        rule.setExpires("2999-01-01");
        DataSourceHandler.getInstance(app()).insertCacheRuleObject(rule);
        // The activity service is built directly, because Api's start only records a start request
        // here.
        ServiceController<VelverixHAR> har = Robolectric.buildService(VelverixHAR.class).create().startCommand(0, 1);

        // One classification window; the assertions below expect it to yield MALE, MEDIUM and
        // HEAVY in the context.
        VelverixHAR.logVal(1, 0f, 0f, 0f, 0, 2, 3, 0.9f, 0.8f, 0.7f, 0.6f);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        idle();
        // the fix is processed on a background thread, which then asks for a LOCATION vote
        SdkTestSupport.idleUntil(() -> DataSourceHandler.getInstance(app()).getCachedLocationData().size() > 0);

        ContextData ctx = new ContextSdk(app()).getCurrentContext();
        assertEquals("MALE", ctx.getGenderType());
        assertEquals("MEDIUM", ctx.getHeightType());
        assertEquals("HEAVY", ctx.getWeightType());
        assertEquals("51.5", ctx.getLocationLat());
        assertEquals("-0.12", ctx.getLocationLong());
        int campaigns = 0;
        // Campaigns go out as ordinary app broadcasts rather than local ones, so they are counted
        // from the application shadow; exactly one shows that the male rule matched once.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.velverix.CampaignEvent".equals(intent.getAction()))
                campaigns++;
        }
        assertEquals(1, campaigns);
        har.destroy();
    }
}
