package image.beauty.com.imagebeauty.region;

import android.graphics.RectF;

/** A face region where a decor sticker is placed: its anchor point and its box. */
public class EyeObject {
    public FaceData anchor;
    public RectF rect;

    public EyeObject(FaceData anchor, RectF rect) {
        this.anchor = anchor;
        this.rect = rect;
    }
}
