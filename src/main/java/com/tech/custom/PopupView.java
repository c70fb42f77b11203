package com.tech.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An in-place panel that the screen places in its layout: it holds the inflated layout, starts hidden, and
 * shows or hides itself on request, telling its status listener each time.
 */
public class PopupView extends LinearLayout
{
	private View m_view;
	private boolean m_bIsShow = false;
	private onStatusListener m_statusListener;

	public interface onStatusListener
	{
		void onShow();

		void onDismiss();
	}

	public PopupView(Context context, int s32LayoutId)
	{
		super(context);
		setOrientation(VERTICAL);
		m_view = LayoutInflater.from(context).inflate(s32LayoutId, this, false);
		addView(m_view);
		setVisibility(View.GONE);
	}

	/** The inflated layout, to find the panel's views in. */
	public View getView()
	{
		return m_view;
	}

	public boolean isShow()
	{
		return m_bIsShow;
	}

	public void setOnStatusListener(onStatusListener listener)
	{
		m_statusListener = listener;
	}

	public void show()
	{
		m_bIsShow = true;
		setVisibility(View.VISIBLE);
		if (m_statusListener != null)
		{
			m_statusListener.onShow();
		}
	}

	public void dismiss()
	{
		m_bIsShow = false;
		setVisibility(View.GONE);
		if (m_statusListener != null)
		{
			m_statusListener.onDismiss();
		}
	}
}
