/*
 * TV remote keypad that sends one key at a time to a controller and guides the user through
 * learning a key the controller does not know yet. A key press maps its view id to an index from 0
 * to 13 and sends "CtrlDev". If the reply fails, the user is offered to learn that key, which
 * starts a chain of requests: "IrEncode", then "IrEncodeTest", then "IrEncodeSave". Each step is
 * confirmed in a dialog and started by a successful reply to the step before it, and every reply
 * arrives as message 41222 on m_handler. Requests carry devNo and irDevNo from the launching
 * intent, and the screen finishes if either is missing.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

/**
 * 名称      ：TV
 */
public class MaDevRemoteTvActivity extends MaBaseActivity {
	private Context mContext;
	/**
	 * Maps a view id, stored as a string, to the key index sent to the controller.
	 */
	private HashMap<String, Integer> mhashMap = new HashMap<String, Integer>();
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	private Dialog m_winDialog;
	private LoadingDialog m_dialogWait = null;
	private int devNo;// 主控的设备号
	/**
	 * Set on every key press and read by m_handler when a "CtrlDev" reply fails, so it names the
	 * last key pressed, not necessarily the key that reply belongs to.
	 */
	private int keyIndex;// 按键索引
	private int irDevNo;// 遥控器的设备号

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = MaDevRemoteTvActivity.this;
		setContentView(R.layout.activity_dev_rm_tv);
		// 注册监听
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_menu, m_listener);
		ViewUtil.setViewListener(this, R.id.ch_add, m_listener);
		ViewUtil.setViewListener(this, R.id.vol_add, m_listener);
		ViewUtil.setViewListener(this, R.id.ch_sub, m_listener);
		ViewUtil.setViewListener(this, R.id.vol_sub, m_listener);
		ViewUtil.setViewListener(this, R.id.back, m_listener);
		ViewUtil.setViewListener(this, R.id.menu, m_listener);
		ViewUtil.setViewListener(this, R.id.home, m_listener);
		ViewUtil.setViewListener(this, R.id.mute, m_listener);
		ViewUtil.setViewListener(this, R.id.set, m_listener);
		ViewUtil.setViewListener(this, R.id.number, m_listener);
		ViewUtil.setViewListener(this, R.id.up, m_listener);
		ViewUtil.setViewListener(this, R.id.down, m_listener);
		ViewUtil.setViewListener(this, R.id.left, m_listener);
		ViewUtil.setViewListener(this, R.id.right, m_listener);
		ViewUtil.setViewListener(this, R.id.ok, m_listener);
		// 键值对
		int i = 0;
		mhashMap.put(String.valueOf(R.id.ch_add), i++);
		mhashMap.put(String.valueOf(R.id.vol_add), i++);
		mhashMap.put(String.valueOf(R.id.ch_sub), i++);
		mhashMap.put(String.valueOf(R.id.vol_sub), i++);
		mhashMap.put(String.valueOf(R.id.back), i++);
		mhashMap.put(String.valueOf(R.id.menu), i++);
		mhashMap.put(String.valueOf(R.id.home), i++);
		mhashMap.put(String.valueOf(R.id.mute), i++);
		mhashMap.put(String.valueOf(R.id.set), i++);
		mhashMap.put(String.valueOf(R.id.up), i++);
		mhashMap.put(String.valueOf(R.id.down), i++);
		mhashMap.put(String.valueOf(R.id.left), i++);
		mhashMap.put(String.valueOf(R.id.right), i++);
		mhashMap.put(String.valueOf(R.id.ok), i++);
		Intent intent = getIntent();
		devNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		irDevNo = intent.getIntExtra("IR_NUMBER", -1);

		// Both extras are required, because every request built below embeds both numbers.
		if (devNo == -1 || irDevNo == -1) {
			this.finish();
		} else {
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
		}
	}

	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			if (viewID == R.id.btn_back) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			} else if (viewID == R.id.btn_menu) {

			} else if (viewID == R.id.number) {
				showNumberDialog();
			} else if (viewID == R.id.left || viewID == R.id.right || viewID == R.id.ch_add || viewID == R.id.vol_add || viewID == R.id.ch_sub || viewID == R.id.vol_sub
					|| viewID == R.id.up || viewID == R.id.ok || viewID == R.id.down || viewID == R.id.back || viewID == R.id.menu || viewID == R.id.home
					|| viewID == R.id.mute || viewID == R.id.set) {
				// Every id in the condition above has an entry in mhashMap, so the lookup always
				// finds an index to unbox.
				keyIndex = mhashMap.get(String.valueOf(viewID));
				reqCtrlRm(keyIndex);
			}
		}
	};

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HashMap<String, String> m_mapLabel;
			switch (msg.what) {
			case 41222:
				StructDocument stDocument = (StructDocument) msg.obj;
				// The wait dialog is only dismissed for replies that carry a label.
				if (stDocument.getLabel() != null) {
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					if (stDocument.getLabel().equals("CtrlDev")) {
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							UiUtil.showToastTips((R.string.all_ctrl_success));
						} else {
							// A failed key command offers to learn the key that was last pressed.
							dialogNotStudyTips(keyIndex);
						}
					} else if (stDocument.getLabel().equals("IrEncode")) {
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							// The key value echoed by the reply, not the keyIndex field, is
							// carried into the test step; the same holds for the save step below.
							if (m_mapLabel.containsKey("KeyValue") && m_mapLabel.get("KeyValue") != null) {
								int keyVal = XmlDevice.getStringIntValue(m_mapLabel.get("KeyValue"));
								dialogTestKeyTips(keyVal);
							}
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					} else if (stDocument.getLabel().equals("IrEncodeTest")) {
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							if (m_mapLabel.containsKey("KeyValue") && m_mapLabel.get("KeyValue") != null) {
								int keyVal = XmlDevice.getStringIntValue(m_mapLabel.get("KeyValue"));
								dialogSaveCodeTips(keyVal);
							}
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					} else if (stDocument.getLabel().equals("IrEncodeSave")) {
						// The save reply ends the chain, and its result is shown directly as a
						// toast.
						UiUtil.showXmlResultToastTips(stDocument);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Shows the number-pad layout in a dialog; only its cancel button is wired here.
	 */
	private void showNumberDialog() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View windowLayout = inflater.inflate(R.layout.layout_tv_num, null);
		Button btnClose = (Button) windowLayout.findViewById(R.id.btn_cancel);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		m_winDialog = new Dialog(mContext, R.style.DialogBase);
		m_winDialog.setContentView(windowLayout);
		m_winDialog.show();
	}

	/** 发送遥控器按键控制 **/
	private void reqCtrlRm(int mKeyIndex) {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			// Index is always sent as 0; for example pressing vol_sub sends Ctrl
			// "S32,0,2147483648|3".
			mEditMapLabel.put("Index", "S32,0,2147483648|" + 0);
			mEditMapLabel.put("DevNo", "S32,0,2147483648|" + devNo);// 设备编号
			mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + mKeyIndex);// 遥控器的键值
			NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "CtrlDev", mEditMapLabel,
					new String[] { "Index", "DevNo", "Ctrl" });
			m_dialogWait.show();
		}
	}

	/**
	 * Confirming closes the prompt and requests learning of keyValue; cancelling just closes it.
	 */
	private void dialogNotStudyTips(final int keyValue) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.rm_key_not_study));
		builder.setPositiveButton(R.string.all_decided, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				reqStudyKey(keyValue);
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Shown after a successful learn; confirming sends the learned key value for a test.
	 */
	private void dialogTestKeyTips(final int keyValue) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.rm_key_test));
		builder.setPositiveButton(R.string.all_decided, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				reqTestKey(keyValue);
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Shown after a successful test; confirming asks the controller to store the learned code.
	 */
	private void dialogSaveCodeTips(final int keyValue) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.rm_key_save));
		builder.setPositiveButton(R.string.all_decided, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				reqSaveKey(keyValue);
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	// 学习键值
	private void reqStudyKey(int keyIndex) {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			mEditMapLabel.put("DevNo", "S32,0,2147483648|" + devNo);
			mEditMapLabel.put("IrDevNo", "S32,0,2147483648|" + irDevNo);
			mEditMapLabel.put("KeyValue", "S32,0,2147483648|" + keyIndex);
			// A successful reply leads to dialogTestKeyTips.
			NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "IrEncode", mEditMapLabel, new String[] { "DevNo", "IrDevNo", "KeyValue" });
			m_dialogWait.show();
		}
	}

	// 测试所学习的键值
	private void reqTestKey(int keyIndex) {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			mEditMapLabel.put("DevNo", "S32,0,2147483648|" + devNo);
			mEditMapLabel.put("IrDevNo", "S32,0,2147483648|" + irDevNo);
			mEditMapLabel.put("KeyValue", "S32,0,2147483648|" + keyIndex);
			// A successful reply leads to dialogSaveCodeTips.
			NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "IrEncodeTest", mEditMapLabel, new String[] { "DevNo", "IrDevNo", "KeyValue" });
			m_dialogWait.show();
		}
	}

	// 保存所学习的键值
	private void reqSaveKey(int keyIndex) {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			mEditMapLabel.put("DevNo", "S32,0,2147483648|" + devNo);
			mEditMapLabel.put("IrDevNo", "S32,0,2147483648|" + irDevNo);
			mEditMapLabel.put("KeyValue", "S32,0,2147483648|" + keyIndex);
			// The reply is handled by the "IrEncodeSave" branch in m_handler.
			NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "IrEncodeSave", mEditMapLabel, new String[] { "DevNo", "IrDevNo", "KeyValue" });
			m_dialogWait.show();
		}
	}

}
