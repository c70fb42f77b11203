/*
 * Reads the host's system settings with GetSys and shows each returned field as a row. Edits are
 * collected in m_mapLabel, and Save sends the whole map back with SetSys. onCreate sends GetSys
 * and starts the spinner. The reply builds m_list in the order of the label resource, once only,
 * guarded by m_bIsEdit. Row edits come back from the editor screen or through the adapter callback
 * and are written into both the row and m_mapLabel. changeState swaps the spinner and the Save
 * button while a request is pending.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSystemActivity extends MaBaseActivity {
	private ListView m_lvSettingSystem;
	private Button m_btnSave;
	private AdapterSetting m_adapterSetting;

	private AnimationDrawable mLoadAnim;
	private ImageView mLoadingView;	
	
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetSys";
	private static String thirdLabelGet = "GetSys";
	/**
	 * Display names matched to m_arrayLabel index by index. This array must be at least as long as
	 * m_arrayLabel, or the build loop fails.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private List<StructEditItemXml> m_list;

	/**
	 * The parsed GetSys reply, which is then edited in place and sent whole as the SetSys body. It
	 * stays null until the first reply arrives.
	 */
	private HashMap<String, String> m_mapLabel;

	/**
	 * Set once rows have been built from a successful GetSys reply. Until then clicks are ignored,
	 * and after that later replies do not rebuild the rows.
	 */
	private boolean m_bIsEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);

		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
		m_arrayLabel = getResources()
				.getStringArray(R.array.GetSystemSettingLabel);

		m_list = new ArrayList<StructEditItemXml>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterSetting(this, m_list);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (m_bIsEdit) {
							switch (m_list.get(position).getType()) {
							case 1:
								Intent intent = new Intent();
								intent.putExtra("TITLE", m_list.get(position)
										.getXmlOptionName());
								intent.putExtra("PARA", m_list.get(position)
										.getXmlVal());
								intent.setClass(SettingSystemActivity.this,
										MaEditParaActivity.class);
								// The row index is the request code, and onActivityResult uses it
								// to find the row.
								startActivityForResult(intent, position);
								break;
							default:
								break;
							}
						}
					}
				});

		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int tag, int position, String para) {
				switch (tag) {
				case 0:
					// Tag 0 stores the new value under the row's label, and other tags are
					// ignored. m_mapLabel is set by then, because rows exist only after a reply.
					m_mapLabel.put(m_list.get(position).getXmlLabel(), para);
					break;
				default:
					break;
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save does nothing before a GetSys reply has filled the map. changeState(1) hides
				// Save until the reply or a timeout arrives.
				if (m_mapLabel != null) {
					NetManage.getSingleton().ReqSimpleSet(m_Handler,
							secondLabel, thirdLabelSet, m_mapLabel,
							m_arrayLabel);
					changeState(1);
				}
			}
		});

		NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel,
				thirdLabelGet, R.array.GetSystemSettingLabel);

		changeState(1);
		m_bIsEdit = false;
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		if (nResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);

			// The row shows the new value and the map carries it to the next save.
			m_list.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	private Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (mIsActivityFinished)
				return false;

			switch (msg.what) {

			// 收到简单数据
			case 41222:
				// Every simple-data reply stops the spinner and shows Save again.
				changeState(0);
				StructDocument stDocument = (StructDocument) msg.obj;

				if (stDocument.getLabel() != null) {
					if (stDocument.getLabel().equals(thirdLabelGet)) {
						m_mapLabel = XmlDevice
								.parseThird(stDocument.getDocument());
						// Rows are built only when Err is "00"; on any other value the list stays
						// as it was.
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
								&& XmlDevice
										.getLabelResult(m_mapLabel.get("Err"))
										.equals("00")) {
							if (!m_bIsEdit) {
								m_list.clear();
								// Labels are taken in resource order. Missing or null ones are
								// skipped, so row indices can fall behind label indices: if label
								// 1 is absent, row 1 holds label 2.
								for (int i = 0; i < m_arrayLabel.length; i++) {
									if (!m_mapLabel.containsKey(m_arrayLabel[i])
											|| m_mapLabel.get(m_arrayLabel[i]) == null)
										continue;

									StructEditItemXml structEditItem = new StructEditItemXml();
									structEditItem.setXmlVal(m_mapLabel
											.get(m_arrayLabel[i]));
									structEditItem
											.setXmlOptionName(m_arrayOption[i]);
									structEditItem
											.setXmlLabel(m_arrayLabel[i]);
									m_list.add(structEditItem);
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
						}
					} else if (stDocument.getLabel() != null
							&& stDocument.getLabel().equals(thirdLabelSet)) {
						// The SetSys reply is only reported as a toast; the rows are not reloaded.
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(
								stDocument.getDocument(), secondLabel,
								thirdLabelSet);
						if (bIsSuccess) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}

				break;

			// 网络超时
			case 12287:

				// A timeout stops the spinner and shows Save again, so the user can retry.
				changeState(0);
				
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;

			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}

			return false;
		}
	});
	
	/**
	 * State 0 means idle: no spinner and Save visible. State 1 means busy: spinner running and
	 * Save hidden. Any other value changes nothing.
	 */
	private void changeState(int state) {
		switch (state) {
		case 0:
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		}
	}

}
