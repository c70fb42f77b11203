/*
 * Describes one editable item: a title and content with an optional second pair, an item kind from
 * the TYPE_* constants, input length limits, a text filter kind, a value range, selection state, a
 * hint, choices, a status and a button state. The constructor sets title, content and kind and
 * zeroes the input type, maximum length and filter kind. Every other field keeps its Java default
 * until a setter runs. The class only stores values; whatever renders or validates the item reads
 * them through the getters.
 */
package com.tech.struct;

public class StructEditItem
{
    private String m_title;
    private String m_content;
    private String m_title2;
    private String m_content2;
    private int m_type;
    private int m_textInputtype;
    private int m_inputMaxLen;
    private int m_inputMinLen;
    private int m_textRegType;
    /**
     * Item kinds stored in m_type. Their values run from 1 to 16 with no gaps, with TYPE_SWITCH
     * through TYPE_PAIR_TEXT continuing after TYPE_NUMBER.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SLIP_BUTTON = 2;
    public static final int TYPE_SELECTOR = 3;// 字串组选
    public static final int TYPE_EMPTY = 4;
    public static final int TYPE_MULTI_CHOICE = 5;
    public static final int TYPE_WHEEL_TIME = 6;// 滑轮选时间
    public static final int TYPE_TEXT_RO = 7;
    public static final int TYPE_SELECTOR_ITEM = 8;
    public static final int TYPE_LIST = 9;
    public static final int TYPE_WIRELESS = 10;
    public static final int TYPE_NUMBER = 11;
    /**
     * Filter kinds for m_textRegType, not m_type. Their values 1 to 4 overlap TYPE_TEXT through
     * TYPE_EMPTY, so each field must only be compared with its own set of constants.
     */
    public static final int TYPE_REG_IP = 1;
    public static final int TYPE_REG_NUM_FIX_LEN = 3;  // 固定长度
    public static final int TYPE_REG_NUM_LEN = 2;
    public static final int TYPE_REG_NUM_VAL = 4;      // 纯数字
    public static final int TYPE_SWITCH = 12;
    public static final int TYPE_TEXT_ONLY = 13;
    public static final int TYPE_SMART_SWITCH = 14;
    public static final int TYPE_TEXT_FULL_DISPLAY = 15;
    public static final int TYPE_PAIR_TEXT = 16;

    private int m_MinVal;
    private int m_MaxVal;
    private int m_selectedPos;
    private boolean m_bSelected;
    private String m_txtHint;
    private String[] m_selectors;
    private int m_status;
    private boolean m_btnEnable;
    /**
     * The constructor leaves m_inputMinLen, m_MinVal, m_MaxVal and m_selectedPos at 0 and both
     * flags false. m_selectors, m_txtHint, m_title2 and m_content2 stay null, so code that reads
     * them must handle null.
     */
    public StructEditItem(String title, String content, int type)
    {
        this.m_title = title;
        this.m_content = content;
        this.m_type = type;
        m_textInputtype = 0;
        m_inputMaxLen = 0;
        m_textRegType = 0; //0:    没有过滤,任意字符
    }

    public boolean getM_bSelected()
    {
        return m_bSelected;
    }

    public void setM_bSelected(boolean m_bSelected)
    {
        this.m_bSelected = m_bSelected;
    }

    /**
     * Any int is accepted; nothing bounds it by the length of m_selectors.
     */
    public int getM_selectedPos()
    {
        return m_selectedPos;
    }

    public void setM_selectedPos(int m_selectedPos)
    {
        this.m_selectedPos = m_selectedPos;
    }

    public int getM_MaxVal()
    {
        return m_MaxVal;
    }

    /**
     * The setters for the range accept any pair; nothing enforces that the minimum stays at or
     * below the maximum.
     */
    public void setM_MaxVal(int m_MaxVal)
    {
        this.m_MaxVal = m_MaxVal;
    }

    public int getM_MinVal()
    {
        return m_MinVal;
    }

    public void setM_MinVal(int m_MinVal)
    {
        this.m_MinVal = m_MinVal;
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String m_title)
    {
        this.m_title = m_title;
    }

    public String getM_content()
    {
        return m_content;
    }

    public void setM_content(String m_content)
    {
        this.m_content = m_content;
    }

    public int getM_type()
    {
        return m_type;
    }

    public void setM_type(int m_type)
    {
        this.m_type = m_type;
    }

    public int getM_textInputtype()
    {
        return m_textInputtype;
    }

    public void setM_textInputtype(int m_textInputtype)
    {
        this.m_textInputtype = m_textInputtype;
    }

    public String getM_txtHint()
    {
        return m_txtHint;
    }

    public void setM_txtHint(String m_txtHint)
    {
        this.m_txtHint = m_txtHint;
    }

    /**
     * Returns the stored array itself, and setM_selectors keeps the caller's array, so changes
     * through either reference affect this item.
     */
    public String[] getM_selectors()
    {
        return m_selectors;
    }

    public void setM_selectors(String[] m_selectors)
    {
        this.m_selectors = m_selectors;
    }

    public int getM_status()
    {
        return m_status;
    }

    public void setM_status(int m_status)
    {
        this.m_status = m_status;
    }

    public boolean getBtnEnable()
    {
        return m_btnEnable;
    }

    public void setBtnEnable(boolean m_btnEnable)
    {
        this.m_btnEnable = m_btnEnable;
    }

    public int getInputMaxLen()
    {
        return m_inputMaxLen;
    }

    /**
     * The maximum and minimum lengths are stored independently. The maximum starts at 0 from the
     * constructor, and no setter checks one against the other.
     */
    public void setInputMaxLen(int m_inputMaxLen)
    {
        this.m_inputMaxLen = m_inputMaxLen;
    }

    public int getInputMinLen()
    {
        return m_inputMinLen;
    }

    public void setInputMinLen(int m_inputMinLen)
    {
        this.m_inputMinLen = m_inputMinLen;
    }

    public int getTextRegType()
    {
        return m_textRegType;
    }

    public void setTextRegType(int m_textRegType)
    {
        this.m_textRegType = m_textRegType;
    }

    /**
     * The second title and content pair is null unless set, because the constructor never touches
     * it.
     */
    public String getTitle2()
    {
        return m_title2;
    }

    public void setTitle2(String m_title)
    {
        this.m_title2 = m_title;
    }

    public String getContent2()
    {
        return m_content2;
    }

    public void setContent2(String m_content)
    {
        this.m_content2 = m_content;
    }
}
