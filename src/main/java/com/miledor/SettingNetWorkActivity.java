/*
 * Shows the host's network parameters as an editable list and sends the edits back. onCreate asks
 * NetManage for the "GetNet" values and starts the loading animation. m_Handler parses the reply
 * into m_mapLabel and builds one row per label found, in the order of the GetNet label array.
 * Edits from the edit screen or from the adapter callback are written into both the row and
 * m_mapLabel, and Save sends that whole map under "SetNet". changeState swaps the loading
 * animation and the Save button, and m_bIsEdit stops later Get replies from rebuilding rows
 * already shown.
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
import android.widget.TextView;

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaApplication;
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

public class SettingNetWorkActivity extends MaBaseActivity{
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private ListView m_lvSettingNetwork;
	private AdapterSetting m_adapterSetting;
	private Button m_btnSave;
	/**
	 * Holds the label-to-value pairs parsed from the last Get reply, and every edit updates it in
	 * place; it stays null until that reply arrives, so Save does nothing before then.
	 */
	private HashMap<String, String> m_mapLabel;
	
	private List<StructEditItemXml> m_list;
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetNet";
	private static String thirdLabelGet = "GetNet";
	/**
	 * m_arrayOption and m_arrayLabel come from two resource arrays and are paired by index: entry
	 * i of one is the display name for the label at entry i of the other.
	 */
	private String[] m_arrayOption; //选项
	private String[] m_arrayLabel; //标签
	/**
	 * False until the first successful Get reply fills the list; while it is false, taps do not
	 * open the editor and later Get replies may rebuild the list.
	 */
	private boolean m_bIsEdit = false;
	
	private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_network));
		
		mLoadingView = (ImageView)findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable)mLoadingView.getBackground();
		
		m_arrayOption = getResources().getStringArray(R.array.GetNetOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetLabel);
		m_list = new ArrayList<StructEditItemXml>();
		
		m_lvSettingNetwork = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterSetting(SettingNetWorkActivity.this, m_list);
		m_lvSettingNetwork.setAdapter(m_adapterSetting);
		m_lvSettingNetwork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// type 1: editable text item
				if(m_bIsEdit && m_list.get(position).getType() == 1){
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_list.get(position).getXmlVal());
					intent.setClass(SettingNetWorkActivity.this, MaEditParaActivity.class);
					// The list position is the request code, so onActivityResult can find the same
					// row; rows are not rebuilt once m_bIsEdit is true, so the position still
					// names that row on return.
					startActivityForResult(intent, position);
				}
			}		
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
					// Code 0 carries a new value for the row at position; it goes into both the
					// row and m_mapLabel so the screen and the next Save agree, while other codes
					// only refresh the list.
					case 0:
						m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
						m_list.get(position).setXmlVal(bEnable);
						break;
					default:
						break;
				}
				m_adapterSetting.notifyDataSetChanged();
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_mapLabel != null) {
					// Every pair in the map is passed, changed or not, together with the full
					// label array.
					NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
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
		
		NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel, thirdLabelGet, R.array.GetNetLabel);
		// Hides Save and starts the loading animation until a reply or a timeout calls
		// changeState(0).
		changeState(1);
		m_bIsEdit = false;
	}
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		// A cancelled edit leaves the row and the map unchanged.
		if (nResultCode != RESULT_OK)
			return;
		String strPara = intent.getExtras().getString("PARA");
		Log.d(TAG, "strPara = " + strPara);
		m_list.get(nRequestCode).setXmlVal(strPara);
		m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
		m_adapterSetting.notifyDataSetChanged();
	}
	
	/**
	 * State 0 ends a request by stopping the animation and showing Save; state 1 starts one by
	 * hiding Save and running the animation; other values do nothing.
	 */
	private void changeState(int state){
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
		default:
			break;
		}
	}

	private Handler m_Handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));

					// Once the back button sets mIsActivityFinished, late replies are dropped and
					// no view is touched.
					if(!mIsActivityFinished){
						switch (msg.what) {
						case 12287: // network timeout
							changeState(0);
							UiUtil.showToastTips(R.string.all_network_timeout);
							break;
						case 41222: // XML response received
							// Loading ends before the document is checked, so even an empty or
							// unlabeled reply brings Save back.
							changeState(0);
							StructDocument stDocument = (StructDocument) msg.obj;
							if (stDocument == null || stDocument.getLabel() == null) {
								break;
							}
							
							if (stDocument.getLabel().equals(thirdLabelGet)) {
								m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
								
								// Rows are built only when the "Err" value maps to result "00";
								// any other result leaves the list as it was.
								if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null
										&& XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
									if(!m_bIsEdit){
										m_list.clear();
										StructEditItemXml structEditItem = null;
										
										// On device type 1 a type 17 row goes first and shifts
										// every label row down one position, so the label at array
										// index 0 lands at position 1.
										if(MaApplication.getMileDorDevType() == 1) {
											structEditItem = new StructEditItemXml(); //分组
											structEditItem.setType(17);
											structEditItem.setXmlOptionName(getString(R.string.setting_param_tips));
											m_list.add(structEditItem);
										}
										
										// A label is skipped when the reply lacks it or holds
										// null, so array index and list position can differ: with
										// labels A, B and C and only A and C returned, C sits at
										// position 1, or 2 with the header.
										for(int i = 0; i < m_arrayLabel.length; i++){
											if(m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null){
												structEditItem = new StructEditItemXml();
												structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
												structEditItem.setXmlOptionName(m_arrayOption[i]);
												structEditItem.setXmlLabel(m_arrayLabel[i]);
												m_list.add(structEditItem);	
											}
										}
										m_adapterSetting.notifyDataSetChanged();
										m_bIsEdit = true;
										// The header row counts toward size, so Save is hidden
										// here only when there is neither a header nor any label
										// row.
										if(m_list.size() < 1)
											m_btnSave.setVisibility(View.INVISIBLE);
									}
								} 
							} else if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet)) {
								// A Set reply only shows a toast; m_mapLabel and the rows keep the
								// edited values whatever the result.
								boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
								if (bIsSuccess)
									UiUtil.showToastTips(R.string.all_ctrl_success);
								else
									UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
							break;
						default:
							Log.e(TAG, "CMD = " + msg.what);
							break;
						}
					}
					// Returning false lets the Handler's own handleMessage run as well.
					return false;
				}
			});
}
