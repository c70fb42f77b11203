package com.view;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.seldeto.api.TalkCore;
import com.seldeto.api.VideoCore;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructNetInfo;

import java.io.IOException;

/**
 * Talks to a device's channel: the microphone's audio goes to the device until stop. The net info
 * names the device and the channel. The listener hears TALKBACK_STOPPED when the talk ends by
 * itself (the microphone or the device went away).
 */
public class TalkBack
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	public static final int TALKBACK_STOPPED = 1;

	public interface TalkBackListener
	{
		void onTalkBackCallBack(int s32What, int s32Num);
	}

	private Context m_Context;
	private StructNetInfo m_stNetInfo;
	private TalkBackListener m_listener;
	private volatile long m_hTalk = 0;
	private AudioRecord m_audioRecord;
	private Thread m_threadRecord;

	public TalkBack(Context context)
	{
		m_Context = context;
	}

	public void setTalkBackListener(TalkBackListener listener)
	{
		m_listener = listener;
	}

	public void setNetInfo(StructNetInfo stNetInfo)
	{
		m_stNetInfo = stNetInfo;
	}

	public boolean isPlay()
	{
		return m_hTalk != 0;
	}

	/** Opens the talk and the microphone; false when either cannot be had. */
	public synchronized boolean play()
	{
		if (m_hTalk != 0)
		{
			return true;
		}
		long hTalk;
		try
		{
			hTalk = TalkCore.TCOpen(NetManage.getSingleton().getManage(),
					m_stNetInfo.getByteArrayOutputStream().toByteArray());
		}
		catch (IOException e)
		{
			return false;
		}
		if (hTalk == 0)
		{
			Log.d(TAG, "device not reached");
			return false;
		}
		final int s32Size = Math.max(AudioRecord.getMinBufferSize(VideoCore.AUDIO_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), VideoCore.AUDIO_RATE / 5);
		final AudioRecord audioRecord;
		try
		{
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, VideoCore.AUDIO_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, s32Size);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
			{
				audioRecord.release();
				TalkCore.TCClose(hTalk);
				return false;
			}
			audioRecord.startRecording();
		}
		catch (RuntimeException e)
		{
			Log.d(TAG, "no microphone: " + e);
			TalkCore.TCClose(hTalk);
			return false;
		}
		m_audioRecord = audioRecord;
		m_hTalk = hTalk;
		final long hThreadTalk = hTalk;
		m_threadRecord = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 20 ms of audio a read
				byte[] pcm = new byte[VideoCore.AUDIO_RATE / 50 * 2];
				while (m_hTalk == hThreadTalk)
				{
					int s32Read = audioRecord.read(pcm, 0, pcm.length);
					if (s32Read < 0 || (s32Read > 0 && TalkCore.TCSend(hThreadTalk, pcm, s32Read) < 0))
					{
						if (stopTalk(hThreadTalk) && m_listener != null)
						{
							m_listener.onTalkBackCallBack(TALKBACK_STOPPED, 0);
						}
						break;
					}
				}
				TalkCore.TCClose(hThreadTalk);
				audioRecord.stop();
				audioRecord.release();
			}
		}, "TalkBack");
		m_threadRecord.setDaemon(true);
		m_threadRecord.start();
		return true;
	}

	/** Ends the talk; false when none was going on. */
	public boolean stop()
	{
		Thread threadRecord = m_threadRecord;
		boolean bStopped = stopTalk(m_hTalk);
		if (bStopped && threadRecord != null && threadRecord != Thread.currentThread())
		{
			try
			{
				threadRecord.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		return bStopped;
	}

	private synchronized boolean stopTalk(long hTalk)
	{
		if (hTalk == 0 || hTalk != m_hTalk)
		{
			return false;
		}
		m_hTalk = 0;
		// the record thread closes the talk and releases the recorder once it leaves its loop
		m_audioRecord = null;
		return true;
	}

	public void destroy()
	{
		stop();
	}
}
