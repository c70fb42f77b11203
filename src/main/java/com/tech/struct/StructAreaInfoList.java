package com.tech.struct;

import android.util.Log;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a status code, an entry count and the area entries that follow them in one message.
 */
public class StructAreaInfoList
{
    private final String TAG = "Struct_" + getClass().getSimpleName();
    
    int status;
    int count;
    private List<StructAreaInfo> listAreaInfo = new ArrayList<StructAreaInfo>();
	
	public int getCount()
	{
		return count;
	}
	
	public List<StructAreaInfo> getListAreaInfo()
	{
		return listAreaInfo;
	}
    
    /**
     * Reads the status and count header, then exactly count entries from the same stream, so the
     * stream must be positioned at the header. A count of zero or less reads no entries. The list
     * is never cleared, so calling this twice on one object appends the second batch after the
     * first.
     */
    public void readObject(DataInput in)
            throws IOException
    {
        status = in.readInt();
        count = in.readInt();
        Log.d(TAG, "Recv :" + this.toString());
        for (int i = 0; i < count; i++)
        {
            StructAreaInfo stAreaInfo = new StructAreaInfo();
            stAreaInfo.readObject(in);
            listAreaInfo.add(stAreaInfo);
        }
    }
    
    @Override
    public String toString()
    {
        return "{" +
                ", status = " + status +
                ", count =" + count +
                '}';
    }
}
