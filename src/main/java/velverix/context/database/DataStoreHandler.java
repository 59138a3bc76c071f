/*
 * Defines the schema of a local SQLite file holding sixteen tables: user activity, gender, height,
 * weight, interest, location, cached demographics and rules, pedometer, Wi-Fi and cell network
 * data. It creates that schema through Android's SQLiteOpenHelper. The public table names, column
 * names and per-table projection arrays are for other code to build queries and read cursors. The
 * private create strings are built from those same constants and run only by onCreate and
 * onUpgrade. Constructing the helper opens nothing. The framework calls onCreate the first time a
 * database is requested for a file that does not exist yet, and calls onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
package velverix.context.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds no state of its own beyond what SQLiteOpenHelper keeps. The helper caches the opened
 * database, so callers sharing one instance share one connection.
 */
public class DataStoreHandler extends SQLiteOpenHelper {
	
	/**
	 * Shared key column of every table. Declared "integer primary key autoincrement", it aliases
	 * the SQLite rowid, and values of deleted rows are never handed out again. Android's
	 * CursorAdapter requires a column with exactly this name.
	 */
	public static final String COLUMN_ID = "_id";
	
	/* The current activity table - current activity database */
	public static final String TABLE_ACTIVITYCURRENT = "userdata"; 
	
	public static final String COLUMN_CACTIVITY_DATE = "date";
	public static final String COLUMN_CACTIVITY_TYPE = "activitytype";
	/**
	 * Duration and calories are declared text, while date and type are integer. Numbers written
	 * here are therefore stored as strings under SQLite's text affinity, and readers must parse
	 * them back.
	 */
	public static final String COLUMN_CACTIVITY_DURATION = "duration";
	public static final String COLUMN_CACTIVITY_CALORIES = "calories";
	/**
	 * Several tables reuse the same strings "date", "issync" and "timestamp_epoch" under
	 * differently prefixed constants. Editing one constant renames the column only in the table
	 * whose create statement uses it.
	 */
	public static final String COLUMN_CACTIVITY_TIMESTAMP = "timestamp_epoch";	
	public static final String COLUMN_CACTIVITY_ISSYNC = "issync";
	public static final String COLUMN_CACTIVITY_CONFIDENCE = "confidence";
	
	/**
	 * Lists the columns in the same order as the create statement. A cursor from a query using
	 * this projection can be read by fixed index: 0 is _id, 5 is timestamp_epoch, 6 is issync and
	 * 7 is confidence.
	 */
	public static final String[] allCActivityColumns = { COLUMN_ID, 
		COLUMN_CACTIVITY_DATE, COLUMN_CACTIVITY_TYPE, COLUMN_CACTIVITY_DURATION, COLUMN_CACTIVITY_CALORIES, 
		COLUMN_CACTIVITY_TIMESTAMP, COLUMN_CACTIVITY_ISSYNC, COLUMN_CACTIVITY_CONFIDENCE};
	
	
	/* Historical activity table - historical activity database */
	public static final String TABLE_ACTIVITYHISTORY = "userhistory";
	
	/**
	 * Same column strings as the current activity table, but with no confidence column.
	 * allHActivityColumns therefore has seven entries, ending with issync at index 6.
	 */
	public static final String COLUMN_HACTIVITY_DATE = "date";
	public static final String COLUMN_HACTIVITY_TYPE = "activitytype";
	public static final String COLUMN_HACTIVITY_DURATION = "duration";
	public static final String COLUMN_HACTIVITY_CALORIES = "calories";
	public static final String COLUMN_HACTIVITY_TIMESTAMP = "timestamp_epoch";	
	public static final String COLUMN_HACTIVITY_ISSYNC = "issync";
	
	public static final String[] allHActivityColumns = { COLUMN_ID, 
		COLUMN_HACTIVITY_DATE, COLUMN_HACTIVITY_TYPE, COLUMN_HACTIVITY_DURATION, COLUMN_HACTIVITY_CALORIES, 
		COLUMN_HACTIVITY_TIMESTAMP, COLUMN_HACTIVITY_ISSYNC };
	
	/* The user's gender table - current gender database*/
	public static final String TABLE_GENDER = "genderdata";
	
	public static final String COLUMN_GENDER_DATE = "date";
	public static final String COLUMN_GENDERSOURCE_TYPE = "gendersourcetype";
	public static final String COLUMN_GENDER_TYPE = "gendertype";
	public static final String COLUMN_GENDER_CONFIDENCE = "genderconfidence";
	public static final String COLUMN_GENDER_ISSYNC = "issync";
	public static final String COLUMN_GENDER_TIMESTAMP = "timestamp_epoch";

	/**
	 * Here issync sits at index 5 and timestamp_epoch at index 6, the reverse of the activity
	 * arrays (5 and 6 swapped). Index-based readers must use the array of the table they query,
	 * not reuse offsets from another table.
	 */
	public static final String[] allGenderColumns = { COLUMN_ID,
			COLUMN_GENDER_DATE, COLUMN_GENDERSOURCE_TYPE, COLUMN_GENDER_TYPE,
			COLUMN_GENDER_CONFIDENCE, COLUMN_GENDER_ISSYNC,	COLUMN_GENDER_TIMESTAMP};
	
	/* The user's height table - current height database*/
	public static final String TABLE_HEIGHT = "heightdata";
	
	public static final String COLUMN_HEIGHT_DATE = "date";
	public static final String COLUMN_HEIGHTSOURCE_TYPE = "heightsourcetype";
	public static final String COLUMN_HEIGHT_TYPE = "heighttype";
	public static final String COLUMN_HEIGHT_CONFIDENCE = "heightconfidence";
	public static final String COLUMN_HEIGHT_ISSYNC = "issync";
	public static final String COLUMN_HEIGHT_TIMESTAMP = "timestamp_epoch";

	public static final String[] allHeightColumns = { COLUMN_ID,
			COLUMN_HEIGHT_DATE, COLUMN_HEIGHTSOURCE_TYPE, COLUMN_HEIGHT_TYPE,
			COLUMN_HEIGHT_CONFIDENCE, COLUMN_HEIGHT_ISSYNC,	COLUMN_HEIGHT_TIMESTAMP};
	
	/* The user's weight table - current weight database*/
	public static final String TABLE_WEIGHT = "weightdata";
	
	public static final String COLUMN_WEIGHT_DATE = "date";
	public static final String COLUMN_WEIGHTSOURCE_TYPE = "weightsourcetype";
	public static final String COLUMN_WEIGHT_TYPE = "weighttype";
	public static final String COLUMN_WEIGHT_CONFIDENCE = "weightconfidence";
	public static final String COLUMN_WEIGHT_ISSYNC = "issync";
	public static final String COLUMN_WEIGHT_TIMESTAMP = "timestamp_epoch";

	public static final String[] allWeightColumns = { COLUMN_ID,
			COLUMN_WEIGHT_DATE, COLUMN_WEIGHTSOURCE_TYPE, COLUMN_WEIGHT_TYPE,
			COLUMN_WEIGHT_CONFIDENCE, COLUMN_WEIGHT_ISSYNC,	COLUMN_WEIGHT_TIMESTAMP};
	
	/* The user interest table - current interest data database */
	public static final String TABLE_INTEREST =  "interestdata";
	
	public static final String COLUMN_INTEREST_DATE = "date";
	/**
	 * The column string equals the table name "interestdata". SQLite keeps table and column names
	 * apart, so the create statement accepts it.
	 */
	public static final String COLUMN_INTEREST_DATA = "interestdata";
	public static final String COLUMN_INTEREST_CONFIDENCE = "interestconfidence";
	public static final String COLUMN_INTEREST_ISSYNC = "issync";
	public static final String COLUMN_INTEREST_TIMESTAMP = "timestamp_epoch";
	
	public static final String[] allInterestColumns = { COLUMN_ID,
		COLUMN_INTEREST_DATE, COLUMN_INTEREST_DATA, COLUMN_INTEREST_CONFIDENCE, COLUMN_INTEREST_ISSYNC,
		COLUMN_INTEREST_TIMESTAMP };
	
	/* The Current user's location table - current location database */
	public static final String TABLE_CURRENT_LOCATION = "currentlocationdata";
	
	public static final String COLUMN_CURRENT_LOCATION_DATE = "date";
	public static final String COLUMN_CURRENT_LOCATION_LAT = "latitude";
	public static final String COLUMN_CURRENT_LOCATION_LONG = "longitude";
	public static final String COLUMN_CURRENT_LOCATION_TYPE = "type";
	public static final String COLUMN_CURRENT_LOCATION_PROVIDER = "provider";
	public static final String COLUMN_CURRENT_LOCATION_ISSYNC = "issync";
	public static final String COLUMN_CURRENT_LOCATION_TIMESTAMP = "timestamp_epoch";
	
	public static final String[] allCurrentLocationColumns = { COLUMN_ID,
			COLUMN_CURRENT_LOCATION_DATE, COLUMN_CURRENT_LOCATION_LAT, COLUMN_CURRENT_LOCATION_LONG, 
			COLUMN_CURRENT_LOCATION_TYPE, COLUMN_CURRENT_LOCATION_PROVIDER, COLUMN_CURRENT_LOCATION_ISSYNC,
			COLUMN_CURRENT_LOCATION_TIMESTAMP};
	
	/* The Frequently used location table - frequent location database*/
	public static final String TABLE_FREQ_LOCATION = "freqlocationdata";
	
	public static final String COLUMN_FREQ_LOCATION_DATE = "date";
	public static final String COLUMN_FREQ_LOCATION_LAT = "latitude";
	public static final String COLUMN_FREQ_LOCATION_LONG = "longitude";
	public static final String COLUMN_FREQ_LOCATION_TYPE = "type";
	public static final String COLUMN_FREQ_LOCATION_PROVIDER = "provider";

	
	/**
	 * This table has neither issync nor timestamp_epoch, so the projection has six entries: _id,
	 * date, latitude, longitude, type, provider.
	 */
	public static final String[] allFreqLocationColumns = { COLUMN_ID, 
			COLUMN_FREQ_LOCATION_DATE, COLUMN_FREQ_LOCATION_LAT, COLUMN_FREQ_LOCATION_LONG, 
			COLUMN_FREQ_LOCATION_TYPE, COLUMN_FREQ_LOCATION_PROVIDER };
	
	/* The Current cached user's location table - cached location database */
	public static final String TABLE_CACHED_LOCATION = "cachedlocationdata";
	
	public static final String COLUMN_CACHED_LOCATION_DATE = "date";
	public static final String COLUMN_CACHED_LOCATION_LAT = "latitude";
	public static final String COLUMN_CACHED_LOCATION_LONG = "longitude";
	public static final String COLUMN_CACHED_LOCATION_TYPE = "type";
	public static final String COLUMN_CACHED_LOCATION_PROVIDER = "provider";
	public static final String COLUMN_CACHED_LOCATION_CONFIDENCE = "confidence";
	
	public static final String[] allCachedLocationColumns = { COLUMN_ID,
			COLUMN_CACHED_LOCATION_DATE, COLUMN_CACHED_LOCATION_LAT, COLUMN_CACHED_LOCATION_LONG, 
			COLUMN_CACHED_LOCATION_TYPE, COLUMN_CACHED_LOCATION_PROVIDER, COLUMN_CACHED_LOCATION_CONFIDENCE };
	
	/* The Current user's demographics cache table - cached demographics database */
	public static final String TABLE_CACHED_DEMOGRAPHICS = "cacheddemographisdata";
	
	public static final String COLUMN_DEMOGRAPHICSCACHE_TYPE = "type";
	public static final String COLUMN_DEMOGRAPHICSCACHE_VALUE = "value";
	public static final String COLUMN_DEMOGRAPHICSCACHE_CONFIDENCE = "confidence";
	
	/**
	 * The trailing comma after the last element is legal in a Java array initializer and adds no
	 * element. The array has four entries.
	 */
	public static final String[] allDemographicsCacheColumns = { COLUMN_ID,
			COLUMN_DEMOGRAPHICSCACHE_TYPE, COLUMN_DEMOGRAPHICSCACHE_VALUE, COLUMN_DEMOGRAPHICSCACHE_CONFIDENCE,};
	
	/* The Current user's rules cache table - cached rules database*/
	public static final String TABLE_CACHED_RULES = "cachedruledata";

	/**
	 * ruleid is a text column separate from _id. _id is the row key SQLite assigns, while ruleid
	 * holds whatever string the inserting code supplies, and nothing here makes it unique.
	 */
	public static final String COLUMN_CACHED_RULE_ID = "ruleid";
	public static final String COLUMN_CACHED_RULE_NAME = "name";
	public static final String COLUMN_CACHED_RULE_WHEN = "whenstr";
	public static final String COLUMN_CACHED_RULE_WHERE = "wherestr";
	public static final String COLUMN_CACHED_RULE_WHAT = "whatstr";
	public static final String COLUMN_CACHED_RULE_WHO = "whostr";
	public static final String COLUMN_CACHED_RULE_CONTENT = "content";
	public static final String COLUMN_CACHED_RULE_PTYPE = "pushtype";
	public static final String COLUMN_CACHED_RULE_CTYPE = "contenttype";
	public static final String COLUMN_CACHED_RULE_EXPIRES = "expires";
	public static final String COLUMN_CACHED_RULE_STARTS = "starting";
	public static final String COLUMN_CACHED_RULE_LASTUSED = "lastused";
	
	/**
	 * pushtype is placed last at index 12, matching both its position at the end of the create
	 * statement and where onUpgrade's ALTER TABLE appends it. Fresh and upgraded files therefore
	 * give the same cursor layout.
	 */
	public static final String[] allCacheRuleColumns = { COLUMN_ID,
			COLUMN_CACHED_RULE_ID, COLUMN_CACHED_RULE_NAME, COLUMN_CACHED_RULE_WHEN, 
			COLUMN_CACHED_RULE_WHERE, COLUMN_CACHED_RULE_WHAT, COLUMN_CACHED_RULE_WHO,
			COLUMN_CACHED_RULE_CONTENT, COLUMN_CACHED_RULE_CTYPE, COLUMN_CACHED_RULE_EXPIRES,
			COLUMN_CACHED_RULE_STARTS, COLUMN_CACHED_RULE_LASTUSED, COLUMN_CACHED_RULE_PTYPE};
	
	/* The user's pedometer data */
	public static final String TABLE_PEDOMETER = "pedometerhistory"; /* The pedometer data table - pedometer data database*/

	public static final String COLUMN_PEDOMETER_DATE = "date";
	public static final String COLUMN_PEDOMETER_VALUE = "value";
	public static final String COLUMN_PEDOMETER_CALORIES = "calories";

	public static final String[] allPedometerColumns = { COLUMN_ID,
			COLUMN_PEDOMETER_DATE, COLUMN_PEDOMETER_VALUE,
			COLUMN_PEDOMETER_CALORIES };

	/* The Current user's network data */
	public static final String TABLE_CURRENT_NETWORKDATA = "currentnetworkdata";
	
	public static final String COLUMN_CURRENT_NETWORK_DATA_MCC = "mcc";
	public static final String COLUMN_CURRENT_NETWORK_DATA_MNC = "mnc";
	public static final String COLUMN_CURRENT_NETWORK_DATA_LAC = "lac";
	public static final String COLUMN_CURRENT_NETWORK_DATA_CID = "cid";
	public static final String COLUMN_CURRENT_NETWORK_DATA_SIGNAL = "signal";
	public static final String COLUMN_CURRENT_NETWORK_DATA_IMSI = "imsi";
	public static final String COLUMN_CURRENT_NETWORK_DATA_OPNAME = "operatorname";
	public static final String COLUMN_CURRENT_NETWORK_DATA_NTYPE = "networktype";
	public static final String COLUMN_CURRENT_NETWORK_DATA_TIMESTAMP = "timestamp_epoch";
	
	/**
	 * Nine entries in create-statement order, from _id at index 0 to networktype at index 8.
	 */
	public static final String[] allCurrentNetworkDataColumns = { COLUMN_ID,
			COLUMN_CURRENT_NETWORK_DATA_MCC, COLUMN_CURRENT_NETWORK_DATA_MNC, 
			COLUMN_CURRENT_NETWORK_DATA_LAC, COLUMN_CURRENT_NETWORK_DATA_CID, 
			COLUMN_CURRENT_NETWORK_DATA_SIGNAL, COLUMN_CURRENT_NETWORK_DATA_IMSI, 
			COLUMN_CURRENT_NETWORK_DATA_OPNAME, COLUMN_CURRENT_NETWORK_DATA_NTYPE };
	
	
	/* The most frequently used user's network data */
	public static final String TABLE_FREQ_NETWORKDATA = "frequentnetworkdata";
	
	public static final String COLUMN_FREQ_NETWORK_DATA_MCC = "mcc";
	public static final String COLUMN_FREQ_NETWORK_DATA_MNC = "mnc";
	public static final String COLUMN_FREQ_NETWORK_DATA_LAC = "lac";
	public static final String COLUMN_FREQ_NETWORK_DATA_CID = "cid";
	public static final String COLUMN_FREQ_NETWORK_DATA_TYPE = "type";
	
	public static final String[] allFrequentNetworkDataColumns = { COLUMN_ID,
			COLUMN_FREQ_NETWORK_DATA_MCC, COLUMN_FREQ_NETWORK_DATA_MNC, 
			COLUMN_FREQ_NETWORK_DATA_LAC, COLUMN_FREQ_NETWORK_DATA_CID,
			COLUMN_FREQ_NETWORK_DATA_TYPE };
	
	/* The Current user's Wifi data */
	public static final String TABLE_CURRENT_WIFIDATA = "currentwifidata";
	
	public static final String COLUMN_CURRENT_WIFI_DATA_SSID = "ssid";
	public static final String COLUMN_CURRENT_WIFI_DATA_BSSID = "bssid";
	public static final String COLUMN_CURRENT_WIFI_DATA_FREQ = "freq";
	public static final String COLUMN_CURRENT_WIFI_DATA_LEVEL = "level";
	public static final String COLUMN_CURRENT_WIFI_DATA_ISCONNECTED = "isconnected";
	public static final String COLUMN_CURRENT_WIFI_DATA_TIMESTAMP = "timestamp_epoch";
	
	/**
	 * Six entries in create-statement order, from _id at index 0 to isconnected at index 5.
	 */
	public static final String[] allCurrentWifiDataColumns = { COLUMN_ID,
			COLUMN_CURRENT_WIFI_DATA_SSID, COLUMN_CURRENT_WIFI_DATA_BSSID, 
			COLUMN_CURRENT_WIFI_DATA_FREQ, COLUMN_CURRENT_WIFI_DATA_LEVEL, 
			COLUMN_CURRENT_WIFI_DATA_ISCONNECTED };
	
	
	/* The most frequently used user's Wifi data */
	public static final String TABLE_FREQ_WIFIDATA = "frequentwifidata";
	
	public static final String COLUMN_FREQ_WIFI_DATA_BSSID = "bssid";
	public static final String COLUMN_FREQ_WIFI_DATA_TYPE = "type";
	
	public static final String[] allFrequentWifiDataColumns = { COLUMN_ID,
			COLUMN_FREQ_WIFI_DATA_BSSID, COLUMN_FREQ_WIFI_DATA_TYPE};
	
	/* The Database */
	private static final String DATABASE_NAME = "userdata.db";
	/**
	 * SQLiteOpenHelper stores this number in the file's user_version. Raising it makes the helper
	 * call onUpgrade with the stored and new numbers on the next open. Lowering it makes the
	 * default onDowngrade throw an SQLiteException.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every create statement uses plain "create table" with no "if not exists". Each one may only
	 * run against a file that lacks that table, which onCreate guarantees for a new file. The
	 * declared types are SQLite affinities, not constraints.
	 */
	private static final String DATABASE_CREATE_CACTIVITY_TBL = "create table "
			+ TABLE_ACTIVITYCURRENT + "(" 
			+ COLUMN_ID	+ " integer primary key autoincrement, " 
			+ COLUMN_CACTIVITY_DATE + " integer, "
			+ COLUMN_CACTIVITY_TYPE + " integer, " 
			+ COLUMN_CACTIVITY_DURATION + " text, "
			+ COLUMN_CACTIVITY_CALORIES + " text, "
			+ COLUMN_CACTIVITY_TIMESTAMP + " integer, " 
			+ COLUMN_CACTIVITY_ISSYNC + " integer, " 
			+ COLUMN_CACTIVITY_CONFIDENCE + " integer );";

	/**
	 * Mirrors the current activity table minus confidence, so rows can be copied column by column
	 * using the shared column strings.
	 */
	private static final String DATABASE_CREATE_HACTIVITY_TBL = "create table "
			+ TABLE_ACTIVITYHISTORY + "(" 
			+ COLUMN_ID	+ " integer primary key autoincrement, "
			+COLUMN_HACTIVITY_DATE + " integer, " 
			+ COLUMN_HACTIVITY_TYPE + " integer, "
			+ COLUMN_HACTIVITY_DURATION + " text, " 
			+ COLUMN_HACTIVITY_CALORIES + " text, " 
			+ COLUMN_HACTIVITY_TIMESTAMP + " integer, " 
			+ COLUMN_HACTIVITY_ISSYNC + " integer );";
	
	
	/* Creates the caches database */
	private static final String DATABASE_CREATE_CACHE_DEMOGRAPHICS_TBL = "create table "
			+ TABLE_CACHED_DEMOGRAPHICS + "(" 
			+ COLUMN_ID	+ " integer primary key autoincrement, "
			+ COLUMN_DEMOGRAPHICSCACHE_TYPE + " text, " 
			+ COLUMN_DEMOGRAPHICSCACHE_VALUE + " text, "
			+ COLUMN_DEMOGRAPHICSCACHE_CONFIDENCE + " integer );";
	
	/**
	 * Gender source and gender value are text, while confidence, issync and timestamp are integer.
	 */
	private static final String DATABASE_CREATE_GENDER_TBL = "create table "
			+ TABLE_GENDER + "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_GENDER_DATE + " integer, " 
			+ COLUMN_GENDERSOURCE_TYPE + " text, "
			+ COLUMN_GENDER_TYPE + " text, "
			+ COLUMN_GENDER_CONFIDENCE + " integer, " 
			+ COLUMN_GENDER_ISSYNC + " integer, "
			+ COLUMN_GENDER_TIMESTAMP + " integer );";
	
	private static final String DATABASE_CREATE_HEIGHT_TBL = "create table "
			+ TABLE_HEIGHT + "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_HEIGHT_DATE + " integer, " 
			+ COLUMN_HEIGHTSOURCE_TYPE + " text, "
			+ COLUMN_HEIGHT_TYPE + " text, "
			+ COLUMN_HEIGHT_CONFIDENCE + " integer, " 
			+ COLUMN_HEIGHT_ISSYNC + " integer, "
			+ COLUMN_HEIGHT_TIMESTAMP + " integer );";
	
	
	/**
	 * Built column for column like the height and gender tables; only the constant prefixes and
	 * table name differ.
	 */
	private static final String DATABASE_CREATE_WEIGHT_TBL = "create table "
			+ TABLE_WEIGHT + "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_WEIGHT_DATE + " integer, " 
			+ COLUMN_WEIGHTSOURCE_TYPE + " text, "
			+ COLUMN_WEIGHT_TYPE + " text, "
			+ COLUMN_WEIGHT_CONFIDENCE + " integer, " 
			+ COLUMN_WEIGHT_ISSYNC + " integer, "
			+ COLUMN_WEIGHT_TIMESTAMP + " integer );";
	
	/**
	 * Referenced by onCreate under exactly this constant name, which must stay in step if renamed.
	 */
	private static final String DATABASE_CREATE_INTETEST_TBL = "create table " 
			+ TABLE_INTEREST + "("
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_INTEREST_DATE + " integer, " 
			+ COLUMN_INTEREST_DATA + " text, "
			+ COLUMN_INTEREST_CONFIDENCE + " integer, "
			+ COLUMN_INTEREST_ISSYNC + " integer, "
			+ COLUMN_INTEREST_TIMESTAMP + " integer );";

	/**
	 * Latitude and longitude are declared text, so SQL comparisons on them are string comparisons
	 * unless cast. For example, '10.5' < '9.1' is true as text, because '1' sorts before '9'.
	 */
	private static final String DATABASE_CREATE_CURRENT_LOCATION_TBL = "create table " 
			+ TABLE_CURRENT_LOCATION + "("
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_CURRENT_LOCATION_DATE + " integer, " 
			+ COLUMN_CURRENT_LOCATION_LAT + " text, "
			+ COLUMN_CURRENT_LOCATION_LONG + " text, " 
			+ COLUMN_CURRENT_LOCATION_TYPE + " text, " 
			+ COLUMN_CURRENT_LOCATION_PROVIDER + " text, " 
			+ COLUMN_CURRENT_LOCATION_ISSYNC + " integer, " 
			+ COLUMN_CURRENT_LOCATION_TIMESTAMP + " integer );";

	/**
	 * Has no issync or timestamp column, unlike the current location table.
	 */
	private static final String DATABASE_CREATE_FREQ_LOCATION_TBL = "create table "
			+ TABLE_FREQ_LOCATION + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_FREQ_LOCATION_DATE + " integer, " 
			+ COLUMN_FREQ_LOCATION_LAT + " text, " 
			+ COLUMN_FREQ_LOCATION_LONG + " text, " 
			+ COLUMN_FREQ_LOCATION_TYPE + " text, " 
			+ COLUMN_FREQ_LOCATION_PROVIDER + " text );";
			
	/**
	 * Like the frequent location table, plus an integer confidence column.
	 */
	private static final String DATABASE_CREATE_CACHED_LOCATION_TBL = "create table "
			+ TABLE_CACHED_LOCATION + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_CACHED_LOCATION_DATE + " integer, " 
			+ COLUMN_CACHED_LOCATION_LAT + " text, " 
			+ COLUMN_CACHED_LOCATION_LONG + " text, " 
			+ COLUMN_CACHED_LOCATION_TYPE + " text, " 
			+ COLUMN_CACHED_LOCATION_PROVIDER + " text, "
			+ COLUMN_CACHED_LOCATION_CONFIDENCE + " integer );";
	
	/**
	 * Every rule column is text, including expires, starting and lastused. Ordering or comparing
	 * them in SQL follows string order, which matches value order only when values share a
	 * fixed-width format.
	 */
	private static final String DATABASE_CREATE_CACHED_RULE_TBL = "create table "
			+ TABLE_CACHED_RULES + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_CACHED_RULE_ID + " text, " 
			+ COLUMN_CACHED_RULE_NAME + " text, " 
			+ COLUMN_CACHED_RULE_WHEN+ " text, " 
			+ COLUMN_CACHED_RULE_WHERE + " text, " 
			+ COLUMN_CACHED_RULE_WHAT + " text, " 
			+ COLUMN_CACHED_RULE_WHO + " text, " 
			+ COLUMN_CACHED_RULE_CONTENT + " text, " 
			+ COLUMN_CACHED_RULE_CTYPE + " text, " 
			+ COLUMN_CACHED_RULE_EXPIRES + " text, " 
			+ COLUMN_CACHED_RULE_STARTS + " text, " 
			+ COLUMN_CACHED_RULE_LASTUSED + " text, " 
			+ COLUMN_CACHED_RULE_PTYPE + " text );";
	
	/**
	 * The step value is integer while calories is text, the same split as in the activity tables.
	 */
	private static final String DATABASE_CREATE_PEDOMETER_TBL = "create table "
			+ TABLE_PEDOMETER + "("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_PEDOMETER_DATE + " integer, " 
			+ COLUMN_PEDOMETER_VALUE + " integer, "
			+ COLUMN_PEDOMETER_CALORIES + " text );";
	
	/* Creates the wifi data -> simple key values */
	private static final String DATABASE_CREATE_CURRENT_WIFIDATA_TBL = "create table "
			+ TABLE_CURRENT_WIFIDATA + "(" 
			+ COLUMN_ID	+ " integer primary key autoincrement, "
			+ COLUMN_CURRENT_WIFI_DATA_SSID + " text, "
			+ COLUMN_CURRENT_WIFI_DATA_BSSID + " text, "
			+ COLUMN_CURRENT_WIFI_DATA_FREQ + " text, "
			+ COLUMN_CURRENT_WIFI_DATA_LEVEL + " text, " 
			+ COLUMN_CURRENT_WIFI_DATA_ISCONNECTED + " text );";
	
	/**
	 * Stores only a BSSID and a type string per row.
	 */
	private static final String DATABASE_CREATE_FREQ_WIFIDATA_TBL = "create table "
			+ TABLE_FREQ_WIFIDATA + "(" 
			+ COLUMN_ID	+ " integer primary key autoincrement, "
			+ COLUMN_FREQ_WIFI_DATA_BSSID + " text, "
			+ COLUMN_FREQ_WIFI_DATA_TYPE + " text );";
	
	/* Creates the network data -> simple key values */
	private static final String DATABASE_CREATE_CURRENT_NETWORKDATA_TBL = "create table "
			+ TABLE_CURRENT_NETWORKDATA + "(" 
			+ COLUMN_ID	+ " integer primary key autoincrement, "
			+ COLUMN_CURRENT_NETWORK_DATA_MCC + " text, "
			+ COLUMN_CURRENT_NETWORK_DATA_MNC + " text, "
			+ COLUMN_CURRENT_NETWORK_DATA_LAC + " text, "
			+ COLUMN_CURRENT_NETWORK_DATA_CID + " text, " 
			+ COLUMN_CURRENT_NETWORK_DATA_SIGNAL + " text, "
			+ COLUMN_CURRENT_NETWORK_DATA_IMSI + " text, " 
			+ COLUMN_CURRENT_NETWORK_DATA_OPNAME + " text, "
			+ COLUMN_CURRENT_NETWORK_DATA_NTYPE + " text );";
	
	/**
	 * Same cell identifiers as the current network table, minus signal, imsi, operatorname and
	 * networktype, plus a type column.
	 */
	private static final String DATABASE_CREATE_FREQ_NETWORKDATA_TBL = "create table "
			+ TABLE_FREQ_NETWORKDATA + "(" 
			+ COLUMN_ID	+ " integer primary key autoincrement, "
			+ COLUMN_FREQ_NETWORK_DATA_MCC + " text, "
			+ COLUMN_FREQ_NETWORK_DATA_MNC + " text, "
			+ COLUMN_FREQ_NETWORK_DATA_LAC + " text, "
			+ COLUMN_FREQ_NETWORK_DATA_CID + " text, " 
			+ COLUMN_FREQ_NETWORK_DATA_TYPE + " text );";
	
	
	/* Initializes the database*/
	public DataStoreHandler(Context context) {
		// A null cursor factory makes the database use default cursors. The file is not opened or
		// created here; that happens on the first getWritableDatabase() or getReadableDatabase()
		// call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/* Called only when the database is created (if already exists, will use old) */
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, none of
		// the tables remain, the version stays 0, and the next open tries again. No statement
		// references another table, so their order is free.
		database.execSQL(DATABASE_CREATE_CACTIVITY_TBL);
		database.execSQL(DATABASE_CREATE_HACTIVITY_TBL);
		
		database.execSQL(DATABASE_CREATE_GENDER_TBL);
		database.execSQL(DATABASE_CREATE_HEIGHT_TBL);
		database.execSQL(DATABASE_CREATE_WEIGHT_TBL);
		database.execSQL(DATABASE_CREATE_INTETEST_TBL);
		
		database.execSQL(DATABASE_CREATE_CURRENT_LOCATION_TBL);
		database.execSQL(DATABASE_CREATE_FREQ_LOCATION_TBL);
		database.execSQL(DATABASE_CREATE_CACHED_LOCATION_TBL);
		
		database.execSQL(DATABASE_CREATE_CACHE_DEMOGRAPHICS_TBL);
		database.execSQL(DATABASE_CREATE_CACHED_RULE_TBL);
		
		database.execSQL(DATABASE_CREATE_PEDOMETER_TBL);
		
		// Creates the same four Wi-Fi and network tables that onUpgrade adds, so a fresh file and
		// an upgraded file end with the same table set.
		database.execSQL(DATABASE_CREATE_CURRENT_WIFIDATA_TBL);
		database.execSQL(DATABASE_CREATE_FREQ_WIFIDATA_TBL);
		
		database.execSQL(DATABASE_CREATE_CURRENT_NETWORKDATA_TBL);
		database.execSQL(DATABASE_CREATE_FREQ_NETWORKDATA_TBL);
	}

	/* Called if database/tables exists but version changed, to update/upgrade */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Matches only the exact pair 1 to 2. An upgrade from 1 straight to 3, or from 2 to 3,
		// runs nothing here. While DATABASE_VERSION is 1, the helper never calls this method at
		// all.
		if(oldVersion ==1 && newVersion == 2)
		{
			// ADD COLUMN appends pushtype after lastused, and existing rule rows get NULL in it.
			// This keeps the layout that allCacheRuleColumns expects.
			database.execSQL("alter table " + TABLE_CACHED_RULES + " add column " + COLUMN_CACHED_RULE_PTYPE + " text");
			
			/* Creates the wifi data -> simple key values */
			database.execSQL(DATABASE_CREATE_CURRENT_WIFIDATA_TBL);
			// These statements share onUpgrade's transaction with the ALTER TABLE. If one fails,
			// SQLite rolls back the added column too, since its DDL is transactional, and the
			// stored version stays 1.
			database.execSQL(DATABASE_CREATE_FREQ_WIFIDATA_TBL);
			
			database.execSQL(DATABASE_CREATE_CURRENT_NETWORKDATA_TBL);
			database.execSQL(DATABASE_CREATE_FREQ_NETWORKDATA_TBL);
		}
	}
}
