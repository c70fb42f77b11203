/*
 * Decodes one area entry from a binary stream: two ints, a fixed-width GBK name and a type int, in
 * that order. After decoding, only the name, ID and parent ID have getters; type appears only in
 * the log line. StructAreaInfoList builds these one after another from a shared stream.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.util.StreamUtil;

import java.io.DataInput;
import java.io.IOException;

public class StructAreaInfo
{
    private final String TAG = "_" + getClass().getSimpleName();

    /**
     * Byte width of the name field on the wire, not a character count.
     */
    private int STR_SIZE_NAME = 64;
    int areaID;
    String areaName;
    int parentAreaID;

    int type;// 区域类型 

	public String getAreaName()
	{
		return areaName;
	}
	
	public int getParentAreaID()
	{
		return parentAreaID;
	}
	
	public int getAreaID()
	{
		return areaID;
	}
	
	public void setAreaID(int areaID)
	{
		this.areaID = areaID;
	}
    
    /**
     * Reads in the stream's field order (ID, parent ID, 64-byte name, type); reordering these
     * reads would shift every later field, including the next entries in a list.
     */
    public void readObject(DataInput in)
            throws IOException
    {
        areaID = in.readInt();
        parentAreaID = in.readInt();
        areaName = StreamUtil.readStringGbk(in, STR_SIZE_NAME);
        type = in.readInt();
        Log.d(TAG, "Recv : " + this.toString());
    }
    
    @Override
    public String toString()
    {
        return "{areaID = " + areaID + ", parentAreaID= " + parentAreaID + ", areaName = '" + areaName + '\'' + ", type= " + type + '}';
    }
}
