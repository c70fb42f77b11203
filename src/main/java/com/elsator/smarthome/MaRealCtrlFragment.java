package com.elsator.smarthome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tech.util.ViewUtil;

/**
 * The controls under the live view of MaRealActivity: snapshot, record, sound, talk-back and the
 * camera's PTZ. Each works on the video fragment that the screen shows in R.id.layout_fragment (the
 * single or the multi one) and its selected channel. Hidden in landscape, where the video fills the
 * screen.
 */
public class MaRealCtrlFragment extends Fragment {
	private final String TAG = "smart_" + getClass().getSimpleName();

	private View m_layoutCtrl;
	private TextView m_tvRecord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_real_ctrl, container, false);
		m_layoutCtrl = view.findViewById(R.id.layout_real_ctrl);
		m_tvRecord = (TextView) view.findViewById(R.id.tv_record);

		ViewUtil.setViewListener(view, R.id.btn_shotscreen, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_record, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_audio, m_clickListener);
		ViewUtil.setViewListener(view, R.id.btn_talkback, m_clickListener);

		int[] arrayPtz = { R.id.btn_ptz_up, R.id.btn_ptz_down, R.id.btn_ptz_left, R.id.btn_ptz_right,
				R.id.btn_zoom_in, R.id.btn_zoom_out };
		for (int i = 0; i < arrayPtz.length; i++) {
			view.findViewById(arrayPtz[i]).setOnTouchListener(m_ptzListener);
		}
		showForOrientation(getResources().getConfiguration().orientation);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		showForOrientation(newConfig.orientation);
	}

	private void showForOrientation(int s32Orientation) {
		m_layoutCtrl.setVisibility(s32Orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
	}

	/** The video fragment the screen shows now, or null before it has one. */
	private Fragment getVideoFragment() {
		return getFragmentManager().findFragmentById(R.id.layout_fragment);
	}

	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Fragment fragment = getVideoFragment();
			MaMySingleRealFragMent single = fragment instanceof MaMySingleRealFragMent ? (MaMySingleRealFragMent) fragment : null;
			MaMyMultiRealFragMent multi = fragment instanceof MaMyMultiRealFragMent ? (MaMyMultiRealFragMent) fragment : null;
			if (single == null && multi == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_shotscreen:
				if (single != null) {
					single.shotSreen();
				} else {
					multi.shotSreen();
				}
				break;
			case R.id.btn_record:
				// The label shows while the fragment reports a recording started; a stop hides it.
				boolean bIsRecord = single != null ? single.recordVideo(v) : multi.recordVideo(v);
				m_tvRecord.setVisibility(bIsRecord ? View.VISIBLE : View.GONE);
				break;
			case R.id.btn_audio:
				if (single != null) {
					single.setAudio(v);
				} else {
					multi.setAudio(v);
				}
				break;
			case R.id.btn_talkback:
				if (single != null) {
					single.clickTalkBack(v);
				} else {
					multi.clickTalkBack(v);
				}
				break;
			}
		}
	};

	/**
	 * Pressing a PTZ button sends its command, releasing it sends 0 (stop), as the device page
	 * does: 1 left, 2 right, 3 up, 4 down, 39 zoom in, 40 zoom out.
	 */
	View.OnTouchListener m_ptzListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int s32Command = -1;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.btn_ptz_up:
					s32Command = 3;
					break;
				case R.id.btn_ptz_down:
					s32Command = 4;
					break;
				case R.id.btn_ptz_left:
					s32Command = 1;
					break;
				case R.id.btn_ptz_right:
					s32Command = 2;
					break;
				case R.id.btn_zoom_in:
					s32Command = 39;
					break;
				case R.id.btn_zoom_out:
					s32Command = 40;
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				s32Command = 0;
			}
			Fragment fragment = getVideoFragment();
			if (s32Command != -1) {
				Log.d(TAG, "PTZ " + s32Command);
				if (fragment instanceof MaMySingleRealFragMent) {
					((MaMySingleRealFragMent) fragment).setPtzCtrl(s32Command);
				} else if (fragment instanceof MaMyMultiRealFragMent) {
					((MaMyMultiRealFragMent) fragment).setPtzCtrl(s32Command);
				}
			}
			return false;
		}
	};
}
