/*
 * Shows a photo fitted into the centre of a frame whose width-to-height ratio comes from setRatio.
 * Behind it is a background: a small blurred copy of the photo, a one-pixel colour, or a decoded
 * gradient or texture image. The constructor stacks three ImageViews: the cropped background, a
 * transition view that fades the previous background out, and the photo. onMeasure computes the
 * frame and the photo rectangle that onLayout then reads, so anything that changes the photo must
 * request layout. getSaveBitmap redraws the same picture at the photo's own resolution.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.loading.RotateLoading;

/**
 * The square-photo canvas: a frame of the chosen ratio (width / height) with the photo fitted in
 * its middle over a background (a blurred copy of the photo, a colour, a gradient or a texture
 * image, cropped to fill). A new background fades in over the previous one. getSaveBitmap draws
 * the same at the photo's own resolution.
 */
public class SquareLayoutView extends FrameLayout {

    public enum STATUS {BLUR, COLOR, GRADIENT, TEXTURE}

    public interface Listener {
        /** A photo is set: the blur strength is to be applied to it. */
        void onBlurRadiusChanged();

        /** The photo is shown. */
        void onLoadingFinished();
    }

    /**
     * Holds the background kind last shown; setBlurRadius replaces the visible background only
     * while this is BLUR.
     */
    public STATUS status = STATUS.BLUR;
    public Bitmap sourceBitmap;
    public Bitmap displayBitmap;
    public Bitmap currentBackground;
    /**
     * Holds what was on screen before the latest change, so the next change can fade it out.
     */
    public Bitmap previousBackground;
    public Bitmap blurBackground;
    public Bitmap colorBackground;
    public Bitmap gradientBackground;
    public Bitmap textureBackground;
    public ImageView backgroundImageView;
    public ImageView transitionView;
    public ImageView photoImageView;

    /**
     * The ratio is width divided by height; 1 gives a square.
     */
    private float ratio = 1f;
    private boolean isChangeRatio;
    private boolean shadowMode;
    private RotateLoading loadingView;
    private Listener listener;
    private final RectF photoRect = new RectF();

    public SquareLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The order of adding sets the drawing order: background, then transition, then the photo
        // on top. onMeasure and onLayout find the photo by identity.
        backgroundImageView = addImage(ImageView.ScaleType.CENTER_CROP);
        transitionView = addImage(ImageView.ScaleType.CENTER_CROP);
        photoImageView = addImage(ImageView.ScaleType.FIT_XY);
    }

    private ImageView addImage(ImageView.ScaleType scaleType) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(scaleType);
        addView(image);
        return image;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLoadingView(RotateLoading loadingView) {
        this.loadingView = loadingView;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** True once the user has picked a ratio: the canvas is laid out again for it. */
    public void setIsChangeRatio(boolean isChangeRatio) {
        this.isChangeRatio = isChangeRatio;
        if (isChangeRatio) {
            requestLayout();
        }
    }

    public void setShadowMode(boolean shadowMode) {
        this.shadowMode = shadowMode;
        // Converts 12 dp to pixels by screen density, e.g. 36 px at density 3; 0 removes the
        // shadow.
        photoImageView.setElevation(shadowMode ? 12 * getResources().getDisplayMetrics().density : 0);
        invalidate();
    }

    /** Shows a new photo; the blur background is made from it and shown if blur is the mode. */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        displayBitmap = bitmap;
        photoImageView.setImageBitmap(displayBitmap);
        // Layout is needed because the photo rectangle computed in onMeasure depends on the
        // photo's size.
        requestLayout();
        // With a listener, applying the blur strength is left to it. Without one, radius 0 still
        // builds the small unblurred copy, so a blur background exists.
        if (listener != null) {
            listener.onBlurRadiusChanged();
        } else {
            setBlurRadius(0);
        }
        if (loadingView != null && loadingView.isStarted) {
            loadingView.stop();
        }
        if (listener != null) {
            listener.onLoadingFinished();
        }
    }

    /** Blurs the photo by radius (in pixels of a copy at most 200 px wide or high). */
    public void setBlurRadius(int radius) {
        if (sourceBitmap == null) {
            return;
        }
        // Scales the longer side down to at most 200 px, e.g. 4000x3000 gives 0.05 and a 200x150
        // copy. Smaller photos keep scale 1, and max(1, ...) keeps a very thin photo at least 1
        // px.
        float scale = Math.min(1f, 200f / Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(sourceBitmap, Math.max(1, Math.round(sourceBitmap.getWidth() * scale)),
                Math.max(1, Math.round(sourceBitmap.getHeight() * scale)), true).copy(Bitmap.Config.ARGB_8888, true);
        boxBlur(small, radius);
        blurBackground = small;
        if (status == STATUS.BLUR) {
            show(STATUS.BLUR, blurBackground);
        }
    }

    /** Three passes of a box blur, horizontal then vertical, come close to a Gaussian. */
    private static void boxBlur(Bitmap bitmap, int radius) {
        if (radius <= 0) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Sized for the longer side, so one buffer serves both the row and the column passes.
        int[] line = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                // A row starts at y * w and steps 1 across w pixels.
                blurLine(pixels, y * w, 1, w, radius, line);
            }
            for (int x = 0; x < w; x++) {
                // A column starts at x and steps w, so it moves down h pixels.
                blurLine(pixels, x, w, h, radius, line);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurLine(int[] pixels, int start, int step, int length, int radius, int[] line) {
        // Copying the line first makes every average read the values from before this pass, not
        // ones already written in it.
        for (int i = 0; i < length; i++) {
            line[i] = pixels[start + i * step];
        }
        for (int i = 0; i < length; i++) {
            int r = 0, g = 0, b = 0, count = 0;
            // The window is clipped at the line ends, so edge pixels average fewer neighbours.
            // With radius 2, pixel 0 averages 3 pixels and a middle pixel averages 5.
            for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                r += Color.red(line[j]);
                g += Color.green(line[j]);
                b += Color.blue(line[j]);
                count++;
            }
            // Color.rgb writes fully opaque pixels, so any transparency in the photo is lost.
            pixels[start + i * step] = Color.rgb(r / count, g / count, b / count);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // A 1x1 bitmap of the colour, which the CENTER_CROP view and getSaveBitmap stretch over
        // the whole frame.
        colorBackground = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        colorBackground.eraseColor(color);
        show(STATUS.COLOR, colorBackground);
    }

    public void setBackgroundGradient(String path) {
        // A file that can't be decoded leaves the background and status as they were.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            gradientBackground = bitmap;
            show(STATUS.GRADIENT, gradientBackground);
        }
    }

    public void setBackgroundTexture(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            textureBackground = bitmap;
            show(STATUS.TEXTURE, textureBackground);
        }
    }

    /**
     * previousBackground is updated only after the switch, so the next change fades out from this
     * background.
     */
    private void show(STATUS status, Bitmap background) {
        this.status = status;
        currentBackground = background;
        switchBackground(previousBackground, currentBackground, transitionView);
        previousBackground = currentBackground;
    }

    /** Shows current under transition, which shows previous and fades out. */
    public void switchBackground(Bitmap previous, Bitmap current, ImageView transition) {
        backgroundImageView.setImageBitmap(current);
        // There is no fade when nothing was shown before, when the same bitmap is shown again, or
        // when the old one is recycled; the transition view is cleared instead.
        if (previous != null && previous != current && !previous.isRecycled()) {
            transition.setImageBitmap(previous);
            transition.setAlpha(1f);
            // As the transition's alpha falls to 0 over 300 ms, the new background beneath is
            // revealed.
            transition.animate().alpha(0f).setDuration(300);
        } else {
            transition.setImageBitmap(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width = maxWidth;
        // Fills the width first, e.g. 1080x1920 at ratio 0.8 gives 1080x1350. At ratio 0.5 the
        // height would be 2160, which is too tall, so the height becomes 1920 and the width 960.
        int height = Math.round(maxWidth / ratio);
        if (height > maxHeight) {
            height = maxHeight;
            width = Math.round(maxHeight * ratio);
        }
        setMeasuredDimension(width, height);
        // The photo rectangle must be computed here because onLayout reads it. The background
        // views are measured to the full frame and the photo to its fitted size.
        fit(photoRect, width, height);
        for (int i = 0; i < getChildCount(); i++) {
            boolean photo = getChildAt(i) == photoImageView;
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(photo ? Math.round(photoRect.width()) : width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(photo ? Math.round(photoRect.height()) : height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == photoImageView) {
                photoImageView.layout(Math.round(photoRect.left), Math.round(photoRect.top),
                        Math.round(photoRect.left) + photoImageView.getMeasuredWidth(),
                        Math.round(photoRect.top) + photoImageView.getMeasuredHeight());
            } else {
                // The background and transition views fill the whole frame.
                getChildAt(i).layout(0, 0, right - left, bottom - top);
            }
        }
    }

    /** The photo fitted into the middle of a width x height frame. */
    private void fit(RectF rect, int width, int height) {
        if (sourceBitmap == null) {
            // Without a photo the rectangle is the whole frame.
            rect.set(0, 0, width, height);
            return;
        }
        // The smaller scale makes the whole photo fit. E.g. 4000x3000 in 1080x1080 gives 0.27, a
        // 1080x810 photo with 135 px bands above and below.
        float scale = Math.min(width / (float) sourceBitmap.getWidth(), height / (float) sourceBitmap.getHeight());
        float w = sourceBitmap.getWidth() * scale, h = sourceBitmap.getHeight() * scale;
        rect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    /** The canvas at the photo's resolution: the photo keeps its size and the frame grows round it. */
    public Bitmap getSaveBitmap() {
        int width = sourceBitmap.getWidth(), height = sourceBitmap.getHeight();
        // If the ratio is at least the photo's own ratio, the width grows; otherwise the height
        // grows. E.g. 3000x2000 (1.5) at ratio 2 gives 4000x2000, and fit then places the photo at
        // scale 1.
        if (ratio >= width / (float) height) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (currentBackground != null && !currentBackground.isRecycled()) {
            // cropped to fill, as the background view shows it
            int bw = currentBackground.getWidth(), bh = currentBackground.getHeight();
            // The larger scale covers the frame and crops the excess. E.g. a 200x150 blur copy
            // into 6000x3000 gives scale 30, so source rows 25 to 125 of the full width are used.
            float scale = Math.max(width / (float) bw, height / (float) bh);
            int cw = Math.round(width / scale), ch = Math.round(height / scale);
            Rect source = new Rect((bw - cw) / 2, (bh - ch) / 2, (bw + cw) / 2, (bh + ch) / 2);
            canvas.drawBitmap(currentBackground, source, new Rect(0, 0, width, height), paint);
        }
        RectF photo = new RectF();
        fit(photo, width, height);
        if (shadowMode) {
            Paint shadow = new Paint();
            // The shadow's blur and offset grow with the output width, e.g. 100 px blur and 50 px
            // downward offset at width 4000. The shadow rectangle lies under the photo, which
            // covers all but its edge.
            shadow.setShadowLayer(width / 40f, 0, width / 80f, 0x99000000);
            canvas.drawRect(photo, shadow);
        }
        // The photo is drawn last so it sits over the background and shadow.
        canvas.drawBitmap(sourceBitmap, null, photo, paint);
        return result;
    }
}
