/*
 * Draws a horizontal bar: a white bitmap, with a yellow bitmap on top that is clipped to the width
 * held in m_locate. A touch sets m_locate, and the view redraws. The view always measures to the
 * white bitmap's size. InitView must run before measuring or drawing, because those steps read its
 * bitmaps.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elsator.smarthome.R;

public class WarmBarView extends View
{
	
	private final static float PI = 3.1415927f;
	private final static int VIEW_POS_X = 0;
	private final static int VIEW_POS_Y = 0;
	private static int SWATCH_WIDTH = 150;
	/**
	 * Static initializers run once at class load, so these sizes come from 150 and do not change
	 * when InitView later reassigns SWATCH_WIDTH.
	 */
	private static int VIEW_DIM = SWATCH_WIDTH * 2;
	private static int VIEW_RADIUS = VIEW_DIM / 2;
	private static int VIEW_CENTER_X = VIEW_RADIUS;
	private static int VIEW_CENTER_Y = VIEW_RADIUS;
	private Bitmap 	m_bmpBg;
	private Bitmap 	m_bmpTop;
	private Context m_context;
	/**
	 * X coordinate in view pixels where the yellow overlay ends; 0 shows none of it.
	 */
	private float   m_locate = 0;
	
	private Paint m_paint;
	private Rect m_rect;
	private final String TAG = "smart_" + getClass().getSimpleName();
	
	public WarmBarView(Context context,AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitView();
	}

	public WarmBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView();
	}

	public WarmBarView(Context context)
	{
		super(context);
		InitView();
	}
	
	/********************************************************
	* 功能描述:初始化相关参数
	********************************************************/
	private void InitView()
	{
		m_paint = new Paint();
		m_rect = new Rect();
		m_bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.warm_white_bar);
		SWATCH_WIDTH = m_bmpBg.getWidth();
		m_bmpTop = BitmapFactory.decodeResource(getResources(), R.drawable.warm_yellow_bar);
		// The hit-test rectangle is the white bitmap's bounds at the origin, the same place onDraw
		// draws it.
		m_rect.set(0, 0, m_bmpBg.getWidth(), m_bmpBg.getHeight());
		m_paint.setColor(0xFFFFFFFF);
		m_paint.setAntiAlias(true);
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawBitmap(m_bmpBg,0,0, m_paint);
		canvas.save();
		// The clip makes the yellow bar cover only [0, m_locate). With m_locate 80, only the left
		// 80 pixels are yellow.
		canvas.clipRect(0, 0, m_locate, m_bmpBg.getHeight());
		canvas.drawBitmap(m_bmpTop,0,0, m_paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// bDraw starts false on every event, so invalidate() is reached by a down inside the
		// bar falling through, or by a move.
		boolean bDraw = false;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				float x =  event.getX();
				float y = event.getY();
				// A down press moves the fill only when the rounded point is inside the bar: x
				// 12.6 rounds to 13 for the test.
				bDraw = m_rect.contains(round(x), round(y));
				if(bDraw)	
				{
					m_locate = x;
				}
				// fall through: redraw when the touch landed on the bar
			case MotionEvent.ACTION_MOVE:
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					// Move events update the fill even when the down press missed the bar, clamped
					// to the bar width.
					m_locate = pin(event.getX(), m_bmpBg.getWidth());
					bDraw = true;
				}
				if(bDraw)	
					invalidate();
				break;
		}
		// Returning true for every event, including ACTION_DOWN, keeps the moves of the gesture
		// coming to this view.
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both measure specs are ignored; the size is always the white bitmap's width and height.
        setMeasuredDimension(measureWidth(widthMeasureSpec), 
                measureHeight(heightMeasureSpec));
    }
	
	private int measureWidth(int measureSpec) 
    {
        return m_bmpBg.getWidth();
    }
    
    private int measureHeight(int measureSpec) 
    {
        return m_bmpBg.getHeight();
    }
	
	private int round(double d) 
	{
		return (int)Math.round(d);
	}

    /**
     * Clamps a to [0, b]: with b 200, an a of 250 gives 200 and an a of -5 gives 0.
     */
    private float pin(float a, float b) 
    {
		if (a < 0) a = 0;
		else if (a > b) a = b;
		return a;
	}
}
