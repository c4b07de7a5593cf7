package com.base.common.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.base.common.InstalledAppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image orientation, save folder and device checks, and the flags the screens share.
 */
public final class ExifHelper {

    /** Filled by the share screens from getInstalledApps. */
    public static List<InstalledAppInfo> installedApps;

    public static boolean isSaved;
    public static boolean editing;
    public static boolean imageShared;
    public static boolean isFromSingleImage;
    public static boolean singleImageMode;
    public static boolean needRefresh;
    public static boolean selectionFinished;
    /** The editor's menu animation plays until MainMenuFragment turns this off. */
    public static boolean playEditAnim = true;
    public static int editAnimCount;
    /** Set by the face detector when its result is stored; a background thread waits on it. */
    public static volatile boolean faceDetectFinished;

    public static List<InstalledAppInfo> getInstalledApps(Context context) {
        List<InstalledAppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            apps.add(new InstalledAppInfo(info.packageName));
        }
        return apps;
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the image's EXIF orientation
     * asks for; 0 when it has none or can't be read. The file is read directly where it can be,
     * otherwise through its MediaStore entry.
     */
    public static int getRotation(Context context, String path) {
        try (InputStream in = new File(path).canRead() ? new FileInputStream(path)
                : context.getContentResolver().openInputStream(MediaStoreUtils.findImageUri(context, path))) {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** A copy of bitmap turned clockwise by degree; the bitmap itself when there is nothing to turn. */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Whether the device has the system camera folder DCIM/Camera, where saves then go. */
    public static boolean useCameraFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").isDirectory();
    }

    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
