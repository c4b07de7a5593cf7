package com.base.common.check;

import android.os.StatFs;

import java.io.File;

public final class StorageUtils {

    /** Free bytes an app may use on the file system that holds dir. */
    public static long getAvailableBytes(File dir) {
        return new StatFs(dir.getPath()).getAvailableBytes();
    }
}
