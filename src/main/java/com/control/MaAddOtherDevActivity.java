/*
 * onCreate reads the area number and fills the type list. The save button runs addDevice, which
 * checks the two fields, builds the AddDev label map and sends it through NetManage with m_Handler
 * as the reply target, then shows the wait dialog. m_Handler closes the dialog on a timeout or on
 * the AddDev reply, and on success returns RESULT_OK and finishes.
 */
package com.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

/**
 * Adds an RF device by hand into the area AREA_NUM names: its type, name and wireless id, sent as
 * the same AddDev request the RF search sends for a device it found.
 */
public class MaAddOtherDevActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	private int mAreaNum;
	private Spinner mSpType;
	private EditText mEditName;
	private EditText mEditWlId;
	private String[] mAddDeviceLabel;
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_other_dev);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.all_add_device);
		mSpType = (Spinner) findViewById(R.id.sp_dev_type);
		mSpType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.DeviceText)));
		mEditName = (EditText) findViewById(R.id.edt_deviceName);
		mEditWlId = (EditText) findViewById(R.id.edt_deviceAddr);

		// Without AREA_NUM the screen finishes, since a device cannot be added without an area.
		mAreaNum = getIntent().getIntExtra("AREA_NUM", -1);
		if (mAreaNum == -1)
		{
			finish();
		}
		mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	private void addDevice()
	{
		String strName = mEditName.getText().toString().trim();
		String strWlId = mEditWlId.getText().toString().trim();
		// Both the name and the wireless id must be non-empty after trimming; otherwise only a tip
		// is shown and nothing is sent.
		if (strName.equals("") || strWlId.equals(""))
		{
			UiUtil.showToastTips(R.string.other_dev_input_tips);
			return;
		}
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel.put("WlType", "TYP,ASK|0");
		// The device type is the spinner row, in the order of R.array.DeviceText.
		mapLabel.put("DevType", "TYP,DEVICE|" + mSpType.getSelectedItemPosition());
		// Text fields carry their byte length in the platform charset, UTF-8 on Android, not their
		// character count: "Hall" becomes "STR,4|Hall", and a name with an umlaut counts two bytes
		// for that letter.
		mapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
		mapLabel.put("WlId", "STR," + strWlId.getBytes().length + "|" + strWlId);
		mapLabel.put("AreaNo", "S32,0,255|" + mAreaNum);
		NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddDev", mapLabel, mAddDeviceLabel);
		m_dialogWait.show();
	}

	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			// Once the screen is marked finished, late replies are dropped so nothing touches the
			// closed dialog.
			if (mIsActivityFinished)
			{
				return false;
			}
			switch (msg.what)
			{
				case 12287:	// network timeout
					m_dialogWait.dismiss();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;

				case 41222:	// XML reply from the device
				{
					StructDocument stDocument = (StructDocument) msg.obj;
					// Replies to other requests are ignored and leave the wait dialog up.
					if ("AddDev".equals(stDocument.getLabel()))
					{
						m_dialogWait.dismiss();
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// NetManage has already stored the device it reports.
						if ("00".equals(XmlDevice.getLabelResult(mapLabel.get("Err"))))
						{
							UiUtil.showToastTips(R.string.all_ctrl_success);
							// The screen is marked finished before finish, so replies still queued
							// are dropped by the check above.
							mIsActivityFinished = true;
							setResult(RESULT_OK);
							finish();
						}
						else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					// The screen is marked finished first, so any reply arriving after leaving is
					// ignored.
					mIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.btn_save:
					addDevice();
					break;
				default:
					break;
			}
		}
	};
}
