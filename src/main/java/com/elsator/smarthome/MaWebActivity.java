package com.elsator.smarthome;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The "Info" tab of MaMainDeviceActivity (and a page of the slide menu): a web view of the address
 * R.string.web_info_url.
 */
public class MaWebActivity extends MaBaseActivity {
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	private WebView m_wvWeb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_web);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.web_title));
		
		View btnBack = findViewById(R.id.btn_back);
		// As a tab there is nothing to go back to.
		if (getParent() != null) {
			btnBack.setVisibility(View.GONE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_wvWeb = (WebView) findViewById(R.id.wv_web);
		// Links open in this view, not in a browser.
		m_wvWeb.setWebViewClient(new WebViewClient());
		m_wvWeb.loadUrl(getString(R.string.web_info_url));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (m_wvWeb.canGoBack()) {
				m_wvWeb.goBack();
				return true;
			}
			// Like the other tabs, Back sends the task to the background.
			if (getParent() != null) {
				moveTaskToBack(true);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
