package com.alvedex.android.libs.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a value without a checked exception; null stays null.
 */
public class URLEncodeUtil {

    public static String encode(String value, String charset) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
