package com.valsadex.funny.singleselector.entry;

import java.util.ArrayList;

/**
 * A named album of gallery items.
 */
public class Folder {
    public String name;
    public ArrayList<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }
}
