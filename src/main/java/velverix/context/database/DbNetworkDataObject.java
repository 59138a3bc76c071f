/*
 * Holds one stored network reading as plain strings plus a row id, with one getter and setter pair
 * per column. No field is validated or converted, so any parsing of numbers or timestamps happens
 * in the code that reads these values.
 */
package velverix.context.database;

public class DbNetworkDataObject {

	/**
	 * Database row id; stays -1 until setId is called, so it can tell unsaved objects apart.
	 */
	private long rowId = -1;
	
	private String mcc = "";
	private String mnc = "";
	private String lac = "";
	private String cid = "";
	private String signal = "";
	private String imsi = "";
	private String opname = "";
	private String ntype = "";
	/**
	 * Timestamp kept as text in whatever format the writer supplies.
	 */
	private String timestamp = "";
	
	public DbNetworkDataObject()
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
	
	public void setMCC(String val)
	{
		this.mcc = val;
	}
	
	public String getMCC()
	{
		return this.mcc;
	}
	
	public void setMNC(String val)
	{
		this.mnc = val;
	}
	
	public String getMNC()
	{
		return this.mnc;
	}
	
	public void setLAC(String val)
	{
		this.lac = val;
	}
	
	public String getLAC()
	{
		return this.lac;
	}
	
	public void setCID(String val)
	{
		this.cid = val;
	}
	
	public String getCID()
	{
		return this.cid;
	}

	public void setSignal(String val)
	{
		this.signal = val;
	}
	
	public String getSignal()
	{
		return this.signal;
	}

	public void setIMSI(String val)
	{
		this.imsi = val;
	}
	
	public String getIMSI()
	{
		return this.imsi;
	}
	
	public void setOperatorName(String val)
	{
		this.opname = val;
	}
	
	public String getOperatorName()
	{
		return this.opname;
	}
	
	public void setNetworkType(String val)
	{
		this.ntype = val;
	}
	
	public String getNetworkType()
	{
		return this.ntype;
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
