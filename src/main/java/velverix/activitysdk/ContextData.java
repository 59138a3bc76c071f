/*
 * Carries one snapshot of the user's context as plain mutable fields, each with its own setter and
 * getter and no checks. The activity is the one exception: it is stored as an int and turned back
 * into an ActivityTypeInt on every read. Coordinates and confidences travel as text, so callers
 * parse them themselves. A setter stores exactly what it is given, null included, so a null set by
 * a caller replaces the empty default.
 */
package velverix.activitysdk;

import velverix.util.constants.EnumConstants.ActivityEnum.ActivityTypeInt;

/**
 * What ContextSdk hands to the SDK's caller: the current context, or one entry of a history.
 * Fields a query does not fill keep their defaults; text fields stay empty rather than null.
 */
public class ContextData {

	/**
	 * Interest and each demographic come as a value and a confidence, both strings; nothing here
	 * checks that the confidence is numeric.
	 */
	private String interestData = "";
	private String interestConfidence = "";
	private String genderType = "";
	private String genderConfidence = "";
	private String heightType = "";
	private String heightConfidence = "";
	private String weightType = "";
	private String weightConfidence = "";
	/**
	 * Raw int, so setActivityType takes any value; the default is the undefined activity's own
	 * value, so a fresh object reads back as UndefinedActvity.
	 */
	private int activityType = ActivityTypeInt.UndefinedActvity.getActivityValue();
	private String activityCalories = "";
	private String activityDuration = "";
	private String cActivityConfidence = "";
	/**
	 * Zero means the query left the time unset; no unit is enforced here.
	 */
	private long date = 0;
	private long locationTime = 0;
	private String locationLat = "";
	private String locationLong = "";
	private String locationType = "";
	private String locationConfidence = "";
	private String locationProvider = "";
	/**
	 * A zero count or zero calories cannot be told apart from a query that did not fill them.
	 */
	private int pedometerCount = 0;
	private float pedometerCountCalories = 0;

	public ContextData()
	{
	}

	public void setInterestData(String val)
	{
		this.interestData = val;
	}

	public String getInterestData()
	{
		return this.interestData;
	}

	public void setInterestConfidence(String val)
	{
		this.interestConfidence = val;
	}

	public String getInterestConfidence()
	{
		return this.interestConfidence;
	}

	public void setGenderType(String val)
	{
		this.genderType = val;
	}

	public String getGenderType()
	{
		return this.genderType;
	}

	public void setGenderConfidence(String val)
	{
		this.genderConfidence = val;
	}

	public String getGenderConfidence()
	{
		return this.genderConfidence;
	}

	public void setHeightType(String val)
	{
		this.heightType = val;
	}

	public String getHeightType()
	{
		return this.heightType;
	}

	public void setHeightConfidence(String val)
	{
		this.heightConfidence = val;
	}

	public String getHeightConfidence()
	{
		return this.heightConfidence;
	}

	public void setWeightType(String val)
	{
		this.weightType = val;
	}

	public String getWeightType()
	{
		return this.weightType;
	}

	public void setWeightConfidence(String val)
	{
		this.weightConfidence = val;
	}

	public String getWeightConfidence()
	{
		return this.weightConfidence;
	}

	public void setActivityType(int val)
	{
		this.activityType = val;
	}

	/**
	 * The activity whose value was set; a value no activity has reads as the undefined one.
	 */
	public ActivityTypeInt getActivityType()
	{
		// Linear scan of the enum on each call; the first constant whose value matches wins. For a
		// stored value that no constant has, say -5, the loop ends without a match.
		for (ActivityTypeInt type : ActivityTypeInt.values()) {
			if (type.getActivityValue() == this.activityType)
				return type;
		}
		return ActivityTypeInt.UndefinedActvity;
	}

	public void setActivityCalories(String val)
	{
		this.activityCalories = val;
	}

	public String getActivityCalories()
	{
		return this.activityCalories;
	}

	public void setActivityDuration(String val)
	{
		this.activityDuration = val;
	}

	public String getActivityDuration()
	{
		return this.activityDuration;
	}

	/**
	 * Activity confidence is kept separate from the type; setting one leaves the other untouched.
	 */
	public void setCActivityConfidence(String val)
	{
		this.cActivityConfidence = val;
	}

	public String getCActivityConfidence()
	{
		return this.cActivityConfidence;
	}

	public void setDate(long val)
	{
		this.date = val;
	}

	public long getDate()
	{
		return this.date;
	}

	public void setLocationTime(long val)
	{
		this.locationTime = val;
	}

	public long getLocationTime()
	{
		return this.locationTime;
	}

	public void setLocationLat(String val)
	{
		this.locationLat = val;
	}

	public String getLocationLat()
	{
		return this.locationLat;
	}

	public void setLocationLong(String val)
	{
		this.locationLong = val;
	}

	public String getLocationLong()
	{
		return this.locationLong;
	}

	public void setLocationType(String val)
	{
		this.locationType = val;
	}

	public String getLocationType()
	{
		return this.locationType;
	}

	public void setLocationConfidence(String val)
	{
		this.locationConfidence = val;
	}

	public String getLocationConfidence()
	{
		return this.locationConfidence;
	}

	public void setLocationProvider(String val)
	{
		this.locationProvider = val;
	}

	public String getLocationProvider()
	{
		return this.locationProvider;
	}

	public void setPedometerCount(int val)
	{
		this.pedometerCount = val;
	}

	public int getPedometerCount()
	{
		return this.pedometerCount;
	}

	/**
	 * Step calories are a float, while activityCalories above is text.
	 */
	public void setPedometerCountCalories(float val)
	{
		this.pedometerCountCalories = val;
	}

	public float getPedometerCountCalories()
	{
		return this.pedometerCountCalories;
	}
}
