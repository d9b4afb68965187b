package com.alvedex.android.mail.plugin.pingyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j): full pinyin or the first letter of each character; other characters are kept.
 */
public class PinyinHelper {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static String toPinyin(char c) {
        if (c > 128) {
            try {
                String[] arr = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                if (arr != null && arr.length > 0) {
                    return arr[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** "张三" gives "zhangsan". */
    public static String convertChineseToFullPinyin(String str) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (char c : str.toCharArray()) {
                String py = toPinyin(c);
                sb.append(py != null ? py : String.valueOf(c));
            }
        }
        return sb.toString();
    }

    /** "张三" gives "zs". */
    public static String convertChineseOnlyFirstSpell(String str) {
        StringBuilder sb = new StringBuilder();
        if (str != null) {
            for (char c : str.toCharArray()) {
                String py = toPinyin(c);
                sb.append(py != null ? py.charAt(0) : c);
            }
        }
        return sb.toString();
    }

    /** The first letters of the pinyin, as convertChineseOnlyFirstSpell. */
    public static String getFirstPinyin(String str) {
        return convertChineseOnlyFirstSpell(str);
    }
}
