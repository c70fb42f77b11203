/*
 * Lets the user pick a device action for a scene. An area grid filters the device list, and that
 * list is grouped by device type. Tapping a device sends a GetDevActList request through
 * NetManage, and m_handler fills an action grid from the parsed reply. Tapping an action returns
 * its device number, command and name to the calling activity as RESULT_OK and finishes. The area
 * adapter must exist before the device list can be built, and the action grid only gets an adapter
 * once a reply arrives, so the three lists fill in that order.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterSceneAction;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceEx;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceAction.DeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSceneSelectActionActivity extends MaBaseActivity{
	
	//区域显示
 	private GridView m_gvArea;
 	//设备列表
 	private ListView m_lvDevice;
	//设备列表适配器
 	private AdapterSmartDeviceEx m_adapterSmartDevice;
 	//区域列表适配器
 	private AdapterSmartArea m_adapterSmartArea;
 	//LOG标签
 	private final String TAG = "smart_" + this.getClass().getSimpleName();	
 	//区域位置
 	private int m_s32AreaPos = 0;
 	//存储修改后的标签
 	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
 	// Loading提示框
 	private LoadingDialog m_dialogWait = null;
 	private LinearLayout layout_action;
 	//动作列表适配器
 	private AdapterSceneAction mAdapterAction;
 	//动作列表
 	private GridView mGvActions;
 	
 	/**
 	 * Holds this activity, used as the Context for the dip-to-pixel conversion in the width
 	 * helpers.
 	 */
 	private Context mContext;
 	
 	/**
 	 * Read from the ACTIVITY_TYPE intent extra in onCreate; it is 0 when the caller sends none.
 	 */
 	private int mActivityType;
 		
 	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_ma_scene_select_action);
		mActivityType = getIntent().getIntExtra("ACTIVITY_TYPE", 0);
		// initView must run first: UpdataAreaAdapter sets an adapter on m_gvArea, and
		// UpdataDeviceAdapter needs the area adapter that UpdataAreaAdapter creates.
		initView();
		UpdataAreaAdapter();
		UpdataDeviceAdapter();
		// The wait dialog is only shown after a device tap, which cannot happen before onCreate
		// returns, so creating it last is enough.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

 	private void initView()
 	{
 		// INVISIBLE rather than GONE keeps the save button's space in the layout; this screen
 		// returns its choice through the action grid instead.
 		findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
 		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
 		m_gvArea = (GridView)findViewById(R.id.gv_area);
 		m_gvArea.setSelector(new ColorDrawable(0)); // 选中时背景颜色透明
 		m_gvArea.setOnItemClickListener(m_itemListener);	
 		m_lvDevice = (ListView)findViewById(R.id.lv_device);
 		m_lvDevice.setOnItemClickListener(m_itemListener);
 		mGvActions = (GridView)findViewById(R.id.gv_action);
 		mGvActions.setSelector(new ColorDrawable(0));
 		// All three lists share one item listener, which switches on the parent view id.
 		mGvActions.setOnItemClickListener(m_itemListener);
 	}
 	
 	private void UpdataAreaAdapter()
 	{
 		// With no areas, the area adapter stays null and UpdataDeviceAdapter returns early, so
 		// both lists stay empty.
 		if(SmartDeviceManage.getSingleton().getAreaList().size() > 0)
 		{
 			m_adapterSmartArea = new AdapterSmartArea(this, SmartDeviceManage.getSingleton().getAreaList());
 			// Restores the highlighted area from m_s32AreaPos, which starts at 0.
 			m_adapterSmartArea.setPos(m_s32AreaPos);
 			m_gvArea.setAdapter(m_adapterSmartArea);
 			m_gvArea.setSelection(0);
 			SetAreaWidth();
 		}
 	}
 	
	//设置Grid宽度
 	private static final int AREA_ITEM_WIDTH = 80;
 	private void SetAreaWidth()
 	{
 		// Every column gets a fixed 80dp width, and the grid is made exactly count times that wide
 		// with one column per item, so the areas sit in a single row; for example, 5 areas give a
 		// 400dp-wide grid of 5 columns.
 		int nWidth = ViewUtil.dip2px(mContext, AREA_ITEM_WIDTH);
 		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_adapterSmartArea.getCount()*nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
 		m_gvArea.setLayoutParams(params);
 		m_gvArea.setColumnWidth(nWidth);
 		m_gvArea.setStretchMode(GridView.NO_STRETCH); 
 		m_gvArea.setNumColumns(m_adapterSmartArea.getCount());
 	}
 	
 	//Action列表适配器
 	private void UpdataActionsAdapter(List<DeviceAction> listData)
 	{
 		mAdapterAction = new AdapterSceneAction(this, listData);
 		mGvActions.setAdapter(mAdapterAction);
 		SetActionsWidth();
 	}
 	
 	//设置动作列表宽度
	private void SetActionsWidth()
 	{
 		// Uses the same 80dp item width as the area grid, which gives a single row of actions.
 		int nWidth = ViewUtil.dip2px(mContext, AREA_ITEM_WIDTH);
 		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAdapterAction.getCount()*nWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
 		mGvActions.setLayoutParams(params);
 		mGvActions.setColumnWidth(nWidth);
 		mGvActions.setStretchMode(GridView.NO_STRETCH); 
 		mGvActions.setNumColumns(mAdapterAction.getCount());
 	}
	
 	//查询设备动作
	private void getDevActions(int devNum)
	{
		if (mEditMapLabel != null) {
			// The map is reused between requests, so it is cleared to send only the DevNo label.
			mEditMapLabel.clear();
			mEditMapLabel.put("DevNo", "S32,0,255|" + devNum);
			// The reply is not returned here; it arrives later as a message to m_handler.
			NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevActList",
					mEditMapLabel, R.array.GetDevActionLabel);
		}
	}
	
 	//将设备列表信息转化为将设备按类型分类的列表信息，并更新到设备列表适配器
 	private void UpdataDeviceAdapter()
 	{	
 		if (m_adapterSmartArea == null)
 			return;
 		if (m_adapterSmartArea.getCount() == 0)
 			return; 
 		Log.d(TAG, "UpdataDeviceAdapter() = " + m_adapterSmartArea.getCurrentAreaNo());
 		int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
 		// A negative area number leaves the current device adapter, and so the list, unchanged.
 		if (s32AreaNo >= 0) {
 			m_adapterSmartDevice = new AdapterSmartDeviceEx(this, classifyDeviceByType(SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo)));		
 			m_lvDevice.setAdapter(m_adapterSmartDevice);
 		}	
 	}
 	
	// 将设备按类型分类
	private List<StructDeviceClassify> classifyDeviceByType(
			List<StructDevice> listDevice) {

		// Builds a flat list in which each type group starts with a header entry (isHeadName
		// true), followed by one entry per device of that type.
		List<StructDeviceClassify> mListTypeDevice = new ArrayList<StructDeviceClassify>();
		for (int numDev = 0; numDev < listDevice.size(); numDev++) {
			StructDevice stDev = listDevice.get(numDev);
			StructDeviceClassify stDevCla;
			int i;
			// Looks for the first non-header entry whose device has the same type; i ends equal to
			// the list size when there is none.
			for (i = 0; i < mListTypeDevice.size(); ++i) {
				stDevCla = mListTypeDevice.get(i);
				if (stDevCla.isHeadName())
					continue;
				if (stDevCla.getDeviceInfo().getType() == stDev.getType())
					break;
			}
			// A match inserts the new device at i, ahead of the earlier devices of that type. For
			// types A, B, A the list becomes [H(A), A0], then [H(A), A0, H(B), B1], then A2 goes
			// to index 1, giving [H(A), A2, A0, H(B), B1].
			if (i != mListTypeDevice.size()) {
				stDevCla = new StructDeviceClassify();
				stDevCla.setIsHeadName(false);
				stDevCla.setDeviceInfo(stDev);
				// The int overload receives numDev, the device's index within this area's list.
				stDevCla.setDeviceInfo(numDev);
				mListTypeDevice.add(i, stDevCla);
			} else {
				// A type not seen yet appends a header carrying this device, followed by the
				// device entry itself.
				if (mListTypeDevice.size() == 0) {
					stDevCla = new StructDeviceClassify();
					stDevCla.setIsHeadName(true);
					stDevCla.setDeviceInfo(stDev);
					mListTypeDevice.add(stDevCla);

					StructDeviceClassify stDevCla1 = new StructDeviceClassify();
					stDevCla1.setIsHeadName(false);
					stDevCla1.setDeviceInfo(stDev);
					stDevCla1.setDeviceInfo(numDev);
					mListTypeDevice.add(stDevCla1);
				} else {
					stDevCla = new StructDeviceClassify();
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

		// An empty device list gives an empty result.
		return mListTypeDevice;
	}
 	
 	public void showUserDialog(String strDeviceId, String strDeviceName,int zoneType){
 		//设备添加确认提示框
 		CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
 	   	LayoutInflater.from(this);
 	   	m_dialogBuilder.setTitle(R.string.all_tips);
 	   	m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add) + " " +  strDeviceName + "\nID: " + strDeviceId);
 	   	m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener(){
 			public void onClick(DialogInterface dialog, int whichButton){
 				dialog.cancel();
 			}}); 
 		m_dialogBuilder.setPositiveButton(R.string.device_retry, new DialogInterface.OnClickListener(){
 			public void onClick(DialogInterface dialog, int whichButton){
 				dialog.cancel();
 			}});
 	}
 		
	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			switch (parent.getId()) {
			case R.id.gv_area:
				// Stores the tapped area and lets the adapter redraw the highlight, then rebuilds
				// the device list for that area; the action grid keeps its previous actions.
				m_s32AreaPos = position;
				m_adapterSmartArea.setPos(m_s32AreaPos);
				m_adapterSmartArea.notifyDataSetChanged();
				UpdataDeviceAdapter();
				break;
			case R.id.lv_device:
				if (m_adapterSmartDevice != null) {
					// getDev may return null for the tapped row, in which case nothing is
					// requested.
					StructDevice stDev = m_adapterSmartDevice.getDev(position);
					if (stDev != null) {
						getDevActions(stDev.getDevNo());
						// The wait dialog is dismissed in m_handler when the GetDevActList reply
						// arrives.
						m_dialogWait.show();
					}	
				}
				break;
			case R.id.gv_action: {
					// mAdapterAction is already set whenever this grid has items, because the grid
					// only gets an adapter in UpdataActionsAdapter.
					DeviceAction devAct = (DeviceAction)mAdapterAction.getItem(position);
					if (devAct != null) {
						backToPreActivity(devAct);
					}
				}
				break;
			default:
				break;
			}	
		}
	};
	
	private void backToPreActivity(DeviceAction devAct) {
		// Sets the flag inherited from MaBaseActivity before finishing, as the back button also
		// does.
		mIsActivityFinished = true;
		Intent intent = new Intent();
		// The caller must read these exact extra keys, including the spelling DEVIVE_NUM.
		intent.putExtra("DEVIVE_NUM", devAct.getDevNum());
		intent.putExtra("ACT_CMD", devAct.getmActionCmd());
		intent.putExtra("ACT_FUN", devAct.getActionName());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// Only messages with this what value are handled here; every other value falls through
			// to default.
			case 41222: {
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument == null) {
					break;
				}

				// The label check keeps documents for other requests from closing the dialog or
				// replacing the actions.
				if (stDocument.getLabel() != null && stDocument.getLabel().equals("GetDevActList")) {
					if (m_dialogWait != null) {
						// Dismissed before parsing, so a reply that fails to parse still closes
						// the dialog.
						m_dialogWait.dismiss();
					}
					StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(
							stDocument.getDocument(), "GetDevActList");
					// Success needs a parsed result whose error number equals "00"; a null result,
					// a null error number or any other code shows a failure toast instead.
					if(stDevAction != null && stDevAction.getmErrNo() != null
							&& 0 == stDevAction.getmErrNo().compareTo("00"))
					{
						List<DeviceAction> actionList = stDevAction.getmActionList();
						List<DeviceAction> actList = new ArrayList<DeviceAction>();
						for(int i = 0; i < actionList.size(); ++i) {
							DeviceAction devAction = actionList.get(i);
							// Entries without an action name are dropped, so the grid shows only
							// named actions.
							if (devAction.getActionName() != null) {
								 actList.add(devAction);
							}
						}
						UpdataActionsAdapter(actList);
					}
					else
					{
						UiUtil.showToastTips(R.string.all_refresh_data_fail);
					}	
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				mIsActivityFinished = true;
				finish();
				// Called after finish so the slide animation replaces the default exit transition.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			default:
				break;
			}
		}
	};	
	
}
