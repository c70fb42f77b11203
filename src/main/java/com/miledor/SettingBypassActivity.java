/*
 * Lists each zone's bypass status as a pull-to-load list and lets the user toggle bypass per zone.
 * onLoad requests GetByWay pages, and processXmlGetData parses each reply into integer statuses
 * for the adapter and may chain one more page. A tap in the adapter comes back through its
 * callback, which sends a single SetByWay request and shows the loading icon. The icon stays until
 * m_Handler gets the reply or the timeout case. On success, the reply's Pos picks the adapter
 * entry whose bypass bit is flipped.
 */
package com.miledor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miledor.adapter.MaSettingZoneBypassAdapter;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingBypassActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{

	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;
	private LinearLayout m_llPullHeadView;
	private PullableLoadMoreListView m_lvZoneBypass;
	/**
	 * Used both to request the list and to recognise its replies.
	 */
	private String GetBypassLabel = "GetByWay";
	private String secondLabel = "Host";
	/**
	 * Holds the raw string entries plus the total and offset of the latest reply; its entry count
	 * is the offset onLoad asks for next.
	 */
	private StructMuxList mMuxData = new StructMuxList();
	private boolean m_isLoading;
	private int m_reqCnt;
	/**
	 * A SetByWay reply is applied only while this is set, so a reply arriving after the timeout
	 * case is ignored.
	 */
	private boolean m_isSetting;
	MaSettingZoneBypassAdapter m_zoneBypassAdapter;
	List<Integer> m_listByway = new ArrayList<Integer>();
	/**
	 * Stays false until onLoad has sent a request, so the first pull always asks for offset 0 even
	 * though m_isLoading starts out true.
	 */
	private boolean m_isFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_isSetting = false;
		setContentView(R.layout.activity_setting_pullable_list);

		m_llPullHeadView = (LinearLayout) findViewById(R.id.ll_pull_head);
		View ll_bypassHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_bypass_head, null);
		m_llPullHeadView.addView(ll_bypassHeadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// 初始化控件
		mLoadingView = (ImageView) findViewById(R.id.loading_icon);

		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.ctrl_zone_bypass));
		m_lvZoneBypass = (PullableLoadMoreListView) findViewById(R.id.lv_list);		
		findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
		
		m_zoneBypassAdapter = new MaSettingZoneBypassAdapter(this, m_listByway);
		m_lvZoneBypass.setAdapter(m_zoneBypassAdapter);
		
		m_lvZoneBypass.setOnLoadListener(this);
		m_zoneBypassAdapter.setCallBackListener(new CallBackListener(){
			
			@Override
			public void onVideoCallBack(int nWhat, int nNum, String bEnableBypass)
			{
				switch (nWhat){
				case 0://ByWay_Item_Btn
					// Only one SetByWay may be outstanding, and taps are ignored until its reply
					// or a timeout clears m_isSetting.
					if(!m_isSetting){
						NetManage.getSingleton().reqSettingByway(m_Handler, nNum, bEnableBypass);
						m_isSetting =true;
						changeState(1);
					}
					break;
			
				default:
					break;
				}
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mIsActivityFinished = true;
				SettingBypassActivity.this.finish();
				SettingBypassActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
	}
	
	
	/**
	 * State 0 stops and hides the loading icon, state 1 shows and starts it; any other value does
	 * nothing.
	 */
	private void changeState(int state){
		switch (state){
		case 0://Start_Stop
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mLoadingView.setVisibility(View.VISIBLE);
		    mLoadAnim.start();
			break;
		}
	}
	
	// *************************************消息监听函数******************************************//
	private Handler m_Handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if(!mIsActivityFinished)
			{
				switch(msg.what)
				{
				case 41222: //搜索参数列表 回调
					// Every reply hides the loading icon first, whichever request it answers.
					changeState(0);
					StructDocument stDocument = (StructDocument) msg.obj;
					if(stDocument != null && stDocument.getLabel() != null)
					{
						if(stDocument.getLabel().equals(GetBypassLabel))
						{
							processXmlGetData(stDocument);
						}else if(stDocument.getLabel().equals("SetByWay") && m_isSetting){
							m_isSetting = false;
							HashMap<String, String> m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// The change counts as failed unless the Err field resolves to "00",
							// and a failure only shows a toast and leaves the list unchanged.
							if (!(XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")))
							{
								UiUtil.showToastTips(R.string.all_ctrl_fail);
								break;
							}
							
							if(m_mapLabel.containsKey("Pos") && m_mapLabel.get("Pos")!=null){
								int pos = XmlDevice.getS32Value(m_mapLabel.get("Pos"));
								// Bit value 4 of a status is read as the bypass flag, and the
								// entry at Pos is set to the opposite. For a status of 5, 5 & 4 is
								// 4, so the zone becomes shown as not bypassed.
								boolean isBypass = (m_zoneBypassAdapter.getList().get(pos) & 4) == 4 ? true : false;
								m_zoneBypassAdapter.updateCheckStatus(pos, !isBypass);
								m_zoneBypassAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 12287:
					changeState(0);
					// Releases the SetByWay guard and ends any pending page load, so the user can
					// tap or pull again.
					m_isSetting = false;
					if (m_isLoading)
					{
						m_isLoading = false;
						m_isFirstLoad = false;
						m_lvZoneBypass.finishLoading();
					}
					UiUtil.showToastTips(R.string.all_network_timeout);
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
	public void onLoad(PullableLoadMoreListView pullableListView)
	{
		 
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int nextOffset = mMuxData.getmListStringData().size();
				// Example: with 20 entries stored, a total of 25 and nothing pending, offset 20 is
				// requested. If 25 are already stored, only finishLoading runs.
				if(m_isFirstLoad && (m_isLoading || (nextOffset >=  mMuxData.getTotal()))){
					if (m_isLoading)
						m_lvZoneBypass.changeState(1);
					else{
						m_lvZoneBypass.finishLoading();
						m_isLoading = false;
					}
				}
				else{
					NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, GetBypassLabel);
					m_isLoading = true;
					// Allows one automatic follow-up request for this pull.
					m_reqCnt = 0;
					m_isFirstLoad = true;
				}
			}
		}.sendEmptyMessageDelayed(0, 1L);
	}
	 private void processXmlGetData(StructDocument stDocument)
	    {
	    	StructMuxList muxData = XmlDevice.parseListDataThirdLabel(stDocument.getDocument(), secondLabel,GetBypassLabel);
	    	if(muxData == null){
	    		m_lvZoneBypass.finishAllLoading();
	    	}
	    	else{
	    		// A reply at offset 0 starts the status list over.
	    		if(muxData.getOffset() == 0){
	    			m_listByway.clear();
	    			m_zoneBypassAdapter.notifyDataSetChanged();
	    		}
	    		if (muxData.getmListStringData() != null)
	    		{
	    			List<String> listCode = muxData.getmListStringData();
	    			
	    			for(int i = 0;i < listCode.size(); i++){
	    				// An entry that fails to parse is skipped, so m_listByway can hold fewer
	    				// values than the strings stored in mMuxData.
	    				try{
	    					int status = XmlDevice.getS32Value(listCode.get(i));
	    					m_listByway.add(status);
	    				}catch(Exception e){
	    					continue;
	    				}
	    			}
	    		}
	    		mMuxData.getmListStringData().addAll(muxData.getmListStringData());
	    		mMuxData.setTotal(muxData.getTotal());	    			
	    		mMuxData.setOffset(muxData.getOffset());
	    		//  总条数大于已解析出来条数 ， 继续请求
	    		
	    		int nextOffset = muxData.getmListStringData().size() + muxData.getOffset();
	    		// Example: a reply at offset 0 with 10 entries and a total of 25 gives nextOffset
	    		// 10, so offset 10 is requested and m_reqCnt becomes 1. The reply at offset 10
	    		// gives 20, but m_reqCnt is no longer below 1, so loading stops with 20 of 25
	    		// stored.
	    		if (m_reqCnt < 1 && nextOffset < muxData.getTotal())
	    		{
	    			NetManage.getSingleton().reqListbyName(m_Handler, nextOffset, GetBypassLabel);
	    			m_reqCnt++;
	    			m_isLoading = true;
	    		}
	    		else{
	    			m_isLoading = false;
	    			m_lvZoneBypass.finishLoading();
	    			m_zoneBypassAdapter.notifyDataSetChanged();
	    			// Fully loaded is signalled only when the stored entry count equals the total.
	    			if (mMuxData.getTotal() == mMuxData.getmListStringData().size())
	    			{
	    				m_lvZoneBypass.finishAllLoading();
	    			}
	    		}
	    	}
	    }
}
