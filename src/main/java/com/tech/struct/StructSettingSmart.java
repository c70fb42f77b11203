/*
 * Holds the list of smart switches along with a total, an offset, a continue flag, an error
 * number, a maximum name length and a code format string. addSwitch wraps position, name, status
 * and open/close times in an inner StructSwitch and appends it to m_list. The paging fields and
 * nameMaxLen are plain values set by the caller. Nothing in this class reads them back into
 * addSwitch, so names longer than nameMaxLen are accepted.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructSettingSmart {
    private List<StructSwitch> m_list = new ArrayList<StructSwitch>();
    private int total = 0;
    private int offset = 0;
    private boolean m_bReqContinue = false;
    private int errNum;
    private int nameMaxLen;
    private String codeFormat;

    /**
     * Appends in call order with no duplicate check on pos. The times are kept as strings without
     * parsing.
     */
    public void addSwitch(int pos, String name, int status, String openTime, String closeTime) {
        StructSwitch stSwitch = new StructSwitch(pos, name, status, openTime, closeTime);

        m_list.add(stSwitch);
    }

    public int getNameMaxLen() {
        return nameMaxLen;
    }

    public void setNameMaxLen(int nameMaxLen) {
        this.nameMaxLen = nameMaxLen;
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

    /**
     * Returns the live list, so external adds or removes change this object directly.
     */
    public List<StructSwitch> getM_list() {
        return m_list;
    }

    public void setM_list(List<StructSwitch> m_list) {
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
     * A non-static inner class, so an instance needs an enclosing StructSettingSmart. addSwitch
     * supplies this.
     */
    public class StructSwitch {
        private int pos;
        private String m_name;
        private int m_status;
        /**
         * The constructor does not set m_open, so it starts false whatever status was passed. Only
         * setM_open changes it, and it is independent of m_status.
         */
        private boolean m_open;
        private String m_openTime;
        private String m_closeTime;

        public StructSwitch(int position, String name, int status, String openTime,
                            String closeTime) {
            this.pos = position;
            this.m_name = name;
            this.m_status = status;
            this.m_openTime = openTime;
            this.m_closeTime = closeTime;
        }

        /**
         * getPosition and setPosition read and write the pos field.
         */
        public int getPosition() {
            return pos;
        }

        public void setPosition(int position) {
            this.pos = position;
        }

        public String getM_name() {
            return m_name;
        }

        public void setM_name(String m_name) {
            this.m_name = m_name;
        }

        public int getM_status() {
            return m_status;
        }

        public void setM_status(int status) {
            this.m_status = status;
        }

        public boolean isM_open() {
            return m_open;
        }

        public void setM_open(boolean m_open) {
            this.m_open = m_open;
        }

        public String getM_openTime() {
            return m_openTime;
        }

        public void setM_openTime(String m_openTime) {
            this.m_openTime = m_openTime;
        }

        public String getM_closeTime() {
            return m_closeTime;
        }

        public void setM_closeTime(String m_closeTime) {
            this.m_closeTime = m_closeTime;
        }
    }
}
