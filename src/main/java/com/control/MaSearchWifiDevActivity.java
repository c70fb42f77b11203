/*
 * Searches for WiFi devices in one area and lets the user add one. onCreate reads AREA_NUM and
 * sends a DevSearch START request through NetManage, with m_Handler as the reply target. Replies
 * arrive as message 41222 carrying a StructDocument. NewDev documents become list rows through
 * processNewDevMsg and addListViewDev. Tapping a row opens dialogAddDevice, which sends AddDev; a
 * successful reply marks the row added, remembers its MAC and stores a StructDevice through
 * SmartDeviceManage. The back button and back key send DevSearch STOP through exitMode, and
 * mIsDestroy makes the handler ignore replies that arrive after onDestroy.
 */
package com.control;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSearchWifiDevActivity extends MaBaseActivity{

	private final String                         TAG = "smart_" + getClass().getSimpleName();
	
    /**
     * Set only in onDestroy; m_Handler checks it first so replies that arrive after destruction
     * are dropped.
     */
    private boolean                              mIsDestroy     = false;
	
    /**
     * Label names passed with mMapLabel to every DevSearch request (start, refresh and stop).
     */
    private String[]                             mDevSearchLabel;
    private String[]                             mAddDeviceLabel;

	private ListView             	             mListDataView;  		
	/**
	 * Shared with m_adapter, so every change must be followed by notifyDataSetChanged before the
	 * list reflects it.
	 */
	private List<StructSmartDevice>	             mListData;	
	
	private AdapterAddSmartDevice	             m_adapter;
	private Button                               mBtnRefresh;                             // 刷新
	/**
	 * Set true after the first search request and false in exitMode; it is only read in onCreate.
	 */
	private boolean 		                     mIsAdding      = false;	
	/**
	 * One map is reused for start, refresh and stop requests; only its "Status" entry is
	 * overwritten between them, and AreaNo and WlType stay fixed.
	 */
	private HashMap<String, String>              mMapLabel;
	private LoadingDialog			             m_dialogWait;
	/**
	 * Stays -1 when the intent carries no AREA_NUM, which makes onCreate call finish.
	 */
	private int                                  mAreaNum;
	/**
	 * Holds the MAC of each device this screen added successfully, so rows found by a later
	 * refresh are shown as already added.
	 */
	private List<String>                         mListAddedDevMac;                 // 已添加的设备MAC
	/**
	 * Indexed by a device's numeric type to get the default name offered in the add dialog.
	 */
	private String[]                             strDeviceName;    // 获取数字对应的String类型
	/**
	 * Holds the MAC of the row whose add dialog was opened most recently.
	 */
	private String 						         mStrDevAddr;
	/**
	 * The refresh listener is registered before m_dialogWait and mMapLabel exist, so its null
	 * check on mMapLabel guards against a click before setup finishes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.activity_module_list_para);
		
		mListDataView    = (ListView)findViewById(R.id.lv_setting_system);
		mListData        = new ArrayList<StructSmartDevice>();	
        mListAddedDevMac = new ArrayList<String>();

		// Smart Adapter
		m_adapter = new AdapterAddSmartDevice(this, mListData, m_adapterSmartListener, R.array.DeviceIcon);
		// 为ListView绑定适配器		
		mListDataView.setAdapter(m_adapter);
		strDeviceName = this.getResources().getStringArray(R.array.DeviceText);
		
		mBtnRefresh = (Button)findViewById(R.id.btn_save);	
		mBtnRefresh.setBackgroundResource(0);
		mBtnRefresh.setText("");
		mBtnRefresh.setBackgroundResource(R.drawable.area_refresh);
		mBtnRefresh.setVisibility(View.VISIBLE);	
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(mMapLabel != null)
				{
					// Sends the same START request as onCreate, reusing the shared label map.
					mMapLabel.put("Status", "TYP,START|0");	
					// 请求搜索设备
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home","DevSearch", mMapLabel, mDevSearchLabel);		
					m_dialogWait.show();	
					
					// Clearing the rows lets the new search rebuild the list from fresh NewDev
					// replies without keeping stale entries.
					mListData.clear();
					m_adapter.notifyDataSetChanged();
				}					
			}
		});
		
		TextView tvHeadTitle = ((TextView)MaSearchWifiDevActivity.this.findViewById(R.id.tv_title));
		tvHeadTitle.setText(getString(R.string.device_scan_wifi_device));
		
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Dismisses the wait dialog, sends STOP through exitMode, then finishes with a
				// slide animation.
				if(m_dialogWait != null)
				{
					m_dialogWait.dismiss();
				}
				
				exitMode();	
				
				MaSearchWifiDevActivity.this.finish();	    		
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}			
		});
		
		mAreaNum = getIntent().getIntExtra("AREA_NUM", -1);
		if (mAreaNum == -1) finish();
				
		// 初始化等待对话框
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(this.getString(R.string.all_please_wait));	
		
		// HashMap存放相关标签参数
		mMapLabel = new HashMap<String, String>();
		// Each label value is a type header, a "|" and the value; for area 3 this gives
		// "S32,0,0|3".
		mMapLabel.put("AreaNo", "S32,0,0|" + mAreaNum);
		mMapLabel.put("WlType", "TYP,WIFI|2");
		mDevSearchLabel = this.getResources().getStringArray(R.array.DevSearchLabel);
		mAddDeviceLabel = this.getResources().getStringArray(R.array.AddDevLabel);
		
		mIsAdding = false;
		
		// mIsAdding was set false just above, so this block runs on every create and starts the
		// initial search.
		if(mIsAdding == false)
		{
			if(mMapLabel != null)
			{
				mMapLabel.put("Status", "TYP,START|0");	
				// 请求搜索设备
				NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home","DevSearch", mMapLabel, mDevSearchLabel);		
				m_dialogWait.show();	
				
				mListData.clear();
				
				mIsAdding = true;
			}
		}			
		mIsDestroy = false;
	}
	
	@SuppressWarnings("deprecation")
	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if(mIsDestroy) return false;
			switch (msg.what)
			{
				case 12287: { // 网络超时
					if(m_dialogWait != null)
					{
						m_dialogWait.cancel();	
					}
					UiUtil.showToastTips(R.string.all_network_timeout);	
					break;
				}
					
				case 41222: { // 请求公共命令完成
					if(m_dialogWait!= null)
					{
						m_dialogWait.dismiss();
					}
					
					// The document label decides which reply this is: NewDev adds a row, DevSearch
					// only reports failure, and AddDev completes an add.
					StructDocument stDocument = (StructDocument)msg.obj;
					if(stDocument.getLabel() != null)
					{
						if(stDocument.getLabel().equals("NewDev"))
						{
							processNewDevMsg(stDocument);
						}
						else if(stDocument.getLabel().equals("DevSearch"))
						{
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// An Err result of "00" is the success code; a successful DevSearch
							// reply needs no action because results arrive later as NewDev
							// documents.
							if(XmlDevice.getLabelResult(mapLabel.get("Err"))!= null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
							{

								
							}
							else
							{
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
						else if (stDocument.getLabel().equals("AddDev")) {
							
		                    // On success, the row is marked and the MAC recorded before
		                    // processAddWifiDev runs; processAddWifiDev still runs when the reply
		                    // has no Mac label.
		                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
		                    if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
		                            && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		                    {
		                        // 添加 WiFi 设备成功
		                        if (mapLabel.containsKey("Mac") && XmlDevice.getLabelResult(mapLabel.get("Mac")) != null)
		                        {
		                            String strMac = XmlDevice.getLabelResult(mapLabel.get("Mac"));
		                            
		                            // 更改界面为已添加
		                            markDeviceAdded(strMac);
		                            
		                            // 向添加列表添加此项
		                            if (!mListAddedDevMac.contains(strMac))
		                            {
		                            	mListAddedDevMac.add(strMac);
		                            }
		                        }
		                        
		                        processAddWifiDev(mapLabel);
		                    }
		                    else 
		                    {
		                        // 失败提示
		                        UiUtil.showToastTips(R.string.all_ctrl_fail);
		                    }
		                }							
						break;
					}
					break;
				}
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;					
			}
			return false;
		}			
	});
	
	 // 更新Wifi状态为已添加
    @SuppressWarnings("deprecation")
    private void markDeviceAdded(String strMac)
    {
        // Marks only the first row with a matching MAC, and refreshes the adapter even when
        // nothing matched.
        for (int i = 0; i < mListData.size(); i++)
        {
            if (strMac.equals(mListData.get(i).getStrMacAddr()))
            {
                mListData.get(i).setIsAdded(true);
                break;
            }
        }
        m_adapter.notifyDataSetChanged();
    }
	
	/**
	 * s32Index is the tapped row's position; only the upper bound is checked, and s32Cmd and
	 * strArg are ignored.
	 */
	CallBackListener   m_adapterSmartListener = new CallBackListener(){ //实现数据交换
		@Override
		public void onVideoCallBack(int s32Index, int s32Cmd, String strArg) {
			if(s32Index < mListData.size())
			{
		         dialogAddDevice(s32Index);
			}
			
		}		
	};
	  
    // 标记已销毁，Handler 不再处理消息
	protected void onDestroy() {
		mIsDestroy = true;
		super.onDestroy();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		super.onKeyDown(keyCode, event);
		// A repeat count of 0 sends STOP once per press rather than on each auto-repeat of a held
		// key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(m_dialogWait != null)
			{
				m_dialogWait.dismiss();
			}			 
			exitMode();			
        }

		return false;
	}
	
	private void exitMode()
	{
		/// 退出搜索设备状态
		if(mMapLabel != null)
		{
			// The STOP reply is also sent to m_Handler and is handled as a DevSearch document
			// unless the activity is already destroyed.
			mMapLabel.put("Status", "TYP,STOP|1");	
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mMapLabel, mDevSearchLabel);
			mIsAdding = false;
		}
	}
	//添加wifi设备的标签
	private void processAddWifiDev(HashMap<String, String> mapLabel)
	{
		if(m_dialogWait!= null)
		{
			m_dialogWait.dismiss();
		}
		if(XmlDevice.getLabelResult(mapLabel.get("Err"))!= null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		{
			// 写入数据库		            
            StructDevice stDevice = new StructDevice();
            if (mapLabel.containsKey("DevNo"))
            {
                if (XmlDevice.getLabelResult(mapLabel.get("DevNo")) != null)
                {
                    try
                    {
                        int s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
                        stDevice.setDevNo(s32DevNo);
                    }
                    catch (NumberFormatException e)
                    {
                        return;
                    }
                }
            }
                      

            // Unlike DevNo, Type has no null check, but a null result makes Integer.parseInt throw
            // NumberFormatException, so the catch below still ends the method.
            if (mapLabel.containsKey("Type"))
            {
                try
                {
                    int s32DevType = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Type")));
                    stDevice.setType(s32DevType);
                }
                catch (NumberFormatException e)
                {
                    return;
                }
            } 

            if (mapLabel.containsKey("Name"))
            {
                if (XmlDevice.getLabelResult(mapLabel.get("Name")) != null)
                {
                    stDevice.setName(XmlDevice.getLabelResult(mapLabel.get("Name")));
                }
            }
            
            if (mapLabel.containsKey("Status"))
            {
                try
                {
                    int s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Status")));
                    stDevice.setStatus(s32DevStatus);
                }
                catch (NumberFormatException e)
                {
                    return;
                }
            }
            
            // The parsed area number is stored with setAreaNo even though the local variable is
            // named s32DevStatus.
            if (mapLabel.containsKey("AreaNo"))
            {
                try
                {
                    int s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("AreaNo")));
                    stDevice.setAreaNo(s32DevStatus);
                }
                catch (NumberFormatException e)
                {
                	 return;
                }
            }
             
            // Reached only when every present numeric label parsed.
            SmartDeviceManage.getSingleton().addDev(stDevice);
		}
    
		
	}
	
	
	/**
	 * Appends the device unless a listed row has the same non-null MAC. A device with a null MAC
	 * is therefore always appended, because equals(null) is false.
	 */
	public	void addListViewDev(StructSmartDevice stDeviceToAdd)
	{	
		boolean isAdd = true;
		for(int i = 0; i  < mListData.size(); i ++)
		{
			StructSmartDevice stDevice = mListData.get(i);
			if(stDevice.getStrMacAddr() != null && stDevice.getStrMacAddr().equals(stDeviceToAdd.getStrMacAddr()))
			{
				isAdd = false;
				break;
			}			
		}

		if(isAdd)
		{
			mListData.add(stDeviceToAdd);	
		}
		m_adapter.notifyDataSetChanged();
	}	
	
	@Override
	protected void onStop() {		
		if(m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		
		super.onStop();
	}
	
	/**
	 * Turns a NewDev reply into a row. The numeric DevType is kept for name lookup and the raw
	 * labeled DevType string is kept for reuse in the AddDev request. A non-numeric DevType drops
	 * the device.
	 */
	private void processNewDevMsg(StructDocument stDocument)
	{
	    HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
        if (hmData != null)
        {
        	StructSmartDevice stDevInfo = new StructSmartDevice();
            if (hmData.containsKey("DevType"))
            {
                int s32DevType = 0;
                
                try
                {
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevType")));
                }
                catch (NumberFormatException e)
                {
                    return;
                }
                
                stDevInfo.setS32DevType(s32DevType);
                stDevInfo.setXmlDevType(hmData.get("DevType"));
            }
            
            if (hmData.containsKey("Mac"))
            {
                // 去除标签头
                stDevInfo.setStrMacAddr(XmlDevice.getLabelResult(hmData.get("Mac")));
            }
            
            // 更新是否已添加
            if (stDevInfo.getStrMacAddr() != null && mListAddedDevMac.contains(stDevInfo.getStrMacAddr()))
            {
                stDevInfo.setIsAdded(true);
            }
            
            addListViewDev(stDevInfo);
        }
	}
	
	// 添加设备
	private void dialogAddDevice(final int index){
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);	
		 View dialogDevice = LayoutInflater.from(MaSearchWifiDevActivity.this)
		            .inflate(R.layout.dialog_device, null);
		            
		 final EditText editDevice = (EditText) dialogDevice
		            .findViewById(R.id.edt_deviceName);
		 final EditText deviceAddr = (EditText) dialogDevice
		 		.findViewById(R.id.edt_deviceAddr);
		 // 隐藏验证码布局
		 LinearLayout autoCodeLayout = (LinearLayout) dialogDevice.findViewById(R.id.layout_autocode);
		 autoCodeLayout.setVisibility(View.GONE);
		 
		 // 不可编辑
		 mStrDevAddr = mListData.get(index).getStrMacAddr();
		 if (mStrDevAddr != null) 
		 {
			 deviceAddr.setText(mStrDevAddr);		 
			 deviceAddr.setFocusable(false);
			 deviceAddr.setFocusableInTouchMode(false);
			 deviceAddr.setEnabled(false);
		 }
		 
		 // The name defaults to the row's default name or "WifiDev", but a type inside the
		 // DeviceText range overrides it; type 2 with five names gives strDeviceName[2].
		 String strName = mListData.get(index).getStrDefName() != null ? mListData.get(index).getStrDefName() : "WifiDev";
		 if (mListData.get(index).getS32DevType() < strDeviceName.length)
		 {
	         strName = strDeviceName[mListData.get(index).getS32DevType()];
		 }
		 editDevice.setText(strName);
		 
		 builder.setTitle(R.string.all_input);
		 builder
		            .setView(dialogDevice)
		            .setPositiveButton(R.string.all_decided,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,
		                                int whichButton) {
		                        	dialog.cancel();
		                        	// Trimmed before the check, so an all-space name ends the
		                        	// click with no request, after the dialog has already closed.
		                        	String strName = editDevice.getText().toString().trim();
	
		                        	if(strName == null || strName.equals(""))
		                        	{
		                        		return;
		                        	}
		                        	else
		                        	{
		                        		HashMap<String, String> mapLabel = new HashMap<String, String>();
		                        		mapLabel.put("WlType", "TYP,WIFI|2");
		                                mapLabel.put("DevType", mListData.get(index).getXmlDevType());
		                                // The length in the header counts bytes in the platform
		                                // default charset, so "Lamp" gives "STR,4|Lamp" and
		                                // multibyte characters add more than one each.
		                                mapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
		                                if (mListData.get(index).getStrMacAddr() != null)
		                                {
		                                    mapLabel.put("Mac", "MAC,17|" + mListData.get(index).getStrMacAddr());
		                                }		
		                                // 添加地区号
		                                mapLabel.put("AreaNo", "S32,0," + 255 + "|" + mAreaNum);
		                                
		                                // The reply returns to m_Handler as an AddDev document,
		                                // which dismisses the wait dialog shown next.
		                                NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddDev", mapLabel, mAddDeviceLabel);
		                                if (m_dialogWait != null) {                                   
		                                	m_dialogWait.show();
		                                }		
		                        	}
		                        }
		                    })
		            .setNegativeButton(R.string.all_cancel,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog,
		                                int whichButton) {
		                        	dialog.cancel();
		                        }
		                    });
		 builder.create().show();
	}

}
