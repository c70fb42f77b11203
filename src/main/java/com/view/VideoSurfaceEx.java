package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.View;

import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.seldeto.api.VideoCore;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructNetInfo;
import com.util.UiUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The surface that plays one stream: a channel live, a recording of the device or of the cloud
 * (played as it downloads), or a local file. It draws each picture the video library hands it, plays
 * the sound while audio is on, and reports through its VideoListener with the RealViewEx codes. Calls
 * may come from any thread; the library calls back from its stream's thread.
 */
public class VideoSurfaceEx extends View
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private static final int MODE_REAL = 0;
	private static final int MODE_FILE = 1;
	private static final int MODE_DOWNLOAD = 2;

	private Context m_Context;
	private int m_s32Num;
	private StructNetInfo m_stNetInfo;
	private VideoListener m_listener;

	private long m_hStream = 0;
	/** Counts the streams opened, so a late call back of a closed stream is told apart. */
	private int m_s32Token = 0;
	private int m_s32Mode = MODE_REAL;
	private volatile boolean m_bPlay = false;
	private volatile boolean m_bPause = false;
	private volatile boolean m_bAudio = false;
	private volatile boolean m_bFast = false;
	private volatile boolean m_bRecord = false;

	private Bitmap m_bmpFrame;
	private AudioTrack m_audioTrack;
	private final Paint m_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect m_rect = new Rect();

	public VideoSurfaceEx(Context context)
	{
		this(context, 0);
	}

	public VideoSurfaceEx(Context context, int s32Num)
	{
		super(context);
		m_Context = context;
		m_s32Num = s32Num;
		setBackgroundColor(Color.BLACK);
	}

	public void setVideoListener(VideoListener listener)
	{
		m_listener = listener;
	}

	public void setNetInfo(StructNetInfo stNetInfo)
	{
		m_stNetInfo = stNetInfo;
	}

	public void refresh()
	{
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Bitmap bmp;
		synchronized (this)
		{
			bmp = m_bmpFrame;
		}
		if (bmp != null)
		{
			m_rect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(bmp, null, m_rect, m_paint);
		}
	}

	public boolean isPlay()
	{
		return m_bPlay;
	}

	public boolean isPause()
	{
		return m_bPause;
	}

	public boolean isAudio()
	{
		return m_bAudio;
	}

	public boolean isFast()
	{
		return m_bFast;
	}

	public boolean isRecord()
	{
		return m_bRecord;
	}

	/** Plays the channel of the net info live; videoType is the connection it goes over. */
	public synchronized void startPlayReal(int videoType)
	{
		if (m_bPlay)
		{
			return;
		}
		Log.d(TAG, "startPlayReal() ch = " + m_stNetInfo.getCh() + ", type = " + videoType);
		m_bPause = false;
		try
		{
			byte[] netInfo = m_stNetInfo.getByteArrayOutputStream().toByteArray();
			open(MODE_REAL);
			m_hStream = VideoCore.VCOpenReal(NetManage.getSingleton().getManage(), netInfo, videoType,
					new StreamCallBack(m_s32Token));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void stopPlayReal()
	{
		closeStream();
		m_bPause = false;
	}

	public synchronized void pausePlay()
	{
		if (m_bPlay)
		{
			VideoCore.VCPause(m_hStream, true);
			m_bPause = true;
		}
	}

	public synchronized void continuePlay()
	{
		VideoCore.VCPause(m_hStream, false);
		m_bPause = false;
	}

	/** Ends a live stream while its screen is away, and remembers to start it again. */
	public synchronized void pauseSubVideo()
	{
		if (m_bPlay)
		{
			closeStream();
			m_bPause = true;
		}
	}

	public synchronized void continueSubVideo(int videoType)
	{
		m_bPause = false;
		startPlayReal(videoType);
	}

	public synchronized void startPlayLocalFile(String file)
	{
		closeStream();
		m_bPause = false;
		open(MODE_FILE);
		m_hStream = VideoCore.VCOpenFile(file, new StreamCallBack(m_s32Token));
	}

	public synchronized void stopPlayLocalFile()
	{
		if (m_s32Mode == MODE_FILE)
		{
			closeStream();
			m_bPause = false;
		}
	}

	/** Plays the recording at this place of the last device search, as it downloads. */
	public synchronized void startDownLoadVideoFile(int num)
	{
		startDownLoad(num, false);
	}

	/** Plays the recording at this place of the last cloud search, as it downloads. */
	public synchronized void startDownLoadCloudVideoFile(int num)
	{
		startDownLoad(num, true);
	}

	private void startDownLoad(int num, boolean bCloud)
	{
		closeStream();
		m_bPause = false;
		open(MODE_DOWNLOAD);
		m_hStream = VideoCore.VCOpenRecord(NetManage.getSingleton().getManage(), num, bCloud,
				new StreamCallBack(m_s32Token));
	}

	public synchronized void stopDownLoadVideoFile()
	{
		if (m_s32Mode == MODE_DOWNLOAD)
		{
			closeStream();
			m_bPause = false;
		}
	}

	public synchronized boolean openAudio()
	{
		if (!m_bPlay)
		{
			return false;
		}
		if (!m_bAudio)
		{
			int s32Size = AudioTrack.getMinBufferSize(VideoCore.AUDIO_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, VideoCore.AUDIO_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					Math.max(s32Size, VideoCore.AUDIO_RATE / 5), AudioTrack.MODE_STREAM);
			m_audioTrack.play();
			VideoCore.VCSetAudio(m_hStream, true);
			m_bAudio = true;
		}
		return true;
	}

	public synchronized boolean closeAudio()
	{
		if (m_bAudio)
		{
			VideoCore.VCSetAudio(m_hStream, false);
			m_audioTrack.stop();
			m_audioTrack.release();
			m_audioTrack = null;
			m_bAudio = false;
		}
		return true;
	}

	public synchronized void setFast()
	{
		VideoCore.VCSetSpeed(m_hStream, 2);
		m_bFast = true;
	}

	public synchronized void setNormal()
	{
		VideoCore.VCSetSpeed(m_hStream, 1);
		m_bFast = false;
	}

	public synchronized void setPtz(int command)
	{
		if (m_bPlay)
		{
			VideoCore.VCPtz(m_hStream, command);
		}
	}

	/** Records the stream into the local video folder; 0 when it started, -1 otherwise. */
	public synchronized int startRecordVideo()
	{
		if (!m_bPlay || m_bRecord)
		{
			return -1;
		}
		String strPath = MaApplication.getLocalVideoPath() + "/" + fileName() + ".mjpeg";
		if (VideoCore.VCStartRecord(m_hStream, strPath) != 0)
		{
			return -1;
		}
		Log.d(TAG, "record to " + strPath);
		m_bRecord = true;
		return 0;
	}

	public synchronized void stopRecordVideo()
	{
		if (m_bRecord)
		{
			VideoCore.VCStopRecord(m_hStream);
			m_bRecord = false;
		}
	}

	/** Writes the picture shown now into the picture folder as a JPEG. */
	public void shotScreen()
	{
		Bitmap bmp;
		synchronized (this)
		{
			bmp = m_bmpFrame;
		}
		if (bmp == null)
		{
			UiUtil.showToastTips(R.string.real_shot_fail);
			return;
		}
		String strPath = MaApplication.getPicPath() + "/" + fileName() + ".jpg";
		try
		{
			FileOutputStream out = new FileOutputStream(strPath);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Log.d(TAG, "shot " + strPath);
			UiUtil.showToastTips(R.string.real_shot_ok);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			UiUtil.showToastTips(R.string.real_shot_fail);
		}
	}

	public synchronized void finalClose()
	{
		closeStream();
		m_bPause = false;
	}

	/** Device, channel (from 1) and the time to the millisecond, e.g. 10001_CH2_20261215_081500_250. */
	private String fileName()
	{
		return m_stNetInfo.getDid() + "_CH" + (m_stNetInfo.getCh() + 1) + "_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
	}

	private void open(int s32Mode)
	{
		m_s32Token++;
		m_s32Mode = s32Mode;
		m_bPlay = true;
	}

	private void closeStream()
	{
		stopRecordVideo();
		closeAudio();
		if (m_hStream != 0)
		{
			VideoCore.VCClose(m_hStream);
			m_hStream = 0;
		}
		m_s32Token++;
		m_bPlay = false;
		m_bFast = false;
		m_bmpFrame = null;
		postInvalidate();
	}

	private void report(int s32What, int s32Num)
	{
		if (m_listener != null)
		{
			m_listener.onVideoCallBack(s32What, s32Num);
		}
	}

	/** What the library hands over for one stream; dropped once that stream is closed. */
	private class StreamCallBack implements VideoCore.VideoCallBack
	{
		private final int m_s32StreamToken;
		private int m_s32Length = 0;

		StreamCallBack(int s32Token)
		{
			m_s32StreamToken = s32Token;
		}

		private boolean isCurrent()
		{
			return m_s32StreamToken == m_s32Token;
		}

		@Override
		public void onFrame(Bitmap bmpFrame)
		{
			synchronized (VideoSurfaceEx.this)
			{
				if (!isCurrent())
				{
					return;
				}
				m_bmpFrame = bmpFrame;
			}
			postInvalidate();
		}

		@Override
		public void onAudio(byte[] pcm, int s32Size)
		{
			synchronized (VideoSurfaceEx.this)
			{
				if (isCurrent() && m_audioTrack != null)
				{
					m_audioTrack.write(pcm, 0, s32Size);
				}
			}
		}

		@Override
		public void onStatus(int s32What, int s32Value)
		{
			int s32Mode;
			synchronized (VideoSurfaceEx.this)
			{
				if (!isCurrent())
				{
					return;
				}
				s32Mode = m_s32Mode;
				if (s32What == VideoCore.STATUS_FAILED || s32What == VideoCore.STATUS_FINISH)
				{
					closeStream();
				}
			}
			switch (s32What)
			{
			case VideoCore.STATUS_PLAYING:
				report(RealViewEx.PROGRESS_BAR_GONE, 0);
				report(RealViewEx.VIDEO_PLAYED, 0);
				break;
			case VideoCore.STATUS_FAILED:
				report(RealViewEx.PROGRESS_BAR_GONE, 0);
				report(RealViewEx.BUTTON_PLAY_VISIBLE, 0);
				report(RealViewEx.REMOTE_VIDEO_FINISH, 0);
				break;
			case VideoCore.STATUS_FINISH:
				report(RealViewEx.TEXT_SHOW_FINISH, 0);
				break;
			case VideoCore.STATUS_SPEED:
				report(RealViewEx.TEXT_SHOW_SPEED, s32Value);
				break;
			case VideoCore.STATUS_LENGTH:
				// a download shows its per cent where a file shows its length
				m_s32Length = s32Value;
				if (s32Mode == MODE_FILE)
				{
					report(RealViewEx.TEXT_SHOW_TIME_END, s32Value);
				}
				break;
			case VideoCore.STATUS_POSITION:
				report(RealViewEx.TEXT_SHOW_TIME_START, s32Value);
				if (s32Mode == MODE_FILE && m_s32Length > 0)
				{
					report(RealViewEx.SEEKBAR_SHOW_TIME_NOW, s32Value * 100 / m_s32Length);
				}
				break;
			case VideoCore.STATUS_PROGRESS:
				report(RealViewEx.TEXT_SHOW_DOWNLOAD, s32Value);
				break;
			}
		}
	}
}
