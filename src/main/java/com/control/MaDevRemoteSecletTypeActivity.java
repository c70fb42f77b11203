/*
 * Screen listing remote-control types in a grid, for adding a remote to a controller. Tapping the
 * first entry sends an "AddDev" request to the "Home" service with a TV remote description, the
 * controller's device number and area number, and shows a wait dialog. m_Handler receives the
 * reply, closes the wait dialog, and finishes the screen when the result code is "00". Tapping the
 * second entry opens a brand-selection dialog instead. Both numbers come from the launching
 * intent, and if either is missing the activity finishes at once.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterSmartDeviceType;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

/**
 * 名称      ：选择遥控器类型
 */
public class MaDevRemoteSecletTypeActivity extends MaBaseActivity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private String addDeviceLabel[];
	private Context mContext;
	private GridView mGvDevType;
	private HashMap<String, String> mMapLabel = new HashMap<String, String>();
	private Dialog m_winDialog;
	private LoadingDialog m_dialogWait = null;
	/**
	 * Stays -1 when the "DEVICE_NUMBER" extra is missing, and onCreate then finishes the activity.
	 */
	private int devNo;// 主控的设备号
	private int areaNo;// 主控的位置编号

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = MaDevRemoteSecletTypeActivity.this;
		setContentView(R.layout.activity_select_remote_type);

		mGvDevType = (GridView) findViewById(R.id.gv_dev);
		// A fully transparent selector, so a tapped grid cell shows no highlight.
		mGvDevType.setSelector(new ColorDrawable(0));
		AdapterSmartDeviceType adapterType = new AdapterSmartDeviceType(mContext, R.array.RemoteTypeText, R.array.RemoteTypeIcon);
		mGvDevType.setAdapter(adapterType);
		mGvDevType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 adds a TV remote directly, position 1 opens the brand dialog, and any
				// other position does nothing.
				switch (position) {
				case 0:
					if (mMapLabel != null) {
						// The map is reused on every tap, so clearing it keeps labels from an
						// earlier request out of this one.
						mMapLabel.clear();
						// Each value is a type descriptor and a value joined by "|"; for example
						// devNo 5 gives "S32,0,65535|5".
						mMapLabel.put("IrDevNo", "S32,0,65535" + "|" + devNo);
						mMapLabel.put("WlType", "TYP,IR_CONTROL|" + 3);
						mMapLabel.put("DevType", "TYP,IR_REMOTE|" + 24);
						mMapLabel.put("DevSubType", "TYP,TV|" + 0);
						mMapLabel.put("Name", "STR,2" + "|" + "TV");
						mMapLabel.put("AreaNo", "S32,0,2147483648" + "|" + areaNo);
						// addDeviceLabel is loaded in onCreate and is passed with the map; the
						// reply arrives on m_Handler as message 41222.
						NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddDev", mMapLabel, addDeviceLabel);
						m_dialogWait.show();
					}

					break;
				case 1:
					showSelectBrandDialog();
					break;

				default:
					break;
				}
			}
		});
		// 设置监听
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		// Read after the grid listener is set, which is fine because clicks can only arrive once
		// onCreate has returned.
		addDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);

		Intent intent = getIntent();
		devNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		areaNo = intent.getIntExtra("AREA_NUMBER", -1);
		if (devNo == -1 || areaNo == -1) {
			this.finish();
		} else {
			// Keeps the activity open when the user touches outside its window.
			setFinishOnTouchOutside(false);
			m_dialogWait = new LoadingDialog(this);
			m_dialogWait.setText(getString(R.string.all_please_wait));
		}
	}

	/**
	 * Builds a dialog from the list-selection layout and sets its title; the cancel button
	 * dismisses it. m_winDialog is replaced on each call, so the button closes the most recent
	 * dialog.
	 */
	private void showSelectBrandDialog() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View windowLayout = inflater.inflate(R.layout.dialog_listview_selection, null);
		TextView tvTitle = (TextView) windowLayout.findViewById(R.id.tv_title);
		ListView listView = (ListView) windowLayout.findViewById(R.id.listview);
		Button btnClose = (Button) windowLayout.findViewById(R.id.btn_cancel);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		tvTitle.setText(getString(R.string.title_select_brand));
		m_winDialog = new Dialog(mContext, R.style.DialogBase);
		m_winDialog.setContentView(windowLayout);
		m_winDialog.setCanceledOnTouchOutside(false);
		m_winDialog.show();
	}

	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewID = v.getId();
			switch (viewID) {
			case R.id.btn_back:
				finish();
				// Plays the slide-out animation that goes with leaving this screen.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};

	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			// The wait dialog is dismissed before the reply is checked, so it also closes when the
			// add fails.
			case 41222: {
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					if (stDocument.getLabel().equals("AddDev")) {
						// Only an "Err" result of "00" counts as success: the success toast shows
						// and the screen closes. Any other result, including a missing one, shows
						// the failure toast and leaves the screen open.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
							finish();
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
			}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
}
