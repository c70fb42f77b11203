/*
 * Plain holder for one alarm record: string IDs, an alarm name, a zone name and a time, plus
 * integer zone, channel and device type. Each field is reached only through its getter/setter
 * pair, with no validation and no stream reading or writing of its own.
 */
package com.tech.struct;

public class StructAlarmInfo
{
	String alarmId; 	        // 报警ID(索引)
	String alarmName; 			// 报警名称
	String did;			        // 用户ID
	String cid;                 // 集群（区域）ID
	String zoneName;
	String time;
	int zone;
	int ch;
	int devType;
    
    /**
     * Only zone gets a sentinel of -1, so an unset zone can be told apart from zone 0; ch and
     * devType keep Java's default of 0.
     */
    public StructAlarmInfo()
    {
        zone = -1;    
    }
    
    public String getAlarmName()
	{
		return alarmName;
	}
	public void setAlarmName(String alarmName)
	{
		this.alarmName = alarmName;
	}
    
    public String getAlarmId()
	{
		return alarmId;
	}
	public void setAlarmId(String alarmId)
	{
		this.alarmId = alarmId;
	}
    
    public String getZoneName()
	{
		return zoneName;
	}
	public void setZoneName(String zoneName)
	{
		this.zoneName = zoneName;
	}
    
    /**
     * The user-ID accessors read and write the did field.
     */
    public String getUserId()
	{
		return did;
	}
	public void setUserId(String userId)
	{
		this.did = userId;
	}
    
    public String getCid()
	{
		return cid;
	}
	public void setCid(String cid)
	{
		this.cid = cid;
	}

    public int getZone()
	{
		return zone;
	}
	public void setZone(int zone)
	{
		this.zone = zone;
	}

	public int getCh()
	{
		return ch;
	}
	public void setCh(int ch)
	{
		this.ch = ch;
	}

	public String getTime()
	{
		return time;
	}
	public void setTime(String time)
	{
		this.time = time;
	}
	
	public int getDevType()
	{
		return devType;
	}
	public void setDevType(int devType)
	{
		this.devType = devType;
	}
}
