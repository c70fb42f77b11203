package com.tech.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin for the device search: each Chinese character becomes its first reading,
 * lower case and without tones (ü as v); any other character stays as it is.
 */
public class CharacterParser
{
	private static CharacterParser characterParser = new CharacterParser();

	private final HanyuPinyinOutputFormat m_format = new HanyuPinyinOutputFormat();

	private CharacterParser()
	{
		m_format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		m_format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		m_format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance()
	{
		return characterParser;
	}

	/** The pinyin of a text, e.g. "客厅1" gives "keting1". */
	public String getSelling(String chs)
	{
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++)
		{
			char c = chs.charAt(i);
			String[] pinyin = null;
			try
			{
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, m_format);
			}
			catch (BadHanyuPinyinOutputFormatCombination e)
			{
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0)
			{
				buffer.append(pinyin[0]);
			}
			else
			{
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
