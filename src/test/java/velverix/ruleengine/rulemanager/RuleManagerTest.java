/*
 * Runs the Api service, whose RuleManager and VotingManager listen on the local broadcast manager,
 * and checks the rule engine end to end. A rule-changed event replaces the rule cache from a local
 * AnalyticsServer and sets daily alarms. A context change fires matching rules. The rule alarm
 * receiver fires the rule due this minute. A stopped rule manager fires nothing. Rules are written
 * straight into the database cache through the cache helper. Fired rules show up as CampaignEvent
 * broadcasts and as notifications. Statics are reset before each test because the sandbox is
 * shared.
 */
package velverix.ruleengine.rulemanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import analytics.AnalyticsServer;
import velverix.SdkTestSupport;
import velverix.activitysdk.Api;
import velverix.context.database.DataSourceHandler;
import velverix.context.database.DbCacheRuleObject;
import velverix.mlservice.VelverixHAR;
import velverix.util.constants.EnumConstants.VotingEnum.VotingTypeString;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velverix.SdkTestSupport.app;
import static velverix.SdkTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class RuleManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<Api> api;
    private DataSourceHandler db;
    private AnalyticsServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetStatics();
        // Only create runs, not startCommand, so Api itself never starts the activity service; any
        // start seen later comes from a fired rule.
        api = Robolectric.buildService(Api.class).create();
        db = DataSourceHandler.getInstance(app());
    }

    @After
    public void tearDown() {
        // Destroy stops both managers and location tracking; the server is stopped only in the
        // test that started it.
        api.destroy();
        if (server != null)
            server.stop();
    }

    /**
     * Local date shifted by offset days, in the yyyy-MM-dd form used for starts and expires.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    /**
     * Each cached rule started yesterday and has empty what and who parts, so only when, where,
     * push type and expiry decide whether it fires.
     */
    private DbCacheRuleObject cache(String id, String when, String where, String pushType, String expires) {
        DbCacheRuleObject rule = new DbCacheRuleObject();
        rule.setRuleId(id);
        rule.setRuleName("rule " + id);
        rule.setWhen(when);
        rule.setWhere(where);
        rule.setWhat("{}");
        rule.setWho("{}");
        // The quotes appear in the notification text, but the tests expect the CampaignEvent
        // ContentData as Say id without them.
        rule.setContent("Say \"" + id + "\"");
        rule.setCType("text");
        rule.setPType(pushType);
        rule.setExpires(expires);
        rule.setStarts(day(-1));
        db.insertCacheRuleObject(rule);
        return rule;
    }

    /**
     * Sends the event that VotingManager and RuleTimerEventHandler send, then runs the looper so
     * RuleManager has handled it.
     */
    private void contextChange(String type) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent("rulemgr_context_change_event").putExtra("rulemgr_context_change_type", type));
        idle();
    }

    /**
     * Collects the ContentData of every CampaignEvent broadcast the shadow application has
     * recorded.
     */
    private List<String> campaignContents() {
        List<String> contents = new ArrayList<String>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.velverix.CampaignEvent".equals(intent.getAction()))
                contents.add(intent.getStringExtra("ContentData"));
        }
        return contents;
    }

    private List<String> ruleIds() {
        List<String> ids = new ArrayList<String>();
        for (DbCacheRuleObject rule : db.getAllCacheRuleObject())
            ids.add(rule.getRuleId());
        return ids;
    }

    @Test
    public void aRuleChangeReplacesTheCacheFromTheServerAndSetsDailyAlarms() throws Exception {
        File rules = new File(folder.getRoot(), "velverix-demo.json");
        FileWriter writer = new FileWriter(rules);
        // r1 is when-based (At-Time 12:30) with NOTIFICATION, and r2 is where-based (HOME) with
        // SILENT-PUSH.
        writer.write("{\"r1\":{\"_id\":\"r1\",\"name\":\"lunch\",\"when\":{\"Data\":\"At-Time\",\"DataOption\":\"12:30\"},"
                + "\"where\":{},\"what\":{},\"who\":{},\"content\":\"Lunch\",\"pushtype\":\"NOTIFICATION\","
                + "\"contenttype\":\"text\",\"expires\":\"2999-01-01\",\"starting\":\"2026-01-02\"},"
                + "\"r2\":{\"_id\":\"r2\",\"name\":\"home\",\"when\":{},\"where\":{\"Data\":\"HOME\"},\"what\":{},"
                + "\"who\":{},\"content\":\"Home\",\"pushtype\":\"SILENT-PUSH\",\"contenttype\":\"text\","
                + "\"expires\":\"2999-01-01\",\"starting\":\"2026-01-02\"}}");
        writer.close();
        server = new AnalyticsServer(18090, folder.getRoot());
        server.start();
        // The rule "old" must disappear, which shows the fetch replaces the cache rather than
        // merging into it.
        cache("old", "{}", "{\"Data\":\"HOME\"}", "NOTIFICATION", "2999-01-01");

        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("pushmgr_rule_changed"));
        // The fetch finishes off the test thread, so the test polls for it.
        SdkTestSupport.idleUntil(() -> !ruleIds().contains("old"));

        assertEquals(2, ruleIds().size());
        assertTrue(ruleIds().contains("r1") && ruleIds().contains("r2"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        // Only r1 has a when part, so there is one alarm; its interval of 86400000 ms is one day,
        // and it fires at 12:30 local time.
        assertEquals(1, alarms.size());
        assertEquals(86400000L, alarms.get(0).interval);
        assertEquals(RuleTimerEventHandler.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // the server no longer knows the app: the cached rules stay
        rules.delete();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("pushmgr_rule_changed"));
        // A condition that never holds runs the full 200 rounds (about 5 s), giving the failed
        // fetch time to end before the count is checked.
        SdkTestSupport.idleUntil(() -> false);
        assertEquals(2, ruleIds().size());
    }

    @Test
    public void aContextChangeFiresMatchingUnexpiredRulesOnceADay() {
        // The cached HOME location makes HOME rules match. notify and silent should fire. office
        // is elsewhere, expired ended yesterday, and ran was already used today.
        db.addNewCachedLocationData(1L, "51.5", "-0.12", "HOME", 1f, "GPS");
        cache("notify", "{}", "{\"Data\":\"HOME\"}", "NOTIFICATION", day(1));
        cache("silent", "{}", "{\"Data\":\"HOME\"}", "SILENT-PUSH", "2999-01-01");
        cache("office", "{}", "{\"Data\":\"OFFICE\"}", "NOTIFICATION", "2999-01-01");
        cache("expired", "{}", "{\"Data\":\"HOME\"}", "NOTIFICATION", day(-1));
        DbCacheRuleObject ran = cache("ran", "{}", "{\"Data\":\"HOME\"}", "NOTIFICATION", "2999-01-01");
        // Relies on the rules coming back in insertion order, so ran (the fifth) gets its stored
        // id and updateLastUsed is saved to that row.
        ran.setId(db.getAllCacheRuleObject().get(4).getId());
        ran.updateLastUsed();
        db.updateCacheRuleObject(ran);

        contextChange(VotingTypeString.LOCATION.toString());

        List<String> contents = campaignContents();
        assertEquals(2, contents.size());
        assertTrue(contents.contains("Say notify") && contents.contains("Say silent"));
        List<Notification> notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Only the NOTIFICATION rule posts a notification; the SILENT-PUSH rule only broadcasts.
        assertEquals(1, notes.size());
        assertEquals("Alert!", notes.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Say \"notify\"", notes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(VelverixHAR.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // The second change fires nothing new, because the rules that fired are now marked as used
        // today.
        contextChange(VotingTypeString.LOCATION.toString());
        assertEquals(2, campaignContents().size());
    }

    @Test
    public void aRuleAlarmFiresTheWhenBasedRuleOfThisMinute() throws Exception {
        // Near the end of a minute, the test waits 6 s so that "now" still names the current
        // minute when the receiver runs.
        if (Calendar.getInstance().get(Calendar.SECOND) > 55)
            Thread.sleep(6000);
        // H:m has no zero padding; for example, 09:05 is written 9:5.
        String now = new SimpleDateFormat("H:m").format(new Date());
        cache("now", "{\"Data\":\"At-Time\",\"DataOption\":\"" + now + "\"}", "{}", "", "2999-01-01");
        cache("later", "{\"Data\":\"At-Time\",\"DataOption\":\"" + new SimpleDateFormat("H:m").format(
                new Date(System.currentTimeMillis() + 3600000L)) + "\"}", "{}", "", "2999-01-01");

        // The receiver ignores the ruleId extra and announces a TIME change, so every when-based
        // rule is evaluated; "later", an hour ahead, must not fire.
        new RuleTimerEventHandler().onReceive(app(), new Intent().putExtra("ruleId", 1));
        idle();

        assertEquals(1, campaignContents().size());
        assertEquals("Say now", campaignContents().get(0));
    }

    @Test
    public void aStoppedRuleManagerFiresNothing() throws Exception {
        db.addNewCachedLocationData(1L, "51.5", "-0.12", "HOME", 1f, "GPS");
        cache("home", "{}", "{\"Data\":\"HOME\"}", "NOTIFICATION", "2999-01-01");
        // The manager is a private field of Api, so it is read by reflection.
        Field field = Api.class.getDeclaredField("ruleManager");
        field.setAccessible(true);

        ((RuleManager) field.get(api.get())).stopRuleManager();
        contextChange(VotingTypeString.LOCATION.toString());

        // With the manager's receiver gone, the matching HOME rule stays silent.
        assertEquals(0, campaignContents().size());
    }
}
