package com.valsadex.funny.editimagesingleselector.entry;

import java.util.ArrayList;

/**
 * A folder of pictures, named by its directory (or "all pictures"). Folders are told apart by name,
 * as the loader groups them.
 */
public class ImageFolder {

    public String name;
    public ArrayList<Image> images;

    public ImageFolder(String name) {
        this.name = name;
    }

    public ImageFolder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageFolder && name != null && name.equals(((ImageFolder) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
