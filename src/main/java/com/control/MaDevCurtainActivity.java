/*
 * Shows one or two animated curtain panels for a device and sends open, stop and close commands to
 * it through NetManage. onCreate reads the device number and status array from the intent, builds
 * the panels, then requests the device's action list and status, with replies arriving on
 * m_handler. The action-list reply fills the three command codes and enables sending. The status
 * reply sets panel positions, and control replies are reported to the user by
 * processCtrlOperation.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.android.ButtonUtil;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.CurtainView;

import java.util.HashMap;
import java.util.List;

public class MaDevCurtainActivity extends MaBaseActivity {
	private final String TAG = "smart_" + getClass().getSimpleName();
	private int mDevNo;
	/**
	 * Command codes for the open, close and stop actions; they stay 0 until a GetDevActList reply
	 * names them.
	 */
	private int mCmdOpen;
	private int mCmdClose;
	private int mCmdStop;
	/**
	 * False until a successful GetDevActList reply has filled the command codes; clicks before
	 * that animate the panels but send nothing.
	 */
	private boolean mCanOperateNow;
	CurtainView m_OutcurtainView,m_innerCurtainView  ;
	/**
	 * Per-panel status array from the intent; only its length is used, to decide how many panels
	 * to build.
	 */
	private int[] mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_curtain);

		LinearLayout m_layoutInner = (LinearLayout) findViewById(R.id.ll_inner_view);
		LinearLayout m_layoutCustom = (LinearLayout) findViewById(R.id.ll_view);

		ButtonUtil.setButtonListener(this, R.id.btn_open, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, listener);

		ButtonUtil.setButtonListener(this, R.id.btn_open2, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop2, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close2, listener);
		LinearLayout layout_outter = (LinearLayout) findViewById(R.id.layout_outter);
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

		Intent intent = getIntent();
		// -1 marks a missing extra; the activity then closes at once without building views or
		// sending requests.
		mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		if (mDevNo == -1) {
			finish();
			return;
		}
		mStatus = intent.getIntArrayExtra("DEVICE_STATUS_ARRAY");
		// Length 2 builds an outer and an inner panel and shows the outer controls; length 1 or a
		// missing array builds only the inner panel; any other length builds no panel.
		if (mStatus != null) {
			if (mStatus.length == 2) {
				layout_outter.setVisibility(View.VISIBLE);
				m_OutcurtainView = new CurtainView(this, false);
				m_innerCurtainView = new CurtainView(this, true);
				m_layoutCustom.addView(m_OutcurtainView,
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				m_layoutInner.addView(m_innerCurtainView,
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else if (mStatus.length == 1) {
				m_innerCurtainView = new CurtainView(this, true);
				m_layoutInner.addView(m_innerCurtainView,
						new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		} else {
			m_innerCurtainView = new CurtainView(this, true);
			m_layoutInner.addView(m_innerCurtainView,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		// Both requests answer asynchronously on m_handler, which handles each reply by its label
		// independently of the other.
		NetManage.getSingleton().getDevActList(m_handler, mDevNo);
		NetManage.getSingleton().getDevStatus(m_handler, mDevNo);
		
		
		mCanOperateNow=false;
		
		
		
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int nId = v.getId();
			switch (nId) {
			case R.id.btn_back:
				// Set before finish so that m_handler drops replies that arrive while the activity
				// is closing.
				mIsActivityFinished=true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_open:
				if (mCanOperateNow == true) {
					// Uses the default-index form of reqCtrlDev for the inner panel; the panel
					// animation below runs whether or not the command was sent.
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdOpen);
				}
				m_innerCurtainView.open();

				break;
			case R.id.btn_stop:
				if (mCanOperateNow == true) {
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdStop);
				}
				m_innerCurtainView.stop();

				break;
			case R.id.btn_close:
				if (mCanOperateNow == true) {
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdClose);
				}
				m_innerCurtainView.close();
				break;
				
			case R.id.btn_open2:
				if (mCanOperateNow == true) {
					// Index 1 addresses the outer panel, which is built only when the status array
					// had length 2.
					int nIndex = 1;
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdOpen, nIndex);
				}
				m_OutcurtainView.open();
				break;
			case R.id.btn_stop2:
				if (mCanOperateNow == true) {
					int nIndex = 1;
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdStop, nIndex);
				}
				m_OutcurtainView.stop();

				break;
			case R.id.btn_close2:
				if (mCanOperateNow == true) {
					int nIndex = 1;
					NetManage.getSingleton().reqCtrlDev(m_handler, mDevNo, mCmdClose, nIndex);
				}
				m_OutcurtainView.close();
				break;
			}
		}
	};

	

	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData();
			// Replies after the back button are dropped so that no view of a closing activity is
			// touched.
			if (mIsActivityFinished==true){
				return;
			}
			switch (msg.what) {
				// Only messages with what 41222 are handled; their obj is a StructDocument whose
				// label names the request it answers.
				case 41222:
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null) {
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						if (stDocument.getLabel().equals("GetDevActList")) {
							StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
									"GetDevActList");
							if (stDevAction != null && stDevAction.getmErrNo() != null
									&& stDevAction.getmErrNo().equals("00")) {
								List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
								// Each matching action name overwrites its code, so if a name
								// repeats the last entry wins; sending is enabled even if no name
								// matched, which leaves those codes at 0.
								for (int i = 0; i < actionList.size(); i++) {
									StructDeviceAction.DeviceAction devAction = actionList.get(i);
									if (devAction.getActionName() != null
											&& devAction.getActionName().equals("zb_open")) {
										mCmdOpen = devAction.getmActionCmd();
									}
									if (devAction.getActionName() != null
											&& devAction.getActionName().equals("zb_close")) {
										mCmdClose = devAction.getmActionCmd();
									}
									if (devAction.getActionName() != null
											&& devAction.getActionName().equals("zb_stop")) {
										mCmdStop = devAction.getmActionCmd();
									}
								}
								mCanOperateNow = true;
							}
						} else if (stDocument.getLabel().equals("GetDevStatus")) {
							StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
									"GetDevStatus");

							if (stDevAction != null && stDevAction.getmErrNo() != null
									&& stDevAction.getmErrNo().equals("00")) {
								List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
								// The list position selects the panel: index 0 goes to the inner
								// panel, any later index to the outer panel if it exists. For
								// example, [zb_close, zb_open] sets the inner panel to 100 and the
								// outer to 20; other action names change nothing.
								for (int i = 0; i < actionList.size(); i++) {
									StructDeviceAction.DeviceAction devAction = actionList.get(i);
									if (devAction.getActionName() != null
											&& devAction.getActionName().equals("zb_open")) {
										if (i == 0){
											m_innerCurtainView.setScalePercent(20);
										}else if (m_OutcurtainView != null){
											m_OutcurtainView.setScalePercent(20);
										}
										
									} else if (devAction.getActionName() != null
											&& devAction.getActionName().equals("zb_close")) {
										if (i == 0){
											m_innerCurtainView.setScalePercent(100);
										}else if (m_OutcurtainView != null){
											m_OutcurtainView.setScalePercent(100);
										}
										
									}
								}
							}
						} else if (stDocument.getLabel().equals("CtrlDev")) {
							// Control replies are parsed into a label map and checked against this
							// device.
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							processCtrlOperation(mapLabel);
						}
					}
				break;
			}
		}
	};

	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		// A success toast is shown only when Err is "00" and DevNo parses to this device; another
		// device or a non-numeric DevNo shows nothing, while any other Err, or a missing one,
		// shows the failure toast.
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {// 控制成功
			if (mapLabel.containsKey("DevNo") == true) {
				try {
					int s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
					if (s32DevNo == mDevNo){
						UiUtil.showToastTips(R.string.all_ctrl_success);
					}
				} catch (NumberFormatException e) {
					// malformed device number: no feedback
				}
			}
		} else {// 控制失败
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}
}
