/*
 * Lets the user pick a scene and the device that triggers it, then sends that pairing to the home
 * server. On creation the activity builds a device list grouped by type from the device manager.
 * It asks the server for the scene list and, when ACTIVITY_TYPE is 1, for the scene's current
 * trigger. Replies arrive on m_Handler, which routes them by document label: the scene list fills
 * the scene list view and preselects mSceneNum, the trigger reply preselects its device, and a
 * successful save reply closes the activity. Every request builder clears the shared mEditMapLabel
 * before filling it.
 */
package com.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.adapter.AdapterScene;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceList;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSceneEditTrigger extends MaBaseActivity
{
	
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private  ListView lvScene, lvDevice;
	
	/**
	 * A value of 1 means an existing trigger is being edited, so its current setting is requested;
	 * any other value skips that request.
	 */
	private int mActivityType;
	private Context mContext;
	private AdapterScene mSceneAdapter;
	private List<StructScene> mListDataScene;
	
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;
	
	/**
	 * Holds -1 when no SCENE_NUM extra was passed, and saveSceneTrigger then sends nothing;
	 * tapping a scene row overwrites it.
	 */
	private int mSceneNum;
	
	private GridView m_gvArea;
	private AdapterSmartArea m_adapterSmartArea;
	private AdapterSmartDeviceList m_adapterSmartDevice;
	
	private int m_s32AreaPos = 0;
	
	/**
	 * Set by tapping a device row or by the server's trigger reply; while it is null, a save sends
	 * no device labels.
	 */
	private StructDevice mSelectDev = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.activity_ma_scene_edit_trigger);
		
		lvScene=(ListView) findViewById(R.id.lv_scene);
		lvDevice=(ListView) findViewById(R.id.lv_dev);
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_save, m_listener);
		
		
		m_gvArea = (GridView) findViewById(R.id.gv_area);
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_gvArea.setOnItemClickListener(m_itemListener);
		lvDevice.setOnItemClickListener(m_itemListener);
		// The device adapter exists before any request goes out, so setSelectDev can find a row
		// when the trigger reply comes back.
		UpdataDeviceAdapter();
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		Intent intent = getIntent();
		mActivityType = intent.getIntExtra("ACTIVITY_TYPE", 0);
		mSceneNum = intent.getIntExtra("SCENE_NUM", -1);
		
		// The scene list is always requested, but the wait dialog is shown only in edit mode.
		reqSceneList();	
		if(mActivityType == 1){
			reqSceneTrigger();
			m_dialogWait.show();
		}
	}
	//请求联动信息
	public void reqSceneTrigger(){
		if(mEditMapLabel == null) return;
		
		mEditMapLabel.clear();
		// The value is a type descriptor and the number joined by '|'; for example, scene 3 gives
		// "S32,0,65535|3".
		mEditMapLabel.put("ScenceNo", "S32,0,65535|"
				+ mSceneNum);
		NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "GetScenceTrigger", mEditMapLabel, new String[] { "ScenceNo" });
	}
	
	public void reqSceneList() {
		if(mEditMapLabel == null) return;
		
		mEditMapLabel.clear();

		// The label map stays empty here; only the field name Ln is passed.
		NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "ScenceList", mEditMapLabel, new String[] { "Ln" });
	}
	
	private void backToPreActivity() {
		// Setting this flag makes m_Handler ignore any replies that arrive after finish.
		this.mIsActivityFinished = true;
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	//按类型列出所有设备
	private void UpdataDeviceAdapter()
	{
		m_adapterSmartDevice = new AdapterSmartDeviceList(this,classifyDeviceByType(SmartDeviceManage.getSingleton().getDeviceList()),null);
		m_adapterSmartDevice.setIsEditTriggerMode(true);
		lvDevice.setAdapter(m_adapterSmartDevice);
	}
	
	/**
	 * Builds a flat list of header rows and device rows grouped by type. For each device it looks
	 * for an existing non-header row of the same type. On a match at index i, the new row is
	 * inserted at i, ahead of that group's earlier devices; otherwise a header row and a device
	 * row are appended. For example, source types A, B, A (indices 0, 1, 2) give [head A, A#2,
	 * A#0, head B, B#1]. Each device row also gets the device's index in the source list.
	 */
	private List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> listDevice)
	{
		int numDev = 0;
		List<StructDeviceClassify> mListTypeDevice = new ArrayList<StructDeviceClassify>();
		for(numDev = 0;numDev < listDevice.size();numDev++)
		{
			int i = 0;
			
			StructDevice stDev = listDevice.get(numDev);
			for(i = 0;i < mListTypeDevice.size();i++)
			{
				StructDeviceClassify stDevCla = mListTypeDevice.get(i);
				if((!stDevCla.isHeadName()) && (stDevCla.getDeviceInfo().getType() == stDev.getType()))
				{
					break;
				}
			}
			// The loop stopped early, so i is the first device row of the same type.
			if(i != mListTypeDevice.size())
			{
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(false);
				stDevCla.setDeviceInfo(stDev);
				stDevCla.setDeviceInfo(numDev);
				mListTypeDevice.add(i,stDevCla);
			}
			else
			{
				// No row of this type exists yet, so a header for the type and then the device's
				// row are appended.
				if(mListTypeDevice.size() == 0)
				{
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDeviceInfo(stDev);
					mListTypeDevice.add(stDevCla);
					
					StructDeviceClassify stDevCla1 = new StructDeviceClassify();
					stDevCla1.setIsHeadName(false);
					stDevCla1.setDeviceInfo(stDev);
					stDevCla1.setDeviceInfo(numDev);
					mListTypeDevice.add(stDevCla1);
				}
				else
				{
					StructDeviceClassify stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDeviceInfo(stDev);
					mListTypeDevice.add(stDevCla);
					
					StructDeviceClassify stDevCla1 = new StructDeviceClassify();
					stDevCla1.setIsHeadName(false);
					stDevCla1.setDeviceInfo(stDev);
					stDevCla1.setDeviceInfo(numDev);
					mListTypeDevice.add(stDevCla1);
				}
			}
		}
		
		return mListTypeDevice;
	}
	
	/**
	 * A new adapter is made each time a scene list arrives. Tapping a row moves the highlight and
	 * stores that scene's number for the next save.
	 */
	private void setListView(List<StructScene> listDataScene){
		mSceneAdapter = new AdapterScene(this,listDataScene);
		lvScene.setAdapter(mSceneAdapter);
		lvScene.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				AdapterScene ad = (AdapterScene) parent.getAdapter();
				ad.setSelectedDataChange(position);
				if(mListDataScene!=null&&mListDataScene.size()>0)
					mSceneNum = 
					mListDataScene.get(position).getScenceNo();
			}
		});
		// This reapplies the scene from the intent, or the last tapped one, to the new adapter.
		setSelectScene(mSceneNum);
	}
	
	/**
	 * Acts only when Err resolves to "00". A reply naming a scene other than mSceneNum is dropped,
	 * while a reply with no ScenceNo is still applied. A DevNo label selects that device in the
	 * list.
	 */
	private void processEditTrigger(StructDocument stDocument){
		HashMap<String, String> mapLabel = new HashMap<String, String>();
		mapLabel = XmlDevice.parseThird(stDocument.getDocument());
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null &&
				XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			
			if(mapLabel.containsKey("ScenceNo")){
				if(mapLabel.get("ScenceNo")!=null){
					int sceNo = XmlDevice.getStringIntValue(mapLabel.get("ScenceNo"));
					if(sceNo != mSceneNum)
						return;
				}
			}	
			if(mapLabel.containsKey("DevNo")){
				if(mapLabel.get("DevNo")!=null){
					 int DevNo = XmlDevice.getStringIntValue(mapLabel.get("DevNo"));
					 setSelectDev(DevNo);
				}
			}
		}
	}
	
	
	

	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x"+ Integer.toHexString(msg.what));
			
			// Once the activity is finishing, replies no longer touch the views.
			if (mIsActivityFinished) {
				return false;
			}
			
			switch (msg.what) {
			// Only messages with this code are handled, and their obj must be a StructDocument;
			// others fall through.
			case 41222:
				StructDocument stDocument = (StructDocument)msg.obj;
				if (stDocument.getLabel() != null) {
					
					// Any labelled reply closes the wait dialog, including the one shown by
					// saveSceneTrigger.
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if(stDocument.getLabel().equals("GetScenceTrigger")){
						processEditTrigger(stDocument);
					}	
					else if(stDocument.getLabel().equals("ScenceList")){
						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							 m_dialogWait.dismiss();
						}
						mListDataScene = XmlDevice.parseSceneList(stDocument.getDocument());	
						// A null or empty list clears the existing adapter instead of replacing
						// it.
						if (mListDataScene != null && mListDataScene.size() > 0) {
							setListView(mListDataScene);
						} else {
							if (mSceneAdapter != null) {
								mSceneAdapter.clearData();
							}
						}
					}else if (stDocument.getLabel().equals("EditScenceTrigger")) {
						 HashMap<String, String> mapLabel = new HashMap<String, String>();
						 mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						 // On success the activity returns RESULT_OK; on failure it stays open so
						 // the user can save again.
						 if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null &&
								 XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							 	UiUtil.showToastTips(R.string.all_ctrl_success);
							 	backToPreActivity();
						 } else {
							 UiUtil.showToastTips(R.string.all_ctrl_fail);
						 }
					}
				}
				break;
			}

			return false;
		}

	});

	View.OnClickListener m_listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
			case R.id.btn_back:
				// Unlike backToPreActivity, this path finishes without setting a result.
				MaSceneEditTrigger.this.mIsActivityFinished = true;
				MaSceneEditTrigger.this.finish();
				MaSceneEditTrigger.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_save:
				saveSceneTrigger();
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
		{
			switch (parent.getId())
			{
			case R.id.gv_area:
				m_s32AreaPos = s32Position;
				m_adapterSmartArea.setPos(m_s32AreaPos);
				m_adapterSmartArea.notifyDataSetChanged();
				UpdataDeviceAdapter();
				break;
			case R.id.lv_dev:
				if (m_adapterSmartDevice != null) {
					// The tapped device is remembered so the next save sends it as the trigger.
					m_adapterSmartDevice.setSelectedDataChange(s32Position);
					mSelectDev = m_adapterSmartDevice.getDev(s32Position);
			}
				break;
			}
		}
	};
	
	/**
	 * Calls setSelectedDataChange for each row whose scene number matches; if no row matches, the
	 * highlight is left unchanged.
	 */
	private void setSelectScene(int sceneNum){
		if (mListDataScene != null && mListDataScene.size() > 0) {
			for(int i = 0; i < mListDataScene.size(); i++){
				if(mListDataScene.get(i) != null && mListDataScene.get(i).getScenceNo() == sceneNum){
					if (mSceneAdapter != null) {
						mSceneAdapter.setSelectedDataChange(i);
					}
				}
			}
		} else {
			return;
		}
	}
	
	/**
	 * A position of -1 means the device is not in the list, so the current selection and
	 * mSelectDev stay as they were.
	 */
	private void setSelectDev(int DevNo){
		if(m_adapterSmartDevice != null){
			int selPos = m_adapterSmartDevice.getListPosition(DevNo);
			if(selPos != -1){
				m_adapterSmartDevice.setSelectedDataChange(selPos);
				mSelectDev = m_adapterSmartDevice.getDev(selPos);
			}
		}
	}
	
	private void saveSceneTrigger(){
		if(mEditMapLabel == null || mSceneNum == -1) return;
		
		mEditMapLabel.clear();
		
		if(mSelectDev != null){
			mEditMapLabel.put("DevNo", "S32,0,255|" + mSelectDev.getDevNo());
			mEditMapLabel.put("DevType", "TYP,DEV|" + mSelectDev.getType());
			
			String strName = mSelectDev.getName();
			if(strName != null){
				// The length counts bytes in the platform default charset, not characters; for
				// example, "Hall" gives "STR,4|Hall".
				mEditMapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
			}else{
				mEditMapLabel.put("Name", "STR,0|");
			}
		}
		
		// The scene number and the fixed trigger settings are sent whether or not a device was
		// chosen.
		mEditMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
		mEditMapLabel.put("EnTrigger", "BOL|" + "T");
		mEditMapLabel.put("TriggerMode", "TYP,DETECTOR|1");
		mEditMapLabel.put("CompareMode", "TYP,DEFAULT|3");
		mEditMapLabel.put("BasicValue", "S32,5,0|0");
		
		// The field order comes from the EditScenceTriggerLabel array resource; the handler's
		// EditScenceTrigger branch handles the reply.
		NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditScenceTrigger", mEditMapLabel, R.array.EditScenceTriggerLabel);
		m_dialogWait.show();
	}
}
