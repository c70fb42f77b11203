/*
 * Shows one zone's settings for editing and sends the edited values back as a set request. The
 * values come from a label-to-value map in the starting intent. onCreate builds one list row for
 * each display label that the map holds with a non-null value. Tapping a row opens an editor or
 * selection activity, and its result writes the new value into both the row and the map. The save
 * button sends the map through NetManage with m_Handler as the callback. On a reply that reports
 * success, the handler returns the map and position to the caller with RESULT_OK.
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
import android.widget.Toast;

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

public class SettingSingleZoneAreaActivity extends MaBaseActivity {

	private final String TAG = "smart_" + this.getClass().getSimpleName();

	private ListView m_lvSetSingleZoneArea;
	private AdapterSetting m_simpleTextAdapter;
	/**
	 * Rows shown in the list; their indices are the list positions and the request codes used in
	 * onActivityResult, so rows are only appended here in onCreate.
	 */
	private List<StructEditItemXml> m_list;

	private String m_tile;

	/**
	 * Index of this zone in the caller's list; it is sent with the request and returned unchanged
	 * in the result.
	 */
	private int m_position;

	private int m_zoneType;
	private int m_alarmType;

	private String[] m_zoneTypeSelectors;
	private String[] m_alarmTypeSelectors;

	/**
	 * Map shared by the rows, the editor results and the save request: edits write into it and
	 * saving sends it as it stands.
	 */
	private HashMap<String, String> m_mapLabel;

	/**
	 * m_arrayLabel and m_arrayOption are read by the same index, the label as the map key and the
	 * option as the row title, so the two resource arrays must match in length and order.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String[] m_arraySendLabel;

	private Button m_btnSave;

	/**
	 * Path labels for the set request; thirdLabelSet is also matched against the reply label.
	 */
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetZone";

	/**
	 * Set by a save click and cleared by a timeout or a matching reply, so repeated clicks in
	 * between send no second request.
	 */
	private boolean m_isSaving;

	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		m_tile = data.getStringExtra("TITLE");
		m_position = data.getIntExtra("POSITION", 0);
		m_zoneTypeSelectors = data.getStringArrayExtra("ZONE_TYPES");
		m_alarmTypeSelectors = data.getStringArrayExtra("ALARM_TYPES");
		m_mapLabel = (HashMap<String, String>) data.getSerializableExtra("HM_DATA");
		// Without the map there is nothing to show, so the activity finishes at once instead of
		// building the screen.
		if(m_mapLabel != null){
			setContentView(R.layout.activity_module_list_para);
			m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);

			TextView tvHeadTitle = (TextView) this.findViewById(R.id.tv_title);
			tvHeadTitle.setText(m_tile);

			mLoadingView = (ImageView) findViewById(R.id.loading_icon);
			mLoadingView.setBackgroundResource(R.anim.loading_anim);
			// The animation is the background set on the line above, so that call must run first.
			mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

			m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneAreaLabel);
			m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleZoneAreaLabel);
			m_arrayOption = getResources().getStringArray(R.array.SingleZoneAreaOption);
			m_list =  new ArrayList<StructEditItemXml>();
			// Labels that are absent or null get no row; if only two labels are present, the list
			// has two rows at positions 0 and 1, whatever their array indices were.
			for(int i = 0 ; i < m_arrayLabel.length ; i++){
				if(m_mapLabel.containsKey(m_arrayLabel[i]) && (m_mapLabel.get(m_arrayLabel[i]) != null)){
					StructEditItemXml structEditItem = new StructEditItemXml();
					structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
					structEditItem.setXmlOptionName(m_arrayOption[i]);
					structEditItem.setXmlLabel(m_arrayLabel[i]);
					// Rows labelled Type and Voice take their choices from the selector arrays in
					// the intent.
					if(m_arrayLabel[i].equals("Type")){
						structEditItem.setSelectorNames(m_zoneTypeSelectors);
					}else if(m_arrayLabel[i].equals("Voice")){
						structEditItem.setSelectorNames(m_alarmTypeSelectors);
					}
					m_list.add(structEditItem);
				}
			}

			m_simpleTextAdapter = new AdapterSetting(this, m_list);
			m_lvSetSingleZoneArea.setAdapter(m_simpleTextAdapter);
			m_lvSetSingleZoneArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// type 1: free text edit, type 3: selection list
					if(m_list.get(position).getType() == 1){
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_list.get(position).getXmlVal());
						intent.setClass(SettingSingleZoneAreaActivity.this, MaEditParaActivity.class);
						// The row index is the request code, so onActivityResult can find the row
						// to update.
						startActivityForResult(intent, position);
					}else if(m_list.get(position).getType() == 3)
					{
						Intent intent = new Intent();
						intent.putExtra("POSITION", position);
						intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						intent.putExtra("STRING_LIST", m_list.get(position).getSelectorNames());
						intent.putExtra("SEL_ITEM_POS", m_list.get(position).getSelPosition());
						intent.setClass(SettingSingleZoneAreaActivity.this, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					}
				}
			});

			m_btnSave = (Button) this.findViewById(R.id.btn_save);
			m_btnSave.setVisibility(View.VISIBLE);
			m_btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!m_isSaving && m_mapLabel != null){
						// Pos is added only for the request and removed right after, so the
						// returned map and later saves never carry it; position 4 is sent as
						// S32,0,255|4.
						m_mapLabel.put("Pos", "S32,0,255|"+m_position);
						NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arraySendLabel);
						m_mapLabel.remove("Pos");
						changeState(1);
						m_isSaving = true;
					}
				}
			});

			this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			});
			m_isSaving = false;
		}else{
			finish();
		}
	}

	/**
	 * Handles NetManage replies; once the back button sets mIsActivityFinished, messages are
	 * ignored. Returning false lets the Handler's own handleMessage run as well.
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
					Toast.makeText(SettingSingleZoneAreaActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				}
				// set result received
				case 41222:{
					changeState(0);
					StructDocument stDocument = (StructDocument) msg.obj;
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					// Only a reply with this request's label clears m_isSaving and is parsed for
					// success.
					if(stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet))
					{
						m_isSaving = false;
						boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), thirdLabelSet);
						if(bIsSuccess){
							UiUtil.showToastTips(R.string.all_ctrl_success);
							Intent intent=new Intent();
							intent.putExtra("POSITION", m_position);
							intent.putExtra("HM_DATA", m_mapLabel);
							// The caller receives the edited map and the position, so it can
							// update its own copy.
							setResult(RESULT_OK, intent);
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
		// Any other result code, such as a cancelled editor, leaves the row and the map unchanged.
		if (nResultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			String strPara = extras.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			// The label stored in the row is the map key, so the edited value is included in the
			// next save.
			m_list.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 0 shows the save button and stops the loading animation, 1 does the reverse, and other
	 * values do nothing.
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
