/*
 * Controls a door lock: the user picks open or close, enters a numeric password in a dialog, and a
 * CtrlDev request carrying the device number, command code and password is sent through NetManage.
 * onCreate reads a cached lock_status, shows a wait dialog and requests the device's action list
 * and status. m_handler dismisses the dialog on the action-list reply, stores the lock_open and
 * lock_close codes and enables sending. Status replies update the door button image and the shared
 * device record, and control replies redraw the button from the command the device reports.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 门锁
 * 
 */
public class MaDevDoorActivity extends MaBaseActivity {

	/**
	 * Control types passed from the buttons through the password dialog to sendCtrl; any value
	 * other than CTRL_ON sends the close code.
	 */
	private static final int CTRL_ON = 1;
	private static final int CTRL_OFF = 2;
	private Button m_btnDoor;
	private int mCmdOpen;
	private int mCmdClose;
	private int mDevNo;
	private boolean mCanOperateNow;
	private StructDevice mStDev;

	/**
	 * Whether the door button currently shows the open image; the door button flips it before
	 * sending, and status and control replies set it again.
	 */
	private boolean m_bIsOpen = false;
	private int mStatus;
	private LoadingDialog m_dialogWait;
	private EditText edt_content;
	/**
	 * Last password entered, kept for the life of the activity and prefilled in the next dialog.
	 */
	private String mStrPwd = "";// 最新的密码
	int mCtrlType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_door);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.dev_door));
		edt_content = ((EditText) findViewById(R.id.edt_content));
		edt_content.setVisibility(View.GONE);

		ButtonUtil.setButtonListener(this, R.id.btn_open, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, listener);
		m_btnDoor = ButtonUtil.setButtonListener(this, R.id.btn_door, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

		Intent intent = getIntent();
		mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		if (mDevNo == -1) {
			finish();
			return;
		}
		// Seeds mStatus from the cached status of this device, taking the first lock_status entry;
		// the button image is not changed here and waits for the GetDevStatus reply.
		mStDev = SmartDeviceManage.getSingleton().getDeviceByNo(mDevNo);

		if ((mStDev != null) && (mStDev.getDevStatus() != null) && (mStDev.getDevStatus().getmActionList() != null)
				&& (mStDev.getDevStatus().getmActionList().size() > 0)) {
			for (int j = 0; j < mStDev.getDevStatus().getmActionList().size(); j++) {
				StructDeviceAction.DeviceAction stStatus = mStDev.getDevStatus().getmActionList().get(j);
				if (stStatus.getActionName() != null && stStatus.getActionName().equals("lock_status")) {
					mStatus = stStatus.getIntStatus();
					break;
				}
			}
		}
		NetManage.getSingleton().getDevActList(m_handler, mDevNo);
		NetManage.getSingleton().getDevStatus(m_handler, mDevNo);
		mCanOperateNow = false;
		// The wait dialog is dismissed only by the GetDevActList reply.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nId = v.getId();
			switch (nId) {
			case R.id.btn_back:
				mIsActivityFinished=true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_open:
				mCtrlType = CTRL_ON;
				dialogEditDevice(mCtrlType);
				break;
			case R.id.btn_close:
				mCtrlType = CTRL_OFF;
				dialogEditDevice(mCtrlType);
				break;
			case R.id.btn_door:
				// The toggle follows the current button state: an open image leads to the close
				// dialog and vice versa, and m_bIsOpen is flipped before any reply, staying
				// flipped if the dialog is cancelled.
				if (m_bIsOpen == true) {
					m_bIsOpen = false;
					mCtrlType = CTRL_OFF;
					dialogEditDevice(mCtrlType);
				} else {
					m_bIsOpen = true;
					mCtrlType = CTRL_ON;
					dialogEditDevice(mCtrlType);
				}
				break;
			}
		}
	};

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 41222:
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					if (stDocument.getLabel().equals("GetDevActList")) {
						if (m_dialogWait != null)
							m_dialogWait.dismiss();
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
								"GetDevActList");
						if (stDevAction != null && stDevAction.getmErrNo() != null
								&& stDevAction.getmErrNo().equals("00")) {
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
							// If a name repeats, the later code overwrites the earlier; codes
							// never found stay 0, yet sending is still enabled.
							for (int i = 0; i < actionList.size(); i++) {
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								if (devAction.getActionName() != null
										&& devAction.getActionName().equals("lock_open")) {
									mCmdOpen = devAction.getmActionCmd();
								}
								if (devAction.getActionName() != null
										&& devAction.getActionName().equals("lock_close")) {
									mCmdClose = devAction.getmActionCmd();
								}
							}
							mCanOperateNow = true;
						} else {
							UiUtil.showToastTips(R.string.all_refresh_data_fail);
						}
					} else if (stDocument.getLabel().equals("GetDevStatus")) {
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
								"GetDevStatus");

						if (stDevAction != null && stDevAction.getmErrNo() != null
								&& stDevAction.getmErrNo().equals("00")) {
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
							// Every lock_status entry redraws the button, so the last one decides
							// its image.
							for (int i = 0; i < actionList.size(); i++) {
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								if (devAction.getActionName() != null
										&& devAction.getActionName().equals("lock_status")) {

									mStatus = devAction.getIntStatus();
									showDoorStatus(mStatus);
								}
							}
							// Storing the parsed reply on the shared device record lets the next
							// onCreate seed mStatus from it.
							if (mStDev != null) {
								mStDev.setDevStatus(stDevAction);
							}
						} else {
							UiUtil.showToastTips(R.string.all_refresh_data_fail);
						}
					} else if (stDocument.getLabel().equals("CtrlDev")) {
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						processCtrlOperation(mapLabel);
					}
				}
				break;
			}
		}
	};

	private void sendCtrl(int ctrlType, String strPwd) {
		// Until the action list has arrived no request is built, and a failure toast is shown
		// instead.
		if (mCanOperateNow == true) {

			HashMap<String, String> mapLabel = new HashMap<String, String>();
			// Each value is written as a fixed header, a '|' and the value; Index is always 0
			// here.
			mapLabel.put("Index", "S32,0,2147483648|" + 0);
			mapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			if (ctrlType == CTRL_ON) {
				mapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdOpen);
			} else {
				mapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdClose);
			}

			// The password header carries its length, so a password "1234" is sent as STR,4|1234.
			mapLabel.put("Pwd", "STR," + strPwd.length() + "|" + strPwd);
			NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "CtrlDev", mapLabel,
					new String[] { "Index", "DevNo", "Ctrl", "Pwd" });

		} else {// 控制失败
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	/**
	 * 参数1 <==> CTRL_ON 开启 <==> CTRL_OFF 关闭
	 * 
	 * @param ctrlType
	 */
	private void dialogEditDevice(final int ctrlType) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogDevice = inflater.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.input_pwd);

		final EditText editPwd = (EditText) dialogDevice.findViewById(R.id.edt_areaName);
		// The number input type limits the keyboard to digits; the field is prefilled with the
		// last password.
		editPwd.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		String strPwd = "";
		if (mStrPwd != null) {
			strPwd = mStrPwd;
		}
		editPwd.setText(strPwd);

		TextView tvName = (TextView) dialogDevice.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.create_psw));

		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(edt_content.getWindowToken(), 2);
				dialog.cancel();

				// The trimmed text, which may be empty, replaces the remembered password before
				// sending.
				mStrPwd = editPwd.getText().toString();
				if (mStrPwd != null) {
					mStrPwd = mStrPwd.trim();
					sendCtrl(ctrlType, mStrPwd);
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(edt_content.getWindowToken(), 2);
			}
		});
		builder.create().show();
	}

	/**
	 * Status 1 shows the open image and 2 the closed image; any other value leaves the button and
	 * m_bIsOpen unchanged.
	 */
	private void showDoorStatus(int state) {
		if (state == 1) {
			m_btnDoor.setBackgroundResource(R.drawable.dev_door_open);
			m_bIsOpen = true;
		} else if (state == 2) {
			m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
			m_bIsOpen = false;
		}
	}

	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {// 控制成功
			int index = 0;
			int state = 0;
			// If Err is "00" but any of DevNo, Index or Ctrl is missing, no toast is shown at all.
			if (mapLabel.containsKey("DevNo") == true && mapLabel.containsKey("Index") == true
					&& mapLabel.containsKey("Ctrl") == true) {
				boolean bFoundDev = false;
				try {
					int s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
					index = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Index")));
					state = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Ctrl")));
					// A reply for another device, or any non-numeric field that throws before
					// bFoundDev is set, ends in the failure toast below.
					if (s32DevNo == mDevNo) {
						bFoundDev = true;
						if (index >= 0) {
							// The reported command decides the image; close is tested first, so if
							// both codes are still 0 a reply with Ctrl 0 shows closed, and an
							// unknown code also shows closed.
							if (state == mCmdClose) {
								m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
								m_bIsOpen = false;
							} else if (state == mCmdOpen) {
								m_btnDoor.setBackgroundResource(R.drawable.dev_door_open);
								m_bIsOpen = true;
							} else {
								m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
								m_bIsOpen = false;
							}
						}

						UiUtil.showToastTips(R.string.all_ctrl_success);
					}
				} catch (NumberFormatException e) {
					// handled below as a failed control
				}
				if (bFoundDev == false) {// 控制失败
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
			}
		} else {// 控制失败
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

}
