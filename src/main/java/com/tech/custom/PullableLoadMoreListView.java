package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsator.smarthome.R;

/**
 * A list that asks its listener for the next page at its end. It asks once when it is first laid
 * out (the first page), then each time the user stops scrolling with the end in view or taps the
 * line at the end. While a page loads (state 1) it asks no more; finishLoading lets it ask again
 * and finishAllLoading tells it that there is nothing more to fetch.
 */
public class PullableLoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
	public interface OnLoadListener
	{
		void onLoad(PullableLoadMoreListView pullableListView);
	}

	/** States: more may come, a page is loading, all is here. */
	public static final int INIT = 0;
	public static final int LOADING = 1;
	public static final int NO_MORE = 2;

	private OnLoadListener m_listener;
	private TextView m_tvFooter;
	private int m_s32State = INIT;
	private boolean m_bFirstLoaded;

	public PullableLoadMoreListView(Context context)
	{
		this(context, null);
	}

	public PullableLoadMoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		m_tvFooter = new TextView(context);
		m_tvFooter.setGravity(Gravity.CENTER);
		m_tvFooter.setMinHeight((int) (44 * density));
		m_tvFooter.setTextColor(0xFF666666);
		m_tvFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				load();
			}
		});
		addFooterView(m_tvFooter, null, false);
		setOnScrollListener(this);
		changeState(INIT);
	}

	public void setOnLoadListener(OnLoadListener listener)
	{
		m_listener = listener;
	}

	public void changeState(int state)
	{
		m_s32State = state;
		switch (state)
		{
			case LOADING:
				m_tvFooter.setText(R.string.load_more_loading);
				break;
			case NO_MORE:
				m_tvFooter.setText(R.string.load_more_none);
				break;
			default:
				m_tvFooter.setText(R.string.load_more_tips);
				break;
		}
	}

	/** The page asked for is in (or was not needed): more may be asked for. */
	public void finishLoading()
	{
		changeState(INIT);
	}

	/** Everything is here: nothing more is asked for. */
	public void finishAllLoading()
	{
		changeState(NO_MORE);
	}

	private void load()
	{
		if (m_listener != null && m_s32State == INIT)
		{
			changeState(LOADING);
			m_listener.onLoad(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (!m_bFirstLoaded && m_listener != null)
		{
			m_bFirstLoaded = true;
			load();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
		{
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
