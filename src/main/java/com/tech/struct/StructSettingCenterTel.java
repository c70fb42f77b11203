/*
 * Holds the phone-number list data together with a total, an offset, an error number, minimum and
 * maximum phone values, and an optional label map. Every member is a plain field with an accessor.
 * The list object starts non-null, and the map stays null until set.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructSettingCenterTel {
    private int m_total;
    private int m_offset;
    private int m_ErrNo;
    /**
     * m_phoneMin and m_phoneMax are stored as given. Nothing enforces min ≤ max, and both default
     * to 0.
     */
    private int m_phoneMin;
    private int m_phoneMax;
    private HashMap<String, String> m_mapLabel = null;
    /**
     * Created eagerly, so getmListData is non-null unless setmListData(null) was called.
     */
    private StructMuxList mListData = new StructMuxList();

    public StructMuxList getmListData() {
        return mListData;
    }

    public void setmListData(StructMuxList mListData) {
        this.mListData = mListData;
    }

    public HashMap<String, String> getMapLabel() {
        return m_mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.m_mapLabel = mapLabel;
    }

    public int getM_phoneMin() {
        return m_phoneMin;
    }

    public void setM_phoneMin(int m_phoneMin) {
        this.m_phoneMin = m_phoneMin;
    }

    public int getM_phoneMax() {
        return m_phoneMax;
    }

    public void setM_phoneMax(int m_phoneMax) {
        this.m_phoneMax = m_phoneMax;
    }

    public int getM_total() {
        return m_total;
    }

    public void setM_total(int m_total) {
        this.m_total = m_total;
    }

    public int getM_offset() {
        return m_offset;
    }

    public void setM_offset(int m_offset) {
        this.m_offset = m_offset;
    }

    public int getM_ErrNo() {
        return m_ErrNo;
    }

    public void setM_ErrNo(int m_ErrNo) {
        this.m_ErrNo = m_ErrNo;
    }
}
