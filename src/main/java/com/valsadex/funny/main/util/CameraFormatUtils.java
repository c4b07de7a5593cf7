package com.valsadex.funny.main.util;

import java.util.Locale;

/** Labels for the camera's option values and the zoom ratio. */
public final class CameraFormatUtils {
    /** "white_balance_auto" reads "White balance auto", "hdr" reads "HDR". */
    public static String formatLabel(String value) {
        if (value == null || value.isEmpty()) return "";
        if (value.equals("hdr") || value.equals("iso")) return value.toUpperCase(Locale.US);
        String s = value.replace('_', ' ').replace('-', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String formatZoom(float ratio) {
        return String.format(Locale.US, "%.1f", ratio);
    }
}
