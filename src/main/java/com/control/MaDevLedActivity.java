/*
 * Drives a smart colour lamp over the network. At start it asks for the device's action list and
 * status, then shows a wait dialog until a reply arrives. Replies come back to m_handler, which
 * maps action names such as on, off, moveToLevel and moveToHueAndSaturation to command numbers,
 * and only then lets the controls send. The colour wheel and the brightness bar go through
 * ctrlLedValue, which sends at once and then holds further changes for 500 ms so that only the
 * latest one is sent. The open and close buttons send switch commands directly, and every request
 * reuses the shared mEditMapLabel and listHmParam containers.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.HSVColorPickerDialog;
import com.view.HSVColorWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

//.智能彩灯控制页面
public class MaDevLedActivity extends MaBaseActivity
{
    private final String TAG = "smart_" + this.getClass().getSimpleName();
    private SeekBar mSbLight;
    
    /**
     * Bottom margin under the colour wheel, in dp; at a display density of 2.0 it becomes 40
     * pixels.
     */
    private static final int CONTROL_SPACING_DP = 20;

    /** 
     * 组件的元素
     */
    private static int      CTRL_COLOR  = 0;
    /**
     * CTRL_COLOR and CTRL_BRIGHT tell ctrlLedValue which value to send, and they are the values
     * stored in mCtrlNext.
     */
    private static int      CTRL_BRIGHT = 1;
    
    /**
     * 动态接口网络相关元素变量
     */
    //.请求动作列表值
    private String[] mGetDevActLabel;  
    //.指令的确认发送值      
    private String[] mCtrlSendLabel;   
    //.设置控件
    private LoadingDialog           m_dialogWait;
    
    
    /**
     *  控制指令相关
     */
    //.设备的编号
    private int mDevNo;

    //.彩灯的指令：开、关、亮度指令、色彩指令、亮度百分比
    private int     mCmdOpen;
    private int     mCmdClose;
    
    private int     mCmdBright;
    private String  mStrCmdBright;
    
    private int     mCmdColorH;
    private String  mStrCmdColorH;
    
    private int     mCmdColorS;
    private String  mStrCmdColorS;
    
    private int     mCmdColorV;
    private String  mStrCmdColorV;

    /**
     * Command number of the moveToHueAndSaturation action, which ctrlLedHVA sends as Ctrl; it
     * stays 0 until the action list arrives.
     */
    private int     mCmdHSV;             //同时设置HSV
    
    /**
     * Last seek bar progress, which ctrlLedBright scales to 0–255.
     */
    private int     mBrightPercent;

    int             m_nType;                //.皮肤类型
    int             m_nStatus;              //.开关状态
    int             m_nIsEnable;            //.是否允许操作
    int             m_nReserved;            //.保留字
    String          m_strSwitchId;          //.设备编号字符串

    /**
     * Hue, saturation and value from the colour wheel; ctrlLedHVA reads only the first two.
     */
    float[]     mHsv = new float[3];
    
    //.控件XMLLabel储存
    private HashMap<String, String>         mEditMapLabel = new HashMap<String, String>();
    
    //.是否允许操作的控制
    private boolean                         mCanOperateNow = false;
    /**
     * Extra parameter maps appended under CtrlDev. Each send method clears and refills this list,
     * so it holds only the latest request's entries.
     */
    private List<HashMap<String, String>>   listHmParam = new ArrayList<HashMap<String, String>>();

    //.控制指令的设置控制
    private Timer   mTimerSendCtrl;
    /**
     * True from an immediate send until the 500 ms timer fires; while it is set, new requests only
     * update mCtrlNext.
     */
    private boolean mIsSetting = false;
    
    /**
     * Type of the newest request held back during the 500 ms window, or -1 when none is pending.
     */
    private int     mCtrlNext = -1;
    
    /**
     * UI创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //.设置界面布局
        setContentView(R.layout.activity_dev_led);
        
        mSbLight = (SeekBar)findViewById(R.id.sb_light);
        // Progress is set before the listener is attached, so this does not trigger a brightness
        // send.
        mSbLight.setProgress(0);
        mSbLight.setOnSeekBarChangeListener(seekListener);
        
        LinearLayout layout = (LinearLayout)findViewById(R.id.ll_layout);
        try
        {
            HSVColorWheel colorPickerView = new HSVColorWheel(this);
            colorPickerView.setColor(0xff4488cc);
            
            // HSV runtime selection      
            colorPickerView.setListener(new HSVColorPickerDialog.OnColorSelectedListener() {  
                @Override  
                public void colorSelected(Integer color)
                {
                }

                @Override  
                public void colorSelectedHSV(float[] hsv) {  
                    // Both wheel callbacks store the array and go through the throttle, so a burst
                    // of colour changes sends once at the start of the window and at most once
                    // more when it ends.
                    mHsv = hsv;
                    ctrlLedValue(CTRL_COLOR);
                }
                @Override
                public void colorSelectedEndHSV(float[] hsv)
                {
                    mHsv = hsv;
                    ctrlLedValue(CTRL_COLOR);
                    
                } 
            });  
            
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            lp.bottomMargin = (int)(CONTROL_SPACING_DP * metrics.density);
            layout.addView(colorPickerView, lp);
        }
        catch (Exception e1)
        {
            // If the wheel cannot be built, the error is printed and the page carries on with only
            // the buttons and the brightness bar.
            e1.printStackTrace();
        }
        
        //.设置控件的监听器
        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_open, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_close, m_listener);
        
        //.获取界面传入的值
        Intent intent = getIntent();
        // -1 is the default when the extra is missing, and without a device number the page closes
        // before any request is made.
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);       
        if (mDevNo == -1){
            finish();
        }
        else{
            String title = intent.getStringExtra("TITLE");      
            TextView tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setText(title);
            
            //.加载标签列表
            mGetDevActLabel = this.getResources().getStringArray(R.array.GetDevActionLabel);   
            mCtrlSendLabel = this.getResources().getStringArray(R.array.SmartDeviceCtrlLabel);  
            
            //.获取动作
            getActions();
            //.获取状态
            getStatus();
            
            //.等待设置
            m_dialogWait = new LoadingDialog(this);
            m_dialogWait.setText(getString(R.string.all_please_wait));
            m_dialogWait.show();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancelling takes the activity lock that ctrlLedValue and the timer task also use, so it
        // cannot interleave with a task in the middle of a send.
        synchronized (this){
            if (mTimerSendCtrl != null){
                mTimerSendCtrl.cancel();
                mTimerSendCtrl = null;
            }
        }
        super.onDestroy();
    }
    
    //============
    // 网络请求
    //============
    //.获取设备的动作列表
    private void getActions(){  
        if (mEditMapLabel != null){
            mEditMapLabel.clear();
            // getStatus clears and refills this same map right after this call.
            mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevActList", mEditMapLabel, mGetDevActLabel);
        }
    }
    
    //.获取设备当前状态
    private void getStatus(){      
        if (mEditMapLabel != null){
            mEditMapLabel.clear();
            mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            // Uses the same label array as the action list request; m_handler tells the replies
            // apart by their GetDevStatus label.
            NetManage.getSingleton().ReqSimpleSet(m_handler, "Home", "GetDevStatus", mEditMapLabel, mGetDevActLabel);
        }
    }
    
    /** 
     * 控制色彩与亮度
     */
    private synchronized void ctrlLedValue(int type){
        // Colour and brightness changes are dropped, not queued, until a successful GetDevActList
        // reply sets mCanOperateNow.
        if (!mCanOperateNow){
            return;
        }
        if (!mIsSetting){
            if (mTimerSendCtrl != null){
    
                mTimerSendCtrl.cancel();
            }
            
            // The timer runs on a daemon thread, so its task, including any trailing send, runs
            // off the UI thread.
            mTimerSendCtrl = new Timer(true);
            mTimerSendCtrl.schedule(new TimerTask(){
    
                @Override
                public void run(){
                    // Locks the activity, the same monitor as the synchronized ctrlLedValue, so
                    // the flag and the pending type are read and reset as one step.
                    synchronized (MaDevLedActivity.this){
    
                    mIsSetting = false;
                    // The trailing send reads mHsv or mBrightPercent as they are when the timer
                    // fires. Example: a send at 0 ms and colour changes at 100 and 300 ms give one
                    // more colour send at 500 ms, carrying the 300 ms hue.
                    if (mCtrlNext != -1){
                        
                        if (mCtrlNext == CTRL_COLOR){
                            ctrlLedHVA();
                        }
                        else if (mCtrlNext == CTRL_BRIGHT){
                            ctrlLedBright();
                        }
                        // The task neither re-arms the timer nor sets mIsSetting, so the next
                        // change after this one sends immediately.
                        mCtrlNext = -1;
                    }
                    }
                }
            }, 500);
            // Set while this method still holds the lock, so the timer task cannot clear it before
            // it is set.
            mIsSetting = true;
            
            if (type == CTRL_COLOR){
                ctrlLedHVA();
            }
            else if (type == CTRL_BRIGHT){
                ctrlLedBright();
            }
            mCtrlNext = -1;
        }
        else{
            // Only one type is remembered. If colour and brightness both change inside the window,
            // only the type of the last change is sent when the timer fires.
            mCtrlNext = type;
        }
    }
    
    /**
     * 调用网络接口，控制灯的色彩
     */
    private void ctrlLedHVA(){

        listHmParam.clear();
        
        // Hue is scaled by 255/360 and truncated: a hue of 180 gives 127.
        int hh = (int)(255 * mHsv[0] / 360);
        // 255000/1000 is 255, so saturation is multiplied by 255: 0.5 gives 127.
        int ss = (int)(255000 * mHsv[1] / 1000);

        HashMap<String, String> tmpHm = new HashMap<String, String>();
        tmpHm.put("Fun", "STR,16|Hue");
        tmpHm.put("StatusInt", "S32,0,255|" + hh);
        listHmParam.add(tmpHm);
        
        HashMap<String, String> tmpHm1 = new HashMap<String, String>();
        tmpHm1.put("Fun", "STR,16|Saturation");
        tmpHm1.put("StatusInt", "S32,0,255|" + ss);
        listHmParam.add(tmpHm1);
        
        mEditMapLabel.clear();
        mEditMapLabel.put("Index", "S32,0,255|0");
        mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        // Ctrl carries the command number from the action list, and hue and saturation go as two
        // Fun entries under it.
        mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdHSV);
        
        // The document is built from the shared label map and label array, then the parameter list
        // is appended under the CtrlDev node before sending.
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", mEditMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        
        NetManage.getSingleton().sendDocXmlRequest(m_handler, doc);
    }

    /**
     * 调用网络接口，控制灯的亮度
     */
    private void ctrlLedBright(){

        listHmParam.clear();
        HashMap<String, String> tmpHm = new HashMap<String, String>();
        
        tmpHm.put("Fun", "STR,11|moveToLevel");
        // Integer maths on the percentage: 50 gives 12750/100 = 127, and 100 gives 255.
        tmpHm.put("StatusInt", "S32,0,255|" + (mBrightPercent * 255 / 100));
        listHmParam.add(tmpHm);
        
        mEditMapLabel.clear();
        mEditMapLabel.put("Index", "S32,0,255|0");
        mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdBright);
        
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", mEditMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        
        NetManage.getSingleton().sendDocXmlRequest(m_handler, doc);
    }

    /** 
     * 控制开关
     */
    private synchronized void ctrlSwitch(int switchCmd){
        if (!mCanOperateNow){
            return;
        }

        // The list is emptied so that no leftover hue or level entries are appended to the on/off
        // request.
        listHmParam.clear();
        mEditMapLabel.clear();
        mEditMapLabel.put("Index", "S32,0,255|0");
        mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
        mEditMapLabel.put("Ctrl", "S32,0,2147483648|" + switchCmd);
        
        Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", mEditMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
        
        NetManage.getSingleton().sendDocXmlRequest(m_handler, doc);
    }

    //=========================
    // 控件监听与相应
    //=========================
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onStopTrackingTouch(SeekBar tmpSeekBar){

        }
        
        @Override
        public void onStartTrackingTouch(SeekBar tmpSeekBar){
        }

        @Override
        public void onProgressChanged(SeekBar progressBar, int progress, boolean fromUser){

            mBrightPercent = progress;
            // Fires for every progress change, whether or not the user made it, and each change
            // goes through the throttle.
            ctrlLedValue(CTRL_BRIGHT);
        }
    };
    
    View.OnClickListener m_listener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            int id = v.getId();
            switch (id){
                case R.id.btn_back:
                    MaDevLedActivity.this.finish();
                    MaDevLedActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                
                //.打开
                case R.id.btn_open:
                    // mCmdOpen and mCmdClose are 0 until the action list arrives, but ctrlSwitch
                    // drops the request before then.
                    ctrlSwitch(mCmdOpen);
                    break;
                    
                //.关闭
                case R.id.btn_close:
                    ctrlSwitch(mCmdClose);
                    break;
                    
                default:
                    break;
            }
        }
    };
    
    //----------------------------------------------
    // 网络协议消息响应
    //----------------------------------------------
    //.消息处理器
    Handler m_handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            msg.getData();
            // 41222 is the only message code handled, and its obj is cast to StructDocument.
            switch (msg.what){
                //.请求返回
                case 41222:
                    StructDocument stDocument = (StructDocument)msg.obj;
                    // Any labelled reply closes the wait dialog, so the first of the two start-up
                    // replies ends the wait.
                    if (stDocument.getLabel() != null){ 
                        
                        //.关闭等待设置信息
                        if (m_dialogWait != null && m_dialogWait.isShowing()){
                            m_dialogWait.dismiss();
                        }
                        
                        //.动作列表
                        if (stDocument.getLabel().equals("GetDevActList")){
                            StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");
                            // Success needs an error code of exactly "00". A missing or different
                            // code shows a failure toast and leaves operation disabled, because
                            // mCanOperateNow is set only on the success path.
                            if (stDevAction == null || stDevAction.getmErrNo() == null || !stDevAction.getmErrNo().equals("00")){
                                UiUtil.showToastTips(R.string.all_refresh_data_fail);
                            }
                            else{
                                
                                List<StructDeviceAction.DeviceAction> actionList = stDevAction.getmActionList();
                                // Names are matched exactly, an action whose name repeats
                                // overwrites the earlier command, and unknown names are ignored.
                                for (int i = 0; i<actionList.size(); i++){
                                    StructDeviceAction.DeviceAction devAction = actionList.get(i);
                                    
                                    if (devAction.getActionName() != null && devAction.getActionName().equals("on")){
                                        mCmdOpen = devAction.getmActionCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("off")){
                                        mCmdClose = devAction.getmActionCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToLevel")){
                                        mCmdBright = devAction.getmActionCmd();
                                        mStrCmdBright = devAction.getStrCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToHue")){
                                        mCmdColorH = devAction.getmActionCmd();
                                        mStrCmdColorH = devAction.getStrCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToSaturation")){
                                        mCmdColorS = devAction.getmActionCmd();
                                        mStrCmdColorS = devAction.getStrCmd();
                                    }
                                    else if (devAction.getActionName() != null && devAction.getActionName().equals("moveToHueAndSaturation")){
                                        mCmdHSV = devAction.getmActionCmd();
                                    }
                                }
                                
                                //.允许操作
                                mCanOperateNow = true;
                            }
                        }
                        //.动作状态请求返回
                        else if(stDocument.getLabel().equals("GetDevStatus")){
                            StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");
                            // The status reply is checked the same way as the action list, and a
                            // failure shows the same toast.
                            if (stDevAction == null || stDevAction.getmErrNo() == null || !stDevAction.getmErrNo().equals("00")){
                                UiUtil.showToastTips(R.string.all_refresh_data_fail);
                            }
                            else{
                                stDevAction.getmActionList();
                            }
                        }
                        else if(stDocument.getLabel().equals("CtrlDev")){
                            XmlDevice.parseThird(stDocument.getDocument());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
