/*
 * Shows the phone numbers and extra fields held by the host, lets the user edit one entry, and
 * sends each change back. onCreate sends a phone request through NetManage with m_Handler as the
 * reply target and enters the waiting state. GetPhone replies rebuild m_list, and SetPhone replies
 * only show a success or failure toast. A tapped row opens MaEditParaActivity with its list
 * position as request code. onActivityResult uses that position to update the row and send a set
 * request. changeState and the timer task share m_state, so a timeout is only reported while a
 * reply is still awaited.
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
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItemXml;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingPhoneActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private StructMuxData mMuxData;
	private ListView m_lvSettingPhone;
	List<StructEditItemXml> m_list;
	private Button m_btnSave;
	AdapterSetting m_simpleTextAdapter;
	private HashMap<String, String> m_mapLabel;
	/**
	 * Set after a GetPhone reply has filled the list, so a later GetPhone reply clears m_list
	 * first and replaces the rows instead of appending to them.
	 */
	private boolean m_isRecvFinshed;
	/**
	 * The four label arrays come from resources in onCreate; m_arrayLabel and m_arrayOption are
	 * read by the same index, so entry i of one pairs with entry i of the other.
	 */
	private String[] m_arraySendFormatLabel;
	private String[] m_arraySendListLabel;
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private static String secondLabel = "Host";
	private static String thirdLabelSet = "SetPhone";
	private static String thirdLabelGet = "GetPhone";

	/**
	 * Read by the timer thread and written on the main thread; 0 means idle and 1 means waiting.
	 */
	private int m_state = 0;
	private Timer m_timer;
	private TimerTask m_task;

	// state 0: idle, state 1: waiting for a reply (starts a 15 s timeout)
	private void changeState(int state)
	{
		switch (state)
		{
			case 0:
				m_state = 0;
				if (m_timer != null)
				{
					m_timer.cancel();
				}
				if (m_timer != null)
				{
					m_timer.cancel();
				}
				mLoadAnim.stop();
				mLoadingView.setVisibility(View.INVISIBLE);
				break;

			case 1:
				// Entering state 1 while already waiting neither restarts the animation nor
				// schedules a second timer, so the first 15 s deadline stands.
				if (m_state != 1)
				{
					m_state = 1;
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadAnim.start();
					m_timer = new Timer();
					m_task = new TimerTask()
					{
						@Override
						public void run()
						{
							// Runs on the Timer's own thread, so it posts to m_Handler rather than
							// touching views; if a reply has already set state 0, no timeout is
							// posted.
							if (m_state == 1)
							{
								m_Handler.sendEmptyMessage(12287);
							}
						}
					};
					m_timer.schedule(m_task, 15000L);
				}
				break;

			default:

		}
	}

	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			// After the back button sets mIsActivityFinished, late replies and timeouts are
			// dropped without touching the views.
			if (!mIsActivityFinished)
			{
				switch (msg.what)
				{
					// request timeout
					case 12287:
						changeState(0);
						UiUtil.showToastTips(R.string.all_network_timeout);
						break;

					// XML reply from the host
					case 41222:
						changeState(0);
						StructDocument stDocument = (StructDocument) msg.obj;

						if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelGet))
						{
							mMuxData = XmlDevice.parseMuxData(stDocument.getDocument(), secondLabel, thirdLabelGet);		//对数据进行解析
							if (m_isRecvFinshed)
							{
								m_list.clear();
							}
							if (mMuxData.getmListData() != null)
							{
								StructMuxList stTmpList = mMuxData.getmListData();
								// Each number becomes an editable "Num" row at index i, so three
								// numbers give rows 0 to 2 titled with suffixes 1: to 3:; that
								// index is later sent back as the list position.
								for (int i = 0; i < stTmpList.getmListStringData().size(); i++)
								{
									StructEditItemXml structEditItem = new StructEditItemXml();

									structEditItem.setXmlVal(stTmpList.getmListStringData().get(i));
									structEditItem.setXmlOptionName(getString(R.string.phone_telnum) + (i + 1) + ":");
									structEditItem.setSelPosition(i);
									structEditItem.setXmlLabel("Num");
									m_list.add(structEditItem);
								}
								if (mMuxData.getMapLabel() != null)
								{
									m_mapLabel = mMuxData.getMapLabel();
									// Extra fields are added only when the Err result is "00", and
									// only for labels present with a non-null value, so they
									// follow the number rows in m_list.
									if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
									{
										for (int i = 0; i < m_arrayLabel.length; i++)
										{
											if (m_mapLabel.containsKey(m_arrayLabel[i]))
											{
												if (m_mapLabel.get(m_arrayLabel[i]) != null)
												{
													StructEditItemXml structEditItem = new StructEditItemXml();
													structEditItem.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
													structEditItem.setXmlOptionName(m_arrayOption[i]);
													structEditItem.setXmlLabel(m_arrayLabel[i]);
													m_list.add(structEditItem);
												}
											}
										}
									}
								}
								m_simpleTextAdapter.notifyDataSetChanged();
								m_isRecvFinshed = true;
							}
							else
							{
								// Without list data the save button stays hidden and the list is
								// neither refreshed nor marked as received.
								m_btnSave.setVisibility(View.INVISIBLE);
							}
						}
						else if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetPhone"))
						{
							boolean bIsSuccess = XmlDevice.parseSetSuccess(stDocument.getDocument(), "SetPhone");
							if (bIsSuccess)
							{
								UiUtil.showToastTips(R.string.all_ctrl_success);
							}
							else
							{
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
						break;
					default:
						Log.e(TAG, "CMD = " + msg.what);
				}
			}
			return false;
		}
	});

	private ImageView mLoadingView;
	private AnimationDrawable mLoadAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.setting_phone));
		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);

		mLoadingView = (ImageView) findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.anim.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

		m_arraySendFormatLabel = getResources().getStringArray(R.array.SetPhoneFormatLabel);
		m_arraySendListLabel = getResources().getStringArray(R.array.SetPhoneListLabel);
		m_arrayLabel = getResources().getStringArray(R.array.DisplayGetPhoneLabel);
		m_arrayOption = getResources().getStringArray(R.array.GetPhoneOption);
		mMuxData = new StructMuxData();
		m_list = new ArrayList<StructEditItemXml>();
		m_mapLabel = new HashMap<String, String>();
		m_simpleTextAdapter = new AdapterSetting(SettingPhoneActivity.this, m_list);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only rows of type 1 open the editor; the row position doubles as request code so
				// onActivityResult can find the row again.
				if (m_list.get(position).getType() == 1)
				{
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_list.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_list.get(position).getXmlVal());
					intent.setClass(SettingPhoneActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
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

		// m_isRecvFinshed starts false so the first GetPhone reply appends without clearing.
		NetManage.getSingleton().reqPhone(m_Handler, 0);
		changeState(1);
		m_isRecvFinshed = false;
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent intent)
	{
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Cancelled edits change nothing and send nothing.
		if (nResultCode == RESULT_OK)
		{
			String strPara = intent.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_list.get(nRequestCode).setXmlVal(strPara);
			// The local map is updated along with the row so it mirrors the value just sent.
			m_mapLabel.put(m_list.get(nRequestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
			// A RepeatCnt edit is sent as a single field with the format label array; any other
			// row is sent as a list entry whose "Pos" value ends with the row index, e.g.
			// "S32,0,255|2" for row 2.
			if (m_list.get(nRequestCode).getXmlLabel().equals("RepeatCnt"))
			{
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,F|0");
				mapLabel.put("RepeatCnt", strPara);

				NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, mapLabel, m_arraySendFormatLabel);
				// Each set request re-enters the waiting state so its reply or a 15 s timeout
				// clears the loading view.
				changeState(1);
			}
			else
			{
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,L|1");
				mapLabel.put("Pos", "S32,0,255|" + nRequestCode);
				mapLabel.put("Num", strPara);

				NetManage.getSingleton().ReqSimpleSet(m_Handler, secondLabel, thirdLabelSet, mapLabel, m_arraySendListLabel);
				changeState(1);
			}
		}
	}
}
