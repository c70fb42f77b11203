/*
 * Screen that runs a Zigbee device search for one area and lets the user add the devices it finds.
 * Tapping the config layout sends a DevSearch start or stop request through NetManage, and replies
 * come back to m_Handler as message 41222 carrying a StructDocument labelled NewDev, DevSearch or
 * AddDev. NewDev replies become StructSmartDevice rows, merged by Zigbee address into the list the
 * adapter shows. Tapping a row opens a naming dialog that sends AddDev; a successful reply marks
 * the row added and registers a StructDevice with SmartDeviceManage. Leaving through the back
 * button or key sends a search stop and a ClearDevSearch request.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class MaSearchZigbeeDevActivity extends MaBaseActivity 
{
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private ListView m_listView;
	/**
	 * Shared with the adapter: methods here change this list in place and then call
	 * notifyDataSetChanged so the rows redraw.
	 */
	private List<StructSmartDevice> mListData;
	private AdapterAddSmartDevice mAdapter;
	/**
	 * True while a search is running; the click handler flips it after sending the request, and
	 * the handler reads it when the reply arrives.
	 */
	private boolean mIsAdding = false;
	private boolean mIsDestroy = false;
	private int mAreaNum;
	private Button mBtnOperate;
	private Animation mScanAnim;
	private View mStartConfingAnimView;
	private TextView mTvStart;
	private RadiationView rv = null;
	/**
	 * Labels for every DevSearch request: AreaNo and WlType are fixed in onCreate, and Status is
	 * overwritten before each start or stop request.
	 */
	private HashMap<String, String> mMapLabel;
	private String[] mDevSearchLabel;
	private String [] mAddDeviceLabel;
	private Timer m_timer;
	private String []strDeviceName;
	private String mStrDevAddr;
	/**
	 * Addresses seen in NewDev replies.
	 */
	private Set<String> mDevAddrSets = new HashSet<String>();
	
	private LoadingDialog m_dialogWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.activity_dev_add_zigbee);
		m_listView = (ListView)this.findViewById(R.id.lv_setting_system);
		ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);
		mListData = new ArrayList<StructSmartDevice>();
		// Row taps from the adapter reach m_adapterSmartListener.
		mAdapter = new AdapterAddSmartDevice(this , mListData, m_adapterSmartListener, R.array.DeviceIcon);
		m_listView.setAdapter(mAdapter);
		// A missing extra gives -1 and finishes the activity, but finish() returns, so the rest of
		// onCreate still runs.
		mAreaNum = this.getIntent().getIntExtra("AREA_NUM", -1);
		if(mAreaNum == -1)
			this.finish();
		ViewUtil.setViewListener(this, R.id.layout_config, m_clickListener);
		loadAnim();
		mTvStart = (TextView)findViewById(R.id.tv_start);
		mIsAdding = false;
		mMapLabel = new HashMap<String, String>();
		// Values take the form "TYPE,params|value"; with area 3 this gives "S32,0,0|3".
		mMapLabel.put("AreaNo", "S32,0,0|" + mAreaNum);
		mMapLabel.put("WlType", "TYP,ZIGBEE|1");
		mDevSearchLabel = this.getResources().getStringArray(R.array.DevSearchLabel);
		mAddDeviceLabel = this.getResources().getStringArray(R.array.AddDevLabel);
		strDeviceName = this.getResources().getStringArray(R.array.DeviceText);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	/**
	 * Receives every NetManage reply for this screen; returning false lets Handler's own
	 * handleMessage run as well.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) 
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			// Set by the back button before finish, so replies that arrive late are dropped.
			if(mIsActivityFinished)
				return false;
			switch (msg.what)
			{
				// 41222 is the only id acted on; its obj must be a StructDocument.
				case 41222:
				{
					StructDocument stDocument = (StructDocument) msg.obj;
					if(stDocument.getLabel() != null)
					{
						if(stDocument.getLabel().equals("NewDev"))
						{
							processNewDevMsgEx(stDocument);
						}
						else if(stDocument.getLabel().equals("DevSearch"))
						{
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// An Err result of "00" counts as success; anything else, including a
							// missing Err, counts as failure.
							if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
							{
								// mIsAdding was flipped when the request went out, so a START
								// reply finds it true and a STOP reply finds it false; only a
								// successful start shows this tip.
								if(mIsAdding)
								{
									UiUtil.showToastTips(R.string.tips_start_zigbee_config);
								}
							}
							else
							{
								UiUtil.showToastTips(R.string.all_ctrl_fail);
								// On failure the radiation animation stops; the text and mIsAdding
								// keep their values.
								rv.stopRadiate();
							}
						}
						else if(stDocument.getLabel().equals("AddDev"))
						{
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
							{
								// Marks the list row first, then registers the device below.
								if(mapLabel.containsKey("ZgbAddr") && XmlDevice.getLabelResult(mapLabel.get("ZgbAddr")) != null)
								{
									String strMac = XmlDevice.getLabelResult(mapLabel.get("ZgbAddr"));
									if(strMac!= null && !strMac.equals(""))
									{
										markDeviceAdded(strMac);
									}									
								}
								
								processAddZgbDev(mapLabel);
								
							}
							else
							{
								if(m_dialogWait != null)
								{
									m_dialogWait.dismiss();
								}
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
					}
				}
					break;
				default:
					break;
			}
			return false;
		}
	});
	
	/**
	 * Dismisses the wait dialog, then copies DevNo, Type, Name, Status and AreaNo from the reply
	 * into a new StructDevice. A numeric label that fails to parse returns without registering
	 * anything. Integer.parseInt(null) also throws NumberFormatException, so a present label with
	 * no result aborts too. Labels that are absent are skipped and leave the StructDevice defaults
	 * in place.
	 */
	private void processAddZgbDev(HashMap<String, String> mapLabel)
	{
		/*******关闭等待对话框*********/
		if(m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		{
			/*********创建新的设备对象***********/
			StructDevice stDevice = new StructDevice();
			int s32DevType, s32DevStatus, s32DevNo;
			if(mapLabel.containsKey("DevNo") && XmlDevice.getLabelResult(mapLabel.get("DevNo")) != null)
			{
				try
				{
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
					stDevice.setDevNo(s32DevNo);
				}
				catch(NumberFormatException nfe)
				{
					return;
				}
			}
			if(mapLabel.containsKey("Type"))
			{
				try
				{
					s32DevType = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Type")));
					stDevice.setType(s32DevType);
				}
				catch(NumberFormatException nfe)
				{
					return;
				}
			}
			
			if(mapLabel.containsKey("Name") && XmlDevice.getLabelResult(mapLabel.get("Name")) != null)
			{
				stDevice.setName(XmlDevice.getLabelResult(mapLabel.get("Name")));
			}
			if(mapLabel.containsKey("Status"))
			{
				try
				{
					s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("Status")));
					stDevice.setStatus(s32DevStatus);
				}
				catch(NumberFormatException nfe)
				{
					return;
				}
			}
            if(mapLabel.containsKey("AreaNo"))
            {
                try
                {
                    // Reuses the status variable to hold the parsed area number.
                    s32DevStatus = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("AreaNo")));
                    stDevice.setAreaNo(s32DevStatus);
                }
                catch(NumberFormatException nfe)
                {
                    return;
                }
            }
			SmartDeviceManage.getSingleton().addDev(stDevice);
		}
	}
	
	/**
	 * Sets the added flag on the first row whose address matches strMac; the view refreshes only
	 * when a row is found.
	 */
	private void markDeviceAdded(String strMac)
	{
		for(int i = 0;i < mListData.size();i++)
		{
			if(mListData.get(i).getStrMacAddr().equals(strMac))
			{
				mListData.get(i).setIsAdded(true);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Builds a row from a NewDev reply. An unparseable DevType discards the whole reply. The raw
	 * DevType label is kept as well, because dialogAddDevice sends it back unchanged in AddDev.
	 */
	private void processNewDevMsgEx(StructDocument stDocument)
	{
		HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
		if (hmData != null)
        {
            StructSmartDevice stDevInfo = new StructSmartDevice();
			if(hmData.containsKey("DevType"))
            {
            	int  s32DevType;
                try
                {
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevType")));
                }
                catch (NumberFormatException nfe)
                {
                    return;
                }
                stDevInfo.setS32DevType(s32DevType);
                stDevInfo.setXmlDevType(hmData.get("DevType"));
            }
			if(hmData.containsKey("ZgbAddr"))
			{
				stDevInfo.setStrMacAddr(XmlDevice.getLabelResult(hmData.get("ZgbAddr")));
			}
			// Only replies that carry a Zigbee address reach the list; without one the row could
			// not be matched later in addListViewDev or markDeviceAdded.
			if(stDevInfo.getStrMacAddr() != null)
			{
				if(!mDevAddrSets.contains(stDevInfo.getStrMacAddr()))
				{
					mDevAddrSets.add(stDevInfo.getStrMacAddr());
				}
				addListViewDev(stDevInfo);
			}
        }
	}
	
	/**
	 * Variant that keys rows by DevNo rather than address and also reads the default name; when
	 * DevNo is absent the row keeps its default number.
	 */
	private void processNewDevMsg(StructDocument stDocument)
	{
		HashMap<String, String> hmData = XmlDevice.parseThird(stDocument.getDocument());
		if (hmData != null)
        {
			int devNum;
            StructSmartDevice stDevInfo = new StructSmartDevice();
			if(hmData.containsKey("DevType"))
            {
            	int  s32DevType;
                try
                {
                    s32DevType = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevType")));
                }
                catch (NumberFormatException nfe)
                {
                    return;
                }
                stDevInfo.setS32DevType(s32DevType);
            }
			if(hmData.containsKey("DevNo"))
			{
				try
				{
					devNum = Integer.parseInt(XmlDevice.getLabelResult(hmData.get("DevNo")));
				}
				catch(NumberFormatException nfe)
				{
					return;
				}
				stDevInfo.setDevNum(devNum);	
			}
			if (hmData.containsKey("Name"))
            {
                stDevInfo.setStrDefName(XmlDevice.getLabelResult(hmData.get("Name")));
            } 
			
            updateDevDataList(stDevInfo);
        }
	}
	
	/**
	 * Merges by address so a repeated NewDev refreshes a row in place instead of duplicating it.
	 * With rows [A, B], a new B replaces index 1 and the size stays 2; a new C is appended as
	 * index 2.
	 */
	public void addListViewDev(StructSmartDevice stDeviceToAdd)
	{
		/*****判断是否已经存在此设备****/
		boolean isAdd = true;
		for(int i = 0;i < mListData.size();i++)
		{
			StructSmartDevice stDevice = mListData.get(i);
			if(stDevice.getStrMacAddr().equals(stDeviceToAdd.getStrMacAddr()))
			{
				mListData.set(i, stDeviceToAdd);
				isAdd= false;
				break;
			}
		}
		if(isAdd)
			mListData.add(stDeviceToAdd);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same merge as addListViewDev, but compares integer device numbers; the adapter is notified
	 * even when the list is null.
	 */
	private void updateDevDataList(StructSmartDevice stDevInfo)
	{
		//**判断是否已经存在
		if (null != mListData)
        {
			boolean isAdd = true;
            for (int i = 0; i < mListData.size(); i++)
            {
                StructSmartDevice stDev = mListData.get(i);
                if (stDev.getDevNum() == stDevInfo.getDevNum())
                {
                	mListData.set(i, stDevInfo);
                	isAdd = false;
                	break;
                }
            }
            if(isAdd)
            	mListData.add(stDevInfo);
        }
        mAdapter.notifyDataSetChanged();
	}

	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					exitMode();
					// Raised before finish so m_Handler ignores any replies still pending.
					mIsActivityFinished = true;
					finish();
					MaSearchZigbeeDevActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
					break;

				// Toggles the search: a running search is sent Status STOP|1, and an idle one is
				// sent START|0, with the button text changed to match.
				case R.id.layout_config:
				{
					if (mIsAdding)
					{
						rv.stopRadiate();
						if (mIsAdding && mMapLabel != null)
						{
							mMapLabel.put("Status", "TYP,STOP|1");
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mMapLabel, mDevSearchLabel);
							mTvStart.setText(MaSearchZigbeeDevActivity.this.getString(R.string.all_start));
						}
					}
					else
					{
						rv.startRadiate();
						if (mMapLabel != null)
						{
							mMapLabel.put("Status", "TYP,START|0");
							NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mMapLabel, mDevSearchLabel);
							mTvStart.setText(MaSearchZigbeeDevActivity.this.getString(R.string.all_stop));
						}
					}
					// Flipped after the request is sent; the DevSearch reply reads the new value.
					mIsAdding = !mIsAdding;
				}
					break;
				default:break;
			}
		}
	};
	
	/**
	 * Row taps from the adapter: the index is checked against the current list size before the
	 * dialog opens, and s32Cmd and strArg are not used.
	 */
	CallBackListener m_adapterSmartListener = new CallBackListener()
    {
        @Override
        public void onVideoCallBack(final int s32Index, int s32Cmd, String strArg)
        {
            if (s32Index < mListData.size())
            {
                dialogAddDevice(s32Index);
            }
        }
    };
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		super.onKeyDown(keyCode, event);
		// Only the first key-down event of a press calls exitMode, so holding the key does not
		// resend the stop requests.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			exitMode();
		}
		// Returns false whatever super.onKeyDown returned.
		return false;
	}

	/**
	 * Sends a search stop, then ClearDevSearch for Zigbee. Both replies reach m_Handler: the
	 * DevSearch reply finds mIsAdding false and shows no tip, and the handler has no branch for
	 * ClearDevSearch.
	 */
	private void exitMode() 
	{
		if(mMapLabel != null)
		{
			mMapLabel.put("Status", "TYP,STOP|1");
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "DevSearch", mMapLabel, mDevSearchLabel);
			mIsAdding = false;
			HashMap<String, String> mLabel = new HashMap<String, String>();
			mLabel.put("WlType", "TYP,ZIGBEE|1");
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "ClearDevSearch", mLabel, new String[]
			{ "WlType" });
		}
	}
	
	/**
	 * Sets up the radiation view that the config toggle starts and stops.
	 */
	private void loadAnim() {
		rv = (RadiationView) this.findViewById(R.id.rv);
		rv.setMinRadius(80);
		rv.setSpeed(5);
		mScanAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_circle_anim);
	}
	
	private void dialogAddDevice(int index) 
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(MaSearchZigbeeDevActivity.this);
		LayoutInflater inflater = LayoutInflater.from(MaSearchZigbeeDevActivity.this);
		final View dialogDevice = inflater.inflate(R.layout.dialog_device, null);
		final EditText editDevice = (EditText) dialogDevice.findViewById(R.id.edt_deviceName);
		EditText deviceAddr = (EditText) dialogDevice.findViewById(R.id.edt_deviceAddr);
		LinearLayout mAutoiCodeLayout = (LinearLayout)dialogDevice.findViewById(R.id.layout_autocode);
		mAutoiCodeLayout.setVisibility(View.GONE);
		// Keeps the selected row's address in a field; the field holds the row most recently
		// tapped.
		mStrDevAddr = mListData.get(index).getStrMacAddr();
		if(mStrDevAddr != null)
		{
			deviceAddr.setText(mStrDevAddr);
			deviceAddr.setFocusable(false);
			deviceAddr.setFocusableInTouchMode(false);
			deviceAddr.setEnabled(false);
		}
		String strName = mListData.get(index).getStrDefName();
		if(strName == null)
			strName = "ZigbeeDev";
		// A device type within the DeviceText array replaces both the reply's default name and
		// "ZigbeeDev"; for example, type 2 with five entries uses entry 2.
		if(mListData.get(index).getS32DevType()<strDeviceName.length)
		{
			strName = strDeviceName[mListData.get(index).getS32DevType()];
		}
		
		editDevice.setText(strName);
		
		builder.setTitle(R.string.all_input);
		builder.setView(dialogDevice);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				dialog.cancel();
				// A name left empty after trimming closes the dialog without sending anything.
				String strName = editDevice.getText().toString().trim();
				if (strName != null && !strName.equals("")) 
				{
					/****发送添加设备协议*********/
					HashMap<String, String> mapLabel = new HashMap<String, String>();
					mapLabel.put("WlType", "TYP,ZIGBEE|1");
					mapLabel.put("DevType", mListData.get(index).getXmlDevType());
					// The Name length is the byte count in the platform default charset, while
					// ZgbAddr below uses the character count; "Lamp" gives "STR,4|Lamp".
					mapLabel.put("Name", "STR," + strName.getBytes().length	+ "|" + strName);
					if(mListData.get(index).getStrMacAddr() != null)
					{
						mapLabel.put("ZgbAddr", "STR," + mListData.get(index).getStrMacAddr().length() + "|" + mListData.get(index).getStrMacAddr());
					}
					// The area is sent with the range 0 to 255, while the search labels use
					// "S32,0,0".
					mapLabel.put("AreaNo", "S32,0,255|" + mAreaNum);
					// The reply is handled by the AddDev branch of m_Handler, which dismisses the
					// wait dialog shown below.
					NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "AddDev", mapLabel, mAddDeviceLabel);
					/*******显示等待对话框*********/
					if(m_dialogWait != null)
					{
						// The dialog stays up until the AddDev reply, successful or not, dismisses
						// it.
						m_dialogWait.show();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	

}
