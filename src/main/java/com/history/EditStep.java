package com.history;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;

/** One repair-brush step: the healed patch, where it sits in the image, and the stroke. */
public class EditStep {
    public Bitmap bitmap;
    public Rect bounds;
    public Path path;

    public Rect getBounds() {
        return bounds;
    }

    public Path getPath() {
        return path;
    }
}
