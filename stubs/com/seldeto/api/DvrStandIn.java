package com.seldeto.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tech.util.StreamUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN for the video side of the cameras and DVRs behind the CMS server (not available here), played in
 * process for the VideoCore and TalkCore stand-ins and for the recording searches of NetCore. It keeps:
 * the recordings each device holds per channel and day (from stubs/video-data.xml, or the file named by
 * -Dvideo.data), the last search result of each NetCore handle (what a later download by index plays),
 * where each camera points (moved by PTZ commands), and the talk-back audio each channel has received.
 * A device is reached through the CMS stand-in's session of that handle: its current device, while on line;
 * or, over the P2P link (play type 2), while the device is linked.
 * Pictures are generated: a plain field in the channel's colour with a landmark that moves with the camera,
 * the device, the channel and the time drawn on it.
 */
public class DvrStandIn
{
	public static final int FRAME_WIDTH = 352;
	public static final int FRAME_HEIGHT = 288;
	/** Background colour of each channel's pictures, by channel modulo the count. */
	public static final int[] CHANNEL_COLOR = {0xFF1E6B34, 0xFF1F4E8C, 0xFF8C2A1F, 0xFF6A2C8C};
	/** PTZ commands: a move is one step each; others (stop 0 ...) leave the camera where it is. */
	public static final int PTZ_LEFT = 1;
	public static final int PTZ_RIGHT = 2;
	public static final int PTZ_UP = 3;
	public static final int PTZ_DOWN = 4;
	public static final int PTZ_ZOOM_IN = 39;
	public static final int PTZ_ZOOM_OUT = 40;
	static final int PTZ_STEP = 10;

	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	static class Recording
	{
		String m_strDevId;
		int m_s32Ch;
		String m_strStart;
		String m_strEnd;
		int m_s32Type;
		boolean m_bCloud;

		/** Seconds from start to end. */
		int length()
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
				return (int) ((format.parse(m_strEnd).getTime() - format.parse(m_strStart).getTime()) / 1000);
			}
			catch(ParseException e)
			{
				return 0;
			}
		}

		/** The name a device's list gives (32 bytes): the day, the start and the end time. */
		String deviceName()
		{
			return m_strStart + "-" + m_strEnd.substring(11);
		}

		/** The name the cloud's list gives (72 bytes): the channel, then the start and end. */
		String cloudName()
		{
			return "CH" + (m_s32Ch + 1) + " " + m_strStart + " - " + m_strEnd;
		}
	}

	private static DvrStandIn s_instance;

	private final List<Recording> m_listRecording = new ArrayList<Recording>();
	private final Map<Long, List<Recording>> m_mapLastList = new HashMap<Long, List<Recording>>();
	private final Map<Long, List<Recording>> m_mapLastCloud = new HashMap<Long, List<Recording>>();
	private final Map<String, int[]> m_mapCamera = new HashMap<String, int[]>();
	private final Map<String, Long> m_mapTalkBytes = new HashMap<String, Long>();
	private final Map<String, Integer> m_mapTalkOpen = new HashMap<String, Integer>();

	public static synchronized DvrStandIn get()
	{
		if(s_instance == null)
		{
			s_instance = new DvrStandIn();
		}
		return s_instance;
	}

	/** Ends every stream and reads the data file again: the state the devices start with. */
	public static synchronized void reset()
	{
		VideoCore.closeAll();
		s_instance = null;
	}

	private DvrStandIn()
	{
		try
		{
			String strPath = System.getProperty("video.data", "stubs/video-data.xml");
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(strPath)).getDocumentElement();
			NodeList list = root.getElementsByTagName("Record");
			for(int i = 0; i < list.getLength(); i++)
			{
				Element e = (Element) list.item(i);
				Recording rec = new Recording();
				rec.m_strDevId = e.getAttribute("dev");
				rec.m_s32Ch = Integer.parseInt(e.getAttribute("ch"));
				rec.m_strStart = e.getAttribute("start");
				rec.m_strEnd = e.getAttribute("end");
				rec.m_s32Type = Integer.parseInt(e.getAttribute("type"));
				rec.m_bCloud = "1".equals(e.getAttribute("cloud"));
				m_listRecording.add(rec);
			}
		}
		catch(Exception e)
		{
			throw new IllegalStateException("video stand-in: cannot read its data file", e);
		}
	}

	/**
	 * The id of the device a stream of this handle reaches for this channel, or null: the handle's session
	 * must be logged in, its current device on line, the id the one asked for (a direct login names its
	 * panel by user) and the channel among the device's (bits 0-7 of its type).
	 */
	static String reach(long hNetManage, String strDid, int s32Ch)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hNetManage);
		if(session == null || !session.m_bLoggedIn || session.m_device == null)
		{
			return null;
		}
		CmsStandIn.Device dev = session.m_device;
		boolean bSame = dev.m_strId.equals(strDid) || session.m_account == null;
		if(!bSame || dev.m_s32Online == 0 || s32Ch < 0 || s32Ch >= (dev.m_s32Type & 0xFF))
		{
			return null;
		}
		return dev.m_strId;
	}

	/** The same for a stream over the P2P link (play type 2): the device linked (P2pCore), the channel its own. */
	static String reachP2p(String strDid, int s32Ch)
	{
		CmsStandIn cms = CmsStandIn.get();
		synchronized(cms)
		{
			CmsStandIn.Device dev = cms.m_mapLink.containsKey(strDid) ? cms.m_mapDevice.get(strDid) : null;
			return dev != null && s32Ch >= 0 && s32Ch < (dev.m_s32Type & 0xFF) ? dev.m_strId : null;
		}
	}

	/** The device recordings of one day on the channels of the mask (0x9900), as 32-byte names. */
	void getPlayBackList(long hHandle, byte[] data)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		if(session == null || session.m_device == null)
		{
			if(session != null)
			{
				session.timeout(0x9900);
			}
			return;
		}
		final List<Recording> list = new ArrayList<Recording>();
		try
		{
			// StructSearchRecordFile layout: channel mask, record type, year - 2000, month, day
			DataInput in = CmsStandIn.reader(data);
			int s32Mask = in.readInt();
			int s32Type = in.readInt();
			String strDay = String.format("%04d-%02d-%02d", in.readInt() + 2000, in.readInt(), in.readInt());
			synchronized(this)
			{
				for(Recording rec : m_listRecording)
				{
					if(!rec.m_bCloud && rec.m_strDevId.equals(session.m_device.m_strId)
							&& (s32Mask >> rec.m_s32Ch & 1) == 1 && (s32Type == 0 || s32Type == rec.m_s32Type)
							&& rec.m_strStart.startsWith(strDay))
					{
						list.add(rec);
					}
				}
				m_mapLastList.put(hHandle, list);
			}
		}
		catch(IOException e)
		{
			session.timeout(0x9900);
			return;
		}
		session.send(0x9900, new CmsStandIn.Payload()
		{
			public void write(DataOutput out) throws IOException
			{
				for(Recording rec : list)
				{
					StreamUtil.writeStringGbk(out, rec.deviceName(), 32);
				}
			}
		});
	}

	/** The count of cloud recordings of a device's channel in a time span (0x111D: ack, count). */
	void getCloudPlayBackCount(long hHandle, byte[] data)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		if(session == null || session.m_account == null)
		{
			if(session != null)
			{
				session.timeout(0x111D);
			}
			return;
		}
		final List<Recording> list = new ArrayList<Recording>();
		try
		{
			// EavsLogFileVideo layout: userId 32, channel (from 1), start 32, end 32
			DataInput in = CmsStandIn.reader(data);
			String strId = StreamUtil.readStringGbk(in, 32);
			int s32Ch = in.readInt() - 1;
			String strStart = StreamUtil.readStringGbk(in, 32);
			String strEnd = StreamUtil.readStringGbk(in, 32);
			synchronized(this)
			{
				for(Recording rec : m_listRecording)
				{
					if(rec.m_bCloud && rec.m_strDevId.equals(strId) && rec.m_s32Ch == s32Ch
							&& session.m_account.m_listDevId.contains(strId)
							&& rec.m_strStart.compareTo(strStart) >= 0 && rec.m_strStart.compareTo(strEnd) <= 0)
					{
						list.add(rec);
					}
				}
				m_mapLastCloud.put(hHandle, list);
			}
		}
		catch(IOException e)
		{
			session.timeout(0x111D);
			return;
		}
		session.send(0x111D, new CmsStandIn.Payload()
		{
			public void write(DataOutput out) throws IOException
			{
				out.writeInt(0);
				out.writeInt(list.size());
			}
		});
	}

	/** The first s32Count of the span that the last count found (0x111C), as 72-byte names. */
	void getCloudPlayBackList(long hHandle, int s32Count)
	{
		CmsStandIn.Session session = CmsStandIn.get().session(hHandle);
		if(session == null)
		{
			return;
		}
		final List<Recording> list = new ArrayList<Recording>();
		synchronized(this)
		{
			List<Recording> listLast = m_mapLastCloud.get(hHandle);
			if(listLast == null)
			{
				session.timeout(0x111C);
				return;
			}
			list.addAll(listLast.subList(0, Math.max(0, Math.min(s32Count, listLast.size()))));
		}
		session.send(0x111C, new CmsStandIn.Payload()
		{
			public void write(DataOutput out) throws IOException
			{
				for(Recording rec : list)
				{
					StreamUtil.writeStringGbk(out, rec.cloudName(), 72);
				}
			}
		});
	}

	/** The recording at this place of the handle's last device or cloud list, or null. */
	synchronized Recording lastFound(long hHandle, int s32Index, boolean bCloud)
	{
		List<Recording> list = (bCloud ? m_mapLastCloud : m_mapLastList).get(hHandle);
		if(list == null || s32Index < 0 || s32Index >= list.size())
		{
			return null;
		}
		return list.get(s32Index);
	}

	/** Where a camera points: pan and tilt in degrees, zoom in steps (1 is wide). */
	public synchronized int[] camera(String strDevId, int s32Ch)
	{
		String strKey = strDevId + "/" + s32Ch;
		int[] pos = m_mapCamera.get(strKey);
		if(pos == null)
		{
			pos = new int[] {0, 0, 1};
			m_mapCamera.put(strKey, pos);
		}
		return pos.clone();
	}

	synchronized void ptz(String strDevId, int s32Ch, int s32Cmd)
	{
		camera(strDevId, s32Ch);
		int[] pos = m_mapCamera.get(strDevId + "/" + s32Ch);
		switch(s32Cmd)
		{
			case PTZ_LEFT:
				pos[0] = Math.max(-180, pos[0] - PTZ_STEP);
				break;
			case PTZ_RIGHT:
				pos[0] = Math.min(180, pos[0] + PTZ_STEP);
				break;
			case PTZ_UP:
				pos[1] = Math.min(90, pos[1] + PTZ_STEP);
				break;
			case PTZ_DOWN:
				pos[1] = Math.max(-90, pos[1] - PTZ_STEP);
				break;
			case PTZ_ZOOM_IN:
				pos[2] = Math.min(4, pos[2] + 1);
				break;
			case PTZ_ZOOM_OUT:
				pos[2] = Math.max(1, pos[2] - 1);
				break;
			default:
				break;
		}
	}

	synchronized void talkOpen(String strKey, int s32Delta)
	{
		Integer open = m_mapTalkOpen.get(strKey);
		m_mapTalkOpen.put(strKey, (open == null ? 0 : open) + s32Delta);
	}

	synchronized void talkReceived(String strKey, int s32Size)
	{
		Long bytes = m_mapTalkBytes.get(strKey);
		m_mapTalkBytes.put(strKey, (bytes == null ? 0 : bytes) + s32Size);
	}

	/** Bytes of talk-back audio that a device's channel has received so far. */
	public synchronized long talkBytes(String strDevId, int s32Ch)
	{
		Long bytes = m_mapTalkBytes.get(strDevId + "/" + s32Ch);
		return bytes == null ? 0 : bytes;
	}

	/** Whether someone is talking to a device's channel now. */
	public synchronized boolean isTalking(String strDevId, int s32Ch)
	{
		Integer open = m_mapTalkOpen.get(strDevId + "/" + s32Ch);
		return open != null && open > 0;
	}

	/** A picture of a channel at a time: the channel's colour, the camera's landmark, and the labels. */
	Bitmap picture(String strDevId, int s32Ch, Date time, String strMode)
	{
		int[] pos = camera(strDevId, s32Ch);
		Bitmap bmp = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(CHANNEL_COLOR[s32Ch % CHANNEL_COLOR.length]);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// the landmark sits straight ahead: it moves against the camera's turn and grows with its zoom
		float x = FRAME_WIDTH / 2 - pos[0] * 2;
		float y = FRAME_HEIGHT / 2 + pos[1] * 2;
		canvas.drawCircle(x, y, 16 * pos[2], paint);
		paint.setTextSize(20);
		canvas.drawText(strDevId + "  CH " + (s32Ch + 1), 10, 28, paint);
		canvas.drawText(strMode, FRAME_WIDTH - 10 - paint.measureText(strMode), 28, paint);
		canvas.drawText(new SimpleDateFormat(TIME_FORMAT).format(time), 10, FRAME_HEIGHT - 12, paint);
		return bmp;
	}
}
