/*
 * Holds one stored Wi-Fi scan entry as plain strings plus a row id, with one getter and setter
 * pair per column, and does no validation or conversion.
 */
package velverix.context.database;

public class DbWifiDataObject {

	/**
	 * Database row id; -1 until setId is called.
	 */
	private long rowId = -1;
	
	private String ssid = "";
	private String bssid = "";
	private String freq = "";
	private String level = "";
	/**
	 * A connection flag stored as a string rather than a boolean; callers decide its encoding.
	 */
	private String isConnected = "";
	private String timestamp = "";
	
	public DbWifiDataObject()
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
	
	public void setSSID(String val)
	{
		this.ssid = val;
	}
	
	public String getSSID()
	{
		return this.ssid;
	}
	
	public void setBSSID(String val)
	{
		this.bssid = val;
	}
	
	public String getBSSID()
	{
		return this.bssid;
	}
	
	public void setFrequency(String val)
	{
		this.freq = val;
	}
	
	public String getFrequency()
	{
		return this.freq;
	}
	
	public void setLevel(String val)
	{
		this.level = val;
	}
	
	public String getLevel()
	{
		return this.level;
	}

	public void setIsConnected(String val)
	{
		this.isConnected = val;
	}
	
	public String getIsConnected()
	{
		return this.isConnected;
	}
	
	public void setTimeStamp(String val)
	{
		this.timestamp = val;
	}
	
	public String getTimeStamp()
	{
		return this.timestamp;
	}
}
