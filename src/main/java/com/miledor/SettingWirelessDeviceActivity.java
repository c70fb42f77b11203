/*
 * Lists the stored codes of one kind of wireless device and lets the user edit them one at a time.
 * The integer extra "TYPE" picks remote, sensor or switch. onCreate sets the matching read and
 * write labels and asks NetManage for the first page. Replies arrive in m_Handler, which appends
 * rows to m_list, keeps the raw codes in mMuxData and chains follow-up page requests; pull-to-load
 * (onLoad) asks for more once a chain stops. Tapping a row opens MaEditParaActivity, and
 * onActivityResult checks the returned code and sends it with the write label.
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
import android.widget.TextView;
import android.widget.Toast;

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.struct.StructMuxList;
import com.tech.util.StringUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//TYPE 0: GetRemote / SetRemote
//TYPE 1: GetSensor / SetSensor
//TYPE 2: GetSwitch / SetSwitch
//第二级标签：Host
public class SettingWirelessDeviceActivity  extends MaBaseActivity  implements PullableLoadMoreListView.OnLoadListener{
    private final String TAG = "smart_" +this.getClass().getSimpleName();
    /**
     * Value of the "TYPE" extra; only 0, 1 and 2 change the labels and title, and any other value
     * keeps the remote labels with no title set.
     */
    private int devType;
    private static String secondLabel = "Host";
    private String GET_NAME="GetRemote"; //根据类型变换的第三级标签名称（读取）
    private String thirdLabelSet = "SetRemote"; // 第三级标签名称（设置）
    private PullableLoadMoreListView m_lvSettingRemote;
    private AdapterSetting m_simpleTextAdapter;
    private List<StructEditItemXml> m_list;
    private Button m_btnSave;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadAnim;
    /**
     * Label names from the SetWirelessLabel array resource, passed with every set request.
     */
    private String[] m_arraySendLabel;
    
    /**
     * Holds every code received so far, plus the total and offset from the latest page; its list
     * size is the next offset that onLoad asks for.
     */
    private StructMuxList mMuxData;
    /**
     * True while a list request is outstanding, so onLoad does not send a second one on top of it.
     */
    private boolean  m_isLoading ;
    /**
     * Counts the follow-up requests chained by the handler; it is reset to 0 in onCreate and
     * onLoad, so each pull gets a fresh chain.
     */
    private int m_reqCnt;
	private String mPreTtitle="";
	
    private Handler m_Handler = new Handler(new Handler.Callback() 
    {
		@Override
		public boolean handleMessage(Message msg) 
		{
			StructMuxList muxData = null;
			Log.d(TAG, "m_Handler 0x" +  Integer.toHexString(msg.what));
			// Drops replies that arrive after the back button marked the activity finished, so no
			// views are touched.
			if (mIsActivityFinished) return false;
			switch (msg.what) 
			{
	            case 41222:
	            	StructDocument stDocument = (StructDocument) msg.obj;
	            	if (stDocument == null || stDocument.getLabel() == null) break;
            		Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
	            	if (stDocument.getLabel().equals(GET_NAME))
	            	{
						// Parses the page under the Host label; a null result means the page could
						// not be read.
						muxData = XmlDevice.parseListDataThirdLabel(stDocument.getDocument(), secondLabel,GET_NAME);
						if (muxData == null) 
						{
							// With no page data, the list shows what it already has and is marked
							// fully loaded, so pulling stops asking.
							m_simpleTextAdapter.updateData(m_list);
							m_isLoading = false;
							m_lvSettingRemote.finishAllLoading();
		            	} 
						else 
						{
		            		if(muxData.getmListStringData()!=null)
							{
			            		List<String> listCode;
			            		listCode=muxData.getmListStringData();
			            		for(int i=0;i<listCode.size();i++)
			            		{
			            			StructEditItemXml structEditItem =new StructEditItemXml();
			            			structEditItem.setXmlVal(listCode.get(i));
			            			// Rows are numbered after the codes already held, because
			            			// mMuxData is extended only below; with 10 codes held and a
			            			// page of 5, the rows become prefix11: to prefix15:.
			            			structEditItem.setXmlOptionName(mPreTtitle+(mMuxData.getmListStringData().size()+1+i)+":");
			            			structEditItem.setXmlLabel("Code");
			            			m_list.add(structEditItem);
			            		}
							} 
		            		mMuxData.getmListStringData().addAll(muxData.getmListStringData());
		            		mMuxData.setTotal(muxData.getTotal());
		            		mMuxData.setOffset(muxData.getOffset());
		            		// First index past this page: offset 10 with 5 codes gives 15, and
		            		// with a total of 25 another request starts at 15.
		            		int nextOffset = muxData.getmListStringData().size()+muxData.getOffset();
		            		// 未取完时继续请求下一页，最多连续请求6次
		            		if (m_reqCnt < 6 && nextOffset < muxData.getTotal()) 
		            		{
		            			NetManage.getSingleton().reqListbyName(m_Handler,nextOffset,GET_NAME);
		            			m_reqCnt ++;
		            			m_isLoading = true;
		            		} 
		            		else
		            		{
		            			m_simpleTextAdapter.updateData(m_list);
		            			m_lvSettingRemote.finishLoading();
		            			m_isLoading = false;
		            			// Disables further pulls only when the held count exactly matches
		            			// the reported total.
		            			if(mMuxData.getTotal() == mMuxData.getmListStringData().size())
		            			{
		            				m_lvSettingRemote.finishAllLoading();
		            			}
							}
						}
	            	}
	            	else if (stDocument.getLabel().equals(thirdLabelSet))
	            	{
	            		// A set reply ends the spinner started in onActivityResult, whether it
	            		// succeeded or not.
	            		changeState(0);
						boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), thirdLabelSet);
						if (bIsSuccess) UiUtil.showToastTips(R.string.all_ctrl_success);
						else UiUtil.showToastTips(R.string.all_ctrl_fail);
	            	}
	            	break;
		        // Timeout: clears the loading flag so a later pull can retry, and stops both the
		        // list footer and the spinner.
		        case 12287:
                    Toast.makeText(SettingWirelessDeviceActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();//请求超时
                    m_isLoading = false;
                    m_lvSettingRemote.finishLoading();
                    changeState(0);
		            break;
		        default:
		        	Log.e(TAG, "CMD = "+ msg.what);
					break;
			}
			return false;
		}
	});	
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pullable_list);
        TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title 	);
        m_lvSettingRemote = (PullableLoadMoreListView) findViewById(R.id.lv_list);
        devType = this.getIntent().getIntExtra("TYPE", 0);
        if(devType==0)
	    {
			GET_NAME="GetRemote";
			thirdLabelSet="SetRemote";
	        tvHeadTitle.setText(getString(R.string.wireless_remote));
	        mPreTtitle=getString(R.string.wireless_remote);
	    }
	    else if(devType==1)
	    {
			GET_NAME="GetSensor";
			thirdLabelSet="SetSensor";
			tvHeadTitle.setText(getString(R.string.wireless_sensor));
			mPreTtitle=getString(R.string.wireless_sensor);
	    }
	    else if(devType==2)
	    {
			GET_NAME="GetSwitch";
			thirdLabelSet="SetSwitch";
	        tvHeadTitle.setText(getString(R.string.wireless_switch));
	        mPreTtitle=getString(R.string.wireless_switch);
	    }
        // Must be read before any set request, since onActivityResult passes it to ReqSimpleSet.
        m_arraySendLabel = getResources().getStringArray(R.array.SetWirelessLabel);
        m_lvSettingRemote.setOnLoadListener(this);
        m_list = new ArrayList<StructEditItemXml>();
        
        mMuxData = new StructMuxList();        
        m_simpleTextAdapter = new AdapterSetting(this, m_list);
        m_lvSettingRemote.setAdapter(m_simpleTextAdapter);
        m_lvSettingRemote.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Only rows of type 1 are editable; the row position is used as the request code
				// so the result can find its row again.
				if (m_list.get(position).getType() == 1) 
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_list.get(position).getXmlVal());
					intent.setClass(SettingWirelessDeviceActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, position);
				} 
			}
        }); 
        
        mLoadingView = (ImageView) findViewById(R.id.loading_icon);        
        mLoadingView.setBackgroundResource(R.anim.loading_anim);        
        mLoadAnim = (AnimationDrawable)mLoadingView.getBackground(); 
        
        m_btnSave = (Button) findViewById(R.id.btn_save);
        m_btnSave.setVisibility(View.INVISIBLE);
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});        
        // The first page starts at offset 0; m_isLoading then blocks onLoad until the reply or a
        // timeout clears it.
        NetManage.getSingleton().reqListbyName(m_Handler,0,GET_NAME);
        m_isLoading = true;
        m_reqCnt = 0;
    }

    @Override
    protected void	onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled edits; a RESULT_OK result is expected to carry a "PARA" extra.
        if (resultCode == RESULT_OK) 
        {
        	String strPara = data.getExtras().getString("PARA");
        	Log.d(TAG, "strPara = "+strPara);
			// The code inside the returned text must pass the wireless code format check before
			// anything is shown or sent.
			if(!StringUtil.isWirelessCodeCorrect(XmlDevice.getLabelResult(strPara)))
        	{
				UiUtil.showToastTips(R.string.all_set_format_err);//参数错误
			}
        	else
        	{
            	// requestCode is the row position given to startActivityForResult in the item
            	// click handler.
            	m_list.get(requestCode).setXmlVal(strPara);
            	m_simpleTextAdapter.notifyDataSetChanged();
            	HashMap<String, String> mapLabel = new HashMap<String, String>();
            	// The position travels under "Pos", appended after the fixed prefix; the code
            	// itself goes under "Code".
            	mapLabel.put("Pos", "S32,0,255|"+requestCode);
            	mapLabel.put("Code", strPara);
            	// The reply comes back through m_Handler with thirdLabelSet as its label, which
            	// stops the spinner started next.
            	NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, mapLabel, m_arraySendLabel);
            	changeState(1);
			}
        }
    }

	/**
	 * State 0 stops and hides the loading animation and state 1 shows and starts it; other values
	 * do nothing.
	 */
	private void changeState(int nState) 
	{
		switch (nState) 
		{
		case 0:
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:// start
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// Defers the check by 1 ms onto the main thread's message queue, so it runs after the list
		// view's load callback returns.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The number of codes already held is the offset of the next page; nothing is
				// requested once it reaches the total.
				int nextOffset = mMuxData.getmListStringData().size(); 
				if (!m_isLoading && nextOffset < mMuxData.getTotal()) 
					{
					NetManage.getSingleton().reqListbyName(m_Handler, nextOffset , GET_NAME);
					m_isLoading = true;
					m_reqCnt = 0;
				} else if (m_isLoading) {
					m_lvSettingRemote.changeState(1);
				} else {
					m_lvSettingRemote.finishLoading();
					m_isLoading = false;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}    
}
