/*
 * Shows two settings rows: one opens SettingAboutVersionActivity, and the other asks for
 * confirmation and then sends a reboot request through NetManage. A LoadingDialog stays up while
 * the request is pending. m_Handler closes it and shows a toast when a "Reset" reply or a timeout
 * arrives. The handler registration with NetManage is cleared in onDestroy, and the wait dialog is
 * dismissed in onStop.
 */
package com.miledor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.android.LoadingDialog;
import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.seldeto.manage.NetManage;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingOthersActivity extends MaBaseActivity{
	private final String TAG = "smart_" + this.getClass().getSimpleName();
    private ListView m_lvSettingCenter;
    private MaSimpleEditAdapter m_simpleTextAdapter;
    private List<StructEditItem> m_list;
    private static String thirdLabelSet = "Reset";   
    private static String secondLabel = "Host";
    private LoadingDialog m_dialogWait = null;  
    /**
     * Maps a list position, written as a string, to the screen that position opens; only key "0"
     * is ever added.
     */
    private HashMap<String, Class<?>> mHmGoToClass;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
    	tvHeadTitle.setText(getString(R.string.setting_network));
    	m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
    	mHmGoToClass = new HashMap<String, Class<?>>();
    	// i is read once: the put uses key "0" and then raises i to 1, which is not read again.
    	int i = 0;
        m_list = new ArrayList<StructEditItem>();
        // Both rows use item type 7 and a null second value; their order fixes the positions
        // checked in the click handler.
        m_list.add(new StructEditItem(getString(R.string.all_know), null, 7));
        mHmGoToClass.put(String.valueOf(i ++), SettingAboutVersionActivity.class);
        m_list.add(new StructEditItem(getString(R.string.setting_reboot), null, 7));  
    	m_simpleTextAdapter = new MaSimpleEditAdapter(SettingOthersActivity.this, m_list);
    	m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
    	m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// Position 0 looks up its target class in mHmGoToClass and position 1 opens the
				// reboot confirmation; the list has no other position.
				if(position == 0){
	        		Intent intent = new Intent();
	        		intent.setClass(SettingOthersActivity.this, mHmGoToClass.get(String.valueOf(position)));
	        		startActivity(intent);
	                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	        	}else if(position == 1){
	        		showUserDialog();  
	        	}
			}
		});
    	
    	findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
			}
		});

		// Built once here so the confirm button and the handler share the same instance; it is
		// shown only after a reboot request.
		m_dialogWait = new LoadingDialog(this);
	}
	
	public void showUserDialog() {
		CustomDialog.Builder m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		m_dialogBuilder.setMessage(getString(R.string.setting_reboot_check));
		// The positive button carries the cancel text and only closes the dialog; the negative
		// button is the one that sends the reboot.
		m_dialogBuilder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		m_dialogBuilder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// The wait dialog stays up until the Reset reply, a timeout or the screen stops.
				NetManage.getSingleton().reqReboot(m_Handler);
				m_dialogWait.setText(getString(R.string.all_please_wait));
				m_dialogWait.show();
			}
		});
		CustomDialog m_dialog = m_dialogBuilder.create();

		m_dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Clears the handler registration with NetManage before the activity is torn down.
		NetManage.getSingleton().unRegisterHandler();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// After a dismiss on stop, a later reply finds the dialog not showing and skips its own
		// dismiss.
		if (m_dialogWait != null)
			m_dialogWait.dismiss();
		super.onStop();
	}

	private Handler m_Handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));

			// Once back has been pressed, replies are ignored, so neither the toast nor the
			// dismiss runs.
			if(!mIsActivityFinished){
				switch (msg.what) {
				case 12287: // network timeout
					if (m_dialogWait != null && m_dialogWait.isShowing())
						m_dialogWait.dismiss();
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				case 41222: // XML response received
					StructDocument stDocument = (StructDocument) msg.obj;		
					// A reply with any other label is ignored, and the wait dialog stays up.
					if (stDocument.getLabel() != null && stDocument.getLabel().equals(thirdLabelSet)) {
						if (m_dialogWait != null && m_dialogWait.isShowing())
							m_dialogWait.dismiss();
	
						
						// The reply is checked under "Host" and "Reset"; success shows the
						// reboot-success toast, and any other result shows the generic failure
						// toast.
						boolean bIsSuccess = XmlDevice.parseSetIsSuccess(stDocument.getDocument(), secondLabel, thirdLabelSet);
						if (bIsSuccess) 
							UiUtil.showToastTips(R.string.setting_reboot_success);
						else 
							UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
					break;
				default:
					break;
				}
			}
			// Returning false leaves the message to the Handler's own handleMessage as well.
			return false;
		}
	});  
}
