/*
 * Builds the directory paths where effect and sticker files are stored, all under a SunnyCamera
 * folder. The three constants are fixed at class load from the app's internal files directory, so
 * FunnyCameraApp.getInstance() must return a live instance before this class is first used. The
 * three resolve methods share one shape: when external storage reports MEDIA_MOUNTED they use the
 * app's external files directory. Otherwise, or on an exception, they fall back to the same
 * internal path as the matching constant. They check the storage state again on every call, so two
 * calls can return different paths if the mount state changes in between.
 */
package com.valsadex.funny.main.openglfilter.effect;

import android.os.Environment;

import com.valsadex.funny.main.ui.FunnyCameraApp;

import java.io.File;

/**
 * 特效资源本地目录的解析（优先外部存储，不可用时回退到内部存储）。
 */
public final class EffectPaths {

    /** 内部存储下的本地特效目录。 */
    public static final String localEffectDir =
            FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "LocalEffect";

    /** 内部存储下的在线特效目录。 */
    public static final String onlineEffectDir =
            FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "OnlineEffect";

    /** 内部存储下的贴纸资源目录。 */
    public static final String stickerDir =
            FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "Sticker";

    /**
     * With storage mounted, the result is the external files directory plus
     * "/SunnyCamera/LocalEffect"; when storage is not mounted it equals localEffectDir.
     * EffectInstaller calls this afresh for each delete, existence check and extraction.
     */
    public static String resolveLocalEffectDir() {
        try {
            // Compares against MEDIA_MOUNTED only, so a read-only mount also takes the
            // internal-storage path.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dir;
                try {
                    // An exception while building the external path falls back to the internal
                    // path instead of escaping.
                    dir = FunnyCameraApp.getInstance().getExternalFilesDir(null)
                            + File.separator + "SunnyCamera"
                            + File.separator + "LocalEffect";
                } catch (Exception ignore) {
                    dir = FunnyCameraApp.getInstance().getFilesDir()
                            + File.separator + "SunnyCamera"
                            + File.separator + "LocalEffect";
                }
                return dir;
            }
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "LocalEffect";
        } catch (Exception e) {
            // An exception thrown in the outer block, such as one from getExternalStorageState,
            // also yields the internal path.
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "LocalEffect";
        } catch (ExceptionInInitializerError e) {
            // ExceptionInInitializerError is an Error, not an Exception, so it needs its own catch
            // to reach the same fallback.
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "LocalEffect";
        }
    }

    /**
     * Uses the same logic as resolveLocalEffectDir with the folder OnlineEffect;
     * EffectInstaller.installEffectFile extracts downloaded archives here.
     */
    public static String resolveOnlineEffectDir() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dir;
                try {
                    dir = FunnyCameraApp.getInstance().getExternalFilesDir(null)
                            + File.separator + "SunnyCamera"
                            + File.separator + "OnlineEffect";
                } catch (Exception ignore) {
                    dir = FunnyCameraApp.getInstance().getFilesDir()
                            + File.separator + "SunnyCamera"
                            + File.separator + "OnlineEffect";
                }
                return dir;
            }
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "OnlineEffect";
        } catch (Exception e) {
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "OnlineEffect";
        } catch (ExceptionInInitializerError e) {
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "OnlineEffect";
        }
    }

    /**
     * Uses the same fallback logic with the folder Sticker; when storage is not mounted, the
     * result equals stickerDir.
     */
    public static String resolveStickerDir() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dir;
                try {
                    dir = FunnyCameraApp.getInstance().getExternalFilesDir(null)
                            + File.separator + "SunnyCamera"
                            + File.separator + "Sticker";
                } catch (Exception ignore) {
                    dir = FunnyCameraApp.getInstance().getFilesDir()
                            + File.separator + "SunnyCamera"
                            + File.separator + "Sticker";
                }
                return dir;
            }
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "Sticker";
        } catch (Exception e) {
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "Sticker";
        } catch (ExceptionInInitializerError e) {
            return FunnyCameraApp.getInstance().getFilesDir()
                    + File.separator + "SunnyCamera" + File.separator + "Sticker";
        }
    }
}
