package com.valsadex.funny.singleselector.entry;

import java.util.Comparator;

/**
 * One gallery item (a photo or a video), or a date header row when viewType is 0. As a
 * Comparator it orders items newest first.
 */
public class Image implements Comparator<Image> {
    public String path;
    /** Seconds since the epoch (MediaStore DATE_ADDED). */
    public long dateAdded;
    /** Milliseconds; 0 for photos. */
    public long duration;
    public long size;
    /** 0 is a date header, 1 an item. */
    public int viewType = 1;
    public String headerText;

    public Image() {
    }

    public Image(String path, long dateAdded, String headerText, long duration) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.headerText = headerText;
        this.duration = duration;
    }

    @Override
    public int compare(Image first, Image second) {
        return Long.compare(second.dateAdded, first.dateAdded);
    }
}
