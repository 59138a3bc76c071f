/*
 * Runs the SDK end to end as a host app would and prints the result instead of asserting on it. It
 * starts Api, then starts the activity service from the request Api made, and feeds it
 * classification windows and one network fix. It then prints the current context and today's
 * activity totals.
 */
package velverix.activitysdk;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import velverix.context.database.DataSourceHandler;
import velverix.mlservice.VelverixHAR;
import velverix.util.constants.EnumConstants.ActivityEnum.ActivityTypeInt;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, with Robolectric as the host: start the SDK, hand it what the device would
 * (classification windows from the native classifier, a location fix), then read the context.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // the app starts the SDK, and the SDK asks for its activity service
        ServiceController<Api> api = Robolectric.buildService(Api.class).create().startCommand(0, 1);
        // The activity service is built from the intent Api sent, so it starts the way Api asked
        // for it.
        ServiceController<VelverixHAR> har = Robolectric.buildService(VelverixHAR.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // the native classifier: walking windows (male, tall, medium weight)
        for (int i = 0; i < 3; i++) {
            Thread.sleep(500);
            VelverixHAR.logVal(1, 0.1f, 9.8f, 0.2f, 0, 3, 2, 0.9f, 0.8f, 0.7f, 0.6f);
        }
        // the device's network provider: one fix
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5007);
        fix.setLongitude(-0.1246);
        fix.setTime(System.currentTimeMillis());
        device.simulateLocation(fix);
        // The fix is handled off the main thread; this waits up to 100 × 20 ms, two seconds, for
        // it to reach the location cache, idling the main looper each round.
        for (int i = 0; i < 100 && DataSourceHandler.getInstance(app).getCachedLocationData().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any work posted after the fix was stored.
        shadowOf(Looper.getMainLooper()).idle();

        ContextSdk sdk = new ContextSdk(app);
        ContextData ctx = sdk.getCurrentContext();
        System.out.println("current context: activity " + ctx.getActivityType() + " for " + ctx.getActivityDuration()
                + " min, " + ctx.getActivityCalories() + " kcal, confidence " + ctx.getCActivityConfidence()
                + "; gender " + ctx.getGenderType() + ", height " + ctx.getHeightType() + ", weight " + ctx.getWeightType()
                + "; location " + ctx.getLocationLat() + "," + ctx.getLocationLong() + " (" + ctx.getLocationType() + ")");

        // Today's date serves as both ends of the history range below, so the query covers that
        // one day.
        long today = helperwrapper.helpers.getCurrentDateEpoch();
        // Every activity value except the last, the undefined activity, so the history covers all
        // six sensed types.
        int[] all = new int[ActivityTypeInt.values().length - 1];
        for (int i = 0; i < all.length; i++)
            all[i] = ActivityTypeInt.values()[i].getActivityValue();
        for (ContextData day : sdk.getActivityHistory(today, today, all)) {
            System.out.println("today: " + day.getActivityType() + " " + day.getActivityDuration() + " min, "
                    + day.getActivityCalories() + " kcal");
        }

        har.destroy();
        api.destroy();
    }
}
