package com.brivazo.tools;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public class StringTools {

    private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

    /** Removes spaces, tabs and line breaks. */
    public static String replaceBlank(String str) {
        return str == null ? "" : BLANK.matcher(str).replaceAll("");
    }
}
