package com.elsator.smarthome;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterSelectDevice;
import com.database.MaDataBase;
import com.network.CmsDevOnlineInfo;
import com.network.MaSingleton;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;

/**
 * The devices of the account in TABLE_ONLINE, the current one marked. A tap makes that device the
 * current one and goes back to the home screen, which shows it on resume.
 */
public class MaSelectDeviceActivity extends MaBaseActivity {
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	private ListView m_lvDevice;
	private AdapterSelectDevice m_adapter = null;
	private MaDataBase m_db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_select_device);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.select_device_title));
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_db = new MaDataBase(this);
		
		m_lvDevice = (ListView) findViewById(R.id.lv_device);
		m_lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				selectDevice(c.getInt(c.getColumnIndex(MaDataBase.KEY_ID)));
				onDeviceSelected();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		UpdataAdapter();
	}
	
	protected void UpdataAdapter() {
		Cursor cur = m_db.fetchOnlineAllData();
		// No table before a CMS login has listed the account's devices.
		if (cur == null) {
			return;
		}
		if (m_adapter == null) {
			m_adapter = new AdapterSelectDevice(this, R.layout.item_select_device, cur,
					new String[] {MaDataBase.KEY_DEV_USER_NAME, MaDataBase.KEY_DEV_IS_ONLINE, MaDataBase.KEY_DEV_SELECT,
							MaDataBase.KEY_DEV_DEV_STATUS, MaDataBase.KEY_DEV_USER_ID},
					new int[] {R.id.iv_status, R.id.tv_name, R.id.iv_select, R.id.tv_id});
			m_lvDevice.setAdapter(m_adapter);
		} else {
			m_adapter.changeCursor(cur);
		}
	}
	
	/**
	 * Back to the home screen, which shows the new device on resume.
	 */
	protected void onDeviceSelected() {
		mIsActivityFinished = true;
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * Makes the device of this TABLE_ONLINE row the current one, as MaMyDeviceActivity does: the
	 * row becomes the only selected one, its values go into MaSingleton's online info, and
	 * NetManage takes its id and its channel list.
	 */
	protected void selectDevice(int s32RowId) {
		CmsDevOnlineInfo cmsDevOnlineInfo = MaSingleton.getSingleton().getCmsDevOnlineInfo();
		Cursor cur = m_db.fetchOnlineAllData();
		while (cur != null && cur.moveToNext()) {
			int s32Id = cur.getInt(cur.getColumnIndex(MaDataBase.KEY_ID));
			if (s32Id == s32RowId) {
				cmsDevOnlineInfo.setUserId(cur.getString(cur.getColumnIndex(MaDataBase.KEY_DEV_USER_ID)));
				cmsDevOnlineInfo.setPassword(cur.getString(cur.getColumnIndex(MaDataBase.KEY_DEV_PSW)));
				cmsDevOnlineInfo.setUserName(cur.getString(cur.getColumnIndex(MaDataBase.KEY_DEV_USER_NAME)));
				cmsDevOnlineInfo.setDevType(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_DEV_TYPE)));
				cmsDevOnlineInfo.setIsOnline(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_IS_ONLINE)));
				cmsDevOnlineInfo.setDevStatus(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_DEV_STATUS)));
				cmsDevOnlineInfo.setAreaName(cur.getString(cur.getColumnIndex(MaDataBase.KEY_DEV_AREA_NAME)));
				cmsDevOnlineInfo.setAreaIndex(cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_AREA_INDEX)));
				m_db.updateOnliveData(s32Id, 1);
			} else if (cur.getInt(cur.getColumnIndex(MaDataBase.KEY_DEV_SELECT)) == 1) {
				m_db.updateOnliveData(s32Id, 0);
			}
		}
		if (cur != null) {
			cur.close();
		}
		Log.d(TAG, "current device " + cmsDevOnlineInfo.getUserId());
		
		NetManage.getSingleton().setDeviceInfo(cmsDevOnlineInfo.getUserId());
		MaSingleton.getSingleton().setCmsDevOnlineInfo(cmsDevOnlineInfo);
		NetManage.getSingleton().setStuctSingleDevList(cmsDevOnlineInfo);
		addP2PDevice(cmsDevOnlineInfo);
	}
	
	private void addP2PDevice(CmsDevOnlineInfo cmsDevOnlineInfo) {
		if (NetManage.getSingleton().isHadP2p()) {
			String strDid = NetManageAll.getSingleton().getDid();
			// Nothing is added when the chosen device is already the current P2P device.
			if (!strDid.equals(cmsDevOnlineInfo.getUserId())) {
				// An alarm panel (type 96 in the top byte) is not added to P2P.
				if (((MaSingleton.getSingleton().getDevType() >> 24) & 0xff) != 96) {
					NetManageAll.getSingleton().addDevice(cmsDevOnlineInfo.getUserId());
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		if (m_adapter != null && m_adapter.getCursor() != null) {
			m_adapter.getCursor().close();
		}
		super.onDestroy();
	}
}
