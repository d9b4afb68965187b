/*
 * Singleton created lazily, whose toMD5 hashes text with MessageDigest and hex-encodes the result
 * by hand; null input gives null.
 */
package com.alvedex.android.libs.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers: toMD5 gives the lower-case hex MD5 of a string's UTF-8 bytes.
 */
public class EncryptTools {

    private static EncryptTools mInstance;

    private EncryptTools() {
    }

    public static synchronized EncryptTools instance() {
        if (mInstance == null) {
            mInstance = new EncryptTools();
        }
        return mInstance;
    }

    public String toMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A new digest object is made for each call, because MessageDigest instances must not
            // be shared across threads.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first, so the result is always 32
                // characters. Masking with 0xf stops the sign of negative bytes from leaking in,
                // e.g. byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked; Java platforms are required to
            // provide MD5 and UTF-8.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
