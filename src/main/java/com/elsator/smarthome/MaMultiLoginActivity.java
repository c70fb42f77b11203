/*
 * Shows the multi-login layout and adds nothing beyond what MaBaseActivity provides.
 */
package com.elsator.smarthome;

import android.os.Bundle;

public class MaMultiLoginActivity extends MaBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_multi_login);
	}

}
