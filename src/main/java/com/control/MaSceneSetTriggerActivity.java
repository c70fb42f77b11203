/*
 * Lets the user pick a scene and an on/off switch for the device whose number arrives in the
 * launching intent, then sends that choice to the server as a scene trigger. onCreate builds the
 * views and the icon and label tables, then requests the scene list. Both network replies come
 * back through m_Handler: the list reply fills the spinner, and a successful save reply closes the
 * screen. saveEdit reads the chosen scene from mListDataScene, so nothing is sent until the list
 * reply has arrived and been parsed.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.android.SlipButton;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructDocument;
import com.tech.struct.StructScene;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 设置场景触发条件
 */
public class MaSceneSetTriggerActivity extends MaBaseActivity {

	private final String TAG = "smart_" + getClass().getSimpleName();
	private Context mContext;
	private Spinner mSpScene;
	private SlipButton mBtnEnable;
	private String mStrDid;
	/**
	 * Device number taken from the intent; -1 means the extra was absent, and the screen closes
	 * without sending any request.
	 */
	private int mDevNum;
	/**
	 * Scenes parsed from the list reply, indexed by spinner position; it stays null until that
	 * reply arrives.
	 */
	private List<StructScene> mListDataScene;
	/**
	 * Icon resource ids indexed by scene type; getView falls back to index 0 for types past the
	 * end.
	 */
	private int[] mSceneTypeIcons;
	/**
	 * Label names handed to the save request alongside the value map.
	 */
	private String[] mEditScenceTriggerLabel;
	
	/**
	 * One parameter map reused for every request; each request clears it first, so it only ever
	 * holds the values of the request sent last.
	 */
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_scene_trigger);

		initView();
		initData();

		// finish() does not return from onCreate, which is why the request sits in the else branch
		// instead of running anyway.
		mDevNum = getIntent().getIntExtra("DEVICE_NUMBER", -1);//从上级界面获取设备编号
		if (mDevNum == -1) {
			finish();
		} else {
			reqSceneList();
		}
	}

	private void initView() {
		ViewUtil.setViewListener(this, R.id.btn_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		mSpScene = (Spinner) findViewById(R.id.spinner_scene);
		mBtnEnable = (SlipButton) findViewById(R.id.sbtn_enable);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	private void initData() {
		/* 获得场景基本图标列表 */
		TypedArray ar = getResources().obtainTypedArray(R.array.SceneIcon);
		// Ids are copied out before recycle(), because the TypedArray must not be read once it has
		// been returned; an entry that is not a resource gives 0.
		mSceneTypeIcons = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			mSceneTypeIcons[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		
		/* 获取编辑提交的label */
		mEditScenceTriggerLabel = getResources()
				.getStringArray(R.array.EditScenceTriggerLabel);
	}

	public void reqSceneList() {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			// Sends the list request with an empty map; the reply is labelled ScenceList, and
			// handling it also dismisses the wait dialog shown below.
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "ScenceList",
					mEditMapLabel, new String[] { "Ln" });
			m_dialogWait.show();
		}
	}
	
	/***************************************************************************
	 * <br>功能描述: 保存编辑信息
	 ***************************************************************************/
	private void saveEdit() {
		int pos = mSpScene.getSelectedItemPosition();
		// Saving needs a selected row backed by a loaded scene; for example, with three scenes,
		// position -1 (nothing selected) or 3 returns without sending.
		if (pos < 0 || null == mListDataScene || mListDataScene.size() == 0 || pos >= mListDataScene.size())
		{
			return;
		}
		int mSceneNum = mListDataScene.get(pos).getScenceNo();
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			// Each value is the fixed descriptor text, then '|', then the value; for example,
			// scene number 4 gives "S32,0,255|4".
			mEditMapLabel.put("ScenceNo", "S32,0,255|" + mSceneNum);
			mEditMapLabel.put("EnTrigger",
					"BOL|" + (mBtnEnable.isSelect() ? "T" : "F"));
			mEditMapLabel.put("DevNo", "S32,0,255|" + mDevNum);
			// Trigger mode, compare mode and base value are always sent as these fixed values,
			// since this screen has no controls for them.
			mEditMapLabel.put("TriggerMode", "TYP,DETECTOR|1");
			mEditMapLabel.put("CompareMode", "TYP,DEFAULT|3");
			mEditMapLabel.put("BasicValue", "S32,5,0|0");

			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home",
					"EditScenceTrigger", mEditMapLabel,
					mEditScenceTriggerLabel);
			m_dialogWait.show();
		}
	}
	
	/***************************************************************************
	 * <br>功能描述: 关闭当前界面，返回上一界面
	 ***************************************************************************/
	private void backToPreActivity()
	{
		// Set before finish so that any reply still queued for m_Handler is ignored.
		mIsActivityFinished = true;
		this.finish();
	}
	
	private Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			// Replies arriving after the screen has started closing are dropped.
			if (!mIsActivityFinished) {
				switch (msg.what) {
				// Both requests answer with this message code, and the document label tells them
				// apart.
				case 41222: {
					if (m_dialogWait != null) {
						m_dialogWait.dismiss();
					}
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() != null) {
						if (stDocument.getLabel().equals("ScenceList")) {
							mListDataScene = XmlDevice
									.parseSceneList(stDocument.getDocument());
							// An empty or unparsed list leaves the spinner as it was.
							if (mListDataScene != null && mListDataScene.size() > 0) {
								updateSpinner(mListDataScene);
							}
						} else if (stDocument.getLabel().equals("EditScenceTrigger")) {
							HashMap<String, String> mapLabel = XmlDevice
									.parseThird(stDocument.getDocument()); // 结果
							// Only an Err result of "00" counts as success and closes the screen;
							// any other result, including null, shows the failure toast and keeps
							// the screen open.
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(mapLabel
											.get("Err"))
													.equals("00")) {
								UiUtil.showToastTips(R.string.all_ctrl_success);
								backToPreActivity();
							} else {
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}

						}
					}
					break;
				}

				default:
					break;
				}
			}
			// Returning false lets the message fall through to the Handler's own handleMessage.
			return false;
		}
	});

	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			new Intent();
			switch (view.getId()) {
			case R.id.btn_back:
				mIsActivityFinished = true;
				finish();
				// The slide animation runs when the user presses back, but not when the screen
				// closes after a save.
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				break;
			case R.id.btn_save:
				saveEdit();
				break;

			default:
				break;
			}
		}
	};

	private void updateSpinner(List<StructScene> listData) {
		BaseAdapter adapter = new SpinnerAdapter(listData);
		mSpScene.setAdapter(adapter);
		// Selection starts at the first scene; the listener is empty because saveEdit reads the
		// position only when saving.
		mSpScene.setSelection(0);
		mSpScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Builds each spinner row from a scene's type icon and name.
	 */
	class SpinnerAdapter extends BaseAdapter{
		
		private List<StructScene> mListScene;
		
		public SpinnerAdapter(List<StructScene> listData) {
			mListScene = listData;
		}
		
		@Override
		public int getCount() {
			return mListScene.size();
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
			// A new row is built on every call rather than reusing convertView.
			LinearLayout ll = new LinearLayout(MaSceneSetTriggerActivity.this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setGravity(Gravity.CENTER_VERTICAL);
			
			ImageView iv = new ImageView(MaSceneSetTriggerActivity.this);
			int sceneType = mListScene.get(position).getScenceType();
			// Scene types outside the icon table show the first icon; for example, with 6 icons,
			// type 9 shows icon 0.
			if (sceneType < mSceneTypeIcons.length) {
				iv.setImageResource(mSceneTypeIcons[sceneType]);
			} else {
				iv.setImageResource(mSceneTypeIcons[0]);				
			}
			ll.addView(iv);
			
			TextView tv = new TextView(MaSceneSetTriggerActivity.this);
			tv.setText(mListScene.get(position).getScenceName());
			tv.setPadding(4, 0, 0, 0);
			tv.setTextSize(18);
			tv.setTextColor(Color.parseColor("#999999"));
			ll.addView(tv);
			return ll;
		}
		
	}
}
