/*
 * Runs the smart-home control screen: a horizontal grid of areas sits above a list of the selected
 * area's devices, and both are rebuilt from the data held by SmartDeviceManage. Menu picks,
 * add/edit/delete dialogs and device buttons are each turned into a label map and sent with
 * NetManage.ReqSimpleSet, always with m_Handler as the reply target. m_Handler reads the label of
 * each reply document and then redraws the views, shows a result toast or asks for fresh area and
 * device lists. A long press on an area, or the popup command from a device row, records which
 * item was picked and whether it is an area or a device. The shared edit/delete popup later acts
 * on that recorded choice. Most requests reuse mEditMapLabel, and each one clears it before
 * filling it.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterControlDevice;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartAreaType;
import com.adapter.AdapterSmartDevice;
import com.adapter.AdapterSmartDeviceAddType;
import com.adapter.AdapterSmartDeviceClassify;
import com.android.LoadingDialog;
import com.android.MaCustomDialog.Builder;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.network.CmsDevOnlineInfo;
import com.network.MaSingleton;
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.PopupView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 控制中心
 */
public class MaSmartHomeActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + this.getClass().getSimpleName();

	// body
	private ListView mLvDev;// 列表按钮 楼层
	private GridView mGvArea;// 列表按钮 场景
	private ListView m_lvMenu;// 菜单弹出
	private ListView m_lvDevice;
	private Button mBtnMenu;
	private PopupView mPopupView;// 场景-设备-操作
	private ListView mPopupListView; // 场景-设备-操作
										
	private HashMap<String, String> mMapLabel = new HashMap<String, String>();
	
	private ArrayList<AdapterControlDevice> mAreaListAdapter = null;
	
	/**
	 * Label arrays, loaded from resources in onCreate, that each request passes to ReqSimpleSet as
	 * its last argument. Each array belongs to one request kind: control, add area, add device and
	 * device search.
	 */
	private String[] mCtrlSendLabel	 = null; // 设备发送 Label
	private String[] mAddAreaLabel	 = null; // 添加区域 Label
	private PopupWindow mPopupMenu		 = null; // 菜单
	private PopupWindow mPopupAddDevType = null; // 添加设备
	private PopupWindow m_popupAddDevice = null; // 添加设备
	private PopupWindow m_popupAddZone	 = null; // 添加区域
	private String[] mAddDeviceLabel	 = null; // 添加设备 Label
	private String[] mDevSearchLabel	 = null; // 设备搜索 Label
	private GridView m_gvAddList		 = null; // 添加区域
	private GridView m_gvAddTypeList	 = null; // 添加设备
	private LinearLayout m_layoutArea; // 场景布局
	private LinearLayout	   mLayoutPopup; // 场景-设备-操作
	private CmsDevOnlineInfo   m_CmsDevOnlineInfo;
	// value -----------------
	private final int DIALOG_ADD_AREA	= 0; //  添加场景
	private final int DIALOG_DEL_AREA	= 1; //  删除场景
	private final int DIALOG_ADD_DEVICE = 2; //  添加设备
	private final int DIALOG_DEL_DEVICE = 3; //  删除设备
	private final int DIALOG_SEARCH_DEVICE = 4;//  搜索设备
	private final int DIALOG_EDIT_DEVICE   = 5; //  编辑设备
	private final int DIALOG_EDIT_AREA	   = 6; // 编辑场景
	/**
	 * Request codes for startActivityForResult. The RF search screen also uses
	 * ACTIVITY_SEARCH_WIFI_DEV, and onActivityResult handles both codes the same way, by reloading
	 * the device list.
	 */
	private final int ACTIVITY_SEARCH_WIFI_DEV	 = 3;
	private final int ACTIVITY_ADD_ZIGBEE_DEV	 = 4;
	/**
	 * Device type label for the next AddDev request. dialogAddDevice sets it each time it builds
	 * its dialog, and that dialog's confirm button reads it.
	 */
	private String 	  mstrTypeSend;
	private String	  m_strWlId;// wifiID
	/**
	 * Last dialog shown by CreatDialog. It is kept so the auto-code row inside the add-device
	 * dialog can cancel it before a device search starts.
	 */
	private Dialog 	  m_dialog = null;
	/**
	 * Passed as every type argument of the TranslateAnimation in showListView. In Android's
	 * Animation class, 2 is the RELATIVE_TO_PARENT type.
	 */
	private static int  rtp		 = 2;

	/**
	 * Width of one area cell in dp. SetAreaWidth converts it to pixels with dip2px.
	 */
	private final int AREA_ITEM_WIDTH = 80;
	/**
	 * Selected grid position. UpdataAreaAdapter reapplies it to each new area adapter, so the
	 * highlight survives when the area list is reloaded.
	 */
	private int		  m_s32AreaPos	  = 0;// 场景选中位置
	private AdapterSmartArea	mAdapterArea; // 区域
	private AdapterSmartDevice m_adapterSmartDevice;
	private AdapterSmartDeviceClassify  mAdapterDev;
	
	/**
	 * Scratch map reused by most request builders. Each builder clears it first, so keys from the
	 * previous request are never sent again.
	 */
	private HashMap<String, String> mEditMapLabel	= new HashMap<String, String>();
	private String[] strDeviceTypeName	= null;
	/**
	 * Area position recorded by the last long press. Used when the operation popup's edit or
	 * delete row is tapped.
	 */
	private int mSelectAreaIndex; // 选择中的区域Index
	private final int SELECT_OPERATE_DEVICE	= 0;  // 设备操作
	private final int SELECT_OPERATE_AREA	= 1;  // 场景操作
	/**
	 * Says whether the operation popup acts on mSelectAreaIndex or on mSelectDeviceIndex. It is
	 * set just before the popup is toggled.
	 */
	private int mSeletOperation; // 当前操作类型
	private int mSelectDeviceIndex; // 选中设备位置
	/**
	 * Overlay shown while mPopupView is open. The popup's status listener toggles it.
	 */
	private View mViewMask; // 遮罩
	private LoadingDialog mDialogWait = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		// mContext must be set before any init method below runs, because getActivity simply
		// returns it and the adapters and intents are built from it.
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_ma_smart_device_new);
		
		ViewUtil.setViewListener(this, R.id.btn_back, 	 m_listener);
		mBtnMenu = (Button) ViewUtil.setViewListener(this, R.id.btn_menu,   m_listener);
		mLvDev	 = (ListView) findViewById(R.id.lv_device);
		mGvArea	 = (GridView) findViewById(R.id.gv_area);
		mViewMask	  = ViewUtil.setViewListener(this, R.id.view_mask, m_listener);
		mLayoutPopup  = (LinearLayout) findViewById(R.id.layout_popup);
		// The operation popup is built here and added to layout_popup. initPopupOperateView later
		// looks up its list view, so this must come first.
		mPopupView	  = new PopupView(getActivity(), R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		mLayoutPopup.addView(mPopupView);
				
		mCtrlSendLabel	= getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
		mAddAreaLabel   = getResources().getStringArray(R.array.AddAreaLabel);
		mDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);
		
		// Order matters: initPopupOperateView needs mViewMask and mPopupView from above, and
		// initAreaView needs mGvArea.
		initPopupMenuWindow(); // 菜单
		InitPopupAddDeviceTypeWindow(); // 添加设备
		initPopupOperateView(); // 场景 设备操作
		initAreaView(); // 场景
		InitPopupAddAreaWindow(); // 添加场景
		
		// The edit map and label arrays are created here, after the popups but before refreshData.
		// The first device or area edit dialog depends on them.
		mEditDevMapLabel   = new HashMap<String, String>();
		mEditDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);
		mEditAreaArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditAreaLabel);
		m_CmsDevOnlineInfo  = MaSingleton.getSingleton().getCmsDevOnlineInfo();
		// The wait dialog must exist before refreshData, which shows it. m_Handler closes it when
		// the first reply with its message code comes back.
		mDialogWait = new LoadingDialog(this);
		mDialogWait.setText(getString(R.string.all_please_wait));
		refreshData();
	}
	
	/**
	 * Asks for the area list and the device list, then shows the wait dialog. The replies arrive
	 * later on m_Handler, which rebuilds the views.
	 */
	private void refreshData()
	{
		reqAreaList();
		reqDeviceList();
		mDialogWait.show();
	}
	
	/**
	 * Rebuilds the area grid from SmartDeviceManage, then refreshes the device list. When showCtrl
	 * is true, the existing device adapter is updated in place instead of being replaced.
	 */
	public void updateData(boolean showCtrl) 
	{
		UpdataAreaAdapter();
		showListView(showCtrl);
	}
	
	/**
	 * @Description 更新设备适配器设备
	 */
	private void updataDeviceAdapter(boolean showCtrl)
	{
		// Until the area adapter exists (before the first AreaList reply) this does nothing, so an
		// early DevList reply leaves the device list empty.
		if (mAdapterArea != null)
		{
			Log.d(TAG, "UpdataDeviceAdapter() = " + mAdapterArea.getCurrentAreaNo());
			int s32AreaNo = mAdapterArea.getCurrentAreaNo();
			// A negative area number means there is no current area. Any rows already shown are
			// then cleared instead of being rebuilt.
			if (s32AreaNo >= 0)
			{
				// Only a control-status change (showCtrl true) reuses the adapter. Area switches
				// and list replies build a new adapter, which also sets up the click and control
				// callbacks again.
				if (mAdapterDev != null && showCtrl)
				{
					mAdapterDev.updateData(SmartDeviceManage.getSingleton().classifyDeviceByType(SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo)));
				}
				else
				{
					mAdapterDev = new AdapterSmartDeviceClassify(getActivity(),
							SmartDeviceManage.getSingleton().classifyDeviceByType(SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo)), 
							m_adapterSmartListener);
					mAdapterDev.setCallbackCtrlDev(mCallbackCtrlDevListener);
					mLvDev.setAdapter(mAdapterDev);
				}
			}
			else
			{
				if (mAdapterDev != null)
				{
					mAdapterDev.removeAllData();
				}
			}
		}
	}
	
	/**
	 * @Description 添加区域、添加设备及场景/设备操作列表的点击处理
	 */
	AdapterView.OnItemClickListener m_itemListenerAddType = new AdapterView.OnItemClickListener()
	{
		// One listener serves three views: the add-area grid, the add-device grid and the
		// operation popup list. It tells them apart by the parent's view id.
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) 
		{
			// Nothing is sent while the host is not reported online (status 1). Of the three
			// views, only the operation popup is closed in that case.
			if (m_CmsDevOnlineInfo.getIsOnline() != 1)
			{
				UiUtil.showToastTips(R.string.all_offline);
				if (parent.getId() == R.id.lv_list)
				{
					mPopupView.dismiss();
				}
			}
			else
			{
				switch (parent.getId())
				{
					case R.id.gv_addAreaTable:// 添加区域
						CreatDialog(DIALOG_ADD_AREA, s32Position);
						break;
					case R.id.gv_addDeviceTable:// 添加设备
					{
						// The current area number goes to each search screen as AREA_NUM, so new
						// devices are added to the area that is selected.
						int s32AreaNo = mAdapterArea.getCurrentAreaNo();
						switch (s32Position)
						{
							case 0:
							{
								Intent intent = new Intent(getActivity(), MaSearchZigbeeDevActivity.class);
								intent.putExtra("AREA_NUM", s32AreaNo);
								startActivityForResult(intent, ACTIVITY_ADD_ZIGBEE_DEV);
								break;
							}
							case 1:// WIFI设备
							{
								Intent intent = new Intent(getActivity(), MaSearchWifiDevActivity.class);
								intent.putExtra("AREA_NUM", s32AreaNo);
								startActivityForResult(intent, ACTIVITY_SEARCH_WIFI_DEV);
								break;
							}
							case 2:// RF设备
							{
								Intent intent = new Intent(getActivity(), MaSearchRfDevActivity.class);
								intent.putExtra("AREA_NUM", s32AreaNo);
								startActivityForResult(intent, ACTIVITY_SEARCH_WIFI_DEV);
								break;
							}
						}
						// The add-device popup closes after any tap, including a position with no
						// matching case.
						mPopupAddDevType.dismiss();
						break;
					}
					case R.id.lv_list:// 设备操作
					{
						// The popup rows are 0 edit, 1 delete and 2 cancel. Cancel only closes the
						// popup. Edit and delete act on the selection recorded by the long press
						// or the device callback.
						mPopupView.dismiss();
						if (s32Position == 0)// 编辑
						{
							if (mSeletOperation == SELECT_OPERATE_AREA)
							{
								CreatDialog(DIALOG_EDIT_AREA, mSelectAreaIndex);
							}
							else if (mSeletOperation == SELECT_OPERATE_DEVICE)
							{
								CreatDialog(DIALOG_EDIT_DEVICE, mSelectDeviceIndex);
							}
						}
						else if (s32Position == 1)// 删除
						{
							if (mSeletOperation == SELECT_OPERATE_AREA)
							{
								CreatDialog(DIALOG_DEL_AREA, mSelectAreaIndex);
							}
							else if (mSeletOperation == SELECT_OPERATE_DEVICE)
							{
								CreatDialog(DIALOG_DEL_DEVICE, mSelectDeviceIndex);
							}
						}
						break;
					}
				}
			}
		}
	};
	
	/**
	 * Back marks the activity finished before calling finish(). m_Handler then ignores replies
	 * that arrive after that.
	 */
	View.OnClickListener m_listener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.btn_back: // 返回
				{
					mIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				}
				case R.id.btn_menu: // 菜单
				{
					ViewUtil.showRightTopMenu(getActivity(), mPopupMenu, mBtnMenu);
					break;
				}
			}
		}
	};
	
	/**
	 * @Description 添加区域界面
	 */
	private void InitPopupAddAreaWindow()
	{
		View view = getLayoutInflater().inflate(R.layout.popup_add_area, null);
		m_gvAddList = (GridView) view.findViewById(R.id.gv_addAreaTable);
		m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterSmartAreaType adapter = new AdapterSmartAreaType(getActivity());
		m_gvAddList.setAdapter(adapter);
		m_gvAddList.setOnItemClickListener(m_itemListenerAddType);
		
		// The third argument makes the popup focusable. The background drawable lets a PopupWindow
		// react to outside touches and the back key on older platform versions.
		m_popupAddZone = new PopupWindow(view, 
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);
		m_popupAddZone.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddZone.setBackgroundDrawable(new BitmapDrawable());
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
        // Limits the add-area sheet to half the display height. For example, a 1920-pixel-high
        // display gives a 960-pixel popup.
        m_popupAddZone.setHeight((int) (d.getHeight() * 0.5)); 
	}
	
	/**
	 * @Description 初始化标弹出框
	 */
	private void initPopupOperateView()
	{
		// Builds the fixed three-row operation list (edit, delete, cancel). The row order must
		// match the position checks in m_itemListenerAddType.
		mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map  = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.all_del));
		itemList.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_cancel));
		itemList.add(map2);
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), 
				itemList, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });
		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(m_itemListenerAddType);
		// Keeps the mask visible for exactly as long as the operation popup is shown.
		mPopupView.setOnStatusListener(new PopupView.onStatusListener() 
		{
			@Override
			public void onShow() 
			{
				mViewMask.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onDismiss() 
			{
				mViewMask.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * @Description 添加设备界面
	 */
	private void InitPopupAddDeviceTypeWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_add_device,null);
		m_gvAddTypeList = (GridView) view.findViewById(R.id.gv_addDeviceTable);
		m_gvAddTypeList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterSmartDeviceAddType adapter = new AdapterSmartDeviceAddType(getActivity(), R.array.DeviceTypeText, R.array.DeviceTypeIcon);
		m_gvAddTypeList.setAdapter(adapter);
		m_gvAddTypeList.setOnItemClickListener(m_itemListenerAddType);
		
		// Set up like the add-area sheet: full width, focusable, opening from the bottom with the
		// input-method animation.
		mPopupAddDevType = new PopupWindow(view,
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,
				true);
		mPopupAddDevType.setAnimationStyle(android.R.style.Animation_InputMethod);
		mPopupAddDevType.setBackgroundDrawable(new BitmapDrawable());
		WindowManager m = getWindowManager();
		@SuppressWarnings("deprecation")
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
	}
	
	/**
	 * @Description 初始化操作区域菜单
	 */
	private void initPopupMenuWindow()
	{
		View view = this.getLayoutInflater().inflate(R.layout.popup_edit_area, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), 
				getPopupWindowData(), R.layout.item_right_top_menu, new String[] { "text" }, new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(adapter);
		// Menu rows follow the ControlAreaMenu array: 0 add area, 1 add device, 2 remote controls,
		// 3 refresh. The menu closes before any row is handled.
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				mPopupMenu.dismiss();
				switch (position)
				{
				
				case 0:// 添加区域
					m_popupAddZone.showAtLocation(mLayoutPopup, Gravity.BOTTOM, 0, 0);
					break;
				case 1:// 添加设备
					// Adding a device needs at least one area, because the new device goes into
					// the currently selected area.
					if (mAdapterArea.getCount() > 0)
					{
						mPopupAddDevType.showAtLocation(mLayoutPopup,
								Gravity.BOTTOM, 0, 0);
					}
					else
					{
						UiUtil.showToastTips(R.string.area_add_please);
					}
					break;
				case 2:// 遥控器
					// The remote-control screen opens only when at least one remote device is
					// known; otherwise a toast asks the user to add one.
					if (SmartDeviceManage.getSingleton().getRemoteDeviceList() != null && 
					SmartDeviceManage.getSingleton().getRemoteDeviceList().size() > 0)
					{
						Intent intentTo = new Intent();
						intentTo.setClass(getActivity(), MaDevIRListActivity.class);
						startActivity(intentTo);
					}
					else
					{
						UiUtil.showToastTips(R.string.device_add_please);
					}
					break;
				case 3:// 刷新
					refreshData();
					break;
				default:
					break;
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The menu is one third of the screen width. For example, a 1080-pixel-wide screen gives a
        // 360-pixel menu.
        int width = dm.widthPixels/3;
        mPopupMenu = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
        mPopupMenu.setFocusable(true);
        // Measuring the content with no limits makes the popup's size known before
        // ViewUtil.showRightTopMenu places it next to the button.
        mPopupMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);
        mPopupMenu.update();
		mPopupMenu.setOutsideTouchable(true);
		mPopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}
	
	/**
	 * Wraps each menu string in its own map under the key "text", which is the key the
	 * SimpleAdapter binds to tv_name.
	 */
	private List<Map<String, String>> getPopupWindowData()
	{
        String[] strArray = getActivity().getResources().getStringArray(R.array.ControlAreaMenu);
        List<Map<String, String>> localArrayList = new ArrayList<Map<String, String>>();
        Map<String, String> localHashMap = new HashMap<String, String>();
        for (int i = 0; i < strArray.length; i++)
        {
            localHashMap = new HashMap<String, String>();
            localHashMap.put("text", strArray[i]);
            localArrayList.add(localHashMap);
        }
        return localArrayList;
    }
	
	private void initAreaView()
	{
		mGvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGvArea
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the tapped position so later rebuilds keep it, redraws the
						// highlight, then rebuilds the device list from the area number the
						// adapter now reports.
						m_s32AreaPos = position;
						mAdapterArea.setPos(m_s32AreaPos);
						mAdapterArea.notifyDataSetChanged();
						// 更新设备列表
						showListView(false);
					}
				});
		mGvArea
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A long press toggles the operation popup and records this area as the
						// target, so a second long press closes the popup.
						if (mPopupView.isShow())
						{
							mPopupView.dismiss();
						}
						else
						{
							mPopupView.show();
						}
						mSelectAreaIndex = position;
						mSeletOperation  = SELECT_OPERATE_AREA;
						// Returning true consumes the long press, so no ordinary item click
						// follows it.
						return true;
					}						
				});
	}
	
	private void dialogAddArea(Builder builder, LayoutInflater factory,  int s32Position)
	{
		View dialogArea = factory.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_input);
		final EditText editArea = (EditText) dialogArea.findViewById(R.id.edt_areaName);
		String[] strAreaText = this.getResources().getStringArray(R.array.AreaText);
		// The AreaText array is offset by one from the add-area grid. Grid position 0 fills in
		// AreaText[1] and is sent as type 1.
		editArea.setText(strAreaText[s32Position+1]);
		
		builder.setView(dialogArea);
		builder.setPositiveButton(R.string.all_decided, 
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
						// 隐藏布局
						m_popupAddZone.dismiss();
						String strAreaName = editArea.getText().toString().trim();
						// An empty or blank name sends nothing; the popup and dialog are still
						// closed.
						if (!strAreaName.equals(""))		
						{					
							// add area
							if (mEditMapLabel != null)
							{
								mEditMapLabel.clear();
							
								// Values use a type tag, comma-separated numbers, a bar and then
								// the value. For STR, the number is the byte length of the name,
								// so the name "Hall" is sent as "STR,4|Hall".
								mEditMapLabel.put("Type", "S32,0,255" + "|" + (s32Position+1));// 分类
								mEditMapLabel.put("Name", "STR" + "," + strAreaName.getBytes().length + "|" + strAreaName);// 名称
								mEditMapLabel.put("VideoCh", "S32,0,255" + "|" + 0);// 视频通道
								 // The reply comes back as an AddArea document, and m_Handler then
								 // rebuilds the area grid.
								 NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddArea", mEditMapLabel, mAddAreaLabel);
							}
						}
						else
						{
							Log.d(TAG, "Please input name");
						}
					}
				});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds a new area adapter on every call from SmartDeviceManage's current area list, then
	 * reapplies the stored position and grid sizing.
	 */
	private void UpdataAreaAdapter()
	{	
		mAdapterArea = new AdapterSmartArea(getActivity(), SmartDeviceManage.getSingleton().getAreaList());
		mAdapterArea.setPos(m_s32AreaPos);
		mGvArea.setAdapter(mAdapterArea);
		SetAreaWidth();
	}
	
	/**
	 * Makes the grid exactly one row, sized to the number of areas, with fixed-width cells. For
	 * example, 5 areas of 80 dp on a screen with density 2 give five 160-pixel columns in an
	 * 800-pixel-wide grid, so it can scroll sideways.
	 */
	private void SetAreaWidth()
	{
		int nWidth = ViewUtil.dip2px(getActivity(), AREA_ITEM_WIDTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mAdapterArea.getCount() * nWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mGvArea.setLayoutParams(params);
		mGvArea.setColumnWidth(nWidth);
		mGvArea.setStretchMode(GridView.NO_STRETCH);
		mGvArea.setNumColumns(mAdapterArea.getCount());
	}
	
	/**
	 * Shortcut for dialog kinds that need no extra type string.
	 */
	public void CreatDialog(int s32DialogType, int s32Position)
	{
		CreatDialog(s32DialogType, s32Position, null);
	}
	
	/**
	 * @Description 创建对话框
	 * @param s32DialogType 类型
	 * @param s32Position 第几条
	 */
	public void CreatDialog(int s32DialogType, int s32Position, String strVal) 
	{
		// Each call uses a new builder. The dialog helper fills in its title, view and buttons,
		// and then the shared code below creates and shows it.
		Builder builder   = new Builder(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
		switch (s32DialogType) 
		{
			case DIALOG_ADD_AREA:// 添加区域
			{
				dialogAddArea(builder, factory, s32Position);
				break;
			}
			case DIALOG_DEL_AREA:// 删除区域
			{
				// An out-of-range area position returns before any dialog is created.
				if (s32Position >= SmartDeviceManage.getSingleton().getAreaList().size())
				{
					return;
				}
				dialogDeleteArea(builder, factory, s32Position);
				break;
			}
			case DIALOG_ADD_DEVICE:// 添加设备
			{
				dialogAddDevice(builder, factory, s32Position, strVal);
				break;
			}
			case DIALOG_DEL_DEVICE:// 删除设备
			{
				dialogDeleteDevice(builder, factory, s32Position);
				break;
			}
			case DIALOG_EDIT_DEVICE:
			{
				dialogEditDevice(builder, factory, s32Position);
				break;
			}
			
			case DIALOG_EDIT_AREA:
			{
				dialogEditArea(builder, factory, s32Position);
				break;
			}
			default:
				return;
		}
		// The dialog is kept in m_dialog so the add-device dialog's auto-code row can cancel it.
		m_dialog = builder.create();
		m_dialog.show();
	}
	
	private void dialogDeleteDevice(Builder builder, LayoutInflater factory, int s32Position)
	{
		builder.setTitle(R.string.all_tips);
		// The device is looked up by its position in the current area's list, so the position must
		// still be valid when the dialog is built.
		builder.setMessage(getString(R.string.device_del) + " " + SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo()).get(s32Position).getName());
		// In this dialog the positive button shows the cancel text and only closes. The delete
		// request is sent by the button labelled with the confirm text.
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.cancel();
			}
		});
		
	
		builder.setNegativeButton(
				R.string.all_decided,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.cancel();
						if (mEditMapLabel != null)
						{
							mEditMapLabel.clear();
							// The device number is read again when confirming, from the list as it
							// is at that moment, and sent as "S32,n,n|n". For example, device 12
							// gives "S32,12,12|12".
							int s32DevNo = SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo()).get(s32Position).getDevNo();
							mEditMapLabel.put("DevNo", "S32" + "," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);// 设备编号
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DelDev", mEditMapLabel, new String[]{"DevNo"});
						}
					}
		});
	}
	
	
	/**
	 * Edit map and label arrays shared by the device and area edit dialogs. onCreate creates and
	 * fills them.
	 */
	private HashMap<String, String> mEditDevMapLabel;
	private String[] mEditDevArrayLabel	   = null; // 编辑设备 Label
	private String[] mEditAreaArrayLabel   = null;// 编辑区域 Label
	private void dialogEditDevice(Builder builder, LayoutInflater factory, int s32Position)
	{
		// 判断当前区域是否有设备
		if (SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo()).size() > 0)
		{
			View dialogDevice = factory.inflate(R.layout.dialog_area, null);
			builder.setTitle(R.string.all_edit);
			final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_areaName);
			TextView tvName = (TextView) dialogDevice.findViewById(R.id.tv_name);
			tvName.setText(getString(R.string.device_name));
			List<StructDevice> listDev = SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo());
			
			// Stops before building anything when the position is past the end of the current
			// area's device list.
			if (listDev == null || s32Position >= listDev.size())
			{
				return;
			}
			
			editDevice.setText(listDev.get(s32Position).getName());
			
			builder.setTitle(R.string.all_edit);
			
			builder.setView(dialogDevice);
			builder.setPositiveButton(R.string.all_decided,
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// Sends the new name together with the device and area numbers. The
							// reply (EditDev) makes m_Handler reload the device list on success.
							String strDeviceName = editDevice.getText().toString().trim();
							if (mEditDevMapLabel != null)
							{
								mEditDevMapLabel.clear();
								mEditDevMapLabel.put("DevNo", "S32,0,0|" + SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo()).get(s32Position).getDevNo());// 编号
								mEditDevMapLabel.put("Name", "STR,"
										+ ((strDeviceName != null) ? strDeviceName.getBytes().length : 0) // 设备名称
										+ "|" + strDeviceName);																			 // 设备名称
								mEditDevMapLabel.put("AreaNo", "S32,0,0|" + mAdapterArea.getCurrentAreaNo()); 							 // 区域号
									
								NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditDev", mEditDevMapLabel, mEditDevArrayLabel);
							}
							// 隐藏软键盘
							InputMethodManager methodManger = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							methodManger.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							dialog.cancel();
						}
					});

			builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					dialog.cancel();
					// 隐藏软键盘
					InputMethodManager methodManger = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					methodManger.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}
	}
	
	/**
	 * @Description 添加设备
	 * @param strType 设备类型, 为空时使用开关类型
	 */
	private void dialogAddDevice(Builder builder, LayoutInflater factory, int type, String strType)
	{
		View dialogDevice = factory.inflate(R.layout.dialog_device, null);
	    final EditText editDevice = (EditText)dialogDevice.findViewById(R.id.edt_deviceName);
	    final EditText deviceAddr = (EditText)dialogDevice.findViewById(R.id.edt_deviceAddr);
	    LinearLayout layoutAutoCode = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
	    // WIFI ID
	    // 接收的ID
	    if (m_strWlId != null)
	    {
	    	deviceAddr.setText(m_strWlId);
	    	deviceAddr.setFocusable(false);//将输入框设置不可获得焦点和输入
	        deviceAddr.setFocusableInTouchMode(false);
	        m_strWlId  = null;
	    }

	    // 设备名称
	    String[] mStrName = getResources().getStringArray(R.array.DeviceText);
	    String strName = mStrName[0];
	    // 设备类型
	    if (strType == null)
	    {
	    	mstrTypeSend = "TYP,SWITCH|0";
	    }
	    else
	    {
	    	mstrTypeSend = strType;
	    }
	    editDevice.setText(strName);
	    builder.setTitle(R.string.all_input);
	    builder.setView(dialogDevice);
	    builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() 
	    {
	    	public void onClick(DialogInterface dialog, int whichButton)
	      	{
	    		String strDeviceName = editDevice.getText().toString().trim();
	    		// A device is added only with a non-blank name and an address of at least 9
	    		// characters; otherwise only a log line is written. The popup and dialog close in
	    		// both cases.
	    		if (!strDeviceName.equals("")// 设备名称
	    				&& deviceAddr.getText().length() >= 9)
	    		{
	        		HashMap<String, String> mapLabel = new HashMap<String, String>();
	        		mapLabel.put("WlType", "TYP,ASK|0"); 
	        		// 无线ID
	        		int addrLen = 0;
	        		int nameLen = 0;
	        		// Lengths are counted in UTF-8 bytes. Every Java platform must support that
	        		// charset, so the empty catch does not run in practice and the lengths are not
	        		// left at 0.
	        		try {
	        			addrLen = deviceAddr.getText().toString().getBytes("UTF-8").length;
	        			nameLen = strDeviceName.getBytes("UTF-8").length;
	        		} catch (UnsupportedEncodingException e) {}
	        		
	        		mapLabel.put("WlId", "STR" + "," + addrLen + "|" + deviceAddr.getText().toString());
	        		mapLabel.put("DevType", mstrTypeSend);// 设备
	        		mapLabel.put("Name",    "STR" + "," + nameLen + "|" + strDeviceName);// 设备名称
	        		mapLabel.put("AreaNo", "S32,0,2147483648|" + mAdapterArea.getCurrentAreaNo());
	        		
	        		NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddDev", mapLabel, mAddDeviceLabel);
	    		}
	    		else
	    		{
	    			Log.d(TAG, "Device name wrong");
	    		}
	    		mPopupAddDevType.dismiss();
	    		dialog.cancel();
	      	}
	    });
	    
	    builder.setNegativeButton(R.string.all_cancel,
	    		new DialogInterface.OnClickListener() {
	      			public void onClick(DialogInterface dialog, int whichButton) {
	      				dialog.cancel();
	      			}
	    		});
	    // The auto-code row closes the current dialog, shows the wait dialog and asks the host to
	    // search the current area for ASK wireless devices.
	    layoutAutoCode.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				if (m_dialog != null)
				{
					m_dialog.cancel();// 隐藏当前对话框
				}
				mDialogWait.show();
				// 搜索设备
				if (mEditMapLabel != null)
				{
					mEditMapLabel.clear();
										
					mEditMapLabel.put("AreaNo", "S32,0,0|" + mAdapterArea.getCurrentAreaNo());// 区域
					mEditMapLabel.put("WlType", "TYP,ASK|0");// 无线类型 ASK
					mEditMapLabel.put("Status", "TYP,START|0");// 状态
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mEditMapLabel, mDevSearchLabel);
				}
			}
		});
	}
	
	private void dialogEditArea(Builder builder, LayoutInflater factory,  int s32Position)
	{
		View dialogArea = factory.inflate(R.layout.dialog_area, null);
		
		// 编辑区域
		builder.setTitle(R.string.all_edit);
		final EditText editArea = (EditText) dialogArea
				.findViewById(R.id.edt_areaName);
		// The dialog is prefilled with the area's current name. The position must be a valid index
		// into SmartDeviceManage's area list.
		editArea.setText(SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
		builder.setView(dialogArea);
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						String strAreaName = editArea.getText().toString().trim();
						if (mEditDevMapLabel != null)
						{
							mEditDevMapLabel.clear();
						
							// Only the name comes from the input. Area number, type and video
							// channel are copied unchanged from the stored area, so an edit
							// renames the area without moving or reclassifying it.
							mEditDevMapLabel.put("AreaNo", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());// 区域号
							mEditDevMapLabel.put("Type",   "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getType());// 分类
							mEditDevMapLabel.put("Name",   "STR,"// 名称
									+ ((strAreaName != null) ? strAreaName.getBytes().length : 0)
									+ "|" + strAreaName);
							mEditDevMapLabel.put("VideoCh", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getVideoCh());// 视频通道
							
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditArea", mEditDevMapLabel, mEditAreaArrayLabel);
							
						}
						// 隐藏软键盘
						InputMethodManager methodManger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						methodManger.hideSoftInputFromWindow(editArea.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.cancel();
					}
				});

		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
						// 隐藏软键盘
						InputMethodManager methodManger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						methodManger.hideSoftInputFromWindow(editArea.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
	}
	
	/**
	 * @Description 删除区域
	 */
	private void  dialogDeleteArea(Builder builder, LayoutInflater factory,  int s32Position)
	{
		// 删除DlgTool
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.area_delete) + " "
				+ SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
		// As in the device delete dialog, the positive button only cancels, and the button with
		// the confirm text sends DelArea.
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.cancel();
						// The range check is repeated because the area list may have changed while
						// the dialog was open.
						if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size() && 
								mEditMapLabel != null)
						{
							mEditMapLabel.clear();
											
							mEditMapLabel.put("AreaNo", "S32,0,65535" + "|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());// 区域号
							// The DelArea reply makes m_Handler reload both the area list and the
							// device list.
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DelArea", mEditMapLabel, new String[]{"AreaNo"});
						}
					}
				});
	}
	
	
	
	
	/**
	 * Builds a drop-in and fade-in animation set lasting 400 ms, then refreshes the device list
	 * for the current area.
	 */
	private void showListView(boolean showCtrl) 
	{
		// 场景动画
		AnimationSet localAnimationSet = new AnimationSet(true);
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				rtp, 0.0F, rtp, 0.0F, rtp, -1.0F, rtp, 0.0F);
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		localAnimationSet.addAnimation(localTranslateAnimation);
		localAnimationSet.addAnimation(localAlphaAnimation);
		localAnimationSet.setDuration(400L);
		// 显示数据
		updataDeviceAdapter(showCtrl);
	}
	
	/**
	 * Handles commands from device rows. Command 2 sends control 1, command 3 sends control 2, and
	 * command 1 toggles the operation popup for this device. Command 6 opens the device's detail
	 * screen, and any other command is sent unchanged as the control value. Commands that send
	 * controls use action index 0.
	 */
	CallBackListener m_adapterSmartListener = new CallBackListener() 
	{
		@Override
		public void onVideoCallBack(int s32Index, int s32Common, String strCmd) 
		{
			int s32AreaNo = mAdapterArea.getCurrentAreaNo();
			
			// s32Index is a position in the current area's device list, not a device number.
			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index);
			switch (s32Common)
			{
				case 2:
				{
					reqCtrlDev(stDevice.getDevNo(), 1, 0);
					break;
				}
				case 3:
				{
					reqCtrlDev(stDevice.getDevNo(), 2, 0);
					break;
				}
				case 1:
				{
					if (mPopupView.isShow())
					{
						mPopupView.dismiss();
					}
					else
					{
						mPopupView.show();
					}
					mSelectDeviceIndex = s32Index;
					mSeletOperation  = SELECT_OPERATE_DEVICE;
					break;
				}
				case 6:// 进入操作界面
				{
					int devNo =  SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index).getDevNo();
					int devType =  SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index).getType();
					int devSubType =  SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index).getSubType();
					controlSingleDevice(devNo, devType, devSubType);

					break;
				}
				default:
				{
					reqCtrlDev(stDevice.getDevNo(), s32Common, 0);
					break;
				}
			}
		}
	};
	
	 // 消息队列
 	private Handler m_Handler = new Handler(new Handler.Callback() {
 		public boolean handleMessage(Message msg) {
 			// Replies that arrive after the back button are ignored.
 			if (mIsActivityFinished)
 			{
 				return false;
 			}
 			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
 			switch (msg.what) 
 			{
 				// The only message code acted on. Any other code is only logged. The first such
 				// reply also closes the wait dialog.
 				case 41222:
 				{
 					if (mDialogWait != null && mDialogWait.isShowing())
 					{
 						mDialogWait.dismiss();
 					}
 					StructDocument stDocument = (StructDocument)msg.obj;
 					if (stDocument.getLabel() != null)
 					{
 						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
 						if (stDocument.getLabel().equals("AreaList"))
 						{
 							// Both the area list reply and the add-area reply rebuild the area
 							// grid from SmartDeviceManage.
 							updateData(false);
 						}
 						else if (stDocument.getLabel().equals("AddArea"))
 						{
 							updateData(false);
 						}
 						else if (stDocument.getLabel().equals("DevList"))
 						{
 							showListView(false);
 						}
 						else if (stDocument.getLabel().equals("AddDev"))
 						{
 							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
 							// An Err label of "00" means success. Anything else, including a
 							// missing label, shows a failure toast, but the list is still
 							// refreshed and requested again.
 							if (XmlDevice.getLabelResult(mapLabel.get("Err")) == null ||
 							!XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
 							{
 								UiUtil.showToastTips(R.string.all_ctrl_fail);
 							}
 							showListView(false);
 							reqDeviceList();
 						}
 						else if (stDocument.getLabel().equals("DelArea"))
 						{
 							reqAreaList();
 							reqDeviceList();
 						}
 						else if (stDocument.getLabel().equals("DelDev") ||
 						stDocument.getLabel().equals("EditDev"))
 						{
 							// Delete and edit replies reload the device list only when Err is
 							// "00".
 							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
 							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null &&
 							XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
 							{
 								reqDeviceList();
 							}
 						}
 						else if (stDocument.getLabel().equals("CtrlDev"))
 						{
 							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
 							processCtrlOperation(mapLabel);
 						}
 						else if (stDocument.getLabel().equals("EditArea"))
 						{
 							reqAreaList();
 						}
 						else if (stDocument.getLabel().equals("EditDev"))
 						{
 							reqDeviceList();
 						}
 					}
 					break;
 				}
 				default:
 				{
 					Log.e(TAG, "CMD = " + msg.what);
 					break;
 				}
 			}
 			return false;
 		}
 	});
 	
 	/**
 	 * Handles the press command (7) from a device's control buttons. It flips the action at
 	 * DevIndex: status 2 sends control 1, and any other status sends control 2.
 	 */
 	CallbackCtrlDev mCallbackCtrlDevListener = new CallbackCtrlDev()
 	{
 		
 		@Override
 		public void onCtrlDev(int devNo, int DevIndex, int ctrlCmd, int onClickCmd)
 		{
 			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
 			// Unknown devices and action indexes past the end of the device's action list are
 			// ignored.
 			if (stDevice == null || DevIndex >= stDevice.getDevStatus().getmActionList().size())
 			{
 				return;
 			}
 			switch (onClickCmd)
 			{
 				case 7:// 按下
				{
 					if (stDevice.getDevStatus().getmActionList().get(DevIndex).getIntStatus() == 2)
					{
						reqCtrlDev(stDevice.getDevNo(), 1, DevIndex);// 关闭
					}
					else
					{
						reqCtrlDev(stDevice.getDevNo(), 2, DevIndex);// 开启
					}
					break;
				}
 			}
 		}
 	};
 	
	/**
	 * Sends one CtrlDev request for one action of one device. For example, device 5, control 2,
	 * index 1 sends Index "…|1", DevNo "S32,5,5|5" and Ctrl "…|2". The reply goes to
	 * processCtrlOperation.
	 */
	public void reqCtrlDev(int s32DevNo, int s32Ctrl, int index)
	{
		if (mEditMapLabel != null)
		{
			mEditMapLabel.clear();
			mEditMapLabel.put("Index", "S32,0,2147483648|" + index);// 索引
			mEditMapLabel.put("DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);// 编号
			mEditMapLabel.put("Ctrl",  "S32,0,2147483648" + "|" + s32Ctrl);// 控制
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "CtrlDev", mEditMapLabel, mCtrlSendLabel);
		}
	}
 	
 	/**
 	 * List requests send an empty map, so the single ListN label asks for the whole list.
 	 */
 	public void reqAreaList()
 	{
 		if (mEditMapLabel != null)
		{
 			mEditMapLabel.clear();
 	 		NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AreaList", mEditMapLabel, new String[]{"ListN"});
		}
 	}
 	
 	public void reqDeviceList()
 	{
 		if (mEditMapLabel != null)
		{	
 			mEditMapLabel.clear();
 			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevList", mEditMapLabel, new String[]{"ListN"});
		}
 	}
 	
 	/**
 	 * Applies a successful control reply to the local device state. DevNo, Index and Ctrl must all
 	 * be present and parse as integers; a parse error shows a failure toast.
 	 */
 	private void processCtrlOperation(HashMap<String, String> mapLabel)
 	{
 		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null &&
 		XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
 		{
 			if (mapLabel.containsKey("DevNo") && 
 				mapLabel.containsKey("Index") &&
 				mapLabel.containsKey("Ctrl"))
 			{
 				int s32DevNo = 0;
 				int s32Index = 0;
 				int s32Ctrl  = 0;
 				try
 				{
 					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
 	 	 			s32Index = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Index")));
 	 	 			s32Ctrl  = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Ctrl")));
 				}
 				catch(NumberFormatException e)
 				{
 					UiUtil.showToastTips(R.string.all_ctrl_fail);
 					return;
 				}
 				StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(s32DevNo);
 	 			if (stDevice != null && s32Index >= 0 && 
 	 			s32Index < stDevice.getDevStatus().getmActionList().size())
 	 			{
 	 				// The screen is redrawn only when the status really changed, and
 	 				// updateData(true) updates the device adapter in place. The success toast
 	 				// shows whenever the device and index are valid.
 	 				if (stDevice.getDevStatus().getmActionList().get(s32Index).getIntStatus() != s32Ctrl)
 	 				{
 	 					stDevice.getDevStatus().getmActionList().get(s32Index).setIntStatus(s32Ctrl);
 	 					updateData(true);// 更新按钮状态
 	 				}
 	 				UiUtil.showToastTips(R.string.all_ctrl_success);
 	 			}
 			}
 		}
 		else
 		{
 			UiUtil.showToastTips(R.string.all_ctrl_fail);
 		}
 	}
 	
 	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
    {
		// The result code is not checked. Returning from any search screen reloads the device
		// list.
		super.onActivityResult(nRequestCode, nResultCode, intent);
		switch (nRequestCode)
		{
			case ACTIVITY_SEARCH_WIFI_DEV:
			{
				reqDeviceList();
				break;
			}
			case ACTIVITY_ADD_ZIGBEE_DEV:
			{
				reqDeviceList();
				break;
			}
			default:
				break;
		}
    }
 	
 	private void controlSingleDevice(int devNo, int devType, int devSubType)
	{
		Intent intent = new Intent();
		boolean isStartActivity = false;
		String strTypeName = "";// 类型
		// The title comes from DeviceText indexed by type. A type outside the array leaves it
		// empty; for example, type 255 gets an empty title unless the array has that many entries.
		if (devType < strDeviceTypeName.length)
		{
			strTypeName = strDeviceTypeName[devType];
		}
		
		StructDevice stDev = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
		switch (devType)
		{
		// Switch types open the three-switch screen only when the device has exactly three
		// actions; otherwise nothing opens.
		case 0:// 开关
		case 7:// 三路开关
        {
			if (stDev.getDevStatus() != null && 
            stDev.getDevStatus().getmActionList() != null &&
			stDev.getDevStatus().getmActionList().size() == 3)
			{
				intent.setClass(getActivity(), MaDevThreeSwitchActivity.class);
				intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
				intent.putExtra("DEVICE_STATUS_ARRAY",  processToArrayStatus(stDev));
				isStartActivity = true;
			}
			break;
        }
		case 6:// 无线报警
		{
			intent.setClass(getActivity(), MaDevWirelessAlarmActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			isStartActivity = true;
			break;
		}
		case 3:// 燃气
		{
			intent.setClass(getActivity(), MaDevGasActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			isStartActivity = true;
			break;
		}
		case 9:// 环境传感器
		{
			// The sensor screen needs at least one action, whose statuses are passed as an int
			// array.
			if (stDev.getDevStatus() != null && 
		    stDev.getDevStatus().getmActionList() != null &&
			stDev.getDevStatus().getmActionList().size() > 0)
			{
				intent.setClass(getActivity(), MaDevTempActivity.class);
				intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
				intent.putExtra("DEVICE_STATUS_ARRAY",  processToArrayStatus(stDev));
				isStartActivity = true;
			}
			break;
		}
		case 19://LED支持调光调色
		{	
			intent.setClass(getActivity(), MaDevLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			isStartActivity = true;
			break;
		}	
		case 21:// 色温LED
		{
			intent.setClass(getActivity(), MaDevColorTempLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			isStartActivity = true;
			break;
		}
		case 8:// 窗帘
		{
			intent.setClass(getActivity(), MaDevCurtainActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			intent.putExtra("DEVICE_STATUS_ARRAY",  processToArrayStatus(stDev));
			isStartActivity = true;
			break;
		}
		case 12:
		{	
			intent.setClass(getActivity(), MaDevDoorActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			isStartActivity = true;
			break;
		}
		case 24:// 电视遥控
		{
			intent.setClass(getActivity(), MaDevRemoteTvActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			intent.putExtra("IR_NUMBER", devNo);// 设备唯一ID
			isStartActivity = true;
			break;
		}
		case 255:// 红外空调
		{
			intent.setClass(getActivity(), MaDevRmAirConditioningAcitvity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);// 设备唯一ID
			isStartActivity = true;
			break;
		}
		}
		// The title is added in every case but used only when a screen was chosen. Types with no
		// case start nothing.
		intent.putExtra("TITLE", strTypeName);
		
		if (isStartActivity)
		{
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	
	/**
	 * Copies each action's integer status into an array in list order; for example, statuses 2, 1,
	 * 2 give {2, 1, 2}. Returns null when the device, its status or its action list is missing.
	 */
	private int[] processToArrayStatus(StructDevice stDev)
	{
		int[] s32Status = null;
		
		if (stDev != null && stDev.getDevStatus() != null && stDev.getDevStatus().getmActionList() != null)
		{
			s32Status = new int[stDev.getDevStatus().getmActionList().size()];
			for (int i = 0; i < s32Status.length; i++)
			{
				s32Status[i] = stDev.getDevStatus().getmActionList().get(i).getIntStatus();
			}
		}
		return s32Status;
	}

	/**
	 * Returns the context stored in onCreate. It is used wherever the listeners and helpers need
	 * this activity.
	 */
	private Context getActivity()
	{
		return mContext;
	}
	
}
