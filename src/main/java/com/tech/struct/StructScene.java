/*
 * Plain holder for one scene's number, type, name and mode, each with a getter and setter.
 */
package com.tech.struct;

public class StructScene {
    /**
     * Fields start with a capital letter, so the setters assign them without this.
     */
    private int ScenceNo;
    private int ScenceType;
    private String ScenceName;
    private int ScenceMode;
    
    public int getScenceNo() {
        return ScenceNo;
    }
    public void setScenceNo(int scenceNo) {
        ScenceNo = scenceNo;
    }
    public int getScenceType() {
        return ScenceType;
    }
    public void setScenceType(int scenceType) {
        ScenceType = scenceType;
    }
    public String getScenceName() {
        return ScenceName;
    }
    public void setScenceName(String scenceName) {
        ScenceName = scenceName;
    }
    public int getScenceMode() {
        return ScenceMode;
    }
    public void setScenceMode(int scenceMode) {
        ScenceMode = scenceMode;
    }

}
