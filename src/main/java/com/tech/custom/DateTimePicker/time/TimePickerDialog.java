/*
 * newInstance keeps the listener, the starting hour and minute and the 24-hour choice in fields;
 * onCreateView copies them onto the TimePicker held by the RadialPickerLayout and wires the change
 * listener and the two buttons. onDone reads the layout, stores the time back into the fields for
 * the next showing, closes the dialog and then calls the listener. The hour handed on is always 0
 * to 23, whatever the display mode.
 */
package com.tech.custom.DateTimePicker.time;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TimePicker;

import com.elsator.smarthome.R;

/**
 * A time chooser shown as a dialog fragment, over the platform's TimePicker inside a
 * RadialPickerLayout. OK hands the hour (0 to 23) and minute to the listener; with
 * close-on-single-tap, choosing a minute does so at once.
 */
public class TimePickerDialog extends DialogFragment
{
	public interface OnTimeSetListener
	{
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	private OnTimeSetListener m_listener;
	private int m_s32Hour;
	private int m_s32Minute;
	private boolean m_bIs24HourMode;
	private boolean m_bVibrate;
	private boolean m_bCloseOnSingleTapMinute;

	public TimePickerDialog()
	{
	}

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute,
			boolean is24HourMode, boolean vibrate)
	{
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Hour = hourOfDay;
		dialog.m_s32Minute = minute;
		dialog.m_bIs24HourMode = is24HourMode;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate)
	{
		m_bVibrate = vibrate;
	}

	public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute)
	{
		m_bCloseOnSingleTapMinute = closeOnSingleTapMinute;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_time_picker, container, false);
		final RadialPickerLayout radialPicker = (RadialPickerLayout) view.findViewById(R.id.rp_time);
		TimePicker timePicker = radialPicker.getTimePicker();
		// The 24-hour choice only changes how the hour is shown; the stored hour is 0 to 23 in
		// both modes.
		timePicker.setIs24HourView(m_bIs24HourMode);
		timePicker.setCurrentHour(m_s32Hour);
		timePicker.setCurrentMinute(m_s32Minute);
		// The listener is set after the starting hour and minute, so placing them does not fire it
		// and cannot close the dialog early.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
			{
				if (m_bVibrate)
				{
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// Only a change of minute closes it: opened at 9:30, turning the hour to 10 leaves
				// the minute at 30 and the dialog open; turning the minute to 45 then closes it
				// and hands on 10:45.
				if (m_bCloseOnSingleTapMinute && minute != m_s32Minute)
				{
					onDone(radialPicker);
				}
			}
		});
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDone(radialPicker);
			}
		});
		view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel stores nothing and calls no one.
				dismiss();
			}
		});
		return view;
	}

	/** Keeps the chosen time for the next showing, closes and tells the listener. */
	private void onDone(RadialPickerLayout radialPicker)
	{
		// The values come from the layout rather than the callback's arguments, so both ways of
		// closing report the same time.
		m_s32Hour = radialPicker.getHours();
		m_s32Minute = radialPicker.getMinutes();
		dismiss();
		// With no listener the time is still kept and the dialog still closes.
		if (m_listener != null)
		{
			m_listener.onTimeSet(radialPicker, m_s32Hour, m_s32Minute);
		}
	}
}
