/*
 * Keeps the activity service's state across restarts in one private SharedPreferences file. The
 * public fields are only a write buffer: the constructor does not load them, so each starts at its
 * Java default (or 0f), and a save writes whatever the field holds. Get methods read the file,
 * never the field. Every save ends in apply, which updates the in-memory preferences at once and
 * writes to disk in the background, so a get right after a save in the same process already sees
 * the new value.
 */
package velverix.mlservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The activity service's persistent state in one SharedPreferences file: the vote counters, the
 * day totals, the negative timings, the battery state and the optimize-alarm flag. Callers set a
 * public field, then call its save method; the get methods read the stored value.
 */
public class ActivitySharedPref {

	/**
	 * Context.getSharedPreferences returns the same object for a given name within a process, so
	 * several instances share one store.
	 */
	private final SharedPreferences prefs;

	public ActivitySharedPref(Context ctx) {
		// The file name keys all of this state; changing it starts every counter and total again
		// from its default.
		prefs = ctx.getSharedPreferences("ActivitySharedPref", Context.MODE_PRIVATE);
	}

	// vote counters, one per gender, height and weight class
	public int autoNumMales, autoNumFemales, autoNumShort, autoNumMedium, autoNumTall, autoNumLightWeight, autoNumMediumWeight, autoNumHeavyWeight;

	/**
	 * Reads the stored count, not the field. After autoNumMales = 3 without saveNumMales, this
	 * still returns the old stored value, or 0 if none was stored.
	 */
	public int getNumMales() {
		return prefs.getInt("autoNumMales", 0);
	}

	public void saveNumMales() {
		// Each counter is saved alone, so one vote does not rewrite the others.
		prefs.edit().putInt("autoNumMales", autoNumMales).apply();
	}

	public int getNumFemales() {
		return prefs.getInt("autoNumFemales", 0);
	}

	public void saveNumFemales() {
		prefs.edit().putInt("autoNumFemales", autoNumFemales).apply();
	}

	public int getNumShort() {
		return prefs.getInt("autoNumShort", 0);
	}

	public void saveNumShort() {
		prefs.edit().putInt("autoNumShort", autoNumShort).apply();
	}

	public int getNumMedium() {
		return prefs.getInt("autoNumMedium", 0);
	}

	public void saveNumMedium() {
		prefs.edit().putInt("autoNumMedium", autoNumMedium).apply();
	}

	public int getNumTall() {
		return prefs.getInt("autoNumTall", 0);
	}

	public void saveNumTall() {
		prefs.edit().putInt("autoNumTall", autoNumTall).apply();
	}

	public int getNumLightWeight() {
		return prefs.getInt("autoNumLightWeight", 0);
	}

	public void saveNumLightWeight() {
		prefs.edit().putInt("autoNumLightWeight", autoNumLightWeight).apply();
	}

	public int getNumMediumWeight() {
		return prefs.getInt("autoNumMediumWeight", 0);
	}

	public void saveNumMediumWeight() {
		prefs.edit().putInt("autoNumMediumWeight", autoNumMediumWeight).apply();
	}

	public int getNumHeavyWeight() {
		return prefs.getInt("autoNumHeavyWeight", 0);
	}

	public void saveNumHeavyWeight() {
		prefs.edit().putInt("autoNumHeavyWeight", autoNumHeavyWeight).apply();
	}

	// day totals: minutes and calories per activity, and the day they belong to (local midnight,
	// epoch seconds)
	public boolean isSharedPrefs;
	public long date;
	/**
	 * These are boxed Floats: saveBody unboxes each one, so a field set to null throws
	 * NullPointerException there.
	 */
	public Float durationStand = 0f, durationWalk = 0f, durationRun = 0f, durationSit = 0f, durationClimbUp = 0f, durationClimbDown = 0f, durationSleep = 0f, durationNotLogged = 0f, durationCar = 0f;
	public Float caloriesStand = 0f, caloriesWalk = 0f, caloriesRun = 0f, caloriesSit = 0f, caloriesClimbUp = 0f, caloriesClimbDown = 0f, caloriesSleep = 0f, caloriesNone = 0f, caloriesCar = 0f;

	/**
	 * Writes all totals, the date and isSharedPrefs in one editor, so any field the caller did not
	 * fill overwrites the stored value with 0. isSharedPrefs has no getter in this class.
	 */
	public void saveBody() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isSharedPrefs", isSharedPrefs);
		editor.putLong("date", date);
		editor.putFloat("durationStand", durationStand);
		editor.putFloat("durationWalk", durationWalk);
		editor.putFloat("durationRun", durationRun);
		editor.putFloat("durationSit", durationSit);
		editor.putFloat("durationClimbUp", durationClimbUp);
		editor.putFloat("durationClimbDown", durationClimbDown);
		editor.putFloat("durationSleep", durationSleep);
		editor.putFloat("durationNotLogged", durationNotLogged);
		editor.putFloat("durationCar", durationCar);
		editor.putFloat("caloriesStand", caloriesStand);
		editor.putFloat("caloriesWalk", caloriesWalk);
		editor.putFloat("caloriesRun", caloriesRun);
		editor.putFloat("caloriesSit", caloriesSit);
		editor.putFloat("caloriesClimbUp", caloriesClimbUp);
		editor.putFloat("caloriesClimbDown", caloriesClimbDown);
		editor.putFloat("caloriesSleep", caloriesSleep);
		editor.putFloat("caloriesNone", caloriesNone);
		editor.putFloat("caloriesCar", caloriesCar);
		editor.apply();
	}

	/**
	 * 0 when no day has been stored yet.
	 */
	public long getDate() {
		return prefs.getLong("date", 0);
	}

	/**
	 * The numbered getters follow the field order: 0 stand, 1 walk, 2 run, 3 sit, 4 climb up, 5
	 * climb down, 6 sleep. Car and not-logged are read by name.
	 */
	public Float getduration0() {
		return prefs.getFloat("durationStand", 0f);
	}

	public Float getduration1() {
		return prefs.getFloat("durationWalk", 0f);
	}

	public Float getduration2() {
		return prefs.getFloat("durationRun", 0f);
	}

	public Float getduration3() {
		return prefs.getFloat("durationSit", 0f);
	}

	public Float getduration4() {
		return prefs.getFloat("durationClimbUp", 0f);
	}

	public Float getduration5() {
		return prefs.getFloat("durationClimbDown", 0f);
	}

	public Float getduration6() {
		return prefs.getFloat("durationSleep", 0f);
	}

	public Float getdurationCar() {
		return prefs.getFloat("durationCar", 0f);
	}

	public Float getdurationNotLogged() {
		return prefs.getFloat("durationNotLogged", 0f);
	}

	public Float getcalories0() {
		// Same numbering as the duration getters; not-logged calories are stored under
		// caloriesNone.
		return prefs.getFloat("caloriesStand", 0f);
	}

	public Float getcalories1() {
		return prefs.getFloat("caloriesWalk", 0f);
	}

	public Float getcalories2() {
		return prefs.getFloat("caloriesRun", 0f);
	}

	public Float getcalories3() {
		return prefs.getFloat("caloriesSit", 0f);
	}

	public Float getcalories4() {
		return prefs.getFloat("caloriesClimbUp", 0f);
	}

	public Float getcalories5() {
		return prefs.getFloat("caloriesClimbDown", 0f);
	}

	public Float getcalories6() {
		return prefs.getFloat("caloriesSleep", 0f);
	}

	public Float getcaloriesCar() {
		return prefs.getFloat("caloriesCar", 0f);
	}

	public Float getcaloriesNone() {
		return prefs.getFloat("caloriesNone", 0f);
	}

	// negative timings: minutes the sensor did not book, and the last window's delay
	public float negativeActivityDuration, negativeActivityDurationWalk, negativeActivityDurationRun, negativeActivityDurationStand, negativeActivityDurationCar, negativeActivityTiming, negativeActivityTimingNonIdle, sensorTimeDelay;

	/**
	 * Each negative value is saved under its own key; of these, only negativeActivityTiming has a
	 * getter here.
	 */
	public void saveNegativeDuration() {
		prefs.edit().putFloat("negativeActivityDuration", negativeActivityDuration).apply();
	}

	public void saveNegativeDurationWalk() {
		prefs.edit().putFloat("negativeActivityDurationWalk", negativeActivityDurationWalk).apply();
	}

	public void saveNegativeDurationRun() {
		prefs.edit().putFloat("negativeActivityDurationRun", negativeActivityDurationRun).apply();
	}

	public void saveNegativeDurationStand() {
		prefs.edit().putFloat("negativeActivityDurationStand", negativeActivityDurationStand).apply();
	}

	public void saveNegativeDurationCar() {
		prefs.edit().putFloat("negativeActivityDurationCar", negativeActivityDurationCar).apply();
	}

	public void saveNegativeTiming() {
		prefs.edit().putFloat("negativeActivityTiming", negativeActivityTiming).apply();
	}

	public void saveNegativeTimingNonIdle() {
		prefs.edit().putFloat("negativeActivityTimingNonIdle", negativeActivityTimingNonIdle).apply();
	}

	public void saveSensorTimeDelay() {
		prefs.edit().putFloat("sensorTimeDelay", sensorTimeDelay).apply();
	}

	/**
	 * Gives 0 when never saved, the same as a saved 0.
	 */
	public float getNegativeTiming() {
		return prefs.getFloat("negativeActivityTiming", 0f);
	}

	/**
	 * Each is saved on its own, and none has a getter in this class.
	 */
	public int lastActivityType;
	public long lastDBUpdateTime;
	public float lastDbUpdateDuration;

	public void saveLastActivityType() {
		prefs.edit().putInt("lastActivityType", lastActivityType).apply();
	}

	public void saveLastDBUpdateTime() {
		prefs.edit().putLong("lastDBUpdateTime", lastDBUpdateTime).apply();
	}

	public void saveLastDbUpdateDuration() {
		prefs.edit().putFloat("lastDbUpdateDuration", lastDbUpdateDuration).apply();
	}

	// dynamic wake-lock state; currentBattAlgo picks the battery level BatteryOptimize works with
	public boolean isDynWakeLock12HrSet, isFiveDayFor12HrUp, isRecording12Hr;
	public int battOpt12Hour, currentBattAlgo, battHr12Hr, previousBattLevel;
	public long battOpt12HrPostTime;

	/**
	 * Writes all eight wake-lock values together; of them, only isDynWakeLock12HrSet and
	 * currentBattAlgo have getters here.
	 */
	public void saveDynamicWakeLockOpt() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isDynWakeLock12HrSet", isDynWakeLock12HrSet);
		editor.putInt("battOpt12Hour", battOpt12Hour);
		editor.putInt("currentBattAlgo", currentBattAlgo);
		editor.putLong("battOpt12HrPostTime", battOpt12HrPostTime);
		editor.putBoolean("isFiveDayFor12HrUp", isFiveDayFor12HrUp);
		editor.putInt("battHr12Hr", battHr12Hr);
		editor.putBoolean("isRecording12Hr", isRecording12Hr);
		editor.putInt("previousBattLevel", previousBattLevel);
		editor.apply();
	}

	public boolean getIsDynWakeLock12HrSet() {
		return prefs.getBoolean("isDynWakeLock12HrSet", false);
	}

	/**
	 * BatteryOptimize turns this into a level limit: 1 gives 50, 2 gives 30 and 3 gives 15
	 * percent. The default 0, or any other value, gives a limit of 0, so the level must be below 0
	 * to release the wake lock.
	 */
	public int getCurrentBattAlgo() {
		return prefs.getInt("currentBattAlgo", 0);
	}

	/**
	 * Saves the previous level alone, without rewriting the other wake-lock values.
	 */
	public void savePreviousBattLevel() {
		prefs.edit().putInt("previousBattLevel", previousBattLevel).apply();
	}

	public boolean isOptimizeAlarmSet;

	/**
	 * Read back through getOptimizeAlarmSet, which gives false until a save has run.
	 */
	public void saveOptimizeAlarmSet() {
		prefs.edit().putBoolean("isOptimizeAlarmSet", isOptimizeAlarmSet).apply();
	}

	public boolean getOptimizeAlarmSet() {
		return prefs.getBoolean("isOptimizeAlarmSet", false);
	}

	/**
	 * The user's weight in kg as the app stored it; 0 when it never did.
	 */
	public Float getWeight() {
		// No method of this class writes the weight key.
		return prefs.getFloat("weight", 0f);
	}
}
