package com.base.common.check;

/**
 * Where the code reads the strings it hides. Their encoded arguments were blanked, and nothing
 * here decodes: each method hands back its argument unchanged.
 */
public final class FileProviderAuthority {

    public static String get(String s) {
        return s;
    }

    public static String getUrl(String s) {
        return s;
    }

    public static String resolve(String s) {
        return s;
    }

    public static String authority(String s) {
        return s;
    }
}
