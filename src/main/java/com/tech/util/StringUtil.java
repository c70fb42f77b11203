package com.tech.util;

import android.util.Log;

import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * String checks and conversions for the values that the device's XML carries: numbers within
 * bounds, IP and MAC addresses, hex text of encoded names, device dates and weekday masks.
 */
public class StringUtil
{
	private static final String TAG = "smart_StringUtil";

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/** True when str is a whole number (a leading minus allowed) from s32Min to s32Max. */
	public static boolean isRegNumVal(String str, int s32Min, int s32Max)
	{
		if (str == null || !str.matches("-?\\d{1,10}"))
		{
			return false;
		}
		long s64Val = Long.parseLong(str);
		return s64Val >= s32Min && s64Val <= s32Max;
	}

	/** True when str holds digits only and its length is from s32MinLen to s32MaxLen. */
	public static boolean isRegNumLen(String str, int s32MinLen, int s32MaxLen)
	{
		if (!isNumeric(str))
		{
			return false;
		}
		return str.length() >= s32MinLen && str.length() <= s32MaxLen;
	}

	/** True when str is not empty and holds digits only. */
	public static boolean isNumeric(String str)
	{
		return str != null && str.matches("\\d+");
	}

	/** True for a dotted IPv4 address such as 192.0.2.10, each part 0 to 255. */
	public static boolean isIp(String str)
	{
		if (str == null)
		{
			return false;
		}
		String[] arrayPart = str.split("\\.", -1);
		if (arrayPart.length != 4)
		{
			return false;
		}
		for (int i = 0; i < arrayPart.length; i++)
		{
			if (!arrayPart[i].matches("\\d{1,3}") || Integer.parseInt(arrayPart[i]) > 255)
			{
				return false;
			}
		}
		return true;
	}

	/** True for a MAC address of six hex pairs split by ':' or '-', e.g. 00:1A:2B:3C:4D:5E. */
	public static boolean isMac(String str)
	{
		return str != null && str.matches("[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}");
	}

	/** True when a wireless device code is not empty and holds hex digits only. */
	public static boolean isWirelessCodeCorrect(String str)
	{
		return str != null && str.matches("[0-9A-Fa-f]+");
	}

	/**
	 * Decodes hex text of encoded bytes, e.g. "B0B1" in GB2312, into a string. Trailing NUL bytes
	 * are dropped. Text that is not hex comes back unchanged.
	 */
	public static String HexStringToFormatCode(String strHex, String strCharset)
	{
		if (strHex == null || strHex.length() % 2 != 0 || !strHex.matches("[0-9A-Fa-f]*"))
		{
			return strHex;
		}
		int s32Len = strHex.length() / 2;
		byte[] data = new byte[s32Len];
		for (int i = 0; i < s32Len; i++)
		{
			data[i] = (byte) Integer.parseInt(strHex.substring(i * 2, i * 2 + 2), 16);
		}
		while (s32Len > 0 && data[s32Len - 1] == 0)
		{
			s32Len--;
		}
		try
		{
			return new String(data, 0, s32Len, strCharset);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.d(TAG, "unsupported charset " + strCharset);
			return strHex;
		}
	}

	/** Encodes str in the given charset and gives its bytes as upper-case hex, e.g. "B0B1C3FE". */
	public static String toCodeFormatHexStr(String str, String strCharset)
	{
		byte[] data;
		try
		{
			data = str.getBytes(strCharset);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.d(TAG, "unsupported charset " + strCharset);
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]);
			sb.append(HEX_DIGITS[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * Maps each name the device lists to its local name: a name found in arrayShort is replaced
	 * by the entry of arrayLocal at the same index, any other name is kept as it is.
	 */
	public static List<String> matchLocalStr(List<String> list, String[] arrayShort, String[] arrayLocal)
	{
		List<String> listLocal = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
		{
			String strName = list.get(i);
			String strLocal = strName;
			for (int j = 0; j < arrayShort.length && j < arrayLocal.length; j++)
			{
				if (arrayShort[j].equals(strName))
				{
					strLocal = arrayLocal[j];
					break;
				}
			}
			listLocal.add(strLocal);
		}
		return listLocal;
	}

	/**
	 * Turns a device date "yyyy.MM.dd.HH.mm.ss" into "yyyy-MM-dd HH:mm:ss". Any other text comes
	 * back unchanged.
	 */
	public static String formatDateTime(String strTime)
	{
		if (strTime == null)
		{
			return null;
		}
		String[] arrayPart = strTime.split("\\.");
		if (arrayPart.length != 6)
		{
			return strTime;
		}
		return arrayPart[0] + "-" + arrayPart[1] + "-" + arrayPart[2] + " "
				+ arrayPart[3] + ":" + arrayPart[4] + ":" + arrayPart[5];
	}

	/**
	 * Shows a value kept in hundredths with two decimals, e.g. 2350 gives "23.50" and -5 gives
	 * "-0.05".
	 */
	public static String formatHundredths(int s32Value)
	{
		return (s32Value < 0 ? "-" : "") + Math.abs(s32Value) / 100 + "." + String.format("%02d", Math.abs(s32Value) % 100);
	}

	/**
	 * Reads the number of an XML value such as "S32,0,127|21". A value that is not a number
	 * gives 0.
	 */
	public static int putXmlToInteger(String strXml)
	{
		if (strXml == null)
		{
			return 0;
		}
		String strVal = strXml.substring(strXml.lastIndexOf('|') + 1).trim();
		try
		{
			return Integer.parseInt(strVal);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Names the days of a weekday mask, bit 0 Monday to bit 6 Sunday, e.g. 0x05 gives "Mon Wed".
	 */
	public static String getWeekDaysString(int s32Mask)
	{
		String[] arrayDay = MaApplication.getContext().getResources().getStringArray(R.array.WeekDaysShort);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7 && i < arrayDay.length; i++)
		{
			if ((s32Mask & (1 << i)) != 0)
			{
				if (sb.length() > 0)
				{
					sb.append(' ');
				}
				sb.append(arrayDay[i]);
			}
		}
		return sb.toString();
	}
}
