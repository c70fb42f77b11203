package com.database;

import com.elsator.smarthome.R;

import java.util.HashMap;

/**
 * Event codes to the string resource that names them. ALARM is keyed by the four-digit Contact-ID
 * code as text: the first digit is the qualifier (1 new event or opening, 3 restore or closing) and
 * the last three the event, so "1130" is a burglary alarm, "3130" its restore, "1401" a disarm,
 * "3401" an arm and "3441" a stay arm. OPER_EVENT and SYS_EVENT are keyed by the operator-action
 * and system-event numbers of the event log. A code missing from a map gives null, which callers
 * turn into their "unknown event" text.
 */
public class AlarmDefined 
{
	public static final HashMap<String, Integer> ALARM = new HashMap<String, Integer>();
	
	public static final HashMap<Integer, Integer> OPER_EVENT = new HashMap<Integer, Integer>();
	
	public static final HashMap<Integer, Integer> SYS_EVENT = new HashMap<Integer, Integer>();
	
	static
	{
		// 1xx alarms
		ALARM.put("1100", R.string.alarm_1100);
		ALARM.put("3100", R.string.alarm_3100);
		ALARM.put("1101", R.string.alarm_1101);
		ALARM.put("1110", R.string.alarm_1110);
		ALARM.put("3110", R.string.alarm_3110);
		ALARM.put("1111", R.string.alarm_1111);
		ALARM.put("3111", R.string.alarm_3111);
		ALARM.put("1120", R.string.alarm_1120);
		ALARM.put("3120", R.string.alarm_3120);
		ALARM.put("1121", R.string.alarm_1121);
		ALARM.put("1122", R.string.alarm_1122);
		ALARM.put("1123", R.string.alarm_1123);
		ALARM.put("1130", R.string.alarm_1130);
		ALARM.put("3130", R.string.alarm_3130);
		ALARM.put("1131", R.string.alarm_1131);
		ALARM.put("3131", R.string.alarm_3131);
		ALARM.put("1132", R.string.alarm_1132);
		ALARM.put("3132", R.string.alarm_3132);
		ALARM.put("1133", R.string.alarm_1133);
		ALARM.put("3133", R.string.alarm_3133);
		ALARM.put("1134", R.string.alarm_1134);
		ALARM.put("3134", R.string.alarm_3134);
		ALARM.put("1137", R.string.alarm_1137);
		ALARM.put("3137", R.string.alarm_3137);
		ALARM.put("1151", R.string.alarm_1151);
		ALARM.put("3151", R.string.alarm_3151);
		ALARM.put("1154", R.string.alarm_1154);
		ALARM.put("3154", R.string.alarm_3154);
		ALARM.put("1158", R.string.alarm_1158);
		ALARM.put("3158", R.string.alarm_3158);
		ALARM.put("1162", R.string.alarm_1162);
		ALARM.put("3162", R.string.alarm_3162);
		
		// 3xx troubles
		ALARM.put("1301", R.string.alarm_1301);
		ALARM.put("3301", R.string.alarm_3301);
		ALARM.put("1302", R.string.alarm_1302);
		ALARM.put("3302", R.string.alarm_3302);
		ALARM.put("1350", R.string.alarm_1350);
		ALARM.put("3350", R.string.alarm_3350);
		ALARM.put("1351", R.string.alarm_1351);
		ALARM.put("3351", R.string.alarm_3351);
		ALARM.put("1383", R.string.alarm_1383);
		ALARM.put("3383", R.string.alarm_3383);
		ALARM.put("1384", R.string.alarm_1384);
		ALARM.put("3384", R.string.alarm_3384);
		
		// 4xx open / close
		ALARM.put("1401", R.string.alarm_1401);
		ALARM.put("3401", R.string.alarm_3401);
		ALARM.put("1406", R.string.alarm_1406);
		ALARM.put("3441", R.string.alarm_3441);
		
		// 5xx bypass, 6xx test
		ALARM.put("1570", R.string.alarm_1570);
		ALARM.put("3570", R.string.alarm_3570);
		ALARM.put("1602", R.string.alarm_1602);
		
		OPER_EVENT.put(1, R.string.open_event_1);
		OPER_EVENT.put(2, R.string.open_event_2);
		OPER_EVENT.put(3, R.string.open_event_3);
		OPER_EVENT.put(4, R.string.open_event_4);
		OPER_EVENT.put(5, R.string.open_event_5);
		OPER_EVENT.put(6, R.string.open_event_6);
		OPER_EVENT.put(7, R.string.open_event_7);
		
		SYS_EVENT.put(1, R.string.sys_event_1);
		SYS_EVENT.put(2, R.string.sys_event_2);
		SYS_EVENT.put(3, R.string.sys_event_3);
		SYS_EVENT.put(4, R.string.sys_event_4);
		SYS_EVENT.put(5, R.string.sys_event_5);
		SYS_EVENT.put(6, R.string.sys_event_6);
		SYS_EVENT.put(7, R.string.sys_event_7);
		SYS_EVENT.put(8, R.string.sys_event_8);
	}
}
