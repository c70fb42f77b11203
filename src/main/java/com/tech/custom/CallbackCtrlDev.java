package com.tech.custom;

/**
 * A control pressed inside a device row: the device number, the channel (end point) of that
 * device, the control command, and which control of the row was pressed.
 */
public interface CallbackCtrlDev
{
	void onCtrlDev(int devNo, int DevIndex, int ctrlCmd, int onClickCmd);
}
