package com.network;

/**
 * Alarm settings of a home controller, passed whole to NetClient.setAlarmSettingInfo.
 */
public class AlarmSettingInfo
{
}
