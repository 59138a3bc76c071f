/*
 * Holds one cached intervention rule and decides whether it fires for a given ContextData. The
 * when, where, what and who texts are JSON, and they are parsed again on every call rather than
 * once. checkTriggerStatus asks each dimension whether it is set (isXBased) and whether it matches
 * (isXMatched). getWhenTime builds the scheduled moment from starts plus the when time. isExpired
 * and isRanToday compare today's "yyyy-MM-dd" string against the expires and lastUsed strings.
 */
package velverix.context.database;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import velverix.activitysdk.ContextData;

public class DbCacheRuleObject {

	/**
	 * Database row id; stays -1 until setId is called.
	 */
	private long rowId = -1;
	
	private String ruleId = "";
	private String ruleName = "";
	/**
	 * The when, where and what texts are JSON objects whose "Data" key selects the condition; an
	 * empty string means the dimension is not used.
	 */
	private String when = "";
	private String where = "";
	private String what = "";
	/**
	 * JSON object with optional nested "Age", "Gender", "Height" and "Weight" objects, each
	 * carrying its own "Data" value.
	 */
	private String who = "";

	/**
	 * These four fields are overwritten by their getters on every call, so they only hold the
	 * latest value parsed from who.
	 */
	private String gender = "";
	private String age = "";
	private String height = "";
	private String weight = "";
	
	private String content = "";
	private String ctype = "";
	private String ptype = "";
	private String expires = "";
	/**
	 * Start date as dash-separated year, month and day, read by getWhenTime.
	 */
	private String starts = "";
	/**
	 * Date string written by updateLastUsed in the same format that isRanToday compares against.
	 */
	private String lastUsed = "";
	
	public DbCacheRuleObject()
	{
	}
	
	public void setId(long val)
	{
		this.rowId = val;
	}
	
	public long getId()
	{
		return this.rowId;
	}
	
	/////////
	//checkTriggerStatus
	//returns true if the triggers are activated for this intervention
	//else returns false
	/////////
	public boolean checkTriggerStatus(ContextData ctxData)
	{
		// A dimension counts only when it is set, and the rule fires only if every set dimension
		// matches. For example, with what and where set but only what matching, the counts are 2
		// and 1, so the result is false. A rule with no dimensions set gives 0 == 0 and always
		// fires.
		boolean checkStatus = false;
		
		int basedCounter = 0;
		int matchedCounter = 0;
		//WHAT
		if(this.isWhatBased())
		{
			basedCounter += 1;
			if(this.isWhatMatched(ctxData))
			{
				matchedCounter += 1;
			}
		}
		//WHERE
		if(this.isWhereBased())
		{
			basedCounter += 1;
			if(this.isWhereMatched(ctxData))
			{
				matchedCounter += 1;
			}
		}
		//WHEN
		if(this.isWhenBased())
		{
			basedCounter += 1;
			if(this.isWhenMatched(ctxData))
			{
				matchedCounter += 1;
			}
		}
		//WHO
		if(this.isWhoBased())
		{
			basedCounter += 1;
			if(this.isWhoMatched(ctxData))
			{
				matchedCounter += 1;
			}
		}

		//basedCounter and matchedCounter should match
		if(basedCounter == matchedCounter)
		{
			checkStatus = true;
		}
		return checkStatus;
	}
	
	public void setRuleId(String val)
	{
		this.ruleId = val;
	}
	
	public String getRuleId()
	{
		return this.ruleId;
	}
	
	public void setRuleName(String val)
	{
		this.ruleName = val;
	}
	
	public String getRuleName()
	{
		return this.ruleName;
	}
	
	public void setWhen(String val)
	{
		this.when = val;
	}
	
	public boolean isWhenBased()
	{
		boolean checkStatus = false;
		if(this.when != null && this.when.length() > 0)
		{
			try {
				// A malformed when text, or a missing "Data" key (org.json getString throws), is
				// caught and the method reports false.
				JSONObject root = new JSONObject(this.when);
				String data = root.getString("Data");
				if(data != null && data.length() > 0)
					checkStatus = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkStatus;
	}

	public boolean isWhenMatched(ContextData ctxData)
	{
		boolean checkCondition = false;
		if(this.when != null && this.when.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.when);
				String data = root.getString("Data");
		    	// Only "At-Time" is evaluated. Any other Data value counts as set in isWhenBased
		    	// but never matches, so checkTriggerStatus returns false for that rule.
		    	if(data != null && data.length() > 0 && data.equalsIgnoreCase("At-Time") == true)
		    	{
		    		data = root.getString("DataOption");
		    		// "07:30" parses to hour 7 and minute 30. A single part such as "7" leaves the
		    		// minute at 0. Three or more parts overrun the two-slot array; the exception
		    		// is caught and the result is false.
		    		String[] splitString = data.split(":");
		    		int[] splitDataInt = new int[2]; //hour:min
		    		for(int i = 0; i < splitString.length; i++)
		    		{
		    			splitDataInt[i] = Integer.parseInt(splitString[i]);
		    		}
		    		
		    		Calendar cal = Calendar.getInstance();
		    		int hours = cal.get(Calendar.HOUR_OF_DAY);
		    		int min = cal.get(Calendar.MINUTE);
		    		// Seconds are ignored, so the match holds for the whole minute and depends on
		    		// how often the caller polls.
		    		if(splitDataInt[0] == hours && splitDataInt[1] == min)
		    		{
		    			checkCondition = true;
		    		}
		    		return checkCondition;
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkCondition;
	}

	/////////
	//getWhenTime
	//this is for getting the Calendar object of this
	//intervention's when
	/////////
	public Calendar getWhenTime()
	{
		// Starts from the current instant, so any field not overwritten below keeps its present
		// value.
		Calendar cal = Calendar.getInstance();
		
		//Set Date from starts
    	String date = this.starts;
		if(date != null && date.length() > 0)
		{
			// This parsing sits outside any try, so a non-numeric part in starts makes the
			// NumberFormatException reach the caller.
			String[] splitString = date.split("-");
			int[] splitDataInt = new int[3]; //year:month:day
    		for(int i = 0; i < splitString.length; i++)
    		{
    			splitDataInt[i] = Integer.parseInt(splitString[i]);
    		}
    		cal.set(Calendar.YEAR, splitDataInt[0]);
    		// Calendar months count from 0, so a month part of 3 becomes 2.
    		cal.set(Calendar.MONTH, splitDataInt[1]-1);
    		cal.set(Calendar.DAY_OF_MONTH, splitDataInt[2]);
		}		
		
		//Set Time
		String time = this.when;
		if(time != null && time.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.when);
				String data = root.getString("Data");
		    	if(data != null && data.length() > 0 && data.equalsIgnoreCase("At-Time") == true)
		    	{
		    		data = root.getString("DataOption");
		    		String[] splitString = data.split(":");
		    		int[] splitDataInt = new int[2]; //hour:min
		    		for(int i = 0; i < splitString.length; i++)
		    		{
		    			splitDataInt[i] = Integer.parseInt(splitString[i]);
		    		}
		    		
		    		cal.set(Calendar.HOUR_OF_DAY, splitDataInt[0]);
		    		cal.set(Calendar.MINUTE, splitDataInt[1]);
		    		// Seconds and milliseconds are zeroed only on the At-Time path. Otherwise the
		    		// result keeps the current time of day on the starts date.
		    		cal.set(Calendar.SECOND, 0);
		    		cal.set(Calendar.MILLISECOND, 0);
		    		return cal;
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cal;
	}
	
	public String getWhenStr()
	{
		return this.when;
	}
	
	public String getWhenType()
	{
		return this.when;
	}
	
	public String getWhenOperator()
	{
		return this.when;
	}

	public void setWhere(String val)
	{
		this.where = val;
	}
	
	public boolean isWhereBased()
	{
		boolean checkStatus = false;
		if(this.where != null && this.where.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.where);
				String data = root.getString("Data");
				if(data != null && data.length() > 0)
					checkStatus = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkStatus;
	}

	public boolean isWhereMatched(ContextData ctxData)
	{
		boolean checkCondition = false;
		if(this.where != null && this.where.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.where);
				String data = root.getString("Data");
		    	if(data != null && data.length() > 0)
		    	{
		    		// The rule's Data value is compared case-insensitively with the context's
		    		// location type text.
		    		String locType = ctxData.getLocationType();
		    		if(locType != null && locType.length() > 0 && locType.equalsIgnoreCase(data) == true)
		    		{
		    			checkCondition = true;
		    		}
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkCondition;
	}
	
	public String getWhereStr()
	{
		return this.where;
	}
	
	public String getWhereType()
	{
		return this.where;
	}
	
	public String getWhereOperator()
	{
		return this.where;
	}
	
	public void setWhat(String val)
	{
		this.what = val;
	}
	
	public boolean isWhatBased()
	{
		boolean checkStatus = false;
		if(this.what != null && this.what.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.what);
				String data = root.getString("Data");
				if(data != null && data.length() > 0)
					checkStatus = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkStatus;
	}

	public boolean isWhatMatched(ContextData ctxData)
	{
		boolean checkCondition = false;
		if(this.what != null && this.what.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.what);
				String data = root.getString("Data");
		    	if(data != null && data.length() > 0)
		    	{
		    		// The activity type's toString form is compared case-insensitively with Data.
		    		String activityType = ctxData.getActivityType().toString();
		    		if(activityType != null && activityType.length() > 0 && activityType.equalsIgnoreCase(data) == true)
		    		{
		    			checkCondition = true;
		    		}
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkCondition;
	}
	
	public String getWhatStr()
	{
		return this.what;
	}
	
	public String getWhatType()
	{
		return this.what;
	}
	
	public String getWhatOperator()
	{
		return this.what;
	}

	public void setWho(String val)
	{
		this.who = val;
	}

	public String getAge()
	{
		// The cache is reset first, so a missing Age object, a missing Data key or bad JSON all
		// yield an empty string.
		this.age = "";
		if(this.who != null && this.who.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.who);
				// The inner try separates a missing "Age" key, where getJSONObject throws, from
				// unparsable who JSON, which the outer catch handles.
				try {
					JSONObject ageObj = root.getJSONObject("Age");
			    	if(ageObj != null)
			    	{
						String data = ageObj.getString("Data");
						if(data != null && data.length() > 0)
						{
			    			this.age = data;
						}
			    	}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.age;
	}
	
	public String getGender()
	{
		this.gender = "";
		if(this.who != null && this.who.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.who);
				try {
					JSONObject ageObj = root.getJSONObject("Gender");
			    	if(ageObj != null)
			    	{
						String data = ageObj.getString("Data");
						if(data != null && data.length() > 0)
						{
			    			this.gender = data;
						}
			    	}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.gender;
	}
	
	public String getHeight()
	{
		this.height = "";
		if(this.who != null && this.who.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.who);
				try {
					JSONObject ageObj = root.getJSONObject("Height");
			    	if(ageObj != null)
			    	{
						String data = ageObj.getString("Data");
						if(data != null && data.length() > 0)
						{
			    			this.height = data;
						}
			    	}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.height;
	}
	
	public String getWeight()
	{
		this.weight = "";
		if(this.who != null && this.who.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.who);
				try {
					JSONObject ageObj = root.getJSONObject("Weight");
			    	if(ageObj != null)
			    	{
						String data = ageObj.getString("Data");
						if(data != null && data.length() > 0)
						{
			    			this.weight = data;
						}
			    	}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this.weight;
	}
	
	public boolean isWhoBased()
	{
		// Returns true if any one of the four attributes has a non-empty Data value. A missing
		// attribute key is caught and its block is skipped, so later attributes are still checked.
		boolean checkStatus = false;
		if(this.who != null && this.who.length() > 0)
		{
			try {
				JSONObject root = new JSONObject(this.who);
				try {
					JSONObject ageObj = root.getJSONObject("Age");
					// Once an earlier attribute has set checkStatus, the Data read is skipped,
					// though the object lookup still runs.
					if(ageObj != null && checkStatus == false)
					{
						String data = ageObj.getString("Data");
						if(data != null && data.length() > 0)
							checkStatus = true;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONObject genderObj = root.getJSONObject("Gender");
					if(genderObj != null && checkStatus == false)
					{
						String data = genderObj.getString("Data");
						if(data != null && data.length() > 0)
							checkStatus = true;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONObject heightObj = root.getJSONObject("Height");
					if(heightObj != null && checkStatus == false)
					{
						String data = heightObj.getString("Data");
						if(data != null && data.length() > 0)
							checkStatus = true;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				try {
					JSONObject weightObj = root.getJSONObject("Weight");
					if(weightObj != null && checkStatus == false)
					{
						String data = weightObj.getString("Data");
						if(data != null && data.length() > 0)
							checkStatus = true;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return checkStatus;
	}
	
	public boolean isWhoMatched(ContextData ctxData)
	{
		// Absent attributes pass automatically, and each present one must equal the context's
		// matching type text, ignoring case. For example, a who with only Gender set is decided by
		// the gender comparison alone.
		boolean checkCondition = false;
		
		boolean checkConditionAge = false;
		boolean checkConditionGender = false;
		boolean checkConditionHeight = false;
		boolean checkConditionWeight = false;
		
			// Each getter reparses who and also refreshes the cached field of the same name.
			String age = this.getAge();
			String gender = this.getGender();
			String height = this.getHeight();
			String weight = this.getWeight();
			//age
	    	if(age != null && age.length() > 0)
	    	{
	    		//TBD: need to check the age
	    		checkConditionAge = true;
	    	}
	    	else
	    	{
	    		checkConditionAge = true;
	    	}
	    	
	    	//gender
	    	if(gender != null && gender.length() > 0)
	    	{
	    		// The context's gender type is compared through its toString form.
	    		if(gender.equalsIgnoreCase(ctxData.getGenderType().toString()) == true)
	    			checkConditionGender = true;
	    		else
	    			checkConditionGender = false;	    		
	    	}
	    	else
	    	{
	    		checkConditionGender = true;
	    	}
	    	
	    	//height
	    	if(height != null && height.length() > 0)
	    	{
	    		if(height.equalsIgnoreCase(ctxData.getHeightType().toString()) == true)
	    			checkConditionHeight = true;
	    		else
	    			checkConditionHeight = false;	 
	    	}
	    	else
	    	{
	    		checkConditionHeight = true;
	    	}
	    	
	    	//Weight
	    	if(weight != null && weight.length() > 0)
	    	{
	    		if(weight.equalsIgnoreCase(ctxData.getWeightType().toString()) == true)
	    			checkConditionWeight = true;
	    		else
	    			checkConditionWeight = false;	 
	    	}
	    	else
	    	{
	    		checkConditionWeight = true;			    		
	    	}
	    	
	    	//Validate
	    	if(checkConditionAge == true && checkConditionGender == true
	    			&& checkConditionHeight == true && checkConditionWeight == true)
	    		checkCondition = true;
	    	else
	    		checkCondition = false;
		
		return checkCondition;
	}
	
	public String getWhoStr()
	{
		return this.who;
	}
	
	public String getWhoType()
	{
		return this.who;
	}
	
	public String getWhoOperator()
	{
		return this.who;
	}

	public void setContent(String val)
	{
		this.content = val;
	}

	public String getContent()
	{
		return this.content;
	}
	
	public void setCType(String val)
	{
		this.ctype = val;
	}

	public String getCType()
	{
		return this.ctype;
	}

	public void setPType(String val)
	{
		this.ptype = val;
	}

	public String getPType()
	{
		return this.ptype;
	}

	public void setExpires(String val)
	{
		this.expires = val;
	}

	public boolean isExpired()
	{
		boolean checkStatus = false;
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
   		    String dateStr = formatter.format(new Date());
			
			// Expired on and after the expiry day: "yyyy-MM-dd" strings compare in date order. An
			// empty expiry never expires.
			if(this.expires.length() > 0 && dateStr.compareTo(this.expires) >= 0)
				checkStatus = true;
			
		}
		catch(Exception e)
		{
			// Any failure, such as a null expires, counts as not expired.
			checkStatus = false;
		}
		return checkStatus;
	}
	
	public String getExpires()
	{
		return this.expires;
	}

	public void setStarts(String val)
	{
		this.starts = val;
	}

	public String getStarts()
	{
		return this.starts;
	}

	public void updateLastUsed()
	{
		// If formatting fails, lastUsed is set to the empty string.
		String dateStr = "";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
   		    dateStr = formatter.format(new Date());
		}
		catch(Exception e)
		{
		}
		this.lastUsed = dateStr;
	}

	public void setLastUsed(String val)
	{
		this.lastUsed = val;
	}

	public boolean isRanToday()
	{
		boolean checkStatus = false;
		String dateStr = "";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
   		    dateStr = formatter.format(new Date());
		}
		catch(Exception e)
		{
		}
		
		// True only when updateLastUsed, or setLastUsed with today's formatted date, has run on
		// the same calendar day.
		if(dateStr.equalsIgnoreCase(this.getLastUsed()) == true)
		{
			checkStatus = true;
		}
		return checkStatus;
	}	
	
	public String getLastUsed()
	{
		return this.lastUsed;
	}
}
