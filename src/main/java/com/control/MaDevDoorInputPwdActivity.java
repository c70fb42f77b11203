/*
 * Shows a numeric keypad for entering a door lock password of up to eight digits, then sends it
 * with an open or close command to the device whose number comes in the launching Intent. onCreate
 * asks for the device's action list and shows a wait dialog. m_handler gets replies with what
 * 41222, dismisses the dialog, pulls the lock_open and lock_close command codes out of the list
 * and then sets mCanOperateNow. Pressing OK calls sendCtrl, which refuses until that flag is set.
 * The CtrlDev reply goes through processCtrlOperation, which updates m_bIsOpen so the next OK
 * sends the opposite command.
 */
package com.control;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MaDevDoorInputPwdActivity extends MaBaseActivity {

	private Timer m_timer; // 定时器
	private TimerTask m_task; // 定时器任务
	/**
	 * Holds the lock state as last reported; OK sends CTRL_OFF when this is true and CTRL_ON when
	 * it is false.
	 */
	private boolean m_bIsOpen = false;
	private int mStatus;
	private LoadingDialog m_dialogWait;

	/**
	 * Local flags that tell sendCtrl which command code to use; they are not sent themselves.
	 */
	private static final int CTRL_ON = 1;
	private static final int CTRL_OFF = 2;
	/**
	 * Command codes taken from the action list reply; they stay 0 until that reply is parsed.
	 */
	private int mCmdOpen;
	private int mCmdClose;
	private int mDevNo;

	private String mStrPwd = "";
	/**
	 * Digits typed on the keypad; only digit characters are appended, so its byte length equals
	 * its character count.
	 */
	private StringBuilder mInputPwd;
	private TextView tv_pwd;
	/**
	 * False until a successful GetDevActList reply has filled in the command codes; while it is
	 * false, sendCtrl only shows a failure toast.
	 */
	private boolean mCanOperateNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_door_input_password);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.dev_door));

		tv_pwd = (TextView) findViewById(R.id.tv_pwd);

		/** 设置界面按钮监听事件 */
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

		ButtonUtil.setButtonListener(this, R.id.btn_1, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_2, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_3, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_4, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_5, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_6, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_7, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_8, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_9, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_0, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_del, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_ok, listener);

		Intent intent = getIntent();
		mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		// Without a device number nothing can be requested, so the activity closes and mInputPwd
		// stays null.
		if (mDevNo == -1) {
			finish();
		} else {
			mStatus = intent.getIntExtra("DEVICE_STATUS", 0);
			// The reply arrives on m_handler, which dismisses the wait dialog shown below.
			NetManage.getSingleton().getDevActList(m_handler, mDevNo);
			mCanOperateNow = false;
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
			m_dialogWait.show();
			mInputPwd = new StringBuilder();
		}
	}
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_back){
				mIsActivityFinished = true;
				finish();// 关闭当前Activity
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out); // 自定义进入退出动画
			}else if(id == R.id.btn_del){
				if(mInputPwd.toString() != null && mInputPwd.toString().getBytes()!=null && mInputPwd.toString().getBytes().length>0){
					// Removes the last digit, using the byte length as the index, which works
					// because every character is a one-byte digit; with input 123 the index is 2
					// and 12 remains.
					mInputPwd.deleteCharAt(mInputPwd.toString().getBytes().length-1);
					tv_pwd.setText(mInputPwd.toString());
				}
			}else if(id == R.id.btn_ok){
				// Toggles the lock: if the last known state is open this sends the close code,
				// otherwise the open code, with the typed digits as the password.
				sendCtrl(m_bIsOpen ? CTRL_OFF : CTRL_ON, mInputPwd.toString());
			}else if(id != R.id.btn_ok){
				// 最多输入8位数字
				if(mInputPwd.toString() != null && mInputPwd.toString().getBytes()!=null && mInputPwd.toString().getBytes().length<8){
					// Reached only while fewer than eight digits are present; any other button id
					// matches no case and adds nothing.
					switch(id){
					case R.id.btn_1:
						mInputPwd.append(1);
						break;
					case R.id.btn_2:
						mInputPwd.append(2);
						break;
					case R.id.btn_3:
						mInputPwd.append(3);
						break;
					case R.id.btn_4:
						mInputPwd.append(4);
						break;
					case R.id.btn_5:
						mInputPwd.append(5);
						break;
					case R.id.btn_6:
						mInputPwd.append(6);
						break;
					case R.id.btn_7:
						mInputPwd.append(7);
						break;
					case R.id.btn_8:
						mInputPwd.append(8);
						break;
					case R.id.btn_9:
						mInputPwd.append(9);
						break;
					case R.id.btn_0:
						mInputPwd.append(0);
						break;
					}
				}
				// Runs even when eight digits are already present, so a ninth press leaves the
				// text as it is and just redraws it.
				tv_pwd.setText(mInputPwd.toString());
			}
		}
	};
	/**
	 * Receives every network reply for this screen; each one is a StructDocument whose label names
	 * the request it answers.
	 */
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
						// Error code 00 means success; any other value, or a reply that cannot be
						// parsed, leaves the command codes as they were and mCanOperateNow false.
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");
						if (stDevAction != null && stDevAction.getmErrNo() != null && stDevAction.getmErrNo().equals("00")) {
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
							// If a name occurs more than once, the last matching entry wins.
							for (int i = 0; i < actionList.size(); i++) {
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								if (devAction.getActionName() != null && devAction.getActionName().equals("lock_open")) {
									mCmdOpen = devAction.getmActionCmd();
								}
								if (devAction.getActionName() != null && devAction.getActionName().equals("lock_close")) {
									mCmdClose = devAction.getmActionCmd();
								}
							}
							mCanOperateNow = true;
						} else {
							UiUtil.showToastTips(R.string.all_refresh_data_fail);
						}
					} else if (stDocument.getLabel().equals("GetDevStatus")) {
						// 显示网络返回数据
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
						// In the status reply, an entry named open_lock clears m_bIsOpen and
						// close_lock sets it; a later entry overrides an earlier one.
						if (stDevAction != null && stDevAction.getmErrNo() != null && stDevAction.getmErrNo().equals("00")) {
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
							for (int i = 0; i < actionList.size(); i++) {
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								if (devAction.getActionName() != null && devAction.getActionName().equals("open_lock")) {
									m_bIsOpen = false;
								} else if (devAction.getActionName() != null && devAction.getActionName().equals("close_lock")) {
									m_bIsOpen = true;
								}
							}
						} else {
							UiUtil.showToastTips(R.string.all_refresh_data_fail);
						}
					} else if (stDocument.getLabel().equals("CtrlDev")) {
						// The control reply is flattened into a map keyed by tag name;
						// processCtrlOperation reads Err, DevNo, Index and Ctrl from it.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						processCtrlOperation(mapLabel);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Builds the CtrlDev request. Each numeric label is a typed string of the form
	 * type,min,max|value, so device 5 becomes S32,0,2147483648|5. The password label carries its
	 * length, so 1234 becomes STR,4|1234. The trailing array sets the label order, which the
	 * HashMap does not keep.
	 */
	private void sendCtrl(int flag, String strPwd) {
		if (mCanOperateNow) {
			// 发送包含密码的控制命令
			HashMap<String, String> mapLabel = new HashMap<String, String>();
			mapLabel.put("Index", "S32,0,2147483648|" + 0);
			mapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			if (flag == CTRL_ON) {
				mapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdOpen);
			} else {
				mapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdClose);
			}
			mapLabel.put("Pwd", "STR," + strPwd.length() + "|" + strPwd);
			NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "CtrlDev", mapLabel, new String[] { "Index", "DevNo", "Ctrl", "Pwd" });
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	int mCtrlType;

	/**
	 * Shows a numeric text dialog filled with the last dialog password; on confirm, the trimmed
	 * text is stored in mStrPwd and sent through sendCtrl with the given flag.
	 */
	private void dialogEditDevice(final int flag) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogDevice = inflater.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.input_pwd);
		final EditText editPwd = (EditText) dialogDevice.findViewById(R.id.edt_areaName);
		editPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
		editPwd.setText(mStrPwd);
		TextView tvName = (TextView) dialogDevice.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.create_psw));

		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				mStrPwd = editPwd.getText().toString();

				if (mStrPwd != null) {
					// 去除两边空格
					mStrPwd = mStrPwd.trim();
					sendCtrl(flag, mStrPwd);
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		// Success needs Err to be 00; a missing Err or any other value shows the failure toast.
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			// If any of DevNo, Index or Ctrl is missing, no toast is shown at all.
			if (mapLabel.containsKey("DevNo") && mapLabel.containsKey("Index")
					&& mapLabel.containsKey("Ctrl")) {
				int s32DevNo;
				int index;
				int result;
				try {
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
					index = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Index")));
					result = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Ctrl")));
				} catch (NumberFormatException e) {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					return;
				}
				// 判断DevNo。一致才往下执行，目标设备号是否和反馈设备号相一致
				if (s32DevNo == mDevNo) {
					// Only a reply for this device counts; a negative index still reports success
					// but leaves m_bIsOpen unchanged.
					if (index >= 0) {
						// 索引号不小于0时才更新开关状态
						if (result == mCmdClose) {
							m_bIsOpen = false;
						} else if (result == mCmdOpen) {
							m_bIsOpen = true;
						} else {
							// A code that matches neither command counts as closed. The close code
							// is checked first, so while both codes are still 0 a result of 0 also
							// counts as closed.
							m_bIsOpen = false;
						}
					}
					UiUtil.showToastTips(R.string.all_ctrl_success);
				} else {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
			}
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}
}
