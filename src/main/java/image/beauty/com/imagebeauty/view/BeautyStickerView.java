/*
 * Draws a photo scaled to fit the view and centred, under the stickers that StickerView keeps, and
 * places new stickers into face regions. The caller sets the photo, the mode and the eye or blush
 * regions through the setters; place reads them when a sticker is added, so they must be set
 * first. Sticker matrices work in view coordinates, so getSaveBitmap inverts the fit matrix to
 * draw them onto a full-size copy of the photo.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.alexvasilkov.gestures.views.GestureFrameLayout;

import image.beauty.com.imagebeauty.region.BlushObject;
import image.beauty.com.imagebeauty.region.EyeObject;
import image.beauty.com.imagebeauty.region.FaceData;
import image.beauty.com.imagebeauty.view.sticker.Sticker;
import image.beauty.com.imagebeauty.view.sticker.StickerView;

import java.util.ArrayList;

/**
 * The decor view: the photo fitted to the view, with decor stickers over it. In the face modes
 * (4 eyelash, 5 eyeshadow, 6 contacts, 7 eyebrow, 8 blush) a new sticker is fitted into the next
 * face region of its item; the second copy of an item is mirrored when flips are judged.
 */
public class BeautyStickerView extends StickerView {
    private Bitmap bitmap;
    /**
     * Fit of the photo to the view, recomputed before each use so it follows the current view
     * size.
     */
    private final Matrix imageMatrix = new Matrix();
    private int mode;
    private EyeObject[] eyeObjs;
    private BlushObject[] blushObjs;
    private ArrayList<FaceData> points;
    private boolean needJudgeFlipWhenAddTwice = true;
    private GestureFrameLayout gestureView;

    public BeautyStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBeautyStickerGestureView(GestureFrameLayout gestureView) {
        this.gestureView = gestureView;
    }

    public void setNeedJudgeFlipWhenAddTwice(boolean need) {
        this.needJudgeFlipWhenAddTwice = need;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEyeObjs(EyeObject[] eyeObjs) {
        this.eyeObjs = eyeObjs;
    }

    public void setBlushObjs(BlushObject[] blushObjs) {
        this.blushObjs = blushObjs;
    }

    public void setPoints(ArrayList<FaceData> points) {
        this.points = points;
    }

    /** Empties the view for the next decor session. */
    public void reset() {
        removeAllStickers();
        mode = 0;
        eyeObjs = null;
        blushObjs = null;
        points = null;
        // Only the reference is dropped: setBitmap stores the caller's bitmap itself, so recycling
        // it is left to the caller.
        bitmap = null;
    }

    public void addSticker(Sticker sticker, int position) {
        place(sticker, position);
        addSticker(sticker);
    }

    /** Puts the sticker in for the selected one, where that one was. */
    public void insertSticker(Sticker sticker, int position) {
        if (currentSticker == null) {
            addSticker(sticker, position);
            return;
        }
        // The new sticker is stretched with FILL to the old one's bounds and takes its list slot,
        // so it keeps the old one's place in the draw order.
        RectF old = currentSticker.bounds();
        sticker.itemIndex = position;
        sticker.matrix.setRectToRect(new RectF(0, 0, sticker.getWidth(), sticker.getHeight()), old, Matrix.ScaleToFit.FILL);
        stickers.set(stickers.indexOf(currentSticker), sticker);
        currentSticker = sticker;
        invalidate();
    }

    private void place(Sticker sticker, int position) {
        sticker.itemIndex = position;
        // Counted before the sticker joins the list, so the first copy of an item counts 0.
        int copies = 0;
        for (Sticker other : stickers) {
            if (other.itemIndex == position) {
                copies++;
            }
        }
        RectF region = null;
        // The copy count cycles through the regions: with two eye regions, copies 0, 1 and 2 go to
        // regions 0, 1 and 0. Outside modes 4 to 8, or with no regions set, the matrix is left as
        // it was.
        if (mode >= 4 && mode <= 7 && eyeObjs != null) {
            region = eyeObjs[copies % eyeObjs.length].rect;
        } else if (mode == 8 && blushObjs != null) {
            region = blushObjs[copies % blushObjs.length].rect;
        }
        if (region != null) {
            sticker.matrix.setRectToRect(new RectF(0, 0, sticker.getWidth(), sticker.getHeight()), region, Matrix.ScaleToFit.FILL);
            if (copies % 2 == 1 && needJudgeFlipWhenAddTwice) {
                // The flip is about the sticker's own centre and comes before the region mapping,
                // so the sticker stays in the same box; copies 1, 3 and so on are flipped.
                sticker.matrix.preScale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            }
        }
    }

    private void fitImage() {
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            fitImage();
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
        // Runs after the photo is drawn, so whatever the superclass draws lies over it.
        super.dispatchDraw(canvas);
    }

    /** The photo at its own size with the stickers drawn on it. */
    public Bitmap getSaveBitmap() {
        if (bitmap == null) {
            return null;
        }
        // Refits so the inverse matches the screen. Example: a 2000 by 1000 photo in a 1000 by
        // 1000 view scales by 0.5 with a 250 px top offset, so view point (500, 500) maps to photo
        // point (1000, 500).
        fitImage();
        // A mutable copy, so the canvas can draw on it while the shown photo stays untouched.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix toImage = new Matrix();
        imageMatrix.invert(toImage);
        canvas.concat(toImage);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return result;
    }
}
