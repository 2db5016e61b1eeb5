/*
 * Empty checks on strings where null also counts as empty.
 */
package com.garterex.mycity.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        // Whitespace-only text has length above zero, so it is not empty.
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }
}
