package com.seldeto.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tech.struct.StructNetInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the vendor's video library (decoder and stream, not available here). Same kind of calls as
 * such a library: open a stream (a channel live, a recording of the device or the cloud, a local file), and
 * its pictures, sound and state come back later, from the stream's own thread, through a VideoCallBack. The
 * devices are played by DvrStandIn, which draws each picture: the channel's colour, where the camera points,
 * the device, the channel and the time. A recording of a stream is written as Motion JPEG (the pictures as
 * JPEG, one after the other), which VCOpenFile plays back. Sound is 8 kHz 16-bit mono PCM: a tone.
 */
public class VideoCore
{
	/** The first picture came. */
	public static final int STATUS_PLAYING = 1;
	/** The stream could not be opened: device off line, no such channel, recording or file. */
	public static final int STATUS_FAILED = 2;
	/** A recording or a file came to its end. */
	public static final int STATUS_FINISH = 3;
	/** Live: KB received in the last second. */
	public static final int STATUS_SPEED = 4;
	/** Recordings and files: their length in seconds. */
	public static final int STATUS_LENGTH = 5;
	/** Recordings and files: seconds played. */
	public static final int STATUS_POSITION = 6;
	/** Recordings: per cent received. */
	public static final int STATUS_PROGRESS = 7;

	public static final int FRAME_RATE = 10;
	public static final int AUDIO_RATE = 8000;

	public interface VideoCallBack
	{
		void onFrame(Bitmap bmpFrame);

		void onAudio(byte[] pcm, int s32Size);

		void onStatus(int s32What, int s32Value);
	}

	private static final Map<Long, Stream> s_mapStream = new HashMap<Long, Stream>();
	private static long s_s64NextHandle = 1;

	/**
	 * Opens a channel live through a NetCore handle, or over the device's P2P link (P2pCore) for play type 2;
	 * the net info names the device and the channel.
	 */
	public static long VCOpenReal(long hNetManage, byte[] netInfo, int s32PlayType, VideoCallBack callBack)
	{
		StructNetInfo stNetInfo = new StructNetInfo();
		try
		{
			stNetInfo.readObject(netInfo);
		}
		catch(IOException e)
		{
			return 0;
		}
		Stream stream = new Stream(callBack);
		stream.m_hNetManage = hNetManage;
		stream.m_strDid = stNetInfo.getDid();
		stream.m_s32Ch = stNetInfo.getCh();
		stream.m_bP2p = s32PlayType == 2;
		return start(stream);
	}

	/** Opens a recording that the handle's last device (or cloud) search found, by its place in the list. */
	public static long VCOpenRecord(long hNetManage, int s32Index, boolean bCloud, VideoCallBack callBack)
	{
		Stream stream = new Stream(callBack);
		stream.m_hNetManage = hNetManage;
		stream.m_s32Index = s32Index;
		stream.m_bCloud = bCloud;
		return start(stream);
	}

	/** Opens a file that a stream's recording wrote. */
	public static long VCOpenFile(String strPath, VideoCallBack callBack)
	{
		Stream stream = new Stream(callBack);
		stream.m_strPath = strPath;
		return start(stream);
	}

	public static void VCClose(long hStream)
	{
		Stream stream;
		synchronized(s_mapStream)
		{
			stream = s_mapStream.remove(hStream);
		}
		if(stream != null)
		{
			stream.close();
		}
	}

	public static void VCPause(long hStream, boolean bPause)
	{
		Stream stream = stream(hStream);
		if(stream != null)
		{
			stream.m_bPause = bPause;
		}
	}

	/** Playing speed of recordings and files: 1 normal, 2 fast. Live goes at its own pace. */
	public static void VCSetSpeed(long hStream, int s32Times)
	{
		Stream stream = stream(hStream);
		if(stream != null)
		{
			stream.m_s32Speed = Math.max(1, s32Times);
		}
	}

	public static void VCSetAudio(long hStream, boolean bOn)
	{
		Stream stream = stream(hStream);
		if(stream != null)
		{
			stream.m_bAudio = bOn;
		}
	}

	/** Sends a PTZ command to the camera of a live stream; 0 when sent, -1 when there is none. */
	public static int VCPtz(long hStream, int s32Cmd)
	{
		Stream stream = stream(hStream);
		if(stream == null || stream.m_strDevId == null || stream.m_strPath != null || stream.m_s32Index >= 0)
		{
			return -1;
		}
		DvrStandIn.get().ptz(stream.m_strDevId, stream.m_s32Ch, s32Cmd);
		return 0;
	}

	/** Writes the stream's pictures into a file from now on; 0 when the file is open, -1 otherwise. */
	public static int VCStartRecord(long hStream, String strPath)
	{
		Stream stream = stream(hStream);
		if(stream == null)
		{
			return -1;
		}
		try
		{
			stream.startRecord(new FileOutputStream(strPath));
			return 0;
		}
		catch(IOException e)
		{
			return -1;
		}
	}

	public static void VCStopRecord(long hStream)
	{
		Stream stream = stream(hStream);
		if(stream != null)
		{
			stream.startRecord(null);
		}
	}

	/** Ends every stream (the stand-in's reset). */
	static void closeAll()
	{
		List<Stream> list;
		synchronized(s_mapStream)
		{
			list = new ArrayList<Stream>(s_mapStream.values());
			s_mapStream.clear();
		}
		for(Stream stream : list)
		{
			stream.close();
		}
	}

	/** The number of streams open now, for a tester. */
	public static int openCount()
	{
		synchronized(s_mapStream)
		{
			return s_mapStream.size();
		}
	}

	private static Stream stream(long hStream)
	{
		synchronized(s_mapStream)
		{
			return s_mapStream.get(hStream);
		}
	}

	private static long start(Stream stream)
	{
		long hStream;
		synchronized(s_mapStream)
		{
			hStream = s_s64NextHandle++;
			s_mapStream.put(hStream, stream);
		}
		stream.m_hStream = hStream;
		stream.start();
		return hStream;
	}

	/** The frames of a Motion JPEG file: each JPEG from its SOI marker to its EOI marker. */
	static List<byte[]> readFrames(String strPath) throws IOException
	{
		List<byte[]> list = new ArrayList<byte[]>();
		InputStream in = new FileInputStream(strPath);
		byte[] data;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int s32Read;
			while((s32Read = in.read(buf)) > 0)
			{
				baos.write(buf, 0, s32Read);
			}
			data = baos.toByteArray();
		}
		finally
		{
			in.close();
		}
		int s32Pos = 0;
		while(s32Pos + 4 <= data.length && (data[s32Pos] & 0xFF) == 0xFF && (data[s32Pos + 1] & 0xFF) == 0xD8)
		{
			int s32End = jpegEnd(data, s32Pos + 2);
			if(s32End < 0)
			{
				break;
			}
			byte[] frame = new byte[s32End - s32Pos];
			System.arraycopy(data, s32Pos, frame, 0, frame.length);
			list.add(frame);
			s32Pos = s32End;
		}
		return list;
	}

	/** The offset past the EOI of the JPEG whose segments start here: segments up to SOS, then its data. */
	private static int jpegEnd(byte[] data, int s32Pos)
	{
		while(s32Pos + 4 <= data.length)
		{
			if((data[s32Pos] & 0xFF) != 0xFF)
			{
				return -1;
			}
			int s32Marker = data[s32Pos + 1] & 0xFF;
			int s32Length = (data[s32Pos + 2] & 0xFF) << 8 | (data[s32Pos + 3] & 0xFF);
			s32Pos += 2 + s32Length;
			if(s32Marker == 0xDA)
			{
				// entropy-coded data: a marker is 0xFF followed by neither 0x00 (a stuffed byte) nor RST0-7
				for(; s32Pos + 1 < data.length; s32Pos++)
				{
					int s32Next = data[s32Pos + 1] & 0xFF;
					if((data[s32Pos] & 0xFF) == 0xFF && s32Next != 0x00 && (s32Next < 0xD0 || s32Next > 0xD7))
					{
						return s32Next == 0xD9 ? s32Pos + 2 : -1;
					}
				}
				return -1;
			}
		}
		return -1;
	}

	/** One open stream: its thread makes (or reads) a picture each frame time and hands it over. */
	static class Stream extends Thread
	{
		final VideoCallBack m_callBack;
		long m_hStream;
		long m_hNetManage;
		String m_strDid;
		int m_s32Ch;
		boolean m_bP2p;
		int m_s32Index = -1;
		boolean m_bCloud;
		String m_strPath;
		/** The device reached (live, or whose recording plays). */
		volatile String m_strDevId;
		volatile boolean m_bClosed;
		volatile boolean m_bPause;
		volatile boolean m_bAudio;
		volatile int m_s32Speed = 1;
		private OutputStream m_outRecord;
		private double m_f64Phase;

		Stream(VideoCallBack callBack)
		{
			m_callBack = callBack;
			setDaemon(true);
			setName("VideoCore stream");
		}

		void close()
		{
			m_bClosed = true;
			interrupt();
			startRecord(null);
		}

		synchronized void startRecord(OutputStream out)
		{
			if(m_outRecord != null)
			{
				try
				{
					m_outRecord.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			m_outRecord = m_bClosed && out != null ? null : out;
		}

		private synchronized void record(Bitmap bmp)
		{
			if(m_outRecord != null)
			{
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, m_outRecord);
			}
		}

		@Override
		public void run()
		{
			try
			{
				if(m_strPath != null)
				{
					playFile();
				}
				else if(m_s32Index >= 0)
				{
					playRecording();
				}
				else
				{
					playLive();
				}
			}
			catch(InterruptedException e)
			{
				// closed
			}
		}

		private void playLive() throws InterruptedException
		{
			m_strDevId = reach();
			if(m_strDevId == null)
			{
				status(STATUS_FAILED, 0);
				return;
			}
			int s32Frames = 0;
			// a picture is about an eighth of its pixels' bytes once coded
			int s32FrameKb = DvrStandIn.FRAME_WIDTH * DvrStandIn.FRAME_HEIGHT / 8 / 1024;
			while(!m_bClosed)
			{
				if(!m_bPause)
				{
					if(reach() == null)
					{
						status(STATUS_FAILED, 0);
						return;
					}
					frame(DvrStandIn.get().picture(m_strDevId, m_s32Ch, new Date(), m_bP2p ? "P2P" : "LIVE"), s32Frames == 0);
					s32Frames++;
					if(s32Frames % FRAME_RATE == 0)
					{
						status(STATUS_SPEED, s32FrameKb * FRAME_RATE);
					}
				}
				Thread.sleep(1000 / FRAME_RATE);
			}
		}

		private String reach()
		{
			return m_bP2p ? DvrStandIn.reachP2p(m_strDid, m_s32Ch) : DvrStandIn.reach(m_hNetManage, m_strDid, m_s32Ch);
		}

		private void playRecording() throws InterruptedException
		{
			DvrStandIn.Recording rec = DvrStandIn.get().lastFound(m_hNetManage, m_s32Index, m_bCloud);
			Date start;
			try
			{
				start = rec == null ? null : new SimpleDateFormat(DvrStandIn.TIME_FORMAT).parse(rec.m_strStart);
			}
			catch(ParseException e)
			{
				start = null;
			}
			if(start == null)
			{
				status(STATUS_FAILED, 0);
				return;
			}
			m_strDevId = rec.m_strDevId;
			int s32Length = rec.length();
			int s32Total = s32Length * FRAME_RATE;
			status(STATUS_LENGTH, s32Length);
			for(int i = 0; i < s32Total && !m_bClosed; )
			{
				if(!m_bPause)
				{
					Date time = new Date(start.getTime() + i * 1000L / FRAME_RATE);
					frame(DvrStandIn.get().picture(rec.m_strDevId, rec.m_s32Ch, time, m_bCloud ? "CLOUD" : "RECORD"), i == 0);
					i++;
					if(i % FRAME_RATE == 0)
					{
						status(STATUS_POSITION, i / FRAME_RATE);
						status(STATUS_PROGRESS, i * 100 / s32Total);
					}
				}
				Thread.sleep(1000 / FRAME_RATE / m_s32Speed);
			}
			if(!m_bClosed)
			{
				status(STATUS_FINISH, 0);
			}
		}

		private void playFile() throws InterruptedException
		{
			List<byte[]> listFrame;
			try
			{
				listFrame = new File(m_strPath).isFile() ? readFrames(m_strPath) : new ArrayList<byte[]>();
			}
			catch(IOException e)
			{
				listFrame = new ArrayList<byte[]>();
			}
			if(listFrame.isEmpty())
			{
				status(STATUS_FAILED, 0);
				return;
			}
			status(STATUS_LENGTH, (listFrame.size() + FRAME_RATE - 1) / FRAME_RATE);
			for(int i = 0; i < listFrame.size() && !m_bClosed; )
			{
				if(!m_bPause)
				{
					byte[] data = listFrame.get(i);
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if(bmp != null)
					{
						frame(bmp, i == 0);
					}
					i++;
					if(i % FRAME_RATE == 0 || i == listFrame.size())
					{
						status(STATUS_POSITION, (i + FRAME_RATE - 1) / FRAME_RATE);
					}
				}
				Thread.sleep(1000 / FRAME_RATE / m_s32Speed);
			}
			if(!m_bClosed)
			{
				status(STATUS_FINISH, 0);
			}
		}

		private void frame(Bitmap bmp, boolean bFirst)
		{
			if(m_bClosed)
			{
				return;
			}
			record(bmp);
			m_callBack.onFrame(bmp);
			if(bFirst)
			{
				status(STATUS_PLAYING, 0);
			}
			if(m_bAudio)
			{
				// a frame time of a 440 Hz tone
				int s32Samples = AUDIO_RATE / FRAME_RATE;
				byte[] pcm = new byte[s32Samples * 2];
				for(int i = 0; i < s32Samples; i++)
				{
					short s16 = (short) (Math.sin(m_f64Phase) * 8000);
					m_f64Phase += 2 * Math.PI * 440 / AUDIO_RATE;
					pcm[2 * i] = (byte) s16;
					pcm[2 * i + 1] = (byte) (s16 >> 8);
				}
				m_callBack.onAudio(pcm, pcm.length);
			}
		}

		private void status(int s32What, int s32Value)
		{
			if(!m_bClosed)
			{
				m_callBack.onStatus(s32What, s32Value);
			}
		}
	}
}
