package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A curtain drawn as two panels that meet in the middle of the view. The scale is how much of the
 * width the panels cover, in percent: 100 is closed, 20 is open (the panels bunched at the sides).
 * open() and close() move the panels step by step towards 20 or 100 until stop() or the end; the
 * inner curtain and the outer one (the second curtain of a double rail) differ in colour.
 */
public class CurtainView extends View
{
	private static final int SCALE_OPEN = 20;
	private static final int SCALE_CLOSE = 100;
	private static final int STEP = 5;
	private static final int STEP_MS = 50;

	private final Paint m_paint = new Paint();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private int m_s32Scale = SCALE_CLOSE;
	private int m_s32Target = SCALE_CLOSE;

	public CurtainView(Context context, boolean bInner)
	{
		super(context);
		m_paint.setColor(bInner ? Color.rgb(0xC8, 0x8A, 0x3C) : Color.rgb(0x5A, 0x6E, 0x8C));
		m_paint.setStyle(Paint.Style.FILL);
	}

	public void open()
	{
		moveTo(SCALE_OPEN);
	}

	public void close()
	{
		moveTo(SCALE_CLOSE);
	}

	public void stop()
	{
		m_handler.removeCallbacks(m_step);
		m_s32Target = m_s32Scale;
	}

	/** Draws the curtain at this scale at once, without moving. */
	public void setScalePercent(int s32Percent)
	{
		m_handler.removeCallbacks(m_step);
		m_s32Scale = Math.max(SCALE_OPEN, Math.min(SCALE_CLOSE, s32Percent));
		m_s32Target = m_s32Scale;
		invalidate();
	}

	private void moveTo(int s32Target)
	{
		m_handler.removeCallbacks(m_step);
		m_s32Target = s32Target;
		m_handler.postDelayed(m_step, STEP_MS);
	}

	private final Runnable m_step = new Runnable()
	{
		@Override
		public void run()
		{
			if(m_s32Scale < m_s32Target)
			{
				m_s32Scale = Math.min(m_s32Target, m_s32Scale + STEP);
			}
			else if(m_s32Scale > m_s32Target)
			{
				m_s32Scale = Math.max(m_s32Target, m_s32Scale - STEP);
			}
			invalidate();
			if(m_s32Scale != m_s32Target)
			{
				m_handler.postDelayed(this, STEP_MS);
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fPanel = getWidth() * m_s32Scale / 200f;
		canvas.drawRect(0, 0, fPanel, getHeight(), m_paint);
		canvas.drawRect(getWidth() - fPanel, 0, getWidth(), getHeight(), m_paint);
	}
}
