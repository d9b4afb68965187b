package com.alvedex.android.libs.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringUtil {

    private static final Pattern MAIL = Pattern.compile("[\\w.%+-]+@[\\w.-]+");

    /** The mail address inside e.g. "Zhang San <zhangsan@oa.test>"; the text itself when none. */
    public static String parseMail(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = MAIL.matcher(text);
        return m.find() ? m.group() : text.trim();
    }
}
