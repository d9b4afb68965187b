// Stand-in for the com.utils helper library: a name's pinyin, built with pinyin4j.
package com.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

/** Turns a name into upper-case pinyin tokens: one per Chinese character, one per run of Latin letters or digits. */
public class PinYin {

    /** pinyin: all tokens joined, "#"-prefixed when it does not start with a letter; tokenFirstChars: each token's first letter. */
    public static class PinYinElement implements java.io.Serializable {
        public String pinyin;
        public List<String> tokenPinyinList = new ArrayList<String>();
        public String tokenFirstChars = "";

        @Override
        public String toString() {
            return "PinYinElement [pinyin=" + pinyin + ", tokenPinyinList=" + tokenPinyinList
                    + ", tokenFirstChars=" + tokenFirstChars + "]";
        }
    }

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static void getPinYin(String name, PinYinElement element) {
        List<String> tokens = new ArrayList<String>();
        StringBuilder latin = new StringBuilder();
        String text = name == null ? "" : name;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                py = null;
            }
            if (py != null && py.length > 0) {
                flush(latin, tokens);
                tokens.add(py[0]);
            } else if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(Character.toUpperCase(c));
            } else {
                flush(latin, tokens);
            }
        }
        flush(latin, tokens);

        StringBuilder all = new StringBuilder();
        StringBuilder first = new StringBuilder();
        for (String t : tokens) {
            all.append(t);
            first.append(t.charAt(0));
        }
        if (all.length() == 0 || all.charAt(0) < 'A' || all.charAt(0) > 'Z') {
            all.insert(0, '#');
        }
        element.tokenPinyinList.clear();
        element.tokenPinyinList.addAll(tokens);
        element.tokenFirstChars = first.toString();
        element.pinyin = all.toString();
    }

    private static void flush(StringBuilder latin, List<String> tokens) {
        if (latin.length() > 0) {
            tokens.add(latin.toString());
            latin.setLength(0);
        }
    }
}
