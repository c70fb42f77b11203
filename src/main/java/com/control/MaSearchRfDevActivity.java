/*
 * Runs a wireless device search for one area, lists the devices the search reports, and lets the
 * user add one of them. onCreate sends a DevSearch start request through NetManage, and every
 * reply comes back through m_Handler. A NewDev reply adds a found device to mListData, with at
 * most one row for each non-null MAC. An AddDev reply marks the row as added, remembers its MAC
 * and registers a StructDevice with SmartDeviceManage. The back button, the back key and the
 * menu's add-device item call exitMode, which sends the stop request using the same mMapLabel as
 * the start.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmartDevice;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSearchRfDevActivity extends MaBaseActivity {
	private final String TAG = "smart_" + getClass().getSimpleName();

	/**
	 * Area number taken from the AREA_NUM extra; -1 means the extra was missing and finish() is
	 * called.
	 */
	private int mAreaNum;
	/**
	 * Request fields shared by the start and stop DevSearch requests; only Status differs between
	 * them.
	 */
	private HashMap<String, String> mMapLabel;
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	private String[] mArrayLabel;
	private String[] mDevSearchLabel;
	
	/**
	 * MAC of the row last opened in the add dialog.
	 */
	private String mStrDevAddr;
	private String mStrDid;
	/**
	 * Default device names, indexed by the numeric device type.
	 */
	private String[] strDeviceName;
	private AdapterAddSmartDevice m_adapter;

	private LoadingDialog m_dialogWait;				//页面加载及等待情况显示窗口
	private ListView mListDataView;
	private List<StructSmartDevice> mListData;
	private Context mContext;
	private String[] mAddDeviceLabel;
	
	private boolean mIsDestroy = false;
	/**
	 * Set once a search has been started; exitMode clears it.
	 */
	private boolean mIsAdding = false;
	/**
	 * Sent as WlType in both the search requests and the add requests.
	 */
	private String mStrDevCtrlType = "TYP,ASK|0";
	private String mAddWifiLabel[];
	private PopupWindow mPopupMenu;
	private Button mBtnRefresh;
	private ListView mLvMenu;
	/**
	 * Receives every NetManage reply for this screen; once mIsActivityFinished is set, replies are
	 * logged and otherwise ignored.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (!mIsActivityFinished) 
			{
				switch (msg.what)
				{
				// Cancels the wait dialog so the user is not left waiting after the request gives
				// up.
				case 12287:	// network timeout
					if (m_dialogWait != null) {
						m_dialogWait.cancel();
					}
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
	
				case 41222:	// XML reply from the device
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null) {
						// Each NewDev message reports one device found by the search; the first
						// one also closes the wait dialog shown when the search started.
						if (stDocument.getLabel().equals("NewDev")) {
							if (m_dialogWait != null) {
								m_dialogWait.dismiss();
							}
							
							processNewDevMsg(stDocument);
							
						} else if (stDocument.getLabel().equals("DevSearch")) {
							HashMap<String, String> mapLabel = null;
							// An Err result of "00" counts as success; any other result shows a
							// failure toast, and success needs no UI.
							mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {

							} else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						} else if (stDocument.getLabel().equals("AddDev")) {
							if (m_dialogWait != null) {
								m_dialogWait.dismiss();
							}
							HashMap<String, String> mapLabel = null;
							mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
								
								// The added MAC is also kept in mListAddedDevMac, so that after a
								// refresh clears the rows, a re-reported device still shows as
								// added.
								if(mapLabel.containsKey("WlId") && XmlDevice.getLabelResult(mapLabel.get("WlId")) != null){
									String strMac = XmlDevice.getLabelResult(mapLabel.get("WlId"));
									markDeviceAdded(strMac);
									if(!mListAddedDevMac.contains(strMac)){
										mListAddedDevMac.add(strMac);
									}
								}
								
								// processAddWifiDev checks the Err result again itself before
								// registering the device.
								processAddWifiDev(mapLabel);
							} else {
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
	
	/**
	 * MACs added while this screen is open; a refresh does not clear this list.
	 */
	private List<String> mListAddedDevMac = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_module_list_para);
		mListDataView = (ListView) findViewById(R.id.lv_setting_system);
		mListData = new ArrayList<StructSmartDevice>();
		mListAddedDevMac = new ArrayList<String>();
		// Tapping a row reaches m_adapterSmartListener, which opens the add dialog for that row.
		m_adapter = new AdapterAddSmartDevice(MaSearchRfDevActivity.this,
				mListData, m_adapterSmartListener, R.array.DeviceIcon);
		mListDataView.setAdapter(m_adapter);
		strDeviceName = getResources().getStringArray(R.array.DeviceText);
		
		
		mBtnRefresh = (Button) findViewById(R.id.btn_save);
		// Clears the button's default look and text, so it acts as the icon that opens the
		// top-right popup menu.
		mBtnRefresh.setBackgroundResource(0);
		mBtnRefresh.setText("");
		mBtnRefresh.setBackgroundResource(R.xml.all_ctrl_selector);
		mBtnRefresh.setVisibility(View.VISIBLE);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtil.showRightTopMenu(mContext, mPopupMenu, mBtnRefresh);
			}
		});
		
		
		
		TextView tvHeadTitle = (TextView)findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.all_device_search));
			   
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before exitMode so that the stop reply and any later replies are ignored by
				// m_Handler.
				mIsActivityFinished = true;
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				exitMode();
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
		
		Intent intent = getIntent();
		mAreaNum = intent.getIntExtra("AREA_NUM", -1);
		if (mAreaNum == -1) {
			finish();
		}

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		mMapLabel = new HashMap<String, String>();
		// For example, area 3 gives "S32,0,0|3".
		mMapLabel.put("AreaNo", "S32,0,0|" + mAreaNum);
		mMapLabel.put("WlType", mStrDevCtrlType);
		mDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		mAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		mIsAdding = false;
		// Starts searching straight away; the wait dialog stays up until the first NewDev reply or
		// a timeout.
		if ((!mIsAdding) && mMapLabel != null) {
			mMapLabel.put("Status", "TYP,START|0");
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mMapLabel, mDevSearchLabel);
			m_dialogWait.show();
			mListData.clear();
			mIsAdding = true;
		}
		initPopupMenuWindow();
	}
	
	
	
	/**
	 * Builds a StructSmartDevice from a NewDev reply. A non-numeric DevType drops the device. A
	 * missing WlId leaves the MAC null, and such a device matches no row in addListViewDev, so it
	 * is always appended.
	 */
	private void processNewDevMsg(StructDocument stDocument) {
		HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
		if(hmData != null){
			StructSmartDevice stDevInfo = new StructSmartDevice();
			if (hmData.containsKey("DevType")) {
				int s32DevType = 0;
				try {
					s32DevType = Integer.parseInt(XmlDevice
							.getLabelResult(hmData.get("DevType")));
				} catch (NumberFormatException e) {
					return;
				}
				stDevInfo.setS32DevType(s32DevType);
				// The raw DevType value is kept so it can be sent back unchanged in the AddDev
				// request.
				stDevInfo.setXmlDevType(hmData.get("DevType"));
			}
			if (hmData.containsKey("WlId")) {
				if (XmlDevice.getLabelResult(hmData.get("WlId")) != null) {
					stDevInfo.setStrMacAddr(XmlDevice.getLabelResult(hmData.get("WlId")));
				}
			}
			
			if(stDevInfo.getStrMacAddr() != null && mListAddedDevMac.contains(stDevInfo.getStrMacAddr())){
				stDevInfo.setIsAdded(true);
			}
			addListViewDev(stDevInfo);
		}
	}
	
	/**
	 * Marks the first row whose MAC matches; if no row matches, the adapter is still refreshed.
	 */
	private void markDeviceAdded(String strMac){
		for(int i=0;i<mListData.size();i++){
			if(strMac.equals(mListData.get(i).getStrMacAddr())){
				mListData.get(i).setIsAdded(true);
				break;
			}
		}
		m_adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			mIsActivityFinished = true;
			if (m_dialogWait != null) {
				m_dialogWait.dismiss();
			}
			exitMode();
		}
		return false;
	}
	
	private void exitMode() {
		if (mMapLabel != null) {
			// The stop request carries the same AreaNo and WlType as the start request, because
			// mMapLabel is reused.
			mMapLabel.put("Status", "TYP,STOP|1");
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mMapLabel, mDevSearchLabel);
			mIsAdding = false;
		}
	}

	
	/**
	 * Builds a StructDevice from the DevNo, Type, Name, Status and AreaNo fields of the AddDev
	 * reply and hands it to SmartDeviceManage. A non-numeric value in any numeric field that is
	 * present returns without registering the device; absent fields keep the StructDevice
	 * defaults.
	 */
	private void processAddWifiDev(HashMap<String, String> mapLabel) {
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
			int s32DevNo = -1, s32DevType = -1, s32DevStatus = -1;
			String strName = null;
			StructDevice stDevice = new StructDevice();
			if (mapLabel.containsKey("DevNo")) {
				if (XmlDevice.getLabelResult(mapLabel.get("DevNo")) != null) {
					try {
						s32DevNo = Integer.parseInt(XmlDevice .getLabelResult(mapLabel.get("DevNo")));
						stDevice.setDevNo(s32DevNo);
					} catch (NumberFormatException e) {
						return;
					}
				}
			}
			if (mapLabel.containsKey("Type")) {
				try {
					s32DevType = Integer.parseInt(XmlDevice
							.getLabelResult(mapLabel.get("Type")));
					stDevice.setType(s32DevType);
				} catch (NumberFormatException e) {
					return;
				}
			}
			if (mapLabel.containsKey("Name")) {
				if (XmlDevice.getLabelResult(mapLabel.get("Name")) != null) {
					strName = XmlDevice.getLabelResult(mapLabel.get("Name"));
					stDevice.setName(strName);
				}
			}
			if (mapLabel.containsKey("Status")) {
				try {
					s32DevStatus = Integer.parseInt(XmlDevice
							.getLabelResult(mapLabel.get("Status")));
					stDevice.setStatus(s32DevStatus);
				} catch (NumberFormatException e) {
					return;
				}
			}

			if (mapLabel.containsKey("AreaNo")) {
				try {
					s32DevStatus = Integer.parseInt(XmlDevice
							.getLabelResult(mapLabel.get("AreaNo")));
					stDevice.setAreaNo(s32DevStatus);
				} catch (NumberFormatException e) {
					return;
				}
			}
			SmartDeviceManage.getSingleton().addDev(stDevice);
		}
	}
	
	/**
	 * Skips the device if a row already has the same non-null MAC. For example, with rows A and B,
	 * a second A is not added. The adapter is notified either way.
	 */
	public void addListViewDev(StructSmartDevice stDeviceToAdd) {
		boolean isAdd = true;
		for (int i = 0; i < mListData.size(); i++) {
			StructSmartDevice stDevice = mListData.get(i);
			if (stDevice.getStrMacAddr() != null && stDevice.getStrMacAddr().equals(stDeviceToAdd.getStrMacAddr())) {
				isAdd = false;
				break;
			}
		}
		if (isAdd) {
			mListData.add(stDeviceToAdd);
		}
		m_adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onStop() {
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}
	
	
	/**
	 * The index is a row position; the bounds check ignores taps that refer to rows removed by a
	 * refresh.
	 */
	CallBackListener m_adapterSmartListener = new CallBackListener() {
		@Override
		public void onVideoCallBack(int index, int cmd,
				String arg) {
			if (index < mListData.size()) {
				dialogAddDevice(index);
			}
		}
	};
	
	/**
	 * Builds the top-right menu: position 0 refreshes the search and position 1 moves to
	 * MaAddOtherDevActivity. The menu is a third of the screen width, so 360 px on a 1080 px
	 * display.
	 */
	private void initPopupMenuWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_edit_area, null);
		mLvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);

		SimpleAdapter adapter = new SimpleAdapter(mContext,
				getPopupWindowData(), R.layout.item_right_top_menu,
				new String[] { "text" }, new int[] { R.id.tv_name });
		mLvMenu.setAdapter(adapter);
		mLvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopupMenu.dismiss();
				switch (position) {
				case 0:
					if (mMapLabel != null) {
						// Restarts the search with the START status and empties the rows;
						// mListAddedDevMac is kept, so re-reported devices come back already
						// marked as added.
						mMapLabel.put("Status", "TYP,START|0");
						NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mMapLabel, mDevSearchLabel);
						m_dialogWait.show();
						mListData.clear();
						m_adapter.notifyDataSetChanged();
						
					}
					break;
					
				case 1:
					Intent intentTo = new Intent();
					intentTo.putExtra("AREA_NUM", mAreaNum);
					intentTo.setClass(mContext, MaAddOtherDevActivity.class);
					// Stops the search and blocks further replies before opening the other add
					// screen with the same area number.
					mIsActivityFinished = true;
					exitMode();
					startActivity(intentTo);
					finish();
					break;

				default:
					break;
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels / 3;
		mPopupMenu = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupMenu.setFocusable(true);
	    mPopupMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED,  
	                    View.MeasureSpec.UNSPECIFIED);
	    LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);
	    mPopupMenu.update();
	    mPopupMenu.setOutsideTouchable(true);
	    mPopupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}
	
	
	private List<Map<String, String>> getPopupWindowData() {
	    String[] strArray = new String[] {
	    		getString(R.string.all_refresh), 
	    		getString(R.string.all_add_device)
	    };
	    List<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
	    Map<String, String> map = new HashMap<String, String>();
	    for (int i = 0; i < strArray.length; i++) {
	        map = new HashMap<String, String>();
	        map.put("text", strArray[i]);
	        arrayList.add(map);
	    }
	    return arrayList;
	}
	
	
    /**
     * Shows a dialog for naming the device in the given row. The address field shows the row's MAC
     * and cannot be edited when the MAC is known, and the autocode section is hidden.
     */
    private void dialogAddDevice(final int index){
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		View dialogDevice = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
		final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
		EditText deviceAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
		LinearLayout layout = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
		layout.setVisibility(View.GONE);
		
		mStrDevAddr = mListData.get(index).getStrMacAddr();
		if (mStrDevAddr != null) {
			deviceAddr.setText(mStrDevAddr);
			deviceAddr.setFocusable(false);
			deviceAddr.setFocusableInTouchMode(false);
			deviceAddr.setEnabled(false);
		}
		
		// The name falls back to "Wireless", but whenever the type number is below the DeviceText
		// length, that array entry replaces it; for example, type 2 uses strDeviceName[2].
		String strName = mListData.get(index).getStrDefName();
		if(strName == null){
			strName = "Wireless";
		}
		
		if(mListData.get(index).getS32DevType() < strDeviceName.length){
			strName = strDeviceName[mListData.get(index).getS32DevType()];
		}
		editDevice.setText(strName);
		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				String strName = editDevice.getText().toString().trim();
				// An empty name after trimming sends nothing, and the dialog is already closed by
				// then.
				if (strName != null && !strName.equals("")) {
					HashMap<String, String> mapLabel = new HashMap<String, String>();
					mapLabel.put("WlType", mStrDevCtrlType);
					mapLabel.put("DevType", mListData.get(index).getXmlDevType());
					// The name is prefixed with its length in bytes in the default charset, so
					// "Lamp" becomes "STR,4|Lamp".
					mapLabel.put("Name", "STR"+","+strName.getBytes().length+"|"+strName);

					int addrLen = 0;
					try {
						if (mListData.get(index).getStrMacAddr() != null) {
							// The WlId length counts the MAC's UTF-8 bytes; when the MAC is null,
							// WlId is left out of the request.
							addrLen = mListData.get(index).getStrMacAddr().getBytes("UTF-8").length;
						}
						int nameLen = strName.getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
					}

					if (mListData.get(index).getStrMacAddr() != null) {
						mapLabel.put("WlId", "STR"+","+addrLen+"|"+mListData.get(index).getStrMacAddr());
					}
					mapLabel.put("AreaNo", "S32,0,255|" + mAreaNum);

					// The reply comes back to m_Handler as an AddDev document, which marks the row
					// and registers the device.
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddDev",mapLabel, mAddDeviceLabel);

					if (m_dialogWait != null) {
						m_dialogWait.show();
					}
				}
			}
		});
		
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	
}
