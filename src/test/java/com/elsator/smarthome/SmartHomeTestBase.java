package com.elsator.smarthome;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

/**
 * What the smart-home tests share: the rows of lists, views in popup windows, the latest toast, and
 * the state of a device as the gateway reports it (GetDevStatus through NetManage).
 */
public abstract class SmartHomeTestBase extends StandInTest
{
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
				return statusAnswer() != null;
			}
		});
		return XmlDevice.parseDeviceInfoList(statusAnswer().getDocument(), "GetDevStatus").getmActionList();
	}

	/** The GetDevStatus answer among what reached the test's handler (a screen's late answers may too). */
	private StructDocument statusAnswer()
	{
		for(Message msg : m_listMsg)
		{
			if(msg.what == 41222 && "GetDevStatus".equals(((StructDocument) msg.obj).getLabel()))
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
