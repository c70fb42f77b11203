package com.util;

import android.content.Context;
import android.widget.Toast;

import com.elsator.smarthome.MaApplication;
import com.elsator.smarthome.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * Short toast tips shown with the application context, so any screen or handler can call them.
 */
public class UiUtil
{
	/** Shows the string resource as a short toast. */
	public static void showToastTips(int s32ResId)
	{
		Context context = MaApplication.getContext();
		Toast.makeText(context, context.getString(s32ResId), Toast.LENGTH_SHORT).show();
	}

	/** Shows the string resource followed by strAppend, e.g. a range " 1~99". */
	public static void showToastTips(int s32ResId, String strAppend)
	{
		Context context = MaApplication.getContext();
		Toast.makeText(context, context.getString(s32ResId) + strAppend, Toast.LENGTH_SHORT).show();
	}

	/** Shows success when the reply's Err result is "00", failure otherwise. */
	public static void showXmlResultToastTips(StructDocument stDocument)
	{
		HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
		String strErr = (mapLabel != null) ? XmlDevice.getLabelResult(mapLabel.get("Err")) : null;
		if (strErr != null && strErr.equals("00"))
		{
			showToastTips(R.string.all_ctrl_success);
		}
		else
		{
			showToastTips(R.string.all_ctrl_fail);
		}
	}
}
