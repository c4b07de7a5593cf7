/*
 * Tells whether the ro.miui.ui.version.name system property is set, caching the answer in a static
 * field after the first call, and converts dp and sp values to pixels using the system display
 * metrics.
 */
package com.xw.repo;

import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

public final class MiuiUtils {

    private static Boolean miuiFlag;
    private static Properties buildProp = new Properties();

    static boolean isMiui() {
        if (miuiFlag != null) {
            return miuiFlag;
        }
        // Before Android O the property is read from build.prop in the system root directory; if
        // loading fails, buildProp stays empty, so the result is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                buildProp.load(fis);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            miuiFlag = buildProp.containsKey("ro.miui.ui.version.name");
        } else {
            // From O on, SystemProperties.get is called through reflection; a null or empty value,
            // or any exception, gives false.
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = systemProperties.getDeclaredMethod("get", String.class);
                String name = (String) getMethod.invoke(null, "ro.miui.ui.version.name");
                miuiFlag = !TextUtils.isEmpty(name);
            } catch (Exception e) {
                miuiFlag = false;
            }
        }
        return miuiFlag;
    }

    public static int dpToPx(int dp) {
        // The result is truncated, not rounded: at density 2.75, 10 dp is 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
