/*
 * Shows the home's areas as a one-row grid and the devices of the selected area as a classified
 * list, and lets the user add, rename and delete areas and devices and send control commands to
 * them. Each request is built as a label map and sent through NetManage.ReqSimpleSet with
 * m_Handler. Replies come back as a StructDocument and are dispatched by label to refresh the area
 * and device adapters from the SmartDeviceManage singleton or to request the lists again.
 * Long-press or device-callback selections are stored in fields that the shared edit/delete popup
 * reads later. onCreateView builds the views, onActivityCreated loads the online info and edit
 * labels, and updateData must run before the area-dependent handlers are used.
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
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.adapter.AdapterSmartDeviceAddType;
import com.adapter.AdapterSmartDeviceClassify;
import com.android.MaCustomDialog;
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

public class AreaControlFragment extends Fragment {
	/**
	 * Log tag is "smart_" followed by the runtime simple class name, e.g.
	 * "smart_AreaControlFragment".
	 */
	private final String TAG = "smart_"+this.getClass().getSimpleName();
	/**
	 * Used for all four axes of the list's TranslateAnimation, so its offsets are fractions of the
	 * parent's size.
	 */
	private static int relativeType = Animation.RELATIVE_TO_PARENT;

	/**
	 * Stays null until UpdataAreaAdapter runs through updateData; most click and dialog handlers
	 * call getCurrentAreaNo on it and assume that has already happened.
	 */
	private AdapterSmartArea mAdapterArea;
	/**
	 * Loaded from string-array resources in onCreateView and passed as the last argument of
	 * ReqSimpleSet, alongside the map of values, for the matching request.
	 */
	private String[] mCtrlSendLabel;
	/**
	 * DevType value sent by the next AddDev request; each run of dialogAddDevice resets it, to
	 * "TYP,SWITCH|0" when no type string is given.
	 */
	private String mstrTypeSend;
	/**
	 * Names from the DeviceText array, indexed by device type in controlSingleDevice to build the
	 * detail screen's title.
	 */
	private String[] strDeviceTypeName;
	private String[] mAddAreaLabel;
	private String[] mDevSearchLabel;
	private String[] mAddDeviceLabel;

	private View mEditButton;
	private PopupWindow mPopupMenu;
	private PopupWindow mPopupAddDevType;

	/**
	 * Fetched in onActivityCreated; m_itemListenerAddType reads its online flag on every click.
	 */
	private CmsDevOnlineInfo m_CmsDevOnlineInfo;
	private AdapterSmartDeviceClassify mAdapterDev;
	private ListView mLvDev;

	private HashMap<String, String> mMapLabel = new HashMap<String, String>();
	/**
	 * Scratch map shared by most request builders (area list, device list, control, add/delete
	 * area, delete device, device search); each clears it before filling it, so it only holds the
	 * values of the request built last.
	 */
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	private String[] mEditDevArrayLabel;
	/**
	 * Separate map, created in onActivityCreated, used only by the device and area rename
	 * requests.
	 */
	private HashMap<String, String> mEditDevMapLabel;
	private String[] mEditAreaArrayLabel;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats both the same way.
	 */
	private final int ACTIVITY_ADD_ZIGBEE_DEV = 4;
	private final int ACTIVITY_SEARCH_WIFI_DEV = 3;

	/**
	 * Selection state written by the area long-press and by device callback code 1, then read by
	 * the edit/delete popup to choose which dialog to open and for which index.
	 */
	private int mSelectAreaIndex;
	private int mSelectDeviceIndex;
	private final int SELECT_OPERATE_DEVICE = 0;
	private final int SELECT_OPERATE_AREA = 1;
	private int mSeletOperation;

	private GridView m_gvArea;
	private GridView m_gvAddList;
	private GridView m_gvAddTypeList;
	/**
	 * Position last tapped in the area grid; reapplied to every new AdapterSmartArea so the
	 * highlighted area survives a list refresh.
	 */
	private int m_s32AreaPos = 0;
	/**
	 * Hosts mPopupView inside the fragment's own layout and serves as the anchor for the bottom
	 * popups.
	 */
	private LinearLayout m_layoutPopup;
	private PopupWindow m_popupAddZone;
	private ListView m_lvMenu;
	private View m_viewMask;
	private PopupView mPopupView;
	private ArrayList<AdapterControlDevice> mAreaListAdapter = null;
	/**
	 * When non-null as the add-device dialog opens, it pre-fills the address field, locks it
	 * against focus and is then cleared, so each value is used for one dialog only.
	 */
	private String m_strWlId;

	/**
	 * One listener serves three views, told apart by parent id: the edit/delete popup list, the
	 * add-area grid and the add-device grid. While the online flag is not 1, none of them does
	 * anything beyond showing a toast and closing the popup list.
	 */
	AdapterView.OnItemClickListener m_itemListenerAddType = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
			// The online flag must be exactly 1; any other value blocks the action.
			if (m_CmsDevOnlineInfo.getIsOnline() != 1) {
				UiUtil.showToastTips(R.string.all_offline);
				if (parent.getId() == R.id.lv_list) {
					mPopupView.dismiss();
				}
			} else {
				switch (parent.getId()) {
				case R.id.lv_list:
					mPopupView.dismiss();
					// Row positions match the rows built in initPopupOperateView: 0 is edit, 1 is
					// delete, and 2 (cancel) does nothing beyond the dismiss above.
					if (s32Position == 0) {
						if (mSeletOperation == SELECT_OPERATE_AREA) {
							CreatDialog(DIALOG_EDIT_AREA, mSelectAreaIndex);
						} else if (mSeletOperation == SELECT_OPERATE_DEVICE) {
							CreatDialog(DIALOG_EDIT_DEVICE, mSelectDeviceIndex);
						}
					} else if (s32Position == 1) {
						if (mSeletOperation == SELECT_OPERATE_AREA) {
							CreatDialog(DIALOG_DEL_AREA, mSelectAreaIndex);
						} else if (mSeletOperation == SELECT_OPERATE_DEVICE) {
							CreatDialog(DIALOG_DEL_DEVICE, mSelectDeviceIndex);
						}
					}
					break;
				case R.id.gv_addAreaTable:
					// The grid position becomes the area type: dialogAddArea pre-fills
					// AreaText[position + 1] and sends Type position + 1, so tapping the first
					// cell (0) sends type 1.
					CreatDialog(DIALOG_ADD_AREA, s32Position);
					break;
				case R.id.gv_addDeviceTable:
					// The current area number is read at click time and passed as AREA_NUM to the
					// search screen; positions 0, 1 and 2 open the Zigbee, Wi-Fi and RF searches,
					// and any other position only closes the popup.
					int s32AreaNo = mAdapterArea.getCurrentAreaNo();
					switch (s32Position) {
					case 0: {
						Intent intent = new Intent(getActivity(), MaSearchZigbeeDevActivity.class);
						intent.putExtra("AREA_NUM", s32AreaNo);
						startActivityForResult(intent, ACTIVITY_ADD_ZIGBEE_DEV);
					}
						break;
					case 1:
					{
						Intent intent = new Intent(getActivity(), MaSearchWifiDevActivity.class);
						intent.putExtra("AREA_NUM", s32AreaNo);
						startActivityForResult(intent, ACTIVITY_SEARCH_WIFI_DEV);
					}
					break;
					case 2:
						{
							Intent intent = new Intent(getActivity(), MaSearchRfDevActivity.class);
							intent.putExtra("AREA_NUM", s32AreaNo);
							startActivityForResult(intent, ACTIVITY_SEARCH_WIFI_DEV);
						}
					default:
						break;
					}
					mPopupAddDevType.dismiss();
					break;
				}
			}
		}
	};

	/**
	 * The title and menu button open the host's left slide menu, so the host must be a
	 * MaMainSlideMenuActivity; the edit button shows mPopupMenu anchored to itself; tapping the
	 * mask closes mPopupView.
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.area_frame_title:
			case R.id.area_frame_menu_btn:
				// getActivity returns null once the fragment is detached, so the cast and call are
				// skipped in that case.
				if(getActivity() != null)
					((MaMainSlideMenuActivity) getActivity()).showLeft();
				break;

			case R.id.area_frame_menu_edit_btn:
				ViewUtil.showRightTopMenu(getActivity(), mPopupMenu, mEditButton);
				break;

			case R.id.view_mask:
				mPopupView.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Device adapter callback. s32Index is looked up in the current area's list from getDeviceList
	 * before the switch, so it must be in range for every code. Code 1 toggles the edit/delete
	 * popup and records the device selection, 2 and 3 send Ctrl 1 and 2 on action 0, 6 opens the
	 * device's own screen, and any other code is sent as the Ctrl value itself.
	 */
	CallBackListener m_adapterSmartListener = new CallBackListener() {
		@Override
		public void onVideoCallBack(int s32Index, int s32Common, String strCmd) {
			int s32AreaNo = mAdapterArea.getCurrentAreaNo();
			StructDevice stDevice = SmartDeviceManage.getSingleton()
					.getDeviceList(s32AreaNo)
					.get(s32Index);
			switch (s32Common) {
				case 1:
					if (mPopupView.isShow()) {
						mPopupView.dismiss();
					} else {
						mPopupView.show();
					}
					mSelectDeviceIndex = s32Index;
					mSeletOperation = SELECT_OPERATE_DEVICE;
					break;
				case 2:
					reqCtrlDev(stDevice.getDevNo(), 1, 0);
					break;
				case 3:
					reqCtrlDev(stDevice.getDevNo(), 2, 0);
					break;
				case 6:
					int devNo = SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index).getDevNo();
					int devType = SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index).getType();
					int devSubType = SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Index).getSubType();
					controlSingleDevice(devNo, devType, devSubType);
					break;
				default:
					reqCtrlDev(stDevice.getDevNo(), s32Common, 0);
					break;
			}
		}
	};

	/**
	 * Receives the replies to every ReqSimpleSet request made here; only message code 41222 is
	 * processed, any other code is just logged, and the callback always returns false.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) {
			case 41222:
				// Closes the host's wait dialog, opened by the auto-code search, whatever label
				// the reply carries.
				if(getActivity() != null)
					((MaMainSlideMenuActivity) getActivity()).dismissDialogWait();
				StructDocument stDocument = (StructDocument) msg.obj;
				// Dispatch is by the request label echoed in the reply: an area list or add-area
				// reply rebuilds both grids, while a device list reply rebuilds only the device
				// list with a fresh adapter.
				if (stDocument.getLabel() != null) {
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel().equals("AreaList")) { // 区域
						updateData(false);
					} else if (stDocument.getLabel().equals("AddArea")) { // 区域
						updateData(false);
					} else if (stDocument.getLabel().equals("DevList")) { // 设备/情景
						showListView(false);
					} else if (stDocument.getLabel().equals("AddDev")) {
						// Success means the Err field reads "00"; any other result shows a failure
						// toast, and in both cases the list is redrawn and the device list
						// requested again.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
								&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
						showListView(false);
						reqDeviceList();
					} else if (stDocument.getLabel().equals("DelArea")) { // 删除
						// Both lists are requested again; the Err field is not read for this
						// label.
						reqAreaList();
						reqDeviceList();
					} else if (stDocument.getLabel().equals("DelDev") 
							|| stDocument.getLabel().equals("EditDev")) { // 删除或编辑设备，重新请求设备列表
						// The device list is requested again only when Err is "00"; a failed
						// delete or rename leaves the screen as it is.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
								&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							reqDeviceList();
						}
					} else if (stDocument.getLabel().equals("CtrlDev")) { // 对设备进行控制
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// The reply's DevNo, Index and Ctrl fields are applied to the cached
						// device status by processCtrlOperation.
						processCtrlOperation(mapLabel);
					} else if (stDocument.getLabel().equals("EditArea")) {
						reqAreaList();
					} else if (stDocument.getLabel().equals("EditDev")) {
						reqDeviceList();
					}
				}
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}

			return false;
		}
	});

	/**
	 * Per-action control from the device adapter. The device is looked up by number and ignored if
	 * missing, DevIndex must be below its action count, and only onClickCmd 7 is handled: it
	 * toggles, sending Ctrl 1 when the cached status is 2 and Ctrl 2 otherwise. Example: action 1
	 * with status 2 gives reqCtrlDev(devNo, 1, 1).
	 */
	CallbackCtrlDev mCallbackCtrlDevListener = new CallbackCtrlDev() {

		@Override
		public void onCtrlDev(int devNo, int DevIndex, int ctrlCmd, int onClickCmd) {
			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
			if(stDevice != null) {
				if(DevIndex < stDevice.getDevStatus().getmActionList().size()) {
					switch (onClickCmd) {
						case 7:
							if (stDevice.getDevStatus().getmActionList().get(DevIndex).getIntStatus() == 2) {
								reqCtrlDev(stDevice.getDevNo(), 1, DevIndex);
							} else {
								reqCtrlDev(stDevice.getDevNo(), 2, DevIndex);
							}
							break;
					}
				}
				
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_control_area, null);

		ViewUtil.setViewListener(view, R.id.area_frame_title, m_listener);
		ViewUtil.setViewListener(view, R.id.area_frame_menu_btn, m_listener);
		mEditButton = ViewUtil.setViewListener(view, R.id.area_frame_menu_edit_btn, m_listener);
		mLvDev = (ListView)view.findViewById(R.id.area_frame_listView);
		m_gvArea = (GridView) view.findViewById(R.id.gv_area);
		m_viewMask = view.findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) view.findViewById(R.id.layout_popup);
		// The operate popup is a view placed inside m_layoutPopup, not a separate window; its
		// status listener shows and hides the mask behind it.
		mPopupView = new PopupView(getActivity(), R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(mPopupView);
		ViewUtil.setViewListener(view, R.id.view_mask, m_listener);
		mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
		mAddAreaLabel = getResources().getStringArray(R.array.AddAreaLabel);
		mDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		mAddDeviceLabel = this.getResources().getStringArray(R.array.AddDevLabel);
		strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);
		
		// Popups are built here, while getActivity is available; initPopupOperateView needs
		// mPopupView from above, and initAreaView needs m_gvArea found above.
		initPopupMenuWindow();
		InitPopupAddDeviceTypeWindow();
		initPopupOperateView();
		initAreaView();
		InitPopupAddAreaWindow();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These labels and the online info are loaded after onCreateView, so the dialogs and click
		// handlers that use them depend on this callback having run.
		mEditDevMapLabel = new HashMap<String, String>();
		mEditDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);
		mEditAreaArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditAreaLabel);
		m_CmsDevOnlineInfo = MaSingleton.getSingleton().getCmsDevOnlineInfo();
		Log.d(TAG,"onActivityCreated");
	}

	/**
	 * Rebuilds the area adapter and then the device list; showCtrl true refreshes the existing
	 * device adapter in place, false replaces it.
	 */
	public void updateData(boolean showCtrl)
	{
		UpdataAreaAdapter();
		showListView(showCtrl);
	}
	
	/**
	 * Does nothing until mAdapterArea exists. A negative current area number empties any existing
	 * device adapter. Otherwise the area's devices are grouped by classifyDeviceByType and either
	 * pushed into the existing adapter (only when showCtrl is true and one exists) or given to a
	 * new adapter that gets both device callbacks.
	 */
	private void updataDeviceAdapter(boolean showCtrl) {
		if (mAdapterArea != null) {
			Log.d(TAG, "UpdataDeviceAdapter() = " + mAdapterArea.getCurrentAreaNo());
			int s32AreaNo = mAdapterArea.getCurrentAreaNo();
			if (s32AreaNo >= 0) {
				if (mAdapterDev != null && showCtrl) {
					mAdapterDev.updateData(SmartDeviceManage.getSingleton().classifyDeviceByType(
							SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo)));
				} else {
					mAdapterDev = new AdapterSmartDeviceClassify(
							getActivity(),
							SmartDeviceManage.getSingleton().classifyDeviceByType(
									SmartDeviceManage.getSingleton()
											.getDeviceList(s32AreaNo)),
							m_adapterSmartListener);
					mAdapterDev.setCallbackCtrlDev(mCallbackCtrlDevListener);
					mLvDev.setAdapter(mAdapterDev);
				}
			} else {
				if (mAdapterDev != null) {
					mAdapterDev.removeAllData();
				}
			}
		}
	}

	/**
	 * Builds the add-area popup: a grid of area types in a focusable, full-width PopupWindow whose
	 * height is half the display height, e.g. 960 px on a 1920 px display. Its item clicks go to
	 * m_itemListenerAddType.
	 */
	private void InitPopupAddAreaWindow() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.popup_add_area, null);
		m_gvAddList = (GridView)view.findViewById(R.id.gv_addAreaTable);
		m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterSmartAreaType adapter = new AdapterSmartAreaType(getActivity());
		m_gvAddList.setAdapter(adapter);
		m_gvAddList.setOnItemClickListener(m_itemListenerAddType);
		m_popupAddZone = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popupAddZone.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddZone.setBackgroundDrawable(new BitmapDrawable());
		WindowManager m = getActivity().getWindowManager();
		Display display = m.getDefaultDisplay();
		m_popupAddZone.setHeight((int)(display.getHeight() * 0.5));
	}

	private ListView mPopupListView;
	/**
	 * Builds the edit/delete/cancel list inside mPopupView; m_itemListenerAddType depends on this
	 * row order. The mask is visible only while the popup is shown, so a tap outside it reaches
	 * m_listener and closes it.
	 */
	private void initPopupOperateView() {
		mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);
		List<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_del));
		itemList.add(map);
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), itemList, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});
		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(m_itemListenerAddType);
		mPopupView.setOnStatusListener(new PopupView.onStatusListener() {
			@Override
			public void onShow() {
				m_viewMask.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the add-device popup from the DeviceTypeText and DeviceTypeIcon arrays; positions 0
	 * to 2 of this grid are handled in m_itemListenerAddType.
	 */
	private void InitPopupAddDeviceTypeWindow() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.popup_add_device, null);
		m_gvAddTypeList = (GridView)view.findViewById(R.id.gv_addDeviceTable);
		m_gvAddTypeList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterSmartDeviceAddType adapter = new AdapterSmartDeviceAddType(getActivity(), R.array.DeviceTypeText, R.array.DeviceTypeIcon);
		m_gvAddTypeList.setAdapter(adapter);
		m_gvAddTypeList.setOnItemClickListener(m_itemListenerAddType);
		mPopupAddDevType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupAddDevType.setAnimationStyle(android.R.style.Animation_InputMethod);
		mPopupAddDevType.setBackgroundDrawable(new BitmapDrawable());
		WindowManager m = getActivity().getWindowManager();
		Display display = m.getDefaultDisplay();
	}

	/**
	 * Builds the top-right menu from the ControlAreaMenu rows: 0 opens add-area, 1 opens
	 * add-device when at least one area exists, 2 opens the IR list when remote devices exist, and
	 * 3 requests both lists again. The popup is one third of the screen width, e.g. 360 px on a
	 * 1080 px screen.
	 */
	private void initPopupMenuWindow() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.popup_edit_area, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),getPopupWindowData(), R.layout.item_right_top_menu,new String[]{"text"}, new int[]{R.id.tv_name});
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupMenu.dismiss();
				switch (position) {
				case 0:
					m_popupAddZone.showAtLocation(m_layoutPopup, Gravity.BOTTOM, 0, 0);
					break;
				case 1:
					// A device is added to the current area, so at least one area has to exist
					// first.
					if (mAdapterArea.getCount() > 0) {
						mPopupAddDevType.showAtLocation(m_layoutPopup, Gravity.BOTTOM, 0, 0);
					} else {
						UiUtil.showToastTips(R.string.area_add_please);
					}
					break;
				case 2:
					if (SmartDeviceManage.getSingleton().getRemoteDeviceList() != null 
					&& SmartDeviceManage.getSingleton().getRemoteDeviceList().size() > 0) {
						Intent intentTo = new Intent();
						intentTo.setClass(AreaControlFragment.this.getActivity(), MaDevIRListActivity.class);
						startActivity(intentTo);
					} else {
						UiUtil.showToastTips(R.string.device_add_please);
					}
					break;
				case 3:
					reqAreaList();
					reqDeviceList();
					break;
				default:
					break;
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels / 3;
		mPopupMenu = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupMenu.setFocusable(true);
		// Measures the content with unspecified size specs before the popup is first shown.
		mPopupMenu.getContentView().measure(0, 0);		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);
		mPopupMenu.update();
		mPopupMenu.setOutsideTouchable(true);
		mPopupMenu.setBackgroundDrawable(this.getResources()
				.getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}

	/**
	 * Wraps each ControlAreaMenu string in its own map under key "text", the key the menu's
	 * SimpleAdapter binds to tv_name; an empty array yields an empty menu.
	 */
	private List<Map<String, String>> getPopupWindowData() {
		String[] strArray = getActivity().getResources().getStringArray(R.array.ControlAreaMenu);
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		Map<String,String> map = new HashMap<String,String>();
		for (int i = 0; i < strArray.length; i++) {
			map = new HashMap<String, String>();
			map.put("text", strArray[i]);
			mapList.add(map);
		}
		return mapList;
	}

	/**
	 * A tap stores the position, marks it in the adapter and rebuilds the device list for that
	 * area. A long press toggles the operate popup and records the area index for edit or delete;
	 * returning true consumes it so the tap handler does not also run.
	 */
	private void initAreaView() {
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				m_s32AreaPos = position;
				mAdapterArea.setPos(m_s32AreaPos);
				mAdapterArea.notifyDataSetChanged();
				showListView(false);
			}
		});
		m_gvArea.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mPopupView.isShow()) {
					mPopupView.dismiss();
				} else {
					mPopupView.show();
				}
				mSelectAreaIndex = position;
				mSeletOperation = SELECT_OPERATE_AREA;
				return true;
			}
		});
	}


	/**
	 * The name is pre-filled from AreaText[s32Position + 1], so that array needs one more entry
	 * than the type grid has cells. On confirm both the dialog and the popup close; a blank name
	 * is only logged. Example: position 2 and name "Bedroom" send Type "S32,0,255|3", Name
	 * "STR,7|Bedroom" and VideoCh "S32,0,255|0". The byte count comes from getBytes() with the
	 * platform default charset.
	 */
	private void dialogAddArea(MaCustomDialog.Builder builder, LayoutInflater factory, final int s32Position) {
		View dialogArea = factory.inflate(R.layout.dialog_area, null);
		
		builder.setTitle(R.string.all_input);
		final EditText editArea = (EditText) dialogArea.findViewById(R.id.edt_areaName);
		String[] strAreaText =  getResources().getStringArray(R.array.AreaText);
		editArea.setText(strAreaText[s32Position + 1]);
		builder.setView(dialogArea);

		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						m_popupAddZone.dismiss();
						String strAreaName = editArea.getText().toString().trim();
						if (strAreaName.equals("")) {
							Log.d(TAG, "Please input name");
						} else {
							if (mEditMapLabel != null) {
								mEditMapLabel.clear();
								mEditMapLabel.put("Type", "S32,0,255|" + (s32Position + 1));
								mEditMapLabel.put("Name", "STR," + strAreaName.getBytes().length + "|" + strAreaName);
								mEditMapLabel.put("VideoCh", "S32,0,255|0");
								NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddArea", mEditMapLabel, mAddAreaLabel);
							}
						}
					}
				});

		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});
	}
	/**
	 * Makes a new adapter from the current area list on each call, reapplies the saved position
	 * and resizes the grid to match.
	 */
	private void UpdataAreaAdapter() {
		mAdapterArea = new AdapterSmartArea(getActivity(),
				SmartDeviceManage.getSingleton().getAreaList());
		mAdapterArea.setPos(m_s32AreaPos);// 用于记录点击的哪一个
		m_gvArea.setAdapter(mAdapterArea);
		SetAreaWidth();
	}

	/**
	 * Lays the areas out as a single row: each column is AREA_ITEM_WIDTH dp converted to px, and
	 * both the width and the column count scale with the area count. Example: 5 areas at density
	 * 2.0 give 160 px columns and an 800 px grid; with no areas the width and column count are 0.
	 */
	private void SetAreaWidth() {
		int nWidth = ViewUtil.dip2px(getActivity(), AREA_ITEM_WIDTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mAdapterArea.getCount() * nWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_gvArea.setLayoutParams(params);
		m_gvArea.setColumnWidth(nWidth);
		m_gvArea.setStretchMode(GridView.NO_STRETCH);
		m_gvArea.setNumColumns(mAdapterArea.getCount());
	}
	
	/**
	 * Dialog kinds accepted by CreatDialog.
	 */
	private final int DIALOG_ADD_AREA = 0;
	private final int DIALOG_DEL_AREA = 1;
	private final int DIALOG_ADD_DEVICE = 2;
	private final int DIALOG_DEL_DEVICE = 3;
	private final int DIALOG_EDIT_DEVICE = 4;
	private final int DIALOG_EDIT_AREA = 6;
	private final int AREA_ITEM_WIDTH = 80;
	
	/**
	 * Same as the three-argument form with no device type string.
	 */
	public void CreatDialog(int s32DialogType, int s32Position) {
		CreatDialog(s32DialogType, s32Position, null);
	}
	private Dialog m_dialog = null;
	/**
	 * The chosen helper fills the builder, then the dialog is created, kept in m_dialog (so the
	 * auto-code row can cancel it) and shown. An unknown type, or a delete-area index past the end
	 * of the area list, returns before anything is created. If dialogEditDevice finds no device it
	 * adds nothing, and the bare builder is still shown.
	 */
	public void CreatDialog(int s32DialogType, int s32Position, String strVal) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
		switch (s32DialogType) {
		case DIALOG_ADD_AREA:
			dialogAddArea(builder, factory, s32Position);
			break;
		case DIALOG_DEL_AREA:
			if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size()) {
				dialogDeleteArea(builder, factory, s32Position);
			} else {
				return;
			}
			break;
		case DIALOG_ADD_DEVICE:
			dialogAddDevice(builder, factory, s32Position, strVal);
			break;

		case DIALOG_DEL_DEVICE:
			dialogDeleteDevice(builder, factory, s32Position);
			break;

		case DIALOG_EDIT_DEVICE:
			dialogEditDevice(builder, factory, s32Position);
			break;
		case DIALOG_EDIT_AREA:
			dialogEditArea(builder, factory, s32Position);
			break;
		default:
			return;
		}
		m_dialog = builder.create();
		m_dialog.show();
	}

	/**
	 * The positive button is labelled cancel and the negative button confirms. On confirm the
	 * device is read again from the current area's list by position, and DevNo repeats its number
	 * three times, e.g. device 12 gives "S32,12,12|12".
	 */
	private void dialogDeleteDevice(MaCustomDialog.Builder builder, LayoutInflater factory,
			final int s32Position) {
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.device_del)
				+ " "
				+ SmartDeviceManage.getSingleton()
						.getDeviceList(mAdapterArea.getCurrentAreaNo())
						.get(s32Position).getName());

		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				if (mEditMapLabel != null) {
					mEditMapLabel.clear();
					int s32DevNo = SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo()).get(s32Position).getDevNo();
					mEditMapLabel.put("DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DelDev", mEditMapLabel, new String[] { "DevNo" });
				}
			}
		});
	}

	/**
	 * Fills the dialog only when the current area has devices and s32Position is within its list;
	 * it reuses the area dialog layout with a device-name label. Confirm sends DevNo, Name with
	 * its byte length (an empty name gives "STR,0|") and AreaNo, then hides the keyboard; both
	 * buttons hide the keyboard before closing.
	 */
	private void dialogEditDevice(MaCustomDialog.Builder builder, LayoutInflater factory, final int s32Position) {
		if (SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo()).size() > 0) {
			View dialogDevice = factory.inflate(R.layout.dialog_area, null);
			builder.setTitle(R.string.all_edit);
			final EditText editDevice = (EditText) dialogDevice
					.findViewById(R.id.edt_areaName);
			TextView tvName = (TextView)dialogDevice.findViewById(R.id.tv_name);
			tvName.setText(getString(R.string.device_name));
			List<StructDevice> listDev = SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo());
			if(listDev != null && s32Position < listDev.size()) {
				String strName = listDev.get(s32Position).getName();
				editDevice.setText(strName);
	
				builder.setTitle(R.string.all_edit);
				builder.setView(dialogDevice);
				builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String strDeviceName = editDevice.getText().toString().trim();
						if (mEditDevMapLabel != null) {
							mEditDevMapLabel.clear();
							mEditDevMapLabel.put("DevNo", "S32,0,0|" + SmartDeviceManage.getSingleton().getDeviceList(mAdapterArea.getCurrentAreaNo()).get(s32Position).getDevNo());
							mEditDevMapLabel.put("Name", "STR," + (strDeviceName != null ? strDeviceName.getBytes().length : 0) + "|" + strDeviceName);
							mEditDevMapLabel.put("AreaNo", "S32,0,0|" + mAdapterArea.getCurrentAreaNo());
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditDev", mEditDevMapLabel, mEditDevArrayLabel);
						}
						InputMethodManager imm= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editDevice.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.cancel();
					}
				});
				builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						InputMethodManager imm= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editDevice.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
			}
		}
	}	

	/**
	 * The name is pre-filled with the first DeviceText entry. Confirm needs a non-blank name and
	 * an address of at least 9 characters, or it only logs, though the popup and dialog close
	 * either way. Lengths are UTF-8 byte counts and stay 0 if encoding fails, e.g. address
	 * "123456789" gives WlId "STR,9|123456789".
	 */
	private void dialogAddDevice(MaCustomDialog.Builder builder, LayoutInflater factory,
			int s32Position, String strType) {
		View dialogDevice = factory.inflate(R.layout.dialog_device, null);
		final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
		final EditText deviceAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
		LinearLayout layoutAutoCode = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
		if (m_strWlId != null) {
			deviceAddr.setText(m_strWlId);
			deviceAddr.setFocusable(false);
			deviceAddr.setFocusableInTouchMode(false);
			m_strWlId = null;
		}
		String[] strDeviceTypeText = getResources().getStringArray(R.array.DeviceText);
		String strName = new String(strDeviceTypeText[0]);
		if (strType == null) {
			mstrTypeSend = "TYP,SWITCH|0";
		} else {
			mstrTypeSend = strType;
		}
		editDevice.setText(strName);
		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						String strDeviceName = editDevice.getText().toString().trim();
						if (strDeviceName.equals("") || deviceAddr.getText().length() < 9) {
							Log.d(TAG, "Device name wrong");
						} else {
							HashMap<String, String> mapLabel = new HashMap<String, String>();
							mapLabel.put("WlType", "TYP,ASK|0");
							int addrLen = 0, nameLen = 0;
							try {
								addrLen = deviceAddr.getText().toString().getBytes("UTF-8").length;
								nameLen = strDeviceName.getBytes("UTF-8").length;
							} catch (UnsupportedEncodingException e) {

							}
							mapLabel.put("WlId", "STR," + addrLen + "|" + deviceAddr.getText().toString());
							mapLabel.put("DevType", mstrTypeSend);
							mapLabel.put("Name", "STR," + nameLen + "|" + strDeviceName);
							mapLabel.put("AreaNo", "S32,0,2147483648|" + mAdapterArea.getCurrentAreaNo());
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddDev", mapLabel, mAddDeviceLabel);
						}
						mPopupAddDevType.dismiss();
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				});

		// The auto-code row cancels the dialog, shows the host's wait dialog and sends a DevSearch
		// start for the current area; m_Handler closes the wait dialog when a reply arrives.
		layoutAutoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_dialog != null) {
					m_dialog.cancel();
				}
				if(getActivity() != null)
					((MaMainSlideMenuActivity) getActivity()).showDialogWait();
				if (mEditMapLabel != null) {
					mEditMapLabel.clear();
					mEditMapLabel.put("AreaNo", "S32,0,0|" + mAdapterArea.getCurrentAreaNo());
					mEditMapLabel.put("WlType", "TYP,ASK|0");
					mEditMapLabel.put("Status", "TYP,START|0");
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mEditMapLabel, mDevSearchLabel);
				}
			}

		});
	}
	
	/**
	 * s32Position must be a valid index into the area list, because the current name is read at
	 * once. On confirm AreaNo, Type and VideoCh are copied from the cached area at that index, the
	 * new Name is added with its byte length, and the keyboard is hidden.
	 */
	private void dialogEditArea(MaCustomDialog.Builder builder, LayoutInflater factory,
			final int s32Position) {
		View dialogArea = factory.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_edit);
		final EditText editArea = (EditText) dialogArea
				.findViewById(R.id.edt_areaName);
		String strName = SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName();
		editArea.setText(strName);
		builder.setView(dialogArea);

		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int whichButton) {
						String strAreaName = editArea.getText().toString().trim();
						if (mEditDevMapLabel != null) {
							mEditDevMapLabel.clear();
							mEditDevMapLabel.put("AreaNo", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
							mEditDevMapLabel.put("Type", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getType());
							mEditDevMapLabel.put("Name", "STR," + (strAreaName != null  ? strAreaName.getBytes().length : 0) + "|" + strAreaName);
							mEditDevMapLabel.put("VideoCh", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getVideoCh());
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditArea",
									mEditDevMapLabel, mEditAreaArrayLabel);
						}
						InputMethodManager imm= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						InputMethodManager imm= (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editArea.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
	}
	
	/**
	 * As in device deletion, the positive button cancels and the negative one confirms. The index
	 * is checked again at confirm time, because the area list can be refreshed while the dialog is
	 * open; AreaNo is sent as "S32,0,65535|n".
	 */
	private void dialogDeleteArea(MaCustomDialog.Builder builder, LayoutInflater factory,
			final int s32Position) {
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.area_delete) + " " + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
		
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();				
				if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size() && mEditMapLabel !=null) {
					mEditMapLabel.clear();
					mEditMapLabel.put("AreaNo", "S32,0,65535|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DelArea", mEditMapLabel, new String[]{"AreaNo"});
				}
			}
		});
	}

	/**
	 * The resulting list content comes from updataDeviceAdapter; with showCtrl false a new device
	 * adapter is always created.
	 */
	private void showListView(boolean showCtrl) {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				relativeType, 0.0f, relativeType, 0.0f, relativeType, -1.0f,
				relativeType, 0.0f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(400);
		updataDeviceAdapter(showCtrl);
	}

	/**
	 * When either device-search screen returns, the host requests all device lists again whatever
	 * the result code; the host must be a MaMainSlideMenuActivity.
	 */
	@Override
	public void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		switch (nRequestCode) {
		case ACTIVITY_SEARCH_WIFI_DEV:
		case ACTIVITY_ADD_ZIGBEE_DEV:
			if(getActivity() != null)
				((MaMainSlideMenuActivity) getActivity()).reqAllDevList();
			break;
		default:
			break;
		}
	} 

	/**
	 * Sends one control command; the reply returns under the CtrlDev label. Example: reqCtrlDev(5,
	 * 1, 0) sends Index "S32,0,2147483648|0", DevNo "S32,5,5|5" and Ctrl "S32,0,2147483648|1".
	 */
	public void reqCtrlDev(int s32DevNo, int s32Ctrl, int index) {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			mEditMapLabel.put("Index", "S32,0,2147483648|" + index);
			mEditMapLabel.put("DevNo", "S32,"+ s32DevNo +","+ s32DevNo +"|"+ s32DevNo);
			mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + s32Ctrl);
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home",
					"CtrlDev", mEditMapLabel, mCtrlSendLabel);
		}
	}
	
	/**
	 * Sends an empty map asking for ListN; the AreaList reply leads to updateData(false).
	 */
	public void reqAreaList() {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home",
					"AreaList", mEditMapLabel, new String[]{"ListN"});
		}
	}

	/**
	 * Same as the area request; the DevList reply leads to showListView(false).
	 */
	public void reqDeviceList() {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevList", mEditMapLabel, new String[]{"ListN"});
		}
	}
	
	/**
	 * Needs Err "00", or a failure toast is shown. DevNo, Index and Ctrl must all be present and
	 * numeric; a missing key does nothing and a bad number shows the failure toast. With a known
	 * device and a valid index, the cached status is overwritten and the list refreshed in place
	 * only when it differs, and the success toast is shown in either case. Example: DevNo 5, Index
	 * 0, Ctrl 2 with cached status 1 sets it to 2.
	 */
	private void processCtrlOperation(HashMap<String, String> mapLabel) {
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null 
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			if (mapLabel.containsKey("DevNo") && mapLabel.containsKey("Index") && mapLabel.containsKey("Ctrl")) {
				int s32DevNo, index, result;
				try {
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
					index = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Index")));
					result = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Ctrl")));
				} catch (NumberFormatException e) {
					UiUtil.showToastTips(R.string.all_ctrl_fail);
					return;
				}
				StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(s32DevNo);
				if (stDevice != null && index >= 0 && index < stDevice.getDevStatus().getmActionList().size()) {
					if (stDevice.getDevStatus().getmActionList().get(index).getIntStatus() != result) {
						stDevice.getDevStatus().getmActionList().get(index).setIntStatus(result);
						// 更新adapter
						updateData(true);
					}
					UiUtil.showToastTips(R.string.all_ctrl_success);
				}
			}
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	/**
	 * Opens a detail screen chosen by device type, with the title taken from DeviceText[devType]
	 * when in range, otherwise empty. Type 9 needs at least one action and types 0 and 7 need
	 * exactly three; if that fails, or the type is not listed, nothing opens. Type 24 passes the
	 * device number as both extras. The screen slides in with a right-to-left transition.
	 */
	private void controlSingleDevice(int devNo, int devType, int devSubType) {
		Intent intent = new Intent();
		boolean isStartActivity = false;
		String strTypeName = "";
		if (devType < strDeviceTypeName.length) {
			strTypeName = strDeviceTypeName[devType];
		}
		
		StructDevice stDev = SmartDeviceManage.getSingleton().getDeviceByNo(devNo);
		switch (devType) {
		case 24: // 电视遥控
			intent.setClass(getActivity(), MaDevRemoteTvActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("IR_NUMBER", devNo);
			isStartActivity = true;
			break;
		case 21: // led调色灯
			intent.setClass(getActivity(), MaDevColorTempLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			isStartActivity = true;
			break;
		case 19: // 单色led
			intent.setClass(getActivity(), MaDevLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			isStartActivity = true;
			break;
		case 12: // 门磁
			intent.setClass(getActivity(), MaDevDoorActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			isStartActivity = true;
			break;
		case 9: // 温度
			if (stDev.getDevStatus() != null && stDev.getDevStatus().getmActionList() != null 
				&& stDev.getDevStatus().getmActionList().size() > 0) {
				intent.setClass(getActivity(), MaDevTempActivity.class);
				intent.putExtra("DEVICE_NUMBER", devNo);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
				isStartActivity = true;
			}
			break;
		case 8: // 窗帘
			intent.setClass(getActivity(), MaDevCurtainActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
			isStartActivity = true;
			break;
		case 6: // 警笛
			intent.setClass(getActivity(), MaDevWirelessAlarmActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			isStartActivity = true;
			break;
		case 3: // 可燃气
			intent.setClass(getActivity(), MaDevGasActivity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			isStartActivity = true;
			break;
		case 0:
		case 7: // 三路开关
			if (stDev.getDevStatus() != null && stDev.getDevStatus().getmActionList() != null 
					&& stDev.getDevStatus().getmActionList().size() == 3) {
				intent.setClass(getActivity(), MaDevThreeSwitchActivity.class);
				intent.putExtra("DEVICE_NUMBER", devNo);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(stDev));
				isStartActivity = true;
			}
			break;
		case 255: // 通用空调
			intent.setClass(getActivity(), MaDevRmAirConditioningAcitvity.class);
			intent.putExtra("DEVICE_NUMBER", devNo);
			isStartActivity = true;
			break;
		default:
			break;
		}
		
		intent.putExtra("TITLE", strTypeName);
		if (isStartActivity) {
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}
	
	/**
	 * Copies each action's int status in list order, e.g. statuses 1, 2, 1 give {1, 2, 1}; returns
	 * null when the device, its status or its action list is null.
	 */
	private int[] processToArrayStatus(StructDevice stDev) {
		int[] status = null;
		if(stDev != null && stDev.getDevStatus() != null 
				&& stDev.getDevStatus().getmActionList() != null) {
			int size = stDev.getDevStatus().getmActionList().size();
			status = new int[size];
			for(int i = 0; i < size; i++) {
				status[i] = stDev.getDevStatus().getmActionList().get(i).getIntStatus();
			}
		}
		return status;
	}
}
