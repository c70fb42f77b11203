package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elsator.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern lock. The cells are numbered 0 to 8, row by row; a drawing is the list of cells
 * the finger passed over, in order. In setup mode (setFirstAnswer) a pattern is drawn twice: the
 * first drawing asks for the second (onInputPwd 1), a second drawing that differs starts the setup
 * over (onInputPwd 2), and one that matches is handed to onSavePwd. Otherwise each drawing is
 * checked against the answer (onGestureEvent); after the allowed number of wrong drawings,
 * onUnmatchedExceedBoundary is called.
 */
public class GestureLockViewGroup extends ViewGroup
{
	private static final int COUNT = 3;

	public interface OnGestureLockViewListener
	{
		/** A cell joined the drawing. */
		void onBlockSelected(int cId);

		/** A drawing was checked against the answer. */
		void onGestureEvent(boolean matched);

		/** The allowed wrong drawings are used up. */
		void onUnmatchedExceedBoundary();

		/** Setup: the pattern was drawn the same way twice. */
		void onSavePwd(int[] pwd);

		/** Setup: 1 draw the pattern again to confirm it, 2 the two drawings differ. */
		void onInputPwd(int status);
	}

	private final ImageView[] m_arrayCell = new ImageView[COUNT * COUNT];
	private final List<Integer> m_listChoose = new ArrayList<Integer>();
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnGestureLockViewListener m_listener;
	private int[] m_answer;
	private int[] m_firstPwd;
	private boolean m_bSetting;
	private boolean m_bWrong;
	private int m_s32TryTimes = 5;

	public GestureLockViewGroup(Context context)
	{
		this(context, null);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (int i = 0; i < m_arrayCell.length; i++)
		{
			m_arrayCell[i] = new ImageView(context);
			m_arrayCell[i].setImageResource(R.drawable.gesture_node_normal);
			m_arrayCell[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(m_arrayCell[i]);
		}
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener)
	{
		m_listener = listener;
	}

	/** The pattern a drawing is checked against. */
	public void setAnswer(int[] answer)
	{
		m_answer = answer;
		m_bSetting = false;
	}

	/** Starts setup: the next two drawings set the pattern. */
	public void setFirstAnswer()
	{
		m_bSetting = true;
		m_firstPwd = null;
	}

	/** How many wrong drawings are allowed before onUnmatchedExceedBoundary. */
	public void setUnMatchExceedBoundary(int s32Times)
	{
		m_s32TryTimes = s32Times;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int s32Width = MeasureSpec.getSize(widthMeasureSpec);
		int s32Height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			s32Height = s32Width;
		}
		int s32Side = Math.min(s32Width, s32Height);
		int s32Cell = s32Side * 2 / (COUNT * 3);
		int spec = MeasureSpec.makeMeasureSpec(s32Cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < m_arrayCell.length; i++)
		{
			m_arrayCell[i].measure(spec, spec);
		}
		setMeasuredDimension(s32Side, s32Side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int s32Step = (r - l) / COUNT;
		for (int i = 0; i < m_arrayCell.length; i++)
		{
			int s32Size = m_arrayCell[i].getMeasuredWidth();
			int s32Left = (i % COUNT) * s32Step + (s32Step - s32Size) / 2;
			int s32Top = (i / COUNT) * s32Step + (s32Step - s32Size) / 2;
			m_arrayCell[i].layout(s32Left, s32Top, s32Left + s32Size, s32Top + s32Size);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				reset();
				choose(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				choose(x, y);
				break;
			case MotionEvent.ACTION_UP:
				choose(x, y);
				finishDrawing();
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	private void choose(float x, float y)
	{
		for (int i = 0; i < m_arrayCell.length; i++)
		{
			View cell = m_arrayCell[i];
			if (x >= cell.getLeft() && x < cell.getRight() && y >= cell.getTop() && y < cell.getBottom()
					&& !m_listChoose.contains(i))
			{
				m_listChoose.add(i);
				m_arrayCell[i].setImageResource(R.drawable.gesture_node_pressed);
				if (m_listener != null)
				{
					m_listener.onBlockSelected(i);
				}
			}
		}
	}

	private void finishDrawing()
	{
		if (m_listChoose.isEmpty())
		{
			return;
		}
		int[] pwd = new int[m_listChoose.size()];
		for (int i = 0; i < pwd.length; i++)
		{
			pwd[i] = m_listChoose.get(i);
		}
		if (m_bSetting)
		{
			if (m_firstPwd == null)
			{
				m_firstPwd = pwd;
				if (m_listener != null)
				{
					m_listener.onInputPwd(1);
				}
			}
			else if (Arrays.equals(m_firstPwd, pwd))
			{
				m_answer = pwd;
				m_bSetting = false;
				if (m_listener != null)
				{
					m_listener.onSavePwd(pwd);
				}
			}
			else
			{
				m_firstPwd = null;
				showWrong();
				if (m_listener != null)
				{
					m_listener.onInputPwd(2);
				}
			}
			return;
		}
		boolean bMatched = Arrays.equals(m_answer, pwd);
		if (!bMatched)
		{
			m_s32TryTimes--;
			showWrong();
		}
		if (m_listener != null)
		{
			m_listener.onGestureEvent(bMatched);
			if (!bMatched && m_s32TryTimes <= 0)
			{
				m_listener.onUnmatchedExceedBoundary();
			}
		}
	}

	private void showWrong()
	{
		m_bWrong = true;
		for (int i = 0; i < m_listChoose.size(); i++)
		{
			m_arrayCell[m_listChoose.get(i)].setImageResource(R.drawable.gesture_node_wrong);
		}
	}

	/** Clears the last drawing off the cells. */
	private void reset()
	{
		m_listChoose.clear();
		m_bWrong = false;
		for (int i = 0; i < m_arrayCell.length; i++)
		{
			m_arrayCell[i].setImageResource(R.drawable.gesture_node_normal);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		m_paint.setColor(m_bWrong ? Color.rgb(0xD9, 0x3A, 0x3A) : Color.rgb(0x2F, 0x80, 0xD1));
		for (int i = 1; i < m_listChoose.size(); i++)
		{
			View from = m_arrayCell[m_listChoose.get(i - 1)];
			View to = m_arrayCell[m_listChoose.get(i)];
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), m_paint);
		}
		super.dispatchDraw(canvas);
	}

	private static float centerX(View view)
	{
		return (view.getLeft() + view.getRight()) / 2f;
	}

	private static float centerY(View view)
	{
		return (view.getTop() + view.getBottom()) / 2f;
	}
}
