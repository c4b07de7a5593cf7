/*
 * Tests for a non-null string with at least one character; null or zero length gives false.
 */
package com.valsadex.funny.editimagesingleselector.util;

/**
 * String工具类的封装
 */
public final class StringUtils {
    public static boolean isNotEmpty(String str) {
        if (null != str && str.length() > 0)
            return true;
        else
            return false;
    }
}
