package com.tech.custom.DateTimePicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.elsator.smarthome.R;

/**
 * The face of TimePickerDialog: holds the platform's TimePicker (R.id.tp_time) and gives the hour
 * and minute chosen on it.
 */
public class RadialPickerLayout extends FrameLayout
{
	private TimePicker m_timePicker;

	public RadialPickerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		m_timePicker = (TimePicker) findViewById(R.id.tp_time);
	}

	public TimePicker getTimePicker()
	{
		return m_timePicker;
	}

	/** Hour 0 to 23. */
	public int getHours()
	{
		return m_timePicker.getCurrentHour();
	}

	public int getMinutes()
	{
		return m_timePicker.getCurrentMinute();
	}
}
