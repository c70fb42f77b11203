/*
 * Holds a list of RFID entries along with a total, an offset, a continue flag, an error number,
 * length limits and a code format string. addRfid builds each inner StructSingleRfid from a type,
 * a code and a message, then appends it. The limits and paging values are stored only; addRfid
 * does not check codes or messages against codeMaxLen or msgMaxLen.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * RFID设置数据
 */
public class StructSettingRfid {
    /**
     * Starts empty, and addRfid appends to it in call order. setM_list replaces the whole list,
     * and later addRfid calls then go to the new list.
     */
    private List<StructSingleRfid> m_list = new ArrayList<StructSingleRfid>();
    private int total = 0;
    private int offset = 0;
    private boolean m_bReqContinue = false;
    private int errNum;
    /**
     * codeMaxLen and msgMaxLen default to 0 and are not applied anywhere in this class.
     */
    private int codeMaxLen;
    private int msgMaxLen;
    private String codeFormat;

    public int getCodeMaxLen() {
        return codeMaxLen;
    }

    public void setCodeMaxLen(int codeMaxLen) {
        this.codeMaxLen = codeMaxLen;
    }

    public int getMsgMaxLen() {
        return msgMaxLen;
    }

    public void setMsgMaxLen(int msgMaxLen) {
        this.msgMaxLen = msgMaxLen;
    }

    /**
     * Duplicates are kept. The entry is created with this object as its enclosing instance.
     */
    public void addRfid(int t_type, String t_code, String t_msg) {
        StructSingleRfid stSingleRfid = new StructSingleRfid(t_type, t_code, t_msg);

        m_list.add(stSingleRfid);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isM_bReqContinue() {
        return m_bReqContinue;
    }

    public void setM_bReqContinue(boolean m_bReqContinue) {
        this.m_bReqContinue = m_bReqContinue;
    }

    public List<StructSingleRfid> getM_list() {
        return m_list;
    }

    public void setM_list(List<StructSingleRfid> m_list) {
        this.m_list = m_list;
    }

    public int getErrNum() {
        return errNum;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    /**
     * A non-static inner class, so each instance is bound to an outer StructSettingRfid. Code
     * outside this class must create one as outer.new StructSingleRfid(...) or obtain it through
     * addRfid.
     */
    public class StructSingleRfid {
        private int type;
        private String code;
        private String msg;

        public StructSingleRfid(int t_type, String t_code, String m_msg) {
            this.type = t_type;
            this.code = t_code;
            this.msg = m_msg;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

    }
}
