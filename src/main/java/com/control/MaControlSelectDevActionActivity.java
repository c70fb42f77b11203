/*
 * Lets the user pick a device from one area and sends the choice back to the calling activity. On
 * create it fills a single-row grid with the areas from the SmartDeviceManage singleton. It then
 * lists the devices of the selected area, keeping only types 8, 0 and 7, each type grouped under a
 * header row. Tapping an area stores its position and rebuilds the device list. When the device
 * adapter calls back, the device number and a mapped action code are returned with RESULT_OK.
 */
package com.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceList;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.ViewUtil;
import com.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * controller select conditions；
 * 
 */
public class MaControlSelectDevActionActivity extends MaBaseActivity {
    private final String TAG = "smart_" + getClass().getSimpleName();
    
    private GridView m_gvArea;             // area grid；
    private ListView m_lvDevice;        // device list；
    
    private AdapterSmartArea        m_adapterSmartArea;
    private AdapterSmartDeviceList  m_adapterSmartDevice;    
    
    /**
     * Index of the selected area in the grid. It starts at the first area and is passed to the
     * adapter's setPos both when the grid is built and on each tap.
     */
    private int m_s32AreaPos    = 0;
    /**
     * Device number taken from the device adapter's callback and returned under DEVIVE_NUM.
     */
    private int mSelectDevNo;
    /**
     * Action code returned under ACT_CMD. The callback maps it to 1, 2 or 3, and it stays 0 if no
     * mapped value has arrived.
     */
    private int mSelectActCmd;

    /**
     * Read from the ACTIVITY_TYPE extra, or 0 when the extra is absent.
     */
    private int mActivityType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_add_device_action);
        mActivityType = getIntent().getIntExtra("ACTIVITY_TYPE", 0);
        // The order matters. The views must exist before adapters are attached, and
        // UpdataDeviceAdapter reads the area adapter that UpdataAreaAdapter creates, returning
        // early while that adapter is null.
        initView();
        UpdataAreaAdapter();  
        UpdataDeviceAdapter();
    }
    
    private void initView() {
        // The save button of the shared layout is hidden because backToPreActivity returns a
        // selection at once.
        findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
        ViewUtil.setViewListener(MaControlSelectDevActionActivity.this, R.id.btn_back, m_listener);
        
        m_gvArea = (GridView) findViewById(R.id.gv_area); 
        // A transparent selector removes the grid's press highlight; the chosen area is marked
        // through the adapter's setPos instead.
        m_gvArea.setSelector( new ColorDrawable(Color.TRANSPARENT) );
        m_gvArea.setOnItemClickListener(m_itemListener);
        
        m_lvDevice = (ListView) findViewById(R.id.lv_device);
        m_lvDevice.setOnItemClickListener(mListener);
    }
    
    /**
     * Row taps on the device list do nothing here. A result comes only from
     * m_adapterSmartListener, which is handed to the device adapter.
     */
    AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {          
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };
    
    /**************************************************************************
    * Description:   area grid item click listener
    **************************************************************************/
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
            switch(parent.getId()) {
                case R.id.gv_area:
                    m_s32AreaPos = s32Position;
                    // The adapter gets the new position and is redrawn before the device list is
                    // rebuilt, because UpdataDeviceAdapter asks this adapter for the current area
                    // number.
                    m_adapterSmartArea.setPos(m_s32AreaPos);
                    m_adapterSmartArea.notifyDataSetChanged();
                    UpdataDeviceAdapter();                    
                    break;
                default:
                    break;
            }            
        }
    };
    
    /**************************************************************************
    * Description:   back button listener
    **************************************************************************/
    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.btn_back:
                    // Back finishes without calling setResult, so no device is handed to the
                    // caller.
                    mIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                default:
                    break;
            }            
        }
    };
    
    /**************************************************************************
    * Description:  updata area grid
    **************************************************************************/
    private void UpdataAreaAdapter() {
        // With no areas the adapter stays null, the grid stays empty and the device list is never
        // filled.
        if(SmartDeviceManage.getSingleton().getAreaList().size()>0) {          
                m_adapterSmartArea =  new AdapterSmartArea(this, SmartDeviceManage.getSingleton().getAreaList());
                m_adapterSmartArea.setPos(m_s32AreaPos);
                m_gvArea.setAdapter(m_adapterSmartArea);
                m_gvArea.setSelection(0);
                SetAreaWidth();
        }
    }
    
    /**************************************************************************
    * Description:  set area width
    **************************************************************************/
    private void SetAreaWidth() {
        // Gives each area an 80 dp column and makes the grid as wide as all its columns together,
        // so the areas lie in one row. For example, if dip2px returns 160 for 80 dp, five areas
        // make a grid 800 px wide with 160 px columns.
        int AREA_ITEM_WIDTH = 80;
        int nWidth          = DensityUtil.dip2px(this, AREA_ITEM_WIDTH);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nWidth*m_adapterSmartArea.getCount(), LinearLayout.LayoutParams.WRAP_CONTENT);
        m_gvArea.setLayoutParams(params);       
        m_gvArea.setColumnWidth(nWidth);
        m_gvArea.setStretchMode(GridView.NO_STRETCH);
        m_gvArea.setNumColumns(m_adapterSmartArea.getCount());
    }
    
    /**************************************************************************
    * Description:  updata device listView
    **************************************************************************/
    private void UpdataDeviceAdapter() {
        // With no areas there is nothing to list, and the device list keeps whatever adapter it
        // had.
        if(m_adapterSmartArea == null || m_adapterSmartArea.getCount() == 0)
            return;     
        Log.d(TAG, "UpdataDeviceAdapter() = "+m_adapterSmartArea.getCurrentAreaNo());
        int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
        // A negative area number leaves the current device list in place.
        if(s32AreaNo>=0) {
            // Each call filters and groups the area's devices through classifyDeviceByType and
            // replaces the previous adapter with a new one.
            m_adapterSmartDevice = new AdapterSmartDeviceList(this, classifyDeviceByType(SmartDeviceManage.getSingleton().getDeviceList(s32AreaNo)), m_adapterSmartListener);
            m_lvDevice.setAdapter(m_adapterSmartDevice);
        } 
    }
    
    CallBackListener m_adapterSmartListener = new CallBackListener() {        
        @Override
        public void onVideoCallBack(int devNo, int s32Common, String strCmd) {
            // The device number is stored on every callback, even when the command value is not
            // one of the mapped ones.
            mSelectDevNo = devNo;
            // Maps the adapter's command value to the returned action code: 2 gives 1, 3 gives 2
            // and 7 gives 3. Any other value keeps the previous code, which is 0 if none was set,
            // and the activity still returns.
            switch(s32Common) {
                case 2:
                    mSelectActCmd = 1;
                    
                    break;
                case 3:
                    mSelectActCmd = 2;
                    break;
                case 7:
                    mSelectActCmd = 3;
                    break;
                default:
                    break;
            }
            backToPreActivity();
        }
    };
    
    /**************************************************************************
    * Description:  classify device by type
    **************************************************************************/
    private List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> listDevice) {
        // Builds a flat list of header and device rows. Each kept type gets one header row that
        // carries its first device, and each device row carries the device and its index in
        // listDevice. For example, types 0, 8, 0 at indexes 0, 1, 2 give [H0, D0(0)], then [H0,
        // D0(0), H8, D8(1)], then the second type-0 device is inserted at index 1, giving [H0,
        // D0(2), D0(0), H8, D8(1)].
        List<StructDeviceClassify> mListTypeDevice = new ArrayList<StructDeviceClassify>();
        StructDevice stDev;
        for(int numDev=0; numDev<listDevice.size(); numDev++) {
            stDev = listDevice.get(numDev);
            // Devices of any type other than 8, 0 or 7 are left out of the list.
            if(stDev.getType() != 8 && stDev.getType() != 0 && stDev.getType() != 7) {
                continue;
            }
            int i;
            StructDeviceClassify stDevCla;
            // Finds the first non-header row whose device has this type. Header rows are skipped
            // because they also hold a device. If no row matches, i ends equal to the list size.
            for(i=0; i<mListTypeDevice.size(); i++) {
                stDevCla = mListTypeDevice.get(i);
                if(stDevCla.isHeadName()) {
                    continue;
                } else if(stDevCla.getDeviceInfo().getType() == stDev.getType()) {
                    break;
                }
            }
            // When the type already has a group, the new row is inserted at the group's first
            // device position, right after its header. A later device therefore comes before
            // earlier ones of the same type.
            if(i != mListTypeDevice.size()) {
                stDevCla = new StructDeviceClassify();
                stDevCla.setIsHeadName(false);
                stDevCla.setDeviceInfo(stDev);
                // The int overload stores the device's index in the area list next to the device
                // itself.
                stDevCla.setDeviceInfo(numDev);
                mListTypeDevice.add(i, stDevCla);
            } else {
                // When the type has no group yet, a header row and then the device row are
                // appended at the end. Both branches append the same two rows.
                if(mListTypeDevice.size() == 0) {
                    stDevCla = new StructDeviceClassify();
                    stDevCla.setIsHeadName(true);
                    stDevCla.setDeviceInfo(stDev);
                    mListTypeDevice.add(stDevCla);
                    
                    stDevCla = new StructDeviceClassify();
                    stDevCla.setIsHeadName(false);
                    stDevCla.setDeviceInfo(stDev);
                    stDevCla.setDeviceInfo(numDev);
                    mListTypeDevice.add(stDevCla);
                } else {
                    stDevCla = new StructDeviceClassify();
                    stDevCla.setIsHeadName(true);
                    stDevCla.setDeviceInfo(stDev);
                    mListTypeDevice.add(stDevCla);
                    
                    stDevCla = new StructDeviceClassify();
                    stDevCla.setIsHeadName(false);
                    stDevCla.setDeviceInfo(stDev);
                    stDevCla.setDeviceInfo(numDev);
                    mListTypeDevice.add(stDevCla);
                }
            }
        }
        return mListTypeDevice;
    }
    /**************************************************************************
    * Description:    Show AddDevice dialog
    * parameters      Device name id
    **************************************************************************/
    public void showUserDialog(final String strDeviceId, final String strDeviceName, final int zoneType) {
        CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(MaControlSelectDevActionActivity.this);
        LayoutInflater m_layoutInflater      = LayoutInflater.from(MaControlSelectDevActionActivity.this);
        m_dialogBuilder.setTitle(R.string.all_tips);
        // The message is the confirm text, a space and the device name, then a new line with "ID:
        // " and the id.
        m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_sure_add) + " " + strDeviceName+"\nID: "+strDeviceId);         
        m_dialogBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        m_dialogBuilder.setNegativeButton(R.string.device_retry, new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();                   
            }
        });
    }
    
    private void backToPreActivity() {      
        // The device number and action code go back under the keys DEVIVE_NUM and ACT_CMD, and the
        // caller must read them with exactly that spelling.
        mIsActivityFinished = true;
        Intent intent = new Intent();
        intent.putExtra("DEVIVE_NUM", mSelectDevNo);
        intent.putExtra("ACT_CMD", mSelectActCmd);
        setResult(Activity.RESULT_OK, intent);  
        finish();
    }
}
