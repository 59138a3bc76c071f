/*
 * Runs the activity service under Robolectric and checks what its inputs leave behind in the
 * database, the activity shared preferences, the alarm manager and the wake lock. The inputs are
 * classification windows, step counts, location broadcasts and battery broadcasts. setUp clears
 * the SDK's statics before building a fresh service for each test, because the sandbox is shared
 * between tests. tearDown destroys the service only while it still runs, because one test destroys
 * it itself. Many assertions read the minutes queued by the service instead of assuming fixed
 * durations, because each window's delay depends on the clock.
 */
package velverix.mlservice;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;

import velverix.SdkTestSupport;
import velverix.activitysdk.helperwrapper;
import velverix.context.database.DBFunc;
import velverix.context.database.DataSourceHandler;
import velverix.util.constants.EnumConstants.ActivityEnum.ActivityTypeInt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velverix.SdkTestSupport.app;
import static velverix.SdkTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class VelverixHARTest {

    private ServiceController<VelverixHAR> controller;
    private VelverixHAR har;
    private DataSourceHandler db;
    private long today;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the service is built, so that the new service does not pick
        // up the database singleton or flags left by an earlier test.
        SdkTestSupport.resetStatics();
        controller = Robolectric.buildService(VelverixHAR.class).create().startCommand(0, 1);
        har = controller.get();
        db = DataSourceHandler.getInstance(app());
        // Local midnight of the day the test starts; a test that runs across midnight would query
        // the previous day's rows.
        today = helperwrapper.helpers.getCurrentDateEpoch();
    }

    @After
    public void tearDown() {
        // Calling destroy a second time on an already destroyed service is avoided by checking the
        // flag first.
        if (!VelverixHAR.isVelverixHARServiceStopped)
            controller.destroy();
    }

    /**
     * One classification window, about a minute after the last one.
     */
    private void window(int activity, int gender, int height, int weight, float confidence) {
        // Clearing both first-event flags and backdating sensorTime by 60000 ms makes logVal treat
        // the window as following one about a minute ago, so each window queues a delay slightly
        // above one minute.
        VelverixHAR.isFirstSensorEvent = false;
        har.isFirstSensorStartValue = false;
        har.sensorTime = System.currentTimeMillis() - 60000L;
        // The assertions decode the indices: activity 1 is booked as WalkingActivity (value 2),
        // gender 0 as MALE, height 1 as SHORT and 3 as TALL, weight 1 as LIGHT and 3 as HEAVY.
        VelverixHAR.logVal(activity, 0f, 0f, 0f, gender, height, weight, confidence, 0.9f, 0.9f, 0.9f);
    }

    /**
     * Sums the delays still in the queue; the tests use this total as the minutes the service
     * should book.
     */
    private float queuedMinutes() {
        float minutes = 0f;
        for (Float delay : har.sensorTimeDelayQueue)
            minutes += delay;
        return minutes;
    }

    @Test
    public void windowsSumIntoTodaysHistoryAndTheMajorityProfile() {
        // Gender votes 0, 0, 1 give MALE at 2/3; height 3, 3, 3 gives TALL; weight 1, 3, 3 gives
        // HEAVY. The current-activity row keeps the last window's confidence, 0.7.
        window(1, 0, 3, 1, 0.6f);
        window(1, 0, 3, 3, 0.8f);
        window(1, 1, 3, 3, 0.7f);
        float minutes = queuedMinutes();
        assertTrue(minutes > 1f);

        ArrayList<DBFunc> history = db.getActivityCDataHistory(today, ActivityTypeInt.WalkingActivity.getActivityValue());
        assertEquals(1, history.size());
        assertEquals(minutes, Float.parseFloat(history.get(0).getDuration()), 0.001f);
        // Calories are expected to equal the booked minutes times calWalking(), a per-minute rate.
        assertEquals(minutes * har.calWalking(), Float.parseFloat(history.get(0).getCalories()), 0.01f);

        DBFunc current = db.getActivityCData().get(0);
        assertEquals(ActivityTypeInt.WalkingActivity.getActivityValue(), current.getActivityIntType());
        assertEquals(0.7f, current.getConfidence(), 0.0001f);

        assertEquals("MALE", db.getGenderData().get(0).getGenderType());
        assertEquals(2f / 3f, Float.parseFloat(db.getGenderData().get(0).getGenderConfidence()), 0.001f);
        assertEquals("TALL", db.getHeightData().get(0).getHeightType());
        assertEquals("HEAVY", db.getWeightData().get(0).getWeightType());
    }

    @Test
    public void aTiedVoteStoresNothing() {
        window(3, 0, 1, 1, 0.5f);
        // Each of gender, height and weight is split 1 to 1 by this second window, so no value
        // wins.
        window(3, 1, 2, 2, 0.5f);
        // the first window alone was a majority: its values stay
        assertEquals("MALE", db.getGenderData().get(0).getGenderType());
        assertEquals("SHORT", db.getHeightData().get(0).getHeightType());
        // A single weight row shows that the tie added no second row.
        assertEquals(1, db.getWeightData().size());
        assertEquals("LIGHT", db.getWeightData().get(0).getWeightType());
    }

    @Test
    public void stepCountsAddToTodaysPedometerRow() {
        VelverixHAR.logStepCount(100);
        // Both counts land in one row for today: 100 + 40 = 140 steps, and the expected 6.3
        // calories is 0.045 per step.
        VelverixHAR.logStepCount(40);
        ArrayList<DBFunc> steps = db.getPedometerHistory(today);
        assertEquals(1, steps.size());
        assertEquals(140, steps.get(0).getStepCount());
        assertEquals(6.3f, Float.parseFloat(steps.get(0).getCalories()), 0.001f);
    }

    @Test
    public void theTimerDrainsWindowsIntoTheDayTotals() throws Exception {
        window(1, 0, 1, 1, 0.9f);
        window(1, 0, 1, 1, 0.9f);
        final float walked = queuedMinutes();
        window(-1, 0, 1, 1, 0.9f);
        // The minutes of the undefined window alone, found by subtracting the two walking windows
        // already queued.
        final float idleMinutes = queuedMinutes() - walked;

        // The drain runs off the test thread and posts back, so the looper is polled (at most 200
        // × 25 ms, about 5 s) until the queue is empty.
        SdkTestSupport.idleUntil(() -> har.activityQueue.isEmpty());
        assertTrue(har.activityQueue.isEmpty());

        ActivitySharedPref prefs = new ActivitySharedPref(app());
        // duration1 and calories1 hold the walking totals.
        assertEquals(walked, prefs.getduration1(), 0.001f);
        assertEquals(walked * har.calWalking(), prefs.getcalories1(), 0.01f);
        // an undefined window is booked as sleep at night, as sitting by day
        float idleBooked = har.checkNightTime() ? prefs.getduration6() : prefs.getduration3();
        assertEquals(idleMinutes, idleBooked, 0.001f);
    }

    @Test
    public void aVehicleReadingEntersVehicleModeAndANonVehicleOneHoldsTheWakeLockAgain() {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        long now = System.currentTimeMillis();

        // A "true" location change is a vehicle reading; the expected results are a vehicle
        // history row, the optimize-alarm flag, an alarm to OnAlarmReceiver about two minutes
        // ahead, and a released wake lock.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent("location_changed_event").putExtra("location_changed_vals", "true"));
        idle();

        assertEquals(1, db.getActivityCDataHistory(today, ActivityTypeInt.VehicleActivity.getActivityValue()).size());
        assertTrue(new ActivitySharedPref(app()).getOptimizeAlarmSet());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The 5000 ms tolerance covers the time between reading now and the alarm being set.
        assertEquals(now + 120000L, alarm.triggerAtTime, 5000L);
        assertEquals(OnAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertFalse(wakeLock.isHeld());

        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent("location_changed_event").putExtra("location_changed_vals", "false"));
        idle();
        assertTrue(wakeLock.isHeld());
    }

    @Test
    public void aVehicleReadingWithWindowsQueuedBooksTheCarMinutesASecondLater() throws Exception {
        window(1, 0, 1, 1, 0.9f);
        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent("location_changed_event").putExtra("location_changed_vals", "true"));
        SdkTestSupport.idleUntil(() -> db.getActivityCDataHistory(today, ActivityTypeInt.VehicleActivity.getActivityValue()).size() == 1);

        ArrayList<DBFunc> car = db.getActivityCDataHistory(today, ActivityTypeInt.VehicleActivity.getActivityValue());
        // With a window queued, the car minutes are booked later, so the test polls. The expected
        // duration is two minutes, capped at the remaining time divided by 60; for example, 90
        // left before midnight gives 1.5.
        assertEquals(Math.min(2f, har.nextDayRemainingTime() / 60f), Float.parseFloat(car.get(0).getDuration()), 0.02f);
    }

    private void battery(int level, int status) throws Exception {
        // With scale 100 the level reads as a percent; the status decides whether the charging
        // case applies.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Waits until the service has stored the level, then sleeps 100 ms so the wake-lock step
        // that follows can finish.
        SdkTestSupport.idleUntil(() -> app().getSharedPreferences("ActivitySharedPref", 0).getInt("previousBattLevel", -1) == level);
        Thread.sleep(100);
    }

    @Test
    public void aLowDischargingBatteryReleasesTheWakeLockAndChargingHoldsIt() throws Exception {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        // Through dynamicWakeLock, 40% keeps the lock and 10% discharging releases it only if the
        // stored algorithm's limit is above 10 and at most 40, that is algorithm 2 (30) or 3 (15).
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertTrue(wakeLock.isHeld());

        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(10, app().getSharedPreferences("ActivitySharedPref", 0).getInt("previousBattLevel", -1));
        assertFalse(wakeLock.isHeld());

        // Charging holds the lock even at 9%.
        battery(9, BatteryManager.BATTERY_STATUS_CHARGING);
        assertTrue(wakeLock.isHeld());
    }

    @Test
    public void aWindowAfterDestroyStoresNothing() {
        // After destroy, a logged window must leave the activity and gender tables empty.
        controller.destroy();
        window(1, 0, 1, 1, 0.9f);
        assertEquals(0, db.getActivityCData().size());
        assertEquals(0, db.getGenderData().size());
    }
}
