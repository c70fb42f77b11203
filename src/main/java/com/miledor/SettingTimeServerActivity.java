/*
 * Shows and edits the host's time settings. On creation it requests the GetTime parameters through
 * NetManage, and the handler turns the reply into a label-to-value map and the list rows that
 * AdapterSetting displays. Tapping a row opens a text editor, a selection list, or a date picker
 * followed by a time picker, and each result is written back into both the row and the map. The
 * save button sends the whole map under the SetTime label, and the handler shows whether that
 * reply succeeded.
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
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.AdapterSetting;
import com.elsator.smarthome.MaBaseFragmentActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.DateTimePicker.date.DatePickerDialog;
import com.tech.custom.DateTimePicker.time.RadialPickerLayout;
import com.tech.custom.DateTimePicker.time.TimePickerDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SettingTimeServerActivity extends MaBaseFragmentActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

	/**
	 * Log tag built from the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	/** 主标签 */
	private static String secondLabel = "Host";
	/** 设置与获取系统参数标签 */
	private static String thirdLabelSet = "SetTime";
	private static String thirdLabelGet = "GetTime";
	
	private ImageView mLoadingView;    //表示正在载入
	private AnimationDrawable mLoadAnim;
	
	/** 保存按钮 */
	private Button m_btnSave;
	/** 列表 */
	private ListView m_lvSettingTimeServer;
	/** 时间选择器 */
	private DatePickerDialog m_datePickerDialog;
	private TimePickerDialog m_timePickerDialog;
	public static final String DATEPICKER_TAG = "datepicker";
	public static final String TIMEPICKER_TAG = "timepicker";
	/** 选择的日期 */
	private String m_selectDate;
	/** 选中的时间的position */
	private int m_timePosition;
	/** 列表数据源 */
	private List<StructEditItemXml> m_list;
	/** 是否可以编辑系统时间(已经获取过相关系统参数) */
	private boolean m_bIsEdit = false;
	/** 通用列表 */
	private AdapterSetting m_adapterSetting;
	
	/** 保存xml参数键值对 */
	private HashMap<String, String> m_mapLabel;
	
	/** 辅助字段标签数组 */
	private String[] m_arrayLabel;
	/** 辅助字段标签对应的选项名称数组 */
	private String[] m_arrayOption;
	
	/** 选块列表数组值 */  //配合选线列表页面使用
	private String[] m_selectors;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_time));
		//正在载入图标
		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);

		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();
		
		m_arrayOption = getResources().getStringArray(R.array.GetTimeOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetTimeSettingLabel);
	
		//设置列表适配器
		m_list = new ArrayList<StructEditItemXml>();
		m_lvSettingTimeServer = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterSetting(this, m_list);
		m_lvSettingTimeServer.setAdapter(m_adapterSetting);
		// Clicks do nothing until the first successful GetTime reply sets m_bIsEdit. The row
		// position is passed as the request code so onActivityResult can find the row again.
		m_lvSettingTimeServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				if (m_bIsEdit) {
					// 1: 编辑项
					if (m_list.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_list.get(position).getXmlVal());
						intent.setClass(SettingTimeServerActivity.this, MaEditParaActivity.class);
						startActivityForResult(intent, position);
					}
					// 3: 选择项
					else if (m_list.get(position).getType() == 3) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
						// m_selectors holds the TimeGMT string array, loaded later in onCreate but
						// before any reply can enable clicks.
						intent.putExtra("STRING_LIST", m_selectors);
						intent.putExtra("SEL_ITEM_POS", m_list.get(position).getSelPosition());
						intent.setClass(SettingTimeServerActivity.this, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					}
					// 15: 日期时间项
					else if (m_list.get(position).getType() == 15) {
						//更新选择的位置，由于时间选择器的回调并未提供position参数
						m_timePosition = position;
						// The date picker covers years 2000 to 2099; its onDateSet callback then
						// opens the time picker, so one tap yields a full date and time.
						m_datePickerDialog.setVibrate(false);
						m_datePickerDialog.setYearRange(2000, 2099);
						m_datePickerDialog.setCloseOnSingleTapDay(false);
						m_datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
					}
				}
			}
		});
		
		//回调接口
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				// What 0 carries a toggle's new value from the adapter: it is stored under the
				// row's label, and "BOL|T" rebuilds the list with the Name and Type rows, while
				// any other value rebuilds it without them.
				switch (nWhat) {
				case 0:
					if (bEnable != null) {
						m_mapLabel.put(m_list.get(position).getXmlLabel(), bEnable);
						if (bEnable.equals("BOL|T")) {
							displaySpecialItem(true);
						}
						else {
							displaySpecialItem(false);
						}
					}
					break;
				}
			}
		});
		
		//返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingTimeServerActivity.this.mIsActivityFinished = true;
				SettingTimeServerActivity.this.finish();
				SettingTimeServerActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		//保存参数设置
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// m_mapLabel stays null until a GetTime reply is parsed, so save does nothing
				// before that; otherwise the full map is sent, edited values included.
				if (m_mapLabel != null) {
					NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(NET_COMMUNNICATION_RUNNING);
				}
			}
		});
		
		m_selectors = getResources().getStringArray(R.array.TimeGMT);
		// The reply comes back to m_Handler as message 41222 with the GetTime label, or as 12287
		// on timeout.
		NetManage.getSingleton().reqSimpleGetParam(m_Handler, secondLabel, thirdLabelGet, R.array.GetTimeSettingLabel);
		changeState(NET_COMMUNNICATION_RUNNING);
		
		m_bIsEdit = false;
		
		//时间选择器 
		Calendar calendar = Calendar.getInstance();
		// Both pickers start at the current date and time; Calendar.MONTH is zero-based, matching
		// the month + 1 correction in onDateSet.
		m_datePickerDialog = DatePickerDialog.newInstance(this, 
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), false);
		m_timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
	}

	/**
	 * As a field initializer, this runs before onCreate, so the handler exists when the first
	 * request is issued. Messages that arrive after the back button set mIsActivityFinished are
	 * dropped.
	 */
	private Handler m_Handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (mIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
			// 收到一页数据
			case 41222:
				changeState(NET_COMMUNNICATION_DONE);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() != null) {
					if (stDocument.getLabel().equals(thirdLabelGet)) {
						// The reply is only used when its Err field resolves to "00"; a parsed map
						// is still kept even if that check fails.
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
							//设置列表数据
							if (!m_bIsEdit) {
								// With an En value present, displaySpecialItem builds the rows and
								// can hide Name and Type; without it, every label with a non-null
								// value is added in m_arrayLabel order.
								if (m_mapLabel.containsKey("En") && m_mapLabel.get("En") != null) {
									if (m_mapLabel.get("En").equals("BOL|T")) {
										displaySpecialItem(true);
									}
									else {
										displaySpecialItem(false);
									}
								}
								else {
									m_list.clear();
									for (int i = 0; i < m_arrayLabel.length; i++) {
										if (m_mapLabel.containsKey(m_arrayLabel[i])
												&& m_mapLabel.get(m_arrayLabel[i]) != null) {
											StructEditItemXml structEditItem = new StructEditItemXml();
											structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
											structEditItem.setXmlOptionName(m_arrayOption[i]);
											structEditItem.setXmlLabel(m_arrayLabel[i]);
											m_list.add(structEditItem);
										}
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								// After the first successful reply, later GetTime replies no
								// longer rebuild the list.
								m_bIsEdit = true;
							}
						}
					}
					//处理设置参数的响应
					else if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet)) {
						// A SetTime reply is only reported as a toast; the list and map are left
						// as edited.
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(),
								secondLabel, thirdLabelSet);
						if (bIsSuccess) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
						}
						else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
				}
				break;
			// 网络超时
			case 12287:
				changeState(NET_COMMUNNICATION_DONE);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 根据设备开关显示Host特有的额外项
	 * @param bDisplayAuto 是否显示Name与Type这两个参数
	 */
	private void displaySpecialItem(boolean bDisplayAuto) {
		// Rebuilding needs a parsed map whose Err field resolves to "00"; otherwise the current
		// rows stay as they are.
		if (m_mapLabel == null) {
			return;
		}
		if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) == null
				|| !XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
			return;
		}
		m_list.clear();
		// m_arrayLabel and m_arrayOption are indexed together, so their entries must pair up
		// one-to-one. With bDisplayAuto false, a "Name" label present in the map is skipped, while
		// every other label with a value is kept.
		for (int i = 0; i < m_arrayLabel.length; i++) {
			if (m_mapLabel.containsKey(m_arrayLabel[i])
					&& m_mapLabel.get(m_arrayLabel[i]) != null) {
				StructEditItemXml structEditItem = new StructEditItemXml();
				
				if (bDisplayAuto || (!m_arrayLabel[i].equals("Name") &&
						!m_arrayLabel[i].equals("Type"))) {
					
					structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
					structEditItem.setXmlOptionName(m_arrayOption[i]);
					structEditItem.setXmlLabel(m_arrayLabel[i]);
					if (m_arrayLabel[i].equals("Type")) {
						// The Type row gets the TimeGMT names so the adapter can show it as a
						// choice.
						structEditItem.setSelectorNames(m_selectors);
					}
					
					m_list.add(structEditItem);
				}
			}
		}
		m_adapterSetting.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		Log.d(TAG, "onActivityResult = " + nRequestCode);
		if (nResultCode == RESULT_OK) {
			// The request code is the row position from onItemClick; the new value goes into both
			// the row and the map under that row's label, so a later save sends it.
			String strPara = intent.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_list.get(nRequestCode).setXmlVal(strPara);
			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	private static final int NET_COMMUNNICATION_DONE = 0;
	private static final int NET_COMMUNNICATION_RUNNING = 1;
	/**
	 * RUNNING hides save and starts the loading animation; DONE reverses this, so save cannot be
	 * pressed while a request is pending.
	 */
	private void changeState(int state){
		switch (state) {
		case NET_COMMUNNICATION_DONE:
			mLoadAnim.stop();
			mLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case NET_COMMUNNICATION_RUNNING:
			m_btnSave.setVisibility(View.INVISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadAnim.start();
			break;
		default:
			break;
		}
	}
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Appends hours, minutes and zero seconds to the date prefix: hour 9 and minute 7 give
		// "09.07.00" after m_selectDate.
		String dateTime = String.format(m_selectDate + "%02d.%02d.00", hourOfDay, minute);
		// The value is split on the literal "|"; only the part before the first pipe is kept, and
		// the new date-time replaces everything after it.
		String[] strArrayTmp = m_list.get(m_timePosition).getXmlVal().split("\\|");
		if (strArrayTmp.length >= 1 && m_mapLabel != null) {
			//保存结果
			m_list.get(m_timePosition).setXmlVal(strArrayTmp[0] + "|" + dateTime);
			// The map key is fixed to "Time" rather than taken from the row's label.
			m_mapLabel.put("Time", strArrayTmp[0] + "|" + dateTime);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int month, int day) {
		// Month index 0 becomes "01" and day 5 becomes "05"; the trailing dot lets onTimeSet
		// append the time directly.
		m_selectDate = String.format("%04d.%02d.%02d.", year, month + 1, day);
		// The time picker opens only from here, so m_selectDate is always set before onTimeSet
		// runs.
		m_timePickerDialog.setVibrate(false);
		m_timePickerDialog.setCloseOnSingleTapMinute(false);
		m_timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
	}
}
