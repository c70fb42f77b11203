package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ripple shown while a search runs: rings that grow from the minimum radius out to the edge of
 * the view and fade as they go, a new one starting as the last has travelled a third of the way.
 */
public class RadiationView extends View
{
	private static final int RING_COUNT = 3;
	private static final long FRAME_MS = 40;

	private Paint m_paint;
	private int m_s32MinRadius = 0;
	private int m_s32Speed = 1;
	/** How far the first ring has travelled from the minimum radius, in pixels. */
	private int m_s32Offset = 0;
	private boolean m_bRadiate = false;

	public RadiationView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitView();
	}

	public RadiationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView();
	}

	public RadiationView(Context context)
	{
		super(context);
		InitView();
	}

	private void InitView()
	{
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeWidth(4);
		m_paint.setColor(0xFF1E6FB8);
	}

	/** The radius, in pixels, the rings start from. */
	public void setMinRadius(int s32Radius)
	{
		m_s32MinRadius = s32Radius;
		invalidate();
	}

	/** How many pixels the rings grow by on each frame. */
	public void setSpeed(int s32Speed)
	{
		m_s32Speed = s32Speed;
	}

	public void startRadiate()
	{
		if (!m_bRadiate)
		{
			m_bRadiate = true;
			m_s32Offset = 0;
			postDelayed(m_runFrame, FRAME_MS);
		}
	}

	public void stopRadiate()
	{
		m_bRadiate = false;
		removeCallbacks(m_runFrame);
		invalidate();
	}

	private Runnable m_runFrame = new Runnable()
	{
		@Override
		public void run()
		{
			if (m_bRadiate)
			{
				m_s32Offset += m_s32Speed;
				invalidate();
				postDelayed(this, FRAME_MS);
			}
		}
	};

	@Override
	protected void onDetachedFromWindow()
	{
		stopRadiate();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fCenterX = getWidth() / 2f;
		float fCenterY = getHeight() / 2f;
		int s32Span = (int) Math.min(fCenterX, fCenterY) - m_s32MinRadius;
		m_paint.setAlpha(255);
		canvas.drawCircle(fCenterX, fCenterY, m_s32MinRadius, m_paint);
		if (!m_bRadiate || s32Span <= 0)
		{
			return;
		}
		for (int i = 0; i < RING_COUNT; i++)
		{
			int s32Travel = m_s32Offset - i * s32Span / RING_COUNT;
			if (s32Travel < 0)
			{
				continue;
			}
			s32Travel %= s32Span;
			m_paint.setAlpha(255 - 255 * s32Travel / s32Span);
			canvas.drawCircle(fCenterX, fCenterY, m_s32MinRadius + s32Travel, m_paint);
		}
	}
}
