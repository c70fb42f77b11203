package com.util;

import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.elsator.smarthome.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time wheels of the picker dialogs, over the platform's pickers. The dialog's layout
 * holds a DatePicker R.id.dp_date for a day, or NumberPickers R.id.hour, R.id.min and (for
 * delays) R.id.second for a time.
 */
public class WheelUtil
{
	private View m_view;
	private DatePicker m_dpDate;
	private NumberPicker m_npHour;
	private NumberPicker m_npMin;
	private NumberPicker m_npSecond;

	private int m_s32CurHour;
	private int m_s32CurMinute;
	private int m_s32CurSecond;

	public WheelUtil(View view)
	{
		m_view = view;
	}

	/** Sets the date wheel to today. */
	public void initDateTimePicker()
	{
		Calendar calendar = Calendar.getInstance();
		initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/** Sets the date wheel to the given day; s32Month counts from 0 as in Calendar. */
	public void initDateTimePicker(int s32Year, int s32Month, int s32Day)
	{
		m_dpDate = (DatePicker) m_view.findViewById(R.id.dp_date);
		m_dpDate.init(s32Year, s32Month, s32Day, null);
	}

	public int getYear()
	{
		return m_dpDate.getYear();
	}

	/** The chosen month, 1 to 12. */
	public int getMonth()
	{
		return m_dpDate.getMonth() + 1;
	}

	public int getDay()
	{
		return m_dpDate.getDayOfMonth();
	}

	/** The hour the hour wheel starts at; takes effect in initHourMinute. */
	public void setCurrentHour(int s32Hour)
	{
		m_s32CurHour = s32Hour;
	}

	/** The minute the minute wheel starts at; takes effect in initHourMinute. */
	public void setCurrentMinute(int s32Minute)
	{
		m_s32CurMinute = s32Minute;
	}

	/** The second the second wheel starts at; takes effect in initHourMinuteSecond. */
	public void setCurrentSecond(int s32Second)
	{
		m_s32CurSecond = s32Second;
	}

	/** Sets up the hour (0 to 23) and minute (0 to 59) wheels. */
	public void initHourMinute()
	{
		m_npHour = initNumberPicker(R.id.hour, 23, m_s32CurHour);
		m_npMin = initNumberPicker(R.id.min, 59, m_s32CurMinute);
	}

	/** Sets up the hour, minute and second (0 to 59) wheels. */
	public void initHourMinuteSecond()
	{
		initHourMinute();
		m_npSecond = initNumberPicker(R.id.second, 59, m_s32CurSecond);
	}

	/** Mode 1: the time wheels wrap round past their ends; mode 0: they stop at their ends. */
	public void setMode(int s32Mode)
	{
		boolean bWrap = (s32Mode == 1);
		NumberPicker[] arrayPicker = { m_npHour, m_npMin, m_npSecond };
		for (int i = 0; i < arrayPicker.length; i++)
		{
			if (arrayPicker[i] != null)
			{
				arrayPicker[i].setWrapSelectorWheel(bWrap);
			}
		}
	}

	/**
	 * The number of rows a wheel shows. The platform's NumberPicker always shows three (the chosen
	 * value and one on each side), which is what the dialogs ask for, so nothing changes here.
	 */
	public void setVisibleItems(int s32Count)
	{
	}

	/** Shows each time value followed by its unit, e.g. "07 h". */
	public void setTimeLabel(String strHour, String strMinute, String strSecond)
	{
		setUnit(m_npHour, strHour);
		setUnit(m_npMin, strMinute);
		setUnit(m_npSecond, strSecond);
	}

	public int gethours()
	{
		return m_npHour.getValue();
	}

	public int getmins()
	{
		return m_npMin.getValue();
	}

	public int getSeconds()
	{
		return m_npSecond.getValue();
	}

	private NumberPicker initNumberPicker(int s32Id, int s32Max, int s32Value)
	{
		NumberPicker picker = (NumberPicker) m_view.findViewById(s32Id);
		picker.setMinValue(0);
		picker.setMaxValue(s32Max);
		picker.setValue(s32Value);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setFormatter(new NumberPicker.Formatter()
		{
			@Override
			public String format(int value)
			{
				return String.format(Locale.US, "%02d", value);
			}
		});
		return picker;
	}

	private void setUnit(NumberPicker picker, final String strUnit)
	{
		if (picker == null)
		{
			return;
		}
		picker.setFormatter(new NumberPicker.Formatter()
		{
			@Override
			public String format(int value)
			{
				return String.format(Locale.US, "%02d %s", value, strUnit);
			}
		});
	}
}
