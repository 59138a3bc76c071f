/*
 * Builds ContextData snapshots from the database rows cached by DataSourceHandler, which is
 * reached through the Context passed to the constructor. getCurrentContext merges the first
 * interest row, the demographics rows, the first activity row and the location rows into one
 * object. When the demographics cache is short, it asks the running Api service to gather
 * demographics. The two history methods map each row in a time range to its own ContextData.
 * isVelverixSensing is static and needs only a Context.
 */
package velverix.activitysdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import velverix.context.database.DBFunc;
import velverix.context.database.DataSourceHandler;
import velverix.mlservice.VelverixHAR;
import velverix.util.constants.EnumConstants;

public class ContextSdk {

	// variable declarations
	Context mContext = null;

	/**
	 * Constructor
	 * 
	 * @param ctx
	 */
	public ContextSdk(Context ctx) {
		mContext = ctx;
	}

	/**
	 * method used to check the activity api is started or not
	 */
	public static boolean isVelverixSensing(Context ctx) {
		boolean check = false;
		// Sensing counts as active only while both the Api service and the VelverixHAR service are
		// running.
		if(Api.isServiceRunning(Api.class.getName(), ctx) && Api.isServiceRunning(VelverixHAR.class.getName(), ctx))
			check = true;
		return check;
	}

	/**
	 * Get current context data from database
	 */
	public ContextData getCurrentContext() {
		// Returned even when reading fails; any field not reached before an exception keeps the
		// ContextData default.
		ContextData dataObj = new ContextData();
		// get context data
		try {
			DataSourceHandler db = DataSourceHandler.getInstance(mContext);
			ArrayList<DBFunc> interestinfo = db.getInterestData();
			// only the first entry is used
			Iterator<DBFunc> iterator = interestinfo.iterator();
			if (iterator.hasNext()) {
				DBFunc dbFunc = iterator.next();
				dataObj.setInterestData(dbFunc.getInterestData());
				dataObj.setInterestConfidence(dbFunc.getInterestConfidence());
			}
			ArrayList<DBFunc> demographicInfo = db
					.getDemographicsCacheData();

			// Demographics are copied only when the cached row count equals the expected count; a
			// partial cache leaves those fields unset and triggers a gather request instead.
			if (demographicInfo.size() == EnumConstants.VotingEnum.VotingTypeString.getDemographicsCount()) {
				setDemographicsCache(dataObj, demographicInfo);
			} else {
				// if the cache is incomplete then request the demographics
				// to be gathered
				try {
					// Guarded and caught on its own so that a missing or stopped Api service does
					// not abort the activity and location reads that follow.
					if (!Api.isApiServiceStopped
							&& Api.getInstance() != null)
						Api.getInstance().sendLocalEventMessage(
								"analytics_gather_cached_demographis", "",
								"");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ArrayList<DBFunc> activityinfo = db.getActivityCData();
			// With no activity rows, the fields get fixed placeholders: the undefined activity
			// type, zero calories and duration, and a confidence of "0.0".
			if (activityinfo.size() == 0) {
				dataObj.setActivityType(EnumConstants.ActivityEnum.ActivityTypeInt.UndefinedActvity
						.getActivityValue());
				dataObj.setActivityCalories("0");
				dataObj.setActivityDuration("0");
				dataObj.setCActivityConfidence("0.0");
			} else {
				// only the first entry is used
				Iterator<DBFunc> activityIterator = activityinfo.iterator();
				if (activityIterator.hasNext()) {
					DBFunc dbFunc = activityIterator.next();
					dataObj.setActivityType(dbFunc.getActivityIntType());
					dataObj.setActivityCalories(dbFunc.getCalories());
					dataObj.setActivityDuration(dbFunc.getDuration());
					dataObj.setCActivityConfidence(String.valueOf(dbFunc
							.getConfidence()));
				}
			}
			ArrayList<DBFunc> locationInfo = db
					.getCachedLocationData();
			// Each row overwrites the previous row's values, so the object ends up holding the
			// last row in the list's order.
			for (DBFunc dbFunc : locationInfo) {
				dataObj.setLocationTime(dbFunc.getDate());
				dataObj.setLocationLat(dbFunc.getLocationLat());
				dataObj.setLocationLong(dbFunc.getLocationLong());
				dataObj.setLocationType(dbFunc.getLocatonType());
				dataObj.setLocationConfidence(dbFunc
						.getLocationConfidence());
				dataObj.setLocationProvider(dbFunc.getLocatonProvider());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObj;
	}

	/**
	 * Matches each row's type to the gender, height or weight name, ignoring case. Later rows of
	 * the same type replace earlier ones, and rows of other types are ignored.
	 */
	public void setDemographicsCache(ContextData dataObj,
			ArrayList<DBFunc> demographicInfo) {
		for (int i = 0; i < demographicInfo.size(); i++) {

			if (demographicInfo.get(i).getDemographicsType()
					.equalsIgnoreCase(EnumConstants.VotingEnum.VotingTypeString.GENDER.toString())) {
				dataObj.setGenderType(demographicInfo.get(i)
						.getDemographicsValue());
				dataObj.setGenderConfidence(demographicInfo.get(i)
						.getDemographicsConfidence());
			}
			if (demographicInfo.get(i).getDemographicsType()
					.equalsIgnoreCase(EnumConstants.VotingEnum.VotingTypeString.HEIGHT.toString())) {
				dataObj.setHeightType(demographicInfo.get(i)
						.getDemographicsValue());
				dataObj.setHeightConfidence(demographicInfo.get(i)
						.getDemographicsConfidence());
			}
			if (demographicInfo.get(i).getDemographicsType()
					.equalsIgnoreCase(EnumConstants.VotingEnum.VotingTypeString.WEIGHT.toString())) {
				dataObj.setWeightType(demographicInfo.get(i)
						.getDemographicsValue());
				dataObj.setWeightConfidence(demographicInfo.get(i)
						.getDemographicsConfidence());
			}

		}
	}

	/**
	 * Get activity history
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param activity
	 */
	public ContextData[] getActivityHistory(long fromDate, long toDate,
			int... activity) {
		// Any exception from the database calls propagates to the caller, unlike in
		// getCurrentContext.
		ContextData dataObj[] = null;
		// connect to database
		DataSourceHandler db = DataSourceHandler.getInstance(mContext);
		// get activity info for all the activities
		ArrayList<DBFunc> activityinfo = db.getActivityDataHistory(fromDate,
				toDate, activity);
		// An empty result still yields a one-element array whose entry has the undefined activity
		// type, zero calories and duration, and date 0L. Callers can recognise it by these values
		// rather than by an empty array.
		if (activityinfo.size() == 0) {
			dataObj = new ContextData[1];
			dataObj[0] = new ContextData();
			dataObj[0].setActivityType(EnumConstants.ActivityEnum.ActivityTypeInt.UndefinedActvity
					.getActivityValue());
			dataObj[0].setActivityCalories("0");
			dataObj[0].setActivityDuration("0");
			dataObj[0].setDate(0L);
		} else {
			// The output keeps the order and length of the database rows, one ContextData per row.
			dataObj = new ContextData[activityinfo.size()];
			DBFunc dbFunc = new DBFunc();
			for (int i = 0; i < activityinfo.size(); i++) {
				dbFunc = activityinfo.get(i);
				dataObj[i] = new ContextData();
				dataObj[i].setActivityType(dbFunc.getActivityIntType());
				dataObj[i].setActivityCalories(dbFunc.getCalories());
				dataObj[i].setActivityDuration(dbFunc.getDuration());
				dataObj[i].setDate(dbFunc.getDate());
			}
		}

		return dataObj;

	}

	/**
	 * Get pedometer history
	 * 
	 * @param fromDate
	 * @param toDate
	 */
	public ContextData[] getPedometerHistory(long fromDate, long toDate) {
		ContextData dataObj[] = null;
		// connect to database
		DataSourceHandler db = DataSourceHandler.getInstance(mContext);
		// get pedometer info for the given period
		ArrayList<DBFunc> pedometerinfo = db.getPedometerHistory(
				fromDate, toDate);
		// With no rows, a one-element array holding zero steps and zero calories is returned in
		// place of an empty array.
		if (pedometerinfo.size() == 0) {
			dataObj = new ContextData[1];
			dataObj[0] = new ContextData();
			dataObj[0].setPedometerCount(0);
			dataObj[0].setPedometerCountCalories(0.0F);
		} else {
			dataObj = new ContextData[pedometerinfo.size()];
			DBFunc dbFunc = new DBFunc();
			for (int i = 0; i < pedometerinfo.size(); i++) {
				dbFunc = pedometerinfo.get(i);
				dataObj[i] = new ContextData();
				dataObj[i].setPedometerCount(dbFunc.getStepCount());
				// The row's calorie value is converted with Float.valueOf before it is stored.
				dataObj[i].setPedometerCountCalories(Float.valueOf(dbFunc.getCalories()));
			}
		}

		return dataObj;

	}

}
