package velverix;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import velverix.activitysdk.Api;
import velverix.context.database.DataSourceHandler;
import velverix.mlservice.VelverixHAR;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps one sandbox for many tests, so the SDK's static state (the database
 * singleton, the running service instances, the local broadcast manager) is cleared between tests here.
 */
public class SdkTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void resetStatics() throws Exception {
        setStatic(DataSourceHandler.class, "mInstance", null);
        setStatic(VelverixHAR.class, "thisObj", null);
        VelverixHAR.isVelverixHARServiceStopped = true;
        VelverixHAR.doCallBatteryOptimize = true;
        VelverixHAR.isFirstSensorEvent = true;
        setStatic(Api.class, "mInstance", null);
        Api.isApiServiceStopped = true;
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work that another thread posts back.
     */
    public static void idleUntil(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Records the local broadcasts of one action.
     */
    public static List<Intent> localEvents(String action) {
        final List<Intent> events = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter(action));
        return events;
    }
}
