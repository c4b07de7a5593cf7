/*
 * Extracts effect zip archives into local directories, taking either the bundled assets listed in
 * EffectCatalog or a downloaded file. installBuiltinEffects first wipes the local effect
 * directory, then extracts each catalog entry whose type is not negative. Each extraction reads
 * the archive twice: first EffectArchiveReader.readEntries lists its entries, then a newly opened
 * stream is extracted using that listing. I/O failures are swallowed and skip only the affected
 * effect. Target directories come from EffectPaths and are worked out again on each call.
 */
package com.valsadex.funny.main.openglfilter.effect;

import android.content.Context;
import android.content.res.AssetManager;

import com.valsadex.funny.main.openglfilter.base.Placeholder;
import com.valsadex.funny.main.openglfilter.data.archive.zip.EffectArchiveReader;
import com.valsadex.funny.main.openglfilter.util.io.StreamCloser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * 把 assets 中的特效包（{@code beauty/res/*.zip}、{@code effects/res/*.zip}）解压到本地特效目录。
 */
public final class EffectInstaller {

    private static final Placeholder placeholder = new Placeholder();

    /**
     * 清空本地特效目录后，把内置的变形特效与美颜特效解压进去。
     * @param context 应用 Context
     */
    public static void installBuiltinEffects(Context context) {
        // Because the directory is wiped first, the existence check in installEffect only skips a
        // folder that was created earlier in this same run.
        deleteRecursively(EffectPaths.resolveLocalEffectDir());

        // Both EffectCatalog init methods must have run; a null list would throw here.
        for (EffectCatalog.OnlineEffectItem item : EffectCatalog.onlineEffects) {
            // Entries with a negative type, such as the beauty "none" entry at -1, are not
            // extracted.
            if (item.type >= 0) {
                installEffect(context, item.zipPath, item.displayName);
            }
        }
        for (EffectCatalog.BeautyEffectItem item : EffectCatalog.beautyEffects) {
            if (item.type >= 0) {
                installEffect(context, item.zipPath, item.displayName);
            }
        }
    }

    private static void installEffect(Context context, String zipPath, String effectName) {
        AssetManager am = context.getAssets();
        InputStream inputStream;
        try {
            inputStream = am.open(zipPath);
        } catch (IOException e) {
            // A missing asset ends the install of this effect silently.
            return;
        }

        // The check uses effectName as the folder name, while extraction writes whatever paths the
        // archive's entries list.
        if (fileExists(EffectPaths.resolveLocalEffectDir() + "/" + effectName)) {
            // 已存在
            StreamCloser.closeQuietly(inputStream);
        } else {
            ensureDirectory(EffectPaths.resolveLocalEffectDir());
            Map<String, ArrayList<EffectArchiveReader.Entry>> entries = null;
            try {
                entries = EffectArchiveReader.readEntries(inputStream);
            } catch (IOException e) {
                // 空包或无效包
            } finally {
                StreamCloser.closeQuietly(inputStream);
            }
            // A failed read leaves entries null, so nothing is extracted and no second stream is
            // opened.
            if (entries == null) return;

            try {
                // readEntries consumed the first stream and it was then closed, so extraction
                // needs a fresh stream over the same asset.
                inputStream = am.open(zipPath);
            } catch (IOException e) {
                inputStream = null;
            }
            if (inputStream != null) {
                try {
                    EffectArchiveReader.extract(inputStream, new File(EffectPaths.resolveLocalEffectDir()), entries);
                } catch (IOException e) {
                    // 解压失败时跳过该特效
                } finally {
                    StreamCloser.closeQuietly(inputStream);
                }
            }
        }
    }

    /** 把下载好的 zip 解到在线特效目录。 */
    public static void installEffectFile(String filePath) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(filePath);
        } catch (IOException e) {
            return;
        }
        // The directory is created before the archive is read, so an unreadable archive still
        // leaves the directory behind.
        ensureDirectory(EffectPaths.resolveOnlineEffectDir());
        Map<String, ArrayList<EffectArchiveReader.Entry>> entries;
        try {
            entries = EffectArchiveReader.readEntries(fis);
        } catch (IOException e) {
            return;
        } finally {
            StreamCloser.closeQuietly(fis);
        }
        try {
            // The file is reopened for the same reason as in installEffect: the first pass used up
            // the stream.
            fis = new FileInputStream(filePath);
        } catch (IOException e) {
            return;
        }
        try {
            EffectArchiveReader.extract(fis, new File(EffectPaths.resolveOnlineEffectDir()), entries);
        } catch (IOException e) {
            // 解压失败时忽略
        } finally {
            StreamCloser.closeQuietly(fis);
        }
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns true for an existing directory, false if the path exists but is not a directory, and
     * otherwise whatever mkdirs reports.
     */
    private static boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * Deletes depth-first, removing files and recursing into subdirectories before deleting the
     * directory itself, because File.delete fails on a directory that is not empty. Each call
     * catches its own exceptions, so a failure inside one subdirectory does not stop its siblings
     * from being processed.
     */
    public static void deleteRecursively(String dirPath) {
        try {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    for (File item : files) {
                        if (item != null && item.exists() && item.isFile()) {
                            item.delete();
                        } else if (item != null && item.exists() && item.isDirectory()) {
                            deleteRecursively(item.getAbsolutePath());
                        }
                    }
                }
                dir.delete();
            }
        } catch (Exception e) {
            // 忽略目录删除异常，避免中断启动流程。
        }
    }
}
