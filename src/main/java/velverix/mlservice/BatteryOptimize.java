package velverix.mlservice;

import android.os.BatteryManager;

/**
 * Battery side of the activity service. While VelverixHAR.doCallBatteryOptimize is set, it books
 * each drained window into the day totals and persists them; it also holds or releases the
 * service's wake lock by the battery level of the stored algorithm.
 */
public class BatteryOptimize {

	/**
	 * Battery level in percent below which each algorithm (1 to 3) lets the wake lock go; any
	 * other algorithm never does.
	 */
	private static final int[] ALGO_BATT_LEVELS = { 0, 50, 30, 15 };
	private int battLevelLimit = 0;

	/**
	 * Books the window as logFinalActivity does with the flag off (-1 as sleep at night, sitting
	 * otherwise), then writes the day totals.
	 */
	public void batteryOptimize(int activity, float minutes) {
		VelverixHAR har = VelverixHAR.getInstance();
		VelverixHAR.doCallBatteryOptimize = false;
		try {
			har.logFinalActivity(activity, minutes);
		} finally {
			VelverixHAR.doCallBatteryOptimize = true;
		}
		har.writeSharedPref();
	}

	public void initBattOptimizeAlgoTimes() {
		int algo = VelverixHAR.getInstance().getSharedPref().getCurrentBattAlgo();
		battLevelLimit = (algo > 0 && algo < ALGO_BATT_LEVELS.length) ? ALGO_BATT_LEVELS[algo] : 0;
	}

	/**
	 * Below the level and neither charging nor full: release the wake lock; otherwise hold it.
	 */
	public void dynamicWakeLock(int level, int status) {
		VelverixHAR har = VelverixHAR.getInstance();
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		if (level < battLevelLimit && !charging) {
			har.releaseWakeLock();
		} else {
			har.initWakeLock();
		}
	}
}
