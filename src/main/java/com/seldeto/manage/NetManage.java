/*
 * Wraps one native network handle from NetCore and turns its binary and XML replies into Android
 * Handler messages for the app's screens. Callers first pass connection data to setNetInfo, which
 * opens, configures and starts the handle once. Request methods then store the caller's Handler in
 * the shared m_handler field and call a NetCore request, and replies arrive in NMCallBack, which
 * reads a StructHeader and dispatches on its command code. While dispatching, NMCallBack also
 * keeps shared state current: the per-channel device lists, the permission mask, the online table
 * in MaDataBase, and values held by MaSingleton and SmartDeviceManage. finalClose releases the
 * handle and empties the channel lists, so a later setNetInfo opens a fresh handle.
 */
package com.seldeto.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.seldeto.api.NetCore;
import com.network.CmsAlarmInfoMobile;
import com.network.CmsDevOnlineInfo;
import com.network.CmsMessagePushLogNewInfo;
import com.network.EavsAlarmStatus;
import com.network.EavsGetLogResponse;
import com.network.EavsNetworkPara;
import com.network.MaSingleton;
import com.tech.util.StreamUtil;
import com.tech.io.ReverseDataInput;
import com.tech.io.ReverseDataOutput;
import com.tech.struct.EavsLogFileVideo;
import com.tech.struct.StructArea;
import com.tech.struct.StructAreaInfoList;
import com.tech.struct.StructClubUserInfoEx1;
import com.tech.struct.StructComUserBasicInfoEX1;
import com.tech.struct.StructDevOnlineInfo;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceHostStatus;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEavsAlarmInfoList;
import com.tech.struct.StructEavsAlarmSearchInfoEx;
import com.tech.struct.StructFindUserLog;
import com.tech.struct.StructGetDevOnlineList;
import com.tech.struct.StructHeader;
import com.tech.struct.StructMainPanelPara;
import com.tech.struct.StructMappComplex;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructSearchRecordFile;
import com.tech.struct.StructSettingWirelessAutoCode;
import com.tech.struct.StructSingleDev;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.xml.XmlDevice;
import com.tech.xml.XmlFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reached only through getSingleton, so every screen works on the same handle, the same handler
 * fields and the same channel lists.
 */
public class NetManage {
	private final String TAG = "smart_" + getClass().getSimpleName();
	private static NetManage m_singleton = null;
	
	/**
	 * Native handle returned by NMOpenHandle; 0 means no handle is open, which setNetInfo tests
	 * before opening one and finalClose restores after closing.
	 */
	private long m_hNetManage = 0;
	/**
	 * Receiver for binary and XML replies; nearly every request method overwrites it, so a reply
	 * goes to whichever caller asked last, and after unRegisterHandler replies are dropped.
	 */
	private Handler m_handler;
	/**
	 * Gets pushed events (0x0005, 0x0008, 0x1098, 0x9010) no matter which screen last set
	 * m_handler.
	 */
	private Handler m_handlerAlarm;
	/**
	 * Gets only the 0x0005 single-device online changes.
	 */
	private Handler m_handlerOnlineStatus;
	private StructNetInfo m_stNetInfo;
	/**
	 * Permission bit mask read from the 0x1021 reply; the start value -1 has every bit set, so
	 * isPermiss answers true for any bit until that reply arrives.
	 */
	private int m_s32Permiss = -1;
	/**
	 * Device user id last given to setDeviceInfo; getCloudPlayBackCount copies it into the
	 * playback query.
	 */
	private String m_strDeviceId;

	/**
	 * Cloud playback query built by getCloudPlayBackCount and resent by getCloudPlayBackList, so
	 * the list request uses the same channel, day and device as the count request before it.
	 */
	private EavsLogFileVideo m_stEavsLogFileVideo = null;
	private StructAreaInfoList mAreaInfoList;
	
	/**
	 * One entry per channel of the selected device, rebuilt by setStuctSingleDevList, by the first
	 * device of a 0x1003 reply and by the 0x9009 reply.
	 */
	private List<StructSingleDev> m_listSingleDev = new ArrayList<StructSingleDev>();
	/**
	 * Channels of every device in a 0x1003 reply, capped at 16 entries and filled only while
	 * isHadP2p is false.
	 */
	private List<StructSingleDev> m_listSingleDevGroup = new ArrayList<StructSingleDev>();
	/**
	 * The null check is repeated inside the class lock so that two threads racing on the first
	 * call still create just one instance.
	 */
	public static NetManage getSingleton()
	{
		if(m_singleton == null)
		{
			synchronized(NetManage.class)
			{
				if(m_singleton == null)
				{
					m_singleton = new NetManage();
				}
			}
		}
		
		return m_singleton;
	}
	
	private Context m_context;
	
	/**
	 * Private so getSingleton is the only way to get an instance; keeps the application Context
	 * for the MaDataBase objects the callback creates.
	 */
	private NetManage()
	{
		m_context = MaApplication.getContext();
	}
	
	/**
	 * Account type 0 always gets the selected device's channels; other accounts get the merged
	 * group list only in video group mode without the P2P bit, otherwise the selected device's
	 * channels.
	 */
	public List<StructSingleDev> getStructSingleDevList()
	{
		if(MaSingleton.getSingleton().getAccount().getType() == 0)
		{
			return m_listSingleDev;
		}
		else
		{
			if(MaApplication.isVideoGroup() && !isHadP2p())
			{
				return m_listSingleDevGroup;
			}
			else
			{
				return m_listSingleDev;
			}
		}
	}
	
	/**
	 * The channel count is the low byte of the device type, so a type of 0x0A000008 gives 8
	 * entries, channels 0 to 7, all sharing the device's online flag.
	 */
	public void setStuctSingleDevList(CmsDevOnlineInfo cmsDevOnlineInfo)
	{
		m_listSingleDev.clear();
		int s32Ch = cmsDevOnlineInfo.getDevType() & 0xFF;
		for(int i = 0; i < s32Ch; i++)
		{
			StructSingleDev stSingleDev = new StructSingleDev();
			stSingleDev.setUserId(cmsDevOnlineInfo.getUserId());
			stSingleDev.setUserName(cmsDevOnlineInfo.getUserName());
			stSingleDev.setCh(i);
			if(cmsDevOnlineInfo.getIsOnline() == 1)
			{
				stSingleDev.setOnline(true);
			}
			else
			{
				stSingleDev.setOnline(false);
			}
			m_listSingleDev.add(stSingleDev);
		}
	}
	
	public void setAreaInfoList(StructAreaInfoList stListData)
	{
		mAreaInfoList = stListData;
	}
	
	public StructAreaInfoList getAreaInfoList()
	{
		return  mAreaInfoList;
	}
	
	/**
	 * True when no handle is open, that is before setNetInfo or after finalClose.
	 */
	public boolean checkHandle()
	{
		return m_hNetManage == 0;
	}
	
	/**
	 * Always stores the new info, but opens a handle only when none exists; later calls change
	 * only what getConnectType and login read. The order open, register callback, pass net info,
	 * init, start is kept for the first call.
	 */
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		m_stNetInfo = stNetInfo;
		
		if(m_hNetManage == 0)
		{
			m_hNetManage = NetCore.NMOpenHandle(m_stNetInfo.getType());
			// Registers this instance with the handle as the target of its callbacks.
			NetCore.NMSetCallBack(m_hNetManage, this);
			try {
				ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
				NetCore.NMSetNetInfo(m_hNetManage, baos.toByteArray(), baos.size());
			} catch (IOException e) {
				e.printStackTrace();
			}
			NetCore.NMInit(m_hNetManage);
			NetCore.NMStartRun(m_hNetManage);
		}
	}
	
	/**
	 * Resumes a handle opened by setNetInfo, for example after stopRun or unLogin.
	 */
	public void startRun()
	{
		NetCore.NMStartRun(m_hNetManage);
	}
	
	public void stopRun()
	{
		NetCore.NMStopRun(m_hNetManage);
	}
	
	public boolean isRunning()
	{
		return NetCore.NMIsRunning(m_hNetManage);
	}
	
	/**
	 * Only stops the handle; the handle, lists and handlers remain, so startRun can resume it,
	 * whereas finalClose tears everything down.
	 */
	public void unLogin()
	{
		NetCore.NMStopRun(m_hNetManage);
	}
	
	/**
	 * Closes the handle and resets it to 0 so the next setNetInfo opens a new one; handlers,
	 * permissions and area info are left unchanged.
	 */
	public void finalClose()
	{
		Log.d(TAG, "finalClose()");
		NetCore.NMCloseHandle(m_hNetManage);
		m_listSingleDevGroup.clear();
		m_listSingleDev.clear();
		m_hNetManage = 0;
	}
	
	public long getManage()
	{
		return m_hNetManage;
	}
	
	/**
	 * Reads the type from the last setNetInfo; m_stNetInfo starts null, so this needs setNetInfo
	 * first.
	 */
	public int getConnectType()
	{
		return m_stNetInfo.getType();
	}

	public void setHandler(Handler handler)
	{
		m_handler = handler;
	}
	
	public void setAlarmHandler(Handler handlerAlarm)
	{
		Log.d(TAG, "setAlarmHandler");
		m_handlerAlarm = handlerAlarm;
	}
	
	public void setOnlineStatusHandler(Handler handlerAlarm){
		m_handlerOnlineStatus = handlerAlarm;
	}
	
	/**
	 * Decodes one reply frame: a StructHeader, then a payload whose layout depends on the command.
	 * A header length equal to TIMEOUT_LENGTH is reported as 0x2FFF with the command in obj, and
	 * no payload is read. Otherwise each case reads its payload and posts a Message whose what is
	 * usually the command. Unknown commands are ignored, read errors are printed, and an XML parse
	 * error ends the call without a message.
	 */
	public void NMCallBack(byte data[])
	{		
		Log.d(TAG, "data = " + data.length);
		InputStream inStream = new ByteArrayInputStream(data);
		DataInput in = new ReverseDataInput(new DataInputStream(inStream));
		
		StructHeader stHeader = new StructHeader();
		// Shared message for m_handler; cases that also notify other handlers build separate
		// Message objects because Android rejects sending one Message instance twice.
		Message msg = new Message();
		
		try 
		{
			stHeader.readObject(in);
			if(stHeader.getLength() == StructHeader.TIMEOUT_LENGTH)
			{
				Log.i(TAG, "CMD 0x" + Integer.toHexString(stHeader.getCommand()) + ", timeout !");
				msg.what = 0x2FFF;
				msg.obj = stHeader.getCommand();
				safeSendMessage(m_handler, msg);
			}
			else
			{
				switch (stHeader.getCommand()) 
				{
					// online status of a single device changed
					case 0x0005:
					{
						// Reads the ack code and then an online list, of which only entry 0 is
						// used.
						int s32Ack = in.readInt();
						StructGetDevOnlineList stGetDevOnlineList = new StructGetDevOnlineList();
						stGetDevOnlineList.readObject(in);
						List<StructDevOnlineInfo> listDevOnlineInfo = stGetDevOnlineList.getDevOnlineInfoList();
						StructDevOnlineInfo stDevOnlineInfo = listDevOnlineInfo.get(0);
						
						Message msgAlarm = new Message();
						msgAlarm.what = stHeader.getCommand();
						msgAlarm.arg1 = s32Ack;
						msgAlarm.obj = stDevOnlineInfo;
						safeSendMessage(m_handlerAlarm, msgAlarm);
						
						Message msgOnline = new Message();
						msgOnline.what = stHeader.getCommand();
						msgOnline.arg1 = s32Ack;
						msgOnline.obj = stDevOnlineInfo;
						safeSendMessage(m_handlerOnlineStatus, msgOnline);
						
						// The new online flag is written to the online table and to MaSingleton,
						// then the global new-status flag is raised.
						MaDataBase dataBase = new MaDataBase(m_context);
						dataBase.selectOnlineTable(MaDataBase.TABLE_ONLINE);
						dataBase.updateOnliveDataOnline(stDevOnlineInfo.getUserId(), stDevOnlineInfo.getIsOnline());
						
						MaSingleton.getSingleton().updateIsOnline(stDevOnlineInfo.getUserId(), stDevOnlineInfo.getIsOnline());
						
						MaApplication.setIsNewOnlineStatus(true);
					}
					break;
					
					case 0x0008:
					{
						// The leading int is skipped; this event goes only to the alarm handler,
						// with what set to 8.
						in.readInt();
						CmsMessagePushLogNewInfo cmsMessagePushLogNewInfo = new CmsMessagePushLogNewInfo();
						cmsMessagePushLogNewInfo.readObject(in);
						
						Message msgAlarm = new Message();
						msgAlarm.what = 8;
						msgAlarm.obj = cmsMessagePushLogNewInfo;
						safeSendMessage(m_handlerAlarm, msgAlarm);
					}
					break;
					
					case 0x000B:
					{
						in.readInt();
						StructDeviceHostStatus stDeviceHostStatus = new StructDeviceHostStatus();
						stDeviceHostStatus.readObject(in);
						
						// The cached host status changes only when the reply is for the account's
						// own id; the message is posted in both cases.
						if(MaSingleton.getSingleton().getAccount().getId().equals(stDeviceHostStatus.getUserId()))
						{
							MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(stDeviceHostStatus.getUserStatus());
						}
						
						msg.what = stHeader.getCommand();
						msg.obj = stDeviceHostStatus;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x1000:
					case 0x1107:
					case 0xA101:
					case 0xA800:
					case 0xA900:
					{
						// These commands carry only an ack code, passed on in arg1 with no obj.
						int s32Ack = in.readInt();
						msg.what = stHeader.getCommand();
						msg.arg1 = s32Ack;
						safeSendMessage(m_handler, msg);	
					}
					break;
					
					// list of devices belonging to the account
					case 0x1003:
					{
						// Skips the ack and reads the device count; the online table is dropped
						// and recreated so it holds only this reply's devices, written in one
						// largeDataWriteBegin/End batch.
						in.readInt();
						int s32DevCount = in.readInt();
						
						MaDataBase dataBase = new MaDataBase(m_context);
						dataBase.selectOnlineTable(MaDataBase.TABLE_ONLINE);
						if(dataBase.tabIsExist(MaDataBase.TABLE_ONLINE))
						{
							dataBase.deleteTable(MaDataBase.TABLE_ONLINE);
						}
						dataBase.createTable();
						dataBase.largeDataWriteBegin();
						
						// Counts group channels across all devices, so the 16-entry cap spans the
						// whole reply: with three devices of 8 channels, devices 0 and 1 fill the
						// list and device 2 adds none.
						int s32Cnt = 0;
						for(int i = 0; i < s32DevCount; i++)
						{
							CmsDevOnlineInfo cmsDevOnlineInfo = new CmsDevOnlineInfo();
							try 
							{
								cmsDevOnlineInfo.readObject(in);
							}
							catch (IOException e1) 
							{
								// A failed read is printed, and the loop still stores that object
								// and moves on.
								e1.printStackTrace();
							}
							
							// Device 0 becomes the selected device: inserted with flag 1, passed
							// to setDeviceInfo, added to NetManageAll when P2P is on and its type
							// byte is not 96, stored in MaSingleton unless the version is
							// VER_MYDEVICE, and its channels rebuild m_listSingleDev. Other
							// devices are inserted with flag 0.
							if(i == 0)
							{
								dataBase.insertOnlineData(cmsDevOnlineInfo, 1);
								
								setDeviceInfo(cmsDevOnlineInfo.getUserId());
								
								if(isHadP2p())
								{
									// The top byte of the type is tested: 0x60000004 >> 24 & 0xFF
									// is 0x60, which is 96, so such a device is not added.
									int s32Type = cmsDevOnlineInfo.getDevType() >> 24 & 0xFF;
									if(s32Type != 96)
									{
										NetManageAll.getSingleton().addDevice(cmsDevOnlineInfo.getUserId());
									}
								}
								
								if(MaApplication.getVersionType() != MaApplication.VER_MYDEVICE)
								{
									MaSingleton.getSingleton().setCmsDevOnlineInfo(cmsDevOnlineInfo);
								}
								
								int s32Ch = cmsDevOnlineInfo.getDevType() & 0xFF;
								m_listSingleDev.clear();
								for(int j = 0; j < s32Ch; j++)
								{
									StructSingleDev stSingleDev = new StructSingleDev();
									stSingleDev.setUserId(cmsDevOnlineInfo.getUserId());
									stSingleDev.setCh(j);
									stSingleDev.setUserName(cmsDevOnlineInfo.getUserName());
									if(cmsDevOnlineInfo.getIsOnline() == 1)
									{
										stSingleDev.setOnline(true);
									}
									else
									{
										stSingleDev.setOnline(false);
									}
									m_listSingleDev.add(stSingleDev);
								}
							}
							else
							{
								dataBase.insertOnlineData(cmsDevOnlineInfo, 0);
							}
							
							// The group list is cleared only while device 0 is handled, so a reply
							// with zero devices leaves both lists holding their earlier entries.
							if(!isHadP2p())
							{
								int s32Ch = cmsDevOnlineInfo.getDevType() & 0xFF;
								if(i == 0)
								{
									m_listSingleDevGroup.clear();
								}
								for(int j = 0; j < s32Ch; j++)
								{
									StructSingleDev stSingleDev = new StructSingleDev();
									stSingleDev.setUserId(cmsDevOnlineInfo.getUserId());
									stSingleDev.setCh(j);
									stSingleDev.setUserName(cmsDevOnlineInfo.getUserName());
									if(cmsDevOnlineInfo.getIsOnline() == 1)
									{
										stSingleDev.setOnline(true);
									}
									else
									{
										stSingleDev.setOnline(false);
									}
									// the group view holds at most 16 channels
									if(s32Cnt < 16)
									{
										m_listSingleDevGroup.add(stSingleDev);
									}
									s32Cnt ++;
								}
							}
						}
						dataBase.largeDataWriteEnd();
						
						// Asks for the permission mask once the device list is stored;
						// m_s32Permiss itself is set only in the 0x1021 case.
						NetCore.NMGetPermiss(m_hNetManage); 
						msg.what = stHeader.getCommand();
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x1018:
					{
						msg.what = stHeader.getCommand();
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x1021:
					{
						// Two leading ints and a 64-byte name are read only to reach the mask, the
						// fourth field; keep-alive is switched on after the handler has been told.
						in.readInt();
						in.readInt();
						byte[] permissName = new byte[64];
						in.readFully(permissName);
						m_s32Permiss = in.readInt();
						
						msg.what = stHeader.getCommand();
						safeSendMessage(m_handler, msg);	
						
						NetCore.NMKeepAlive(m_hNetManage, true);
					}
					break;
					
					case 0x1035:
					{
						// Unlike most cases, no leading ack is read; the whole payload is the area
						// list.
						StructAreaInfoList stAreaInfoList = new StructAreaInfoList();
						stAreaInfoList.readObject(in);
						
						msg.what = stHeader.getCommand();
						msg.obj = stAreaInfoList;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x104F:
					{
						int s32Ack = in.readInt();
						StructComUserBasicInfoEX1 stComUserBasicInfoEX1 = new StructComUserBasicInfoEX1();
						stComUserBasicInfoEX1.readObject(in);
						
						// Cached in MaSingleton before posting, so the receiving screen finds it
						// in either place.
						MaSingleton.getSingleton().setComUserInfo(stComUserBasicInfoEX1);
						
						msg.what = stHeader.getCommand();
						msg.arg1 = s32Ack;
						msg.obj = stComUserBasicInfoEX1;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					// alarm pushed by the server, forwarded as an alarm status
					case 0x1098:
					{
						// Skips the leading int; the server alarm is turned into an
						// EavsAlarmStatus so it travels as 0x9010 like a directly received alarm.
						in.readInt();
						CmsAlarmInfoMobile alarmInfoMobile = new CmsAlarmInfoMobile();
						try {
							alarmInfoMobile.readObject(in);
						} catch (IOException e) {
							e.printStackTrace();
						}
						EavsAlarmStatus eavsAlarmStatus = new EavsAlarmStatus();
						eavsAlarmStatus.setAlarmStatus(alarmInfoMobile.getAlarmCode());
						// Channel becomes -1 for streaming type 2 or for a channel above 16;
						// otherwise it is kept, so 16 stays 16 and 17 becomes -1.
						if (alarmInfoMobile.getStreamingType() == 2) {
							eavsAlarmStatus.setAlarmCh(-1);
						} else {
							if (alarmInfoMobile.getChannel() > 16) {
								eavsAlarmStatus.setAlarmCh(-1);
							} else {
								eavsAlarmStatus.setAlarmCh(alarmInfoMobile.getChannel());
							}
						}

						// Only the low byte of the zone is kept, so 0x0105 becomes 5.
						eavsAlarmStatus.setAlarmZoneNum(alarmInfoMobile.getDefenceArea() & 0xFF);
						eavsAlarmStatus.setAlarmUserName(alarmInfoMobile.getUserName());
						eavsAlarmStatus.setAlarmUserId(alarmInfoMobile.getUserID());
						eavsAlarmStatus.setZoneName(alarmInfoMobile.getZoneName());
						eavsAlarmStatus.setAlarmId(alarmInfoMobile.getAlarmID());

						// Every such alarm reaches the alarm handler; m_handler gets it only for
						// the three codes below and only when the alarm's user is the selected
						// device.
						Message msgAlarm = new Message();
						msgAlarm.what = 0x9010;
						msgAlarm.obj = eavsAlarmStatus;
						safeSendMessage(m_handlerAlarm, msgAlarm);

						msg.what = 0x9010;
						msg.obj = eavsAlarmStatus;
						// these codes change the arm state of the host
						if (eavsAlarmStatus.getAlarmStatus().equals("3441")
								|| eavsAlarmStatus.getAlarmStatus().equals("1401")
								|| eavsAlarmStatus.getAlarmStatus().equals("3401")) {
							// Codes map in order: 1401 to 0, 3441 to 1, and 3401 to 2. The
							// database row of the alarm's user is updated even when it is not the
							// selected device.
							int s32DevStatus = 0;
							CmsDevOnlineInfo cmsDevOnlineInfo = MaSingleton
									.getSingleton().getCmsDevOnlineInfo();
							if (eavsAlarmStatus.getAlarmStatus().equals("1401")) {
								s32DevStatus = 0;
							} else if (eavsAlarmStatus.getAlarmStatus().equals(
									"3441")) {
								s32DevStatus = 1;
							} else {
								s32DevStatus = 2;
							}
							if (alarmInfoMobile.getUserID().equals(cmsDevOnlineInfo.getUserId())) {
								cmsDevOnlineInfo.setDevStatus(s32DevStatus);
								safeSendMessage(m_handler, msg);
							}
							MaDataBase dataBase = new MaDataBase(m_context);
							dataBase.updateOnliveDevStatus(alarmInfoMobile.getUserID(), s32DevStatus);
						}
					}
					break;
					
					case 0x111C:
					{
						ArrayList<String> listTime = new ArrayList<String>();
						// The payload is fixed 72-byte ISO-8859-1 strings read until the header
						// length is covered; a length of 216 gives three strings.
						for(int i = 0; i < stHeader.getLength(); i += 72)
						{
							String strTime = StreamUtil.readString8859(in, 72);
							listTime.add(strTime);
						}
						
						msg.what = stHeader.getCommand();
						msg.obj = listTime;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x111D: 
					{
						// Reads the record count and at once requests that many entries using the
						// query stored by getCloudPlayBackCount; nothing is posted to m_handler
						// here.
						in.readInt();
						int s32Count = in.readInt();
						
						getCloudPlayBackList(s32Count);
					}
					break;
					
					case 0x1185:
					{
						in.readInt();
						int s32Count = in.readInt();
						
						// Only the count is passed on, in arg1.
						msg.what = stHeader.getCommand();
						msg.arg1 = s32Count;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x1186: 
					{
						StructEavsAlarmInfoList stEavsAlarmInfoList = new StructEavsAlarmInfoList();
						stEavsAlarmInfoList.readObject(in);
						
						msg.what = stHeader.getCommand();
						msg.obj = stEavsAlarmInfoList;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x8082:
					{
						// The ack stays 0 when the struct is read and is passed in arg1 with the
						// struct in obj.
						int s32Ack = 0; 
						if(stHeader.getLength() == StructHeader.TIMEOUT_LENGTH)
						{
							s32Ack = -1;
						}
						else
						{
							StructMappComplex stMappComplex = new StructMappComplex();
							stMappComplex.readObject(in);
							msg.obj = stMappComplex;
						}
						msg.what = stHeader.getCommand();
						msg.arg1 = s32Ack;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					// device type of a directly connected host
					case 0x9009:
					{
						// A directly connected host becomes one device: each low-byte channel gets
						// an always-online entry with user id admin, and the online table is
						// rebuilt with a single matching admin row that is also stored in
						// MaSingleton.
						int s32DevType = in.readInt();
						
						MaSingleton.getSingleton().setDevType(s32DevType);

						int s32Ch = s32DevType & 0xFF;
						
						m_listSingleDev.clear();
						for(int i = 0; i < s32Ch; i++)
						{
							StructSingleDev stSingleDev = new StructSingleDev();
							stSingleDev.setUserId("admin");
							stSingleDev.setCh(i);
							stSingleDev.setUserName("");
							stSingleDev.setOnline(true);
							m_listSingleDev.add(stSingleDev);
						}
						
						MaDataBase dataBase = new MaDataBase(m_context);
						dataBase.selectOnlineTable(MaDataBase.TABLE_ONLINE);
						if(dataBase.tabIsExist(MaDataBase.TABLE_ONLINE))
						{
							dataBase.deleteTable(MaDataBase.TABLE_ONLINE);
						}
						dataBase.createTable();
						
						CmsDevOnlineInfo cmsDevOnlineInfo = new CmsDevOnlineInfo();
						cmsDevOnlineInfo.setUserId("admin");
						cmsDevOnlineInfo.setPassword("");
						cmsDevOnlineInfo.setUserName("admin");
						cmsDevOnlineInfo.setAreaName("");
						cmsDevOnlineInfo.setDevType(s32DevType);
						cmsDevOnlineInfo.setIsOnline(1);
						dataBase.insertOnlineData(cmsDevOnlineInfo, 1);
						
						MaSingleton.getSingleton().setCmsDevOnlineInfo(cmsDevOnlineInfo);
						
						msg.what = stHeader.getCommand();
						safeSendMessage(m_handler, msg);
						
						// Keep-alive is switched on after the handler has been told, as in the
						// 0x1021 case.
						NetCore.NMKeepAlive(m_hNetManage, true);
					}
					break;
					
					case 0x9010:
					{
						// The same status object goes to both handlers, each in its own Message.
						EavsAlarmStatus eavsAlarmStatus = new EavsAlarmStatus();
						eavsAlarmStatus.readObject(in);
						
						msg.what = stHeader.getCommand();
						msg.obj = eavsAlarmStatus;
						safeSendMessage(m_handler, msg);
						
						Message msgAlarm = new Message();
						msgAlarm.what = stHeader.getCommand();
						msgAlarm.obj = eavsAlarmStatus;
						safeSendMessage(m_handlerAlarm, msgAlarm);
					}
					break;
					
					// the reply type depends on the device type and the payload size
					case 0x9101:
					{
						int s32Ack = 0; 
						// The top byte of the stored device type decides the layout. For 92 the
						// payload length picks the struct, and arg2 carries that length for the
						// main-panel and Wi-Fi cases so receivers can tell them apart; a length
						// matching none logs an error and posts with obj null. Any other type
						// reads EavsNetworkPara.
						int m_s32DevType = MaSingleton.getSingleton().getDevType() >> 24 & 0xFF;
						if(m_s32DevType == 92)
						{
							if(stHeader.getLength() == StructHeader.TIMEOUT_LENGTH)
							{
								s32Ack = -1;
							}
							else if(stHeader.getLength() == StructMainPanelPara.getSize())
							{
								StructMainPanelPara stMainPanelPara = new StructMainPanelPara();
								stMainPanelPara.readObject(in);
								msg.obj = stMainPanelPara;
								msg.arg2 = stHeader.getLength();
							}
							else if(stHeader.getLength() == StructWifiNetworkPara.getSize())
							{
								StructWifiNetworkPara stWifiNetworkPara = new StructWifiNetworkPara();
								stWifiNetworkPara.readObject(in);
								msg.obj = stWifiNetworkPara;
								msg.arg2 = stHeader.getLength();
							}
							else if(stHeader.getLength() == EavsNetworkPara.getLength())
							{
								EavsNetworkPara stEavsNetworkPara = new EavsNetworkPara();
								stEavsNetworkPara.readObject(in);
								msg.obj = stEavsNetworkPara;
							}
							else
							{
								Log.e(TAG, "No this para");
							}
							msg.arg1 = s32Ack;
							
						}
						else
						{
							EavsNetworkPara stEavsNetworkPara = new EavsNetworkPara();
							stEavsNetworkPara.readObject(in);
							msg.obj = stEavsNetworkPara;
						}
						if(m_handler != null)
						{
							msg.what = stHeader.getCommand();
							safeSendMessage(m_handler, msg);
						}
					}
					break;
					
					case 0x9700:
					{
						EavsGetLogResponse eavsGetLogResponse = new EavsGetLogResponse();
						// Log entries are 48 bytes each, so a 480-byte payload is read as 10
						// entries; a remainder under 48 bytes is not read.
						eavsGetLogResponse.readObject(in, stHeader.getLength()/48);
						
						msg.what = stHeader.getCommand();
						msg.obj = eavsGetLogResponse;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x9810:
					case 0x9B01:
					{
						// Skips the leading int; the status goes out in arg1.
						in.readInt();
						int s32Status = in.readInt();
						
						msg.what = stHeader.getCommand();
						msg.arg1 = s32Status;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x9900:
					{
						ArrayList<String> listTime = new ArrayList<String>();
						// Same as 0x111C but with 32-byte strings, so a 96-byte payload gives
						// three strings.
						for(int i = 0; i < stHeader.getLength(); i += 32)
						{
							String strTime = StreamUtil.readString8859(in, 32);
							listTime.add(strTime);
						}
						msg.what = stHeader.getCommand();
						msg.obj = listTime;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x9A00:
					{
						int s32Status = in.readInt();
						int s32Flag = in.readInt();
						
						// success: go on by asking for the device type
						if(s32Status == 0 && s32Flag == 0)
						{
							// This break leaves the whole switch, so a success posts nothing; any
							// other pair is posted with status in arg1 and flag in arg2.
							NetCore.NMGetDeviceType(m_hNetManage);
							break;
						}
						
						msg.what = stHeader.getCommand();
						msg.arg1 = s32Status;
						msg.arg2 = s32Flag;
						safeSendMessage(m_handler, msg);
					}
					break;
					
					case 0x10B5:
					{
						int s32Ack = in.readInt();
						StructClubUserInfoEx1 stClubUserInfoEx1 = new StructClubUserInfoEx1();
						stClubUserInfoEx1.readObject(in);
						
						msg.what = stHeader.getCommand();
						msg.arg1 = s32Ack;
						msg.obj = stClubUserInfoEx1;
						safeSendMessage(m_handler, msg);
					}
					break;
					// the XML handling below is for device XML replies only
					
					// XML reply from the device
					case 0xA106:
					{
						// Parses the rest of the frame as XML and reads its second-level label.
						// Home replies also update SmartDeviceManage before posting, while Host,
						// Plug and Gas replies are relabelled with their third-level label. A null
						// label means nothing is posted.
						Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream);
						Log.d(TAG, "recv XML  = " + XmlDevice.getXml(new DOMSource(doc.getDocumentElement())));
						String strLabel = XmlDevice.getSecondLabel(doc);
						StructDocument stDocument = new StructDocument();
						stDocument.setDocument(doc);
						stDocument.setLabel(strLabel);
						if(stDocument.getLabel() != null)
						{
							if(stDocument.getLabel().equals("Home"))
							{
								strLabel = XmlDevice.getHomeThirdLabel(doc);
								stDocument.setLabel(strLabel);
								if(stDocument.getLabel().equals("AreaList"))
								{
									List<StructArea> listArea;
									// VER_SMART_HOME builds use the newer parsers; every other
									// version uses the Old variants.
									if(MaApplication.getVersionType() == MaApplication.VER_SMART_HOME)
									{
										listArea = XmlDevice.parseAreaList(stDocument.getDocument());
									}
									else
									{
										listArea = XmlDevice.parseAreaListOld(stDocument.getDocument());
									}
									SmartDeviceManage.getSingleton().setAreaList(listArea);
								}
								else if(stDocument.getLabel().equals("AddArea"))
								{
									StructArea stArea = XmlDevice.getAddArea(stDocument.getDocument());
									SmartDeviceManage.getSingleton().addArea(stArea);
								}
								else if(stDocument.getLabel().equals("DevList"))
								{
									List<StructDevice> listDevice;
									if(MaApplication.getVersionType() == MaApplication.VER_SMART_HOME)
									{
										listDevice = XmlDevice.parseDevList(stDocument.getDocument());
									}
									else
									{
										listDevice = XmlDevice.parseDevListOld(stDocument.getDocument());
									}
									SmartDeviceManage.getSingleton().setDeviceList(listDevice);
								}
								else if(stDocument.getLabel().equals("AddDev"))
								{
									StructDevice stDevice = XmlDevice.getAddDev(stDocument.getDocument());
									SmartDeviceManage.getSingleton().addDev(stDevice);
								}
								else if(stDocument.getLabel().equals("UpdateDevStatus"))
								{
									// The status is applied only when the error number is "00" and
									// SmartDeviceManage knows the device number.
									StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");
									if(stDevAction != null && stDevAction.getmErrNo() != null
											&& stDevAction.getmErrNo().equals("00"))
									{
										StructDevice mStDev = SmartDeviceManage.getSingleton().getDeviceByNo(stDevAction.getmDevNo());
										if(mStDev != null)
										{
											mStDev.setDevStatus(stDevAction);
										}
									}
								}
							}
							else if(stDocument.getLabel().equals("Host"))
							{
								strLabel = XmlDevice.getHostThirdLabel(doc);
								stDocument.setLabel(strLabel);
							}
							else if(stDocument.getLabel().equals("Plug"))
							{
								strLabel = XmlDevice.getSmartSwitchThirdLabel(doc);
								stDocument.setLabel(strLabel);
							}
							else if(stDocument.getLabel().equals("Gas"))
							{
								strLabel = XmlDevice.getThirdLabel(doc, "Gas");
								stDocument.setLabel(strLabel);
							}
							// Posted with the document and its label, which is the third-level
							// label for Home, Host, Plug and Gas replies and the second-level
							// label otherwise.
							msg.what = stHeader.getCommand();
							msg.obj = stDocument;
							safeSendMessage(m_handler, msg);
						}
					}
					break;
					
					default:
					{
					}
					break;
				}
			}
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		} 
		catch (ParserConfigurationException | SAXException e) 
		{
		}
	}
	
	/**
	 * Stores the handler and requests basic info for the given id; it makes the same native call
	 * as getPlatformUserInfo.
	 */
	public void getComUserBasicInfo(Handler handler, String strDeviceID)
	{
		m_handler = handler;
		NetCore.NMGetComUserBasicInfo(m_hNetManage, strDeviceID);
	}
	/**
	 * Decodes an XML frame as UTF-8 and scans only the root's direct children; a child element
	 * named Login posts 0x1234 to m_handler, and other children are only logged. Encoding and
	 * parse errors are printed and nothing is posted.
	 */
	public void NdkXmlCallBack(byte data[])
	{
		try {
			String ret =  new String(data, "UTF-8");
			Log.d(TAG, ret);
			InputStream inStream = new ByteArrayInputStream(data);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inStream);
			Element element = document.getDocumentElement();
			
			Log.d(TAG, "Parent : " + element.getNodeName());
			NodeList childNodes = element.getChildNodes();
			
			// No arg or obj is set; receivers learn only that a Login element arrived.
			Message msg = new Message();
			msg.what = 0x1234;
			
			for(int i = 0; i < childNodes.getLength(); i++)
			{
				Node childNode = childNodes.item(i);
				if(childNode.getNodeType() == Node.ELEMENT_NODE)
				{
					Log.d(TAG, "childNode : " + childNode.getNodeName());
					if(childNode.getNodeName().equals("Login"))
					{
						safeSendMessage(m_handler, msg);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	public void login(Handler handler)
	{
		// Stores the handler for the login reply; the path taken depends on the type from the last
		// setNetInfo.
		m_handler = handler;

		// connection types from 3 on log in with XML
		if(m_stNetInfo.getType() < 3)
		{
			NetCore.NMLogin(m_hNetManage);
		}
		else
		{
			try {
				// The id and password from the last setNetInfo go into the login XML, which is
				// sent as UTF-8 bytes with their length.
				byte[] bytesXml = XmlFactory.login(m_stNetInfo.getId(), m_stNetInfo.getPsw()).getBytes("UTF8");
				NetCore.NMReqXmlLogin(m_hNetManage, bytesXml, bytesXml.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Callers can switch keep-alive themselves; the 0x1021 and 0x9009 replies switch it on.
	 */
	public void keepAlive(boolean bIsKeepAlive)
	{
		NetCore.NMKeepAlive(m_hNetManage, bIsKeepAlive);
	}
	
	/**
	 * Always returns 0; the device list comes later through NMCallBack and is posted to whatever
	 * m_handler is then set.
	 */
	public int getOnlineDev()
	{	
		NetCore.NMGetOnlineDev(m_hNetManage);
		return 0;
	}
	
	/**
	 * Same native call as getComUserBasicInfo, returning 0 at once.
	 */
	public int getPlatformUserInfo(Handler handler, String strOperatorID)
	{
		m_handler = handler;
		NetCore.NMGetComUserBasicInfo(m_hNetManage, strOperatorID);
		
		return 0;
	}
	
	/**
	 * The struct serializes itself; if that throws, the exception is printed and nothing is sent.
	 */
	public void modifyComUserBasicInfo(Handler handler, StructComUserBasicInfoEX1 stComUserBasicInfoEX1)
	{
		m_handler = handler;
		try {
			ByteArrayOutputStream baos = stComUserBasicInfoEX1.getByteArrayOutputStream();
			NetCore.NMModifyComUserBasicInfo(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getOnlineDev(Handler handler)
	{
		m_handler = handler;
		NetCore.NMGetOnlineDev(m_hNetManage);
		
		return 0;
	}
	
	/**
	 * Returns 0 at once; the status arrives later through the callback.
	 */
	public int getAlarmStatus(Handler handler)
	{
		m_handler = handler;
		NetCore.NMGetAlarmStatus(m_hNetManage);
		
		return 0;
	}
	
	/**
	 * nStatus is passed to the native layer unchanged; returns 0.
	 */
	public int setAlarmStatus(Handler handler, int nStatus)
	{
		m_handler = handler;
		NetCore.NMSetAlarmStatus(m_hNetManage, nStatus);
		
		return 0;
	}

	/**
	 * Serialized search criteria are sent with their size; a serializing error is printed and
	 * nothing is sent.
	 */
	public void getEventLog(Handler handler, StructFindUserLog stFindUserLog)
	{
		m_handler = handler;
		try {
			ByteArrayOutputStream baos = stFindUserLog.getByteArrayOutputStream();
			NetCore.NMGetEventLog(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	public int getNetworkPara(Handler handler)
	{
		m_handler = handler;
		NetCore.NMGetNetworkPara(m_hNetManage);
		
		return 0;
	}
	
	/**
	 * Serializes the struct here through ReverseDataOutput instead of asking the struct for its
	 * own stream, then sends the bytes with their count.
	 */
	public void setNetworkPara(Handler handler, EavsNetworkPara eavsNetworkPara)
	{
		m_handler = handler;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutput out = new ReverseDataOutput(new DataOutputStream(baos));
		
		try
		{
			eavsNetworkPara.writeObject(out);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		NetCore.NMSetNetworkPara(m_hNetManage, baos.toByteArray(), baos.size());
	}
	
	/**
	 * Tests one bit of the mask: with mask 10 (binary 1010), bit 1 gives 10 >> 1 = 5 and 5 & 1 =
	 * 1, so true; bit 2 gives 2 & 1 = 0, so false. Java masks the shift to 0–31, so 33 tests bit
	 * 1.
	 */
	public boolean isPermiss(int s32PermissNum)
	{
		int s32Temp = m_s32Permiss >> s32PermissNum & 1;
		if(s32Temp == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Read from the native handle on each call rather than cached here.
	 */
	public int getCmsAccountType()
	{
		return NetCore.NMGetCmsAccountType(m_hNetManage);
	}
	
	/**
	 * The search struct is serialized and sent with its size; the reply goes to this handler.
	 */
	public void getPlayBackList(Handler handler, StructSearchRecordFile stSearchRecordFile)
	{
		m_handler = handler;
		
		try {
			ByteArrayOutputStream baos = stSearchRecordFile.getByteArrayOutputStream();
			
			NetCore.NMGetPlayBackList(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns 0 at once; the switch state comes back through the callback.
	 */
	public int getSwitchStatus(Handler handler, int s32Num)
	{
		m_handler = handler;
		NetCore.NMGetSwitchStatus(m_hNetManage, s32Num);
		return 0;
	}
	
	public int setSwitchStatus(Handler handler, int s32Num, int s32Status)
	{
		m_handler = handler;
		NetCore.NMSetSwitchStatus(m_hNetManage, s32Num, s32Status);
		return 0;
	}

	/**
	 * Stores the handler and sends the serialized search; a serializing error is printed and
	 * nothing is sent.
	 */
	public void getUnReadAlarnCount(Handler handler, StructEavsAlarmSearchInfoEx stEavsAlarmSearchInfoEx)
	{
		m_handler = handler;
		try {
			ByteArrayOutputStream baos = stEavsAlarmSearchInfoEx.getByteArrayOutputStream();
			
			NetCore.NMGetUnReadAlarmCount(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves m_handler unchanged and asks for s32Count entries from offset 0 with the given search
	 * struct.
	 */
	public void getUnReadAlarnInfo(StructEavsAlarmSearchInfoEx stEavsAlarmSearchInfoEx, int s32Count)
	{
		try {
			ByteArrayOutputStream baos = stEavsAlarmSearchInfoEx.getByteArrayOutputStream();
			
			Log.d(TAG, "ByteArrayOutputStream = " + baos.toByteArray());
			
			NetCore.NMGetUnReadAlarmInfo(m_hNetManage, baos.toByteArray(), baos.size(), 0, s32Count);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setAllReadAlarmInfo(Handler handler, StructEavsAlarmSearchInfoEx stEavsAlarmSearchInfoEx)
	{
		m_handler = handler;
		try {
			ByteArrayOutputStream baos = stEavsAlarmSearchInfoEx.getByteArrayOutputStream();
			
			NetCore.NMSetAllReadAlarmInfo(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Remembers the id for cloud playback queries and passes it to the handle; the 0x1003 reply
	 * calls this for its first device.
	 */
	public void setDeviceInfo(String userId)
	{
		m_strDeviceId = userId;
		NetCore.NMSetDeviceInfo(m_hNetManage, userId);
	}
	
	public void getMainPanelPara()
	{
		NetCore.NMGetMainPanelPara(m_hNetManage);
	}
	
	/**
	 * Clears m_handler so replies are dropped by safeSendMessage until the next request sets a
	 * handler.
	 */
	public void unRegisterHandler()
	{
		m_handler = null;
	}
	
	/**
	 * Does not set a handler, so any reply goes to the current m_handler.
	 */
	public void setMainPanelPara(StructMainPanelPara stMainPanelPara)
	{
		try {
			ByteArrayOutputStream baos = stMainPanelPara.getByteArrayOutputStream();
			NetCore.NMSetMainPanelPara(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The serialized struct is sent as the request; the 0x8082 case reads a StructMappComplex
	 * back.
	 */
	public void getAlarmCode(Handler handler, StructMappComplex stMappComplex)
	{
		m_handler = handler;
		try {
			ByteArrayOutputStream baos = stMappComplex.getByteArrayOutputStream();
			NetCore.NMGetAlarmCode(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int GetWifiNetworkPara(Handler handler)
	{
		m_handler = handler;
		NetCore.NMGetWifiNetworkPara(m_hNetManage);
		
		return 0;
	}
	
	/**
	 * Returns 0 whether or not serializing succeeds.
	 */
	public int setWifiNetworkPara(Handler handler, StructWifiNetworkPara stWifiNetworkPara)
	{
		m_handler = handler;
		
		try {
			ByteArrayOutputStream baos = stWifiNetworkPara.getByteArrayOutputStream();
			NetCore.NMSetWifiNetworkPara(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Builds a whole-day query: the date fields are copied into a Calendar and formatted twice
	 * with patterns whose time parts are literal digits, giving that day at 00:00:00 as start and
	 * 23:59:59 as end. Returns 0 at once.
	 */
	public int getCloudPlayBackCount(Handler handler, int nCh, int nType, Date date)
	{
		m_handler = handler;
		
        Calendar calendar = Calendar.getInstance();  
        // the caller's date holds the year itself (MaReplayActivity: setYear(wheel year))
        calendar.set(Calendar.YEAR,date.getYear());  
        calendar.set(Calendar.MONTH,date.getMonth());  
        calendar.set(Calendar.DAY_OF_MONTH,date.getDate());  
        calendar.set(Calendar.HOUR_OF_DAY,date.getHours());  
        calendar.set(Calendar.MINUTE,date.getMinutes());  
        calendar.set(Calendar.SECOND,date.getSeconds());  
        
        
        // Created once and then updated in place, so getCloudPlayBackList needs at least one
        // earlier call here.
        if(m_stEavsLogFileVideo == null)
        {
        	m_stEavsLogFileVideo = new EavsLogFileVideo();
        }
        
        String strTimeE = null;
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        strTimeE = simpleDateFormat1.format(calendar.getTime());

        String strTimeS = null;
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        strTimeS = simpleDateFormat2.format(calendar.getTime());
        
		// The channel is sent one-based: nCh 0 becomes 1.
		m_stEavsLogFileVideo.setChannel(nCh + 1);
		m_stEavsLogFileVideo.setStartTime(strTimeS);
		m_stEavsLogFileVideo.setEndTime(strTimeE);
		m_stEavsLogFileVideo.setUserID(m_strDeviceId);
		
		try {
			ByteArrayOutputStream baos = m_stEavsLogFileVideo.getByteArrayOutputStream();
			NetCore.NMGetCloudPlayBackCount(m_hNetManage, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Resends the stored query with the record count; the 0x111D case calls this with the count it
	 * read.
	 */
	public int getCloudPlayBackList(int s32Count)
	{
		try {
			ByteArrayOutputStream baos = m_stEavsLogFileVideo.getByteArrayOutputStream();
			NetCore.NMGetCloudPlayBackList(m_hNetManage, baos.toByteArray(), baos.size(), s32Count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Sends the alarm id to the native layer and stores the handler for the reply.
	 */
	public void sendReceivingAlarm(Handler handler, String strAlarmId)
	{
		m_handler = handler;
		NetCore.NMSendReceivingAlarm(m_hNetManage, strAlarmId);
	}
	
	public void getAllAreaInfo(Handler handler)
	{
		m_handler = handler;
		NetCore.NMGetAllAreaInfo(m_hNetManage);
	}
	
	/**
	 * Like every req method below: store the handler, build the request bytes with XmlDevice and
	 * send them with their length through NMReqDeviceXml.
	 */
	public void reqAreaList(Handler handler)
	{
		m_handler = handler;
		byte[] data = XmlDevice.areaList();
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqAddArea(Handler handler, int s32Type, String strName, int s32Ch)
	{
		m_handler = handler;
		byte[] data = XmlDevice.addArea(s32Type, strName, s32Ch);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqDeleteArea(Handler handler, int s32AreaNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.deleteArea(s32AreaNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqDeleteScene(Handler handler, int s32AreaNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.deleteScene(s32AreaNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	/**
	 * The second argument to controlScene is fixed at 0.
	 */
	public void reqControlScene(Handler handler, int s32SceneNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.controlScene(s32SceneNo, 0);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqDevList(Handler handler)
	{
		m_handler = handler;
		byte[] data = XmlDevice.devList();
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqSceneList(Handler handler)
	{
		m_handler = handler;
		byte[] data = XmlDevice.SceneList();
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqAddDev(Handler handler, String strWlId, int s32Type, String strName, int s32AreaNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.addDev(strWlId, s32Type, strName, s32AreaNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqAddRfDev(Handler handler, String strWlId, String s32Type, String strName, int s32AreaNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.addRfDev(strWlId, s32Type, strName, s32AreaNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqAddScene(Handler handler, String strName, int s32Type)
	{
		m_handler = handler;
		// The third argument to addScene is fixed at 2.
		byte[] data = XmlDevice.addScene(strName, s32Type, 2);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqEditScene(Handler handler, String strName, int s32Type, int s32SceneNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.editScene(strName, s32Type, s32SceneNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqAddHomeWifiDev(Handler handler, String s32Type, String strName, String strMac, int s32AreaNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.addHomeWifiDev(s32Type, strName, strMac, s32AreaNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqDeleteDev(Handler handler, int s32DevNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.deleteDev(s32DevNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	/**
	 * Index is passed through unchanged; the three-argument overload uses 0.
	 */
	public void reqCtrlDev(Handler handler, int s32DevNo, int s32Ctrl, int index)
	{
		m_handler = handler;
		byte[] data = XmlDevice.ctrlSmartDev(s32DevNo, s32Ctrl, index);
	
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqCtrlDev(Handler handler, int s32DevNo, int s32Ctrl)
	{
		reqCtrlDev(handler, s32DevNo, s32Ctrl, 0);
	}
	
	/**
	 * Uses the ctrlDev builder, which takes no index, unlike reqCtrlDev.
	 */
	public void reqCtrlDevOld(Handler handler, int s32DevNo, int s32Ctrl)
	{
		m_handler = handler;
		byte[] data = XmlDevice.ctrlDev(s32DevNo, s32Ctrl);
	
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public int GetCmsAttribute()
	{
		return NetCore.NMGetCmsAttribute(m_hNetManage);
	}
	
	/**
	 * Accounts of type 0 never query the native layer; others test bit 0 of the CMS attribute, so
	 * attribute 3 gives true and 2 gives false.
	 */
	public boolean isHadP2p()
	{
		boolean flag = false;
		if(MaSingleton.getSingleton().getAccount().getType() == 0)
		{
			flag = false;
		}
		else
		{
			int s32CmsAttribute = GetCmsAttribute();
			
			if((s32CmsAttribute & 0x01) == 1)
			{
				flag = true;
			}
			else
			{
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Tests bit 1 with no account-type check: attribute 2 gives 2 >> 1 = 1, true; attribute 1
	 * gives 0, false.
	 */
	public boolean isNeedResponseAlarm()
	{
		int s32CmsAttribute = GetCmsAttribute();
		
		if((s32CmsAttribute >> 1 & 0x01) == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Every post in this class goes through here, so a null handler drops the message with no
	 * error.
	 */
	void safeSendMessage(Handler handler, Message message)
	{
		if(handler != null)
		{
			handler.sendMessage(message);
		}
	}
	
	public void reqSettingByway(Handler handler, int position, String bEnableByPass)
	{
		m_handler = handler;
		byte[] data = XmlDevice.setByway(position, bEnableByPass);
	
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqsetCenterTel(Handler handler, String strEnbable, String userId, String callCnt)
	{
		m_handler = handler;
		byte[] data= XmlDevice.SetCenterTel(strEnbable,userId,callCnt);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqsetCenterTelNum(Handler handler, int pos, String callNum)
	{
		m_handler = handler;
		byte[] data = XmlDevice.SetCenterTelNum(pos, callNum);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqPhone(Handler handler, int offset)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getPhone(offset);
	
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void ReqSetPhoneList(Handler handler, int pos, String telNum)
	{
		m_handler = handler;
		byte data[]=XmlDevice.SetPhoneTypeList(pos, telNum);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void ReqSetPhone(Handler handler, int repeatCall)
	{
		m_handler = handler;
		byte data[] = XmlDevice.SetPhoneTypeF(repeatCall);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqSetWirelessByName(Handler handler, String name, int pos, String code)
	{
		m_handler = handler;
		byte[] data = XmlDevice.SetWireless(name,pos,code);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqListbyName(Handler handler, int offSet, String thirdNodeName)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getList(offSet, thirdNodeName);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	/**
	 * Overload that also names the second-level node and a resource array id for the label list.
	 */
	public void reqListbyName(Handler handler, int offSet, String secondNodeName, String thirdNodeName, int arrayResId)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getList(offSet, secondNodeName, thirdNodeName, arrayResId);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqSetTimeDefense(Handler handler, int pos, String defTime, String undefTime)
	{
		m_handler = handler;
		byte data[]= XmlDevice.SetTimeDefense(pos, defTime, undefTime);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	public void reqSetZoneGroup(Handler handler, int pos, int zone1, int zone2, int time)
	{
		m_handler = handler;
		byte[] data = XmlDevice.setZoneGroup(pos, zone1, zone2, time);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqOperateSwitch(Handler handler, int position, String bEnable)
	{
		m_handler = handler;
		byte[] data= XmlDevice.setOpSwitch(position, bEnable);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqWirelessStudy(Handler handler)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getWirelessStudy();
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	public void reqWirelessSave(Handler handler, StructSettingWirelessAutoCode stWirelessAutoCode)
	{
		m_handler = handler;
		byte[] data = XmlDevice.setWirelessSave(stWirelessAutoCode);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqGetSendby(Handler handler, String cid)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getSendby(cid);
		
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqAddWifiDev(Handler handler, String strDid, int s32Type, String strName, int s32AreaNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.addWifiDev(strDid, s32Type, strName, s32AreaNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	
	public void reqSimpleGetParam(Handler handler, String secondLabel, String thirdLabel, int labelArrayId)
	{
		m_handler = handler;
		byte[] data = XmlDevice.reqSimpleGet(secondLabel, thirdLabel,
				labelArrayId);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	/**
	 * Takes the label names as a string array; the overload below takes a resource array id.
	 */
	public void ReqSimpleSet(Handler handler, String secondLabel,
			String thirdLabel, HashMap<String, String> mapLabel,
			String[] m_arrayLabel) 
	{
		m_handler = handler;
		byte[] data = XmlDevice.setSimplePara(secondLabel, thirdLabel, mapLabel, m_arrayLabel);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}

	public void ReqSimpleSet(Handler handler, String secondLabel,
			String thirdLabel, HashMap<String, String> mapLabel, int labelArrayId) {
		m_handler = handler;
		byte[] data = XmlDevice.setSimplePara(secondLabel, thirdLabel, mapLabel, labelArrayId);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	/**
	 * Overload of reqSimpleGetParam that takes the labels as a string array instead of a resource
	 * id.
	 */
	public void reqSimpleGetParam(Handler handler, String secondLabel,
			String thirdLabel, String []InputArrayLabel) 
	{
		m_handler = handler;
		byte[] data = XmlDevice.reqSimpleGet(secondLabel, thirdLabel,
				InputArrayLabel);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	public void deleteFskWirelessDev(Handler handler, int position)
	{
		m_handler = handler;
		byte[] data = XmlDevice.deleteFskWirelessDev(position);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	public void reqFskSingleDevStatus(Handler handler, int position)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getFskSingleDevStatus(position);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	/**
	 * The flag is passed to the builder unchanged.
	 */
	public void reqFskWirelessStudy(Handler handler, boolean flag)
	{
		m_handler = handler;
		byte[] data = XmlDevice.startFskWirelessStudy(flag);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqReboot(Handler handler)
	{
		m_handler = handler;
		byte[] data = XmlDevice.reqRebootHost();
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqScanWirelessSwitch(Handler handler)
	{
		m_handler = handler;
		byte[] data = XmlDevice.scanWirelessSwitch();
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void reqSetRfid(Handler handler, int pos, String code, int type, String msg, String codeFormat)
	{
		m_handler = handler;
		byte[] data = XmlDevice.SetRfid(pos, code, type, msg, codeFormat);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void ReqSetSwitchInfo(Handler handler, int pos, String name, String codeFormat, String openTime, String closeTime)
	{
		m_handler = handler;
		byte[] data = XmlDevice.setSwitchInfo(pos, name, codeFormat, openTime, closeTime);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void ReqSetZoneArea(Handler handler, int pos, int areaType, int voiceType, String name, String codeFormat)
	{
		m_handler = handler;
		byte[] data = XmlDevice.SetZoneArea(pos, areaType, voiceType, name, codeFormat);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void getDevActList(Handler handler, int devNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getDevActList(devNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
		
	}
	
	public void getDevStatus(Handler handler, int devNo)
	{
		m_handler = handler;
		byte[] data = XmlDevice.getDevStatus(devNo);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	public void responseStatus(Handler handler, String secondLabel, String thirdLabel)
	{
		m_handler = handler;
		byte[] data = XmlDevice.responseStatus(secondLabel, thirdLabel);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
	
	/**
	 * Sends a DOM document the caller built, converted to bytes by XmlDevice.
	 */
	public void sendDocXmlRequest(Handler handler, Document doc)
	{
		m_handler = handler;
		byte[] data = XmlDevice.docToBytes(doc);
		NetCore.NMReqDeviceXml(m_hNetManage, data, data.length);
	}
}
