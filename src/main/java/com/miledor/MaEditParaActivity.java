/*
 * Shows one parameter in an edit box, set up by a PARA extra shaped as type,limits|value, and
 * returns the edited value in that same shape. onCreate splits the extra at '|' and ',' into
 * m_arrayPara and m_strType and fills the box. Depending on the type, it also sets the input type,
 * a length filter, numeric bounds or a byte-length watcher. The watcher keeps mIsReachMaxStrLen
 * current. The save handler reads that flag and the bounds stored by onCreate, then rebuilds PARA
 * from the unchanged header plus '|' and the new text, hex-encoding GBA and UTF values, and
 * finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;

/**
 * 简短的参数编辑界面
 */
public class MaEditParaActivity extends MaBaseActivity
{
	private final String TAG = "smart_"+this.getClass().getSimpleName();
	/**
	 * Type code taken from PARA before the first comma, such as MAC, IPA, PWD, NUM, STR, GBA, UTF
	 * or S32; it picks both the setup branch in onCreate and the check run on save.
	 */
	String m_strType ;
	/**
	 * Slot 0 holds the type-and-limits header, which save sends back unchanged; slot 1 holds the
	 * current value, which is empty when PARA has no '|'.
	 */
	String[] m_arrayPara;
	EditText m_etPara;
	/**
	 * Value bounds for S32, passed to StringUtil.isRegNumVal on save; both stay 0 unless the
	 * header has exactly three comma fields.
	 */
	private int m_maxNum;
	private int m_minNum;

	/**
	 * Digit-count bounds for NUM, read the same way; a positive maximum also becomes a
	 * LengthFilter on the box.
	 */
	private int m_maxNumLen;
	private int m_minNumLen;

	/**
	 * The tip row is made visible only by setTextChangedListener, so only the watched types show
	 * the limit tip.
	 */
	private LinearLayout mLayoutTips;
	private TextView mTvTips;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_edit);
		
		mLayoutTips = (LinearLayout)findViewById(R.id.layout_tips);
		mTvTips = (TextView)findViewById(R.id.tv_tips);
		
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_save, m_clickListener);
		
		m_etPara = (EditText) findViewById(R.id.edt_content); 
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		Intent intent = this.getIntent();
		tvTitle.setText(intent.getStringExtra("TITLE"));
		
		String strPara = intent.getStringExtra("PARA");
		// Reset before any watcher is attached; types with no watcher keep it false, so their save
		// never stops on it.
		mIsReachMaxStrLen = false;
		
		/*1.'|'将字符串strPara分成strArrayPara数组的两个字符串
		 *  GBA,32|abcdefg
		 * 2.','将strArrayPara[0]分成arrayType数组的两个字符串
		 *  GBA    32   
		 */
		m_arrayPara = new String[2];
		// The '|' is escaped because split takes a regex. For GBA,32|abc this gives [GBA,32] and
		// [abc]; any text after a second '|' is ignored.
		String[] strArrayTmp = strPara.split("\\|");
		
		// A PARA with no '|', or one that ends in '|' (split drops trailing empty strings), gives
		// one piece, and the value then starts empty.
		if(strArrayTmp.length == 1)
		{
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = "";
		}
		else
		{
			m_arrayPara[0] = strArrayTmp[0];
			m_arrayPara[1] = strArrayTmp[1];
		}
		
		if(m_arrayPara.length == 2)
		{
			// For S32,-30,100 this gives [S32, -30, 100]; for GBA,32 it gives [GBA, 32].
			String[] arrayType = m_arrayPara[0].split(",");
			m_strType = arrayType[0];
			
			Log.d(TAG, "m_strType = " + m_strType);
			if(m_strType.equals("MAC"))
			{
				//arrayType[1]是最大的长度限制
				m_etPara.setText(m_arrayPara[1]);
				if(arrayType[1] != null)
				{
					// A limit that does not parse stays 0; the watcher is still added, but
					// isStrLengthReachMax never reports over for 0.
					int maxLen = 0;
					try{
						maxLen = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
					}
					setTextChangedListener(maxLen);
				}
			}
			else if(m_strType.equals("IPA"))
			{
				m_etPara.setText(m_arrayPara[1]);
				// Phone-class keyboard; the address format itself is checked only on save, by
				// StringUtil.isIp.
				m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
				if(arrayType[1] != null)
				{
					int maxLen = 0;
					try{
						maxLen = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
					}
					// IPA uses a character-count LengthFilter instead of the byte watcher, so it
					// shows no tip and never sets mIsReachMaxStrLen.
					if(maxLen > 0){
						//仅仅设置最大输入字符数
						m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
					}
				}
			}
			else if(m_strType.equals("PWD"))
			{
				m_etPara.setText(m_arrayPara[1]);
				// The combined flags give a text keyboard whose characters are masked.
				m_etPara.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				if(arrayType[1] != null)
				{
					int maxLen = 0;
					try{
						maxLen = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
					}
					setTextChangedListener(maxLen);
				}
			}
			else if(m_strType.equals("NUM"))
			{
				m_etPara.setText(m_arrayPara[1]);
				m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Bounds are read only when the header has exactly three fields, as in NUM,4,8;
				// otherwise no filter is added and both bounds stay 0.
				if(arrayType.length == 3)
				{
					try{
						m_minNumLen = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
						m_minNumLen = 0;
					}
					
					try{
						m_maxNumLen = Integer.parseInt(arrayType[2]);
					}catch(NumberFormatException ex){
						m_maxNumLen = 0;
					}
					
					if(m_maxNumLen > 0){
						// Caps the typed digits at the maximum count; the minimum is enforced only
						// on save through isRegNumLen.
						m_etPara.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_maxNumLen)});
					}
				}
			}
			else if(m_strType.equals("STR"))
			{
				m_etPara.setText(m_arrayPara[1]);
				if(arrayType[1] != null)
				{
					int maxLen = 0;
					try{
						maxLen = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
					}
					setTextChangedListener(maxLen);
				}
			}
			else if(m_strType.equals("GBA"))
			{
				//FORMAT: GBA,32|B0B1C3FE
				String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GB2312");
				// The value arrives as a hex string of GB2312 bytes and is shown decoded; save
				// encodes the edited text back to hex with GBK.
				m_etPara.setText(decodeStr);
				
				if(arrayType[1] != null)
				{
					int maxLen = 0;
					try{
						maxLen = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
					}
					setTextChangedListener(maxLen);
				}
			}
			else if(m_strType.equals("UTF"))
			{
				//FORMAT: UTF,32|B0B1C3FE
				String decodeStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
				m_etPara.setText(decodeStr);
				if(arrayType[1] != null)
				{
					int maxLen = 0;
					try{
						maxLen = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
					}
					setTextChangedListener(maxLen);
				}
			}
			else if(m_strType.equals("S32"))
			{
				m_etPara.setText(m_arrayPara[1]);
				// Signed-number keyboard, so negative values within bounds such as -30 can be
				// typed.
				m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
				
				//FORMAT: S32,-30,100|8
				if(arrayType.length == 3)
				{
					try{
						m_minNum = Integer.parseInt(arrayType[1]);
					}catch(NumberFormatException ex){
						m_minNum = 0;
					}
					
					try{
						m_maxNum = Integer.parseInt(arrayType[2]);
					}catch(NumberFormatException ex){
						// A maximum that does not parse becomes Integer.MAX_VALUE, leaving the
						// range open upward, while a minimum that does not parse becomes 0.
						m_maxNum = Integer.MAX_VALUE;
					}
				}
			}
			else
			{
				// Unknown types just show the value with no limits, and save returns it trimmed
				// with the header in front.
				m_etPara.setText(m_arrayPara[1]);
			}
		}
	}
	/**
	 * The limit counts bytes of the trimmed text (GBK for GBA, UTF-8 otherwise), not characters.
	 * With a limit of 32, eleven 3-byte UTF-8 characters make 33 bytes, which is over the limit.
	 * Going over only sets mIsReachMaxStrLen, and save
	 * refuses while it is set.
	 */
	private void setTextChangedListener(int maxLen){
		// Fills the edit_input_length_tips format string with the limit and shows it before any
		// typing.
		mLayoutTips.setVisibility(View.VISIBLE);
        String strTmp = getString(R.string.edit_input_length_tips);
        mTvTips.setText(String.format(strTmp, maxLen));
        
		if(m_etPara != null){
	        // Stored in a field because afterTextChanged reads it; each call adds another watcher,
	        // and onCreate calls this at most once, since its type branches exclude each other.
	        m_maxStrByteLen = maxLen;
	        m_etPara.addTextChangedListener(new TextWatcher(){
	        	private String temp;
	        	@Override
				public void onTextChanged(CharSequence s, int start,int before, int count){
	        		// Keeps a copy of the full new text here, because afterTextChanged checks this
	        		// copy rather than its Editable argument.
	        		temp = s.toString();
				}
	        	
	        	@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after){
				}
	        	
	        	@Override
				public void afterTextChanged(Editable s){
					// Empty text clears the flag, so deleting everything always unblocks save.
					if(!TextUtils.isEmpty(temp)){
						if(isStrLengthReachMax(temp.trim(), m_maxStrByteLen)){
							mIsReachMaxStrLen = true;
							
							// The toast repeats on every edit while the text is over the limit,
							// for example on each extra character past 32 bytes.
							UiUtil.showToastTips(R.string.all_set_input_reach_max, String.valueOf(maxLen));
						}else{
							mIsReachMaxStrLen = false;
						}
					}else{
						mIsReachMaxStrLen = false;
					}
				}
	        });
		}
	}
	
	/**
	 * Walks the text one char at a time. At the first char that takes more than one UTF-8 byte, it
	 * deletes the char before the cursor, or clears the box when the cursor is at 0, shows a
	 * format-error toast and stops.
	 */
	private void isAsciiCharset(String temp){
        int orignLen = temp.length();
        for(int i=0; i<orignLen; i++){
            String s = temp.substring(i, i+1);

            try{
            	if(s.getBytes("utf-8").length > 1){
		            int index = m_etPara.getSelectionStart();
		            
		            if(index > 0){
		                Editable editable = m_etPara.getText();
		                editable.delete(index - 1, index);
		            }else if(index == 0){
		                m_etPara.setText("");
		            }
		            UiUtil.showToastTips(R.string.all_set_format_err, "");
		            return;
	            }
            }catch(UnsupportedEncodingException e ){
            	e.printStackTrace();
            }
        }
    }
	
	 // 是否达到最大输入字符数
    private boolean mIsReachMaxStrLen;
    /**
     * Byte limit read by the watcher, copied from setTextChangedListener's argument.
     */
    private int m_maxStrByteLen;
    /**
     * True only when the byte count (GBK for GBA, UTF-8 otherwise) is strictly greater than
     * maxLen. A null text or a maxLen
     * of 0 or less is never over.
     */
    private boolean isStrLengthReachMax(String temp,int maxLen){
    	boolean isReach = false;
    	if(temp != null && maxLen > 0){
    		try{
				// For example, with a limit of 32 in GBA mode, 17 Chinese characters encode to 34
				// GBK bytes and count as over.
				if(temp.getBytes("GBA".equals(m_strType) ? "GBK" : "utf-8").length > maxLen){
					isReach = true;
					
				}
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
			}
    	}
    	return isReach;
    }

	/**
	 * One listener serves both buttons, matched by view id. A break inside the save branch leaves
	 * the switch without finishing, so the screen stays open for correction.
	 */
	public final View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent();
			
			switch (v.getId()) 
			{
				case R.id.btn_back:
				{
					setResult(RESULT_CANCELED, intent);
					finish();
				}
				break;
				
				case R.id.btn_save:
				{
					//隐藏软键盘
					m_etPara.setFocusable(true);
					m_etPara.setFocusableInTouchMode(true);
					m_etPara.requestFocus();
					m_etPara.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					// Checks run on the trimmed text, and the byte-limit flag was computed on the
					// trimmed text too.
					String strPara = m_etPara.getText().toString().trim();
					
					// Save is refused while the last watcher check found the text over its byte
					// limit.
					if(mIsReachMaxStrLen){
						UiUtil.showToastTips(R.string.all_set_input_reach_max);
					}else{
						// IP and MAC formats are checked by StringUtil; a failure shows a toast
						// and breaks out, so the screen stays open.
						if(m_strType.equals("IPA"))
						{
							if(StringUtil.isIp(strPara))
							{
								intent.putExtra("PARA",m_arrayPara[0]+"|"+strPara);
							}
							else
							{
								UiUtil.showToastTips(R.string.all_set_format_err, "");
								break;
							}
						}
						else if(m_strType.equals("MAC"))
						{
							if(StringUtil.isMac(strPara))
							{
								intent.putExtra("PARA",m_arrayPara[0]+"|"+strPara);
							}
							else
							{
								UiUtil.showToastTips(R.string.all_set_format_err, "");
								break;
							}
						}
						else if(m_strType.equals("PWD"))
						{
							intent.putExtra("PARA",m_arrayPara[0]+"|"+strPara);
						}
						else if(m_strType.equals("NUM"))
						{
							// An empty NUM value skips the digit-count check and is returned as
							// empty.
							if(strPara != null && ! strPara.equals(""))
							{
								if(!StringUtil.isRegNumLen(strPara, m_minNumLen, m_maxNumLen)){
									UiUtil.showToastTips(R.string.all_set_format_err);
									break;
								}	
							}
							intent.putExtra("PARA",m_arrayPara[0]+"|"+strPara);
						}
						else if(m_strType.equals("STR"))
						{
							intent.putExtra("PARA",m_arrayPara[0]+"|"+strPara);
						}
						else if(m_strType.equals("GBA"))
						{
							//format: input GBA,32|ABC
							//          output GBA,32|B0B1C3FE
							String strEncode = StringUtil.toCodeFormatHexStr(strPara, "GBK");
							intent.putExtra("PARA",m_arrayPara[0]+"|"+strEncode);
						}
						else if(m_strType.equals("UTF"))
						{
							String strEncode = StringUtil.toCodeFormatHexStr(strPara, "UTF-8");
							intent.putExtra("PARA",m_arrayPara[0]+"|"+strEncode);
						}
						else if(m_strType.equals("S32"))
						{
							// S32 works the same way: empty text passes, and otherwise the value
							// must pass isRegNumVal with the stored bounds. The error toast shows
							// those bounds, for example ' -30~100'.
							if(!strPara.equals(""))
							{
								if(!StringUtil.isRegNumVal(strPara, m_minNum, m_maxNum))
								{
									UiUtil.showToastTips(R.string.all_set_format_err, " "+m_minNum+"~"+m_maxNum);
									break;
								}
							}
							intent.putExtra("PARA",m_arrayPara[0]+"|"+strPara);
						}
						else
						{
							intent.putExtra("PARA",m_arrayPara[0]+"|"+strPara);
						}

						// Reached only when no check broke out, and every branch above sets PARA
						// first, so RESULT_OK always carries a PARA extra.
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				break;
				default:
				break;
			}
	    }
    };
}
