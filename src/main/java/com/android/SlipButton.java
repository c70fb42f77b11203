package com.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap turns it over and tells the listener. Drawn as a track (green when on,
 * grey when off) with its knob at the right or the left.
 */
public class SlipButton extends View
{
	public interface OnChangedListener
	{
		void OnChanged(View view, boolean checkState);
	}

	private boolean m_bSelect = false;
	private OnChangedListener m_listener;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();

	public SlipButton(Context context)
	{
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_bSelect = !m_bSelect;
				invalidate();
				if (m_listener != null)
				{
					m_listener.OnChanged(SlipButton.this, m_bSelect);
				}
			}
		});
	}

	public void SetOnChangedListener(OnChangedListener listener)
	{
		m_listener = listener;
	}

	public void setCheck(boolean bSelect)
	{
		m_bSelect = bSelect;
		invalidate();
	}

	public boolean isSelect()
	{
		return m_bSelect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float f32Density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * f32Density), widthMeasureSpec),
				resolveSize((int) (28 * f32Density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float f32Height = getHeight();
		m_rect.set(0, 0, getWidth(), f32Height);
		m_paint.setColor(m_bSelect ? 0xFF2E9E4F : 0xFFB0B0B0);
		canvas.drawRoundRect(m_rect, f32Height / 2, f32Height / 2, m_paint);
		m_paint.setColor(0xFFFFFFFF);
		float f32X = m_bSelect ? getWidth() - f32Height / 2 : f32Height / 2;
		canvas.drawCircle(f32X, f32Height / 2, f32Height / 2 - 3, m_paint);
	}
}
