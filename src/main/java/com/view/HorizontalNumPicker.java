package com.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsator.smarthome.R;

/**
 * A left and right stepper over a list of choices: the left button steps back, the right one
 * forward, wrapping round at the ends. setChannel fills it with channels ("CH 1" ...), setText with
 * given labels; getNum is the place of the choice shown, from 0.
 */
public class HorizontalNumPicker extends LinearLayout
{
	private Button m_btnLeft;
	private Button m_btnRight;
	private TextView m_tvText;
	private String[] m_arrayText = new String[0];
	private int m_s32Num = 0;

	public HorizontalNumPicker(Context context)
	{
		this(context, null);
	}

	public HorizontalNumPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		m_btnLeft = new Button(context);
		m_btnLeft.setId(R.id.btn_left);
		m_btnLeft.setText("<");
		m_tvText = new TextView(context);
		m_tvText.setId(R.id.tv_num);
		m_tvText.setGravity(Gravity.CENTER);
		m_tvText.setTextColor(Color.BLACK);
		m_tvText.setTextSize(16);
		m_btnRight = new Button(context);
		m_btnRight.setId(R.id.btn_right);
		m_btnRight.setText(">");

		addView(m_btnLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(m_tvText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(m_btnRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		m_btnLeft.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				step(-1);
			}
		});
		m_btnRight.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				step(1);
			}
		});
	}

	/** Channels 1 to s32Ch, shown as "CH n". */
	public void setChannel(int s32Ch)
	{
		String[] arrayText = new String[s32Ch];
		for (int i = 0; i < s32Ch; i++)
		{
			arrayText[i] = getContext().getString(R.string.all_ch) + (i + 1);
		}
		setText(arrayText);
	}

	public void setText(String[] arrayText)
	{
		m_arrayText = arrayText;
		m_s32Num = 0;
		show();
	}

	public int getNum()
	{
		return m_s32Num;
	}

	private void step(int s32Step)
	{
		if (m_arrayText.length > 0)
		{
			m_s32Num = (m_s32Num + s32Step + m_arrayText.length) % m_arrayText.length;
			show();
		}
	}

	private void show()
	{
		m_tvText.setText(m_arrayText.length > 0 ? m_arrayText[m_s32Num] : "");
	}
}
