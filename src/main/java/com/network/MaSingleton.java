/*
 * Holds app-wide session state in one lazily created instance: the login account, the online info
 * of the controller, the user records and a device type. Most getters look at the account type
 * first. For a CMS account, the user id, the device type and the online flag come from the
 * CmsDevOnlineInfo. For any other account, the online flag is fixed to true and the device type is
 * the value given to setDevType. Replacing the account or the online info through the setters
 * changes how later getters answer.
 */
package com.network;

import com.tech.struct.StructComUserBasicInfoEX1;

public class MaSingleton {
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	private static MaSingleton m_Singleton = null;
	private int m_nDevType;
	private StructComUserBasicInfoEX1 mComUserInfo = null;
	private CmsUserInfo m_CmsUserInfo = null;
	private MaAccount m_Account = null;
	private CmsDevOnlineInfo m_CmsDevOnlineInfo = null;
	
	// 构造函数
	private MaSingleton() {
		// Every field starts as a fresh object, so the getters below can dereference them at once,
		// until a setter is given null.
		m_Account = new MaAccount();
		m_CmsDevOnlineInfo = new CmsDevOnlineInfo();
		
		m_CmsUserInfo = new CmsUserInfo();
		mComUserInfo = new StructComUserBasicInfoEX1();
	}
	
	/**
	 * 系统单例
	 * @return
	 */
	public static MaSingleton getSingleton() {
		if (m_Singleton == null) {
			// The lock is the NetSingleton class object, the same one NetSingleton.getSingleton
			// uses, so the two lazy creations exclude each other.
			synchronized (NetSingleton.class) { // 为了在多线程中不出现不一致状态
				if (m_Singleton == null) {
					m_Singleton = new MaSingleton();
				}
			}
		}
		return m_Singleton;
	}
	
	public MaAccount getAccount() {
		// On each call, a CMS account's id is overwritten with the user id from the current online
		// info, so the id it returns always follows the latest setCmsDevOnlineInfo.
		if (m_Account.getType() == MaAccount.TYPE_CMS) {
			m_Account.setId(m_CmsDevOnlineInfo.getUserId());
		}
		return m_Account;
	}
	
	public void setAccount(MaAccount account) {
		m_Account = account;
	}
	
	public void setDevType(int nDevType) {
		m_nDevType = nDevType;
	}
	
	public int getDevType() {
		// For a CMS account, any value stored by setDevType is ignored.
		if (m_Account.getType() == MaAccount.TYPE_CMS) {
			return m_CmsDevOnlineInfo.getDevType();
		} else {
			return m_nDevType;
		}
	}
	
	public int getLoginType() {
		return m_Account.getType();
	}
	
	public String getServerIp() {
		return m_Account.getIp();
	}
	
	public int getServerPort() {
		return m_Account.getPort();
	}
	
	public void setCmsDevOnlineInfo(CmsDevOnlineInfo cmsDevOnlineInfo) {
		m_CmsDevOnlineInfo = cmsDevOnlineInfo;
	}
	
	public CmsDevOnlineInfo getCmsDevOnlineInfo() {
		return m_CmsDevOnlineInfo;
	}
	
	public CmsDeviceInfo getCmsDeviceInfo() {
		// Builds a new object on each call that copies only the user id and password, so changing
		// it does not touch the stored online info.
		CmsDeviceInfo cmsDeviceInfo = new CmsDeviceInfo();
		cmsDeviceInfo.setUserId(m_CmsDevOnlineInfo.getUserId());
		cmsDeviceInfo.setPassword(m_CmsDevOnlineInfo.getPassword());
		return cmsDeviceInfo;
	}
	
	public CmsUserInfo getCmsUserInfo() {
		return m_CmsUserInfo;
	}
	
	public void setCmsUserInfo(CmsUserInfo cmsUserInfo) {
		m_CmsUserInfo = cmsUserInfo;
	}
	
	public StructComUserBasicInfoEX1 getComUserInfo() {
		return mComUserInfo;
	}
	
	public void setComUserInfo(StructComUserBasicInfoEX1 mClubUserInfo) {
		this.mComUserInfo = mClubUserInfo;
	}
	
	public boolean isOnline() {
		// For a CMS account, the flag counts as online only when it is above zero, so 0 or any
		// negative value gives false; every other account type reports true.
		if (m_Account.getType() == MaAccount.TYPE_CMS) {
			if (m_CmsDevOnlineInfo.getIsOnline() > 0) {
				return true;
			} else {
				return false;
			}
		}
		
		return true;
	}
	
	public void setIsOnline(int isOnline) {
		// For a non-CMS account, the call does nothing, which matches isOnline ignoring the flag
		// for such accounts.
		if (m_Account.getType() == MaAccount.TYPE_CMS) {
			m_CmsDevOnlineInfo.setIsOnline(isOnline);
		}
	}
	
	public void updateIsOnline(String strUserId, int s32IsOnline) {
		if (m_Account.getType() == MaAccount.TYPE_CMS) {
			String cmsUserId = m_CmsDevOnlineInfo.getUserId();
			// The update applies only to a CMS account whose stored user id equals strUserId
			// exactly; a null on either side, or a different id, leaves the flag unchanged.
			if (cmsUserId != null && strUserId != null) {
				if (strUserId.equals(cmsUserId)) {
					m_CmsDevOnlineInfo.setIsOnline(s32IsOnline);
				}
			}
		}
	}
}
