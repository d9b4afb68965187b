/*
 * Splits the scheme-specific part of the intent's data URI on "&" and keeps the decoded values of
 * the "from" and "to" keys in a two-slot array.
 */
package com.alvedex.android.libs.util;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads the addresses of an "ioaemail:from=...&to=..." link.
 */
public class TextAddLinks {

    /** Returns {from, to}; a missing part is null. */
    public static String[] extractEmailFromUri(Intent intent) {
        String[] result = new String[2];
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return result;
        }
        String part = uri.getEncodedSchemeSpecificPart();
        if (part == null) {
            return result;
        }
        for (String pair : part.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = Uri.decode(pair.substring(eq + 1).trim());
            if ("from".equals(key)) {
                result[0] = value;
            } else if ("to".equals(key)) {
                result[1] = value;
            }
        }
        return result;
    }
}
