package com.drarivel.pomegranate.utils;

import java.util.Collection;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * The items joined by separator; an empty string for a null or empty collection.
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    sb.append(separator);
                }
                sb.append(item);
                first = false;
            }
        }
        return sb.toString();
    }
}
