package velverix.activitysdk;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import velverix.context.location.LocationHandler;
import velverix.mlservice.VelverixHAR;
import velverix.ruleengine.rulemanager.RuleManager;
import velverix.ruleengine.votingmanager.VotingManager;
import velverix.util.constants.EnumConstants.VelverixHARRunReasonEnum.VelverixHARRunReasonTypeString;

import util.logger.Log;

/**
 * The SDK's start: the host app starts this service. It runs the rule and voting managers, owns
 * location tracking, starts the activity service and carries the SDK's local events.
 */
public class Api extends Service {

	private static final String TAG = "Api";

	/**
	 * True until the service is created, and again once it is destroyed.
	 */
	public static boolean isApiServiceStopped = true;
	private static Api mInstance = null;

	private RuleManager ruleManager = null;
	private VotingManager votingManager = null;
	private LocationHandler locationHandler = null;

	public static Api getInstance() {
		return mInstance;
	}

	/**
	 * Whether a running service has exactly this class name.
	 */
	public static boolean isServiceRunning(String className, Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.info(TAG, "Api service created");
		Context ctx = getApplicationContext();
		mInstance = this;
		isApiServiceStopped = false;

		ruleManager = new RuleManager(ctx);
		ruleManager.startRuleManager();
		votingManager = new VotingManager(ctx);
		votingManager.startVotingManager();
		locationHandler = new LocationHandler(ctx);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startContext(this, VelverixHARRunReasonTypeString.APISTART);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.info(TAG, "Api service destroyed");
		ruleManager.stopRuleManager();
		votingManager.stopVotingManager();
		locationHandler.stopLocationManager("api destroyed");
		stopService(new Intent(this, VelverixHAR.class));
		isApiServiceStopped = true;
		mInstance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts the activity service and location tracking.
	 */
	public void startContext(Context ctx, VelverixHARRunReasonTypeString reason) {
		ctx.startService(new Intent(ctx, VelverixHAR.class));
		locationHandler.startLocationManager(reason.toString(), 2);
	}

	/**
	 * Sends a local broadcast with this action and one string extra.
	 */
	public void sendLocalEventMessage(String action, String key, String value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
