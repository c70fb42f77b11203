/*
 * Describes one editable settings row: an int kind taken from the TYPE_ constants, two
 * title/content text pairs, a selector array with a chosen index, a slip-button flag and several
 * XML-related strings. Each member is a plain field with a getter and setter. No method checks or
 * derives anything, so callers must keep related values consistent, such as the index against the
 * selector array. The DEV_ constants are a separate set of codes meant for devType.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructEditItemXml {
    /**
     * Starts at -1, which matches none of the TYPE_ codes (1 to 20), so an item whose kind was
     * never set can be told apart from every real kind.
     */
    private int type = -1;
    private String label;
    private String title;
    private String content;
    private String title2;
    private String content2;

    /**
     * selPosition is read as an index into this array. Nothing checks its bounds, and selPosition
     * stays 0 even while the array is still null.
     */
    private String[] selectorName;
    private HashMap<String, String> mapLabel;
    private int selPosition;
    private boolean mSlipButtonEnable;
    /**
     * Set to null explicitly; label, optionName and switchStatusXml are also null until set, so
     * their getters may return null.
     */
    private String xmlVal = null;
    private String switchStatusXml;
    private String optionName;
    /**
     * Has no access modifier, so other classes in com.tech.struct can read it without the getter.
     * It defaults to 0, which is none of the DEV_ codes.
     */
    int devType;

    /**
     * Codes 1 to 3 for devType. setDevType accepts any int and does not check against them.
     */
    public static final int DEV_ZONE = 1;
    public static final int DEV_REMOTE = 2;
    public static final int DEV_SWITCH = 3;

    /**
     * Twenty distinct codes for type, 1 through 20. setType does not restrict values to this set.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SLIP_BUTTON = 2;
    public static final int TYPE_SELECTOR = 3;
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_MULTI_CHOICE = 5;
    public static final int TYPE_WHEEL_TIME = 6;
    public static final int TYPE_TEXT_RO = 7;
    public static final int TYPE_SELECTOR_ITEM = 8;
    public static final int TYPE_LIST = 9;
    public static final int TYPE_WIRELESS = 10;
    public static final int TYPE_NUMBER = 11;
    public static final int TYPE_SWITCH = 12;
    public static final int TYPE_TEXT_ONLY = 13;
    public static final int TYPE_SMART_SWITCH = 14;
    public static final int TYPE_DATE = 15;
    public static final int TYPE_LAYOUT_BUTTON = 16;
    public static final int TYPE_HEAD_TIPS = 17;
    public static final int TYPE_HOUR_MINITURE = 18;
    public static final int TYPE_LOGS = 19;
    public static final int TYPE_PAIR_TEXT = 20;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String m_title) {
        this.title2 = m_title;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String m_content) {
        this.content2 = m_content;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * Returns the same map object that was stored, so changes made through either reference are
     * seen by both.
     */
    public HashMap<String, String> getMapLabel() {
        return mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapLabel = mapLabel;
    }

    /**
     * Reads mSlipButtonEnable; the accessor name differs from the field name.
     */
    public boolean getBtnEnable() {
        return mSlipButtonEnable;
    }

    public void setBtnEnable(boolean m_btnEnable) {
        this.mSlipButtonEnable = m_btnEnable;
    }

    public String[] getSelectorNames() {
        return selectorName;
    }

    public void setSelectorNames(String[] selectorName) {
        this.selectorName = selectorName;
    }

    public int getSelPosition() {
        return selPosition;
    }

    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }

    public String getXmlVal() {
        return xmlVal;
    }

    public void setXmlVal(String xmlVal) {
        this.xmlVal = xmlVal;
    }

    public String getSwitchStatusXmlVal() {
        return switchStatusXml;
    }

    public void setSwitchStatusXmlVal(String xmlVal) {
        this.switchStatusXml = xmlVal;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads the label field. setXmlLabel writes the same field even though its parameter is named
     * xmlVal.
     */
    public String getXmlLabel() {
        return label;
    }

    public void setXmlLabel(String xmlVal) {
        this.label = xmlVal;
    }

    /**
     * Reads optionName, which setXmlOptionName writes; it is separate from xmlVal.
     */
    public String getXmlOptionName() {
        return optionName;
    }

    public void setXmlOptionName(String xmlVal) {
        this.optionName = xmlVal;
    }
}
