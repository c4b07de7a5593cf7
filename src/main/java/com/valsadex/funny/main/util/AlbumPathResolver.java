package com.valsadex.funny.main.util;

import android.content.Context;
import android.os.Environment;

import com.base.common.check.ExifHelper;

import java.io.File;

/** Where the camera's photos go: DCIM/Camera, or DCIM/funny camera when the camera folder is off. */
public final class AlbumPathResolver {
    private final Context context;

    public AlbumPathResolver(Context context) {
        this.context = context;
    }

    public String getAlbumPath() {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return new File(dcim, ExifHelper.useCameraFolder() ? "Camera" : "funny camera").getAbsolutePath();
    }

    /** The folder at path, made when missing. */
    public static File toDirectory(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }
}
