package com.brinelin.imageeditlibrary.editimage.common.strings;

/**
 * What FilterDownloader tells about one download: it started, it ended with the file in place
 * (a zip unpacked), or it failed. All three are called on the main thread.
 */
public abstract class DownloadCallback {
    /** The downloaded file, or the folder a zip was unpacked into; set before onSuccess. */
    public String path;

    public abstract void onStart();

    public abstract void onSuccess();

    public abstract void onFailure();
}
