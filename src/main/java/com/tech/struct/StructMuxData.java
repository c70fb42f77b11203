/*
 * Holds one page of list data with an error number, a total, an offset and an optional label map.
 * The list object starts non-null, and the map starts null until setMapLabel is called.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructMuxData {
    private int m_total;
    private int m_offset;
    private int m_ErrNo;
    private HashMap<String, String> m_mapLabel = null;
    /**
     * Created eagerly, so getmListData returns a usable object unless setmListData was given null.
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
