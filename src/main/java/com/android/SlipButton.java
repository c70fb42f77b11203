package com.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a knob, green and knob right when on, grey and knob left
 * when off. A tap flips it and tells the listener; setCheck sets it without telling.
 */
public class SlipButton extends View
{
	private boolean m_bCheck = false;
	private OnChangedListener m_listener;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();

	public interface OnChangedListener
	{
		void OnChanged(View view, boolean CheckState);
	}

	public SlipButton(Context context)
	{
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setClickable(true);
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_bCheck = !m_bCheck;
				invalidate();
				if(m_listener != null)
				{
					m_listener.OnChanged(SlipButton.this, m_bCheck);
				}
			}
		});
	}

	public void SetOnChangedListener(OnChangedListener listener)
	{
		m_listener = listener;
	}

	public void setCheck(boolean bCheck)
	{
		m_bCheck = bCheck;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float fDensity = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * fDensity), widthMeasureSpec),
				resolveSize((int) (28 * fDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float h = getHeight();
		m_rect.set(0, 0, getWidth(), h);
		m_paint.setColor(m_bCheck ? Color.rgb(0x3C, 0xB3, 0x71) : Color.rgb(0xB0, 0xB0, 0xB0));
		canvas.drawRoundRect(m_rect, h / 2, h / 2, m_paint);
		m_paint.setColor(Color.WHITE);
		float cx = m_bCheck ? getWidth() - h / 2 : h / 2;
		canvas.drawCircle(cx, h / 2, h / 2 - 3, m_paint);
	}
}
