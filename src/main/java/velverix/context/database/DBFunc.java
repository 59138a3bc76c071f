/*
 * Serves as the single row object for every table of the store. Each table reader sets the fields
 * its columns hold, and the rest stay at their defaults, so a DBFunc says nothing by itself about
 * which table it came from. Two readers turn text fields into numbers: VotingManager uses
 * Float.parseFloat on the demographic confidences, and LocationClustering uses Double.parseDouble
 * on the coordinates. Rows those two read must therefore carry numeric text in those fields; the
 * empty default makes either parse throw NumberFormatException.
 */
package velverix.context.database;

/**
 * One row of any table of the store: each reader fills the fields of its own table, and the rest
 * keep their defaults. Text fields stay empty rather than null until set.
 */
public class DBFunc {

	/**
	 * -1 until a row id is assigned.
	 */
	private long rowId = -1;

	/**
	 * VotingManager copies this date into the cached location when it picks the newest
	 * current-location row.
	 */
	private long date = 0;
	/**
	 * Kept as the raw int and read back through getActivityIntType; unlike ContextData, there is
	 * no mapping to the activity enum.
	 */
	private int activityType = 0;
	private String duration = "";
	private String calories = "";
	private long timestamp = 0;
	private long isSync = 0;
	/**
	 * The one numeric confidence; the per-demographic and location confidences below are strings.
	 */
	private float confidence = 0;
	private int stepCount = 0;
	private String interestData = "";
	private String interestConfidence = "";
	/**
	 * Each demographic holds a source, a value and a confidence; VotingManager reads only the
	 * value and the confidence when it picks the most confident row.
	 */
	private String genderSourceType = "";
	private String genderType = "";
	private String genderConfidence = "";
	private String heightSourceType = "";
	private String heightType = "";
	private String heightConfidence = "";
	private String weightSourceType = "";
	private String weightType = "";
	private String weightConfidence = "";
	private String demographicsType = "";
	private String demographicsValue = "";
	private String demographicsConfidence = "";
	private String locationLat = "";
	private String locationLong = "";
	/**
	 * LocationClustering compares this with GEOHOME and GEOOFFICE, ignoring case; a row of any
	 * other type is never used as a known place.
	 */
	private String locationType = "";
	private String locationProvider = "";
	private String locationConfidence = "";

	public DBFunc()
	{
	}

	/**
	 * Any value is stored; -1 stays the only sign that no id was set.
	 */
	public void setId(long val)
	{
		this.rowId = val;
	}

	public long getId()
	{
		return this.rowId;
	}

	public void setDate(long val)
	{
		this.date = val;
	}

	public long getDate()
	{
		return this.date;
	}

	public void setActivityType(int val)
	{
		this.activityType = val;
	}

	/**
	 * Returns the raw int; 0 when the reader never set it.
	 */
	public int getActivityIntType()
	{
		return this.activityType;
	}

	public void setDuration(String val)
	{
		this.duration = val;
	}

	public String getDuration()
	{
		return this.duration;
	}

	public void setCalories(String val)
	{
		this.calories = val;
	}

	public String getCalories()
	{
		return this.calories;
	}

	public void setTimestamp(long val)
	{
		this.timestamp = val;
	}

	public long getTimestamp()
	{
		return this.timestamp;
	}

	/**
	 * Stored as a long with default 0; nothing here limits it to 0 or 1.
	 */
	public void setIsSync(long val)
	{
		this.isSync = val;
	}

	public long getIsSync()
	{
		return this.isSync;
	}

	public void setConfidence(float val)
	{
		this.confidence = val;
	}

	public float getConfidence()
	{
		return this.confidence;
	}

	public void setStepCount(int val)
	{
		this.stepCount = val;
	}

	public int getStepCount()
	{
		return this.stepCount;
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

	public void setGenderSourceType(String val)
	{
		this.genderSourceType = val;
	}

	public String getGenderSourceType()
	{
		return this.genderSourceType;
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

	public void setHeightSourceType(String val)
	{
		this.heightSourceType = val;
	}

	public String getHeightSourceType()
	{
		return this.heightSourceType;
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

	public void setWeightSourceType(String val)
	{
		this.weightSourceType = val;
	}

	public String getWeightSourceType()
	{
		return this.weightSourceType;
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

	public void setDemographicsType(String val)
	{
		this.demographicsType = val;
	}

	public String getDemographicsType()
	{
		return this.demographicsType;
	}

	public void setDemographicsValue(String val)
	{
		this.demographicsValue = val;
	}

	public String getDemographicsValue()
	{
		return this.demographicsValue;
	}

	public void setDemographicsConfidence(String val)
	{
		this.demographicsConfidence = val;
	}

	public String getDemographicsConfidence()
	{
		return this.demographicsConfidence;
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

	/**
	 * Callers in LocationClustering and VotingManager use this exact getter name, so renaming it
	 * means changing them too.
	 */
	public String getLocatonType()
	{
		return this.locationType;
	}

	public void setLocationProvider(String val)
	{
		this.locationProvider = val;
	}

	/**
	 * VotingManager passes this value into the cached location through this exact name.
	 */
	public String getLocatonProvider()
	{
		return this.locationProvider;
	}

	public void setLocationConfidence(String val)
	{
		this.locationConfidence = val;
	}

	public String getLocationConfidence()
	{
		return this.locationConfidence;
	}
}
