/*
 * Shows the devices returned by SmartDeviceManage's remote device list and lets the user pick one.
 * The list and a callback are handed to AdapterSmartDeviceDec. When the adapter reports type 6 for
 * a row, that device's number and area number are passed to MaDevRemoteSecletTypeActivity, and
 * this page closes. The back button closes the page with a slide animation, and the add button
 * from the shared layout is hidden.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterSmartDeviceDec;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.util.ViewUtil;

import java.util.List;

public class MaDevIRListActivity extends MaBaseActivity
{
    private Context mContext;
    //.资源声明
    private ListView                        mListView;
    
    private List<StructDevice>              mDevList; 
    private AdapterSmartDeviceDec           m_adapterSmartDevice;  

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //.设置界面布局
        mContext = this;
        setContentView(R.layout.activity_type_list_with_add);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.device_sel_ir_repeater));
        
        //.获取控件资源的ID
        mListView = (ListView)findViewById(R.id.listview);
        
        //获取列表数据
        mDevList = SmartDeviceManage.getSingleton().getRemoteDeviceList();
        // The adapter reports row events through m_adapterSmartListener, and its first argument is
        // used as a position in mDevList.
        m_adapterSmartDevice = new AdapterSmartDeviceDec(mContext, mDevList, m_adapterSmartListener);
        mListView.setAdapter(m_adapterSmartDevice);
        
        //.设置控件的监听器
        ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
        Button btn_add = (Button)ViewUtil.setViewListener(this, R.id.btn_add, m_listener);
        // INVISIBLE rather than GONE hides the button but keeps its space in the layout.
        btn_add.setVisibility(View.INVISIBLE);
        
    }
    
    CallBackListener m_adapterSmartListener = new CallBackListener(){
        @Override
        public void onVideoCallBack(int size, int type, String result){
            //.选中的设备
            StructDevice stDevice = mDevList.get(size);
            switch (type){
                //.点击进入子页面
                case 6:
                    Intent intent = new Intent();
                    intent.setClass(mContext, MaDevRemoteSecletTypeActivity.class);
                    intent.putExtra("DEVICE_NUMBER", stDevice.getDevNo());
                    intent.putExtra("AREA_NUMBER", stDevice.getAreaNo());
                    MaDevIRListActivity.this.startActivity(intent);
                    // Finishing after starting the next page means going back from that page skips
                    // this list.
                    finish();
                    break;  

                default:
                    break;
            }
        }
    };
    
    View.OnClickListener m_listener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            int id = v.getId();
            switch (id){
                case R.id.btn_back:
                    MaDevIRListActivity.this.finish();
                    MaDevIRListActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                
                default:
                    break;
            }
        }
    };
}
