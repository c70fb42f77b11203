/*
 * Holds zone/area entries, each an id, an area type, an alarm voice value and a name, along with
 * paging values, a name length limit, an error number and a code format. Entries reach m_list in
 * three ways: one at a time through addZoneArea, appended in bulk through addList, or by replacing
 * the whole list through setM_list. The paging values are stored only and are not tied to the list
 * size.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

public class StructSettingZoneArea {
    private List<StructSingleZoneArea> m_list = new ArrayList<StructSingleZoneArea>();
    private boolean m_bReqContinue = false;
    private int offset = 0;
    private int total = 0;
    /**
     * Defaults to 0 and is not checked against areaName in addZoneArea.
     */
    private int m_nameMaxLen;
    private int errNum;
    private String codeFormat;

    public int getM_nameMaxLen() {
        return m_nameMaxLen;
    }

    public void setM_nameMaxLen(int m_nameMaxLen) {
        this.m_nameMaxLen = m_nameMaxLen;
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

    public List<StructSingleZoneArea> getM_list() {
        return m_list;
    }

    /**
     * Replaces the list reference. Later addList or addZoneArea calls then modify the list the
     * caller passed in.
     */
    public void setM_list(List<StructSingleZoneArea> list) {
        this.m_list = list;
    }

    /**
     * Appends every element of the given list after the existing ones, keeping duplicates. A null
     * argument makes ArrayList.addAll throw NullPointerException.
     */
    public void addList(List<StructSingleZoneArea> list) {
        this.m_list.addAll(list);
    }

    public int getErrNum() {
        return errNum;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    /**
     * Builds one entry with this object as its enclosing instance and appends it at the end.
     */
    public void addZoneArea(int id, int areaType, int alarmVoice, String areaName) {
        StructSingleZoneArea stSingleZoneArea = new StructSingleZoneArea(id, areaType, alarmVoice, areaName);

        m_list.add(stSingleZoneArea);
    }

    public boolean isM_bReqContinue() {
        return m_bReqContinue;
    }

    public void setM_bReqContinue(boolean m_bReqContinue) {
        this.m_bReqContinue = m_bReqContinue;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    /**
     * A non-static inner class, so external code needs an outer instance (outer.new
     * StructSingleZoneArea(...)) to create one directly.
     */
    public class StructSingleZoneArea {
        private int id;
        private int areaType;
        private int alarmVoice;
        private String areaName;

        public StructSingleZoneArea(int m_id, int m_areaType, int m_alarmVoice, String m_areaName) {
            this.id = m_id;
            this.areaType = m_areaType;
            this.alarmVoice = m_alarmVoice;
            this.areaName = m_areaName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getAreaType() {
            return areaType;
        }

        public void setAreaType(int areaType) {
            this.areaType = areaType;
        }

        public int getAlarmVoice() {
            return alarmVoice;
        }

        public void setAlarmVoice(int alarmVoice) {
            this.alarmVoice = alarmVoice;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

    }
}
