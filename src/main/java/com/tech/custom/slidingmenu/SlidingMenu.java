package com.tech.custom.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu behind the content that slides out: the content (above) moves right and uncovers the menu
 * (behind) on the left, leaving the behind offset of the content in view. A drag from the content's
 * left edge (within the touch margin) opens it, a drag back or a tap on the content closes it. While
 * the content moves, the menu brightens out of the fade and a shadow lies along the content's edge.
 */
public class SlidingMenu extends FrameLayout
{
	/** The menu is on the left: the only mode there is. */
	public static final int LEFT = 0;
	/** Touches on the content open the menu only from within the margin at its left edge. */
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout m_layoutBehind;
	private final FrameLayout m_layoutAbove;
	private int m_s32Mode = LEFT;
	private int m_s32TouchModeAbove = TOUCHMODE_MARGIN;
	private int m_s32MarginThreshold;
	private int m_s32BehindOffset;
	private int m_s32ShadowWidth;
	private Drawable m_drawableShadow;
	private float m_fFadeDegree;
	private boolean m_bMenuShowing = false;
	private float m_fDownX;
	private boolean m_bDragging = false;
	private final int m_s32TouchSlop;

	public SlidingMenu(Context context)
	{
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_layoutBehind = new FrameLayout(context);
		m_layoutAbove = new FrameLayout(context);
		addView(m_layoutBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(m_layoutAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/** The menu: this layout, inflated behind the content. */
	public void setMenu(int s32LayoutId)
	{
		m_layoutBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(s32LayoutId, m_layoutBehind, true);
	}

	/** The content: this layout, inflated above the menu. */
	public void setContent(int s32LayoutId)
	{
		m_layoutAbove.removeAllViews();
		LayoutInflater.from(getContext()).inflate(s32LayoutId, m_layoutAbove, true);
	}

	public void setMode(int s32Mode)
	{
		m_s32Mode = s32Mode;
	}

	public void setTouchModeAbove(int s32Mode)
	{
		m_s32TouchModeAbove = s32Mode;
	}

	public void setTouchmodeMarginThreshold(int s32Threshold)
	{
		m_s32MarginThreshold = s32Threshold;
	}

	public void setShadowWidthRes(int s32DimenId)
	{
		m_s32ShadowWidth = getResources().getDimensionPixelSize(s32DimenId);
		invalidate();
	}

	public void setBehindOffsetRes(int s32DimenId)
	{
		m_s32BehindOffset = getResources().getDimensionPixelSize(s32DimenId);
		if(m_bMenuShowing)
		{
			moveAbove(openX());
		}
	}

	public void setShadowDrawable(int s32DrawableId)
	{
		m_drawableShadow = getResources().getDrawable(s32DrawableId);
		invalidate();
	}

	public void setFadeDegree(float fDegree)
	{
		m_fFadeDegree = fDegree;
		moveAbove(m_layoutAbove.getTranslationX());
	}

	public void setBackgroundImage(int s32DrawableId)
	{
		m_layoutBehind.setBackgroundResource(s32DrawableId);
	}

	public void showMenu()
	{
		m_bMenuShowing = true;
		moveAbove(openX());
	}

	public void showContent()
	{
		m_bMenuShowing = false;
		moveAbove(0);
	}

	private float openX()
	{
		return Math.max(0, getWidth() - m_s32BehindOffset);
	}

	/** Places the content; the menu is faded by how much of it is still covered. */
	private void moveAbove(float x)
	{
		m_layoutAbove.setTranslationX(x);
		float fOpen = openX() > 0 ? x / openX() : (m_bMenuShowing ? 1 : 0);
		m_layoutBehind.setAlpha(1 - m_fFadeDegree * (1 - fOpen));
		m_layoutBehind.setVisibility(x > 0 || m_bMenuShowing ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		moveAbove(m_bMenuShowing ? openX() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		float x = m_layoutAbove.getTranslationX();
		if(m_drawableShadow != null && m_s32ShadowWidth > 0 && x > 0)
		{
			m_drawableShadow.setBounds((int) x - m_s32ShadowWidth, 0, (int) x, getHeight());
			m_drawableShadow.draw(canvas);
		}
	}

	/** Where a drag may start: the content's left margin when closed, anywhere on the content when open. */
	private boolean canStartDrag(float x)
	{
		if(m_s32Mode != LEFT)
		{
			return false;
		}
		if(m_bMenuShowing)
		{
			return x >= m_layoutAbove.getTranslationX();
		}
		return m_s32TouchModeAbove != TOUCHMODE_MARGIN || x <= m_s32MarginThreshold;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				m_fDownX = event.getX();
				m_bDragging = false;
				// a tap on the content while the menu is open closes it
				return m_bMenuShowing && canStartDrag(m_fDownX);
			case MotionEvent.ACTION_MOVE:
				if(canStartDrag(m_fDownX) && Math.abs(event.getX() - m_fDownX) > m_s32TouchSlop)
				{
					m_bDragging = true;
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float fStart = m_bMenuShowing ? openX() : 0;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				return canStartDrag(event.getX());
			case MotionEvent.ACTION_MOVE:
				if(Math.abs(event.getX() - m_fDownX) > m_s32TouchSlop)
				{
					m_bDragging = true;
				}
				if(m_bDragging)
				{
					moveAbove(Math.max(0, Math.min(openX(), fStart + event.getX() - m_fDownX)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(!m_bDragging)
				{
					showContent();
				}
				else if(m_layoutAbove.getTranslationX() > openX() / 2)
				{
					showMenu();
				}
				else
				{
					showContent();
				}
				m_bDragging = false;
				return true;
			default:
				return true;
		}
	}
}
