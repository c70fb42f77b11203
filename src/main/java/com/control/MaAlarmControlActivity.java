/*
 * Shows and changes the arm state of an alarm host. onCreate wires the three arm buttons and the
 * back/log views to listeners, and hands m_Handler to the NetManage and NetManageAll singletons so
 * network results arrive on it. onResume takes the current state from NetManage for non-CMS
 * logins, or from the CMS device info cached in MaSingleton, remapped into this screen's STUTAS_
 * constants. Button presses send a request through NetManage, and the handler's messages redraw
 * the status; the 38928 reply also writes the new state back into the shared CMS device info.
 */
package com.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.seldeto.manage.NetManageAll;
import com.network.CmsDevOnlineInfo;
import com.network.EavsAlarmStatus;
import com.network.MaAccount;
import com.network.MaSingleton;
import com.tech.struct.StructDeviceHostStatus;
import com.tech.util.ViewUtil;

import java.util.HashMap;

/**
 * 报警主机控制
 *
 */
public class MaAlarmControlActivity extends MaBaseActivity {

	private final String TAG = "smart_" + this.getClass().getSimpleName();
	private Context mContext;
	
	private TextView mTvStatus;
	private ImageView mIvCurrentStatus;
	
	private String mStrDid;
	/**
	 * Holds one of the STUTAS_ values below once mapped; showStatus() reads it to pick the text
	 * and image.
	 */
	private int m_s32DevStatus ; // 设备状态

	/**
	 * These screen codes differ from the CMS codes (0 disarm, 1 stay, 2 arm), so every CMS value
	 * is remapped before it is stored here.
	 */
	private static int STUTAS_ARM = 0; // 全部布防
	private static int STUTAS_DISARM = 1;// 全部撤防
	private static int STUTAS_STAY_ARM = 2; // 在家布防
	private static int STUTAS_CLEAR_ALARM = 3;// 手动消警 
	
	
	// label编辑项
	private HashMap<String, String> mEditMapLabel = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.activity_ma_alarm_control);
		
		mTvStatus = (TextView) findViewById(R.id.tv_status);
		mIvCurrentStatus = (ImageView) findViewById(R.id.iv_status);
	
		// 布防/撤防按钮
		ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense, m_listener);
		
		ButtonUtil.setButtonListenerEx(this, R.id.btn_back, mClicklistener);
		ViewUtil.setViewListener(this, R.id.layout_alarmLog, mClicklistener);
		// The handler is given to both managers, because arm requests go through NetManage while
		// status pushes are dispatched through NetManageAll.
		NetManage.getSingleton().setHandler(m_Handler);
		NetManageAll.getSingleton().registerHandler(m_Handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetManageAll.getSingleton().registerHandler(m_Handler);
		
		if (MaSingleton.getSingleton().getLoginType() != MaAccount.TYPE_CMS) {
			m_s32DevStatus = NetManage.getSingleton().getAlarmStatus(m_Handler);
		}
		
		else {
			// CMS状态: 0撤防, 1在家布防, 2布防
			int iDevStatus = MaSingleton.getSingleton().getCmsDevOnlineInfo().getDevStatus();
			if (iDevStatus == 0) {
				m_s32DevStatus = STUTAS_DISARM;
			} else if (iDevStatus == 1) {
				m_s32DevStatus = STUTAS_STAY_ARM;
			} else if (iDevStatus == 2) {
				m_s32DevStatus = STUTAS_ARM;
			} else {
				// An unmapped CMS value is stored as-is; showStatus() then matches no branch and
				// leaves the previous text and image showing.
				m_s32DevStatus = iDevStatus;
			}
		}
		showStatus();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy() so NetManageAll stops delivering messages to a
		// handler whose views are going away.
		NetManageAll.getSingleton().unregisterHandler(m_Handler);
		super.onDestroy();
	}
	
	private void showStatus(int s32Status){
		m_s32DevStatus = s32Status;
		showStatus();
	}

	/**
	 * Only arm, disarm and stay arm change the views; any other value, STUTAS_CLEAR_ALARM
	 * included, leaves them as they were.
	 */
	private void showStatus() {
		if (m_s32DevStatus == STUTAS_ARM) {
			mTvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
			mIvCurrentStatus.setImageResource(R.drawable.control_arm_big);
		} else if (m_s32DevStatus == STUTAS_DISARM) {
			mTvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
			mIvCurrentStatus.setImageResource(R.drawable.control_disarm_big);
		} else if (m_s32DevStatus == STUTAS_STAY_ARM) {
			mTvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
			mIvCurrentStatus.setImageResource(R.drawable.control_stay_big);
		}
	}
	
	private Handler m_Handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(final Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));

			switch (msg.what) {
			case 11: { // 主机用户状态
				
				StructDeviceHostStatus stDeviceHostStatus = (StructDeviceHostStatus) msg.obj;
				// Status reports for other user ids are dropped, so only the logged-in account's
				// state is shown.
				if (!MaSingleton.getSingleton().getAccount().getId().equals(stDeviceHostStatus.getUserId())) {
					break;
				}
				if (stDeviceHostStatus.getUserStatus() == 0) {
					showStatus(STUTAS_DISARM);
				}else if (stDeviceHostStatus.getUserStatus() == 1) {
					showStatus(STUTAS_STAY_ARM);
				}else if (stDeviceHostStatus.getUserStatus() == 2) {
					showStatus(STUTAS_ARM);
				}
				break;
			}
			
			case 36880: // EAVS报警状态
				EavsAlarmStatus alarmStatus = (EavsAlarmStatus) msg.obj;
			
				// Compares the status string exactly: "1401" shows disarm, "3441" shows stay arm,
				// and any other string shows full arm.
				if (alarmStatus.getAlarmStatus().equals("1401")) {
					showStatus(STUTAS_DISARM);
				}else if (alarmStatus.getAlarmStatus().equals("3441")) {
					showStatus(STUTAS_STAY_ARM);
				}else {
					showStatus(STUTAS_ARM);
				}
			break;
			
			case 4099: { // CMS设备状态
				
				CmsDevOnlineInfo stDeviceHostStatus = MaSingleton.getSingleton().getCmsDevOnlineInfo();
				int iDevStatus = stDeviceHostStatus.getDevStatus();
				int loginType = MaSingleton.getSingleton().getLoginType();
				// Skips non-CMS logins and the -1 value that a failed 38928 reply stores, so an
				// unknown state never overwrites the display.
				if ((loginType != MaAccount.TYPE_CMS)||iDevStatus == -1 ) {
					break;
				}
				if (iDevStatus == 0) {
					showStatus(STUTAS_DISARM);
				}else if (iDevStatus == 1) {
					showStatus(STUTAS_STAY_ARM);
				}else if (iDevStatus == 2) {
					showStatus(STUTAS_ARM);
				}
				break;
			}
			case 38928:
			{
				// A negative arg1 marks the cached CMS state unknown (-1) without touching the
				// views. Otherwise only the low two bits count: arg1 = 0x06 gives 0x06 & 0x03 = 2,
				// which shows stay arm and caches CMS code 1.
				if (msg.arg1 < 0) {
					MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(-1);
				}else {

					if ((msg.arg1&0x03) == 0x02) {
						showStatus(STUTAS_STAY_ARM);
						MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(1);
					}else if ((msg.arg1&0x03) == 0x03) {
						showStatus(STUTAS_ARM);
						MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(2);
					}
					else if ((msg.arg1&0x03) == 0x01) {
						showStatus(STUTAS_DISARM);
						MaSingleton.getSingleton().getCmsDevOnlineInfo().setDevStatus(0);
					}else {
						// Low bits 0 change only the text; the image and the cached CMS state keep
						// their old values.
						mTvStatus.setText(getString(R.string.index_status) + getString(R.string.all_clear_arm));
					}
				}
				break;
				}
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler fall through to its own handleMessage as well.
			return false;
		}
	});
	
	
	/** 点击监听 */
	View.OnClickListener mClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				break;
		

			default:
				break;
			}
		}
	};
	
	
	// 设备布防监听
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An unexpected view id sends 0, the same value as the leave-defense button.
			int status = 0;
			switch (v.getId()) {
			case R.id.btn_leaveDefense:
				status = 0;
				break;
			case R.id.btn_stayDefense:
				status = 1;
				break;
			case R.id.btn_cancelDefense:
				status = 2;
				break;
			default:
				break;
			}

			Animation testAnim = AnimationUtils.loadAnimation(MaAlarmControlActivity.this, R.anim.fade_into);
			v.startAnimation(testAnim);
			// The reply to this request comes back through m_Handler, which then updates the
			// status display.
			NetManage.getSingleton().setAlarmStatus(m_Handler, status);
		}

	};

}
