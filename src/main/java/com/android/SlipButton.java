/*
 * Draws its own track and knob from m_bChecked and keeps no drag state. A finished touch goes
 * through performClick, which flips the state, redraws and then calls the listener with the new
 * value.
 */
package com.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch: a track with a knob that sits on the right (green) when on and on the left
 * (grey) when off. A tap turns it over and tells the listener; setCheck changes it quietly.
 */
public class SlipButton extends View
{
	private boolean m_bChecked;
	private OnChangedListener m_listener;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_rect = new RectF();

	public interface OnChangedListener
	{
		void OnChanged(View view, boolean checkState);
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

	public SlipButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener)
	{
		m_listener = listener;
	}

	/** Sets the state without telling the listener. */
	public void setCheck(boolean bChecked)
	{
		m_bChecked = bChecked;
		invalidate();
	}

	public boolean isSelect()
	{
		return m_bChecked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A disabled switch does not consume touches, so they pass on to its parent.
		if (!isEnabled())
		{
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			performClick();
		}
		// Every event is consumed, so the DOWN is taken and the UP that toggles the switch still
		// arrives.
		return true;
	}

	@Override
	public boolean performClick()
	{
		// The state flips before super.performClick, so an OnClickListener already reads the new
		// value from isSelect.
		m_bChecked = !m_bChecked;
		invalidate();
		super.performClick();
		if (m_listener != null)
		{
			m_listener.OnChanged(this, m_bChecked);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52 by 30 dp, which an exact or smaller measure spec overrides; at
		// density 2 that is 104 by 60 pixels.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		m_paint.setColor(m_bChecked ? Color.rgb(0x3C, 0xB3, 0x4A) : Color.rgb(0xB0, 0xB0, 0xB0));
		m_rect.set(0, 0, w, h);
		canvas.drawRoundRect(m_rect, r, r, m_paint);
		m_paint.setColor(Color.WHITE);
		// The knob's center sits one radius in from the right end when on and from the left end
		// when off; for a 104 by 60 view, r is 30 and the center x is 74 or 30.
		float cx = m_bChecked ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, m_paint);
	}
}
