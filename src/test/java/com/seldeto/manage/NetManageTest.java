package com.seldeto.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Message;

import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.StandInTest;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.seldeto.api.CmsStandIn;
import com.tech.struct.StructEavsAlarmInfo;
import com.tech.struct.StructEavsAlarmInfoList;
import com.tech.struct.StructEavsAlarmSearchInfoEx;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The core requests of NetManage, answered by the stand-in of the network library. */
public class NetManageTest extends StandInTest
{
	@Test
	public void cmsLoginReachesDeviceListAndPermissions() throws Exception
	{
		cmsLogin("1234");

		assertEquals("10001", MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId());
		assertEquals(0x60040004, MaSingleton.getSingleton().getCmsDevOnlineInfo().getDevType());
		assertEquals(4, NetManage.getSingleton().getStructSingleDevList().size());
		assertTrue(NetManage.getSingleton().isPermiss(3));
		assertEquals(1, NetManage.getSingleton().getCmsAccountType());

		MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
		dataBase.selectOnlineTable(MaDataBase.TABLE_ONLINE);
		Cursor c = dataBase.fetchOnlineAllData();
		assertEquals(3, c.getCount());
		c.close();
	}

	@Test
	public void directLoginGivesTheDeviceType() throws Exception
	{
		MaAccount account = new MaAccount();
		account.setType(0);
		MaSingleton.getSingleton().setAccount(account);
		NetManage.getSingleton().setNetInfo(netInfo(0, "admin", "123456"));
		NetManage.getSingleton().login(m_handler);
		waitForMsg(0x9009);
		assertEquals(0x60040004, MaSingleton.getSingleton().getDevType());
		assertEquals("admin", MaSingleton.getSingleton().getCmsDevOnlineInfo().getUserId());
	}

	@Test
	public void armThenGetReturnsTheNewStateAndLogsIt() throws Exception
	{
		cmsLogin("1234");
		NetManage.getSingleton().setAlarmStatus(m_handler, 0);
		assertEquals(0, waitForMsg(0xA800).arg1);
		// the change is pushed to the app as the host's status
		waitForMsg(0x000B);
		NetManage.getSingleton().getAlarmStatus(m_handler);
		assertEquals(3, waitForMsg(0x9810).arg1 & 3);
		assertEquals(2, MaSingleton.getSingleton().getCmsDevOnlineInfo().getDevStatus());

		String strDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		StructEavsAlarmSearchInfoEx stSearch = new StructEavsAlarmSearchInfoEx();
		stSearch.setCamId("10001");
		stSearch.setAlarmDateTimeS(strDay + " 00:00:00");
		stSearch.setAlarmDateTimeE(strDay + " 23:59:59");
		NetManage.getSingleton().getUnReadAlarnCount(m_handler, stSearch);
		Message msgCount = waitForMsg(0x1185);
		assertEquals(1, msgCount.arg1);
		NetManage.getSingleton().getUnReadAlarnInfo(stSearch, msgCount.arg1);
		StructEavsAlarmInfoList list = (StructEavsAlarmInfoList) waitForMsg(0x1186).obj;
		StructEavsAlarmInfo info = list.getListEavsAlarmInfo().get(0);
		// An entry's text holds its code, as in "Armed (3401), zone 0, channel 0".
		assertTrue(info.getAlarmText(), info.getAlarmText().contains("3401"));
		assertTrue(info.getAlarmDateTime().startsWith(strDay));
	}

	@Test
	public void unansweredRequestTimesOut() throws Exception
	{
		cmsLogin("1234");
		// a device that is offline does not answer
		CmsStandIn.setOnline("10001", false);
		NetManage.getSingleton().getNetworkPara(m_handler);
		assertEquals(0x9101, ((Integer) waitForMsg(0x2FFF).obj).intValue());
	}

	@Test
	public void onlineChangeUpdatesTheTable() throws Exception
	{
		cmsLogin("1234");
		CmsStandIn.setOnline("10001", false);
		// setOnline reports 0x0005 through the worker thread, so the app sees the change only
		// later; this polls until it does.
		waitFor("offline in MaSingleton", new Condition()
		{
			public boolean holds()
			{
				return !MaSingleton.getSingleton().isOnline();
			}
		});
		Cursor c = new MaDataBase(MaApplication.getContext()).fetchOnlineAllData();
		c.moveToFirst();
		assertEquals("10001", c.getString(c.getColumnIndex(MaDataBase.KEY_DEV_USER_ID)));
		assertEquals(0, c.getInt(c.getColumnIndex(MaDataBase.KEY_DEV_IS_ONLINE)));
		c.close();
	}
}
