/*
 * Gates the settings screen behind a gesture pattern kept in private shared preferences under
 * "PWD_NUM". With no saved pattern, the lock view is put into first-answer mode. The view reports
 * the recorded pattern through onSavePwd, which stores it as a digit string and opens
 * MainGridViewSettingActivity after one second. With a saved pattern, strToNum turns the string
 * back into an int array as the expected answer. A matching gesture opens the same screen and a
 * mismatch shows an error tip.
 */
package com.miledor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.tech.custom.GestureLockViewGroup;
import com.tech.custom.GestureLockViewGroup.OnGestureLockViewListener;

import java.util.regex.Pattern;

public class SettingGesturePasswordActivity extends MaBaseActivity {

	private SharedPreferences m_spSave;
	private Editor m_editor;
	private String m_strPsw;
	private TextView m_tips;
	private GestureLockViewGroup mGestureLockViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_pwd_gesture);

		m_tips = (TextView) findViewById(R.id.tv_tips);

		m_spSave = getSharedPreferences("PWD", MODE_PRIVATE);
		m_editor = m_spSave.edit();

		m_strPsw = m_spSave.getString("PWD_NUM", "");

		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);

		// An empty string is the default from getString, so it means no pattern has been saved
		// yet.
		if (m_strPsw.equals("")) {
			m_tips.setText(getString(R.string.setting_title_gesture_first));
			mGestureLockViewGroup.setFirstAnswer();
		} else {
			m_tips.setText(getString(R.string.setting_title_gesture_draw));
			// The stored string is turned back into cell values, e.g. "0125" becomes {0, 1, 2, 5}.
			mGestureLockViewGroup.setAnswer(strToNum(m_strPsw));
		}

		mGestureLockViewGroup.setOnGestureLockViewListener(new OnGestureLockViewListener() {
			@Override
			public void onGestureEvent(boolean matched) {
				if (matched) {
					Intent intent = new Intent();
					intent.setClass(SettingGesturePasswordActivity.this, MainGridViewSettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					finish();
				} else {
					m_tips.setText(getString(R.string.setting_title_gesture_err));
				}
			}

			@Override
			public void onUnmatchedExceedBoundary() {
				// Passes the limit 5 back to the lock view once it reports that unmatched attempts
				// have gone past its boundary.
				mGestureLockViewGroup.setUnMatchExceedBoundary(5);
			}

			@Override
			public void onBlockSelected(int cId) {
			}

			@Override
			public void onSavePwd(int[] pwd) {
				StringBuilder strBuilder = new StringBuilder();

				// Values are appended with no separator, so {0, 1, 2, 5} is saved as "0125". The
				// string only converts back correctly through strToNum while every value is a
				// single digit from 0 to 9.
				for (int i = 0; i < pwd.length; i++) {
					strBuilder.append(pwd[i]);
				}

				String str = strBuilder.toString();

				m_editor.putString("PWD_NUM", str);
				// commit writes synchronously, so the pattern is on disk before the activity moves
				// on.
				m_editor.commit();

				m_tips.setText(getString(R.string.setting_title_gesture_setpwd_success));
				// The one-second delay keeps the success tip on screen before this activity is
				// replaced.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClass(SettingGesturePasswordActivity.this, MainGridViewSettingActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						finish();
					}
				}, 1000);
			}

			@Override
			public void onInputPwd(int status) {
				// Status 1 shows the prompt to draw again and status 2 shows the set-password
				// error. Any other status leaves the tip unchanged.
				if (status == 1) {
					m_tips.setText(getString(R.string.setting_title_gesture_second));
				} else if (status == 2) {
					m_tips.setText(getString(R.string.setting_title_gesture_setpwd_err));
				}
			}
		});

		Button btn_back = (Button) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	// Converts a string of digits into an int array; returns null if it contains non-digits
	public int[] strToNum(String inputStr) {
		int[] out = null;

		// "[0-9]*" also matches an empty string, which gives an empty array rather than null.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (pattern.matcher(inputStr).matches()) {
			char[] ch = inputStr.toCharArray();

			out = new int[ch.length];

			for (int i = 0; i < ch.length; i++) {
				// Subtracting 48, the code of '0', turns a digit character into its value, e.g.
				// '7' (55) becomes 7.
				out[i] = ch[i] - 48;
			}
		}

		return out;
	}
}
