package com.tech.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel inside the screen's own layout (not a window) that holds the given layout and is shown
 * or hidden in place. It starts hidden; each show and dismiss tells the status listener, which the
 * screens use to show and hide a mask behind it.
 */
public class PopupView extends LinearLayout
{
	private View m_view;
	private boolean m_bShow = false;
	private onStatusListener m_listener;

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
		addView(m_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	/** The view inflated from the layout given to the constructor. */
	public View getView()
	{
		return m_view;
	}

	public void setOnStatusListener(onStatusListener listener)
	{
		m_listener = listener;
	}

	public boolean isShow()
	{
		return m_bShow;
	}

	public void show()
	{
		m_bShow = true;
		setVisibility(View.VISIBLE);
		if(m_listener != null)
		{
			m_listener.onShow();
		}
	}

	public void dismiss()
	{
		m_bShow = false;
		setVisibility(View.GONE);
		if(m_listener != null)
		{
			m_listener.onDismiss();
		}
	}
}
