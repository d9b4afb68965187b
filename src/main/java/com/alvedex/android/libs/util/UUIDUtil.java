package com.alvedex.android.libs.util;

import java.util.UUID;

/**
 * Random UUIDs as 32 hex digits without dashes.
 */
public class UUIDUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
