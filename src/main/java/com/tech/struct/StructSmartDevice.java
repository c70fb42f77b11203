/*
 * Describes one smart device found on the network: IP, subnet mask, gateway, MAC address, product
 * name, version and default name as strings, plus a device number, an int type, a type string and
 * an added flag. Every member is a plain field with accessors. The int type and the string type
 * are stored separately and are never synchronised.
 */
package com.tech.struct;

public class StructSmartDevice {
    private String strIp;
    private String strSubmask;
    private String strGateway;
    private String strMacAddr;
    private String strProName;
    private String strVersion;
    private String strDefName;

    /**
     * s32DevNum and s32DevType both default to 0. getDevNum and setDevNum work on s32DevNum, even
     * though the setter's parameter is named s32DevType.
     */
    private int s32DevNum;
    private int s32DevType;

    private String strDevTypeXmlVal;
    /**
     * Starts false. Only setIsAdded changes it, and isAdded reads it.
     */
    private boolean isAdded = false;

    public int getDevNum() {
        return s32DevNum;
    }

    public void setDevNum(int s32DevType) {
        this.s32DevNum = s32DevType;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(boolean flag) {
        this.isAdded = flag;
    }

    public String getStrIp() {
        return strIp;
    }

    public void setStrIp(String strIp) {
        this.strIp = strIp;
    }

    public String getStrSubmask() {
        return strSubmask;
    }

    public void setStrSubmask(String strSubmask) {
        this.strSubmask = strSubmask;
    }

    public String getStrGateway() {
        return strGateway;
    }

    public void setStrGateway(String strGateway) {
        this.strGateway = strGateway;
    }

    public String getStrMacAddr() {
        return strMacAddr;
    }

    public void setStrMacAddr(String strMacAddr) {
        this.strMacAddr = strMacAddr;
    }

    public String getStrProName() {
        return strProName;
    }

    public void setStrProName(String strProName) {
        this.strProName = strProName;
    }

    public String getStrDefName() {
        return strDefName;
    }

    public void setStrDefName(String strDefName) {
        this.strDefName = strDefName;
    }

    public String getStrVersion() {
        return strVersion;
    }

    public void setStrVersion(String strVersion) {
        this.strVersion = strVersion;
    }

    public int getS32DevType() {
        return s32DevType;
    }

    public void setS32DevType(int s32DevType) {
        this.s32DevType = s32DevType;
    }

    /**
     * Reads strDevTypeXmlVal, which setXmlDevType writes. It is unrelated to the value returned by
     * getS32DevType.
     */
    public String getXmlDevType() {
        return strDevTypeXmlVal;
    }

    public void setXmlDevType(String strType) {
        this.strDevTypeXmlVal = strType;
    }
}
