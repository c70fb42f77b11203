/*
 * Collects codes found by wireless auto-learning, together with paging values and an error string.
 * addFskWirelessDev wraps each (type, code, position) triple in a StructSettingWirelessAutoCode
 * and appends it to the list. The counters and the continue flag are set separately by the caller
 * and are never compared with the list size.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动学习列表数据
 */
public class StructFskWirelessDev {
    private List<StructSettingWirelessAutoCode> list = new ArrayList<StructSettingWirelessAutoCode>();
    private String strErrNo;

    private int s32total = 0;
    private int s32ReqOffset = 0;
    private boolean bReqContinue = false;

    /**
     * Entries keep the order of calls, and duplicate codes or positions are not filtered out.
     */
    public void addFskWirelessDev(int t_type, String t_code, int pos) {
        StructSettingWirelessAutoCode stDev = new StructSettingWirelessAutoCode();
        stDev.setCode(t_code);
        stDev.setPosition(pos);
        stDev.setType(t_type);
        list.add(stDev);
    }

    /**
     * Returns the live list, so adding to it changes this object.
     */
    public List<StructSettingWirelessAutoCode> getList() {
        return list;
    }

    public void setList(List<StructSettingWirelessAutoCode> list) {
        this.list = list;
    }

    public boolean isbReqContinue() {
        return bReqContinue;
    }

    public void setbReqContinue(boolean bReqContinue) {
        this.bReqContinue = bReqContinue;
    }

    public int getS32ReqOffset() {
        return s32ReqOffset;
    }

    public void setS32ReqOffset(int s32ReqOffset) {
        this.s32ReqOffset = s32ReqOffset;
    }

    public int getS32total() {
        return s32total;
    }

    public void setS32total(int s32total) {
        this.s32total = s32total;
    }

    public String getStrErrNo() {
        return strErrNo;
    }

    public void setStrErrNo(String strErrNo) {
        this.strErrNo = strErrNo;
    }
}
