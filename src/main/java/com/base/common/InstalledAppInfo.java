package com.base.common;

/**
 * One installed app, as ExifHelper.getInstalledApps lists it.
 */
public class InstalledAppInfo {
    public String packageName;

    public InstalledAppInfo(String packageName) {
        this.packageName = packageName;
    }
}
