/*
 * Treats a null list the same as an empty one.
 */
package com.alvedex.android.libs.util;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtil {

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
