/*
 * Shows smart-home areas as a one-row horizontal grid and the devices of the selected area as a
 * list, and lets the user refresh, add, edit, delete and control them through NetManage requests.
 * onCreate builds the popups and asks for the area and device lists. Each reply comes back to
 * m_Handler as message 41222 carrying a StructDocument, and its label decides whether to rebuild
 * an adapter from SmartDeviceManage, re-request a list after a change, or toast a control result.
 * A long-press records mSeletOperation and an index, then shows PopupView, whose edit and delete
 * rows reach CreatDialog with that index.
 */
package com.elsator.smarthome;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterAreaMenu;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartAreaType;
import com.adapter.AdapterSmartDevice;
import com.adapter.AdapterSmartDeviceTypeOld;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.custom.PopupView.onStatusListener;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.DensityUtil;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSmartDeviceActivity extends MaBaseActivity
{
	private final String		TAG 						= "smart_" + getClass().getSimpleName();
	
	/**
	 * Dialog kinds passed to CreatDialog, whose switch picks the builder helper that fills in the
	 * dialog.
	 */
	private final int			DIALOG_ADD_AREA 			= 0;
	private final int			DIALOG_DEL_AREA 			= 1;
	private final int			DIALOG_ADD_DEVICE 			= 2;
	private final int			DIALOG_DEL_DEVICE 			= 3;
	private final int			DIALOG_SEARCH_DEVICE 		= 4;		
	private final int			DIALOG_EDIT_DEVICE 			= 5;
	private final int			DIALOG_EDIT_AREA 			= 6;
	
	/**
	 * Width of one area cell in dp; SetAreaWidth converts it to pixels and sizes the whole grid
	 * from it.
	 */
	private final int			AREA_ITEM_WIDTH 			= 80;
	
	/**
	 * Values for mSeletOperation, which records whether the last long-press was on a device or an
	 * area, so the shared edit/delete popup knows which dialog to open.
	 */
	private final int 			SELECT_OPERATE_DEVICE 		= 0;
	private final int 			SELECT_OPERATE_AREA 		= 1;
	private int 				mSeletOperation;
	/**
	 * Position in the area grid of the last long-pressed area.
	 */
	private int 				mSelectAreaIndex;
	/**
	 * Row position, within the current area's device list, of the last long-pressed device.
	 */
	private int 				mSelectDeviceIndex;

	private GridView 			m_gvArea;		
	private LinearLayout 		m_layoutArea;
	private ListView 			m_lvDevice;
	private View 				m_viewMask;
	private PopupView 			mPopupView;
	private ListView 			mPopupListView;
	
	private LinearLayout 		m_layoutPopup;
	private Button 				m_btnMenu;	
	private ListView 			m_lvMenu;
	private PopupWindow 		m_popupMenu;
	private PopupWindow 		m_popupAddZone;
	private PopupWindow 		m_popupAddDevice;
	/**
	 * Assigned in both Init…Window methods; because InitPopupAddDeviceWindow runs second, after
	 * onCreate it refers to the device-type grid. Each grid keeps its own item listener.
	 */
	private GridView 			m_gvAddList;
	/**
	 * Selected area position, reapplied in UpdataAreaAdapter so the highlight survives each
	 * adapter rebuild.
	 */
	private int 				m_s32AreaPos						= 0;
	/**
	 * Dialog from the most recent CreatDialog call; each call overwrites it.
	 */
	private Dialog				m_dialog 							= null; 				
	private LoadingDialog 		m_dialogWait 						= null;		

	private AdapterSmartArea 	m_adapterSmartArea;
	private AdapterSmartDevice 	m_adapterSmartDevice;
	private String[] 			mEditDevArrayLabel 				= null;
	private String[] 			mEditAreaArrayLabel 			= null;
	/**
	 * One map shared by the edit-device and edit-area requests; each confirm clears it before
	 * filling it, so no keys carry over between requests.
	 */
	private HashMap<String, String> mEditDevMapLabel 			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_smart_device_new);

		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);

		// Host for the edit/delete/cancel list; initPopupOperateView later fills its lv_list, so
		// it must exist before that call.
		mPopupView = new PopupView(this, R.layout.popup_listview);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(mPopupView);

		ButtonUtil.setButtonListener(MaSmartDeviceActivity.this, R.id.btn_back, m_listener);
		m_btnMenu = ButtonUtil.setButtonListener(MaSmartDeviceActivity.this, R.id.btn_menu, m_listener);
		m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
		m_gvArea = (GridView) findViewById(R.id.gv_area);
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_gvArea.setOnItemClickListener(m_itemListener);
		m_gvArea.setOnItemLongClickListener(m_itemLongListener);
		m_lvDevice = (ListView) findViewById(R.id.lv_device);
		m_lvDevice.setOnItemClickListener(m_itemListener);

		// The listeners used here are field initializers, so they already exist when these popups
		// attach them.
		InitPopupMenuWindow();
		InitPopupAddAreaWindow();
		InitPopupAddDeviceWindow();
		initPopupOperateView();
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		// Both replies arrive separately in m_Handler. UpdataDeviceAdapter does nothing until an
		// area adapter exists, so the device list fills only after an area list has been handled.
		NetManage.getSingleton().reqAreaList(m_Handler);
		NetManage.getSingleton().reqDevList(m_Handler);
		
		// Label arrays sent with mEditDevMapLabel in ReqSimpleSet for EditDev and EditArea.
		mEditDevArrayLabel 		= getResources().getStringArray(R.array.SmartDeviceEditLabel);
		mEditDevMapLabel 		= new HashMap<String, String>();
		mEditAreaArrayLabel 	= getResources().getStringArray(R.array.SmartDeviceEditAreaLabel);
	}

	private void InitPopupMenuWindow()
	{
		View view = getLayoutInflater().inflate(R.layout.popup_area_menu, null);
		m_lvMenu = (ListView) view.findViewById(R.id.lv_menu);
		
		AdapterAreaMenu adapter = new AdapterAreaMenu(this);
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(m_itemListener);
		
		m_popupMenu = new PopupWindow(view);
		m_popupMenu.setFocusable(true);
		// Measures with UNSPECIFIED so layout_menu has a measured width before the popup is shown;
		// that width becomes the popup's width.
		m_popupMenu.getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout_menu);
		m_popupMenu.setWidth(layout.getMeasuredWidth());
		m_popupMenu.setHeight(LayoutParams.WRAP_CONTENT);
		m_popupMenu.setOutsideTouchable(true);
		// A background drawable is set so the popup can close on an outside touch.
		m_popupMenu.setBackgroundDrawable(new BitmapDrawable());
	}
	
	private void InitPopupAddAreaWindow()
	{
		View view = getLayoutInflater().inflate(R.layout.popup_add_area, null);
		m_gvAddList = (GridView) view.findViewById(R.id.gv_addAreaTable);
		m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterSmartAreaType adapter = new AdapterSmartAreaType(this);
		m_gvAddList.setAdapter(adapter);
		m_gvAddList.setOnItemClickListener(m_itemListener);
		
		// Full width, focusable popup whose height is then fixed at half the display height;
		// tapping a cell opens the add-area dialog.
		m_popupAddZone = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		m_popupAddZone.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddZone.setBackgroundDrawable(new BitmapDrawable());
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		m_popupAddZone.setHeight((int) (d.getHeight() * 0.5));
	}
	
	private void InitPopupAddDeviceWindow()
	{
		View view = getLayoutInflater().inflate(R.layout.popup_add_device, null);
		
		m_gvAddList = (GridView) view.findViewById(R.id.gv_addDeviceTable);
		m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterSmartDeviceTypeOld adapter = new AdapterSmartDeviceTypeOld(this);
		m_gvAddList.setAdapter(adapter);
		m_gvAddList.setOnItemClickListener(m_itemListener);
		
		m_popupAddDevice = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		m_popupAddDevice.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddDevice.setBackgroundDrawable(new BitmapDrawable());
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		m_popupAddDevice.setHeight((int) (d.getHeight() * 0.5));
	}

	/**
	 * Rebuilds the area adapter from SmartDeviceManage's current list, restores the selected
	 * position and resizes the grid. If the list is null the previous adapter stays in place.
	 */
	private void UpdataAreaAdapter()
	{
		if(SmartDeviceManage.getSingleton().getAreaList() != null)
		{
			m_adapterSmartArea = new AdapterSmartArea(this, SmartDeviceManage.getSingleton().getAreaList());
			m_adapterSmartArea.setPos(m_s32AreaPos);
			m_gvArea.setAdapter(m_adapterSmartArea);
			SetAreaWidth();
		}
	}
	
	/**
	 * Builds a new device adapter for the area number reported by the area adapter; a negative
	 * area number leaves the list unchanged. Rows report taps and long-presses through
	 * m_CallBackListener.
	 */
	private void UpdataDeviceAdapter()
	{
		if(m_adapterSmartArea != null)
		{
			Log.d(TAG, "UpdataDeviceAdapter() = " + m_adapterSmartArea.getCurrentAreaNo());
			int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
			if(s32AreaNo >= 0)
			{
				m_adapterSmartDevice = new AdapterSmartDevice(this,SmartDeviceManage.getSingleton()
						.getDeviceList(s32AreaNo),m_CallBackListener);
				m_lvDevice.setAdapter(m_adapterSmartDevice);
			}
		}
	}
	
	OnItemLongClickListener m_itemLongListener = new AdapterView.OnItemLongClickListener() 
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			switch (parent.getId()) {
            case R.id.gv_area:
            	// Toggles the popup: a long-press while it is showing closes it, but the index and
            	// operation are still recorded.
            	if (mPopupView.isShow()) {
					mPopupView.dismiss();
				} else {
					mPopupView.show();
				}
            	mSelectAreaIndex = position;
            	mSeletOperation = SELECT_OPERATE_AREA;
                break;
            default:
                break;
            }
			return true;
		}
	};
	
	/**
	 * Called by device rows. s32Index is the row position in the current area's device list;
	 * strArg "CMD_ONLONGCLICK" marks a long-press, otherwise s32Common is the control value to
	 * send.
	 */
	CallBackListener m_CallBackListener = new CallBackListener() 
	{
		@Override
		public void onVideoCallBack(int s32Index, int s32Common, String strArg) 
		{
			int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
			StructDevice stDevice;
			// Looked up before the branch, so the current area's list must hold s32Index even for
			// a long-press.
			stDevice = SmartDeviceManage.getSingleton()
					.getDeviceList(s32AreaNo).get(s32Index);
			
			if (strArg != null && strArg.equals("CMD_ONLONGCLICK")) 
			{
				if (mPopupView.isShow()) {
					mPopupView.dismiss();
				} else {
					mPopupView.show();
				}
				mSelectDeviceIndex = s32Index;
				mSeletOperation = SELECT_OPERATE_DEVICE;
			} 
			else 
			{
				// For type 4 the tapped value is remapped before sending: 1 becomes 2, 2 becomes
				// 0, 3 becomes 1, and anything else stays at the default 0. Tapping 1 therefore
				// sends 2.
				if (stDevice.getType() == 4) 
				{
					int s32Ctrl = 0;
					if (s32Common == 1) 
						s32Ctrl = 2;
					else if (s32Common == 2) 
						s32Ctrl = 0;
					else if (s32Common == 3) 
						s32Ctrl = 1;
					
					NetManage.getSingleton().reqCtrlDevOld(m_Handler, stDevice.getDevNo(), s32Ctrl);
				} 
				else
					NetManage.getSingleton().reqCtrlDevOld(m_Handler, stDevice.getDevNo(), s32Common);

				// The wait dialog stays up until m_Handler receives a labelled reply, which
				// dismisses it.
				if(m_dialogWait != null && !m_dialogWait.isShowing())
					m_dialogWait.show();
			}
		}
	};
	
	OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) 
		{
			// One listener serves every grid and list here, told apart by the parent view's id.
			switch (parent.getId()) 
			{
			case R.id.gv_area:
				// Stores the tap, redraws the highlight and rebuilds the device list for the newly
				// selected area.
				m_s32AreaPos = s32Position;
				m_adapterSmartArea.setPos(m_s32AreaPos);
				m_adapterSmartArea.notifyDataSetChanged();
				UpdataDeviceAdapter();
				break;
				
			case R.id.gv_addAreaTable:
				// The add-area popup stays open here; dialogAddArea's confirm button closes it.
				CreatDialog(DIALOG_ADD_AREA,s32Position);
				break;
				
			case R.id.gv_addDeviceTable:
				CreatDialog(DIALOG_ADD_DEVICE,s32Position);
				m_popupAddDevice.dismiss();
				break;
				
			case R.id.lv_menu:		
				// Menu rows: 0 re-requests both lists, 1 opens the add-area popup, and 2 opens the
				// add-device popup only when at least one area exists, since a new device goes
				// into the current area.
				m_popupMenu.dismiss();
				if(s32Position == 0)
				{
					NetManage.getSingleton().reqAreaList(m_Handler);
					NetManage.getSingleton().reqDevList(m_Handler);
				}
				else if(s32Position == 1)
					m_popupAddZone.showAtLocation(m_layoutArea, Gravity.BOTTOM, 0, 0);
				else if(s32Position == 2)
				{
					if(m_adapterSmartArea != null && m_adapterSmartArea.getCount() > 0)
						m_popupAddDevice.showAtLocation(m_layoutArea, Gravity.BOTTOM, 0, 0);
					else
						UiUtil.showToastTips(R.string.area_add_please);
				}
				break;
			// Rows of the long-press popup: 0 edits and 1 deletes the recorded item; row 2
			// (cancel) only closes the popup.
			case R.id.lv_list:
				mPopupView.dismiss();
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
			default:
				break;
			}
		}
	};
	
	OnClickListener m_listener = new OnClickListener()
	{
		@Override
		public void onClick(View view) 
		{
			int id = view.getId();
			
			switch (id)
			{
				case R.id.btn_menu:
					m_popupMenu.showAsDropDown(m_btnMenu,0,0);
					break;
					
				case R.id.btn_back:
					finish();
					// Back navigation slides the screen out to the right.
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
					break;
	
				default:
					break;
			}
		}
	};
	
	/**
	 * Same as the three-argument form with no extra string.
	 */
	public void CreatDialog(int s32DialogType,int s32Position)
	{
		CreatDialog(s32DialogType,s32Position,null);
	}
	
	/**
	 * Creates a fresh builder, lets one helper fill it by dialog kind, then creates and shows the
	 * result.
	 */
	public void CreatDialog(int s32DialogType,int s32Position,String strVal)
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);

		LayoutInflater factory = LayoutInflater.from(this); 
		
		switch (s32DialogType) 
		{
		case DIALOG_ADD_AREA:
			dialogAddArea(builder, factory,s32Position);
			break;
			
		case DIALOG_DEL_AREA:
			// An area index past the end of the list returns before anything is shown.
			if(s32Position < SmartDeviceManage.getSingleton().getAreaList().size())
				dialogDeleteArea(builder, factory,s32Position);
			else 
				return;
			break;
			
		case DIALOG_ADD_DEVICE:
			dialogAddDevice(builder, factory,s32Position,strVal);
			break;
			
		case DIALOG_DEL_DEVICE:
			dialogDeleteDevice(builder, factory,s32Position);
			break;
			
		case DIALOG_EDIT_DEVICE:
			dialogEditDevice(builder, factory,s32Position);
			break;
			
		case DIALOG_EDIT_AREA:
			dialogEditArea(builder, factory,s32Position);
				break;
			
		default:
			break;
		}
		
		m_dialog = builder.create();
		
		m_dialog.show();
	}
	
	/**
	 * Prefills the name of the device at s32Position in the current area. Confirm sends an EditDev
	 * request, and m_Handler re-requests the device list when the reply arrives.
	 */
	private void dialogEditDevice(MaCustomDialog.Builder builder, LayoutInflater factory, final int s32Position)
	{
		final View dialogDevice = factory.inflate(R.layout.dialog_area, null); 

		builder.setTitle(R.string.all_edit);
		final EditText editDevice = (EditText)dialogDevice.findViewById(R.id.edt_areaName);
		TextView tvName = (TextView)dialogDevice.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.device_name));
		
		// Area number captured when the dialog is built; the confirm button reuses it together
		// with s32Position to read the device number.
		final int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
		editDevice.setText(SmartDeviceManage
				.getSingleton().getDeviceList(s32AreaNo).get(s32Position).getName());
		
		builder.setTitle(R.string.all_edit);
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String strDeviceName = editDevice.getText().toString().trim();
						if(mEditDevMapLabel != null)
						{
							mEditDevMapLabel.clear();
							// Each value is a type tag, a comma field and a '|' before the value.
							// The name's field is its byte length in the default charset, so
							// "Lamp" becomes "STR,4|Lamp".
							mEditDevMapLabel.put("DevNo", "S32,0,0|" + 
									SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Position).getDevNo());
							mEditDevMapLabel.put("Name", "STR," + (strDeviceName != null ? (strDeviceName.getBytes().length) : 0)+ "|" + strDeviceName);
							mEditDevMapLabel.put("AreaNo", "S32,0,0|" + s32AreaNo);

							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditDev", mEditDevMapLabel, mEditDevArrayLabel);
						}
						
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
								hideSoftInputFromWindow(editDevice.getWindowToken(), 2);  
						dialog.cancel();
					}
				});
		
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int whichButton) 
					{
						dialog.cancel();
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(editDevice.getWindowToken(), 2);
					}
				});
	}
	
	/**
	 * Prefills the area's name. Confirm resends the stored area number, type and video channel
	 * with the new name as EditArea, after which m_Handler re-requests the area list.
	 */
	private void dialogEditArea(MaCustomDialog.Builder builder, LayoutInflater factory, final int s32Position) 
	{
		final View dialogArea = factory.inflate(R.layout.dialog_area, null); 

		builder.setTitle(R.string.all_edit);
		final EditText editArea = (EditText)dialogArea.findViewById(R.id.edt_areaName);
		editArea.setText(SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
		
		builder.setView(dialogArea);
		
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						String strAreaName = editArea.getText().toString().trim();
						if(mEditDevMapLabel != null)
						{
							mEditDevMapLabel.clear();
							// Reads from the area list at click time.
							mEditDevMapLabel.put("AreaNo", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
							mEditDevMapLabel.put("Type", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getType());
							mEditDevMapLabel.put("Name", "STR," + (strAreaName!= null ? (strAreaName.getBytes().length) : 0)+ "|" + strAreaName);
							mEditDevMapLabel.put("VideoCh", "S32,0,0|" + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getVideoCh());
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditArea", mEditDevMapLabel, mEditAreaArrayLabel);
						}
						
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(editArea.getWindowToken(), 2);
						dialog.cancel();
					}
				});
		
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int whichButton) 
					{
						dialog.dismiss();
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
						hideSoftInputFromWindow(editArea.getWindowToken(), 2);
					}
				});
	}
	
	private void processCtrlOperation(HashMap<String, String> mapLabel) 
	{
		// Success only when the Err label's result is "00"; a missing label or any other code
		// shows the failure toast.
		if ((XmlDevice.getLabelResult(mapLabel.get("Err")) != null)
				&& (XmlDevice.getLabelResult(mapLabel.get("Err"))
						.equals("00")))
			UiUtil.showToastTips(R.string.all_ctrl_success);
		else
			UiUtil.showToastTips(R.string.all_ctrl_fail);
	}

	/**
	 * type is the tapped cell in the device-type grid. Both the type sent and the default name use
	 * type + 1, so cell 0 sends type 1 with DeviceText[1] as the name.
	 */
	private void dialogAddDevice(MaCustomDialog.Builder builder, LayoutInflater factory, final int type,String strType) 
	{
		final View dialogDevice = factory.inflate(R.layout.dialog_device, null); 
		final EditText editDevice = (EditText)dialogDevice.findViewById(R.id.edt_deviceName);
		LinearLayout layout_autocode = (LinearLayout)dialogDevice.findViewById(R.id.layout_autocode);
		// The autocode section of the shared layout is hidden in this dialog.
		layout_autocode.setVisibility(View.GONE);
			
		String[] strDeviceName = getResources().getStringArray(R.array.DeviceText);
		editDevice.setText(strDeviceName[type + 1]);
		
		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						EditText deviceAddr = (EditText)dialogDevice.findViewById(R.id.edt_deviceAddr);
						String strDeviceName = editDevice.getText().toString().trim();
						// The address must be exactly 9 characters and the name non-empty;
						// otherwise only a log line is written and no request is sent.
						if(deviceAddr.getText().length() != 9)
						{
							Log.d(TAG,"Device addr wrong");
						}
						else if(!strDeviceName.equals(""))
						{
							// The new device goes into the currently selected area; the AddDev
							// reply makes m_Handler re-request the device list.
							int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
							NetManage.getSingleton().reqAddDev(m_Handler
									, deviceAddr.getText().toString()
									, type + 1
									, strDeviceName
									, s32AreaNo);
						}
						else
						{
							Log.d(TAG,"Device name wrong");
						}
						// The dialog closes in all three branches, including invalid input.
						dialog.cancel();
					}
				});
		
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int whichButton) 
					{
						dialog.cancel();
					}
				});
	}
	
	/**
	 * Confirms deletion of the device at s32Position in the current area.
	 */
	private void dialogDeleteDevice(MaCustomDialog.Builder builder, LayoutInflater factory,final int s32Position) 
	{

		builder.setTitle(R.string.all_tips);
		final int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
		builder.setMessage(getString(R.string.device_del) + " " + SmartDeviceManage
				.getSingleton().getDeviceList(s32AreaNo).get(s32Position).getName());
		
		// The button slots are swapped: the positive slot carries the cancel label, and the
		// negative slot carries the confirm label and performs the delete.
		builder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});
		
		builder.setNegativeButton(R.string.all_decided,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int whichButton) 
					{
						dialog.cancel();
						// The device number is read again at click time from the current area's
						// list.
						NetManage.getSingleton().reqDeleteDev(m_Handler
								,SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo).get(s32Position).getDevNo());						
					}
				});
	}

	/**
	 * s32Position is the tapped cell in the area-type grid. Both the type sent and the default
	 * name use s32Position + 1, so cell 2 sends type 3 with AreaText[3].
	 */
	private void dialogAddArea(MaCustomDialog.Builder builder, LayoutInflater factory,final int s32Position) 
	{
		final View dialogArea = factory.inflate(R.layout.dialog_area, null); 

		builder.setTitle(R.string.all_input);
		final EditText editArea = (EditText)dialogArea.findViewById(R.id.edt_areaName);
		
		String[] strAreaText = getResources().getStringArray(R.array.AreaText);
		editArea.setText(strAreaText[s32Position + 1]);
		
		builder.setView(dialogArea);
		builder.setPositiveButton(R.string.all_decided,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// The dialog and the add-area popup close before the name is checked, so
						// an empty name just closes them with a log line.
						dialog.dismiss();
						m_popupAddZone.dismiss();
						String strAreaName = editArea.getText().toString().trim();
						if(!strAreaName.equals(""))
						{
							NetManage.getSingleton().reqAddArea(m_Handler
									, s32Position + 1, strAreaName, 0);
						}
						else
						{
							Log.d(TAG,"Please input name");
						}
					}
				});
		
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int whichButton) 
					{
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Same swapped button slots as dialogDeleteDevice: the negative slot, labelled confirm,
	 * performs the delete.
	 */
	private void dialogDeleteArea(MaCustomDialog.Builder builder, LayoutInflater factory,final int s32Position) 
	{
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.area_delete) + " " + SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getName());
		
		builder.setPositiveButton(R.string.all_cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				});
		
		builder.setNegativeButton(R.string.all_decided,
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int whichButton) 
					{
						dialog.cancel();
						
						// Checked again at click time because replies may have rebuilt the area
						// list while the dialog was open.
						if(s32Position < SmartDeviceManage.getSingleton().getAreaList().size())
						NetManage.getSingleton().reqDeleteArea(m_Handler
											, SmartDeviceManage.getSingleton().getAreaList().get(s32Position).getAreaNo());
					}
				});
	}
	
	/**
	 * One row with a column per area: the grid width is the area count times the pixel cell width.
	 * With 3 areas at density 2, each cell is 160 px and the grid is 480 px wide.
	 */
	@SuppressWarnings("deprecation")
	private void SetAreaWidth()
	{
		int nWidth = DensityUtil.dip2px(this, AREA_ITEM_WIDTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_adapterSmartArea.getCount()*nWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
		m_gvArea.setLayoutParams(params);
		m_gvArea.setColumnWidth(nWidth);
		m_gvArea.setStretchMode(GridView.NO_STRETCH);
		m_gvArea.setNumColumns(m_adapterSmartArea.getCount());
	}
	
	/**
	 * Builds the edit, delete and cancel rows in the order the lv_list branch of m_itemListener
	 * expects (positions 0, 1, 2).
	 */
	private void initPopupOperateView(){
		mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);
		List<Map<String, Object>> itemList = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.all_del));
		itemList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_cancel));
		itemList.add(map2);
		
		SimpleAdapter adapter = new SimpleAdapter(this, itemList,
				R.layout.item_simple_text, new String[] { "name" },
				new int[] { R.id.tv_name });
		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(m_itemListener);

		// The mask view is visible only while the popup is showing.
		mPopupView.setOnStatusListener(new onStatusListener() {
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
	 * Created during activity construction, so it runs its messages on the main thread, where the
	 * adapter updates it triggers are allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler(new Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{			
			Log.d(TAG,"m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what) 
			{
			// The only code handled here. Any document with a label dismisses the wait dialog
			// first; the label then picks the action.
			case 41222:
				StructDocument stDocument = (StructDocument)msg.obj;
				if(stDocument.getLabel() != null)
				{
					if(m_dialogWait != null && m_dialogWait.isShowing())
						m_dialogWait.dismiss();
					
					Log.d(TAG,"stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel().equals("AreaList"))
					{
						UpdataAreaAdapter();
					} 
					else if (stDocument.getLabel().equals("AddArea")) 
					{
						// AddArea rebuilds from the manager's current data without sending a new
						// request.
						UpdataAreaAdapter();
					} 
					else if (stDocument.getLabel().equals("DevList"))
					{
						UpdataDeviceAdapter();
					}
					else if (stDocument.getLabel().equals("AddDev"))
					{
						// A change reply triggers a fresh list request; that list's own reply then
						// rebuilds the adapter.
						NetManage.getSingleton().reqDevList(m_Handler);
					}
					else if (stDocument.getLabel().equals("DelArea"))
					{
						NetManage.getSingleton().reqAreaList(m_Handler);
						NetManage.getSingleton().reqDevList(m_Handler);
					}
					else if (stDocument.getLabel().equals("EditArea"))
						NetManage.getSingleton().reqAreaList(m_Handler);
					else if (stDocument.getLabel().equals("EditDev")
								|| stDocument.getLabel().equals("DelDev")) 
						NetManage.getSingleton().reqDevList(m_Handler);
					else if (stDocument.getLabel().equals("CtrlDev"))
					{
						// The parsed label map is checked for its Err result to pick the success
						// or failure toast.
						HashMap<String, String> mapLabel = XmlDevice.parseThird((stDocument.getDocument()));
						processCtrlOperation(mapLabel);
					}
				}
				break;
				
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler's own handleMessage also run after this callback.
			return false;
		}
	});
}
