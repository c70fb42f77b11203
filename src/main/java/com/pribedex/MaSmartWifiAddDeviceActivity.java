/*
 * Screen that sends Wi-Fi credentials to a device through the ElianNative smart connection, finds
 * devices on the LAN by UDP broadcast, and then returns or stores what it found. onResume fills an
 * SSID picker from the scan results and takes the multicast lock. The confirm button picks an auth
 * mode from the matching scan result, starts the smart connection and starts MyTask, a one-second
 * countdown that ends the wait after TIME_TO_WAIT ticks. The search buttons start SearchTask,
 * which calls searchDevice on each tick to broadcast a framed XML request from a new BroadCastUdp
 * thread; that thread receives replies, and parseXmlData unwraps them and hands the DOM to
 * m_handler on the main thread. The handler adds each new MAC to m_list; the list's item callback
 * returns one device to the caller, while the add-all button writes the whole list to MaDataBase.
 */
package com.pribedex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.database.MaDataBase;
import com.elsator.smarthome.MaApplication;
import com.mediatek.elian.ElianNative;
import com.elsator.smarthome.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmartDevice;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.util.InetAddressUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MaSmartWifiAddDeviceActivity extends Activity {
	private final String TAG = "smart_" + this.getClass().getSimpleName();	
	
	/**
	 * Number of one-second MyTask ticks that count down before the wait ends; the end message goes
	 * out on the tick after the count reaches zero, about 31 seconds after the confirm tap.
	 */
	private final static int TIME_TO_WAIT = 30;
	private EditText m_etSsid;
	private EditText m_etPsw;
	private ListView m_lvSsid;
	private RelativeLayout m_layoutWifiConfig;
	private LinearLayout layout_listssid;
	/**
	 * Set by startWifiConfig from the scan result whose SSID matches; it keeps its previous value,
	 * 0 at first, when no scan result matches.
	 */
	private byte m_AuthMode;
	private WifiManager m_WifiManager;
	private boolean m_isRequestHost = false;
	/**
	 * SSIDs of the latest non-empty scan, in the same order as the picker rows; replaced only when
	 * a scan returns results.
	 */
	private String[] m_ssidArray;
	private String m_strWifiSsid;
	private String m_strWifiPsw;
	/**
	 * Scan results read in onResume; startWifiConfig searches this list for the typed SSID.
	 */
	private List<ScanResult> m_localList;
	private MyTask m_task;
	private SearchTask mSearchTask;
	private Timer m_timer;
	private Timer mSearchTimer;
	private int m_s32Timer;
	private int m_s32TimerSearch;
	private LoadingDialog m_dialogWait;
	private boolean m_isElianConnecting = false;
	/**
	 * Held between onResume and onPause; Android drops incoming broadcast and multicast packets
	 * for apps that hold no such lock, so the search replies depend on it.
	 */
	private WifiManager.MulticastLock m_lock;
	
	private LinearLayout m_layoutDevice;
	private ListView m_lvDevice;
	/**
	 * Devices found by the search, one per MAC; shared by the adapter, the handler and the add-all
	 * button.
	 */
	private List<StructSmartDevice>   m_list;
	private AdapterAddSmartDevice m_adapter;
	private MaDataBase  m_db;
	
	private static final int MAX_DATA_PACKET_LENGTH = 1024;
    private static final int DEFAULT_PORT = 9090;
	/**
	 * First non-loopback IPv4 address, read once in onCreate; the receive loop compares each
	 * sender against it.
	 */
	private String m_localIp;
	private BroadCastUdp  m_ThreadSendBroadCast; 
	private byte[]           m_BufferSendData;
	/**
	 * Set true once a broadcast is sent; cleared by searchDevice and onDestroy to end the receive
	 * loop of the running BroadCastUdp.
	 */
	private boolean          m_bIsSending = false;
	
	private String m_ConnectedSsid;
	
	/**
	 * Device id from the launching intent's "DID" extra; startWifiConfig sends "mac" plus this
	 * value as the target, which becomes "macnull" when the extra is absent.
	 */
	private String m_strDid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_ma_smart_wifi_add_device);
		
		ViewUtil.setViewListenerEx(this, R.id.iv_wifiicon, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_research, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_addall, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_direct_search, m_clickListener);
		
		m_etSsid = (EditText)findViewById(R.id.et_ssid);
		m_etPsw = (EditText)findViewById(R.id.et_psw);
		
		m_lvSsid = (ListView)findViewById(R.id.lv_list);
		
		m_layoutWifiConfig = (RelativeLayout)findViewById(R.id.layout_config);
		
		m_layoutDevice = (LinearLayout)findViewById(R.id.layout_device);
		layout_listssid = (LinearLayout)findViewById(R.id.layout_listssid);
		
		m_lvDevice = (ListView)findViewById(R.id.lv_device);

		m_strDid = getIntent().getStringExtra("DID");
		Log.d(TAG, "m_strDid = " + m_strDid);
		
		m_WifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		m_lock = m_WifiManager.createMulticastLock("SmartHomeLock");
		m_dialogWait = new LoadingDialog(MaSmartWifiAddDeviceActivity.this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Whenever the wait dialog is dismissed, stopTimeTask cancels the configuration timer and
		// stops the smart connection, whichever flow opened the dialog.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				stopTimeTask();
			}
		});
		
		// Read once here, so a network change while the screen is open is not reflected in the
		// own-address check.
		m_localIp = getLocalIPAddress();
		m_list = new ArrayList<>();
		m_adapter = new AdapterAddSmartDevice(this, m_list, m_adapterSmartListener, R.array.WifiDeviceTypeIcon);
		m_lvDevice.setAdapter(m_adapter);

		m_db = new MaDataBase(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();

        // getSSID wraps UTF-8 names in double quotes, so a network named Home arrives as "Home"
        // with quotes, and those are stripped before the SSID field is filled.
        if(m_WifiManager.isWifiEnabled()){
        	m_ConnectedSsid = m_WifiManager.getConnectionInfo().getSSID();
        	int s32Length = m_ConnectedSsid.length();
        	// An empty SSID returns before the scan list is read and the multicast lock is taken;
        	// onPause only releases the lock if it is held.
        	if(s32Length == 0){
            	return;
            }
        	if (m_ConnectedSsid.startsWith("\"") && m_ConnectedSsid.endsWith("\"")){
            	m_ConnectedSsid = m_ConnectedSsid.substring(1, s32Length-1);
            }
        	m_etSsid.setText(m_ConnectedSsid);
        	Log.d("SmartConnection","SSID = " + m_ConnectedSsid);
        }
        m_localList = m_WifiManager.getScanResults();
        
        m_lock.acquire();
        
        List<ScanResult> resultList = new ArrayList<ScanResult>();
        m_localList = m_WifiManager.getScanResults();
        
        int s32Count = m_localList.size();

        // An empty scan leaves m_ssidArray as it was, so the picker keeps the previous rows, or
        // shows none on the first resume.
        if(s32Count > 0){
        	m_ssidArray = new String[s32Count];
            for(int i = 0; i < s32Count; i++){
            	ScanResult localScanResult = m_localList.get(i);
            	m_ssidArray[i] = localScanResult.SSID;   
            }
        }
        // Each SSID becomes a one-entry map so SimpleAdapter can bind the "ssid" key to tv_title;
        // the same SSID seen from several access points shows as separate rows.
        List<HashMap<String , Object>> data = new ArrayList<HashMap<String , Object>>();
        if(m_ssidArray != null &&m_ssidArray.length > 0){
        	for(String ssid : m_ssidArray){
        		HashMap<String , Object> map = new HashMap<String , Object>();
        		map.put("ssid", ssid);
        		data.add(map);
        	}
        	SimpleAdapter adapter = new SimpleAdapter(this, data,
    				R.layout.item_wifi_ssid_name,
    				new String[]{"ssid"}, new int[]{R.id.tv_title});
    		m_lvSsid.setAdapter(adapter);
            m_lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            	 
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// Choosing a row hides the picker and copies that SSID into the SSID field.
    				layout_listssid.setVisibility(View.GONE);
    				if(position<m_ssidArray.length){
    					m_etSsid.setText(m_ssidArray[position]);
    				}
    			}
    		});
        }
    }
	        
	@Override
	protected void onPause() {
        	Log.d(TAG, "onPause()");
        	if (m_lock.isHeld()) {
        		m_lock.release();
        	}
        	super.onPause();
	}

	@Override
	protected void onStop() {
        	Log.d(TAG, "onPause()");

			// Leaving the screen ends the configuration countdown and the smart connection; the
			// search timer and the receive thread keep going until onDestroy.
			stopTimeTask();
			ElianNative.StopSmartConnection();
			m_isElianConnecting = false;
	
	        super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The search timer is cancelled first so ticks stop calling searchDevice; then
		// m_isFinshActivity stops parseXmlData from posting, and clearing m_bIsSending plus
		// closing the socket ends the receive loop.
		stopSearchTimeTask();
		m_isFinshActivity = true;
		m_bIsSending = false;
		closeSearchSocket();
		super.onDestroy();
	}
	    
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back acts; returning false leaves the event unconsumed, so the
        // default Back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	       	ElianNative.StopSmartConnection();
	      	m_isElianConnecting = false;
	        finish();	
	        stopTimeTask();
	        stopSearchTimeTask();
        }
        return false;
    }

	/**
	 * Starts the smart connection for m_strWifiSsid and m_strWifiPsw; callers must fill both
	 * fields and m_localList first, as the confirm button does.
	 */
	private void startWifiConfig() {
	    ElianNative.InitSmartConnection(null, 0, 1);		
		m_isElianConnecting = true;
		int s32Count = m_localList.size();
		// The auth mode comes from the first scan result with the same SSID whose capabilities
		// decide it; for example "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" has both PSK tags and gives
		// AuthModeWPA1PSKWPA2PSK, while "[ESS]" alone falls to AuthModeOpen.
		for(int i = 0; i < s32Count; i++){
        	ScanResult  localScanResult = m_localList.get(i);
        	
        	if (localScanResult.SSID.equals(m_strWifiSsid)) {

        		// "WPA-PSK" is not a substring of "WPA2-PSK", so a WPA2-only network sets just
        		// b_TypeWPA2_PSK.
        		boolean b_TypeWPA_PSK = localScanResult.capabilities
        				.contains("WPA-PSK");

        		boolean b_TypeWPA2_PSK = localScanResult.capabilities
        				.contains("WPA2-PSK");

        		boolean b_TypeWPA_EAP = localScanResult.capabilities
        				.contains("WPA-EAP");

        		boolean b_TypeWPA2_EAP = localScanResult.capabilities
        				.contains("WPA2-EAP");
        		// A WEP network is mapped to AuthModeOpen, and this test runs before the WPA ones.
        		if (localScanResult.capabilities.contains("WEP")) {
        			m_AuthMode = ElianNative.AuthModeOpen;
                    break;
        		} else if (b_TypeWPA_PSK && b_TypeWPA2_PSK) {
        			m_AuthMode = ElianNative.AuthModeWPA1PSKWPA2PSK;
                    break;
        		} else if (b_TypeWPA2_PSK) {
        			m_AuthMode = ElianNative.AuthModeWPA2PSK;
                    break;
        		} else if (b_TypeWPA_PSK) {
        			m_AuthMode = ElianNative.AuthModeWPAPSK;
                    break;
        		} else if (b_TypeWPA_EAP && b_TypeWPA2_EAP) {
        			m_AuthMode = ElianNative.AuthModeWPA1WPA2;
                    break;
        		} else if (b_TypeWPA2_EAP) {
        			m_AuthMode = ElianNative.AuthModeWPA2;
                    break;
        		} else if (b_TypeWPA_EAP) {
        			// WPA-EAP only: keep looking at the remaining scan results
        		} else {
        			m_AuthMode = ElianNative.AuthModeOpen;
                    break;
        		}
        	}
		}
		
		String Target = "mac" + m_strDid;
		
		String m_strTLV = "wo";
		char[] cs2 = m_strTLV.toCharArray();
		int s32Length= m_strTLV.length();
		// csTLV gets type 1, then the total length, then the characters; for "wo" it is {1, 4,
		// 'w', 'o'}, and the logged length is 4.
		char[] csTLV = new char[s32Length + 2];
		
		csTLV[0] = 1;
		csTLV[1] = (char)(s32Length + 2);
		for(int i = 2; i < csTLV.length; i++){
			csTLV[i] = cs2[i - 2];
		}
		int tlvLength = csTLV.length;
		Log.d("SmartConnection","Smart connection with : ssid = " + m_strWifiSsid + " TlvLen = " + tlvLength + " Target = " + Target + ", m_AuthMode = " + m_AuthMode);
		// The native call receives the SSID, the password, the "mac"-prefixed target and the
		// chosen auth mode.
		ElianNative.StartSmartConnection(m_strWifiSsid, m_strWifiPsw, Target, m_AuthMode);
	}
	
	/**
	 * Called before each new configuration run, on dismissal of the wait dialog and when leaving,
	 * so it handles a null task and timer, as when nothing was started yet.
	 */
	private void stopTimeTask() {
		if (m_task != null) {
			m_task.cancel();
		}
		
		if (m_timer != null) {
			m_timer.cancel();
		}
		m_isRequestHost = false;
		ElianNative.StopSmartConnection();
		m_isElianConnecting = false;
		
	}
	
	/**
	 * Cancels SearchTask and its timer; a cancelled Timer cannot be scheduled again, so each
	 * search button creates a new one.
	 */
	private void stopSearchTimeTask(){
		if (mSearchTask != null) {
			mSearchTask.cancel();
		}
		
		if (mSearchTimer != null) {
			mSearchTimer.cancel();
		}
	}

	/**
	 * Closing the socket from another thread makes a blocked receive in BroadCastUdp throw, which
	 * the loop handles by closing the socket, after which its condition fails.
	 */
	private void closeSearchSocket() {
		BroadCastUdp thread = m_ThreadSendBroadCast;
		if (thread != null && thread.udpSocket != null) {
			thread.udpSocket.close();
		}
	}
	
	private void searchDevice(){
		// Clearing the flag and closing the previous socket ends the receive loop of the thread
		// started by the previous call. This allows only one listener loop to keep running per
		// search tick.
		m_bIsSending = false;
		closeSearchSocket();
		// The frame is "!lmX", the XML length as four zero-padded digits and eight zeros (16 bytes
		// in all), then the XML and the trailer "0000"; a 120-byte request gives the header
		// "!lmX012000000000" and a 140-byte packet.
		byte[] mXml = XmlDevice.reqSimpleGet("XXX", "WiFiSearch", R.array.GetWiFiSearchLabel);
        byte[] mBackBuffer = "0000".getBytes();
        byte[] mPreBuffer = String.format("!lmX%04d00000000", mXml.length).getBytes();
        int size = mPreBuffer.length + mXml.length + mBackBuffer.length;
        
        m_BufferSendData = new byte[size];
        
        for (int i = 0; i < mPreBuffer.length; i++) {
        	m_BufferSendData[i] = mPreBuffer[i];
        }
        for (int i = mPreBuffer.length; i < mPreBuffer.length + mXml.length; i++) {
        	m_BufferSendData[i] = mXml[i - mPreBuffer.length];
        }
        for (int i = mPreBuffer.length + mXml.length; i < mPreBuffer.length + mXml.length + mBackBuffer.length; i++) {
        	m_BufferSendData[i] = mBackBuffer[i - (mPreBuffer.length + mXml.length)];
        }
        
        // A new thread is made per call; m_ThreadSendBroadCast always points at the newest one,
        // and the receive loops compare themselves against it.
        m_ThreadSendBroadCast = new BroadCastUdp(m_BufferSendData);
        m_ThreadSendBroadCast.start();
	}
	
	/**
	 * Reverses the framing of searchDevice on a received string: it finds "!lmX", reads the four
	 * digits after it as the XML length and takes that many characters starting 16 after the
	 * marker. For "!lmX0120..." at index 0 it parses characters 16 to 135; a string of 20
	 * characters or fewer, a length that is not a number or is 4 or less, or a frame running past
	 * the end is dropped silently.
	 */
	private void parseXmlData(String strInput) {
        if(null != strInput && strInput.length() > 20) {
            int index = strInput.indexOf("!lmX");
            if(index >= 0 && index < strInput.length() - 20) {
                String lenStr = strInput.substring(index + 4, index + 8);
                int xmlLength = 0;
                try {
                    xmlLength = Integer.parseInt(lenStr);
                } catch (NumberFormatException e) {
                }
                if(xmlLength > 4 && index + 16 + xmlLength <= strInput.length()) {
                    // The receiver decoded bytes as ISO-8859-1, which maps each byte to one
                    // character, so encoding back with the same charset restores the original
                    // bytes for the XML parser.
                    byte[] data = strInput.substring(index + 16, index + xmlLength + 16).getBytes(Charset.forName("ISO-8859-1"));
                    InputStream inStream = new ByteArrayInputStream(data);
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // With this feature set the parser rejects any document that contains a
                        // DOCTYPE declaration; this surfaces as a SAXException below and leaves
                        // doc null.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // parser does not support the feature, keep its defaults
                    }
                    DocumentBuilder builder;
                    Document doc = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        doc = builder.parse(inStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    // Runs on the receive thread; the DOM is wrapped with its third-level label
                    // and passed to m_handler. Nothing is posted when no label is found or once
                    // onDestroy has set m_isFinshActivity.
                    if(null != doc) {


                        Message msg = new Message();
                        String strLabel = XmlDevice.getThirdLabel(doc, "XXX");
                        StructDocument stDocument = new StructDocument();
                        stDocument.setDocument(doc);
                        stDocument.setLabel(strLabel);

                        if(null != strLabel && !m_isFinshActivity) {
                            msg.what = 41222;
                            msg.obj = stDocument;
                            m_handler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }
	
	public final View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			switch (v.getId()) {
			case R.id.btn_back:
				stopTimeTask();
				stopSearchTimeTask();
				ElianNative.StopSmartConnection();
				m_isElianConnecting = false;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_sure:
				InputMethodManager inputManager = (InputMethodManager) MaSmartWifiAddDeviceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(m_etSsid.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// The old MyTask and timer are cancelled before new ones replace m_task and
				// m_timer.
				stopTimeTask();
				m_strWifiSsid = m_etSsid.getText().toString();
				m_strWifiPsw = m_etPsw.getText().toString();
				startWifiConfig();
				m_dialogWait.show();
				// The countdown restarts at TIME_TO_WAIT; MyTask first runs one second later and
				// then every second.
				m_s32Timer = TIME_TO_WAIT;
				m_timer = new Timer();
				m_task = new MyTask();
				m_timer.schedule(m_task, 1000, 1000);
				break;
			case R.id.iv_wifiicon:
				if(m_ssidArray != null && m_ssidArray.length > 0){
					if(layout_listssid.isShown()){
						layout_listssid.setVisibility(View.GONE);
					}else{
						layout_listssid.setVisibility(View.VISIBLE);
					}
		        } else{
		        	layout_listssid.setVisibility(View.GONE);
		        }
				InputMethodManager inputWifiManager = (InputMethodManager) MaSmartWifiAddDeviceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputWifiManager.hideSoftInputFromWindow(m_etSsid.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.btn_direct_search:
				InputMethodManager inputManager1 = (InputMethodManager) MaSmartWifiAddDeviceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager1.hideSoftInputFromWindow(m_etSsid.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				// Both search buttons do the same thing: a new SearchTask broadcasts once a second
				// with a five-tick count, and the sixth tick sends one more broadcast before its
				// message closes the dialog and stops the search.
				stopSearchTimeTask();
				m_s32TimerSearch = 5;
				mSearchTimer = new Timer();
				mSearchTask = new SearchTask();
				mSearchTimer.schedule(mSearchTask, 1000, 1000);
				m_dialogWait.show();
				break;
			case R.id.btn_research:
				InputMethodManager inputManager2 = (InputMethodManager) MaSmartWifiAddDeviceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager2.hideSoftInputFromWindow(m_etSsid.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				stopSearchTimeTask();
				m_s32TimerSearch = 5;
				mSearchTimer = new Timer();
				mSearchTask = new SearchTask();
				mSearchTimer.schedule(mSearchTask, 1000, 1000);
				m_dialogWait.show();
				break;
			case R.id.btn_addall:
				// Writes every listed device through addToDataBase on the main thread, then closes
				// the screen without setting a result.
				m_dialogWait.show();
				addAllSearchDevice(m_list);
				m_dialogWait.dismiss();
				finish();
				stopSearchTimeTask();
	    		stopTimeTask();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created on the main thread, so handleMessage runs there. It receives 41222 from
	 * parseXmlData, 13107 from MyTask once the countdown is over and 21845 from SearchTask after
	 * its last counted tick; other codes fall to default and do nothing.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "m_Handler 0x" + Integer.toHexString(msg.what));
			
			switch (msg.what) {
			case 41222:
                StructDocument stDocument = (StructDocument)msg.obj;
                Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                // Reply to the configuration: Err "00" closes the wait dialog, stops the smart
                // connection and leaves the screen; any other value only clears m_isRequestHost.
                if(stDocument.getLabel().equals("AddWifiDev")) {
                	HashMap<String,String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                	String strErrorV = XmlDevice.getLabelResult(mapLabel.get("Err"));
                	if(strErrorV.equals("00")){
                		if(m_dialogWait!=null){
                			m_dialogWait.cancel();
                		}
            			ElianNative.StopSmartConnection();
            			finish();
            			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                	}else{
                    	if(m_isRequestHost) {
                    		m_isRequestHost = false;
                        } 
                	}
                } else if(stDocument.getLabel().equals("WiFiSearch")) {
                	// Reply to a search: on Err "00" the screen switches from the Wi-Fi form to
                	// the device list, and the reply becomes a StructSmartDevice built from
                	// whichever of MacAddr, IpAddr, DefName and DevType it carries.
                	HashMap<String,String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                	if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null && 
                			XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")){
            			ElianNative.StopSmartConnection();
                    	m_layoutDevice.setVisibility(View.VISIBLE);
                    	m_layoutWifiConfig.setVisibility(View.GONE);
                    	StructSmartDevice  stDevInfo = new StructSmartDevice();
                    	if(mapLabel.containsKey("MacAddr")){
                    		stDevInfo.setStrMacAddr(XmlDevice.getLabelResult(mapLabel.get("MacAddr")));
                    	}
                    	if(mapLabel.containsKey("IpAddr")){
                    		stDevInfo.setStrIp(XmlDevice.getLabelResult(mapLabel.get("IpAddr")));
                    	}
                    	if(mapLabel.containsKey("DefName")){
                    		stDevInfo.setStrDefName(XmlDevice.getLabelResult(mapLabel.get("DefName")));
                    	}
                    	if(mapLabel.containsKey("DevType")){
                    		int s32Type = 0;
                    		try{
                    			s32Type = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevType")));
                    		}catch(NumberFormatException e){
                 
                    			// A DevType that is not a number leaves the switch, so that reply
                    			// is not listed.
                    			break;
                    		}
                    		stDevInfo.setS32DevType(s32Type);
                    	}
                    	// Replies are deduplicated by MAC: a device whose MAC is already listed
                    	// ends handleMessage without changes, while a device without a MAC is
                    	// always added.
                    	for(int i = 0; i < m_list.size(); i++){
                    		StructSmartDevice  stDevTmp = m_list.get(i);
                    		if(stDevTmp.getStrMacAddr() != null && stDevInfo.getStrMacAddr() != null){
                    			if(stDevTmp.getStrMacAddr().equals(stDevInfo.getStrMacAddr())){
                                	
                        			return;
                        		}
                    		}
                    		
                    	}
                    	m_list.add(stDevInfo);
                    	m_adapter.notifyDataSetChanged();
                	}else{
                    	if(m_isRequestHost) {
                    		m_isRequestHost = false;
                        } 
                	}
                } 
                break;
			case 13107:
				// The countdown reached zero: the wait dialog closes and the smart connection
				// stops.
				if(m_dialogWait != null){
					m_dialogWait.cancel();
				}
				ElianNative.StopSmartConnection();
				m_isElianConnecting = false;
				break;
			case 21845:
				// The search count ran out: the wait dialog closes and the search timer is
				// cancelled, which stops further broadcasts.
				if(m_dialogWait != null){
					m_dialogWait.cancel();
				}
				stopSearchTimeTask();
				break;
			default:
				break;
			}
		}
	};
	
	CallBackListener m_adapterSmartListener = new CallBackListener() {
    	
		@Override
		public void onVideoCallBack(int index, int cmd, String strParame) {
			
			Intent intent;
			switch (cmd) {
				
				case 1:
					intent = new Intent();
					intent.putExtra("MAC", m_list.get(index).getStrMacAddr());
					intent.putExtra("IP", m_list.get(index).getStrIp());
					intent.putExtra("DEF_NAME", m_list.get(index).getStrDefName());
					intent.putExtra("DEV_TYPE", m_list.get(index).getS32DevType());
					setResult(RESULT_OK, intent);
	        		finish();
	        		break;
	
			default:
				break;
			}
		}
    };
    
    /**
     * Walks every interface and returns the first address that is IPv4 and not loopback, as dotted
     * text such as 192.168.1.20. It returns null when no such address exists or the interfaces
     * cannot be read, and with null the receive loop parses nothing.
     */
    private String getLocalIPAddress() {
		  try {
		   Enumeration<NetworkInterface> en = NetworkInterface
		     .getNetworkInterfaces();
		   while (en.hasMoreElements()) {
		    NetworkInterface intf = en.nextElement();
		    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
		    while (enumIpAddr.hasMoreElements()) {
		     InetAddress inetAddress = enumIpAddr.nextElement();
		                  if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
		                   return inetAddress.getHostAddress().toString();		                   
		                  }
		    }
		   }
		  } catch (SocketException ex) {
		   Log.e(TAG, ex.toString());
		  }
		  return null;
		}


    private byte[]           m_buffer = new byte[MAX_DATA_PACKET_LENGTH];
    
    /**
     * One search round: sends the frame once to port 9090, then receives replies into dataRecv on
     * the same socket until a newer search starts or the socket is closed.
     */
    class BroadCastUdp extends Thread{
    	private DatagramSocket udpSocket;
    	private byte[] dataBytes;
    	public BroadCastUdp(byte[] dataInput){
    		dataBytes = dataInput;
    	}
    	public void run(){
    		DatagramPacket dataPacket = null;
    		byte[] dataRecv = new byte[MAX_DATA_PACKET_LENGTH];
    		DatagramPacket udpPacket = null;
    		try {
                if (udpSocket == null) {
                 udpPacket = new DatagramPacket(dataRecv, dataRecv.length);
                 // DatagramSocket(null) makes an unbound socket so that address reuse and
                 // broadcast can be set first; send then binds it to an ephemeral port, where the
                 // replies arrive.
                 udpSocket = new DatagramSocket(null);
                 udpSocket.setReuseAddress(true);
                 udpSocket.setBroadcast(true);
                }
                dataPacket = new DatagramPacket(m_buffer, MAX_DATA_PACKET_LENGTH);
                dataPacket.setData(dataBytes);
                dataPacket.setLength(dataBytes.length);
                dataPacket.setPort(DEFAULT_PORT);
                // The search address is a setting; unset, it is the broadcast address.
                InetAddress broadcastAddr = InetAddress.getByName(getSharedPreferences(MaApplication.getPreferencesName(), MODE_PRIVATE)
                		.getString("MA_WIFI_SEARCH_IP", "255.255.255.255"));
                dataPacket.setAddress(broadcastAddr);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
    		try {
                udpSocket.send(dataPacket);
                // If send throws, the flag stays false, as searchDevice left it, and no receive
                // loop runs.
                m_bIsSending = true;
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // Loops while m_bIsSending is true and this is the newest thread with its socket open.
            // Each thread therefore keeps receiving until the next search starts or the screen is
            // destroyed.
            while (m_bIsSending && m_ThreadSendBroadCast == this && !udpSocket.isClosed()){
                try {
                    	 udpSocket.receive(udpPacket);
                     } catch (Exception e) {
                    	 // A failed receive, including the one caused by closeSearchSocket, closes
                    	 // the socket so the loop condition ends the thread.
                    	 udpSocket.close();
                     }
                     if (udpPacket.getAddress() != null) {
                      // InetAddress.toString() gives "/a.b.c.d", so the own address is matched
                      // after the slash.
                      String quest_ip = udpPacket.getAddress().toString();                        //判断IP地址
                      // Decoded with ISO-8859-1 so every received byte survives as one character
                      // for parseXmlData; only the first getLength bytes of dataRecv are used.
                      String codeString = new String(dataRecv, 0, udpPacket.getLength(), Charset.forName("ISO-8859-1"));        //获得XML
                    	if(m_localIp != null && quest_ip != null) {
                    		if(quest_ip.endsWith("/" + m_localIp)) {
                    			// packets from our own address are ignored
                   		} else {
                   			parseXmlData(codeString);
                   		}      
               	   }
                  }
            }
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
    }
    
    /**
     * Set in onDestroy; after that, parseXmlData stops posting messages to m_handler.
     */
    private boolean   m_isFinshActivity = false;
    
    /**
     * Counts m_s32Timer down once a second on the Timer thread; after it reaches zero, every
     * further tick posts 13107 until stopTimeTask cancels the task.
     */
    class MyTask extends TimerTask {
		@Override
		public void run() {
			if (m_s32Timer > 0) {
				--m_s32Timer;
			    Message message = new Message();
			    message.what = 8738;
				m_handler.sendMessage(message);
			} else {
				Message message = new Message();
			    message.what = 13107;
				m_handler.sendMessage(message);
			}
		}
	}
    
    /**
     * Decrements m_s32TimerSearch on each tick and always calls searchDevice afterwards, so each
     * tick starts a fresh broadcast thread and ends the previous one.
     */
    class SearchTask extends TimerTask {
 		@Override
 		public void run() {
 			if (m_s32TimerSearch > 0) {
 				--m_s32TimerSearch;
 			    Message message = new Message();
 			    message.what = 17476;
 				m_handler.sendMessage(message);
 			} else {
 				Message message = new Message();
 			    message.what = 21845;
 				m_handler.sendMessage(message);
 			}
 			searchDevice();
 		}
 	}
    
    // Inserts a new device, or updates the IP of a device already stored under this MAC.
	private void addToDataBase(String mac , String ip, String name , int devType) {
		// Devices without a MAC or an IP are skipped.
		if(mac == null || ip == null){
				return;
		}
		Cursor mCursor = null;
		// The table is selected before the lookup; once a cursor is returned, it is closed on
		// every path below.
		m_db.selectSmartWifiDeviceTable(MaDataBase.TABLE_SMART_WIFI_DEVICE);
		mCursor = m_db.fetchSmartWifiDeviceByMac(mac);
		
		if (null != mCursor) {
			if(mCursor.getCount() < 1){
				mCursor.close();
				m_db.insertSmartWifiDeviceData(mac, ip, name, devType);
				m_adapter.notifyDataSetChanged();
			}else{
				String deviceIp = null;
				// 检测是否已经存在，存在就更新
				while (mCursor.moveToNext()) {
					deviceIp = mCursor.getString(mCursor.getColumnIndex(MaDataBase.KEY_SMART_WIFI_DEVICE_IP));
	                if(deviceIp != null && deviceIp.equals(ip)){
	                	UiUtil.showToastTips(R.string.device_config_dialog_worng);
	                	mCursor.close();
	                	return;
	                }
					if (null != deviceIp) {
						break;
					}
				}
				mCursor.close();
				if (null == deviceIp) {
					return;
				}
				if (m_db.updateSmartWifiDeviceWithIp(mac,ip)) {
					m_adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Processes the list in order on the calling thread; each device already stored with the same
	 * IP shows the toast once.
	 */
	private void addAllSearchDevice(List<StructSmartDevice>  listData){
		for(int i = 0; i < listData.size(); i++){
			StructSmartDevice  stDev = listData.get(i); 
			addToDataBase(stDev.getStrMacAddr(), stDev.getStrIp(), stDev.getStrDefName(), stDev.getS32DevType());
		}
	}
	
}
