package com.elsator.smarthome;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.control.MaMainSlideMenuActivity;
import com.network.MaAccount;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/**
 * What the smart-home tests share: the smart-home variant's start (the CMS account home, whose device 10003
 * holds the stand-in's smart home, opens the slide menu), a device's screen opened from its row, the rows of
 * lists, views in popup windows, the latest toast, and the state of a device as the gateway reports it
 * (GetDevStatus through NetManage).
 */
public abstract class SmartHomeTestBase extends StandInTest
{
	/** Logs in from the launcher as the smart-home variant; the slide menu, once its devices are shown. */
	protected MaMainSlideMenuActivity slideMenu() throws Exception
	{
		MaApplication.setVersionType(MaApplication.VER_SMART_HOME);
		MaMainSlideMenuActivity main = login(launch(MaAccount.TYPE_CMS, "home", "1234"), null,
				MaMainSlideMenuActivity.class).get();
		waitForDevices(main, R.id.area_frame_listView);
		return main;
	}

	/** Opens the slide menu and taps a row (0 scenes, 1 smart home, 2 arm and disarm, 3 accounts, 5 refresh, 6 info, 7 exit). */
	protected static void menu(MaMainSlideMenuActivity main, int s32Row)
	{
		shown(main, R.id.area_frame_menu_btn).performClick();
		idle();
		clickItem((ListView) shown(main, R.id.lv_slide_menu), s32Row);
	}

	protected void waitForDevices(final Activity home, final int s32ListId) throws Exception
	{
		waitFor("the devices of the first area", new Condition()
		{
			public boolean holds()
			{
				ListView lv = (ListView) shown(home, s32ListId);
				return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() == 16;
			}
		});
	}

	/** The shown view with this id (the slide menu holds two area pages of the same kind). */
	protected static View shown(Activity activity, int s32Id)
	{
		return shown(activity.getWindow().getDecorView(), s32Id);
	}

	private static View shown(View view, int s32Id)
	{
		if(view.getId() == s32Id && view.isShown())
		{
			return view;
		}
		for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = shown(((ViewGroup) view).getChildAt(i), s32Id);
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** Chooses the device's area in the area row and gives the device's row in the list. */
	protected static View deviceRow(Activity home, int s32ListId, String strName)
	{
		int s32AreaNo = -1;
		for(StructDevice stDevice : SmartDeviceManage.getSingleton().getDeviceList())
		{
			s32AreaNo = strName.equals(stDevice.getName()) ? stDevice.getAreaNo() : s32AreaNo;
		}
		for(int i = 0; i < SmartDeviceManage.getSingleton().getAreaList().size(); i++)
		{
			if(SmartDeviceManage.getSingleton().getAreaList().get(i).getAreaNo() == s32AreaNo)
			{
				clickItem((AdapterView<?>) shown(home, R.id.gv_area), i);
			}
		}
		ListView lv = (ListView) shown(home, s32ListId);
		for(int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = row(lv, i);
			if(row.findViewById(R.id.layout_icon) != null
					&& strName.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString()))
			{
				return row;
			}
		}
		throw new AssertionError("no row " + strName);
	}

	/** Taps the device's icon in its row and follows to the screen it opens. */
	protected <T extends Activity> T openDevice(Activity home, int s32ListId, String strName, Class<T> cls)
	{
		deviceRow(home, s32ListId, strName).findViewById(R.id.layout_icon).performClick();
		return follow(home, cls).get();
	}

	/** The view with this id in the top-most window that has it (popup windows included). */
	@SuppressWarnings("unchecked")
	protected static View findInWindows(int s32Id) throws Exception
	{
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Method method = global.getDeclaredMethod("getWindowViews");
		method.setAccessible(true);
		List<View> listRoot = (List<View>) method.invoke(instance);
		for(int i = listRoot.size() - 1; i >= 0; i--)
		{
			View view = listRoot.get(i).findViewById(s32Id);
			if(view != null && view.isShown())
			{
				return view;
			}
		}
		return null;
	}

	/** Taps a row of a list or grid as the user does. */
	protected static void clickItem(AdapterView<?> list, int s32Pos)
	{
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(adapter.getView(s32Pos, null, (ViewGroup) list), s32Pos, adapter.getItemId(s32Pos));
	}

	/** A row of a list as the list shows it. */
	protected static View row(AdapterView<?> list, int s32Pos)
	{
		return ((ListAdapter) list.getAdapter()).getView(s32Pos, null, (ViewGroup) list);
	}

	protected static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(int s32Id)
	{
		return MaApplication.getContext().getString(s32Id);
	}

	/** The state entries of a device as the gateway answers GetDevStatus now. */
	protected List<StructDeviceAction.DeviceAction> gatewayStatus(int s32DevNo) throws Exception
	{
		m_listMsg.clear();
		NetManage.getSingleton().getDevStatus(m_handler, s32DevNo);
		waitFor("the state of device " + s32DevNo, new Condition()
		{
			public boolean holds()
			{
				return answer("GetDevStatus") != null;
			}
		});
		return XmlDevice.parseDeviceInfoList(answer("GetDevStatus").getDocument(), "GetDevStatus").getmActionList();
	}

	/** The gateway's answer of this label among what reached the test's handler (a screen's late answers may too). */
	protected StructDocument answer(String strLabel)
	{
		for(Message msg : m_listMsg)
		{
			if(msg.what == 41222 && strLabel.equals(((StructDocument) msg.obj).getLabel()))
			{
				return (StructDocument) msg.obj;
			}
		}
		return null;
	}

	/** The number of the first state entry with this name. */
	protected int gatewayStatus(int s32DevNo, String strFun) throws Exception
	{
		for(StructDeviceAction.DeviceAction action : gatewayStatus(s32DevNo))
		{
			if(strFun.equals(action.getActionName()))
			{
				return action.getIntStatus();
			}
		}
		throw new AssertionError("device " + s32DevNo + " has no " + strFun);
	}
}
