package image.beauty.com.imagebeauty.region;

import android.graphics.RectF;

/** A cheek where blush goes: its box on the screen. */
public class BlushObject {
    public RectF rect;

    public BlushObject(RectF rect) {
        this.rect = rect;
    }
}
