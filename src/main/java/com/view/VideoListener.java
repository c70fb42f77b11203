package com.view;

/**
 * How a VideoSurfaceEx reports what its stream does: s32What is one of the RealViewEx message codes
 * (PROGRESS_BAR_GONE, VIDEO_PLAYED, TEXT_SHOW_SPEED ...), s32Num the value that code carries (KB/s,
 * seconds, per cent), or 0.
 */
public interface VideoListener
{
	void onVideoCallBack(int s32What, int s32Num);
}
