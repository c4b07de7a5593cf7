package com.valsadex.funny.editimagesingleselector.entry;

/**
 * One picture from the media store. Two entries are the same picture when their paths are equal,
 * which is how the pickers find a selection again in a folder's list.
 */
public class Image {

    public String path;
    /**
     * DATE_ADDED, in seconds.
     */
    public long time;
    public String name;

    public Image(String path, long time, String name) {
        this.path = path;
        this.time = time;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && path != null && path.equals(((Image) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
