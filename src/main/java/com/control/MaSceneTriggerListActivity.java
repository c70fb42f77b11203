/*
 * Lists the scene triggers stored on the server and lets the user add, edit, enable or disable,
 * and delete them. onCreate wires the list to AdapterSceneTrigger and requests the trigger list.
 * Every reply returns through m_Handler, which routes by document label: a list reply refills
 * mListTrigger, a delete reply re-requests the list, and an edit reply shows a toast. A long press
 * stores the row index in mSelectSceneIndex and toggles a popup menu, and that menu's Edit and
 * Delete items act on the stored index. Add and Edit open MaSceneEditTrigger for a result, and a
 * RESULT_OK return reloads the list.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adapter.AdapterSceneTrigger;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSceneTriggerListActivity extends MaBaseActivity {

	private final String TAG = "smart_" + getClass().getSimpleName();
	private AdapterSceneTrigger mAdapter;
	/**
	 * Rows shown by mAdapter; processTriggerList clears and refills this list in place, never
	 * replacing it, and then calls notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> mListTrigger = new ArrayList<HashMap<String, String>>();
	/**
	 * Parameter map shared by the list and delete requests; each clears it before filling it.
	 */
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	private Context mContext;
	private ListView lvTrigger;
	private PopupView mPopupView;
	private View m_viewMask;
	private ListView mPopupListView;
	/**
	 * Row last long-pressed; the popup's Edit and Delete items read it later, so it must be set
	 * before the menu is used.
	 */
	private int mSelectSceneIndex;
	private LinearLayout m_layoutPopup;
	private LoadingDialog m_dialogWait = null;
	
	/**
	 * Request code used for both add and edit launches; ACTIVITY_EDIT is sent only as the
	 * ACTIVITY_TYPE extra.
	 */
	public static final int ACTIVITY_NEW_ADD = 0;	
	public static final int ACTIVITY_EDIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_ma_scene_trigger_list);
		lvTrigger = (ListView) findViewById(R.id.lv_scene);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);		
		ButtonUtil.setButtonListener(this, R.id.btn_add, m_listener);
		
		mAdapter = new AdapterSceneTrigger(this, mListTrigger);
		// Toggles reported by the adapter reach enableTrigger with the row position and the new
		// enable text.
		mAdapter.setCallbackListener(m_adapterSmartListener);
		lvTrigger.setAdapter(mAdapter);

		lvTrigger
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A second long press closes the menu the first one opened; the stored
						// index is updated in both cases.
						if (mPopupView.isShow()) {
							mPopupView.dismiss();
						} else {
							mPopupView.show();
						}
						mSelectSceneIndex = position;
						return true;
					}

				});
		
		/* 初始化菜单View */
		initPopupView();
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		// The wait dialog is shown only here; later reloads after a delete or an editor result run
		// without it, and any labelled reply dismisses it if it is showing.
		reqSceneTriggerList();
		m_dialogWait.show();
		
	}
	
	CallBackListener m_adapterSmartListener = new CallBackListener()
	{

		@Override
		public void onVideoCallBack(int s32Index, int s32Common, String strCmd) {
			enableTrigger(s32Index, strCmd);
		}
		
	};
	
	public void reqSceneTriggerList() {
		if (mEditMapLabel != null) {
			mEditMapLabel.clear();
			// Requests the trigger list with an empty map and the labels Ln, Total and Offset.
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home", "ScenceTriggerList",
					mEditMapLabel,
					new String[] { "Ln", "Total", "Offset"});
		}
	}
	
	private Handler m_Handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			if (!mIsActivityFinished)
			{
				switch (msg.what)
				{
				case 41222:
				{
					StructDocument stDocument = (StructDocument)msg.obj;
					if (stDocument.getLabel() != null)
					{
						// Dismissed for any labelled reply, so delete and edit replies also close
						// a wait dialog shown by enableTrigger.
						if (m_dialogWait != null && m_dialogWait.isShowing())
						{
							m_dialogWait.dismiss();
						}
						Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
						// 获取场景触发条件列表
						if (stDocument.getLabel().equals("ScenceTriggerList"))
						{
							processTriggerList(stDocument);
						} 
						//删除场景触发条件
						else if (stDocument.getLabel().equals("DelScenceTrigger"))
						{
							HashMap<String, String> mapLabel = XmlDevice
									.parseThird(stDocument.getDocument()); // 结果
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(mapLabel.get("Err"))
											.equals("00")) {									
								// A successful delete reloads the list from the server instead of
								// removing the row locally.
								reqSceneTriggerList();
							}
							else {
		    					UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
						else if (stDocument.getLabel().equals("EditScenceTrigger"))
						{
							HashMap<String, String> mapLabel = XmlDevice
									.parseThird(stDocument.getDocument()); // 结果
							if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
									&& XmlDevice.getLabelResult(mapLabel
											.get("Err")).equals(
													"00")) {
								// On success only a toast is shown; the local row already holds
								// the new EnTrigger value written by enableTrigger.
								UiUtil.showToastTips(R.string.all_ctrl_success);
							}
							else {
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
			return false;
		}
	
	});
	
	private void processTriggerList(StructDocument stDocument) {
		StructMutilList stMutilList = XmlDevice.parseMultilList(
				stDocument.getDocument(), "Home",
				"ScenceTriggerList");
		// A null parse result leaves the current rows untouched.
		if (stMutilList != null) {
			mListTrigger.clear();
			mListTrigger.addAll(stMutilList.getList());
			mAdapter.notifyDataSetChanged(); // 通知UI更新
		}
	}
	
	private void initPopupView() {
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		mPopupView = new PopupView(this, R.layout.popup_listview);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupView.setLayoutParams(layoutParams);
		// The popup is added to the layout once; show and dismiss then toggle it without
		// rebuilding it.
		m_layoutPopup.addView(mPopupView);

		// Tapping the dimmed mask closes the popup through m_listener.
		ViewUtil.setViewListener(this, R.id.view_mask, m_listener);

		mPopupListView = (ListView) mPopupView.getView().findViewById(
				R.id.lv_list);
		// Menu rows are Edit, Delete and Cancel in that order; onItemClick below matches them by
		// positions 0 and 1, and any other position, such as Cancel, only closes the menu.
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);

		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_del));
		itemList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_cancel));
		itemList.add(map);

		SimpleAdapter adapter = new SimpleAdapter(this, itemList,
				R.layout.item_simple_text, new String[] { "name" },
				new int[] { R.id.tv_name });

		mPopupListView.setAdapter(adapter);
		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPopupView.dismiss();
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.putExtra("ACTIVITY_TYPE", ACTIVITY_EDIT);
					HashMap<String, String> hmData = mListTrigger.get(mSelectSceneIndex);
					// The scene number is passed only when the row has a non-null ScenceNo;
					// otherwise the editor gets no SCENE_NUM extra.
					if (hmData.containsKey("ScenceNo") && hmData.get("ScenceNo") != null)
					{
						int sceneNum = XmlDevice
								.getStringIntValue(hmData.get("ScenceNo"));
						intent.putExtra("SCENE_NUM", sceneNum);						
					}
					intent.setClass(MaSceneTriggerListActivity.this,
							MaSceneEditTrigger.class);
					// Uses ACTIVITY_NEW_ADD as the request code, which onActivityResult handles
					// the same way as ACTIVITY_EDIT.
					startActivityForResult(intent, ACTIVITY_NEW_ADD);
					break;
				case 1:
					// Type 0 builds the delete confirmation for the stored row.
					CreatDialog(0, mSelectSceneIndex, null);
					break;
				default:
					break;
				}	
			}
		});

		// The mask's visibility follows the popup, so the mask is visible only while the menu is
		// open.
		mPopupView.setOnStatusListener(new PopupView.onStatusListener() {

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
	
	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_add:
				Intent Mintent = new Intent();
				Mintent.putExtra("ACTIVITY_TYPE", ACTIVITY_NEW_ADD);
				Mintent.setClass(MaSceneTriggerListActivity.this,
						MaSceneEditTrigger.class);
				startActivityForResult(Mintent, ACTIVITY_NEW_ADD);
				break;
			case R.id.view_mask:
				mPopupView.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode,
			Intent intent) {
		super.onActivityResult(nRequestCode, nResultCode, intent);
		// Only RESULT_OK triggers a reload; a cancelled editor leaves the list unchanged.
		switch (nResultCode) {
		case RESULT_OK: {
			switch (nRequestCode) {
			case ACTIVITY_NEW_ADD:
			case ACTIVITY_EDIT:
				reqSceneTriggerList();
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * @param s32DialogType   0：删除
	 * @param s32Position 列表位置
	 */
	public void CreatDialog(int s32DialogType, int s32Position, String strVal) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		Dialog m_dialog;
		LayoutInflater factory = LayoutInflater.from(this);
		switch (s32DialogType) {
		case 0: {
			dialogDeleteTrigger(builder, factory, s32Position);
			break;
		}
		default:
			break;
		}
		// The dialog is created after the type-specific setup, so the title, message and buttons
		// are already on the builder.
		m_dialog = builder.create();
		m_dialog.show();
	}
	
	/***************************************************************************
	 * <br>功能描述: 删除触发条件
	 * @param s32Position 列表位置
	 ***************************************************************************/
	private void dialogDeleteTrigger(MaCustomDialog.Builder builder,
			LayoutInflater factory, final int s32Position) {
		builder.setTitle(R.string.all_tips);
		// An out-of-range position returns with only the title set, so the dialog then shows no
		// message or buttons.
		if (null == mListTrigger || s32Position >= mListTrigger.size())
		{
			return;
		}
		String devName = "";
		
		// The name is added to the message only when the row has one; otherwise the text ends with
		// a space.
		if (mListTrigger.get(s32Position).containsKey("Name")
				&& null != XmlDevice.getStrResult(mListTrigger.get(s32Position).get("Name")))
		{
			devName = XmlDevice.getStrResult(mListTrigger.get(s32Position).get("Name"));
		}
		builder.setMessage(getString(R.string.scene_delete) + " " + devName);
		// The positive button cancels, and the negative button confirms and sends the delete.
		builder.setPositiveButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.all_decided,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						if (mEditMapLabel != null)
						{
							mEditMapLabel.clear();
							// The delete is keyed by DevNo copied unchanged from the row; a row
							// without it sends an empty map.
							if (mListTrigger.get(s32Position).containsKey("DevNo"))
							{
								mEditMapLabel.put("DevNo", mListTrigger.get(s32Position).get("DevNo"));								
							}

							NetManage.getSingleton().ReqSimpleSet(m_Handler,
									"Home", "DelScenceTrigger", mEditMapLabel,
									new String[] { "DevNo" });
						}

					}
				});
	}
	
    private void enableTrigger(int position, String strEnable)
    {
    	// The row map is changed in place and sent whole, so the new EnTrigger stays in the list
    	// even when the server reports failure.
    	HashMap<String, String> hdData = mListTrigger.get(position);
    	if (hdData != null)
    	{
    		// For example, strEnable "T" stores "BOL|T".
    		hdData.put("EnTrigger", "BOL|" + strEnable);
			NetManage.getSingleton().ReqSimpleSet(m_Handler, "Home",
					"EditScenceTrigger", hdData,
					R.array.EditScenceTriggerLabel);
    		m_dialogWait.show();
    	}
    }

}
