/*
 * Holds one shared, mutable static string field named label.
 */
package com.valsadex.funny.editimagesingleselector.util;

/**
 * 常量类封装
 */
public final class Constants {
    public static String label;
}
