/*
 * Lazily created facade over a single NetClient that holds the live connection to a controller or
 * to a CMS server. The login methods open the client on an address and port, then hand it the
 * credentials. Most of the other instance methods pass their call and Handler straight to the
 * client, which reports results through that Handler. A few methods read the stored controller and
 * server addresses from the "com.smart" SharedPreferences. The video, voice and replay ports
 * depend on the client's login type: type 1 gets the fixed CMS constants below, and any other type
 * gets the port of the current connection.
 */
package com.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.android.DeviceUuidFactory;

/**
 * singleton design pattern
 * 
 */
public class NetSingleton {
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	/**
	 * Static and separate from the account in MaSingleton: the constructor replaces it when the
	 * singleton is first created, and setAccount replaces it after that.
	 */
	private static MaAccount m_Account;
	
	/**
	 * The port loginCms connects to. Whatever port is on the account is not used for this.
	 */
	public static int CMS_LOGIN_PORT = 7978;
	/**
	 * Returned by getVideoPort only while the login type is 1; the voice and replay constants
	 * below work the same way.
	 */
	public static int CMS_VIDEO_PORT = 7976;
	public static int CMS_CMD_PORT = 7975;
	public static int CMS_REPLAY_PORT = 7968;
	public static int CMS_VOICE_PORT = 7971;
	public static int CMS_PUSH_PORT = 7980;
	
	private static NetSingleton singleton = null;
	/**
	 * Static, so the static setAlarmSettingInfo can reach it too. close sets it to null, and only
	 * the two login methods create it again, so the other methods that use it need a login after
	 * any close.
	 */
	private static NetClient  m_client = null;
	
	// 构造函数
	private NetSingleton() {
		m_client = new NetClient();
		m_Account = new MaAccount();
	}
	
	/**
	 * 系统单例
	 * @return
	 */
	public static NetSingleton getSingleton() {
		if (singleton == null) {
			synchronized (NetSingleton.class) { // 为了在多线程中不出现不一致状态
				if (singleton == null) {
					singleton = new NetSingleton();
				}
			}
		}
		return singleton;
	}
	
	public MaAccount getAccount() {
		return m_Account;
	}
	
	/**
	 * 保存Context
	 * @param context
	 */
	public void setContext(Context context) {
		m_client.setContext(context);
	}
	
	/**
	*	开启控制器的链接
	*	唯一标识码已经包含在内
	*/
	public void loginHome(Context context, Handler handler, MaAccount account) {
		// Recreates the client after close, so a login may follow close directly.
		if (m_client == null) {
			m_client = new NetClient();
		}
		
		try {
            // Connects to the account's own IP and port before logging in. A failure here goes to
            // the catch below, and the login is then not sent.
            m_client.start(account.getIp(), account.getPort());
			
			UserInfo userInfo = new UserInfo();
			userInfo.setUserId(account.getId());
			userInfo.setPassword(account.getPsw());
			
			// The device UUID from DeviceUuidFactory is sent with the credentials, as the doc
			// comment above says.
			DeviceUuidFactory uuid = new DeviceUuidFactory(context);
			m_client.loginHome(context, handler, userInfo, uuid.getDeviceUuid());
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 39424;
			msg.arg2 = -10;
			handler.sendMessage(msg);
		}
	}
	
	public void loginCms(Context context, Handler handler, MaAccount account) {
		if (m_client == null) {
			m_client = new NetClient();
		}
		
		try {
            m_client.start(account.getIp(), CMS_LOGIN_PORT);
			
			CmsUserInfo userInfo = new CmsUserInfo();
			userInfo.setUserId(account.getId());
			userInfo.setPassword(account.getPsw());
			// The user type is fixed to 3 for this login; the account does not supply it.
			userInfo.setType(3);
			m_client.loginCms(context, handler, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 39424;
			msg.arg2 = -10;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 关闭网络通道
	 */
	public void close() {
		// A second close does nothing, since the first call already set the client to null.
		if (m_client != null) {
			m_client.stop();
			m_client = null;
		}
	}
	
	public void setSleep(boolean bIsSleep) {
		m_client.setSleep(bIsSleep);
		
		// The sleep flag is cleared before reConnect runs, and waking up always starts a
		// reconnect.
		if (!bIsSleep) {
			m_client.reConnect();
		}
	}
	
	/**
	 * 获取设防状态
	 * @param handler
	 * @return
	 */
	public int getAlarmStatus(Handler handler) {
		return m_client.getAlarmStatus(handler);
	}
	
	/**
	 * 设置设防状态
	 * @param handler
	 * @param nStatus
	 */
	public void setAlarmStatus(Handler handler, int nStatus) {
		m_client.setAlarmStatus(handler, nStatus);
	}
	
	/**
	 * 添加网关防区
	 * @param handler
	 * @param areaInfo
	 */
	public void addArea(Handler handler, AreaInfo areaInfo) {
		m_client.addArea(handler, areaInfo);
	}
	
	/**
	 * 删除网关防区
	 * @param handler
	 * @param areaInfo
	 */
	public void delArea(Handler handler, AreaInfo areaInfo) {
		m_client.delArea(handler, areaInfo);
	}
	
	/**
	 * 添加防区下的设备
	 * @param handler
	 * @param devInfo
	 */
	public void addDevice(Handler handler, DeviceInfo devInfo) {
		m_client.addDevice(handler, devInfo);
	}
	
	/**
	 * 删除防区下的设备
	 * @param handler
	 * @param devInfo
	 */
	public void delDevice(Handler handler, DeviceInfo devInfo) {
		m_client.delDevice(handler, devInfo);
	}
	
	/**
	 * 控制设备
	 * @param handler
	 * @param devPacket
	 */
	public void ctrlDevice(Handler handler, DevicePacket devPacket) {
		m_client.ctrlDevice(handler, devPacket);
	}
	
	/**
	 * 添加网关视频
	 * @param handler
	 * @param videoInfo
	 */
	public void addVideo(Handler handler, VideoInfo videoInfo) {
		m_client.addVideo(handler, videoInfo);
	}
	
	/**
	 * 删除网关视频
	 * @param handler
	 * @param videoInfo
	 */
	public void delVideo(Handler handler, VideoInfo videoInfo) {
		m_client.delVideo(handler, videoInfo);
	}
	
	/**
	 * 刷新整个防区列表
	 * @param handler
	 */
	public void refreshAllArea(Handler handler) {
		m_client.refreshAllArea(handler);
	}
	
	/**
	 * 获取报警设置信息
	 * @param handler
	 */
	public void getAlarmSettingInfo(Handler handler) {
		m_client.getAlarmSettingInfo(handler);
	}
	
	/**
	 * 获取当前控制器IP
	 * @param context
	 * @return
	 */
	public String getHomeIP(Context context) {		
		// Mode 0 is Context.MODE_PRIVATE. When nothing is stored under the key, the result is an
		// empty string, not null.
		SharedPreferences setting = context.getSharedPreferences(getPreferencesName(), 0);

		String result = setting.getString("HomeIp", "");
		
		return result;
	}
	
	/**
	 * 获取当前服务器IP
	 * @param context
	 * @return
	 */
	public String getCmsIP(Context context) {
		SharedPreferences setting = context.getSharedPreferences(getPreferencesName(), 0);
		
		String result = setting.getString("CmsIp", "");
		
		return result;
	}
	
	/**
	 * 获取当前通道使用的端口
	 * @param context
	 * @return
	 */
	public int getHomePort(Context context) {	
		SharedPreferences setting = context.getSharedPreferences(getPreferencesName(), 0);

		// The port is stored as a string. If it is missing, the default "0" gives port 0, and a
		// value that is not a number makes Integer.parseInt throw NumberFormatException.
		String portString = setting.getString("HomePort", "0");
		int port = Integer.parseInt(portString);
		
		return port;
	}
	
	/**
	 * 获取配置文件名
	 * @return
	 */
	public String getPreferencesName() {
		return "com.smart";
	}
	
	/**
	 * 保存报警设置信息
	 * @param handler
	 * @param alarmSettingInfo
	 */
	public static void setAlarmSettingInfo(Handler handler, AlarmSettingInfo alarmSettingInfo) {
		// Static, but it still needs the client created by getSingleton or a login; after close it
		// throws a NullPointerException.
		m_client.setAlarmSettingInfo(handler, alarmSettingInfo);
	}
	
	/**
	 * 获取CMS参数
	 * @param handler
	 */
	public void getCmsSettingInfo(Handler handler) {
		m_client.getCmsSettingInfo(handler);
	}
	
	/**
	 * 设置CMS参数
	 * @param handler
	 * @param cmsSettingInfo
	 */
	public void setCmsSettingInfo(Handler handler, CmsSettingInfo cmsSettingInfo) {
		m_client.setCmsSettingInfo(handler, cmsSettingInfo);
	}

	/**
	 * 获取控制器在线信息
	 * @return
	 */
	public CmsDevOnlineInfo getCmsDevOnlineInfo() {
		return m_client.getCmsDevOnlineInfo();
	}

    /**
     * 获取服务器IP
     * @return
     */
    public String getServerIp() {
    	return m_client.getServerIp();
    }

    /**
     * 获取服务器端口
     * @return
     */
    public int getServerPort() {
    	return m_client.getServerPort();
    }

    /**
     * 获取CMS用户信息
     * @return
     */
    public CmsUserInfo getCmsUserInfo() {
    	return m_client.getCmsUserInfo();
    }

	/**
	 * 设置控制器在线信息
	 * @param dev
	 */
	public void setCmsDevOnlineInfo(CmsDevOnlineInfo dev) {
		m_client.setCmsDevOnlineInfo(dev);
	}
	
	
	/**
	 * 获取当前连接的类型
	 * @return
	 */
	public int getLoginType(){
		return m_client.getLoginType();
	}
	
	/**
	 * 通过当前链接返回当前使用的控制器的管理员帐号
	 * @return
	 */
	public String getAdminUserid(){
		
		return m_client.getAdminUserId();
	}
	
	/**
	 * 通过当前链接返回当前用户的帐号
	 * @return
	 */
	public String getUserid(){
		
		return m_client.getUserId();
	}
	
	/**
	 * 通过当前链接返回当前帐号的登陆密码
	 * @return
	 */
	public String getPassword(){
		
		return m_client.getPassword();
	}
	
	/**
	 * 获得当前登陆的类型使用的端口
	 * @return
	 */
	public int getVideoPort(){
		// Example: with login type 1, this returns 7976 whatever the server port is; with any
		// other type it returns the port of the current connection, as getServerPort does.
		if(m_client.getLoginType() == 1){
			return CMS_VIDEO_PORT;
		}else{
			return m_client.getServerPort();
		}
	}

	/**
	 * 获得语音端口
	 * @return
	 */
	public int getVoicePort() {
		if(m_client.getLoginType() == 1){
			return CMS_VOICE_PORT;
		}else{
			return m_client.getServerPort();
		}		
	}
	
	public CmsDeviceInfo getCmsDeviceInfo() {
		return m_client.getCmsDeviceInfo();
	}	
	
    public boolean isBackRun() {
    	return m_client.isBackRun();
    }
    
    public void setBackRun(boolean isBackRun) {
    	m_client.setBackRun(isBackRun);
    }
    
    public void ctrlDevice(Handler handler, int areaNum, int onoffNum){
		m_client.ctrlDevice(handler,areaNum,onoffNum);
	}    
    
    public void getDevice(Handler handler, int areaNum){
		// This overload sends only an area number; the client method name is kept as it stands.
		m_client.getlDevice(handler,areaNum);
	}  
    
    public int getReplayPort(){
    	if(m_client.getLoginType() == 1) {
    		return CMS_REPLAY_PORT;
    	} else {
    		return m_client.getServerPort();
    	}		
    }
    
    public void setHandler(Handler handler){
    	m_client.setHandler(handler);
	}
    /**
     * 设置登录模式
     * @param nType
     */
    public void setLoginType(int nType) {
    	m_client.setLoginType(nType);
    }
    
    /**
     * Replaces only the static account returned by getAccount. The login methods take their
     * account as a parameter and do not read this one.
     */
    public void setAccount(MaAccount account) {
    	m_Account = account;
    }
}
