/*
 * Keeps one shared writable SQLite database behind a lazily created singleton and offers insert,
 * update, query and delete helpers for activity, pedometer, demographic, location, interest and
 * cached-rule tables. Each update method first reads the table through its get method, then either
 * rewrites the rows it found or falls back to the matching addNew insert when the read returns
 * nothing. Query methods copy each cursor row into a DBFunc or DbCacheRuleObject by column
 * position, so they depend on the order of the column arrays declared in DataStoreHandler. Most
 * write paths store issync as false, and updateSyncStatus later sets it to true for the two
 * activity tables only. Callers obtain the handler through getInstance, and every method works on
 * the same myDataBase handle.
 */
package velverix.context.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import velverix.activitysdk.helperwrapper;
import velverix.util.constants.EnumConstants.ActivityEnum.ActivityTypeInt;

public class DataSourceHandler {

	/**
	 * Opened once in getDataSourceHandler and used by every method. It stays null if opening
	 * fails; methods that test it then return empty lists or do nothing.
	 */
	private SQLiteDatabase myDataBase;
	/**
	 * Helper that opens the database and whose static column arrays drive every query and cursor
	 * mapping; kept so close() can release it.
	 */
	private DataStoreHandler dbHelper;
	/**
	 * Single shared handler, created on the first getInstance call and never replaced.
	 */
	private static DataSourceHandler mInstance= null;

	/**
	 * The first call builds the handler and opens the database with the given context. Later calls
	 * return that same object and ignore ctx.
	 */
	public static DataSourceHandler getInstance(Context ctx) {

		// To ensure only one instance of android.database.sqlite.SQLiteDatabase gets created.

		if(mInstance == null)
		{
			mInstance =  new DataSourceHandler();
			// Opening happens after construction, so the instance is stored even when opening
			// fails and myDataBase is left null.
			mInstance.getDataSourceHandler(ctx);
		}
		return mInstance;
	}

	/**
	 * Creates the helper and asks it for a writable database. Any exception is printed and both
	 * handles are passed to close().
	 */
	private void getDataSourceHandler(Context context) {
		try {
			dbHelper = new DataStoreHandler(context);
			myDataBase = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases whatever was opened before the failure, so a half-open helper is not left
			// holding the file.
			close();
		}
	}

	/**
	 * Each close sits in its own try so a failure on the first still lets the second run.
	 * Exceptions are dropped, including those raised when a field was never assigned.
	 */
	private void close() {
		try{
			myDataBase.close();
		} catch (Exception ss){}
		try{
			dbHelper.close();
		} catch (Exception s){}
	}

	/**
	 *  ACTIVITY DATA HISTORY CRUD
	 */

	public long addNewActivityData(long date, String activitytype, String duration, String calories,long timestamp_epoch, float confidence) {
		// Inserts one row into userdata, turning the activity name into its enum value through
		// getActivityIntVal. Duration and calories are stored as the strings passed in.
		// updateActivityData calls this when userdata holds no rows yet.
		ContentValues values = new ContentValues();
		long insertId=0l;

		//Convert from string activity to int  
		int _activityType = getActivityIntVal(activitytype);

		values.put("date", date);
		values.put("activitytype", _activityType);
		values.put("duration", duration);
		values.put("calories", calories);
		values.put("timestamp_epoch", timestamp_epoch);
		// New rows always start unsynced; updateSyncStatus later flips issync for activity rows.
		values.put("issync",false);
		values.put("confidence",confidence);

		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so the initial 0 is
		// always overwritten.
		insertId= myDataBase.insert("userdata", null, values);
		// Emptying the ContentValues after use has no effect on the row already written.
		values.clear();
		return insertId;

	}


	public long addNewActivityHistoryData(long date, String activitytype, String duration, String calories,long timestamp_epoch) {
		// Inserts a per-day, per-type row into userhistory, which has no confidence column here.
		// updateActivityData calls this when no history row matches the date and type.
		ContentValues values = new ContentValues();
		long insertId=0l;

		//Convert from string activity to int  
		int _activityType = getActivityIntVal(activitytype);

		values.put("date", date);
		values.put("activitytype", _activityType);
		values.put("duration", duration);
		values.put("calories", calories);
		values.put("timestamp_epoch", timestamp_epoch);
		values.put("issync",false);
		insertId= myDataBase.insert("userhistory", null, values);
		values.clear();
		return insertId;

	}


	/**
	 *  DEMOGRAPHICS DATA CACHE CRUD
	 */

	public long addNewDemographicsCacheData(String demographicsType, String demographicsValue, float demographicsConfidence) {
		// Adds one demographics cache entry. The float confidence is stored as text, so 0.75f
		// becomes "0.75". Unlike the other tables, this row carries no date, timestamp or issync.
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("type", demographicsType);
		values.put("value", demographicsValue);
		// Stored as a string; other code must parse it back before any numeric comparison.
		values.put("confidence",String.valueOf(demographicsConfidence));

		insertId= myDataBase.insert("cacheddemographisdata", null, values);
		values.clear();
		return insertId;

	}

	/**
	 *  DEMOGRAPHICS DATA CRUD
	 */

	public long addNewGenderData(long date, String gendersourcetype, String gendertype, float genderConfidence,long timestamp_epoch) {
		// Adds one gender row per source type, with confidence stored as text and issync false.
		// updateGenderData calls this when no row has that source type yet.
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("gendersourcetype", gendersourcetype);
		values.put("gendertype", gendertype);
		values.put("genderconfidence",String.valueOf(genderConfidence));
		values.put("timestamp_epoch", timestamp_epoch);
		values.put("issync",false);

		insertId= myDataBase.insert("genderdata", null, values);
		values.clear();
		return insertId;

	}


	public long addNewHeightData(long date, String heightsourcetype, String heighttype, float heightConfidence,long timestamp_epoch) {
		// Same pattern as the gender insert, writing to heightdata with its own column names.
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("heightsourcetype", heightsourcetype);
		values.put("heighttype", heighttype);
		values.put("heightconfidence",String.valueOf(heightConfidence));
		values.put("timestamp_epoch", timestamp_epoch);
		values.put("issync",false);

		insertId= myDataBase.insert("heightdata", null, values);
		values.clear();
		return insertId;

	}


	public long addNewWeightData(long date, String weightsourcetype, String weighttype, float weightConfidence, long timestamp_epoch) {
		// Same pattern as the gender insert, writing to weightdata with its own column names.
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("weightsourcetype", weightsourcetype);
		values.put("weighttype", weighttype);
		values.put("weightconfidence",String.valueOf(weightConfidence));
		values.put("timestamp_epoch", timestamp_epoch);
		values.put("issync",false);

		insertId= myDataBase.insert("weightdata", null, values);
		values.clear();
		return insertId;

	}

	/**
	 *  PEDOMETER DATA CRUD
	 */

	public long addNewPedometerData(long date, int value, String calories) {
		// Adds one pedometer row for a date. The step count is stored as an int and calories as a
		// string, with no issync or timestamp.
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("value", value);
		values.put("calories", calories);

		insertId= myDataBase.insert("pedometerhistory", null, values);
		values.clear();
		return insertId;

	}


	/**
	 *  INTEREST DATA CRUD
	 */

	public long addNewInterestData(long date, String weighttype, float weightConfidence,long timestamp_epoch) {
		// Writes the second argument into the interestdata column and the float, as text, into
		// interestconfidence. The argument names are unrelated to the columns.
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("interestdata", weighttype);
		values.put("interestconfidence",String.valueOf(weightConfidence));
		values.put("timestamp_epoch",timestamp_epoch);
		values.put("issync",false);

		insertId= myDataBase.insert("interestdata", null, values);
		values.clear();
		return insertId;

	}

	/**
	 *  ACTIVITY DATA CRUD
	 */

	public void updateActivityData(Context context, long date, String activitytype,String duration, String calories , long timestamp, float confidence) {

		// Works in two phases: it first adds the values to the userhistory row for this date and
		// type, then updates the single userdata row. In each phase it inserts a new row if none
		// exists. With no open database nothing happens.
		if(myDataBase!=null)
		{
			// Convert from String Activity type to int
			int _activityType = getActivityIntVal(activitytype);

			// Compare with current day history data
			// If Data is Found then Retrieve the value from DB and add the give value and update in DB
			// UPDATE IN ACTIVITY HISTORY TABLE

			ArrayList<DBFunc> _dataHistory = getActivityCDataHistory(date,_activityType);

			// Every history row matching the date and type gets the incoming values added to its
			// stored values. The update filter matches all of them at once.
			if(_dataHistory.size() >0){

				for(DBFunc dbFunc: _dataHistory){

					//Convert in float for adding
					try {
						// Stored and incoming values are parsed as doubles. A
						// NumberFormatException or any other failure is printed, and only that
						// row's update is skipped.
						Double _calories = Double.parseDouble(dbFunc.getCalories());
						Double _duration = Double.parseDouble(dbFunc.getDuration());
						Double _originalCalories  = Double.parseDouble(calories);
						Double _originalDuration  = Double.parseDouble(duration);

						ContentValues values = new ContentValues();

						// Sums are cast to float before being stored as text. Stored "10.0" plus
						// incoming "2" gives a duration of "12.0"; stored "5.0" plus "1" gives
						// calories of "6.0".
						float tempdur = (float) (_originalDuration + _duration);
						float tempcal = (float) (_originalCalories + _calories);
						values.put("duration", String.valueOf(tempdur));
						values.put("calories", String.valueOf(tempcal));
						values.put("issync",false);
						values.put("timestamp_epoch",timestamp);
						values.put("activitytype", _activityType);
						values.put("date", date);


						if (_activityType == ActivityTypeInt.VehicleActivity.getActivityValue()) {
							// Logging is limited to the vehicle type; other types write silently.
							Log.i("DataSourceHandler", "DB Duration: "+ tempdur  + " DB Cal: "+tempcal);
						}
						// Uses the same date and type condition as getActivityCDataHistory, so the
						// update hits exactly the rows that were just read.
						String strFilter = "date = "+date+ " AND activitytype = "+_activityType;
						myDataBase.update("userhistory", values, strFilter, null);

					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}
			else{
				// If Data Not Found Then inserting the value to the DB
				try {
					if (_activityType == ActivityTypeInt.VehicleActivity.getActivityValue()) {
						Log.i("DataSourceHandler", "DB Duration Insert: "+ duration  + " DB Cal Insert: "+calories);
					}
					// The first record for this date and type is inserted with trimmed strings.
					// addNewActivityHistoryData converts the name to its int value again.
					addNewActivityHistoryData(date, activitytype, duration.trim(), calories.trim(), timestamp);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}

			// Compare with current activity data

			ArrayList<DBFunc> _data = getActivityCData();
			// Second phase: userdata is treated as a single current-activity record and rewritten
			// with the latest type, date and confidence.
			if(_data.size() >0){

				for(DBFunc dbFunc: _data){

					//Convert in float for adding
					try {

						Double _calories = Double.parseDouble(dbFunc.getCalories());
						Double _duration = Double.parseDouble(dbFunc.getDuration());
						Double _originalCalories  = Double.parseDouble(calories);
						Double _originalDuration  = Double.parseDouble(duration);

						ContentValues values = new ContentValues();

						float tempdur = (float) (_originalDuration + _duration);
						float tempcal = (float) (_originalCalories + _calories);
						// When the incoming type matches the stored type, duration and calories
						// accumulate. Otherwise the stored values are replaced and the row takes
						// the new type. With a stored walking duration of 5 and incoming running
						// "3", the row becomes running with "3.0".
						if (_activityType == dbFunc.getActivityIntType()) {
							values.put("duration", String.valueOf(tempdur));
							values.put("calories", String.valueOf(tempcal));

						} else {
							// String.valueOf on a Double gives forms such as "3.0", even when the
							// incoming text was "3".
							values.put("duration", String.valueOf(_originalDuration));
							values.put("calories", String.valueOf(_originalCalories));

						}
						values.put("issync",false);
						values.put("timestamp_epoch",timestamp);
						values.put("activitytype", _activityType);
						values.put("date", date);
						values.put("confidence",confidence);
						// Each loop pass writes to the row whose _id is 1, whatever row the loop
						// is currently visiting.
						myDataBase.update("userdata", values, "_id = 1", null);
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}

			else{

				try{
					// First activity record ever: userdata is seeded with trimmed values and the
					// given confidence.
					addNewActivityData(date, activitytype, duration.trim(), calories.trim(), timestamp, confidence);
				}catch (Exception e1) {
					e1.printStackTrace();
				}


			}

		}

	}

	/**
	 *  DEMOGRAPHICS CACHE DATA CRUD
	 */
	public void updateDemographicsCacheData(Context context,String demographicsType, String demographicsValue, float demographicsConfidence) {

		// Keeps one cache entry per demographics type. It rewrites the entry whose type matches,
		// ignoring case, or inserts a new one.
		if(myDataBase!=null){
			ArrayList<DBFunc> _data=getDemographicsCacheData();
			if(_data.size() >0){

				int _dataIndex = -1;
				boolean typeExists = false;
				// Check whether the type already exists in the db.
				for (int i=0; i < _data.size(); i++) {
					String tempType =_data.get(i).getDemographicsType();
					// Entries with a null type are skipped. The loop does not stop on a match, so
					// the last match in query order decides the index.
					if(tempType!=null && tempType.equalsIgnoreCase(demographicsType)) {
						typeExists = true;
						// List position plus one is used as the row _id in the update. A match at
						// position 2 updates _id 3.
						_dataIndex = i + 1;
					}
				}
				
				if (typeExists) {
					try {
						ContentValues values = new ContentValues();
						values.put("type", demographicsType);
						values.put("value", demographicsValue);
						values.put("confidence", String.valueOf(demographicsConfidence));
						// The type is rewritten with the caller's spelling, so the stored case
						// follows the latest call.
						myDataBase.update("cacheddemographisdata", values, "_id = " + _dataIndex, null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// If the type does not exist, insert a new entry in the db.
					try {
						addNewDemographicsCacheData(demographicsType, demographicsValue, demographicsConfidence);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}

			else{

				// Inserting the first object into the DB.
				try{
					// The cache table is empty, so this entry is the first row.
					addNewDemographicsCacheData(demographicsType, demographicsValue, demographicsConfidence);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 *  GENDER DATA CRUD
	 */

	public void updateGenderData(Context context, long date, String genderSourceType, String genderType, float currentConfidence,long timestamp) {

		if(myDataBase!=null)
		{
			// Keeps one gender row per source type. The source type is matched ignoring case; the
			// row is updated when found and inserted when not.
			ArrayList<DBFunc> _data = getGenderData();
			if(_data.size() >0){

				boolean genderSourceTypeExists = false;
				// Check whether the source type already exists in the db.
				for (int i = 0; i < _data.size(); i++) {

					// getGenderSourceType() is read for every row, so each stored row is expected
					// to have a source type.
					if (_data.get(i).getGenderSourceType().equalsIgnoreCase(genderSourceType)) {
						genderSourceTypeExists = true;
					}
				}




				if (genderSourceTypeExists) {
					try {
						ContentValues values = new ContentValues();

						values.put("date", date);
						values.put("gendersourcetype", genderSourceType);
						values.put("gendertype", genderType);
						values.put("genderconfidence", String.valueOf(currentConfidence));
						values.put("issync", false);
						values.put("timestamp_epoch", timestamp);
						String whereClause = "gendersourcetype = ?";
						// The source type is passed as a bound argument, so quotes in it need no
						// escaping. Every row with that source type receives the new values.
						myDataBase.update("genderdata", values, whereClause, new String[] { genderSourceType });
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// If the source type does not exist, insert a new entry in the db.
					try {
						// A new source type adds a row, so the table holds one row per distinct
						// source seen.
						addNewGenderData(date, genderSourceType, genderType, currentConfidence,timestamp);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

			}

			else{

				// Inserting the first object into the DB.
				try{
					addNewGenderData(date, genderSourceType, genderType, currentConfidence,timestamp);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}


	/**
	 *  LOCATION DATA CRUD
	 */
	public void updateCurrentLocationData(Context context, long date, String locationLat, String locationLong, String locationType, String locationProvider, long timestamp) {

		if(myDataBase!=null)
		{
			// Holds the latest location fix. When rows exist they are overwritten; otherwise the
			// first row is inserted.
			ArrayList<DBFunc> _data = getCurrentLocationData();
			if(_data.size() >0){

				for(DBFunc dbFunc: _data){
					try {
						ContentValues values = new ContentValues();

						values.put("date", date);
						values.put("latitude", locationLat);
						values.put("longitude", locationLong);
						values.put("type", locationType);
						values.put("provider", locationProvider);
						values.put("issync", false);
						values.put("timestamp_epoch", timestamp);

						// A null where clause updates every row in the table. The loop repeats
						// that same write once per row read, so all rows end up with the latest
						// fix.
						myDataBase.update("currentlocationdata", values, null, null);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			else{

				// Inserting First time object into location DB.
				try{
					// Table is empty, so the latest fix becomes its first row.
					addNewCurrentLocationData(date, locationLat, locationLong, locationType, locationProvider,timestamp);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	public void  deleteCurrentLocationObject(int rowId){

		// Deletes by row id. Unlike the query methods, this does not check myDataBase for null
		// first.
		myDataBase.delete("currentlocationdata", "_id = "+rowId, null);

	}

	/**
	 * Inserts a location row with latitude and longitude kept as strings and issync false. It
	 * returns the row id, or -1 on failure.
	 */
	public long addNewCurrentLocationData(long date, String locationLat, String locationLong, String locationType, String locationProvider, long timestamp) {
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("latitude", locationLat);
		values.put("longitude", locationLong);
		values.put("type", locationType);
		values.put("provider", locationProvider);
		values.put("issync", false);
		values.put("timestamp_epoch", timestamp);
		insertId= myDataBase.insert("currentlocationdata", null, values);
		values.clear();
		return insertId;

	}

	public ArrayList<DBFunc> getCurrentLocationData()
	{
		ArrayList<DBFunc> location = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			// Ordered by _id ascending, so rows come back in insertion order as long as ids keep
			// increasing.
			Cursor cursor = myDataBase.query("currentlocationdata", DataStoreHandler.allCurrentLocationColumns, null, null, null, null, "_id ASC");

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc locationData = cursorToCurrentLocationHistory(cursor);
						location.add(locationData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return location;
	}

	private DBFunc cursorToCurrentLocationHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		// Reads by position and expects allCurrentLocationColumns in this order: _id, date,
		// latitude, longitude, type, provider, issync, timestamp.
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setLocationLat(cursor.getString(2));
		item.setLocationLong(cursor.getString(3));
		item.setLocationType(cursor.getString(4));
		item.setLocationProvider(cursor.getString(5));
		item.setIsSync(cursor.getLong(6));
		item.setTimestamp(cursor.getLong(7));
		return item;
	}

	/**
	 *  HEIGHT DATA CRUD
	 */
	public void updateHeightData(Context context, long date, String heightSourceType, String heightType, float currentConfidence,long timestamp) {

		if(myDataBase!=null)
		{
			// Same source-type keyed update-or-insert as the gender flow, applied to heightdata.
			ArrayList<DBFunc> _data = getHeightData();
			if(_data.size() >0){

				boolean heightSourceTypeExists = false;

				// Check whether the source type already exists in the db.
				for (int i = 0; i < _data.size(); i++) {

					// Matching ignores case; the update below uses the caller's exact string as
					// its bound argument.
					if (_data.get(i).getHeightSourceType().equalsIgnoreCase(heightSourceType)) {
						heightSourceTypeExists = true;
					}
				}




				if (heightSourceTypeExists) {
					try {
						ContentValues values = new ContentValues();

						values.put("date", date);
						values.put("heightsourcetype", heightSourceType);
						values.put("heighttype", heightType);
						values.put("heightconfidence", String.valueOf(currentConfidence));
						values.put("issync", false);
						values.put("timestamp_epoch", timestamp);
						String whereClause = "heightsourcetype = ?";
						myDataBase.update("heightdata", values, whereClause, new String[] { heightSourceType });
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// If the source type does not exist, insert a new entry in the db.
					try {
						addNewHeightData(date, heightSourceType, heightType, currentConfidence,timestamp);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

			}

			else{

				// Inserting the first object into the DB.
				try{
					addNewHeightData(date, heightSourceType, heightType, currentConfidence,timestamp);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	/**
	 *  WEIGHT DATA CRUD
	 */

	public void updateWeightData(Context context, long date, String weightSourceType, String weightType, float currentConfidence,long timestamp) {

		if(myDataBase!=null)
		{
			// Same source-type keyed update-or-insert as the gender flow, applied to weightdata.
			ArrayList<DBFunc> _data = getWeightData();

			if(_data.size() >0){

				boolean weightSourceTypeExists = false;

				// Check whether the source type already exists in the db.
				for (int i = 0; i < _data.size(); i++) {

					if (_data.get(i).getWeightSourceType().equalsIgnoreCase(weightSourceType)) {
						weightSourceTypeExists = true;
					}
				}

				if (weightSourceTypeExists) {
					try {
						ContentValues values = new ContentValues();

						values.put("date", date);
						values.put("weightsourcetype", weightSourceType);
						values.put("weighttype", weightType);
						values.put("weightconfidence", String.valueOf(currentConfidence));
						values.put("issync", false);
						values.put("timestamp_epoch", timestamp);

						String whereClause = "weightsourcetype = ?";

						myDataBase.update("weightdata", values, whereClause, new String[] { weightSourceType });
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {

					// If the source type does not exist, insert a new entry in the db.
					try {
						addNewWeightData(date, weightSourceType, weightType, currentConfidence,timestamp);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

				}

			}

			else{

				// Inserting the first object into the DB.
				try{
					addNewWeightData(date, weightSourceType, weightType, currentConfidence,timestamp);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}


	/**
	 *  LOCATION DATA CRUD
	 */
	public void updateFrequentLocationData(Context context, long date, String locationLat, String locationLong, String locationType, String locationProvider) {

		if(myDataBase!=null)
		{
			// Same overwrite-or-insert flow as the current location, on freqlocationdata, without
			// issync or timestamp columns.
			ArrayList<DBFunc> _data = getFrequentLocationData();
			if(_data.size() >0){

				for(DBFunc dbFunc: _data){
					try {
						ContentValues values = new ContentValues();

						values.put("date", date);

						values.put("latitude", locationLat);
						values.put("longitude", locationLong);
						values.put("type", locationType);
						values.put("provider", locationProvider);

						// A null where clause updates every row, and the loop repeats that write
						// once per row read.
						myDataBase.update("freqlocationdata", values, null, null);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			else{

				// Inserting First time object into location DB.
				try{
					addNewFreqLocationData(date, locationLat, locationLong, locationType, locationProvider);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	/**
	 * Inserts a frequent-location row with only date, coordinates, type and provider.
	 */
	public long addNewFreqLocationData(long date, String locationLat, String locationLong, String locationType, String locationProvider) {
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("latitude", locationLat);
		values.put("longitude", locationLong);
		values.put("type", locationType);
		values.put("provider", locationProvider);
		insertId= myDataBase.insert("freqlocationdata", null, values);
		values.clear();
		return insertId;

	}

	public ArrayList<DBFunc> getFrequentLocationData()
	{
		ArrayList<DBFunc> location = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			// No ORDER BY is given, so row order is whatever SQLite returns.
			Cursor cursor = myDataBase.query("freqlocationdata", DataStoreHandler.allFreqLocationColumns, null, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc locationData = cursorToFrequentLocationHistory(cursor);
						location.add(locationData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return location;
	}

	public void deleteFrequentLocationObject(int id){

		// Deletes by row id without a null check on myDataBase.
		myDataBase.delete("freqlocationdata", "_id = "+id, null);

	}

	/**
	 * Reads the first six positions of allFreqLocationColumns.
	 */
	private DBFunc cursorToFrequentLocationHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setLocationLat(cursor.getString(2));
		item.setLocationLong(cursor.getString(3));
		item.setLocationType(cursor.getString(4));
		item.setLocationProvider(cursor.getString(5));
		return item;
	}

	/**
	 *  CACHED LOCATION DATA CRUD
	 */
	public void updateCachedLocationData(Context context, long date, String locationLat, String locationLong, String locationType, float currentConfidence, String locationProvider) {

		if(myDataBase!=null)
		{
			// Same overwrite-or-insert flow on cachedlocationdata, which also stores a confidence.
			ArrayList<DBFunc> _data = getCachedLocationData();
			if(_data.size() >0){

				for(DBFunc dbFunc: _data){
					try {
						ContentValues values = new ContentValues();

						values.put("date", date);
						values.put("latitude", locationLat);
						values.put("longitude", locationLong);
						values.put("type", locationType);
						values.put("provider", locationProvider);
						values.put("confidence", String.valueOf(currentConfidence));

						// A null where clause writes to every row, once per row read.
						myDataBase.update("cachedlocationdata", values, null, null);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

			else{

				// Inserting First time object into location DB.
				try{
					addNewCachedLocationData(date, locationLat, locationLong, locationType, currentConfidence, locationProvider);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	/**
	 * Confidence is stored as text, so 0.9f becomes "0.9". There are no issync or timestamp
	 * columns.
	 */
	public long addNewCachedLocationData(long date, String locationLat, String locationLong, String locationType, float currentConfidence, String locationProvider) {
		ContentValues values = new ContentValues();
		long insertId=0l;

		values.put("date", date);
		values.put("latitude", locationLat);
		values.put("longitude", locationLong);
		values.put("type", locationType);
		values.put("provider", locationProvider);
		values.put("confidence", String.valueOf(currentConfidence));
		insertId= myDataBase.insert("cachedlocationdata", null, values);
		values.clear();
		return insertId;

	}

	public ArrayList<DBFunc> getCachedLocationData()
	{
		ArrayList<DBFunc> location = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("cachedlocationdata", DataStoreHandler.allCachedLocationColumns, null, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc locationData = cursorToCachedLocationHistory(cursor);
						location.add(locationData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return location;
	}

	/**
	 * Position 6 holds the confidence string written by the insert and update paths.
	 */
	private DBFunc cursorToCachedLocationHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setLocationLat(cursor.getString(2));
		item.setLocationLong(cursor.getString(3));
		item.setLocationType(cursor.getString(4));
		item.setLocationProvider(cursor.getString(5));
		item.setLocationConfidence(cursor.getString(6));
		return item;
	}

	/**
	 *  INTEREST DATA CRUD
	 */

	public void updateInterestData(Context context, long date, String interestData, float currentConfidence,long timestamp) {

		if(myDataBase!=null)
		{
			// Interest data is kept as one overwritten record: existing rows all take the new
			// value, and an empty table gets its first row.
			ArrayList<DBFunc> _data = getInterestData();

			if(_data.size() >0){

				for(DBFunc dbFunc: _data){
					try {
						ContentValues values = new ContentValues();

						values.put("date", date);
						values.put("interestdata", interestData);
						values.put("interestconfidence", String.valueOf(currentConfidence));
						values.put("issync", false);
						values.put("timestamp_epoch", timestamp);

						// A null where clause writes to every row, and issync returns to false.
						myDataBase.update("interestdata", values, null, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			else{

				// Inserting First time object into interest DB.
				try{
					addNewInterestData(date, interestData, currentConfidence,timestamp);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}

	/**
	 *  PEDOMETER DATA CRUD
	 */

	public void updatePedometerData(Context context, long date, int stepCount ){

		if(myDataBase!=null)
		{
			// Keeps one running total per date. Incoming steps are added to the stored count, and
			// calories grow by 0.045 per incoming step.
			ArrayList<DBFunc> _data = getPedometerHistory(date);

			if(_data.size() >0){

				for(DBFunc dbFunc: _data){
					try {
						int _stepCount = dbFunc.getStepCount();
						Double _calories = Double.parseDouble((dbFunc.getCalories()));
						// Only the new steps add calories, on top of the stored calories. Stored
						// 200 steps and "9.0" calories plus 100 new steps gives 300 steps and
						// about 13.5 calories.
						float tempcal = (float) ((stepCount*0.045f)+_calories);
						int tempcount = _stepCount + stepCount;
						ContentValues values = new ContentValues();
						values.put("date", date);
						values.put("value", tempcount);
						values.put("calories", String.valueOf(tempcal));

						// The date is quoted here, while the filter in getPedometerHistory leaves
						// it unquoted.
						String whereClause = "date = '" + date + "'";

						myDataBase.update("pedometerhistory", values, whereClause, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			else{

				// No record for this date yet, inserting a new day object into pedometer DB.
				float stepCalories = stepCount*0.045f;
				try{
					// First record for this date: 1000 steps stores about "45.0" calories.
					addNewPedometerData(date, stepCount, String.valueOf(stepCalories));
				}catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}

	}


	/**
	 * deletes the current activity record with the given id.
	 */
	public void deleteData(DBFunc comment) {
		// Only the id of the passed object is used; every other field is ignored.
		long id = comment.getId();
		if (myDataBase != null) {
			// Removes a row from userdata, the current-activity table, not from userhistory.
			myDataBase.delete("userdata", "_id = " + id, null);
		}
	}


	/**
	 * Reads userhistory for one date across all types. The varargs overload instead reads
	 * userdata.
	 */
	public ArrayList<DBFunc> getDayHistory(long date)
	{
		// Returns all activity data for the particular day.
		ArrayList<DBFunc> history = new ArrayList<DBFunc>();
		String strFilter = "";

		// The date is concatenated into the SQL text rather than bound as an argument.
		strFilter = "date="+date;
		if(myDataBase!=null)
		{

			Cursor cursor = myDataBase.query("userhistory", DataStoreHandler.allHActivityColumns, strFilter, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc historyData = cursorToActivityHistory(cursor);
						history.add(historyData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return history;
	}


	/**
	 * Reads userdata rows for one date whose type is any of the given values, mapping them with
	 * cursorToActivityCurrent so confidence is included.
	 */
	public ArrayList<DBFunc> getDayHistory(long date,int... activityTypes)
	{
		// Returns all activity data for the particular day.
		ArrayList<DBFunc> history = new ArrayList<DBFunc>();
		String strFilter = "";

		StringBuilder strFiltersb = new StringBuilder();

		// Each type adds one equality term followed by " or ".
		for (int i = 0; i < activityTypes.length; i++) {

			strFiltersb.append("activitytype="+activityTypes[i]);
			strFiltersb.append(" or ");
		}
		// The loop leaves a trailing " or "; this strips from the last "or" to the end. With no
		// types given there is no "or", lastIndexOf returns -1 and replace throws
		// StringIndexOutOfBoundsException. Example: types 1 and 3 give "(activitytype=1 or
		// activitytype=3 ) and date=D".
		strFiltersb.replace(strFiltersb.lastIndexOf("or"), strFiltersb.length(), "");
		strFiltersb.trimToSize();

		strFilter = strFiltersb.toString();
		// The OR'd types are grouped, so the date applies to every type.
		strFilter= "(" + strFilter +") and date="+date;
		// Collapses runs of whitespace so the spacing left by the trim step becomes single spaces.
		strFilter = strFilter.replaceAll("\\s+"," ");

		if(myDataBase!=null)
		{

			Cursor cursor = myDataBase.query("userdata", DataStoreHandler.allCActivityColumns, strFilter, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc historyData = cursorToActivityCurrent(cursor);
						history.add(historyData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return history;
	}



	/**
	 * moveToFirst's result is not checked. On an empty cursor isAfterLast is already true, so the
	 * loop does not run and an empty list is returned.
	 */
	public ArrayList<DBFunc> getDemographicsCacheData()
	{
		ArrayList<DBFunc> demographics = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("cacheddemographisdata", DataStoreHandler.allDemographicsCacheColumns	, null, null, null, null, null);
			try{
				if (cursor != null) {


					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						DBFunc demographicsData = cursorToDemographicsCacheHistory(cursor);
						demographics.add(demographicsData);
						cursor.moveToNext();
					}
					// The cursor is closed inside the try. An exception is printed, and the list
					// built so far is returned.
					cursor.close();
				}

			}catch(Exception s){
				s.printStackTrace();
			}

		}

		return demographics;
	}

	/**
	 * Returns every gender row, one per source type as kept by updateGenderData.
	 */
	public ArrayList<DBFunc> getGenderData()
	{
		ArrayList<DBFunc> gender = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("genderdata", DataStoreHandler.allGenderColumns	, null, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc genderData = cursorToGenderHistory(cursor);
						gender.add(genderData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return gender;
	}

	/**
	 * Returns every height row, one per source type as kept by updateHeightData.
	 */
	public ArrayList<DBFunc> getHeightData()
	{
		ArrayList<DBFunc> height = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("heightdata", DataStoreHandler.allHeightColumns	, null, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc heightData = cursorToHeightHistory(cursor);
						height.add(heightData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return height;
	}

	/**
	 * Same unchecked moveToFirst pattern as the demographics read; an empty table yields an empty
	 * list.
	 */
	public ArrayList<DBFunc> getWeightData()
	{
		ArrayList<DBFunc> weight = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("weightdata", DataStoreHandler.allWeightColumns	, null, null, null, null, null);

			try{
				if (cursor != null) {


					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						DBFunc weightData = cursorToWeightHistory(cursor);
						weight.add(weightData);
						cursor.moveToNext();
					}
					cursor.close();
				}

			}catch(Exception s){
				s.printStackTrace();
			}

		}

		return weight;
	}

	/**
	 * Returns all interest rows. The update path keeps them identical.
	 */
	public ArrayList<DBFunc> getInterestData()
	{
		ArrayList<DBFunc> interest = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("interestdata", DataStoreHandler.allInterestColumns	, null, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc interestData = cursorToInterestHistory(cursor);
						interest.add(interestData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return interest;
	}


	/**
	 * Returns every userdata row. updateActivityData uses the size to choose between update and
	 * insert.
	 */
	public ArrayList<DBFunc> getActivityCData()
	{
		// Returns all current activity data.
		ArrayList<DBFunc> activity = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("userdata", DataStoreHandler.allCActivityColumns, null, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc activityData = cursorToActivityCurrent(cursor);
						activity.add(activityData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return activity;
	}

	/**
	 * Returns the userhistory rows for one date and one type value. updateActivityData adds to
	 * these.
	 */
	public ArrayList<DBFunc> getActivityCDataHistory(long forDate,int forActivity)
	{
		// Returns the activity history for the given day and activity type.
		ArrayList<DBFunc> activity = new ArrayList<DBFunc>();
		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("userhistory", DataStoreHandler.allHActivityColumns,
					"date = "+forDate +" AND activitytype = "+forActivity , null, null, null,null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc activityData = cursorToActivityHistory(cursor);
						activity.add(activityData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return activity;
	}

	/**
	 * Returns userhistory rows over a date range, limited to the given activity types.
	 */
	public ArrayList<DBFunc> getActivityDataHistory(long fromDate,long toDate, int...forActivity)
	{
		// Returns all activity data within a given from and to date for a particular type of activity
		ArrayList<DBFunc> activity = new ArrayList<DBFunc>();

		// Builds the IN list from the given types, with each value quoted and listed once in enum
		// ordinal order.
		String tmpFilter = getDataHistoryTmpFilter(forActivity);
		String strFilter = "";
		// Equal dates use a plain equality. Otherwise BETWEEN includes both ends, so fromDate 10
		// and toDate 12 match 10, 11 and 12.
		if(fromDate==toDate)
			strFilter =  "date = "+fromDate + " AND activitytype IN (" +tmpFilter +")";
		else
			strFilter =  "date BETWEEN "+fromDate +" AND "+ toDate + " AND activitytype IN (" +tmpFilter +")";

		if(myDataBase!=null)
		{
			Cursor cursor = myDataBase.query("userhistory", DataStoreHandler.allHActivityColumns, strFilter, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc activityData = cursorToActivityHistory(cursor);
						activity.add(activityData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return activity;
	}



	/**
	 * Maps each requested type to a quoted value in a slot indexed by that type's ordinal. Repeats
	 * overwrite the same slot, so duplicates collapse, and the output order follows the enum
	 * rather than the arguments.
	 */
	public String getDataHistoryTmpFilter(int...forActivity)
	{

		// Helper Function for filtering activity history data according to particular type.
		String[] tmpFilter = new String[ActivityTypeInt.values().length-1];
		// Slots start as the "" literal, so csvParse drops every type that was not requested.
		for (int a = 0; a < tmpFilter.length; a++) {
			tmpFilter[a] = "";
		}

		// Each requested value is compared with all six known constants. Values that match none
		// leave every slot empty.
		for (int item : forActivity) {
			if(item == ActivityTypeInt.StandingActivity.getActivityValue())
				tmpFilter[ActivityTypeInt.StandingActivity.ordinal()] = "'" + ActivityTypeInt.StandingActivity.getActivityValue() + "'"
						;
			if(item == ActivityTypeInt.WalkingActivity.getActivityValue())
				tmpFilter[ActivityTypeInt.WalkingActivity.ordinal()] = "'" + ActivityTypeInt.WalkingActivity.getActivityValue() + "'"
						;
			if(item == ActivityTypeInt.RunningActivity.getActivityValue())
				tmpFilter[ActivityTypeInt.RunningActivity.ordinal()] = "'" + ActivityTypeInt.RunningActivity.getActivityValue() + "'"
						;
			if(item == ActivityTypeInt.SittingActivity.getActivityValue())
				tmpFilter[ActivityTypeInt.SittingActivity.ordinal()] = "'" + ActivityTypeInt.SittingActivity.getActivityValue() + "'"
						;
			if(item == ActivityTypeInt.SleepingActivity.getActivityValue())
				tmpFilter[ActivityTypeInt.SleepingActivity.ordinal()] = "'" + ActivityTypeInt.SleepingActivity.getActivityValue() + "'"
						;
			if(item == ActivityTypeInt.VehicleActivity.getActivityValue())
				tmpFilter[ActivityTypeInt.VehicleActivity.ordinal()] = "'" + ActivityTypeInt.VehicleActivity.getActivityValue() + "'"
						;
		}


		// Joins the filled slots into the comma-separated list used inside IN (...).
		String csvParsed = csvParse(tmpFilter);
		return csvParsed;
	}

	/**
	 * Returns the pedometer rows for exactly one date. updatePedometerData uses these to choose
	 * between adding and inserting.
	 */
	public ArrayList<DBFunc> getPedometerHistory(long forDate) {

		// Returns the pedometer records for the given date.
		ArrayList<DBFunc> pedometeractivity = new ArrayList<DBFunc>();
		if (myDataBase != null) {

			Cursor cursor = myDataBase.query("pedometerhistory", DataStoreHandler.allPedometerColumns,
					"date = " + forDate, null, null, null, null);

			try{
				if (cursor != null) {


					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						DBFunc pedometerData = cursorToPedometerHistory(cursor);
						pedometeractivity.add(pedometerData);
						cursor.moveToNext();
					}
					cursor.close();
				}

			}catch(Exception s){
				s.printStackTrace();
			}

		}

		return pedometeractivity;
	}

	/**
	 * Returns pedometer rows between two dates, including both ends.
	 */
	public ArrayList<DBFunc> getPedometerHistory(long fromDate, long toDate) {

		// Returns the pedometer records between the given dates.
		ArrayList<DBFunc> pedometeractivity = new ArrayList<DBFunc>();

		String whereClause = "date BETWEEN "+fromDate+" AND "+toDate;


		if (myDataBase != null) {

			Cursor cursor = myDataBase.query("pedometerhistory", DataStoreHandler.allPedometerColumns, whereClause, null, null, null, null);

			try{
				if (cursor != null) {


					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						DBFunc pedometerData = cursorToPedometerHistory(cursor);
						pedometeractivity.add(pedometerData);
						cursor.moveToNext();
					}
					cursor.close();
				}

			}catch(Exception s){
				s.printStackTrace();
			}

		}

		return pedometeractivity;
	}

	/**
	 * Joins the array elements with commas after skipping empty entries: ["a", "", "b"] gives
	 * "a,b", and an all-empty array gives "".
	 */
	public String csvParse(String[] stringArr)
	{
		StringBuilder result = new StringBuilder();

		for (String part : stringArr) {
			// != compares references. Elements holding the "" literal, as
			// getDataHistoryTmpFilter's initial slots do, are that same object and are skipped.
			if (part != "") {
				result.append(part);
				result.append(",");
			}
		}
		// Drops the trailing comma left by the loop.
		return result.length() > 0 ? result.substring(0, result.length() - 1) : "";
	}


	/**
	 * Compares the name with each constant's toString(), ignoring case, and returns that
	 * constant's value. A name matching none yields 0, and a null name throws
	 * NullPointerException.
	 */
	private int getActivityIntVal(String activitytype)
	{
		//Convert from string to int activity type
		int _activityType = 0;

		if (activitytype.equalsIgnoreCase(ActivityTypeInt.StandingActivity.toString())) {
			_activityType = ActivityTypeInt.StandingActivity.getActivityValue();
		} else if (activitytype.equalsIgnoreCase(ActivityTypeInt.WalkingActivity.toString())) {
			_activityType = ActivityTypeInt.WalkingActivity.getActivityValue();
		} else if (activitytype.equalsIgnoreCase(ActivityTypeInt.RunningActivity.toString())) {
			_activityType = ActivityTypeInt.RunningActivity.getActivityValue();
		} else if (activitytype.equalsIgnoreCase(ActivityTypeInt.SittingActivity.toString())) {
			_activityType = ActivityTypeInt.SittingActivity.getActivityValue();
		} else if (activitytype.equalsIgnoreCase(ActivityTypeInt.SleepingActivity.toString())) {
			_activityType = ActivityTypeInt.SleepingActivity.getActivityValue();
		} else if (activitytype.equalsIgnoreCase(ActivityTypeInt.VehicleActivity.toString())) {
			_activityType = ActivityTypeInt.VehicleActivity.getActivityValue();
		}

		return _activityType;
	}

	/**
	 * Returns today's userdata rows whose issync is still 0, for the caller to send before calling
	 * updateSyncStatus.
	 */
	public ArrayList<DBFunc> getActivityDataNotSynched() {

		// Returns the current activity data for the current date which is not yet synced.
		ArrayList<DBFunc> history = new ArrayList<DBFunc>();
		String strFilter = "";

		// The day comes from helperwrapper.helpers.getCurrentDateEpoch(). Rows written with issync
		// false are stored as 0, which this filter matches.
		strFilter = "issync=0 and date="+String.valueOf(helperwrapper.helpers.getCurrentDateEpoch());


		if (myDataBase != null) {

			Cursor cursor = myDataBase.query("userdata", DataStoreHandler.allCActivityColumns, strFilter, null, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						DBFunc historyData = cursorToActivityCurrent(cursor);
						history.add(historyData);
						cursor.moveToNext();
					}
				}

			}

			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

		}

		return history;
	}


	public void updateSyncStatus() {
		// Marks all activity history and current records as synced.

		ContentValues values = new ContentValues();
		// Only userhistory and userdata change. Gender, height, weight, interest and location rows
		// keep their issync value.
		values.put("issync", true);


		// An empty where clause marks every row as synced, not only the ones just sent.
		myDataBase.update("userhistory", values, "", null);
		myDataBase.update("userdata", values, "", null);


	}


	/**
	 * Position 2 is the integer step count and position 3 the calories string.
	 */
	private DBFunc cursorToPedometerHistory(Cursor cursor) {
		// Returns the DBFunc object from the cursor object passed which represents the Pedometer Table record.
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setStepCount(cursor.getInt(2));
		item.setCalories(cursor.getString(3));

		return item;
	}

	/**
	 * Positions follow allHActivityColumns: _id, date, type, duration, calories, timestamp,
	 * issync.
	 */
	private DBFunc cursorToActivityHistory(Cursor cursor) {
		// Returns the DBFunc object from the cursor object passed which represents the Day Activity History Table record.
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setActivityType(cursor.getInt(2));
		item.setDuration(cursor.getString(3));
		item.setCalories(cursor.getString(4));
		item.setTimestamp(cursor.getLong(5));
		item.setIsSync(cursor.getLong(6));
		return item;
	}

	private DBFunc cursorToActivityCurrent(Cursor cursor) {
		// Returns the DBFunc object from the cursor object passed which represents the Current Day Activity Table record.
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setActivityType(cursor.getInt(2));
		item.setDuration(cursor.getString(3));
		item.setCalories(cursor.getString(4));
		item.setTimestamp(cursor.getLong(5));
		// Position 7 holds confidence. Position 6 is not read, so isSync stays unset on
		// current-activity objects.
		item.setConfidence(cursor.getFloat(7));
		return item;
	}

	/**
	 * Position 4 is not read, and timestamp comes from position 5.
	 */
	private DBFunc cursorToInterestHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setInterestData(cursor.getString(2));
		item.setInterestConfidence(cursor.getString(3));
		item.setTimestamp(cursor.getLong(5));
		return item;
	}

	/**
	 * Issync is at position 5, before the timestamp. The update and insert paths do not depend on
	 * this order because they write by name.
	 */
	private DBFunc cursorToWeightHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setWeightSourceType(cursor.getString(2));
		item.setWeightType(cursor.getString(3));
		item.setWeightConfidence(cursor.getString(4));
		item.setIsSync(cursor.getLong(5));
		item.setTimestamp(cursor.getLong(6));
		return item;
	}

	private DBFunc cursorToHeightHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setHeightSourceType(cursor.getString(2));
		item.setHeightType(cursor.getString(3));
		item.setHeightConfidence(cursor.getString(4));
		item.setIsSync(cursor.getLong(5));
		item.setTimestamp(cursor.getLong(6));
		return item;
	}

	/**
	 * Cache rows carry no date, so positions 1 to 3 are type, value and confidence.
	 */
	private DBFunc cursorToDemographicsCacheHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDemographicsType(cursor.getString(1));
		item.setDemographicsValue(cursor.getString(2));
		item.setDemographicsConfidence(cursor.getString(3));

		return item;
	}


	private DBFunc cursorToGenderHistory(Cursor cursor) {
		DBFunc item = new DBFunc();
		item.setId(cursor.getInt(0));
		item.setDate(cursor.getLong(1));
		item.setGenderSourceType(cursor.getString(2));
		item.setGenderType(cursor.getString(3));
		item.setGenderConfidence(cursor.getString(4));
		item.setIsSync(cursor.getLong(5));
		item.setTimestamp(cursor.getLong(6));
		return item;
	}

	/**
	 * CACHED RULE DATA 
	 */

	public long insertCacheRuleObject(DbCacheRuleObject obj) {
		// Column names are taken by index from allCacheRuleColumns. Index 0, the id column, is
		// left out, so the database supplies the row id.
		ContentValues values = new ContentValues();
		values.put(DataStoreHandler.allCacheRuleColumns[1], obj.getRuleId());
		values.put(DataStoreHandler.allCacheRuleColumns[2], obj.getRuleName());
		values.put(DataStoreHandler.allCacheRuleColumns[3], obj.getWhenStr());
		values.put(DataStoreHandler.allCacheRuleColumns[4], obj.getWhereStr());
		values.put(DataStoreHandler.allCacheRuleColumns[5], obj.getWhatStr());
		values.put(DataStoreHandler.allCacheRuleColumns[6], obj.getWhoStr());
		values.put(DataStoreHandler.allCacheRuleColumns[7], obj.getContent());
		values.put(DataStoreHandler.allCacheRuleColumns[8], obj.getCType());
		values.put(DataStoreHandler.allCacheRuleColumns[9], obj.getExpires());
		values.put(DataStoreHandler.allCacheRuleColumns[10], obj.getStarts());
		values.put(DataStoreHandler.allCacheRuleColumns[11], obj.getLastUsed());
		values.put(DataStoreHandler.allCacheRuleColumns[12], obj.getPType());
		// Returns the new row id, or -1 if the insert fails.
		long insertId = myDataBase.insert("cachedruledata", null, values);
		return insertId;
	}

	public int updateCacheRuleObject(DbCacheRuleObject obj) {
		ContentValues values = new ContentValues();
		values.put(DataStoreHandler.allCacheRuleColumns[1], obj.getRuleId());
		values.put(DataStoreHandler.allCacheRuleColumns[2], obj.getRuleName());
		values.put(DataStoreHandler.allCacheRuleColumns[3], obj.getWhenStr());
		values.put(DataStoreHandler.allCacheRuleColumns[4], obj.getWhereStr());
		values.put(DataStoreHandler.allCacheRuleColumns[5], obj.getWhatStr());
		values.put(DataStoreHandler.allCacheRuleColumns[6], obj.getWhoStr());
		values.put(DataStoreHandler.allCacheRuleColumns[7], obj.getContent());
		values.put(DataStoreHandler.allCacheRuleColumns[8], obj.getCType());
		values.put(DataStoreHandler.allCacheRuleColumns[9], obj.getExpires());
		values.put(DataStoreHandler.allCacheRuleColumns[10], obj.getStarts());
		values.put(DataStoreHandler.allCacheRuleColumns[11], obj.getLastUsed());
		values.put(DataStoreHandler.allCacheRuleColumns[12], obj.getPType());
		
		// Matches the row on column 0, the id column, equal to obj.getId(), and returns the number
		// of rows changed. A result of 0 means no row had that id.
		int updated = myDataBase.update("cachedruledata", values, DataStoreHandler.allCacheRuleColumns[0]+"="+obj.getId(), null);
		return updated;
	}

	public void deleteCacheRuleObject(DbCacheRuleObject object) {
		long id = object.getId();
		// Only the object's id selects the row to remove.
		myDataBase.delete("cachedruledata", "_id = " + id, null);
	}

	/**
	 * Reads every cached rule, in the order SQLite returns them, and maps each row with
	 * cursorToCacheRuleObject.
	 */
	public List<DbCacheRuleObject> getAllCacheRuleObject() {
		List<DbCacheRuleObject> dataArr = new ArrayList<DbCacheRuleObject>();

		Cursor cursor = myDataBase.query("cachedruledata", DataStoreHandler.allCacheRuleColumns, null, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					DbCacheRuleObject data = cursorToCacheRuleObject(cursor);
					dataArr.add(data);
					cursor.moveToNext();
				}
			}

		}

		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return dataArr;

	}
	/**
	 * Indexes 1 to 12 mirror the order used by the insert and update methods, so the three must
	 * change together with allCacheRuleColumns.
	 */
	private DbCacheRuleObject cursorToCacheRuleObject(Cursor cursor) {
		
		DbCacheRuleObject data = new DbCacheRuleObject();
		data.setId(cursor.getLong(0));
		data
		.setRuleId(cursor.getString(1));
		data.setRuleName(cursor.getString(2));
		data.setWhen(cursor.getString(3));
		data.setWhere(cursor.getString(4));
		data.setWhat(cursor.getString(5));
		data.setWho(cursor.getString(6));
		data.setContent(cursor.getString(7));
		data.setCType(cursor.getString(8));
		data.setExpires(cursor.getString(9));
		data.setStarts(cursor.getString(10));
		data.setLastUsed(cursor.getString(11));
		data.setPType(cursor.getString(12));	
		return data;
	}

}
