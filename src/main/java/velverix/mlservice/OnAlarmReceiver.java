package velverix.mlservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velverix.activitysdk.Api;
import velverix.util.constants.EnumConstants.VelverixHARRunReasonEnum.VelverixHARRunReasonTypeString;

/**
 * Target of the wake-up alarms set by VelverixHAR (vehicle mode) and LocationHandler (slow
 * updates): starts sensing and location tracking again while the Api service runs.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Api.isApiServiceStopped) {
			Api.getInstance().startContext(context, VelverixHARRunReasonTypeString.ALARMWAKEUP);
		}
	}
}
