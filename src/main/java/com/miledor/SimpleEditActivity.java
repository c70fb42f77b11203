/*
 * Single-field edit screen: it sets up an EditText from intent extras and, on save, checks the
 * text according to INPUT_REG_TYPE. Valid text is returned with RESULT_OK as CONTENT, together
 * with the POSITION the screen was opened for. The back button finishes without setting a result.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsator.smarthome.MaBaseActivity;
import com.elsator.smarthome.R;
import com.tech.util.StringUtil;

import org.apache.http.conn.util.InetAddressUtils;

public class SimpleEditActivity extends MaBaseActivity {
    private String m_tile;
    private int m_position;
    private EditText m_edt;
    private String m_content;
    private String m_hint;
    /**
     * Length bounds used by the max-length filter and by the length checks of modes 2 and 3.
     */
    private int m_txtInputMaxLen;
    private int m_txtInputMinLen;
    private int m_maxNum;
    private int m_minNum;
    private int m_txtInputType;
    /**
     * Validation mode: 1 IPv4 address, 2 optional length-checked value, 3 fixed length, 4 numeric
     * range; any other value accepts any text.
     */
    private int m_inputRegType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_edit);
        Intent intent=getIntent();
        m_tile = intent.getStringExtra("TITLE");
        m_position = intent.getIntExtra("POSITION", 0);
        m_txtInputType = intent.getIntExtra("INPUTTYPE", 0);
        m_content = intent.getStringExtra("TXTCONTENT");
        m_hint = intent.getStringExtra("HINT");
        m_txtInputMaxLen = intent.getIntExtra("INPUT_MAX_LEN", 0);
        m_txtInputMinLen = intent.getIntExtra("INPUT_MIN_LEN", 0);
        m_maxNum = intent.getIntExtra("NUM_MAX", 0);
        m_minNum = intent.getIntExtra("NUM_MIN", 0);
        m_inputRegType = intent.getIntExtra("INPUT_REG_TYPE", 0);
        TextView tv_head_title = (TextView) findViewById(R.id.tv_title);
        tv_head_title.setText(m_tile);
        m_edt = (EditText) findViewById(R.id.edt_content);
        // The input type and the max-length filter are applied only when INPUTTYPE is nonzero, so
        // INPUT_MAX_LEN alone does not limit typing.
        if (m_txtInputType != 0) {
            m_edt.setInputType(m_txtInputType);
            if (m_txtInputMaxLen > 0) {
                m_edt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_txtInputMaxLen)});
            }
        }
        // The hint is set only when the content is empty and a non-empty hint was given; a null
        // content or hint skips it.
        if (m_content != null && m_hint != null) {
            if (m_content.equals("") && !m_hint.equals("")) {
                m_edt.setHint(m_hint);
            }
        }
        m_edt.setText(m_content);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field takes focus and the soft keyboard is hidden before the text is read
                // and checked.
                m_edt.setFocusable(true);
                m_edt.setFocusableInTouchMode(true);
                m_edt.requestFocus();
                m_edt.requestFocusFromTouch();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                m_content = m_edt.getText().toString();
                m_edt.clearFocus();
                if (m_inputRegType == 1) { // IPv4 地址
                    if (!InetAddressUtils.isIPv4Address(m_content)) {
                        Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (m_inputRegType == 2) {//可为空
                    // An empty entry is accepted without checking; any other entry must pass
                    // StringUtil.isRegNumLen with the given bounds.
                    if (m_content.length() != 0) {
                        if (!StringUtil.isRegNumLen(m_content, m_txtInputMinLen, m_txtInputMaxLen)) {
                            Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else if (m_inputRegType == 3) { // 固定长度
                    // The minimum is set to the maximum so that only one exact length passes, e.g.
                    // INPUT_MAX_LEN 6 sets both bounds to 6.
                    m_txtInputMinLen = m_txtInputMaxLen;
                    if (!StringUtil.isRegNumLen(m_content, m_txtInputMinLen, m_txtInputMaxLen)) {
                        Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (m_inputRegType == 4) { //INPUT_REG_TYPE为4的时候
                    // The error toast adds the allowed range, e.g. NUM_MIN 1 and NUM_MAX 100 add "
                    // 1~100" after the message.
                    if (!StringUtil.isRegNumVal(m_content, m_minNum, m_maxNum)) {
                        Toast.makeText(SimpleEditActivity.this, getString(R.string.all_number_range_err) + " " + m_minNum + "~" + m_maxNum, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("POSITION", m_position);
                intent.putExtra("CONTENT", m_content);
                // EDIT_TYPE is 1 on every successful result.
                intent.putExtra("EDIT_TYPE", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });
    }
}
