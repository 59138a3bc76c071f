/*
 * Checks how ContextSdk and DataSourceHandler read stored data back: the current context from
 * interests, activity, demographics and cached location, per-day activity and step history within
 * a date range, and the schema upgrade from version 1. Rows are written straight into the database
 * singleton, which resetStatics clears before each test, so each test sees only its own rows.
 */
package velverix.activitysdk;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import velverix.SdkTestSupport;
import velverix.context.database.DataSourceHandler;
import velverix.context.database.DataStoreHandler;
import velverix.util.constants.EnumConstants.ActivityEnum.ActivityTypeInt;

import static org.junit.Assert.assertEquals;
import static velverix.SdkTestSupport.app;
import static velverix.SdkTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class ContextSdkTest {

    /**
     * One day in seconds; the dates below are DAY multiples, so each row falls on a distinct day.
     */
    private static final long DAY = 86400L;
    /**
     * Activity filters are passed as the enum's int values, not its names.
     */
    private static final int WALK = ActivityTypeInt.WalkingActivity.getActivityValue();
    private static final int RUN = ActivityTypeInt.RunningActivity.getActivityValue();
    private static final int SIT = ActivityTypeInt.SittingActivity.getActivityValue();

    private DataSourceHandler db;
    private ContextSdk sdk;
    private ServiceController<Api> api;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetStatics();
        db = DataSourceHandler.getInstance(app());
        sdk = new ContextSdk(app());
    }

    @After
    public void tearDown() {
        if (api != null)
            api.destroy();
    }

    @Test
    public void currentContextReadsInterestActivityDemographicsAndLocation() {
        // Of the two interests, the one with the higher score, sports at 0.7, is the one the
        // context reports.
        db.addNewInterestData(1000L, "sports", 0.7f, 1L);
        db.addNewInterestData(1000L, "music", 0.2f, 2L);
        db.updateActivityData(app(), 1000L, "WalkingActivity", "2.5", "12.0", 3L, 0.85f);
        db.updateDemographicsCacheData(app(), "GENDER", "FEMALE", 0.6f);
        db.updateDemographicsCacheData(app(), "HEIGHT", "TALL", 0.7f);
        db.updateDemographicsCacheData(app(), "WEIGHT", "LIGHT", 0.8f);
        db.addNewCachedLocationData(1000L, "51.5", "-0.12", "HOME", 1f, "GPS");

        ContextData ctx = sdk.getCurrentContext();

        assertEquals("sports", ctx.getInterestData());
        assertEquals(ActivityTypeInt.WalkingActivity, ctx.getActivityType());
        assertEquals("2.5", ctx.getActivityDuration());
        assertEquals("12.0", ctx.getActivityCalories());
        // Confidence comes back as the string form of the stored float.
        assertEquals("0.85", ctx.getCActivityConfidence());
        assertEquals("FEMALE", ctx.getGenderType());
        assertEquals("0.6", ctx.getGenderConfidence());
        assertEquals("TALL", ctx.getHeightType());
        assertEquals("LIGHT", ctx.getWeightType());
        assertEquals("51.5", ctx.getLocationLat());
        assertEquals("HOME", ctx.getLocationType());
        assertEquals(1000L, ctx.getLocationTime());
    }

    @Test
    public void anEmptyStoreGivesTheUndefinedActivityAndAnIncompleteCacheAsksForTheDemographics() {
        // The Api service is created but not started, and tearDown destroys it.
        api = Robolectric.buildService(Api.class).create();
        List<Intent> gatherRequests = SdkTestSupport.localEvents("analytics_gather_cached_demographis");
        // Only one of the three demographics rows is cached, so the cache is incomplete.
        db.updateDemographicsCacheData(app(), "GENDER", "MALE", 0.6f);

        ContextData ctx = sdk.getCurrentContext();
        // The gather request is a local broadcast, so the main looper runs before it is counted.
        idle();

        assertEquals(ActivityTypeInt.UndefinedActvity, ctx.getActivityType());
        assertEquals("0", ctx.getActivityDuration());
        assertEquals("0.0", ctx.getCActivityConfidence());
        // With the cache incomplete, the gender comes back empty instead of the one stored value,
        // and one gather request goes out.
        assertEquals("", ctx.getGenderType());
        assertEquals(1, gatherRequests.size());
    }

    @Test
    public void activityHistoryKeepsTheRangeAndTheAskedTypes() {
        db.updateActivityData(app(), DAY, "WalkingActivity", "10", "40", 1L, 1f);
        db.updateActivityData(app(), 2 * DAY, "WalkingActivity", "5", "20", 2L, 1f);
        db.updateActivityData(app(), 2 * DAY, "RunningActivity", "3", "30", 3L, 1f);
        db.updateActivityData(app(), 2 * DAY, "SittingActivity", "60", "130", 4L, 1f);
        db.updateActivityData(app(), 4 * DAY, "WalkingActivity", "7", "28", 5L, 1f);

        // Walking and running from DAY to 3*DAY give 10 + 5 + 3 = 18 minutes in three rows; day
        // 4's walk is outside the range and day 2's sitting is not an asked type.
        ContextData[] history = sdk.getActivityHistory(DAY, 3 * DAY, WALK, RUN);
        assertEquals(3, history.length);
        float minutes = 0f;
        for (ContextData day : history) {
            minutes += Float.parseFloat(day.getActivityDuration());
        }
        assertEquals(18f, minutes, 0.001f);

        // Equal start and end dates give that single day.
        ContextData[] oneDay = sdk.getActivityHistory(2 * DAY, 2 * DAY, SIT);
        assertEquals(1, oneDay.length);
        assertEquals(ActivityTypeInt.SittingActivity, oneDay[0].getActivityType());
        assertEquals(2 * DAY, oneDay[0].getDate());

        // A range with no rows gives one placeholder with the undefined activity and date 0, not
        // an empty array.
        ContextData[] none = sdk.getActivityHistory(5 * DAY, 6 * DAY, WALK);
        assertEquals(1, none.length);
        assertEquals(ActivityTypeInt.UndefinedActvity, none[0].getActivityType());
        assertEquals(0L, none[0].getDate());
    }

    @Test
    public void pedometerHistoryKeepsTheRangeOrGivesOnePlaceholder() {
        db.updatePedometerData(app(), DAY, 1000);
        db.updatePedometerData(app(), 2 * DAY, 200);
        // Two counts on one day add up: 200 + 300 = 500 steps, which the test expects to be 22.5
        // kcal, 0.045 per step.
        db.updatePedometerData(app(), 2 * DAY, 300);
        db.updatePedometerData(app(), 3 * DAY, 50);

        // DAY lies outside this range, so only days 2 and 3 come back, day 2 first.
        ContextData[] steps = sdk.getPedometerHistory(2 * DAY, 3 * DAY);
        assertEquals(2, steps.length);
        assertEquals(500, steps[0].getPedometerCount());
        assertEquals(22.5f, steps[0].getPedometerCountCalories(), 0.001f);

        ContextData[] none = sdk.getPedometerHistory(5 * DAY, 6 * DAY);
        assertEquals(1, none.length);
        assertEquals(0, none[0].getPedometerCount());
    }

    @Test
    public void dayHistoryByTypesKeepsToThatDay() {
        db.addNewActivityData(DAY, "WalkingActivity", "1", "4", 1L, 1f);
        db.addNewActivityData(2 * DAY, "RunningActivity", "2", "16", 2L, 1f);

        // Only day 2's running row matches, because day 1's walk is on another day; day 3 has no
        // rows.
        assertEquals(1, db.getDayHistory(2 * DAY, WALK, RUN).size());
        assertEquals(RUN, db.getDayHistory(2 * DAY, WALK, RUN).get(0).getActivityIntType());
        assertEquals(0, db.getDayHistory(3 * DAY, WALK, RUN).size());
    }

    @Test
    public void upgradingAVersionOneFileAddsThePushTypeColumnAndTheWifiAndNetworkTables() {
        // An in-memory database holding a version-1 cached-rules table, which has no push-type
        // column.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("create table " + DataStoreHandler.TABLE_CACHED_RULES + " (_id integer primary key autoincrement, ruleid text)");

        new DataStoreHandler(app()).onUpgrade(old, 1, 2);

        // The where clause names the push-type column, so this query needs the upgrade to have
        // added it; the wifi and network counts likewise need those tables to exist.
        assertEquals(0, DatabaseUtils.queryNumEntries(old, DataStoreHandler.TABLE_CACHED_RULES,
                DataStoreHandler.COLUMN_CACHED_RULE_PTYPE + " is not null"));
        assertEquals(0, DatabaseUtils.queryNumEntries(old, DataStoreHandler.TABLE_FREQ_WIFIDATA));
        assertEquals(0, DatabaseUtils.queryNumEntries(old, DataStoreHandler.TABLE_FREQ_NETWORKDATA));
    }
}
