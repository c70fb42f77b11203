/*
 * Lets the user build a new scene or edit an existing one: a name and type icon, an ordered list
 * of device actions with per-action delays, and a daily time plus a seven-bit weekday mask. In
 * edit mode onCreate requests the scene's actions and timer, and m_Handler routes each reply by
 * its label into the process methods that fill the list and timer fields. Actions are added or
 * replaced through MaControlSelectDevActionActivity and onActivityResult, and removed or re-timed
 * through the row popup and dialogs. Saving sends the action set first; only its success reply
 * triggers the timer request, whose own success closes the screen.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.AdapterDevAction;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class MaControlEditSceneActivity extends MaBaseActivity{

	/**
	 * Log tag made of smart_ plus the runtime class name; in this class only m_Handler logs with
	 * it.
	 */
	private final String TAG = "smart_" + getClass().getSimpleName();
	//新增场景界面
	public static final int ACTIVITY_NEW_ADD = 0;
	/**
	 * These values are used twice: as the child screen's ACTIVITY_TYPE extra and as the
	 * requestCode that onActivityResult switches on, so the two must stay equal.
	 */
	public static final int ACTIVITY_EDIT_ACTION = 1;
	public static final int ACTIVITY_EDIT_TRIGGER = 2;

	//场景列表
	private ListView mActionListView;
	/**
	 * Committed weekday mask, with bit 0x01 for the first day button through 0x40 for the seventh.
	 * It changes only on the timer dialog's OK or on a GetScenceTimer reply, and is sent as
	 * WorkDay once the action set has been saved.
	 */
	private int m_loopValOk;
    
	/**
	 * 0 builds a new scene and saves with AddScenceAct; 1 edits scene mSceneNum, loads its data on
	 * create and saves with EditScenceAct. saveScene treats any nonzero value as edit, while
	 * onCreate and updateSpinner act only on exactly 1.
	 */
	private int mActivityType;
	private TextView mAddTips;
	//保存按钮
	private Button mBtnSave;

	private EditText mEditSceneName;
	private Spinner mSpScene;
	private Spinner mSpSceneMode;
	private Spinner mSpTriggerMode;
	private LinearLayout mLayoutTriggerSensor;
	private LinearLayout mLayoutEditTrigger;
	private LinearLayout mLayoutEditTimer;
	private TextView mTextHour;
	private TextView mTextTimer;
	private LinearLayout mLayoutScenePic;
	private View divider_add;
	//View
	private LinearLayout m_layoutPopup;
	private View m_viewMask;

	//自定义弹框
	private PopupView mPopupView;
	private ListView mPopupListView;
	
	private int mEditActionPosition;   //编辑动作的位置
	private int mSceneNum;
	private String mSceneName;
	private int mSceneType;
	private int mSceneCtrlType;
	
	private AdapterDevAction mActionAdapter;
	/**
	 * Scratch list rebuilt by each save: one map of tagged strings per action, in mListAction
	 * order, added to the request as child nodes.
	 */
	private List<HashMap<String, String>> listHmAction;
	/**
	 * Single parameter map reused by every request; each sender clears it first so keys from an
	 * earlier request never carry into the next one.
	 */
	private HashMap<String,String> mEditMapLabel;

	private String[] mAddSceneArrayLabel;
	private String[] mEditScenceTimerLabel;
	private String[] mEditScenceTriggerLabel;
	/**
	 * m_wheelUtil and m_winDialog are shared by the timer and delay dialogs; each open overwrites
	 * them, so the OK handlers read the wheels of the dialog opened last.
	 */
	private WheelUtil m_wheelUtil;
	/**
	 * Working copy of the weekday mask that the day buttons toggle while the timer dialog is open;
	 * it reaches m_loopValOk only through that dialog's OK.
	 */
	private int m_loopVal;
	private Dialog m_winDialog;
    private View m_ivNum1;
    private View m_ivNum2;
    private View m_ivNum3;
    private View m_ivNum4;
    private View m_ivNum5;
    private View m_ivNum6;
    private View m_ivNum7;

	/**
	 * Index of the action row last reported by the adapter callback; popup Edit, Delete, the
	 * delete dialog and the edit result all act on this index.
	 */
	private int mSelectOpPosition;
	/**
	 * Timer value ready to send as Time: minutes since midnight after the S32 tag, e.g. 07:30
	 * gives S32,0,2147483647|450. After a GetScenceTimer reply it holds that reply's Time label as
	 * received.
	 */
	private String mTimerHourMin;

	private int s32SelectSceneMode;
	/**
	 * Scene type index sent as Type on save; the scene spinner listener updates it only for
	 * positions that have a default name.
	 */
	private int s32SelectPos;
	
	/**
	 * Trigger fields filled from a GetSceTrigger reply by processGetSceneTrigger; the save
	 * requests in this class do not send them.
	 */
	private int mZoneNum;
    private int mTriggerMode;
    private int mCompareMode;
    private int mBasicValue;
    private int mSceneTriggerDevNo;
    
    private int[] m_iconOnStatusIds;
    private int[] mSceneTypeIcons;
    private String[] mSceneTriggerText;
    private String[] mSceneModeText;
	private String[] mSceneNameText;

    /**
     * Actions in execution order. The adapter renders this same list object, so every change is
     * followed by notifyDataSetChanged.
     */
    private List<StructDevAction> mListAction;

	private LoadingDialog m_dialogWait = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_edit_scene);
		m_loopValOk = 0;
		Intent intent = getIntent();
		// Missing extras default to 0, which means new-scene mode for scene number 0.
		mActivityType = intent.getIntExtra("ACTIVITY_TYPE", 0);
		mSceneNum = intent.getIntExtra("SCENE_NUM", 0);
		mSceneName = intent.getStringExtra("SCENE_NAME");
		mSceneType = intent.getIntExtra("SCENE_TYPE", 0);
        mSceneCtrlType = intent.getIntExtra("SCENE_CONTROL_TYPE", 0);
		// Order matters: initView formats the default 00:00 timer from the zero-initialised mHour
		// and mMin, initData loads the arrays updateSpinner reads, and initData creates
		// mListAction before the adapter is bound to it.
		initView();
		initData();
		updateSpinner();
		initPopupOperateView();
		mEditMapLabel = new HashMap<String, String>();

		listHmAction = new ArrayList<HashMap<String,String>>();

		mActionAdapter = new AdapterDevAction(this, mListAction, m_adapterSmartListener);
		mActionListView.setAdapter(mActionAdapter);

		// Created before the edit-mode requests below, which show it while waiting.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Edit mode loads the existing actions and timer; both requests go out back to back and
		// m_Handler tells the replies apart by label.
		if (mActivityType == 1) {
			if (null != mEditMapLabel) {
				mEditMapLabel.clear();
				// The scene number is tagged with its type and range, e.g. scene 3 is sent as
				// S32,0,255|3.
				mEditMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
				NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "GetScenceAct", mEditMapLabel, new String[]{"ScenceNo"});
				m_dialogWait.show();
				getSceneTimer();
			}
		}
		
    }

	@Override
	protected void onResume() {
		// Keeps the keyboard down when the screen comes back, for example from the action picker.
		hideEditText();
		super.onResume();
	}

    /**
     * Requests the scene's environment trigger; the reply, labelled GetSceTrigger, is routed to
     * processGetSceneTrigger.
     */
    private void getSceneTrigger(){
        if (null != mEditMapLabel){
            mEditMapLabel.clear();
            mEditMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
            NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "GetSceTrigger", mEditMapLabel, new String[]{"ScenceNo"});
            m_dialogWait.show();
        }
    }
    
    /**
     * Requests the daily time and weekday mask; onCreate calls it right after the action request,
     * and the reply goes to processGetSceneTimer.
     */
    private void getSceneTimer(){
        if (null != mEditMapLabel){
            mEditMapLabel.clear();
            mEditMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
            NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "GetScenceTimer", mEditMapLabel, new String[]{"ScenceNo"});
            m_dialogWait.show();
        }
    }
	/**
	 * Uses the name field's window token, so it needs initView to have run; HIDE_NOT_ALWAYS leaves
	 * the keyboard up if it was forced open.
	 */
	private void hideEditText(){
		//隐藏输入框
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(mEditSceneName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onStop() {
		// Closes the wait window when the screen is hidden so it is not left attached to a stopped
		// activity.
		if (m_dialogWait != null && m_dialogWait.isShowing()){
			m_dialogWait.dismiss();
		}
		super.onStop();
	}

	/**
	 * Builds the Edit/Delete/Cancel sheet for an action row; the mask behind it follows the popup
	 * through the status listener and closes the popup when tapped.
	 */
	private void initPopupOperateView(){
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		mPopupView = new PopupView(this, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		m_layoutPopup.addView(mPopupView);

		ViewUtil.setViewListener(this, R.id.view_mask, m_listener);

		mPopupListView = (ListView) mPopupView.getView().findViewById(R.id.lv_list);
		// List order fixes the positions the click switch below relies on: 0 Edit, 1 Delete, 2
		// Cancel.
		final List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_del));
		itemList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);

		SimpleAdapter adapter = new SimpleAdapter(MaControlEditSceneActivity.this, 
				itemList, 
				R.layout.item_simple_text, 
				new String[]{"name"}, 
				new int[]{R.id.tv_name});
		mPopupListView.setAdapter(adapter);

		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				// Dismissed first so the mask is hidden before the next screen or dialog appears.
				mPopupView.dismiss();
				switch (position) {
				//编辑
				case 0:
					// The picker's result replaces the entry at mSelectOpPosition in
					// onActivityResult.
					mEditActionPosition = mSelectOpPosition;
					Intent intent = new Intent();
					intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT_ACTION); //编辑动作
					intent.setClass(MaControlEditSceneActivity.this, MaControlSelectDevActionActivity.class);

					startActivityForResult(intent, ACTIVITY_EDIT_ACTION);

					break;

				case 1:
					// CreatDialog returns without a dialog when the index is past the end of the
					// list.
					CreatDialog(DIALOG_DEL_ACTION, mSelectOpPosition);
					break;
				// Cancel, position 2, only closes the popup.
				default:
					break;
				}
			}
		});

		mPopupView.setOnStatusListener(new PopupView.onStatusListener(){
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

	private void initView() {
		//标题
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		// ViewUtil.setViewListener returns the view it wired, which is kept where the layout is
		// needed later.
		mLayoutEditTimer = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_edit_timer, m_listener);
		mLayoutEditTrigger = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_edit_trigger, m_listener);
		mLayoutTriggerSensor = (LinearLayout) ViewUtil.setViewListener(this, R.id.layout_trigger_sensor, m_listener);
		divider_add = findViewById(R.id.divider_add);
		// Stays hidden until showDivider finds at least one action.
		divider_add.setVisibility(View.GONE);
		ViewUtil.setViewListener(this, R.id.btn_add_scene_content, m_listener);
		
		mAddTips = (TextView) findViewById(R.id.add_scene_hint);
		mTextTimer = (TextView) findViewById(R.id.tv_timer);
		mTextHour = (TextView) findViewById(R.id.tv_hour);
		mSpScene = (Spinner) findViewById(R.id.add_scene_spinner);
		mSpSceneMode = (Spinner) findViewById(R.id.sp_scene_mode);
		mSpTriggerMode = (Spinner) findViewById(R.id.sp_trigger_mode);
		mEditSceneName = (EditText) findViewById(R.id.edit_sence_name);
		mActionListView = (ListView) findViewById(R.id.scene_listview);
		mLayoutScenePic = (LinearLayout) findViewById(R.id.layout_scene_edit);
		// With mHour and mMin still 0 this gives S32,0,2147483647|0 and 00:00.
		mTimerHourMin = String.format("S32,0,2147483647|%s", mHour*60 + mMin);
		mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
	}

	private void initData(){
		// Copies resource IDs out of each typed array, then recycles the TypedArray as the API
		// requires.
		TypedArray ar = getResources().obtainTypedArray(R.array.SceneIcon);
		mSceneTypeIcons = new int[ar.length()]; 
		for (int i = 0; i < ar.length(); i++)  
			mSceneTypeIcons[i] = ar.getResourceId(i, 0);
		ar.recycle();
		ar = getResources().obtainTypedArray(R.array.DeviceIcon);  
		m_iconOnStatusIds = new int[ar.length()]; 
		for (int i = 0; i < ar.length(); i++)  
			m_iconOnStatusIds[i] = ar.getResourceId(i, 0);
		ar.recycle();
        mSceneTriggerText = getResources().getStringArray(R.array.SceneTriggerText);
        mSceneModeText = getResources().getStringArray(R.array.SceneModeText);
		mSceneNameText = getResources().getStringArray(R.array.SceneTypeName);
		mAddSceneArrayLabel = getResources().getStringArray(R.array.AddSceneThreeLabel);
		mEditScenceTimerLabel = getResources().getStringArray(R.array.EditScenceTimerLabel);
		mEditScenceTriggerLabel = getResources().getStringArray(R.array.EditScenceTriggerLabel);
		// Starts empty; filled by a GetScenceAct reply or by the action picker.
		mListAction = new ArrayList<StructDevAction>();
	}

	private void updateSpinner(){
		SpinnerAdapter adapter = new SpinnerAdapter();
		mSpScene.setAdapter(adapter);

		if (mActivityType == 1){
			// The spinner's count comes from the icon array while names come from SceneTypeName,
			// so the stored type is applied only if a name exists for it.
			if (mSceneType < mSceneNameText.length){
				mSpScene.setSelection(mSceneType);	
			}	
			mEditSceneName.setText(mSceneName);
		}
		else{
			mSpScene.setSelection(0);
		}
		mSpScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions with no default name are ignored entirely, so s32SelectPos is not
				// updated for them either.
				if (position < mSceneNameText.length){
					if (mActivityType == 1){ //视图编辑控制,选择相同的场景选项不进行文本更新
						if (position != mSceneType )
							mEditSceneName.setText(mSceneNameText[position]);
					}
					else
						mEditSceneName.setText(mSceneNameText[position]);
					s32SelectPos = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Appends one comparison row to the trigger layout: a compare-mode spinner over CompareText, a
	 * fixed air-temperature label and a numeric field prefilled with 26. Each call adds another
	 * row and nothing here removes earlier ones.
	 */
	private void setTriggerSensorLayout(int devType, int CompareMode){
		
		LinearLayout layoutAction = (LinearLayout) LayoutInflater.from(MaControlEditSceneActivity.this).inflate(R.layout.dev_status_trigger, null);
		layoutAction.setGravity(Gravity.LEFT);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutAction.setLayoutParams(layoutParams);
		mLayoutTriggerSensor.addView(layoutAction);

		Spinner sp_status = (Spinner)layoutAction.findViewById(R.id.sp_status);
        String[] mSceneTriggerText = getResources().getStringArray(R.array.CompareText); 
	    SpinnerModeAdapter adapter = new SpinnerModeAdapter(mSceneTriggerText); 
	    
	    sp_status.setAdapter(adapter);
	    sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		TextView tv_settype = (TextView)layoutAction.findViewById(R.id.tv_settype);
		tv_settype.setText(getString(R.string.air_temperature));
		EditText edit_value = (EditText)layoutAction.findViewById(R.id.edit_value);
		edit_value.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit_value.setText(String.valueOf(26));
		
	}
	
    /**
     * Shorthand for the three-argument form with no string value.
     */
    public void CreatDialog(int s32DialogType, int s32Position){
    	this.CreatDialog(s32DialogType, s32Position, null);
    }
    /**
     * Only DIALOG_DEL_ACTION fills the builder; an out-of-range position returns before anything
     * is created, while any other type still creates and shows a builder dialog with nothing set
     * on it.
     */
    public void CreatDialog(int s32DialogType, int s32Position, String strVal){
    	
    	MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
    	LayoutInflater factory = LayoutInflater.from(this);
    	switch (s32DialogType) {
		case DIALOG_DEL_ACTION:
			if (s32Position < mListAction.size()){
				dialogDeleteAction(builder, factory, s32Position);		
			}
			else{
				return;
			}
			
			break;
		default:
			break;
		}
    	
		m_dialog = builder.create();
        m_dialog.show();
    	
    }

	/**
	 * Confirm dialog for deleting the action at mSelectOpPosition, naming its device as looked up
	 * by number in SmartDeviceManage, or an empty name when no device matches; the row comes from
	 * mSelectOpPosition.
	 */
	private void dialogDeleteAction(MaCustomDialog.Builder builder,
			LayoutInflater factory, int s32Position) {
		//删除动作
		if (mSelectOpPosition < mListAction.size()){
			StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(mListAction.get(mSelectOpPosition).getDevNo());
			String actionName = "";
			if (null != stDevice){
				actionName = stDevice.getName();
			}

			builder.setTitle(R.string.all_tips);
			builder.setMessage(getString(R.string.scene_del_action) + " " + actionName + "?");
			// The positive slot carries the Cancel label and only closes; the negative slot below
			// carries the confirm label and performs the removal.
			builder.setPositiveButton(R.string.all_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							dialog.cancel();
						}
					});
			builder.setNegativeButton(R.string.all_decided,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();

							// The index is checked again at confirm time before removing.
							if (mSelectOpPosition < mListAction.size()){
								mListAction.remove(mSelectOpPosition);	
							}
							mActionAdapter.notifyDataSetChanged();
							// Hides the divider once the last action is gone.
							showDivider();
						}
					});
		}
	}
    
	private Dialog m_dialog = null;

	private final int DIALOG_EDIT_ACTION = 0;
	private final int DIALOG_DEL_ACTION = 1;

	/**
	 * Hour and minute of the scene timer; field initialisers run before onCreate, so initView sees
	 * 0:00.
	 */
	private int mHour = 0;
	private int mMin = 0;

	

	/**
	 * Row callback from AdapterDevAction: s32Common 1 toggles the Edit/Delete popup, 0 opens the
	 * delay picker for that row, other values only record the index. The index is stored first so
	 * the popup actions know their row.
	 */
	CallBackListener m_adapterSmartListener = new CallBackListener() {
		@Override
		public void onVideoCallBack(int s32Index, int s32Common, String strCmd) {
			mSelectOpPosition = s32Index;
			if (1 == s32Common){
				if (mPopupView.isShow()){
					mPopupView.dismiss();
				}
				else{
					mPopupView.show();
				}
			}
			else if (s32Common == 0){
				showDelayTimeDialog(getString(R.string.scene_select_delay), s32Index);
			}
		}
	};
	
	
	
	/**
	 * Opens hour/minute wheels at the committed mHour and mMin, plus seven day buttons that
	 * m_listener toggles in m_loopVal. The buttons must be bound to the m_ivNum fields before
	 * initWeekdayLoop casts and paints them.
	 */
	private void showTimerDialog(){
		View view = getLayoutInflater().inflate(R.layout.dialog_select_timer, null);
		m_ivNum1 = ViewUtil.setViewListener(view, R.id.iv_num1, m_listener);
		m_ivNum2 = ViewUtil.setViewListener(view, R.id.iv_num2, m_listener);
		m_ivNum3 = ViewUtil.setViewListener(view, R.id.iv_num3, m_listener);
		m_ivNum4 = ViewUtil.setViewListener(view, R.id.iv_num4, m_listener);
		m_ivNum5 = ViewUtil.setViewListener(view, R.id.iv_num5, m_listener);
        m_ivNum6 = ViewUtil.setViewListener(view, R.id.iv_num6, m_listener);
        m_ivNum7 = ViewUtil.setViewListener(view, R.id.iv_num7, m_listener);
        int delaySeconds = 0;
        int hour = delaySeconds/(60*60);
        int minute = 0/60;
        int second = 0 + (0);

        // The working mask and the day images start from the committed mask.
        m_loopVal = m_loopValOk;
        initWeekdayLoop(m_loopValOk);

        m_wheelUtil=new WheelUtil(view);
        m_wheelUtil.setCurrentHour(mHour);
        m_wheelUtil.setCurrentMinute(mMin);
        m_wheelUtil.initHourMinute();
		m_wheelUtil.setMode(1);
		m_wheelUtil.setVisibleItems(3);
		m_wheelUtil.setTimeLabel(getString(R.string.all_hour), getString(R.string.all_miniture), getString(R.string.all_second));
		
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		// OK commits everything at once, e.g. wheels at 07:30 with working mask 0x05 give
		// mTimerHourMin S32,0,2147483647|450 and m_loopValOk 5.
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_winDialog.dismiss();

				mHour = m_wheelUtil.gethours();
				mMin = m_wheelUtil.getmins();
				mTimerHourMin = String.format("S32,0,2147483647|%s", mHour*60 + mMin);

				m_loopValOk = m_loopVal;
				mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
				mTextTimer.setText(StringUtil.getWeekDaysString(m_loopValOk));
				hideEditText();
			}
		});

		Button btnNo = (Button) view.findViewById(R.id.btn_no);
		// Cancel leaves mHour, mMin and m_loopValOk untouched; toggles made in m_loopVal are
		// dropped because the next open reloads it from m_loopValOk.
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_winDialog.dismiss();
				
				hideEditText();
			}
		});
		
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		m_winDialog.show();
		
	}
	
	/* 
	 * 显示延时时间选择弹框 
	 * 
	 */
	private void showDelayTimeDialog(String title, final int positon){

		// Shows hour, minute and second wheels for one action's delay and writes the result back
		// into that action on OK.
		final View view = getLayoutInflater().inflate(R.layout.dialog_hour_minute, null);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_channel);
		tvTitle.setText(title);
		view.findViewById(R.id.second).setVisibility(View.VISIBLE); //显示秒

		StructDevAction stAction = mListAction.get(positon);
		// Split into wheel values, e.g. 3725 seconds gives hour 1, minute (3725 - 3600) / 60 = 2
		// and second 5.
		int delaySeconds = stAction.getDelayTime();
		int hour = delaySeconds/(60*60);
        int min = (delaySeconds - hour*60*60)/60;
		int second = delaySeconds - hour*60*60 - min*60;

		m_wheelUtil = new WheelUtil(view);
		m_wheelUtil.setCurrentHour(hour);
		m_wheelUtil.setCurrentMinute(min);
		m_wheelUtil.setCurrentSecond(second);
		m_wheelUtil.initHourMinuteSecond();
		m_wheelUtil.setMode(1);
		m_wheelUtil.setVisibleItems(3);
		m_wheelUtil.setTimeLabel(getString(R.string.all_hour), getString(R.string.all_miniture), getString(R.string.all_second));


        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_winDialog.dismiss();

                int hour = m_wheelUtil.gethours();
                int min = m_wheelUtil.getmins();
                int second = m_wheelUtil.getSeconds();

                // Recombined into seconds, e.g. 1 h 2 min 5 s gives 3725, later sent as ActDelay.
                int delayTime = hour*60*60 + min*60+second;
                String timerHourMin = String.format("%02d:%02d", hour, min);
                
                // The index is checked against the list before writing.
                if (positon < mListAction.size()){
                	StructDevAction stAction = mListAction.get(positon);
                	stAction.setDelayTime(delayTime);
                	mActionAdapter.notifyDataSetChanged();
                }

				hideEditText();
            }
        });

        Button btnNo = (Button) view.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_winDialog.dismiss();
				hideEditText();
            }
        });

        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(view);
        m_winDialog.show();
    }
    
	/**
	 * Shows the add hint while there are no actions, otherwise the scene layout.
	 */
	private void showTips(){

		if (mListAction.size() == 0){
			mAddTips.setVisibility(View.VISIBLE);
			mLayoutScenePic.setVisibility(View.GONE);
		}
		else{
			mAddTips.setVisibility(View.GONE);
			mLayoutScenePic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Paints each day button selected or plain from one bit of loopVal, 0x01 for the first through
	 * 0x40 for the seventh; e.g. 0x05 selects days 1 and 3.
	 */
	private void initWeekdayLoop(int loopVal){
		if((loopVal & 0x01) == 1) {
			((ImageView)m_ivNum1).setImageResource(R.drawable.num1_sel);
		} 
		else {
			((ImageView)m_ivNum1).setImageResource(R.drawable.num1);
		}
		if((loopVal & 0x02) == 2) {
			((ImageView)m_ivNum2).setImageResource(R.drawable.num2_sel);
		} 
		else {
			((ImageView)m_ivNum2).setImageResource(R.drawable.num2);
		}
        if((loopVal & 0x04) == 4) {
            ((ImageView)m_ivNum3).setImageResource(R.drawable.num3_sel);
        } 
        else {
            ((ImageView)m_ivNum3).setImageResource(R.drawable.num3);
        }
		if((loopVal & 0x08) == 8) {
			((ImageView)m_ivNum4).setImageResource(R.drawable.num4_sel);
		} 
		else {
			((ImageView)m_ivNum4).setImageResource(R.drawable.num4);
		}
		if((loopVal & 0x10) == 0x10) {
			((ImageView)m_ivNum5).setImageResource(R.drawable.num5_sel);
		} 
		else {
			((ImageView)m_ivNum5).setImageResource(R.drawable.num5);
		}
		if((loopVal & 0x20) == 0x20) {
			((ImageView)m_ivNum6).setImageResource(R.drawable.num6_sel);
		} 
		else {
			((ImageView)m_ivNum6).setImageResource(R.drawable.num6);
		}
		if((loopVal & 0x40) == 0x40) {
			((ImageView)m_ivNum7).setImageResource(R.drawable.num7_sel);
		} 
		else {
			((ImageView)m_ivNum7).setImageResource(R.drawable.num7);
		}
	}
	/**
	 * One click handler for the screen's buttons and for the timer dialog's day buttons.
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.btn_back:
				// Set before finish so replies that still arrive are ignored by m_Handler.
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_save:
				saveScene();
				break;
			case R.id.view_mask:
				mPopupView.dismiss();
				break;
			case R.id.layout_edit_timer:
				//弹框编辑定时时间
				showTimerDialog();
				break;
			case R.id.btn_add_scene_content:
				intent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD); //新增动作
				intent.setClass(MaControlEditSceneActivity.this, MaControlSelectDevActionActivity.class);
				startActivityForResult(intent, ACTIVITY_NEW_ADD);
				break;
			case R.id.iv_num1:
			    // Each day button flips its own bit in the working mask and repaints; the AND
			    // constants are 0x7f with that bit cleared, e.g. 0x05 & 0x7e = 0x04 unselects day
			    // 1.
			    if ((m_loopVal & 0x01) == 0x01){
			        ((ImageView)m_ivNum1).setImageResource(R.drawable.num1);	
			        m_loopVal = m_loopVal & 0x7e;
			    }
			    else{
			        ((ImageView)m_ivNum1).setImageResource(R.drawable.num1_sel);	
			        m_loopVal = m_loopVal | 0x01;
			    }

				break;
            case R.id.iv_num2:
                if ((m_loopVal & 0x02) == 0x02){
                    ((ImageView)m_ivNum2).setImageResource(R.drawable.num2);  
                    m_loopVal = m_loopVal & 0x7d;
                }
                else{
                    ((ImageView)m_ivNum2).setImageResource(R.drawable.num2_sel);  
                    m_loopVal = m_loopVal | 0x02;
                }

                break;
            case R.id.iv_num3:
                if ((m_loopVal & 0x04) == 0x04){
                    ((ImageView)m_ivNum3).setImageResource(R.drawable.num3);  
                    m_loopVal = m_loopVal & 0x7b;
                }
                else{
                    ((ImageView)m_ivNum3).setImageResource(R.drawable.num3_sel);  
                    m_loopVal = m_loopVal | 0x04;
                }

                break;
            case R.id.iv_num4:
                if ((m_loopVal & 0x08) == 0x08){
                    ((ImageView)m_ivNum4).setImageResource(R.drawable.num4);  
                    m_loopVal = m_loopVal & 0x77;
                }
                else{
                    ((ImageView)m_ivNum4).setImageResource(R.drawable.num4_sel);  
                    m_loopVal = m_loopVal | 0x08;
                }

                break;
            case R.id.iv_num5:
                if ((m_loopVal & 0x10) == 0x10){
                    ((ImageView)m_ivNum5).setImageResource(R.drawable.num5);  
                    m_loopVal = m_loopVal & 0x6f;
                }
                else{
                    ((ImageView)m_ivNum5).setImageResource(R.drawable.num5_sel);  
                    m_loopVal = m_loopVal | 0x10;
                }

                break;
            case R.id.iv_num6:
                if ((m_loopVal & 0x20) == 0x20){
                    ((ImageView)m_ivNum6).setImageResource(R.drawable.num6);  
                    m_loopVal = m_loopVal & 0x5f;
                }
                else{
                    ((ImageView)m_ivNum6).setImageResource(R.drawable.num6_sel);  
                    m_loopVal = m_loopVal | 0x20;
                }

                break;
            case R.id.iv_num7:
                if ((m_loopVal & 0x40) == 0x40){
                    ((ImageView)m_ivNum7).setImageResource(R.drawable.num7);  
                    // 0x3f keeps the six lower day bits and drops 0x40.
                    m_loopVal = m_loopVal & 0x3f;
                }
                else{
                    ((ImageView)m_ivNum7).setImageResource(R.drawable.num7_sel);  
                    m_loopVal = m_loopVal | 0x40;
                }

                break;
			}
		}
	};

	/**
	 * Serialises every action as a map of tagged strings, then sends AddScenceAct for a new scene
	 * or EditScenceAct with the scene number, each carrying type, name and the action list. The
	 * timer is not in this request; m_Handler sends it after a success reply.
	 */
	private void saveScene(){
		
		listHmAction.clear();
		for (int i = 0; i < mListAction.size(); i++){
			StructDevAction stAction = mListAction.get(i);
			HashMap<String,String> tmpHm = new HashMap<String,String>();

			tmpHm.put("DevNo", "S32,0,255|" + stAction.getDevNo());
			tmpHm.put("DevType", "TYP,DEVICE|" + stAction.getDevType());
			if (null != stAction.getDevName()){
				// Strings are tagged with their byte length in the default charset, e.g. a 6-byte
				// name gives STR,6|name; a null name goes out as STR,0|.
				tmpHm.put("Name", "STR" + "," +  stAction.getDevName().getBytes().length + "|" + stAction.getDevName());
			}
			else{
				tmpHm.put("Name", "STR,0|");
			}

			// Fun is left out of the map when the action has none.
			if (null != stAction.getActionFun()){
				tmpHm.put("Fun", "STR" + "," + stAction.getActionFun().getBytes().length + "|" + stAction.getActionFun());
			}

			tmpHm.put("DevActionNo", "S32,0,255|" + stAction.getActCmd());
			// Delay in seconds, as set in the delay dialog or loaded from the reply.
			tmpHm.put("ActDelay", "S32,0,255|" + stAction.getDelayTime());

			listHmAction.add(tmpHm);
		}

		if (null != mEditMapLabel){
			mEditMapLabel.clear();

			if (mActivityType == 0){
				mEditMapLabel.put("Type", "S32,0,255|" + s32SelectPos);
				// The scene name carries the fixed length tag 16 rather than its measured byte
				// length.
				mEditMapLabel.put("Name", "STR" + "," + "16" + "|" + mEditSceneName.getText().toString());
				Document doc = XmlDevice.createThreeNodeWithPara("Home", "AddScenceAct", mEditMapLabel, mAddSceneArrayLabel);
				XmlDevice.addXmlNodeWithList(doc, "AddScenceAct", listHmAction, R.array.DevActionLabel);

				NetManage.getSingleton().sendDocXmlRequest(m_Handler, doc);

			}
			else{
				mEditMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
				mEditMapLabel.put("Type", "S32,0,255|" + s32SelectPos);
				mEditMapLabel.put("Name", "STR" + "," + "16" + "|" + mEditSceneName.getText().toString());
				Document doc = XmlDevice.createThreeNodeWithPara("Home", "EditScenceAct", mEditMapLabel, mAddSceneArrayLabel);
				XmlDevice.addXmlNodeWithList(doc, "EditScenceAct", listHmAction, R.array.DevActionLabel);
				NetManage.getSingleton().sendDocXmlRequest(m_Handler, doc);
			}
			// Shown until a labelled reply reaches m_Handler.
			m_dialogWait.show();
		}
	}

	
	/**
	 * Routes replies by document label. Only message code 41222 is handled, and nothing at all
	 * once mIsActivityFinished is set. Every labelled reply dismisses the wait dialog at the end,
	 * whatever its result.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG,  "m_Handler 0x" + Integer.toHexString(msg.what));
			if (!mIsActivityFinished){

				switch (msg.what) {
				case 41222:
					StructDocument stDocument = (StructDocument) msg.obj;
					if (null != stDocument.getLabel()){
						if (stDocument.getLabel().equals("AddScenceAct") 
								|| stDocument.getLabel().equals("EditScenceAct")){
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
							// Err must resolve to 00; any other result or a missing Err skips the
							// timer save and leaves the screen open.
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
								String scenceNo = mapLabel.get("ScenceNo");
								// The timer is saved next, under the scene's number; its reply
								// closes the screen.
								mEditMapLabel.clear();
								// ScenceNo is forwarded exactly as the reply gave it, so for a new
								// scene the number comes from the reply rather than from
								// mSceneNum.
								mEditMapLabel.put("ScenceNo", scenceNo);
								mEditMapLabel.put("Time", mTimerHourMin);
								// WorkDay is tagged with range 0..127, the span of the seven-bit
								// mask.
								mEditMapLabel.put("WorkDay", "S32,0,127|" + m_loopValOk);
								NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "EditScenceTimer", mEditMapLabel, mEditScenceTimerLabel);
							}
						}
						else if (stDocument.getLabel().equals("EditScenceTimer")){
							HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null 
									&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
								
								// Closes the screen with RESULT_OK only after both the action set
								// and the timer were accepted.
								UiUtil.showToastTips(R.string.all_ctrl_success);
								backToPreActivity();
							}
							else{
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
						else if (stDocument.getLabel().equals("GetScenceAct")){
							//动作信息
							processGetSceneAction(stDocument);
						}
						else if (stDocument.getLabel().equals("GetScenceTimer")){
							//场景定时时间
							processGetSceneTimer(stDocument);
						}
						else if (stDocument.getLabel().equals("GetSceTrigger")){
							//环境触发信息
							processGetSceneTrigger(stDocument);
						}
						if (m_dialogWait != null){
							m_dialogWait.dismiss();
						}
					}
					break;
				default:
					break;
				}
			}
			return false;
		}
	});

	/**
	 * Copies Zone, TriggerMode, CompareMode and BasicValue from a successful reply into fields,
	 * only when the reply's scene number matches mSceneNum; absent labels keep their previous
	 * values.
	 */
	private void processGetSceneTrigger(StructDocument stDocument){
		
		HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

		if (null != XmlDevice.getLabelResult(mapLabel.get("Err"))
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
			if (mapLabel.containsKey("ScenceNo") && mapLabel.get("ScenceNo") != null){
				//判断场景号
				int sceNo = XmlDevice.getStringIntValue(mapLabel.get("ScenceNo"));
				if (sceNo == mSceneNum){
					if (mapLabel.containsKey("Zone") && mapLabel.get("Zone") != null){
						mZoneNum = XmlDevice.getStringIntValue(mapLabel.get("Zone"));
					}
					if (mapLabel.containsKey("TriggerMode") && mapLabel.get("TriggerMode") != null){
						mTriggerMode = XmlDevice.getStringIntValue(mapLabel.get("TriggerMode"));
					}
					if (mapLabel.containsKey("CompareMode") && mapLabel.get("CompareMode") != null){
						mCompareMode = XmlDevice.getStringIntValue(mapLabel.get("CompareMode"));
					}
					if (mapLabel.containsKey("BasicValue") && mapLabel.get("BasicValue") != null){
						mBasicValue = XmlDevice.getStringIntValue(mapLabel.get("BasicValue"));
					}
				}
			}
		}
	}

	/**
	 * Loads the daily time and weekday mask from a successful reply whose scene number matches
	 * mSceneNum, updating both the fields and the two labels on screen.
	 */
	private void processGetSceneTimer(StructDocument stDocument){
		String dayXml;
		
		HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());

		if (null != XmlDevice.getLabelResult(mapLabel.get("Err"))
				&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
			if (mapLabel.containsKey("ScenceNo") && mapLabel.get("ScenceNo") != null){
				//判断场景号
				int sceNo = XmlDevice.getStringIntValue(mapLabel.get("ScenceNo"));
				if (sceNo == mSceneNum){
					if (mapLabel.containsKey("Time") && mapLabel.get("Time") != null){
						String strResult = XmlDevice.getStrResult(mapLabel.get("Time"));
						int valTime;
						try{
							valTime = Integer.parseInt(strResult);	
						}catch(Exception e){

							// A non-numeric Time returns early, so WorkDay in the same reply is
							// skipped too.
							return;
						}
						// Time is minutes since midnight, e.g. 450 gives mHour 7 and mMin 30.
						mHour = valTime/60;
						mMin = valTime - mHour*60;
						mTimerHourMin = mapLabel.get("Time");
						mTextHour.setText(String.format("%02d:%02d", mHour, mMin));
					}
					if (mapLabel.containsKey("WorkDay") && mapLabel.get("WorkDay") != null){
						 dayXml = mapLabel.get("WorkDay");
						// Both masks take the reply's value so the next timer dialog opens with
						// it.
						m_loopValOk = StringUtil.putXmlToInteger(dayXml);
						m_loopVal = m_loopValOk;
						mTextTimer.setText(StringUtil.getWeekDaysString(m_loopValOk));
					}
				}
			}
		}
	}

	private void processGetSceneAction(StructDocument stDocument){
		int i;
		// Appends one StructDevAction per list entry without clearing mListAction first, so a
		// repeated reply adds the same actions again; labels missing from an entry leave that
		// field at its default.
		StructMutilList stMutilList = XmlDevice.parseMultilList(stDocument.getDocument(), "Home", "GetScenceAct");

		if (stMutilList != null){

			for (i = 0; i < stMutilList.getList().size(); i++){
				HashMap<String, String> m_mapLabel = stMutilList.getList().get(i);
                StructDevAction stAction = new StructDevAction();
                if (m_mapLabel.containsKey("DevNo") && m_mapLabel.get("DevNo") != null){
                    stAction.setDevNo(XmlDevice.getStringIntValue(m_mapLabel.get("DevNo")));
                }
                if (m_mapLabel.containsKey("DevActionNo") && m_mapLabel.get("DevActionNo") != null){
                	stAction.setActCmd(XmlDevice.getStringIntValue(m_mapLabel.get("DevActionNo")));
                }
                if (m_mapLabel.containsKey("ActDelay") && m_mapLabel.get("ActDelay") != null){
                	stAction.setDelayTime(XmlDevice.getStringIntValue(m_mapLabel.get("ActDelay")));
                }
                if(m_mapLabel.containsKey("DevType") && m_mapLabel.get("DevType") != null){
                	stAction.setDevType(XmlDevice.getStringIntValue(m_mapLabel.get("DevType")));
                }
                if (m_mapLabel.containsKey("Name") && m_mapLabel.get("Name") != null){
                	stAction.setDevName(XmlDevice.getStrResult(m_mapLabel.get("Name")));
                }
                if(m_mapLabel.containsKey("Fun") && m_mapLabel.get("Fun") != null){
                	stAction.setActionFun(XmlDevice.getStrResult(m_mapLabel.get("Fun")));
                }
                
                mListAction.add(stAction);
			}

			mActionAdapter.notifyDataSetChanged();
			mActionAdapter.notifyDataSetChanged();

			showDivider();
		}
	}

	/**
	 * Shows the divider only while at least one action exists.
	 */
	private void showDivider( ){
		if (null != mListAction && mListAction.size() > 0){
			divider_add.setVisibility(View.VISIBLE);
		}
		else{
			divider_add.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		int s32DevNo, s32ActionCmd, s32DevType;
		String strDevName;
		switch (nResultCode) {
		case RESULT_OK:
			s32DevNo = intent.getIntExtra("DEVIVE_NUM", -1);
			s32ActionCmd = intent.getIntExtra("ACT_CMD", -1);
			s32DevType = intent.getIntExtra("DEV_TYPE", -1);
			strDevName = intent.getStringExtra("DEV_NAME");

            switch (nRequestCode){
            case ACTIVITY_NEW_ADD:
                if (s32DevNo != -1 && s32ActionCmd != -1){
                	StructDevAction stAction = new StructDevAction();
                	stAction.setActCmd(s32ActionCmd);
                	stAction.setDevNo(s32DevNo);
                	stAction.setDevType(s32DevType);
                	stAction.setDevName(strDevName);
                	
                    mListAction.add(stAction);
                    mActionAdapter.notifyDataSetChanged();
                    showDivider();
                }
                break;
            case ACTIVITY_EDIT_ACTION:
            	if (s32DevNo != -1 && s32ActionCmd != -1){
                	StructDevAction stAction = new StructDevAction();
                	stAction.setActCmd(s32ActionCmd);
                	stAction.setDevNo(s32DevNo);
                	stAction.setDevType(s32DevType);
                	stAction.setDevName(strDevName);
                	if (mSelectOpPosition < mListAction.size()){
                    	mListAction.set(mSelectOpPosition, stAction);//替换
                    }
                    mActionAdapter.notifyDataSetChanged();
                }
            	break;
            default:
                break;
            }

			break;
		case RESULT_CANCELED:
			break;
		default:
			break;

		}
	}

	/**
	 * Marks the screen finished so late replies are ignored, then returns RESULT_OK to the caller.
	 */
	private void backToPreActivity(){
		mIsActivityFinished = true;
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * One icon per scene type from SceneIcon; the spinner position doubles as the scene type
	 * index. Each call builds a new row instead of reusing convertView.
	 */
	class SpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSceneTypeIcons.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(MaControlEditSceneActivity.this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);

			ImageView iv = new ImageView(MaControlEditSceneActivity.this);
			iv.setImageResource(mSceneTypeIcons[position]);
			ll.addView(iv);

			return ll;
		}

	}
	/**
	 * Plain text rows for the given labels in grey at 18 with fixed padding; getItem and getItemId
	 * both return the position.
	 */
	class SpinnerModeAdapter extends BaseAdapter{

		private String[] mModeText;
		SpinnerModeAdapter(String[] TextArray){
			mModeText = TextArray;
		}
		@Override
		public int getCount() {
			return mModeText.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout ll = new LinearLayout(MaControlEditSceneActivity.this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);

			TextView tv = new TextView(MaControlEditSceneActivity.this);
			tv.setText(mModeText[position]);
			tv.setPadding(30, 30, 0, 30);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#999999"));
			ll.addView(tv);

			return ll;
		}

	}

}
