/*
 * Keeps a local database cache of server-defined rules and fires them against the user's current
 * context. startRuleManager registers two local broadcast receivers. A rule-changed event
 * downloads all rules over HTTP, replaces the cached rules and schedules daily alarms for
 * time-based rules. A context-change event picks the rule kinds touched by the change, checks each
 * qualifying unexpired rule and, when one triggers, saves it, may show a notification and
 * broadcasts a campaign event. Every database, broadcast and alarm call uses the Context given to
 * the constructor.
 */
package velverix.ruleengine.rulemanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.context.database.DataSourceHandler;
import velverix.context.database.DbCacheRuleObject;
import velverix.context.utility.NotificationHandler;
import velverix.util.constants.EnumConstants;

import util.logger.Log;

public class RuleManager {

    private Context mContext = null;
    private static final String TAG = "RuleManager";

    public RuleManager(Context ctx){
        mContext = ctx;
    }
    public void startRuleManager(){
        Log.info(TAG, "starting ruleManager, ruleChangeEvent & contextChangeEvent Receiver Done");
        registerRuleChangedEventReceiver();
        registerContextChangedEventReceiver();
    }

    /**
     * Only the receivers are removed; cached rules and alarms already scheduled stay in place.
     */
    public void stopRuleManager(){
        Log.info(TAG, "stoping ruleManager, stoping rule change & context change event receiver");
        unregisterRuleChangedEventReceiver();
        unregisterContextChangedEventReceiver();
    }

    //received when the rules have changed
    private BroadcastReceiver ruleChangedEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.info(TAG, "Received rule change event : gather new rules");
            gatherNewRules();
        }
    };

    //received when the user context has changed
    private BroadcastReceiver contextChangedEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives null, which matches no change type, so no rule is checked for
            // that event.
            String changeTypeS = intent.getStringExtra("rulemgr_context_change_type");
            handleContextChangeEvent(changeTypeS);
        }
    };

    /**
     * Unregistering first means a repeated startRuleManager call does not register the receiver
     * twice.
     */
    private void registerRuleChangedEventReceiver(){
        unregisterRuleChangedEventReceiver();
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(
                        ruleChangedEvent,
                        new IntentFilter(
                                "pushmgr_rule_changed"
                        )
                );
    }
    private void unregisterRuleChangedEventReceiver(){
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(ruleChangedEvent);
    }
    /**
     * Unregisters first for the same reason as the rule-changed receiver.
     */
    private void registerContextChangedEventReceiver(){
        unregisterContextChangedEventReceiver();
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(
                    contextChangedEvent,
                    new IntentFilter(
                        "rulemgr_context_change_event"
                        )
                );
    }
    private void unregisterContextChangedEventReceiver(){
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(contextChangedEvent);
    }

    private void handleContextChangeEvent(String eventType){
        boolean checkWhen = false;
        boolean checkWhere = false;
        boolean checkWho = false;
        boolean checkWhat = false;

        // The change type is compared against each voting type string. Gender, height and weight
        // select who-based checks, activity selects what-based, location where-based and time
        // when-based. Any other value selects none.
        if(eventType == EnumConstants.VotingEnum.VotingTypeString.GENDER.toString())
            checkWho = true;
        else if(eventType == EnumConstants.VotingEnum.VotingTypeString.HEIGHT.toString())
            checkWho = true;
        else if(eventType == EnumConstants.VotingEnum.VotingTypeString.WEIGHT.toString())
            checkWho = true;
        else if(eventType == EnumConstants.VotingEnum.VotingTypeString.ACTIVITY.toString())
            checkWhat = true;
        else if(eventType == EnumConstants.VotingEnum.VotingTypeString.LOCATION.toString())
            checkWhere = true;
        else if(eventType == EnumConstants.VotingEnum.VotingTypeString.TIME.toString())
            checkWhen = true;

        // Rules are reloaded from the database on every event, so changes saved by
        // checkRuleConditionMatches are seen by later events.
        DataSourceHandler db = DataSourceHandler.getInstance(mContext);
        ContextSdk sdk = new ContextSdk(mContext);
        ContextData userData = sdk.getCurrentContext();
        boolean isMLServiceReq = false;

        List <DbCacheRuleObject> ruleObjs = db.getAllCacheRuleObject();

        for(DbCacheRuleObject ruleObj : ruleObjs){

            boolean isWhenType = false;
            boolean isWhereType = false;
            boolean isWhoType = false;
            boolean isWhatType = false;

            if(checkWho){ isWhenType = ruleObj.isWhoBased(); }
            if(checkWhat){ isWhatType = ruleObj.isWhatBased(); }
            if(checkWhere){ isWhereType = ruleObj.isWhereBased(); }
            if(checkWhen){ isWhenType = ruleObj.isWhenBased(); }

            boolean isRuleFiltered = false;

            // A rule goes on to the condition check only if one of its kind flags is set and it is
            // not expired.
            if((isWhenType || isWhereType || isWhoType || isWhatType) && !ruleObj.isExpired()){
                isRuleFiltered = true;
            }

            // The flag is set even for an expired rule. However many rules set it, startContext is
            // called at most once, after the loop.
            if(isWhatType || isWhereType){
                isMLServiceReq = true;
            }

            if(isRuleFiltered){
                checkRuleConditionMatches(ruleObj, userData);
            }
        }
        if(isMLServiceReq)
            Api.getInstance().startContext(mContext, EnumConstants.VelverixHARRunReasonEnum.VelverixHARRunReasonTypeString.RULEBASED);
    }

    private void checkRuleConditionMatches(DbCacheRuleObject obj, ContextData user){
        // A rule that reports it has already run today returns before its trigger condition is
        // evaluated.
        boolean isAlreadyRan = obj.isRanToday();
        if(isAlreadyRan)
            return;

        boolean triggerRule = obj.checkTriggerStatus(user);

        if(triggerRule){
            // The updated rule is written back because the next context event reads rules from the
            // database, not from this object.
            obj.updateLastUsed();
            DataSourceHandler db = DataSourceHandler.getInstance(mContext);
            db.updateCacheRuleObject(obj);

            NotificationHandler noti = new NotificationHandler();
            // A NOTIFICATION push type, or a null or empty one, shows an Alert! notification,
            // while SILENT-PUSH shows nothing. For these and for any other push type the campaign
            // broadcast below is still sent.
            if(obj.getPType()!=null && obj.getPType().length()>0){
                if(obj.getPType().equalsIgnoreCase("NOTIFICATION")){
                    noti.notifyUser(mContext, obj.getCType(), obj.getContent(), "Alert!",0);
                }
                else if(obj.getPType().equalsIgnoreCase("SILENT-PUSH")){
                }
            }
            else{
                noti.notifyUser(mContext, obj.getCType(), obj.getContent(), "Alert!",0);
            }

            //call broadcast onCampaign Event Name;
            Intent intent = new Intent();
            // FLAG_INCLUDE_STOPPED_PACKAGES also delivers the broadcast to apps that are in the
            // stopped state.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);//32
            intent.setAction("com.velverix.CampaignEvent");
            intent.putExtra("NotificationType", obj.getPType());
            intent.putExtra("ContentType", obj.getCType());
            // The regex matches the double-quote character, so every quote is removed from the
            // content sent in the broadcast.
            intent.putExtra("ContentData", obj.getContent().replaceAll("\\\"", ""));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Each top-level key holds one rule. A rule missing any field is skipped. If the whole JSON
     * fails to parse, the old rules and their alarms are kept.
     */
    private void parseServerNewRulesJson(String jsonStr){

        List<DbCacheRuleObject> newRules = new ArrayList<DbCacheRuleObject>();

        try{

            JSONObject root = new JSONObject(jsonStr);

            Iterator<String> allKeys = root.keys();

            while(allKeys.hasNext()){

                String key = allKeys.next();
                try{
                    JSONObject value = root.getJSONObject(key);
                    //parse rule Object

                    DbCacheRuleObject ruleObj = new DbCacheRuleObject();

                    ruleObj.setRuleId(value.getString("_id"));
                    ruleObj.setRuleName(value.getString("name"));
                    // The four condition objects are stored as their JSON text for the rule object
                    // to evaluate later.
                    ruleObj.setWhen(value.getJSONObject("when").toString());
                    ruleObj.setWhere(value.getJSONObject("where").toString());
                    ruleObj.setWhat(value.getJSONObject("what").toString());
                    ruleObj.setWho(value.getJSONObject("who").toString());
                    ruleObj.setContent(value.getString("content"));
                    ruleObj.setPType(value.getString("pushtype"));
                    ruleObj.setCType(value.getString("contenttype"));
                    ruleObj.setExpires(value.getString("expires"));
                    ruleObj.setStarts(value.getString("starting"));
                    newRules.add(ruleObj);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        }
        catch(Exception e){
            e.printStackTrace();
            return;
        }

        // Every old rule is deleted, and its alarm cancelled if it is when-based, before any new
        // rule is inserted. A response that parses but holds no valid rule therefore leaves the
        // cache empty and no alarms set.
        DataSourceHandler db = DataSourceHandler.getInstance(mContext);
        //flush old rules
        List<DbCacheRuleObject> oldRules = db.getAllCacheRuleObject();

        //stop existing alarms
        if(oldRules!=null && oldRules.size()>0){
            for(DbCacheRuleObject obj : oldRules){
                if(obj.isWhenBased()){
                    // The database row id, cast to int, is the alarm's request code, which is how
                    // stopAlarm finds the alarm that setAlarm scheduled.
                    int alarmId = (int)obj.getId();
                    stopAlarm(alarmId, mContext);
                }
                db.deleteCacheRuleObject(obj);
            }
        }

        //store new rules
        if(newRules!=null && newRules.size()>0){
            for(DbCacheRuleObject obj : newRules){
                db.insertCacheRuleObject(obj);
            }
        }
        //start new rules
        List<DbCacheRuleObject> newDbRules = db.getAllCacheRuleObject();
        if(newDbRules!=null && newDbRules.size()>0){
            for(DbCacheRuleObject obj : newDbRules){
                if(obj.isWhenBased()){
                    int alarmId = (int)obj.getId();
                    Calendar alarmTime = obj.getWhenTime();
                    setAlarm(alarmTime, alarmId, true, mContext);
                }
            }
        }
        Log.info(TAG, "parsing rules json, flushed old rules, stored new rules, setted up when based rules");
    }

    /**
     * Schedules a broadcast to RuleTimerEventHandler at targetCal's wall-clock time. When
     * isRepeating is true it repeats every 86400000 ms, which is 24 hours.
     */
    private void setAlarm(Calendar targetCal, int ruleId, boolean isRepeating, Context ctx){

        Date d = new Date(targetCal.getTimeInMillis());


        Intent intent = new Intent(ctx, RuleTimerEventHandler.class);
        Bundle bundle = new Bundle();
        // The rule id travels as an extra and is also the request code, so each rule has its own
        // pending intent.
        bundle.putInt("ruleId", ruleId);
        intent.putExtras(bundle);
        // Flags 0 reuse an existing matching pending intent instead of replacing it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                ctx, ruleId, intent, 0);
        AlarmManager am =
                (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        if(isRepeating){
            am.setRepeating(AlarmManager.RTC_WAKEUP, //use system time
                    targetCal.getTimeInMillis(), 86400000L, pendingIntent);
        }else{
            am.set(AlarmManager.RTC_WAKEUP, //use system time
                    targetCal.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Cancels by rebuilding an intent with the same component and request code. Extras are not
     * compared when pending intents are matched, so the missing ruleId bundle does not stop the
     * match.
     */
    private void stopAlarm(int ruleId, Context ctx){
        Intent intent = new Intent(ctx, RuleTimerEventHandler.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                ctx, ruleId, intent, 0);
        AlarmManager am =
                (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Reads app id, app key, API key and an optional server from manifest meta-data, then sends a
     * GET to /i/rules/all. A successful body goes to parseServerNewRulesJson.
     */
    private void gatherNewRules(){
        //get appid, key from metadata
        String apiKey = "", appKey="",appId="";
        // the server's base address: the manifest's setting, else the default host
        String server = "https://analytics.example";
        // If the meta-data lookup throws before the first read, all three keys stay empty and the
        // default server is used. A key absent from the bundle becomes null, which the builder
        // appends as the text null.
        try{
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            appId = bundle.getString("com.velverix.analytics.appid");
            appKey = bundle.getString("com.velverix.analytics.appkey");
            apiKey = bundle.getString("com.velverix.analytics.apikey");
            if(bundle.getString("com.velverix.analytics.server") != null)
                server = bundle.getString("com.velverix.analytics.server");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }


        //generate url
        JSONObject argVals = new JSONObject();
        try {
            argVals.put("app_id", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //gather rules
        String URL = (new StringBuilder(server)).append("/i/rules/all?api_key=").append(apiKey)
                .append("&app_key=").append(appKey).append("&args=")
                .append(URLEncoder.encode(argVals.toString())).toString();

        Log.info(TAG, "Gathering new rules");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                Log.info(TAG, "Rule gather response : success : ");
                parseServerNewRulesJson(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure nothing changes: the cached rules and their alarms stay as they were.
                Log.info(TAG, "Rule gather response : failure : " + statusCode);
            }
        });
    }
}
