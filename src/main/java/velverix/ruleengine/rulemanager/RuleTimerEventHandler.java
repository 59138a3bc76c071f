package velverix.ruleengine.rulemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import velverix.util.constants.EnumConstants;

/**
 * Target of the daily alarm RuleManager sets for each when-based rule (extra "ruleId"): announces
 * a TIME context change, so RuleManager evaluates the when-based rules.
 */
public class RuleTimerEventHandler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent changeIntent = new Intent("rulemgr_context_change_event");
        changeIntent.putExtra("rulemgr_context_change_type", EnumConstants.VotingEnum.VotingTypeString.TIME.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(changeIntent);
    }
}
