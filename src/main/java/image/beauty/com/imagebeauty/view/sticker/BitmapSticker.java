/*
 * Draws a drawable through the sticker's matrix at the drawable's intrinsic size, with an alpha
 * the sticker keeps itself.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A sticker showing a drawable. */
public class BitmapSticker extends Sticker {
    protected final Drawable drawable;
    private int alpha = 255;

    public BitmapSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // save and restore keep this matrix from affecting later drawing on the same canvas.
        canvas.concat(matrix);
        // Bounds at the intrinsic size make getWidth by getHeight the box that the matrix maps.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
