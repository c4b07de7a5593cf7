package com.brinelin.imageeditlibrary.editimage.FilterShop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Where the store's groups come from and where their LUT images land.
 */
public class FilterShop {

    public static String getFilterGroupDir(String filesDir, String code) {
        return new File(filesDir, code).getPath();
    }

    public static ArrayList<String> getFilterGroupUrls(FilterGroup group) {
        ArrayList<String> urls = new ArrayList<>();
        if (group.url != null) {
            urls.add(group.url);
        }
        return urls;
    }

    /** The group's LUT images, by name; empty while the group is not downloaded. */
    public static String[] getLutPaths(String filesDir, String code) {
        File[] files = new File(getFilterGroupDir(filesDir, code)).listFiles();
        if (files == null) {
            return new String[0];
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        Arrays.sort(paths);
        return paths;
    }
}
