package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle around the centre is the hue, the distance from the centre the
 * saturation (white in the middle, full colour at the rim), the value is always 1. Touching it
 * picks the colour under the finger, marks it and reports it to the listener while the finger
 * moves and once more when it is lifted.
 */
public class HSVColorWheel extends View
{
	private final Paint m_paintWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] m_hsv = new float[] {0, 0, 1};
	private HSVColorPickerDialog.OnColorSelectedListener m_listener;

	public HSVColorWheel(Context context)
	{
		super(context);
		m_paintMark.setStyle(Paint.Style.STROKE);
		m_paintMark.setStrokeWidth(4);
		m_paintMark.setColor(Color.BLACK);
	}

	public void setListener(HSVColorPickerDialog.OnColorSelectedListener listener)
	{
		m_listener = listener;
	}

	/** Marks this colour on the wheel (its hue and saturation). */
	public void setColor(int s32Color)
	{
		float[] hsv = new float[3];
		Color.colorToHSV(s32Color, hsv);
		m_hsv[0] = hsv[0];
		m_hsv[1] = hsv[1];
		invalidate();
	}

	private float radius()
	{
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		float fRadius = Math.max(1, Math.min(w, h) / 2f);
		int[] hues = new int[13];
		for(int i = 0; i < hues.length; i++)
		{
			hues[i] = Color.HSVToColor(new float[] {(i * 30) % 360, 1, 1});
		}
		Shader sweep = new SweepGradient(w / 2f, h / 2f, hues, null);
		Shader radial = new RadialGradient(w / 2f, h / 2f, fRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		m_paintWheel.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float fRadius = radius();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, fRadius, m_paintWheel);
		double dAngle = Math.toRadians(m_hsv[0]);
		float x = getWidth() / 2f + (float) (Math.cos(dAngle) * m_hsv[1] * fRadius);
		float y = getHeight() / 2f + (float) (Math.sin(dAngle) * m_hsv[1] * fRadius);
		canvas.drawCircle(x, y, 10, m_paintMark);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float fRadius = radius();
		if(fRadius <= 0)
		{
			return false;
		}
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float fHue = (float) Math.toDegrees(Math.atan2(dy, dx));
		m_hsv[0] = fHue < 0 ? fHue + 360 : fHue;
		m_hsv[1] = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / fRadius);
		invalidate();
		if(m_listener != null)
		{
			float[] hsv = new float[] {m_hsv[0], m_hsv[1], m_hsv[2]};
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					m_listener.colorSelected(Color.HSVToColor(hsv));
					m_listener.colorSelectedHSV(hsv);
					break;
				case MotionEvent.ACTION_UP:
					m_listener.colorSelectedEndHSV(hsv);
					break;
				default:
					break;
			}
		}
		return true;
	}
}
