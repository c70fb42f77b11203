/*
 * Controls a gas detector picked by the device number in the launching Intent. onCreate asks for
 * the device's action list and its current status. m_handler turns the replies into command codes,
 * an alarm or safe background for the circle, and status text. The init, on and off buttons send
 * the gas_reset, gas_test and gas_close codes through reqCtrlDev, but only after the action list
 * has arrived and set mCanOperateNow. Tapping the circle or the refresh button asks for the status
 * again. processCtrlOperation checks control replies and only reports success or failure.
 */
package com.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 报警状态  0-正常  1-报警
 *	报警系统状态 0x01~0x05，其中0x04、0x05显示为报警
 */
public class MaDevGasActivity extends MaBaseActivity {

	private int mDevNo;
	private View mCircle;
	/**
	 * Codes for gas_reset, gas_test and gas_close from the action list; they stay 0 until that
	 * reply is parsed.
	 */
	private int mCmdInit;
	private int mCmdMonitorOn;
	private int mCmdMonitorOff;
	private TextView mTemp;
	TextView m_tvGasStatus;

	TextView mCurrentStatusTips;
	/**
	 * Read from the locally known device in onCreate; stays 0 if that lookup returns null.
	 */
	private int mControlType;
	/**
	 * Status texts indexed by system state minus one, so state 1 uses the first entry.
	 */
	private String[] mGasStatusArray;
	/**
	 * Gates the three control buttons; a press before the action list arrives does nothing and
	 * shows no toast.
	 */
	private boolean mCanOperateNow;
	private LoadingDialog m_dialogWait;
	
	private final String TAG = "smart_" + getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_wifi_gas);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.device_wifi_gas));

		// 刷新
		Button btnRefresh = ButtonUtil.setButtonListener(this, R.id.btn_refresh, m_listener);
		btnRefresh.setVisibility(View.VISIBLE);
		
		/**
		 * 设备状态描述
		 */
		mCurrentStatusTips = (TextView) findViewById(R.id.tv_current_status);
		// Hidden until a status reply brings a system state within the range of mGasStatusArray.
		mCurrentStatusTips.setVisibility(View.INVISIBLE);

		m_tvGasStatus = (TextView) findViewById(R.id.tv_gas_status);
		mGasStatusArray = this.getResources().getStringArray(R.array.WifiGasStatusOption);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_on, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_off, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_init, m_listener);
		// 监听，获取设备状态
		mCircle = ViewUtil.setViewListener(this, R.id.view_circle, m_listener);

		// Without a device number the activity closes before any request is sent or the wait
		// dialog is made.
		mDevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
		if (mDevNo == -1) {
			finish();
		} else {
			/**
			 * 通过DeviceNo获取到相应设备的控制类型
			 */
			StructDevice stDev = SmartDeviceManage.getSingleton().getDeviceByNo(mDevNo);
			if (stDev != null) {
				mControlType = stDev.getCtrlType();
			}
			// 获取设备可执行命令列表
			NetManage.getSingleton().getDevActList(m_handler, mDevNo);
			//获取设备状态，例如当前的温度
			NetManage.getSingleton().getDevStatus(m_handler, mDevNo);
			// One wait dialog covers both requests; the first reply with what 41222 dismisses it.
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
			m_dialogWait.show();
			mCanOperateNow = false;
		}
	}

	/**
	 * Dismisses the wait dialog so it is not left showing while the activity is stopped.
	 */
	@Override
	protected void onStop() {
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}

	// 按钮点击监听器
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:// 返回
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				mIsActivityFinished = true;
				finish(); // 关闭当前Activity
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); // 自定义进入退出动画
				break;
			// Requests fresh status without showing the wait dialog.
			case R.id.view_circle:
				// 获取状态，会获取到当前温度温度值
				NetManage.getSingleton().getDevStatus(m_handler, mDevNo);
				break;
			case R.id.btn_init:
				if (mCanOperateNow) {
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdInit);
				}
				break;
			case R.id.btn_on:
				if (mCanOperateNow) {
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdMonitorOn);
				}
				break;
			case R.id.btn_off:
				if (mCanOperateNow) {
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdMonitorOff);
				}
				break;
			case R.id.btn_refresh:
				// 获取状态
				NetManage.getSingleton().getDevStatus(m_handler, mDevNo);
				// Unlike the circle tap, refresh shows the wait dialog, and the reply dismisses
				// it.
				m_dialogWait.show();
				break;
			}
		}
	};

	// 更新页面数据消息处理
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The check below drops replies that arrive after the back button has set
			// mIsActivityFinished.
			super.handleMessage(msg);
			// 判断Activity是否已经销毁
			if (mIsActivityFinished)
				return;
			msg.getData();
			switch (msg.what) {
			case 41222:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel().equals("GetDevActList")) {
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");
						// Error code 00 means success; on any other result the command codes stay
						// 0 and the buttons stay inactive.
						if (stDevAction != null && stDevAction.getmErrNo() != null && stDevAction.getmErrNo().equals("00")) {
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
							for (int i = 0; i < actionList.size(); i++) {
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								
								if (devAction.getActionName() != null && devAction.getActionName().equals("gas_reset")) {
									mCmdInit = devAction.getmActionCmd();
								}
								if (devAction.getActionName() != null && devAction.getActionName().equals("gas_test")) {
									mCmdMonitorOn = devAction.getmActionCmd();
								}
								if (devAction.getActionName() != null && devAction.getActionName().equals("gas_close")) {
									mCmdMonitorOff = devAction.getmActionCmd();
								}
							}
							mCanOperateNow = true;
						} else {
							UiUtil.showToastTips(R.string.all_refresh_data_fail);
						}
					} else if (stDocument.getLabel().equals("GetDevStatus")) {
						// 显示网络返回数据
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
						if (stDevAction != null && stDevAction.getmErrNo() != null && stDevAction.getmErrNo().equals("00")) {
							List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
							String strStatus = null;
							for (int i = 0; i < actionList.size(); i++) {
								StructDeviceAction.DeviceAction devAction = actionList.get(i);
								if (devAction.getActionName() != null && devAction.getActionName().equals("temp")) {
									devAction.getIntStatus();
								}else if(devAction.getActionName() != null && devAction.getActionName().equals("system")){
									int i_state = devAction.getIntStatus();
									// Accepts states from 1 to the array length. For state 4 the
									// text is mGasStatusArray[3], and states 4 and 5 get the alarm
									// background while the others get the safe one. State 0, or
									// one past the array, changes nothing.
									if( i_state - 1 >= 0 && i_state-1 < mGasStatusArray.length ){
										strStatus = mGasStatusArray[i_state - 1];
										if (i_state == 0x04 || i_state == 0x05) {
											mCircle.setBackgroundResource(R.drawable.status_alarm);
										} else {
											mCircle.setBackgroundResource(R.drawable.status_safe);
										}
										mCurrentStatusTips.setText(strStatus);
										mCurrentStatusTips.setVisibility(View.VISIBLE);
									}
								}else if (devAction.getActionName() != null && devAction.getActionName().equals("gasStatus")) {
									// Only 0 and 1 set new text; any other value reuses whatever
									// strStatus holds from an earlier entry in this loop.
									if (devAction.getIntStatus() == 0x00) {
										strStatus = getString(R.string.dev_status_normal);
									} else if (devAction.getIntStatus() == 0x01) {
										strStatus = getString(R.string.dev_status_alarm);
									}
									m_tvGasStatus.setText(getString(R.string.gas_device_state) + strStatus);	
								}
							}
						} else {
							UiUtil.showToastTips(R.string.all_refresh_data_fail);
						}

					} else if (stDocument.getLabel().equals("CtrlDev")) {
						// The control reply is flattened into a map keyed by tag name, read by
						// processCtrlOperation.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						processCtrlOperation(mapLabel);
					}
				}
				break;
			}
		}
	};

	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		// Err must be 00, otherwise the failure toast shows; a success reply that has no DevNo, an
		// unparsable DevNo or another device's number shows nothing.
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			if (mapLabel.containsKey("DevNo")) {
				int s32DevNo;
				try {
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
				} catch (NumberFormatException e) {
					return;
				}
				// 判断DevNo。一致才往下执行，目标设备号是否和反馈设备号相一致
				if (s32DevNo == mDevNo) {
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}
			}
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}
}
