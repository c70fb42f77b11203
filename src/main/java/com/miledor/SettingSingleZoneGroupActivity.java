/*
 * Edits one zone's related-group values, taken from a label-to-value map in the starting intent,
 * and saves them as a set request. onCreate builds one row for each label that the map holds with
 * a non-null value. Tapping a row opens a text editor, and its result updates both the row and the
 * map. Save sends the map through NetManage with m_Handler as the callback. m_isSaving blocks
 * further requests until a timeout or a matching reply, and a successful reply returns the map and
 * position to the caller.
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
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleZoneGroupActivity extends MaBaseActivity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	private ListView m_lvSetSingleZoneGroup;
	private AdapterSetting m_adapterSetting;
	private List<StructEditItemXml> m_list;

	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String[] m_arraySendLabel;

	/**
	 * Map shared by the rows, the editor results and the save request.
	 */
	private HashMap<String, String> m_mapLabel;

	private String m_tile;

	private Button m_btnSave;

	/**
	 * Index of this zone in the caller's list; it is sent with the request and returned in the
	 * result.
	 */
	private int m_position;
	private String m_strZone1, m_strZone2, m_strTime;

	private boolean m_isSaving;

	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;

	private static String secondLabel = "Host";
	/**
	 * The reply handler compares the reply label with the same literal text, so changing this
	 * value alone would make replies go unmatched.
	 */
	private static String thirdLabelSet = "SetOverlapZone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		m_tile = data.getStringExtra("TITLE");
		m_position = data.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
		// A missing map leaves nothing to edit, so the activity finishes at once.
		if(m_mapLabel != null){
			setContentView(R.layout.activity_module_list_para);
			TextView tvHeadTitle = (TextView) this.findViewById(R.id.tv_title);
			tvHeadTitle.setText(m_tile);

			mLoadingView = (ImageView) findViewById(R.id.loading_icon);
			mLoadingView.setBackgroundResource(R.anim.loading_anim);
			mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

			// Labels and options are read by the same index, so these two arrays must match in
			// length and order.
			m_arrayLabel = getResources().getStringArray(R.array.RelatedZoneGroupLabel);
			m_arrayOption = getResources().getStringArray(R.array.RelatedGroupOption);
			m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneGroupSendLabel);

			m_lvSetSingleZoneGroup = (ListView)findViewById(R.id.lv_setting_system);
			m_list = new ArrayList<StructEditItemXml>();
			// Absent or null labels get no row, so list positions can differ from array indices;
			// with three labels and only the first and third present, the rows are at positions 0
			// and 1.
			for(int i = 0; i < m_arrayLabel.length ; i++){
				if(m_mapLabel.containsKey(m_arrayLabel[i]) && (m_mapLabel.get(m_arrayLabel[i]) != null)){
					StructEditItemXml structEditItem = new StructEditItemXml();
					structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
					structEditItem.setXmlOptionName(m_arrayOption[i]);
					structEditItem.setXmlLabel(m_arrayLabel[i]);
					m_list.add(structEditItem);
				}
			}

			m_adapterSetting = new AdapterSetting(this, m_list);
			// The number-page flag is set before the adapter is attached to the list.
			m_adapterSetting.setIsNumberPage(true);
			m_lvSetSingleZoneGroup.setAdapter(m_adapterSetting);
			m_lvSetSingleZoneGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// type 1: free text edit
					if(m_list.get(position).getType() == 1){
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_list.get(position).getXmlVal());
						intent.setClass(SettingSingleZoneGroupActivity.this, MaEditParaActivity.class);
						// The row index is the request code, so onActivityResult can find the row
						// to update.
						startActivityForResult(intent, position);
					}
				}
			});
			m_adapterSetting.notifyDataSetChanged();

			m_btnSave = (Button) this.findViewById(R.id.btn_save);
			m_btnSave.setVisibility(View.VISIBLE);

			m_btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!m_isSaving && m_mapLabel != null){
						// Pos exists in the map only during the request call; position 7 is sent
						// as S32,0,255|7.
						m_mapLabel.put("Pos", "S32,0,255|"+m_position);
						NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arraySendLabel);
						m_mapLabel.remove("Pos");
						m_isSaving = true;
						// Hides the save button and shows the loading animation until the handler
						// calls changeState(0).
						changeState(1);
					}
				}
			});

			this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				}
			});
			m_isSaving = false;
		}else{
			finish();
		}
	}

	/**
	 * Handles NetManage replies; after the back button sets mIsActivityFinished, messages are
	 * ignored, and returning false lets the Handler's own handleMessage run too.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (!mIsActivityFinished) {
				switch (msg.what) {
				// network timeout
				case 12287:{
					changeState(0);
					m_isSaving = false;
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				}
				// set result received
				case 41222:{
					changeState(0);
					StructDocument stDocument = (StructDocument) msg.obj;
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if(stDocument.getLabel() != null && stDocument.getLabel().equals("SetOverlapZone")){
						m_isSaving = false;
						// Success is parsed with both the Host label and the request label.
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel ,"SetOverlapZone");
						if(bIsSuccess){
							UiUtil.showToastTips(R.string.all_ctrl_success);
							Intent intent=new Intent();
							intent.putExtra("POSITION", m_position);
							intent.putExtra("HM_DATA", m_mapLabel);
							// The caller receives the edited map and the position, so it can
							// update its own copy.
							setResult(RESULT_OK,intent);
							finish();
							overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
						}else{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
				}
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Any other result code leaves the row and the map unchanged.
		if (nResultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			String strPara = extras.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			// The label stored in the row is the map key, so the edited value is included in the
			// next save.
			m_list.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * 0 shows the save button and stops the animation, 1 does the reverse, and other values do
	 * nothing.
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

		default:
			break;
		}
	}
}
