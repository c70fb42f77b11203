package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * The colour-temperature bar: WarmBarView's bar (warm colour filled up to the touch), with a
 * marker line at the touch in the colour given, reporting the touch position along the bar in
 * percent (0 at the left end, 100 at the right) while the finger is on it.
 */
public class ColorWarmView extends WarmBarView
{
	private final Paint m_paintMark = new Paint();
	private float m_fLocate = -1;
	private HSVColorPickerDialog.OnColorSelectedListener m_listener;

	public ColorWarmView(Context context)
	{
		super(context);
		m_paintMark.setStrokeWidth(4);
	}

	public void setColor(int s32Color)
	{
		m_paintMark.setColor(s32Color);
		invalidate();
	}

	public void setListener(HSVColorPickerDialog.OnColorSelectedListener listener)
	{
		m_listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(m_fLocate >= 0)
		{
			canvas.drawLine(m_fLocate, 0, m_fLocate, getHeight(), m_paintMark);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bRet = super.onTouchEvent(event);
		if(getWidth() > 0)
		{
			m_fLocate = Math.max(0, Math.min(getWidth(), event.getX()));
			invalidate();
			if(m_listener != null)
			{
				m_listener.colorSelected((int) (m_fLocate * 100 / getWidth()));
			}
		}
		return bRet;
	}
}
