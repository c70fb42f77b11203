package com.network;

/**
 * CMS settings of a home controller, passed whole to NetClient.setCmsSettingInfo.
 */
public class CmsSettingInfo
{
}
