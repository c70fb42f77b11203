/*
 * Reads the device's network parameters, and for one device kind also its panel and Wi-Fi records,
 * fills the form from each reply and writes an edited record back. onCreate sends the reads, and
 * every reply reaches m_Handler. The handler tells the records apart by length, stores each one in
 * its field and refills its section through the matching show method, which also enables that
 * section's save button. A save method copies the form into the stored record, marks the part in
 * m_s32Saving and sends it. The device's answer comes back by the same path, where savedIf turns
 * it into a success toast and a broadcast.
 */
package com.elsator.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.network.EavsNetworkPara;
import com.network.MaSingleton;
import com.seldeto.manage.NetManage;
import com.tech.struct.StructMainPanelPara;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

/**
 * The device's parameters: its network, and for a device of type 92 also its alarm panel and Wi-Fi parameters
 * (NetManage tells those replies apart only for that type). Each part is read when the screen opens and saved
 * whole by its own button once it has been read; the device answers a save with what it now holds, which the
 * screen shows. A number that does not parse (or does not fit an int) is refused and nothing is sent.
 */
public class MaSettingParamActivity extends MaBaseActivity
{
	private final String TAG = "smart_" + getClass().getSimpleName();

	/**
	 * Which part has a save awaiting its reply. Only one mark is kept, so a second save sent
	 * before the first is answered replaces it, and the earlier answer then only refreshes its
	 * section.
	 */
	private static final int SAVE_NONE = 0;
	private static final int SAVE_NETWORK = 1;
	private static final int SAVE_PANEL = 2;
	private static final int SAVE_WIFI = 3;

	/**
	 * The device kind, taken in onCreate from the top byte of the type.
	 */
	private int m_s32DevType;
	private int m_s32Saving = SAVE_NONE;

	/**
	 * Each record is null until its first reply arrives. A save writes into the instance last
	 * received, and its button is enabled only once that section has been shown.
	 */
	private EavsNetworkPara m_eavsNetworkPara;
	private StructMainPanelPara m_stMainPanelPara;
	private StructWifiNetworkPara m_stWifiNetworkPara;

	private CheckBox m_cbNetDhcp;
	private EditText m_etNetIp;
	private EditText m_etNetMask;
	private EditText m_etNetGateway;
	private EditText m_etNetDns1;
	private EditText m_etNetDns2;
	private TextView m_tvNetMac;
	private EditText m_etNetPort;
	private Button m_btnNetSave;

	private EditText m_etPanelName;
	private EditText m_etPanelTel;
	private EditText m_etPanelEntryDelay;
	private EditText m_etPanelExitDelay;
	private EditText m_etPanelSirenTime;
	private EditText m_etPanelSirenVolume;
	private CheckBox m_cbPanelKeyTone;
	private EditText m_etPanelArmTime;
	private EditText m_etPanelDisarmTime;
	private Button m_btnPanelSave;

	private EditText m_etWifiSsid;
	private EditText m_etWifiPassword;
	private Spinner m_spWifiEncrypt;
	private CheckBox m_cbWifiDhcp;
	private EditText m_etWifiIp;
	private EditText m_etWifiMask;
	private EditText m_etWifiGateway;
	private EditText m_etWifiDns;
	private Button m_btnWifiSave;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_param);

		TextView tvHeadTitle = (TextView) findViewById(R.id.tv_title);
		tvHeadTitle.setText(getString(R.string.eavs_param_title));

		m_cbNetDhcp = (CheckBox) findViewById(R.id.cb_net_dhcp);
		m_etNetIp = (EditText) findViewById(R.id.et_net_ip);
		m_etNetMask = (EditText) findViewById(R.id.et_net_mask);
		m_etNetGateway = (EditText) findViewById(R.id.et_net_gateway);
		m_etNetDns1 = (EditText) findViewById(R.id.et_net_dns1);
		m_etNetDns2 = (EditText) findViewById(R.id.et_net_dns2);
		m_tvNetMac = (TextView) findViewById(R.id.tv_net_mac);
		m_etNetPort = (EditText) findViewById(R.id.et_net_port);

		m_etPanelName = (EditText) findViewById(R.id.et_panel_name);
		m_etPanelTel = (EditText) findViewById(R.id.et_panel_tel);
		m_etPanelEntryDelay = (EditText) findViewById(R.id.et_panel_entry_delay);
		m_etPanelExitDelay = (EditText) findViewById(R.id.et_panel_exit_delay);
		m_etPanelSirenTime = (EditText) findViewById(R.id.et_panel_siren_time);
		m_etPanelSirenVolume = (EditText) findViewById(R.id.et_panel_siren_volume);
		m_cbPanelKeyTone = (CheckBox) findViewById(R.id.cb_panel_key_tone);
		m_etPanelArmTime = (EditText) findViewById(R.id.et_panel_arm_time);
		m_etPanelDisarmTime = (EditText) findViewById(R.id.et_panel_disarm_time);

		m_etWifiSsid = (EditText) findViewById(R.id.et_wifi_ssid);
		m_etWifiPassword = (EditText) findViewById(R.id.et_wifi_password);
		m_spWifiEncrypt = (Spinner) findViewById(R.id.sp_wifi_encrypt);
		ArrayAdapter<String> adapterEncrypt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.EavsWifiEncrypt));
		adapterEncrypt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spWifiEncrypt.setAdapter(adapterEncrypt);
		m_cbWifiDhcp = (CheckBox) findViewById(R.id.cb_wifi_dhcp);
		m_etWifiIp = (EditText) findViewById(R.id.et_wifi_ip);
		m_etWifiMask = (EditText) findViewById(R.id.et_wifi_mask);
		m_etWifiGateway = (EditText) findViewById(R.id.et_wifi_gateway);
		m_etWifiDns = (EditText) findViewById(R.id.et_wifi_dns);

		// All three save buttons and Back share one listener, which switches on the view id.
		m_btnNetSave = (Button) ViewUtil.setViewListener(this, R.id.btn_net_save, m_listener);
		m_btnPanelSave = (Button) ViewUtil.setViewListener(this, R.id.btn_panel_save, m_listener);
		m_btnWifiSave = (Button) ViewUtil.setViewListener(this, R.id.btn_wifi_save, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);

		// Shift binds tighter than &, so this is (type >> 24) & 0xFF. The mask drops the sign bits
		// that the arithmetic shift copies in: 0xFF000004 gives 255, not -1, and 0x5C000004 gives
		// 0x5C, which is 92.
		m_s32DevType = MaSingleton.getSingleton().getDevType() >> 24 & 0xFF;
		// getMainPanelPara takes no handler: its answer comes to the one given here
		NetManage.getSingleton().getNetworkPara(m_Handler);
		// Any other kind never reads the panel or Wi-Fi record, and hiding those sections keeps
		// their save buttons out of reach.
		if (m_s32DevType == 92)
		{
			NetManage.getSingleton().getMainPanelPara();
			NetManage.getSingleton().GetWifiNetworkPara(m_Handler);
		}
		else
		{
			findViewById(R.id.layout_panel).setVisibility(View.GONE);
			findViewById(R.id.layout_wifi).setVisibility(View.GONE);
		}
	}

	/**
	 * This field is declared after onCreate but is set at construction, as is m_Handler, so both
	 * exist when onCreate registers them.
	 */
	private View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back:
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_net_save:
				saveNetworkPara();
				break;
			case R.id.btn_panel_save:
				saveMainPanelPara();
				break;
			case R.id.btn_wifi_save:
				saveWifiNetworkPara();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Trims both ends. A field of only spaces becomes empty, which parseInt then refuses.
	 */
	private static String text(TextView tv)
	{
		return tv.getText().toString().trim();
	}

	private void saveNetworkPara()
	{
		try
		{
			// The port is parsed before anything is written, so a bad port such as "80a" or
			// "99999999999" returns with the record untouched.
			m_eavsNetworkPara.setPort(Integer.parseInt(text(m_etNetPort)));
		}
		catch (NumberFormatException e)
		{
			UiUtil.showToastTips(R.string.all_set_format_err);
			return;
		}
		// DHCP is sent as 1 or 0. showNetworkPara checks only for 1, so any other value read back
		// shows unchecked.
		m_eavsNetworkPara.setDhcp(m_cbNetDhcp.isChecked() ? 1 : 0);
		m_eavsNetworkPara.setIp(text(m_etNetIp));
		m_eavsNetworkPara.setMask(text(m_etNetMask));
		m_eavsNetworkPara.setGateway(text(m_etNetGateway));
		m_eavsNetworkPara.setDns1(text(m_etNetDns1));
		m_eavsNetworkPara.setDns2(text(m_etNetDns2));
		m_s32Saving = SAVE_NETWORK;
		NetManage.getSingleton().setNetworkPara(m_Handler, m_eavsNetworkPara);
	}

	private void saveMainPanelPara()
	{
		try
		{
			// The four numbers are set one by one. If the third fails, the first two already hold
			// new values in the record, but nothing is sent, and the next save parses all four
			// again.
			m_stMainPanelPara.setEntryDelay(Integer.parseInt(text(m_etPanelEntryDelay)));
			m_stMainPanelPara.setExitDelay(Integer.parseInt(text(m_etPanelExitDelay)));
			m_stMainPanelPara.setSirenTime(Integer.parseInt(text(m_etPanelSirenTime)));
			m_stMainPanelPara.setSirenVolume(Integer.parseInt(text(m_etPanelSirenVolume)));
		}
		catch (NumberFormatException e)
		{
			UiUtil.showToastTips(R.string.all_set_format_err);
			return;
		}
		m_stMainPanelPara.setHostName(text(m_etPanelName));
		m_stMainPanelPara.setCenterTel(text(m_etPanelTel));
		m_stMainPanelPara.setKeyTone(m_cbPanelKeyTone.isChecked() ? 1 : 0);
		m_stMainPanelPara.setAutoArmTime(text(m_etPanelArmTime));
		m_stMainPanelPara.setAutoDisarmTime(text(m_etPanelDisarmTime));
		m_s32Saving = SAVE_PANEL;
		// setMainPanelPara takes no handler: its answer comes to the one set here
		NetManage.getSingleton().setHandler(m_Handler);
		NetManage.getSingleton().setMainPanelPara(m_stMainPanelPara);
	}

	private void saveWifiNetworkPara()
	{
		m_stWifiNetworkPara.setSsid(text(m_etWifiSsid));
		// The password is the only text taken untrimmed, so leading or trailing spaces are sent as
		// part of it.
		m_stWifiNetworkPara.setPassword(m_etWifiPassword.getText().toString());
		// The encryption type sent is the spinner's position in EavsWifiEncrypt, and
		// showWifiNetworkPara selects by the same index.
		m_stWifiNetworkPara.setEncryptType(m_spWifiEncrypt.getSelectedItemPosition());
		m_stWifiNetworkPara.setDhcp(m_cbWifiDhcp.isChecked() ? 1 : 0);
		m_stWifiNetworkPara.setIp(text(m_etWifiIp));
		m_stWifiNetworkPara.setMask(text(m_etWifiMask));
		m_stWifiNetworkPara.setGateway(text(m_etWifiGateway));
		m_stWifiNetworkPara.setDns(text(m_etWifiDns));
		m_s32Saving = SAVE_WIFI;
		NetManage.getSingleton().setWifiNetworkPara(m_Handler, m_stWifiNetworkPara);
	}

	private void showNetworkPara()
	{
		// This runs for every network reply, the first read as well as a save's answer. The
		// section therefore shows what the device last reported, and any unsaved edits in it are
		// replaced.
		m_cbNetDhcp.setChecked(m_eavsNetworkPara.getDhcp() == 1);
		m_etNetIp.setText(m_eavsNetworkPara.getIp());
		m_etNetMask.setText(m_eavsNetworkPara.getMask());
		m_etNetGateway.setText(m_eavsNetworkPara.getGateway());
		m_etNetDns1.setText(m_eavsNetworkPara.getDns1());
		m_etNetDns2.setText(m_eavsNetworkPara.getDns2());
		m_tvNetMac.setText(m_eavsNetworkPara.getMac());
		m_etNetPort.setText(String.valueOf(m_eavsNetworkPara.getPort()));
		m_btnNetSave.setEnabled(true);
	}

	private void showMainPanelPara()
	{
		m_etPanelName.setText(m_stMainPanelPara.getHostName());
		m_etPanelTel.setText(m_stMainPanelPara.getCenterTel());
		m_etPanelEntryDelay.setText(String.valueOf(m_stMainPanelPara.getEntryDelay()));
		m_etPanelExitDelay.setText(String.valueOf(m_stMainPanelPara.getExitDelay()));
		m_etPanelSirenTime.setText(String.valueOf(m_stMainPanelPara.getSirenTime()));
		m_etPanelSirenVolume.setText(String.valueOf(m_stMainPanelPara.getSirenVolume()));
		m_cbPanelKeyTone.setChecked(m_stMainPanelPara.getKeyTone() == 1);
		m_etPanelArmTime.setText(m_stMainPanelPara.getAutoArmTime());
		m_etPanelDisarmTime.setText(m_stMainPanelPara.getAutoDisarmTime());
		m_btnPanelSave.setEnabled(true);
	}

	private void showWifiNetworkPara()
	{
		m_etWifiSsid.setText(m_stWifiNetworkPara.getSsid());
		m_etWifiPassword.setText(m_stWifiNetworkPara.getPassword());
		int s32Encrypt = m_stWifiNetworkPara.getEncryptType();
		// An index outside the list falls back to the first entry: -1, or 5 with a four-item list,
		// selects position 0, and a later save then sends 0.
		m_spWifiEncrypt.setSelection(s32Encrypt >= 0 && s32Encrypt < m_spWifiEncrypt.getCount() ? s32Encrypt : 0);
		m_cbWifiDhcp.setChecked(m_stWifiNetworkPara.getDhcp() == 1);
		m_etWifiIp.setText(m_stWifiNetworkPara.getIp());
		m_etWifiMask.setText(m_stWifiNetworkPara.getMask());
		m_etWifiGateway.setText(m_stWifiNetworkPara.getGateway());
		m_etWifiDns.setText(m_stWifiNetworkPara.getDns());
		m_btnWifiSave.setEnabled(true);
	}

	/** A part came back: if it was being saved, the save is done. */
	private void savedIf(int s32Part, String strWhat)
	{
		// Only a reply for the part being saved counts as a save. The first reads arrive while the
		// mark is SAVE_NONE, so they only refill the form.
		if (m_s32Saving == s32Part)
		{
			m_s32Saving = SAVE_NONE;
			UiUtil.showToastTips(R.string.all_ctrl_success);
			// The broadcast names the written record in SETTING_WHAT for any receiver of
			// ACTION_SETTING_PARAM.
			Intent intent = new Intent(MaApplication.ACTION_SETTING_PARAM);
			intent.putExtra("SETTING_WHAT", strWhat);
			sendBroadcast(intent);
		}
	}

	private Handler m_Handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what)
			{
			case 0x9101:		// a parameter record, told apart by its length (arg2)
				// A negative arg1 or a missing object means a failed read or save. The pending
				// mark is dropped so that a later reply is not counted as that save's success.
				if (msg.arg1 < 0 || msg.obj == null)
				{
					m_s32Saving = SAVE_NONE;
					UiUtil.showToastTips(R.string.all_ctrl_fail);
				}
				else if (msg.arg2 == StructMainPanelPara.getSize())
				{
					m_stMainPanelPara = (StructMainPanelPara) msg.obj;
					showMainPanelPara();
					savedIf(SAVE_PANEL, "MainPanelPara");
				}
				else if (msg.arg2 == StructWifiNetworkPara.getSize())
				{
					m_stWifiNetworkPara = (StructWifiNetworkPara) msg.obj;
					showWifiNetworkPara();
					savedIf(SAVE_WIFI, "WifiNetworkPara");
				}
				else
				{
					// Any length that matches neither record size is taken as the network record,
					// so the two size checks have to come first.
					m_eavsNetworkPara = (EavsNetworkPara) msg.obj;
					showNetworkPara();
					savedIf(SAVE_NETWORK, "NetworkPara");
				}
				break;
			case 0x2FFF:		// timeout
				// A timeout also clears the pending mark and shows the failure toast, and the form
				// keeps what the user typed.
				m_s32Saving = SAVE_NONE;
				UiUtil.showToastTips(R.string.all_ctrl_fail);
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here because it is not overridden.
			return false;
		}
	});
}
