/*
 * Runs as a background Android service that receives per-window activity, gender, height and
 * weight classifications through static entry points and turns them into daily durations, calorie
 * estimates and majority-vote profile values. The data path runs from logVal to logValues: each
 * window's elapsed minutes and activity code are pushed onto two paired queues, vote counters are
 * updated in ActivitySharedPref, and the current values go to DataSourceHandler, with a
 * notification to Api. A 3-second Timer posts to a Handler that drains the queues pair by pair
 * into logFinalActivity, which handles day rollover, per-activity totals and BatteryOptimize. A
 * local "location_changed_event" broadcast switches between vehicle mode, where the native sensor
 * stops, the wake lock is released and a two-minute alarm is set, and normal sensing. The static
 * thisObj and context fields, set in onCreate and onStartCommand, must exist before any entry
 * point or database write runs.
 */
package velverix.mlservice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import velverix.activitysdk.Api;
import velverix.activitysdk.helperwrapper;
import velverix.context.database.DataSourceHandler;
import velverix.util.constants.EnumConstants.ActivityEnum.ActivityTypeInt;
import velverix.util.constants.EnumConstants.GenderEnum.GenderSourceTypeString;
import velverix.util.constants.EnumConstants.GenderEnum.GenderTypeString;
import velverix.util.constants.EnumConstants.HeightEnum.HeightSourceTypeString;
import velverix.util.constants.EnumConstants.HeightEnum.HeightTypeString;
import velverix.util.constants.EnumConstants.VotingEnum;
import velverix.util.constants.EnumConstants.WeightEnum.WeightSourceTypeString;
import velverix.util.constants.EnumConstants.WeightEnum.WeightTypeString;

import util.logger.Log;

public class VelverixHAR extends Service implements SensorEventListener{

	BroadcastReceiver batteryReceiver;
	PowerManager pm;
	/**
	 * Static and assigned in getAccelValues; registerPedometer and onDestroy use it, so
	 * onStartCommand calls getAccelValues before registerPedometer.
	 */
	public static SensorManager sensorManager;
	/**
	 * Partial wake lock acquired in onCreate, released by releaseWakeLock when vehicle mode
	 * starts, re-acquired by initWakeLock when location reports no vehicle, and released and
	 * nulled in onDestroy only if still held.
	 */
	public static PowerManager.WakeLock mWakeLock;

	/**
	 * Minutes between the previous classification window (or sensor start) and the current one,
	 * computed by calcSensorTimeDelay and used as the weight for calorie and duration sums.
	 */
	float sensorTimeDelay;

	private Sensor mPedometer;
	private static VelverixHAR thisObj;

	private static final boolean DEBUG = false;
	private static final boolean DEBUGNATIVE = false;
	private static final String TAG = "VelverixHAR";

	/**
	 * While true, logFinalActivity passes every drained window to BatteryOptimize and does not add
	 * the window to its per-activity duration totals itself; unregisterTiming sets it false when
	 * windows are still queued.
	 */
	public static boolean doCallBatteryOptimize = true;
	@Override
	 public void onAccuracyChanged(Sensor sensor, int accuracy) {
	   //Not in use
	 }

	/**
	 * Receives events only from the listener registered in registerPedometer, so each event is a
	 * hardware step-detector report, forwarded as a step count to logStepCountVal.
	 */
	@Override
	  public void onSensorChanged(SensorEvent event) {
		 // For a step detector the platform reports 1.0 per detected step, so the cast normally
		 // yields 1.
		 int steps = (int) event.values[0];
		 long timestampNanos = event.timestamp;
	
		 logStepCountVal(steps);		  
	  }
	  
	/**
	 * Returns true only when all three hold: API level 19 or higher, Google Play services
	 * reporting SUCCESS or SERVICE_VERSION_UPDATE_REQUIRED, and the device declaring the
	 * step-detector feature. Reads mPackageManager, so it must not run before onStartCommand
	 * assigns that field.
	 */
	public boolean isHWPedoAvailable() {
		int SDK_INT = Build.VERSION.SDK_INT;
		if (SDK_INT >= 19) {
			int googlePlayServiceState = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			if (googlePlayServiceState == ConnectionResult.SUCCESS
					|| googlePlayServiceState == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
				if(mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)){					
					 return true;
				 }else{
					 return false;
				 }
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Static; assigned in onStartCommand immediately before isHWPedoAvailable reads it.
	 */
	public static PackageManager mPackageManager;
	/**
	 * When true, step counts arriving through logStepCount are ignored because the hardware
	 * listener supplies them, and onDestroy unregisters this listener.
	 */
	public static boolean isPedoHWAvailable = false;

	/**
	 * Produces exactly one delay per call and offers it to sensorTimeDelayQueue, matching the
	 * single activity that logValues offers, so the two queues stay paired. The first window after
	 * process start measures from startSensorTime. The first window after each initSensor (flagged
	 * by isFirstSensorStartValue) also measures from startSensorTime. Every later window measures
	 * from the previous window. Example: the sensor starts at 10:00:00 and windows arrive at
	 * 10:00:30 and 10:01:00, giving 0.5 and then 0.5 minutes.
	 */
	public void calcSensorTimeDelay() {
	
		if (isFirstSensorEvent) {
			// Milliseconds divided by 60000 gives minutes as a float, for example 45000 ms becomes
			// 0.75.
			sensorTimeDelay = ((float) (System.currentTimeMillis() - startSensorTime)) / 60000f;
			sensorTimeDelayQueue.offer(sensorTimeDelay);
			
			sensorTime = System.currentTimeMillis();
			startSensorTime = sensorTime;
			isFirstSensorEvent = false;
		} else {

			if (isFirstSensorStartValue) {
				sensorTimeDelay = ((float) (System.currentTimeMillis() - startSensorTime)) / 60000f;
				isFirstSensorStartValue = false;
			} else {
				sensorTimeDelay = ((float) (System.currentTimeMillis() - sensorTime)) / 60000f;

			}
			sensorTime = System.currentTimeMillis();
			sensorTimeDelayQueue.offer(sensorTimeDelay);

		}
	}

	/**
	 * Static entry point; it does nothing while the stopped flag is true, which covers the time
	 * before onStartCommand and after onDestroy.
	 */
	public static void logAccelVal(float x, float y, float z) {

		if (VelverixHAR.isVelverixHARServiceStopped == false) {
			VelverixHAR.getInstance().logAccelValues(x, y, z);
		}
	}

	/**
	 * Stores the latest axis values and puts autoCalcActivity back to -200, a code none of the
	 * activity branches match, the same as the field's initial value.
	 */
	public void logAccelValues(float x, float y, float z) {
		this.filterx = x;
		this.filtery = y;
		this.filterz = z;

		autoCalcActivity = -200;
		
	}

	/**
	 * External step counts are accepted only while no hardware step detector is registered, so
	 * steps reach the database from one source at a time.
	 */
	public static void logStepCount(int stepCount) {

		if (VelverixHAR.isVelverixHARServiceStopped == false && isPedoHWAvailable==false) {
			VelverixHAR.getInstance().logStepCountVal(stepCount);
		}
	}

	/**
	 * The field is added to, saved and reset to zero on every call, so each database update
	 * receives exactly the count passed in. How updatePedometerData combines it with the stored
	 * day total is up to DataSourceHandler. Api is notified with the STEPCOUNT voting type only
	 * while its service is running.
	 */
	public void logStepCountVal(int stepCount) {
		
		this.stepCount = this.stepCount + stepCount;
		 saveStepCountToDB(this.stepCount);
		 this.stepCount=0;		 		
		 String votingType = VotingEnum.VotingTypeString.STEPCOUNT.toString();
			if(!Api.isApiServiceStopped){
				Api.getInstance().sendLocalEventMessage("votingmgr_already_voted","votingmgr_voting_type", votingType);
			}
	}

	float filterx, filtery, filterz;
	/**
	 * True until onStartCommand clears it and again after onDestroy; getInstance also rewrites it
	 * according to whether thisObj is null.
	 */
	public static boolean isVelverixHARServiceStopped = true;

	/**
	 * Static entry point for a finished classification window. Any exception thrown by the whole
	 * pipeline, including database writes, is printed and swallowed, so the caller never sees a
	 * failure.
	 */
	public static void logVal(int activity, float x, float y, float z,
			int gender, int height, int weight, float confidence_activity,
			float confidence_gender, float confidence_height,
			float confidence_weight) {
		try {
			if (isVelverixHARServiceStopped == false) {
				VelverixHAR.getInstance().logValues(activity, x, y, z, gender,
						height, weight, confidence_activity, confidence_gender,
						confidence_height, confidence_weight);
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The order matters. The fields are set first because calcSensorTimeDelay and
	 * calcCurrentCalories read autoCalcActivity and sensorTimeDelay. The vote counters are
	 * incremented before getGender, getHeight and getWeight recompute the majority, so the stored
	 * mode already counts this window.
	 */
	public void logValues(int activity, float x, float y, float z, int gender,
			int height, int weight, float confidence_activity,
			float confidence_gender, float confidence_height,
			float confidence_weight) {
		this.filterx = x;
		this.filtery = y;
		this.filterz = z;

		this.autoCalcActivity = activity;
		this.autoCalcGender = gender;
		this.autoCalcHeight = height;
		this.autoCalcWeight = weight;

		// Also offers the delay to sensorTimeDelayQueue; addToActivityQueue below offers the
		// matching activity.
		calcSensorTimeDelay();
		
		// Calories for this window only, as delay times the per-minute rate. For example, walking
		// with weightType 1 for 0.5 minutes gives 0.5 × 149/30 ≈ 2.48.
		currentCalories = calcCurrentCalories();
		addToActivityQueue(activity);
		saveModeGender();
		saveModeHeight();
		saveModeWeight();

		// The parameters are overwritten with the running majority values, so the database
		// receives the mode over all windows, not this window's raw guess. Activity is stored raw
		// with its own confidence.
		gender = getGender();
		height = getHeight();
		weight = getWeight();

		saveActivityChangeToDB(autoCalcActivity, sensorTimeDelay,
				currentCalories, confidence_activity);
		saveGenderChangeToDB(gender, confidenceModeGender);
		saveHeightChangeToDB(height, confidenceModeHeight);
		saveWeightChangeToDB(weight, confidenceModeWeight);

	}

	/**
	 * -200 and -300 are sentinels outside every code the branches test, so no counter or calorie
	 * case fires until real values arrive.
	 */
	int autoCalcActivity = -200;
	int autoCalcGender = -300;
	int autoCalcHeight = -300;
	int autoCalcWeight = -300;
	int autoCalcGenderConfidence;

	int mIdLocNotify = 1;

	int finalActivityLog;

	float totalTimeSinceAppLaunch;

	int devDetailsLinkedRowId = 0;

	private int sensorAccuracy;
	boolean isUserCredAvailable;

	boolean isSensorRunning = false;

	public boolean isOnStartCallable;

	/**
	 * Created lazily by getSharedPref; onDestroy nulls it, so the next access builds a fresh
	 * instance.
	 */
	public ActivitySharedPref sharedPrefs;

	public ActivitySharedPref getSharedPref() {
		if (sharedPrefs == null) {
			sharedPrefs = new ActivitySharedPref(this);
		}
		return sharedPrefs;
	}

	/**
	 * Picks the category whose count is strictly greater than both others and sets modeHeight and
	 * confidenceModeHeight as a side effect. Example: short 2, medium 5, tall 3 returns 2 with
	 * confidence 5/10 = 0.5. Any tie for first place, including all zeros, returns -1 with
	 * confidence 0, and saveHeightChangeToDB then writes nothing.
	 */
	public int getHeight() {
		int numShort = getSharedPref().getNumShort();
		int numMedium = getSharedPref().getNumMedium();
		int numTall = getSharedPref().getNumTall();

		int tempHeight = -1;

		if (numShort > numMedium && numShort > numTall) {
			modeHeight = 1;
			if (numShort == 0 && numMedium == 0 && numTall == 0) {
				confidenceModeHeight = 0.0f;
			} else {
				confidenceModeHeight = (float) numShort
						/ (float) (numShort + numMedium + numTall);
			}
			tempHeight = 1;
		} else if (numMedium > numShort && numMedium > numTall) {
			modeHeight = 2;
			if (numShort == 0 && numMedium == 0 && numTall == 0) {
				confidenceModeHeight = 0.0f;
			} else {
				confidenceModeHeight = (float) numMedium
						/ (float) (numShort + numMedium + numTall);
			}
			tempHeight = 2;
		} else if (numTall > numShort && numTall > numMedium) {
			modeHeight = 3;
			if (numShort == 0 && numMedium == 0 && numTall == 0) {
				confidenceModeHeight = 0.0f;
			} else {
				confidenceModeHeight = (float) numTall
						/ (float) (numShort + numMedium + numTall);
			}
			tempHeight = 3;
		} else {
			modeHeight = -300;
			confidenceModeHeight = 0.0f;
			tempHeight = -1;
		}

		return tempHeight;
	}

	/**
	 * Same strict-majority rule as getHeight over the three weight counters, read as floats.
	 * Example: light 1, medium 1, heavy 4 returns 3 with confidence 4/6 ≈ 0.67. A tie returns -1
	 * and is not stored.
	 */
	public int getWeight() {
		float numLight = getSharedPref().getNumLightWeight();
		float numMedium = getSharedPref().getNumMediumWeight();
		float numHeavy = getSharedPref().getNumHeavyWeight();

		int tempWeight = -1;

		if (numLight > numMedium && numLight > numHeavy) {
			modeWeight = 1;
			if (numLight == 0 && numMedium == 0 && numHeavy == 0) {
				confidenceModeWeight = 0.0f;
			} else {
				confidenceModeWeight = (float) numLight
						/ (float) (numLight + numMedium + numHeavy);
			}
			tempWeight = 1;
		} else if (numMedium > numLight && numMedium > numHeavy) {
			modeWeight = 2;
			if (numLight == 0 && numMedium == 0 && numHeavy == 0) {
				confidenceModeWeight = 0.0f;
			} else {
				confidenceModeWeight = (float) numMedium
						/ (float) (numLight + numMedium + numHeavy);
			}
			tempWeight = 2;
		} else if (numHeavy > numLight && numHeavy > numMedium) {
			modeWeight = 3;
			if (numLight == 0 && numMedium == 0 && numHeavy == 0) {
				confidenceModeWeight = 0.0f;
			} else {
				confidenceModeWeight = (float) numHeavy
						/ (float) (numLight + numMedium + numHeavy);
			}
			tempWeight = 3;
		} else {
			modeWeight = -300;
			confidenceModeWeight = 0.0f;
			tempWeight = -1;
		}

		return tempWeight;
	}

	/**
	 * Increments and persists only the counter matching autoCalcHeight 1, 2 or 3; the -300
	 * sentinel or any other value leaves all counters unchanged.
	 */
	public void saveModeHeight() {

		int numShort = 0;
		int numMedium = 0;
		int numTall = 0;

		if (autoCalcHeight == 1) {
			numShort = getSharedPref().getNumShort() + 1;

			getSharedPref().autoNumShort = numShort;
			getSharedPref().saveNumShort();

		} else if (autoCalcHeight == 2) {
			numMedium = getSharedPref().getNumMedium() + 1;

			getSharedPref().autoNumMedium = numMedium;
			getSharedPref().saveNumMedium();

		} else if (autoCalcHeight == 3) {
			numTall = getSharedPref().getNumTall() + 1;

			getSharedPref().autoNumTall = numTall;
			getSharedPref().saveNumTall();

		}

	}

	/**
	 * Same as saveModeHeight for autoCalcWeight, writing through the light, medium and heavy
	 * weight counters.
	 */
	public void saveModeWeight() {
		int numLight = 0;
		int numMedium = 0;
		int numHeavy = 0;

		if (autoCalcWeight == 1) {
			numLight = getSharedPref().getNumLightWeight() + 1;

			getSharedPref().autoNumLightWeight = numLight;
			getSharedPref().saveNumLightWeight();

		} else if (autoCalcWeight == 2) {
			numMedium = getSharedPref().getNumMediumWeight() + 1;

			getSharedPref().autoNumMediumWeight = numMedium;
			getSharedPref().saveNumMediumWeight();

		} else if (autoCalcWeight == 3) {
			numHeavy = getSharedPref().getNumHeavyWeight() + 1;

			getSharedPref().autoNumHeavyWeight = numHeavy;
			getSharedPref().saveNumHeavyWeight();

		}
	}

	/**
	 * Uses thisObj's application context to reach the database singleton and passes the static
	 * context. Both are set only once the service has been created, so this must not run earlier.
	 */
	public void saveStepCountToDB(int stepcount) {
		
		long date_epoch = helperwrapper.helpers.getCurrentDateEpoch();	
		DataSourceHandler db = DataSourceHandler.getInstance(VelverixHAR.thisObj.getApplicationContext());
		db.updatePedometerData(VelverixHAR.context, date_epoch, stepcount);		
	}
	
	/**
	 * Duration and calories are stored as their String.valueOf forms, for example 0.5f becomes
	 * "0.5". The activity name comes from getActivityString and can be empty for codes it does not
	 * map. Called for every window from logValues and once with code 9 from releaseLocWakeLockOpt.
	 */
	public void saveActivityChangeToDB(int autoCalcActivity,
			float sensorTimeDelay, float currentCalories, float confidence_activity) {

		long date_epoch = helperwrapper.helpers.getCurrentDateEpoch();
		long timestamp_epoch = helperwrapper.helpers
				.getCurrentTimestamp_Epoch();
		String Calories = String.valueOf(currentCalories);
		String Duration = String.valueOf(sensorTimeDelay);

		String activityString = getActivityString(autoCalcActivity);
		DataSourceHandler db = DataSourceHandler
				.getInstance(VelverixHAR.thisObj.getApplicationContext());
		db.updateActivityData(VelverixHAR.context, date_epoch, activityString, Duration,	Calories, timestamp_epoch, confidence_activity);	
			
		String votingType = VotingEnum.VotingTypeString.ACTIVITY.toString();
		if(!Api.isApiServiceStopped){
			Api.getInstance().sendLocalEventMessage("votingmgr_already_voted","votingmgr_voting_type", votingType);
		}
	}

	/**
	 * Only 0 (male) and 1 (female) are written; getGender returns 2 on a tie, so tied votes skip
	 * both the database write and the voting message. Gender, height and weight send
	 * "votingmgr_start_voting", unlike activity and steps.
	 */
	public void saveGenderChangeToDB(int gender, float confidenceModeGender) {
		long date_epoch = helperwrapper.helpers.getCurrentDateEpoch();
		long timestamp_epoch = helperwrapper.helpers
				.getCurrentTimestamp_Epoch();
		String genderString = "";
		boolean storeVal = true;
		if (gender == 0) {
			genderString = GenderTypeString.MALE.toString();
			
		} else if (gender == 1) {
			genderString = GenderTypeString.FEMALE.toString();
		} else {
			storeVal = false;
		}

		if (storeVal) {
			String genderSourceType = GenderSourceTypeString.GENDERACCEL
					.toString();
			DataSourceHandler db = DataSourceHandler
					.getInstance(VelverixHAR.thisObj.getApplicationContext());

			db.updateGenderData(VelverixHAR.context, date_epoch, genderSourceType, genderString, confidenceModeGender, timestamp_epoch);
				
			String votingType = VotingEnum.VotingTypeString.GENDER.toString();
			if(!Api.isApiServiceStopped){
				Api.getInstance().sendLocalEventMessage("votingmgr_start_voting","votingmgr_voting_type", votingType);
			}
			
		}

	}

	// height=1 ->Short, height=2->Medium and height=3->Tall
	public void saveHeightChangeToDB(int height, float confidenceModeHeight) {
		// Receives getHeight's result, so -1 from a tied vote falls into the else branch and
		// nothing is stored or announced.
		long date_epoch = helperwrapper.helpers.getCurrentDateEpoch();
		long timestamp_epoch = helperwrapper.helpers
				.getCurrentTimestamp_Epoch();
		String heightString = "";
		boolean storeVal = true;
		if (height == 1) {
			heightString = HeightTypeString.SHORT.toString();
		} else if (height == 2) {
			heightString = HeightTypeString.MEDIUM.toString();
		} else if (height == 3) {
			heightString = HeightTypeString.TALL.toString();
		} else {
			storeVal = false;
		}

		if (storeVal) {
			String heightSourceType = HeightSourceTypeString.HEIGHTACCEL.toString();
			DataSourceHandler db = DataSourceHandler.getInstance(VelverixHAR.thisObj.getApplicationContext());
			db.updateHeightData(VelverixHAR.context, date_epoch, heightSourceType, heightString, confidenceModeHeight, timestamp_epoch);
			
			String votingType = VotingEnum.VotingTypeString.HEIGHT.toString();
			if(!Api.isApiServiceStopped){
				Api.getInstance().sendLocalEventMessage("votingmgr_start_voting","votingmgr_voting_type", votingType);
			}
			
		}

	}

	/**
	 * Same mapping rule as height: 1, 2 and 3 become LIGHT, MEDIUM and HEAVY, and a -1 from a tied
	 * vote stores nothing.
	 */
	public void saveWeightChangeToDB(int weight, float confidenceModeWeight) {
		long date_epoch = helperwrapper.helpers.getCurrentDateEpoch();
		long timestamp_epoch = helperwrapper.helpers
				.getCurrentTimestamp_Epoch();

		String weightString = "";
		boolean storeVal = true;
		if (weight == 1) {
			weightString = WeightTypeString.LIGHT.toString();
		} else if (weight == 2) {
			weightString = WeightTypeString.MEDIUM.toString();
		} else if (weight == 3) {
			weightString = WeightTypeString.HEAVY.toString();
		} else {
			storeVal = false;
		}

		if (storeVal) {
			String weightSourceTypeString = WeightSourceTypeString.WEIGHTACCEL
					.toString();
			DataSourceHandler db = DataSourceHandler
					.getInstance(VelverixHAR.thisObj.getApplicationContext());
			db.updateWeightData(VelverixHAR.context, date_epoch, weightSourceTypeString, weightString, confidenceModeWeight, timestamp_epoch);
					
				String votingType = VotingEnum.VotingTypeString.WEIGHT.toString();
				if(!Api.isApiServiceStopped){
					Api.getInstance().sendLocalEventMessage("votingmgr_start_voting","votingmgr_voting_type", votingType);
				}
			
		}

	}

	/**
	 * Maps codes 9, 0, 1, 2, 3 and 6 to activity names. For any other argument the field
	 * autoCalcActivity decides: if it is -1, the current time chooses sleeping at night or sitting
	 * otherwise. Anything else, including 4 and 5, returns the empty string.
	 */
	public String getActivityString(int activity) {
		String tempActivity = "";

		if (activity == 9) {
			tempActivity = ActivityTypeInt.VehicleActivity.toString();
		}else if (activity == 0) {
			tempActivity = ActivityTypeInt.StandingActivity.toString();
		} else if (activity == 1) {
			tempActivity = ActivityTypeInt.WalkingActivity.toString();
		} else if (activity == 2) {
			tempActivity = ActivityTypeInt.RunningActivity.toString();
		} else if (activity == 3) {
			tempActivity = ActivityTypeInt.SittingActivity.toString();
		} 
		else if (activity == 6) {
			tempActivity = ActivityTypeInt.SleepingActivity.toString();
		} 
		else if (autoCalcActivity == -1) {
			if (checkNightTime()) {
				tempActivity = ActivityTypeInt.SleepingActivity.toString();
			} else {
				tempActivity = ActivityTypeInt.SittingActivity.toString();
			}
		}

		return tempActivity;

	}

	/**
	 * Reads the fields, not parameters, so autoCalcActivity and sensorTimeDelay must already hold
	 * this window's values. Codes 4, 5 and 9 give 0 here. Code -1 uses the sleeping rate between
	 * 22:00 and 08:00 and the sitting rate otherwise.
	 */
	public float calcCurrentCalories() {
		float calories = 0;
		if (autoCalcActivity == 0) {
			calories = sensorTimeDelay * calStanding();
		} else if (autoCalcActivity == 1) {
			calories = sensorTimeDelay * calWalking();
		} else if (autoCalcActivity == 2) {
			calories = sensorTimeDelay * calRunning();
		} else if (autoCalcActivity == 3) {
			calories = sensorTimeDelay * calSitting();
		}else if (autoCalcActivity == 6) {
			calories = sensorTimeDelay * calSleeping();
		}  

		else if (autoCalcActivity == -1) {
			if (checkNightTime()) {
				calories = sensorTimeDelay * calSleeping();
			} else {
				calories = sensorTimeDelay * calSitting();
			}
		}

		return calories;
	}

	/**
	 * Increments and persists the male counter for 0 or the female counter for 1; the -300
	 * sentinel changes nothing.
	 */
	public void saveModeGender() {

		int numMales = 0;
		int numFemales = 0;

		if (autoCalcGender == 0) {
			numMales = getSharedPref().getNumMales() + 1;

			getSharedPref().autoNumMales = numMales;
			getSharedPref().saveNumMales();

		} else if (autoCalcGender == 1) {
			numFemales = getSharedPref().getNumFemales() + 1;

			getSharedPref().autoNumFemales = numFemales;
			getSharedPref().saveNumFemales();

		}

	}

	/**
	 * Strict majority between two counters, with modeGender and confidenceModeGender set as side
	 * effects. Example: 3 males and 1 female returns 0 with confidence 0.75. Equal counts,
	 * including 0 and 0, return 2 with confidence 0.5, which saveGenderChangeToDB does not store.
	 */
	public int getGender() {
		float numMales = getSharedPref().getNumMales();
		float numFemales = getSharedPref().getNumFemales();

		int tempGender;
		if (numMales > numFemales) {
			modeGender = 0;
			confidenceModeGender = (float) numMales
					/ (float) (numMales + numFemales);
			tempGender = 0;
		} else if (numFemales > numMales) {
			modeGender = 1;
			confidenceModeGender = (float) numFemales
					/ (float) (numMales + numFemales);
			tempGender = 1;
		} else {
			modeGender = -300;
			confidenceModeGender = 0.5f;
			tempGender = 2;
		}

		return tempGender;
	}

	/**
	 * Mode and confidence fields written by getGender, getHeight and getWeight; the confidences
	 * are the values passed to the database.
	 */
	int modeGender = 0;
	float confidenceModeGender = 0.5f;
	int modeHeight = 0;
	float confidenceModeHeight = 0.0f;
	int modeWeight = 0;
	float confidenceModeWeight = 0.0f;

	boolean isServiceRestarted = false;
	/**
	 * Static, so the first-window measurement from startSensorTime happens once per process, not
	 * once per service start.
	 */
	public static boolean isFirstSensorEvent = true;
	float currentCalories;
	/**
	 * Paired FIFO queues: each logValues call adds one delay and one activity, and the log handler
	 * removes one of each together, so the n-th delay always belongs to the n-th activity.
	 * ConcurrentLinkedQueue lets the producing thread and the handler's thread use them without
	 * locks.
	 */
	public ConcurrentLinkedQueue<Float> sensorTimeDelayQueue = new ConcurrentLinkedQueue<Float>();
	public ConcurrentLinkedQueue<Integer> activityQueue = new ConcurrentLinkedQueue<Integer>();


	/**
	 * startSensorTime is set by every initSensor call; sensorTime holds the wall-clock time of the
	 * previous window in milliseconds.
	 */
	long startSensorTime=0;
	long sensorTime = 0;
	public void addToActivityQueue(int activity) {
		activityQueue.offer(activity);
	}

	boolean isDBUpdateRunning = false;
	public boolean isDBOpen = true;
	public boolean isDateChange = false;
	File createPackageDir;
	boolean checkdir = false;
	File createNativeDir;
	boolean checkNativeDir = false;
	private static float x;

	private static float y;
	private static float z;

	float[] accel = new float[3];
	static float kFilteringFactor = 0.1f;

	/**
	 * Retries creating the external directory while storage is mounted and no earlier mkdirs call
	 * has reported creating it. mkdirs also returns false when the directory already exists, so
	 * this can retry on every call.
	 */
	public void recManualMode() {

		if (checkExternalStorage() && checkdir == false) {
			createCheckSDCardDir();
			if (checkdir) {
				Log.info(TAG, "Touching check again external storage recManualdDB");

			}
		}

	}

	/**
	 * Spaces in the model name become underscores, so a model "ABC X1" yields "ABC_X1".
	 */
	public String getDeviceType() {

		String deviceType = android.os.Build.MODEL;
		deviceType = deviceType.replaceAll(" ", "_");
		return deviceType;
	}

	String accelName, accelVendor, accelVersion, accelPower,
			accelMinDelay, accelResolution, accelMaxRange;

	
	/**
	 * Also initializes the static sensorManager. Accelerometers whose vendor string contains
	 * either listed text are skipped; when several remain, the fields end up describing the last
	 * one in the list. If none remain, the fields keep their earlier values, which are null on the
	 * first call.
	 */
	public void getAccelValues() {
	
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor> accelSensors = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			
			for (int i = 0; i < accelSensors.size(); i++) {
				if(!accelSensors.get(i).getVendor().contains("The Android Open Source Project") && !accelSensors.get(i).getVendor().contains("Google Inc."))
				{
					accelName = accelSensors.get(i).getName();
					accelVendor = accelSensors.get(i).getVendor();
					accelVersion = accelSensors.get(i).getVersion() + "";
					accelPower = accelSensors.get(i).getPower() + "";
					accelMinDelay = accelSensors.get(i).getMinDelay() + "";
					accelResolution = accelSensors.get(i).getResolution() + "";
					accelMaxRange = accelSensors.get(i).getMaximumRange() + "";
				}
			}
	
	}
	
	/**
	 * Scratch accumulator for logStepCountVal; it returns to zero after every call.
	 */
	int stepCount = 0;
	int dataCount = 0;
	/**
	 * Set true by releaseLocWakeLockOpt. While true, logFinalActivity books every window as car
	 * time, and neither the restart timer nor the screen-off receiver starts the native sensor.
	 */
	public boolean isVehicleTrackingFound = false;
	
	Timer timer_logactivity;
	/**
	 * Runs on its own Timer thread one second after each initSensor attempt. Because initSensor
	 * does nothing once the sensor runs, this retries about once a second until startSensor
	 * succeeds or vehicle mode begins.
	 */
	class timerSensorRestart extends TimerTask{
		 public void run() {
			 if(!isVehicleTrackingFound){								 		
				 initSensor("timerSensorRestart");
			 }
		    }	

	}	
	/**
	 * Hands control to timerStartOnStart so the service start happens on the handler's thread
	 * rather than the Timer thread.
	 */
	class timerTaskOnStart extends TimerTask{
		 public void run() {
			 timerStartOnStart.sendEmptyMessage(0);
		    }	
	}	

	/**
	 * Starts this service again through the static context when isOnStartCallable is false.
	 */
	final Handler timerStartOnStart = new Handler(new Handler.Callback() { 
		@Override
		public boolean handleMessage(Message msg) { 
			if (!isOnStartCallable) {
				startService(new Intent(context, VelverixHAR.class));
			}
			return false;
		}
	});

	/**
	 * Scheduled every 3 seconds by onStartCommand; it only posts a message, so queue draining runs
	 * on the handler's thread.
	 */
	class timerTaskLog extends TimerTask{
		 public void run() {
		      	timerStopWatchLog.sendEmptyMessage(0);
		    }	
	}	
	
	final Handler timerStopWatchLog = new Handler(new Handler.Callback() { 
    	@Override
    	public boolean handleMessage(Message msg) { 
    		 // The guard keeps a second message from draining while a drain is in progress.
    		 if(isLogRunning == false && getSharedPref()!=null)
    		 {		    
    			 // Drains one pair at a time while both queues hold data, no database update is
    			 // flagged and no optimize alarm is set. After releaseLocWakeLockOpt sets the
    			 // alarm flag, windows stay queued until onStartCommand clears it.
    			 while (activityQueue.isEmpty()==false && sensorTimeDelayQueue.isEmpty()==false && (isDBUpdateRunning==false) && (getSharedPref().getOptimizeAlarmSet() == false)) {    				
					 isLogRunning=true;								
         			logFinalActivity(activityQueue.remove(), sensorTimeDelayQueue.remove());    				          			        		          			 
         		}    		        		        			 
    		 }				
    		// Cleared unconditionally, so the next timer tick can drain again even when the guard
    		// skipped this one.
    		isLogRunning = false;    		 
		   return false;    		    			    				  
   }
});
	
	
	boolean isLogRunning=false;
	
	/**
	 * Per-activity minutes for the current day; each calories field below is recomputed from its
	 * duration in logFinalActivity, never added to directly.
	 */
	Float durationStand = 0f, durationWalk = 0f, durationRun = 0f, durationSit = 0f,
			durationClimbUp = 0f, durationClimbDown = 0f, durationSleep = 0f, durationNotLogged = 0f, durationCar = 0f;
	Float caloriesStand = 0f, caloriesWalk = 0f, caloriesRun = 0f, caloriesSit = 0f,
			caloriesClimbUp = 0f, caloriesClimbDown = 0f, caloriesSleep = 0f, caloriesNone = 0f, caloriesCar = 0f;
	
	String dir;
	String dirNative;
	 Timer timer_callOnStart;
	FileWriter sensorFile;
	String sensorFileNoPath;
	String sensorFileName;
	
	String path;
	/**
	 * Native sensor control. startSensor receives two log file paths under dir and returns whether
	 * sensing started; stopSensor's true result is what clears isSensorRunning.
	 */
	public static native boolean startSensor(String sensorLogPath, String sensorStaticLogPath);
	public static native boolean stopSensor();

	/**
	 * Copies every in-memory day total and the current date into the preference object and
	 * persists them with a single saveBody call.
	 */
	public void writeSharedPref() {
		getSharedPref().isSharedPrefs = true;
		getSharedPref().date = date;

		getSharedPref().durationStand = durationStand;
		getSharedPref().durationWalk = durationWalk;
		getSharedPref().durationRun = durationRun;
		getSharedPref().durationSit = durationSit;
		getSharedPref().durationClimbUp = durationClimbUp;
		getSharedPref().durationClimbDown = durationClimbDown;
		getSharedPref().durationSleep = durationSleep;
		getSharedPref().durationNotLogged = durationNotLogged;
		getSharedPref().durationCar = durationCar;

		getSharedPref().caloriesStand = caloriesStand;
		getSharedPref().caloriesWalk = caloriesWalk;
		getSharedPref().caloriesRun = caloriesRun;
		getSharedPref().caloriesSit = caloriesSit;
		getSharedPref().caloriesClimbUp = caloriesClimbUp;
		getSharedPref().caloriesClimbDown = caloriesClimbDown;
		getSharedPref().caloriesSleep = caloriesSleep;
		getSharedPref().caloriesNone = caloriesNone;
		getSharedPref().caloriesCar = caloriesCar;

		getSharedPref().saveBody();
	}
	

	/**
	 * Expects the string extra to be "true" or "false", compared ignoring case. "true" enters
	 * vehicle mode through doLocBattOptimize while the service runs. "false" restarts the native
	 * sensor if it is stopped and re-acquires the wake lock. Null, empty or other strings are
	 * ignored.
	 */
	private BroadcastReceiver locationUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String epochtimeMilliSecMetStr =  intent.getStringExtra("location_changed_vals");			
			Log.info(TAG, "locationChange" + " Found vehicle state : "+ epochtimeMilliSecMetStr 
					+ " , har:"+ isVelverixHARServiceStopped + " , sensor:" + isSensorRunning );

			if (epochtimeMilliSecMetStr == null
					|| epochtimeMilliSecMetStr.length() <= 0)
				return;

			if (epochtimeMilliSecMetStr.equalsIgnoreCase("true")) {
				if (!isVelverixHARServiceStopped) {
					VelverixHAR.this.doLocBattOptimize();
				}
			} else if (epochtimeMilliSecMetStr.equalsIgnoreCase("false")) {
				if (!isSensorRunning) {
					VelverixHAR.this.initSensor("locationFalse");
				}
				
				VelverixHAR.this.initWakeLock();
			}

		}
	};
	/**
	 * Unregistering first keeps the receiver registered at most once, even though both onCreate
	 * and onStartCommand call this.
	 */
	private void registerLocationReceiver() {
		
		unregisterLocationReceiver();
		LocalBroadcastManager.getInstance(context)
			.registerReceiver(locationUpdateReceiver,new IntentFilter("location_changed_event"));	
		
	}
	private void unregisterLocationReceiver() {
		
		LocalBroadcastManager.getInstance(context).unregisterReceiver(locationUpdateReceiver);	
		
	}
	
	
	/**
	 * Binder handed to bound clients so they can reach this service instance and call its public
	 * methods directly.
	 */
	public class LocalBinder extends Binder {
		VelverixHAR getService() {
			// Return this instance so clients can call public methods
			return VelverixHAR.this;
		}
	}

	/**
	 * The null check prevents a second registration; onDestroy unregisters the receiver and nulls
	 * the field so it can be added again.
	 */
	public void addBatteryInfoReciver() {
		if (batteryReceiver == null) {
			batteryReceiver = new BatteryInfoReceiver();
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	/**
	 * Sets the static context and thisObj before anything that needs them: the directory helpers
	 * read context.getPackageName and the location receiver registers through context. When the
	 * stored day is earlier than today, the stored day totals are zeroed. The in-memory totals are
	 * loaded later by onStartCommand.
	 */
	public void onCreate() {
		super.onCreate();
		Log.info(TAG, "SemsusiHAR started");
		
		SDK_INT = Build.VERSION.SDK_INT;

		// Passing a null receiver only returns the current sticky battery intent without
		// registering anything.
		Intent previousIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (previousIntent != null) {
			isOnStartCallable = false;
		} else {
			isOnStartCallable = false;
		}
				
		context = getApplicationContext();
		thisObj = this;

		
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial Wake Lock");
		mWakeLock.acquire();

	
		am = (AlarmManager) getSystemService(ALARM_SERVICE);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);

		createCheckSDCardDir();		

		if (sharedPrefs == null) {
			sharedPrefs = new ActivitySharedPref(this);
		}

		if (batteryOpt == null) {
			batteryOpt = new BatteryOptimize();
		}

		if (battOptUtils == null) {
			battOptUtils = new BatteryOptUtils();
		}

		createDatabaseFiles();
		
		date = getCurrentDate();
		// Both sides are local-midnight epoch seconds, so "less than" means the stored totals
		// belong to an earlier day.
		if (getSharedPref().getDate() < date) {
			initSharedPrefs();
		} else {
			getSharedPref().getDate();
		}

		
		batteryOpt.initBattOptimizeAlgoTimes();

		
		registerLocationReceiver();
		
	}
	
	private void createDatabaseFiles() {
		
		createDataSourceDir();
		createDataSourceManualDir();			
	}
	
	/**
	 * Loads the two native libraries in this order before initSensor makes the first native call.
	 * Stops and restarts the sensor, reloads today's totals into memory, clears the optimize-alarm
	 * flag so the log handler drains again, starts the 3-second log timer and registers the
	 * battery receiver. START_STICKY asks
	 * the system to recreate the service after it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedLibraryLoader.loadLibrary("gnustl_shared", this.getApplicationContext());	
				
		SharedLibraryLoader.loadLibrary("ContextSDK", this.getApplicationContext());
				
		
		context = getApplicationContext();
		thisObj = this;
		
		registerLocationReceiver();

		if (sharedPrefs == null) {
			sharedPrefs = new ActivitySharedPref(this);
		}
		isServiceRestarted = true;
		unregisterAccelerometer("onStartCommand");
		if (checkExternalStorage()) {
			date = getCurrentDate();
		} else {
			isDBOpen = false;
			date = getCurrentDate();
		}
		 initSharedPrefsDuration();
		 initSharedPrefsCalories();		

		// Clearing the flag re-enables the drain loop, which stops while an optimize alarm is
		// pending.
		getSharedPref().isOptimizeAlarmSet = false;
		getSharedPref().saveOptimizeAlarmSet();
		// Must run before any calorie calculation, since every rate method branches on weightType.
		weightType();

		deviceType = getDeviceType();
		// Initializes the static sensorManager, which registerPedometer needs further down.
		getAccelValues();

		
		isDBUpdateRunning = false;
		
		initSensor("onStartCommand");
			
		isServiceRestarted = false;
		
		if (timer_logactivity != null)
			timer_logactivity.cancel();
		timer_logactivity = new Timer();
		timer_logactivity.schedule(new timerTaskLog(), 3000, 3000);
		isVelverixHARServiceStopped =false;
		addBatteryInfoReciver();
		

		mPackageManager= getPackageManager();	

				
	   // mPackageManager is assigned on the line above because isHWPedoAvailable reads it.
	   isPedoHWAvailable = isHWPedoAvailable();
	   if(isPedoHWAvailable){
		
	   registerPedometer();
	   }
		return START_STICKY;
	}

	public static Context context;

	int SDK_INT;

	/**
	 * Registers a step detector at normal rate with a maximum report latency of 0, so events are
	 * delivered without batching.
	 */
	public void registerPedometer(){
		  mPedometer = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		  sensorManager.registerListener(this, mPedometer, SensorManager.SENSOR_DELAY_NORMAL, 0);
	}	  
		 
	
	/**
	 * Start of the current local day in epoch seconds, as returned by getCurrentDate; a larger
	 * value from getCurrentDate means the day has changed.
	 */
	long date;
	long sdcardMountStartTime = 0;
	long sdcardMountStopTime = 0;

		
	/**
	 * Marks the service stopped first so the static entry points ignore new data. It then stops
	 * the native sensor, cancels the pending alarm and both timers, unregisters all receivers, and
	 * releases the wake lock.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.info(TAG, "SemsusiHAR destroyed");

		VelverixHAR.isVelverixHARServiceStopped = true;
		unregisterAccelerometer("onDestroy");
		
		unregisterLocationReceiver();
		
		if(isPedoHWAvailable){
		sensorManager.unregisterListener(this);
		}
		// Builds the same intent and request code 0 as setAlarm, so the PendingIntent matches and
		// the cancel removes the alarm set there.
		Intent intent = new Intent(this, OnAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(this, 0, intent,
						PendingIntent.FLAG_ONE_SHOT);
		am.cancel(pendingIntent);

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}

		if (timer_logactivity != null) {
			timer_logactivity.cancel();
			timer_logactivity.purge();
			timer_logactivity = null;
		}
		if (timer_callOnStart != null) {
			timer_callOnStart.cancel();
			timer_callOnStart.purge();
			timer_callOnStart = null;
		}

		sharedPrefs = null;
		isDBUpdateRunning = false;
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}

	}

	
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new LocalBinder();

	static boolean mExternalStorageAvailable = true;
	static boolean mExternalStorageWriteable = true;

	// Checks the state of external storage
	void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;

		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;

		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
		// The only effect downstream is that a non-writable state sets isDBOpen to false.
		handleExternalStorageState(
				mExternalStorageAvailable, mExternalStorageWriteable);
	}

	/**
	 * Only the non-writable case changes state; the writable branch changes nothing.
	 */
	public void handleExternalStorageState(boolean externalStorageAvailable,
			boolean externalStorageWriteable) {

		if (externalStorageWriteable == false) {
			isDBOpen = false;
		} else {
			if (isMyServiceRunning(this, "velverix.mlservice.VelverixHAR") == false) {
			}

		}

	}

	/**
	 * Walks every running service and returns true when one's class name equals serviceName
	 * exactly; the do-while returns false once the iterator is exhausted.
	 */
	private boolean isMyServiceRunning(Context context, String serviceName) {

		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		Iterator localIterator = manager
				.getRunningServices(Integer.MAX_VALUE).iterator();
		ActivityManager.RunningServiceInfo service;
		do {
			if (!localIterator.hasNext())
				return false;
			service = (ActivityManager.RunningServiceInfo) localIterator.next();
		} while (!serviceName.equals(service.service.getClassName()));
		return true;
	}

	/**
	 * Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
	 */
	public boolean checkExternalStorage() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else
			return false;
	}

	/**
	 * On screen-off, outside vehicle mode, waits 500 ms on the receiver's thread, then stops and
	 * restarts the native sensor. The restart also resets startSensorTime, so the next window's
	 * delay is measured from the restart.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				if (!isVehicleTrackingFound) {
					SystemClock.sleep(500);					
					unregisterAccelerometer("screenOff");
					initSensor("screenOff");				
				}
			}

		}
	};

	/**
	 * Must follow any reset of the stored values, because these fields are what logFinalActivity
	 * adds to.
	 */
	public void initSharedPrefsDuration() {
		// loads the current day's durations from shared prefs.
		durationStand = getSharedPref().getduration0();
		durationWalk = getSharedPref().getduration1();
		durationRun = getSharedPref().getduration2();
		durationSit = getSharedPref().getduration3();
		durationClimbUp = getSharedPref().getduration4();
		durationClimbDown = getSharedPref().getduration5();
		durationSleep = getSharedPref().getduration6();
		durationCar = getSharedPref().getdurationCar();
		durationNotLogged = getSharedPref().getdurationNotLogged();
	}
	
	public void initSharedPrefsCalories() {
		// loads the current day's calories from shared prefs.
		caloriesStand = getSharedPref().getcalories0();
		caloriesWalk = getSharedPref().getcalories1();
		caloriesRun = getSharedPref().getcalories2();
		caloriesSit = getSharedPref().getcalories3();
		caloriesClimbUp = getSharedPref().getcalories4();
		caloriesClimbDown = getSharedPref().getcalories5();
		caloriesSleep = getSharedPref().getcalories6();
		caloriesCar = getSharedPref().getcaloriesCar();
		caloriesNone = getSharedPref().getcaloriesNone();

	}


	/**
	 * Zeros the stored day totals and negative-timing values under the current date but leaves the
	 * in-memory fields untouched. Callers must reload them afterwards, as logFinalActivity does.
	 */
	public void initSharedPrefs() {

		getSharedPref().isSharedPrefs = true;
		getSharedPref().date = date;

		getSharedPref().durationStand = 0f;
		getSharedPref().durationWalk = 0f;
		getSharedPref().durationRun = 0f;
		getSharedPref().durationSit = 0f;
		getSharedPref().durationClimbUp = 0f;
		getSharedPref().durationClimbDown = 0f;
		getSharedPref().durationSleep = 0f;
		getSharedPref().durationNotLogged = 0f;
		getSharedPref().durationCar = 0f;

		getSharedPref().caloriesStand = 0f;
		getSharedPref().caloriesWalk = 0f;
		getSharedPref().caloriesRun = 0f;
		getSharedPref().caloriesSit = 0f;
		getSharedPref().caloriesClimbUp = 0f;
		getSharedPref().caloriesClimbDown = 0f;
		getSharedPref().caloriesSleep = 0f;
		getSharedPref().caloriesCar = 0f;

		getSharedPref().saveBody();

		getSharedPref().sensorTimeDelay = 0f;
		getSharedPref().saveSensorTimeDelay();
		getSharedPref().negativeActivityDuration = 0f;
		getSharedPref().saveNegativeDuration();
		getSharedPref().negativeActivityDurationWalk = 0f;
		getSharedPref().saveNegativeDurationWalk();
		getSharedPref().negativeActivityDurationRun = 0f;
		getSharedPref().saveNegativeDurationRun();
		getSharedPref().negativeActivityDurationStand = 0f;
		getSharedPref().saveNegativeDurationStand();
		getSharedPref().negativeActivityDurationCar = 0f;
		getSharedPref().saveNegativeDurationCar();
		getSharedPref().negativeActivityTiming = 0f;
		getSharedPref().saveNegativeTiming();
		getSharedPref().negativeActivityTimingNonIdle = 0.1666666667f;
		getSharedPref().saveNegativeTimingNonIdle();

		getSharedPref().lastActivityType = -300;
		getSharedPref().saveLastActivityType();
		getSharedPref().lastDBUpdateTime = 0;
		getSharedPref().saveLastDBUpdateTime();
		getSharedPref().lastDbUpdateDuration = getSharedPref()
				.getduration0()
				+ getSharedPref().getduration1()
				+ getSharedPref().getduration2()
				+ getSharedPref().getduration3()
				+ getSharedPref().getduration4()
				+ getSharedPref().getduration5()
				+ getSharedPref().getduration6()
				+ getSharedPref().getdurationCar()
				+ getSharedPref().getdurationNotLogged()
				+ getSharedPref().getdurationCar();
		getSharedPref().saveLastDbUpdateDuration();

		// One-time defaults for the dynamic wake-lock optimizer: they are written only while the
		// flag is unset, and the flag is set in the same step.
		if (getSharedPref().getIsDynWakeLock12HrSet() == false) {
			getSharedPref().isDynWakeLock12HrSet = true;
			getSharedPref().battOpt12Hour = 0;
			getSharedPref().currentBattAlgo = 3;
			getSharedPref().battOpt12HrPostTime = getCurrentDate();
			getSharedPref().isFiveDayFor12HrUp = true;
			getSharedPref().battHr12Hr = 0;
			getSharedPref().isRecording12Hr = false;
			getSharedPref().previousBattLevel = 0;
			getSharedPref().saveDynamicWakeLockOpt();
		}

	}

	double startTime = 0;
	double endTime = 0;
	double duration = 0;

	/**
	 * Checks for a day change before booking, so a window arriving after midnight goes into the
	 * new day's zeroed totals. Durations grow only while doCallBatteryOptimize is false, but
	 * calories are always recomputed as total duration × rate. Example: 30 walking minutes at
	 * weightType 1 gives 30 × 149/30 = 149. Code -1 is booked as sleep between 22:00 and 08:00 and
	 * as sitting otherwise. Codes outside 0 to 6 and -1 change nothing outside vehicle mode.
	 */
	public synchronized void logFinalActivity(int autocalcActivity, float sensorTimeDelay) {
		epochtime();
		this.finalActivityLog = autocalcActivity;

		long temp_date = getCurrentDate();
		if (temp_date > date) {
			date = temp_date;
			initSharedPrefs();
			initSharedPrefsDuration();
			initSharedPrefsCalories();
		}
		if (doCallBatteryOptimize && !isVehicleTrackingFound) {
			batteryOpt.batteryOptimize(autocalcActivity, sensorTimeDelay);
		}

		startTime = 0;
		endTime = 0;
		duration = 0;

		if (!isVehicleTrackingFound) {
			if (autocalcActivity == 0) {
				if (doCallBatteryOptimize == false) {
					durationStand = durationStand + sensorTimeDelay;
				}

				caloriesStand = durationStand * calStanding();
			} else if (autocalcActivity == 1) {
				if (doCallBatteryOptimize == false) {
					durationWalk = durationWalk + sensorTimeDelay;
				}

				caloriesWalk = durationWalk * calWalking();
			} else if (autocalcActivity == 2) {
				if (doCallBatteryOptimize == false) {
					durationRun = durationRun + sensorTimeDelay;
				}

				caloriesRun = durationRun * calRunning();
			} else if (autocalcActivity == 3) {
				if (doCallBatteryOptimize == false) {
					durationSit = durationSit + sensorTimeDelay;
				}
				caloriesSit = durationSit * calSitting();

			} else if (autocalcActivity == 4) {
				if (doCallBatteryOptimize == false) {
					durationClimbUp = durationClimbUp + sensorTimeDelay;
				}

				caloriesClimbUp = durationClimbUp * calClimbUp();

			} else if (autocalcActivity == 5) {
				if (doCallBatteryOptimize == false) {
					durationClimbDown = durationClimbDown + sensorTimeDelay;
				}
				caloriesClimbDown = durationClimbDown * calClimbDown();

			} else if (autocalcActivity == 6) {
				if (doCallBatteryOptimize == false) {
					durationSleep = durationSleep + sensorTimeDelay;
				}
				caloriesSleep = durationSleep * calSleeping();

			} else if (autocalcActivity == -1) {
				if (checkNightTime()) {
					autocalcActivity = 6;
					if (doCallBatteryOptimize == false) {
						durationSleep = durationSleep + sensorTimeDelay;
					}
					caloriesSleep = durationSleep * calSleeping();
				} else {
					autocalcActivity = 3;
					if (doCallBatteryOptimize == false) {
						durationSit = durationSit + sensorTimeDelay;
					}
					caloriesSit = durationSit * calSitting();
				}
			}

		} else {
			if (doCallBatteryOptimize == false) {
				durationCar = durationCar + sensorTimeDelay;
			}
			caloriesCar = durationCar * calSitting();
		}

	}
	

	
	/**
	 * Formats the current time as a 12-hour clock with an AM/PM marker in the default locale and
	 * time zone. Dividing by 1000 and multiplying back drops the milliseconds.
	 */
	public String epochtime() {
	
		long epochTime = System.currentTimeMillis() / 1000;
		SimpleDateFormat sfr = new SimpleDateFormat("hh:mm:ss a");
		String date = sfr.format(new Date(epochTime * 1000));

		return date;
	}

	public String triggerepochtime(long trigger) {
		SimpleDateFormat sfr = new SimpleDateFormat("hh:mm:ss a");
		String date = sfr.format(new Date(trigger));
		return date;
	}

	/**
	 * Night means strictly after 22:00 today or strictly before 08:00 today, local time. For
	 * example, 23:30 and 07:59 are night, while 22:00:00 and 08:00:00 exactly are not.
	 */
	public boolean checkNightTime() {
		boolean nightMode = false;
		long currentEpochTime = System.currentTimeMillis() / 1000;

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Setting the fields to their own values changes nothing; only the time-of-day fields set
		// below move the calendar.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 22);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long epoch_timeNight = cal.getTimeInMillis() / 1000;

		cal.set(Calendar.HOUR_OF_DAY, 8);
		long epoch_timeMorn = cal.getTimeInMillis() / 1000;

		if (currentEpochTime > epoch_timeNight
				|| currentEpochTime < epoch_timeMorn) {
			nightMode = true;
		}

		return nightMode;
	}

	/**
	 * Returns today's local midnight as epoch seconds. This value is the day key stored in
	 * preferences and compared to detect rollover.
	 */
	public long getCurrentDate() {

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long epoch_time = cal.getTimeInMillis() / 1000;
		return epoch_time;
	}

	/**
	 * Seconds until the next local midnight, for example 3600 at 23:00.
	 */
	public long nextDayRemainingTime() {

		long nextTime=0;
		nextTime = nextDayEpoch()-(System.currentTimeMillis() / 1000);
		return nextTime;
	}

	/**
	 * Adds a fixed 86,400 seconds to today's midnight.
	 */
	public long nextDayEpoch() {

		// getCurrentDate() is in seconds
		long next_epoch = getCurrentDate()+24*3600;
		
		return next_epoch;
	}

	/**
	 * Seconds from now until 22:00 today; after 22:00 the result is negative.
	 */
	public long dayEndTime() {

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 22);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long epoch_time = (cal.getTimeInMillis() / 1000)
				- (System.currentTimeMillis() / 1000);
		return epoch_time;
	}

	public BatteryOptimize batteryOpt;
	public BatteryOptUtils battOptUtils;

	float weightPounds = 0;
	int weightType = 0;

	/**
	 * Buckets the stored weight after conversion by toPound: up to 125 gives 0, more than 125 and
	 * less than 185 gives 1, and 185 or more gives 2. Example: a stored 70 becomes 154, so
	 * weightType is 1.
	 */
	public void weightType() {

		float tempWeight = toPound();
		if (tempWeight <= 125) {
			weightType = 0;
		} else if (tempWeight > 125 && tempWeight < 185) {
			weightType = 1;
		} else {
			weightType = 2;
		}

	}

	/**
	 * Each rate method returns a per-minute factor chosen by weightType, and callers multiply it
	 * by minutes. For example, weightType 0 standing gives 19/15 ≈ 1.27, so 10 minutes gives about
	 * 12.7.
	 */
	public float calStanding() {
		float calories = 0;

		if (weightType == 0) {
			calories = (float) 19 / (float) 15;
		} else if (weightType == 1) {
			calories = (float) 47 / (float) 30;
		} else {
			calories = (float) 112 / (float) 60;
		}

		return calories;
	}

	public float calWalking() {
		float calories = 0;

		if (weightType == 0) {
			calories = (float) 120 / (float) 30;
		} else if (weightType == 1) {
			calories = (float) 149 / (float) 30;
		} else {
			calories = (float) 178 / (float) 30;
		}

		return calories;
	}

	public float calRunning() {
		float calories = 0;

		if (weightType == 0) {
			calories = (float) 240 / (float) 30;
		} else if (weightType == 1) {
			calories = (float) 298 / (float) 30;
		} else {
			calories = (float) 355 / (float) 30;
		}

		return calories;
	}

	public float calSitting() {
		float calories = 0;

		if (weightType == 0) {
			calories = (float) 53 / (float) 30;
		} else if (weightType == 1) {
			calories = (float) 65 / (float) 30;
		} else {
			calories = (float) 78 / (float) 30;
		}

		return calories;
	}

	public float calClimbUp() {
		float calories = 0;

		if (weightType == 0) {
			calories = (float) 295 / (float) 60;
		} else if (weightType == 1) {
			calories = (float) 352 / (float) 60;
		} else {
			calories = (float) 409 / (float) 60;
		}

		return calories;
	}

	public float calClimbDown() {
		float calories = 0;

		if (weightType == 0) {
			calories = (float) 177 / (float) 60;
		} else if (weightType == 1) {
			calories = (float) 211 / (float) 60;
		} else {
			calories = (float) 245 / (float) 60;
		}

		return calories;
	}

	public float calSleeping() {
		float calories = 0;

		if (weightType == 0) {
			calories = (float) 19 / (float) 30;
		} else if (weightType == 1) {
			calories = (float) 23 / (float) 30;
		} else {
			calories = (float) 28 / (float) 30;
		}

		return calories;
	}

	/**
	 * Besides returning the instance, rewrites isVelverixHARServiceStopped according to whether
	 * thisObj is set. It returns null when no service instance exists.
	 */
	public static VelverixHAR getInstance() {		

		if (thisObj == null) {
			isVelverixHARServiceStopped = true;
		} else {
			isVelverixHARServiceStopped = false;
			thisObj.getSharedPref();
		}
		return thisObj;
	}

	/**
	 * intValue truncates before scaling, so a stored 70.9 becomes 70 × 2.2 = 154.
	 */
	public float toPound() {
		weightPounds = getSharedPref().getWeight().intValue() * 2.2f;
		return weightPounds;
	}

	/**
	 * Set by every initSensor so the first window after a restart measures from startSensorTime
	 * rather than from the last window before the restart.
	 */
	boolean isFirstSensorStartValue = false;
	

	/**
	 * Acts only while the sensor is stopped. It records the start time, asks the native code to
	 * start with log paths under dir, and treats a missing native library (UnsatisfiedLinkError)
	 * as "not running". A one-second retry task is scheduled after every attempt; once the sensor
	 * is running that task finds nothing to do.
	 */
	public void initSensor(String logFrom) {
		
		
		if(!isSensorRunning){
			startSensorTime = System.currentTimeMillis();
			isFirstSensorStartValue = true;
			if (!isSensorRunning) {
				try {
					isSensorRunning = startSensor(dir + "/"
									+ "NativeLogs.txt", dir + "/"
							+ "NativeLogsStatic.txt");
				} catch (UnsatisfiedLinkError e) {
					isSensorRunning = false;
					e.printStackTrace();
					
				} catch (Exception e) {
					isSensorRunning = false;
					e.printStackTrace();		
				}			
			
				Log.info(TAG,"current phone sensor state : "+ isSensorRunning
						+ " , by:" +logFrom);
								
				
				Timer timer_IsSensorStarted = new Timer();
				timer_IsSensorStarted.schedule(new timerSensorRestart(), 1000);
										
			}else{
				Log.info(TAG, "phone sensor is running");
			}
		}	
		
	}

	/**
	 * Re-acquires only when the lock exists and is not held; after onDestroy has nulled it,
	 * nothing happens.
	 */
	public void initWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld() != true) {
			mWakeLock.acquire();
		}

	}

	/**
	 * Stores a 2-minute negative timing, capped at the minutes left before midnight (at 23:59 it
	 * becomes 1). The timing must be saved before unregisterTiming, because releaseLocWakeLockOpt
	 * reads it back as the car duration, at once or a second later, and then zeroes it. The other
	 * stored values are zeroed here and the wake lock released.
	 */
	public void doLocBattOptimize() {
		getSharedPref().negativeActivityTiming = 2f;
		getSharedPref().saveNegativeTiming();

		float timeRemaining = (float) nextDayRemainingTime() / 60f;

		if (timeRemaining < getSharedPref().getNegativeTiming()) {
			getSharedPref().negativeActivityTiming = timeRemaining;

			getSharedPref().saveNegativeTiming();
		}

		unregisterTiming();
		
		getSharedPref().sensorTimeDelay = 0f;
		getSharedPref().saveSensorTimeDelay();

		getSharedPref().negativeActivityDuration = 0f;
		getSharedPref().saveNegativeDuration();
		
		
		releaseWakeLock();
		
	}

	/**
	 * Runs only while the service is live. After the native sensor stops, pending windows switch
	 * off battery optimization and delay the vehicle booking by one second on a Timer thread; with
	 * nothing pending, the booking happens at once.
	 */
	public void unregisterTiming() {
		
		if(isVelverixHARServiceStopped==false){
		unregisterAccelerometer("vehicleFoundStop");		
		
		if (activityQueue.isEmpty() == false) {
			VelverixHAR.doCallBatteryOptimize = false;
			
			Timer waittimer = new Timer();
			waittimer.schedule(new releaseLocWakeLockTimer(), 1000);	
	
		}else{
			releaseLocWakeLockOpt();
		}
		}
	}
	
	/**
	 * Runs releaseLocWakeLockOpt on a Timer thread one second after unregisterTiming schedules it.
	 */
	public class releaseLocWakeLockTimer extends TimerTask{
		 public void run() {
		      
			 releaseLocWakeLockOpt();
		    }
		
	}
	
	/**
	 * Enters vehicle mode. It sets the untracked minutes, replaces the day's car minutes with the
	 * stored negative timing, and writes one vehicle record (code 9, confidence 1) to the
	 * database. It then sets the optimize-alarm flag, which stops the log handler from draining,
	 * and schedules a wake-up alarm two minutes ahead.
	 */
	public synchronized void releaseLocWakeLockOpt()
	{

		durationNotLogged = getTotalTimeAdjusted();

		durationCar = getSharedPref().getNegativeTiming();
		getSharedPref().negativeActivityTiming = 0f;
		getSharedPref().saveNegativeTiming();
		caloriesCar = durationCar * calSitting();

		Log.info(TAG,"VelverixHAR Duration: " + durationCar + " Cal: "+ caloriesCar);
		
		float confidenceCar = 1f;

		float timeDiff = durationCar;
		// 9 is the vehicle activity
		saveActivityChangeToDB(9, timeDiff, caloriesCar, confidenceCar);

		getSharedPref().isOptimizeAlarmSet = true;
		getSharedPref().saveOptimizeAlarmSet();

		long minToMillis = 0;

		minToMillis = 2 * 60 * 1000;

		setAlarm(minToMillis, "forVehicle");

		
		getSharedPref().negativeActivityTimingNonIdle = 0f;
		getSharedPref().saveNegativeTimingNonIdle();

		isVehicleTrackingFound=true;
	}

	/**
	 * Minutes elapsed today minus minutes already booked, clamped at zero. The current time comes
	 * from milliseconds / 60000 and midnight from seconds / 60, so both are in minutes. Example:
	 * at 10:00 with 450 minutes logged, the result is 600 − 450 = 150.
	 */
	public float getTotalTimeAdjusted()
	{

		// minutes elapsed today minus minutes already logged
		long currentDay = getCurrentDate();
		totalTimeSinceAppLaunch = (float) ((System.currentTimeMillis() / 60000d)
				- (currentDay / 60d));

		float totalTimeLogged = durationStand + durationWalk + durationRun
				+ durationSit + durationClimbUp + durationClimbDown
				+ durationSleep + durationCar;

		float adjustedMinutes = totalTimeSinceAppLaunch - totalTimeLogged;
		if (adjustedMinutes < 0)
			adjustedMinutes = 0;
		
		return adjustedMinutes;
		
	}

	/**
	 * isSensorRunning is cleared only when stopSensor reports success; otherwise it stays true and
	 * initSensor will not try to start the sensor again.
	 */
	public void unregisterAccelerometer(String calledFrom) {
		boolean sensorStopErr = false;
		if (isSensorRunning) {			
				
				sensorStopErr = stopSensor();
				if(sensorStopErr){
					isSensorRunning = false;
				}
		}		
			
		Log.info(TAG, "SemsusiHAR unregisterAccelerometer1 : sensorState:" + isSensorRunning 
				+ " , Err:"+sensorStopErr +" , by:"+ calledFrom);
	}

	public void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld() == true) {
			mWakeLock.release();
		}
	}

	AlarmManager am;

	/**
	 * Schedules a single RTC_WAKEUP broadcast to OnAlarmReceiver at now plus minToMillis, for
	 * example 120000 for two minutes. The matching pending intent is cancelled first, so at most
	 * one such alarm is pending.
	 */
	public void setAlarm(long minToMillis, String reason) {
		
		Log.info(TAG, "setAlarm : forTime: " + minToMillis+" , by: "+ reason);
		String time2 = epochtime();

		long when = System.currentTimeMillis();
		long FirstTime = when + minToMillis;

		Intent intent = new Intent(this, OnAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent
				.getBroadcast(this, 0, intent,
						PendingIntent.FLAG_ONE_SHOT);
		am.cancel(pendingIntent);
		am.set(AlarmManager.RTC_WAKEUP, FirstTime, pendingIntent);
		time2 = triggerepochtime(FirstTime);
	}

	String deviceType;

	public void setToastMsg(String textMsg) {
		Toast.makeText(this, textMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * dir is assigned only while external storage is mounted, and initSensor builds the native log
	 * paths from it. checkdir is true only when this call actually created the directory.
	 */
	public void createCheckSDCardDir() {
		if (checkExternalStorage() == true) {
			dir = Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/velverix.mlservice/databases/";
			createPackageDir = new File(dir);
			checkdir = createPackageDir.mkdirs();

		}

	}
	
	
	/**
	 * Builds the app's internal databases path from the package name and creates it if it is
	 * missing.
	 */
	public void createDataSourceDir() {
	
		String dir = "/data/data/" + context.getPackageName()
				+ "/databases/";
		 
		  File createDir = new File(dir); 
		  boolean checkDir = createDir.mkdirs();
		  System.out.println("create source dir : " + checkDir);
		 
	}
	
	/**
	 * Creates the package's databases directory on external storage, and only while that storage
	 * is mounted.
	 */
	public void createDataSourceManualDir() {
		
	if (checkExternalStorage() == true) {
			String dir = Environment.getExternalStorageDirectory().getPath()
					+ "/Android/data/" + context.getPackageName()
					+ "/databases/";
			 File createDir = new File(dir); createDir.mkdirs();
						  
		}
	}

}
