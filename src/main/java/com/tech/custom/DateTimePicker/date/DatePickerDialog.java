/*
 * newInstance keeps the listener and the starting day in fields, and onCreateView reads them, with
 * the year range and the tap options, each time it builds the view. Setters therefore only take
 * effect on a view built after they are called, such as at the next showing. onDone reads the
 * picker, stores the day back into the fields, closes the dialog and then calls the listener.
 */
package com.tech.custom.DateTimePicker.date;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.elsator.smarthome.R;

import java.util.Calendar;

/**
 * A day chooser shown as a dialog fragment, over the platform's DatePicker. The month counts from
 * 0 as in Calendar. OK hands the chosen day to the listener; with close-on-single-tap, choosing a
 * day does so at once.
 */
public class DatePickerDialog extends DialogFragment
{
	public interface OnDateSetListener
	{
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	private OnDateSetListener m_listener;
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	private boolean m_bVibrate;
	private boolean m_bCloseOnSingleTapDay;
	private int m_s32MinYear = 1900;
	private int m_s32MaxYear = 2100;

	public DatePickerDialog()
	{
	}

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day,
			boolean vibrate)
	{
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.m_listener = listener;
		dialog.m_s32Year = year;
		dialog.m_s32Month = month;
		dialog.m_s32Day = day;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate)
	{
		m_bVibrate = vibrate;
	}

	/** Only days of these years, both included, can be chosen. */
	public void setYearRange(int minYear, int maxYear)
	{
		m_s32MinYear = minYear;
		m_s32MaxYear = maxYear;
	}

	public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay)
	{
		m_bCloseOnSingleTapDay = closeOnSingleTapDay;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_date);
		Calendar calendar = Calendar.getInstance();
		// Clearing first zeroes the hour, minute, second and millisecond, so the bounds fall on
		// midnight rather than carrying the current time of day.
		calendar.clear();
		// With the default years 1900 and 2100 the picker is bounded from 1 January 1900 to 31
		// December 2100.
		calendar.set(m_s32MinYear, Calendar.JANUARY, 1);
		datePicker.setMinDate(calendar.getTimeInMillis());
		calendar.set(m_s32MaxYear, Calendar.DECEMBER, 31);
		datePicker.setMaxDate(calendar.getTimeInMillis());
		// The change listener is passed here, after the bounds are set, so it only hears the
		// user's changes.
		datePicker.init(m_s32Year, m_s32Month, m_s32Day, new DatePicker.OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				if (m_bVibrate)
				{
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// Any change the picker reports, not only a tap on a day, closes the dialog when
				// this option is on.
				if (m_bCloseOnSingleTapDay)
				{
					onDone(datePicker);
				}
			}
		});
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onDone(datePicker);
			}
		});
		view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel stores nothing and tells no one, so the fields keep the last day that was
				// set.
				dismiss();
			}
		});
		return view;
	}

	/** Keeps the chosen day for the next showing, closes and tells the listener. */
	private void onDone(DatePicker datePicker)
	{
		// Reading the picker here, rather than the callback's arguments, gives the OK button and
		// the single-tap path the same values.
		m_s32Year = datePicker.getYear();
		m_s32Month = datePicker.getMonth();
		m_s32Day = datePicker.getDayOfMonth();
		dismiss();
		// Without a listener the day is still kept and the dialog still closes.
		if (m_listener != null)
		{
			m_listener.onDateSet(this, m_s32Year, m_s32Month, m_s32Day);
		}
	}
}
