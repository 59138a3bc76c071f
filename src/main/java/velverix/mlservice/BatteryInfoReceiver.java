/*
 * Reacts to battery broadcasts only while the VelverixHAR service is running and has an instance.
 * It reads the battery extras, turns the raw level into a percentage and builds a readable
 * summary. On a new thread it then saves the level as the previous level in shared preferences and
 * passes level and status to the battery optimizer's dynamicWakeLock. Three switch helpers map the
 * integer codes for plug type, health and status to labels.
 */
package velverix.mlservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * Handles battery broadcasts and hands the computed level and status to the power profile of the
 * current VelverixHAR instance.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {
	private static final String TAG = "BatteryInfoReceiver";
	private static final boolean DEBUG = false;
	/**
	 * Reassigned on each onReceive from VelverixHAR.getInstance(). invokeDynWakeLockPowerProfile
	 * dereferences it, so it only works after onReceive has stored a non-null instance.
	 */
	VelverixHAR dtree;

    public static boolean isLoged  = false;
    public static boolean isUploading  = false;

    public void onReceive(Context context, Intent intent) {
		// Returns before any battery work while the service flag says the service is stopped.
		if(VelverixHAR.isVelverixHARServiceStopped == true)
			return;
		try {
			dtree = VelverixHAR.getInstance();

			// Without an instance there is nowhere to save the level, so the broadcast is ignored.
			if(dtree == null)
				return;

	    	boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
	    	String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
	    	int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    	int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    	int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
	    	int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
	    	
	        // A missing extra gives -1, and the present check below then keeps the level at 0.
	        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	        int level = 0;
	        Bundle bundle = intent.getExtras();

	        if (present) {
	            // The level is set only with a non-negative raw level and a positive scale. For
	            // example, raw 45 with scale 50 gives 45*100/50 = 90, and raw 1 with scale 3
	            // truncates to 33. Otherwise the level stays 0.
	            if (rawlevel >= 0 && scale > 0) {
	                level = (rawlevel * 100) / scale;
	            }            
	            String batteryLevel = "Battery Level: " + level + "%\n";
	            batteryLevel += "Technology: " + technology + "\n";
	            batteryLevel += "Plugged: " + getPlugTypeString(plugged) + "\n";
	            batteryLevel += "Health: " + getHealthString(health) + "\n";
	            batteryLevel += "Status: " + getStatusString(status) + "\n";
	            setBatteryLevelText(batteryLevel + bundle.toString());
	            // The anonymous Runnable can only capture final locals, so level and status are
	            // copied here.
	            final int levelFinal = level;
			    final int statusFinal = status;

	      // Moves the preference write and the wake-lock change off the thread that delivers the
	      // broadcast.
	      new Thread(new Runnable() {

			  		public void run() {
			  			invokeDynWakeLockPowerProfile(levelFinal,statusFinal);
			  		}
	      }).start();

	        } else {
	        	setBatteryLevelText("Battery not present!!!");
	        }
		} catch (Exception e) {
		}
        return;
   }

    public void invokeDynWakeLockPowerProfile(int level, int status){
		// The flag is never set to true, so dynamicWakeLock runs on every call.
		boolean isAppBattLevelAlgoExe = false;
		// The level is saved as the previous level before the wake-lock logic runs with that same
		// level.
		dtree.sharedPrefs.previousBattLevel = level; //store present level as previous level
		dtree.sharedPrefs.savePreviousBattLevel();
		if(!isAppBattLevelAlgoExe)
			dtree.batteryOpt.dynamicWakeLock(level, status);
    }
    
    /**
     * Codes other than AC and USB, including the -1 default for a missing extra, map to Unknown.
     */
    private String getPlugTypeString(int plugged) {
    	String plugType = "Unknown";
    	
    	switch (plugged) {
	    	case BatteryManager.BATTERY_PLUGGED_AC:
	    		plugType = "AC";
	    		break;
	    	case BatteryManager.BATTERY_PLUGGED_USB:
	    		plugType = "USB";
	    		break;
    	}
    	return plugType;
    }
    
    /**
     * Health codes without a case, including the 0 default for a missing extra, map to Unknown.
     */
    private String getHealthString(int health) {
    	String healthString = "Unknown";
    	
    	switch (health) {
	    	case BatteryManager.BATTERY_HEALTH_DEAD:
	    		healthString = "Dead";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_GOOD:
	    		healthString = "Good";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_OVERHEAT:
	    		healthString = "Over Heat";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
	    		healthString = "Over Voltage";
	    		break;
	    	case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
	    		healthString = "Failure";
	    		break;
    	}
    	return healthString;
    }
    
    /**
     * Status codes without a case, including the 0 default for a missing extra, map to Unknown.
     */
    private String getStatusString(int status) {
    	String statusString = "Unknown";
    	
    	switch (status) {
	    	case BatteryManager.BATTERY_STATUS_CHARGING:
	    		statusString = "Charging";
	    		break;
	    	case BatteryManager.BATTERY_STATUS_DISCHARGING:
	    		statusString = "Discharging";
	    		break;
	    	case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
	    		statusString = "Not Charging";
	    		break;
	    	case BatteryManager.BATTERY_STATUS_FULL:
	    		statusString = "Full";
	    		break;
    	}
    	return statusString;
    }
    
    private void setBatteryLevelText(String text)
    {
    }
}
