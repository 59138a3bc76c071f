package velverix.ruleengine.votingmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import velverix.context.database.DBFunc;
import velverix.context.database.DataSourceHandler;
import velverix.util.constants.EnumConstants.VotingEnum.VotingTypeString;

import util.logger.Log;

/**
 * Joins sensing to the rule engine. A vote for a demographic type puts that table's most
 * confident value into the demographics cache, a location vote caches the newest current
 * location, and each vote is announced to RuleManager as a context change of that type.
 */
public class VotingManager {

    private Context mContext = null;
    private static final String TAG = "VotingManager";

    public VotingManager(Context ctx){
        mContext = ctx;
    }

    public void startVotingManager(){
        Log.info(TAG, "starting votingManager, voting & gather demographics event receiver");
        stopVotingManager();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter votingFilter = new IntentFilter("votingmgr_start_voting");
        votingFilter.addAction("votingmgr_already_voted");
        manager.registerReceiver(votingEvent, votingFilter);
        manager.registerReceiver(gatherDemographicsEvent, new IntentFilter("analytics_gather_cached_demographis"));
    }

    public void stopVotingManager(){
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        manager.unregisterReceiver(votingEvent);
        manager.unregisterReceiver(gatherDemographicsEvent);
    }

    // a type to vote for, or one already voted by its sender: announced either way
    private BroadcastReceiver votingEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String votingType = intent.getStringExtra("votingmgr_voting_type");
            if(intent.getAction().equals("votingmgr_start_voting"))
                vote(votingType);
            // the very string received is passed on, as RuleManager compares with ==
            Intent changeIntent = new Intent("rulemgr_context_change_event");
            changeIntent.putExtra("rulemgr_context_change_type", votingType);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(changeIntent);
        }
    };

    // the demographics cache is incomplete: vote the three types. Nothing is announced, since
    // the request comes from a context read and an announcement would read it again.
    private BroadcastReceiver gatherDemographicsEvent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            vote(VotingTypeString.GENDER.toString());
            vote(VotingTypeString.HEIGHT.toString());
            vote(VotingTypeString.WEIGHT.toString());
        }
    };

    private void vote(String votingType){
        DataSourceHandler db = DataSourceHandler.getInstance(mContext);
        boolean isGender = VotingTypeString.GENDER.toString().equals(votingType);
        boolean isHeight = VotingTypeString.HEIGHT.toString().equals(votingType);
        ArrayList<DBFunc> rows;

        if(isGender)
            rows = db.getGenderData();
        else if(isHeight)
            rows = db.getHeightData();
        else if(VotingTypeString.WEIGHT.toString().equals(votingType))
            rows = db.getWeightData();
        else{
            if(VotingTypeString.LOCATION.toString().equals(votingType)){
                // rows come oldest first
                ArrayList<DBFunc> locations = db.getCurrentLocationData();
                if(locations.size() > 0){
                    DBFunc newest = locations.get(locations.size() - 1);
                    db.updateCachedLocationData(mContext, newest.getDate(), newest.getLocationLat(), newest.getLocationLong(),
                            newest.getLocatonType(), 1f, newest.getLocatonProvider());
                }
            }
            return;
        }

        String bestValue = null;
        float bestConfidence = 0f;
        for(DBFunc row : rows){
            String value = isGender ? row.getGenderType() : isHeight ? row.getHeightType() : row.getWeightType();
            String confidence = isGender ? row.getGenderConfidence() : isHeight ? row.getHeightConfidence() : row.getWeightConfidence();
            float conf = Float.parseFloat(confidence);
            if(bestValue == null || conf > bestConfidence){
                bestValue = value;
                bestConfidence = conf;
            }
        }
        if(bestValue != null)
            db.updateDemographicsCacheData(mContext, votingType, bestValue, bestConfidence);
    }
}
