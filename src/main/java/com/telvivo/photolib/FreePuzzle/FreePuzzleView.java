/*
 * Lays out and draws the free collage and handles its touches. setBitmaps arranges the photos in a
 * near-square grid; if the view has no size yet, it keeps them and onSizeChanged builds them
 * later. onDraw paints items in list order, so later items cover earlier ones. onTouchEvent picks
 * the topmost item under the finger and moves it to the end of items. One-finger moves then go to
 * translate and two-finger moves to scale and rotate on that item. photos keeps the first order,
 * so getItem and getSelectedIndex indices stay the same while the drawing order changes.
 */
package com.telvivo.photolib.FreePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The free collage: the photos lie scattered and tilted on the background, each with a border
 * (white, or the border image) and a shadow. One finger drags a photo, two fingers scale and
 * rotate it; a tap brings it to the front, selects it and tells the listener.
 */
public class FreePuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(FreePuzzleItem item);
    }

    /**
     * Drawing order: index 0 is painted first, and the last entry is on top and is the first one
     * itemAt tests.
     */
    public List<FreePuzzleItem> items = new ArrayList<>();
    /** The items in the photos' order; items is in drawing order, the touched one last. */
    private final List<FreePuzzleItem> photos = new ArrayList<>();
    /**
     * handlingItem is the item chosen by the latest ACTION_DOWN, or null if that touch hit empty
     * space; previousItem holds the one chosen before it.
     */
    public FreePuzzleItem handlingItem, previousItem;
    public OnPieceSelectedListener onPieceSelectedListener;

    /**
     * Set only when setBitmaps runs before layout; while it is non-null, the next size change must
     * still build the items.
     */
    private List<Bitmap> pendingBitmaps;
    private int borderSize;
    private float circularSize;
    private int shadowBlurRadius;
    private Bitmap borderBitmap;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * downX/downY anchor the tap-versus-drag test; lastX/lastY, lastSpan and lastAngle hold the
     * previous sample, so each move applies only the change since then.
     */
    private float downX, downY, lastX, lastY, lastSpan, lastAngle;
    private boolean moved;

    public FreePuzzleView(Context context) {
        this(context, null);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Software layer, because BlurMaskFilter on shadowPaint is not applied on
        // hardware-accelerated canvases.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        borderPaint.setColor(Color.WHITE);
        shadowPaint.setColor(0x80000000);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(Color.RED);
        selectedPaint.setStrokeWidth(4F);
    }

    /** Scatters the photos over the view: a grid of places, each photo turned a little. */
    public void setBitmaps(List<Bitmap> bitmaps) {
        items.clear();
        photos.clear();
        // Before the first layout the size is zero and the cells would be empty, so the list is
        // copied and replayed from onSizeChanged.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingBitmaps = new ArrayList<>(bitmaps);
            return;
        }
        pendingBitmaps = null;
        int count = bitmaps.size();
        // Columns are the ceiling of the square root and rows just enough to hold the rest.
        // Example: 5 photos give 3 columns and 2 rows, so photo index 4 lands in column 1 of row
        // 1.
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (float) columns);
        float cellWidth = getWidth() / (float) columns;
        float cellHeight = getHeight() / (float) rows;
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            float centerX = cellWidth * (i % columns + 0.5F);
            float centerY = cellHeight * (i / columns + 0.5F);
            // Each photo gets 80% of the cell's smaller side as its width, which leaves gaps, and
            // a random tilt from -15 to 15 degrees.
            float width = Math.min(cellWidth, cellHeight) * 0.8F;
            items.add(new FreePuzzleItem(bitmaps.get(i), centerX, centerY, width, random.nextInt(31) - 15));
        }
        // photos is filled only here, in list order; touches reorder items but not photos.
        photos.addAll(items);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingBitmaps != null) {
            setBitmaps(pendingBitmaps);
        }
    }

    public FreePuzzleItem getItem(int index) {
        // Indexes photos, not items, so an index keeps naming the same photo after it is brought
        // to the front; an out-of-range index gives null.
        return index >= 0 && index < photos.size() ? photos.get(index) : null;
    }

    /** Puts another photo in the item's place, at the same width. */
    public void replaceBitmap(FreePuzzleItem item, Bitmap bitmap) {
        if (item == null || bitmap == null) {
            return;
        }
        // The scale maps the new bitmap's width onto the old unrotated width; the height follows
        // the new bitmap's aspect ratio, centred on the same point.
        float scale = item.bounds.width() / bitmap.getWidth();
        float centerX = item.bounds.centerX();
        float centerY = item.bounds.centerY();
        item.bitmap = bitmap;
        item.matrix.reset();
        item.matrix.postScale(scale, scale);
        item.matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2F, centerY - bitmap.getHeight() * scale / 2F);
        // Rotation is zeroed before updateBounds so that bounds come out unrotated from the reset
        // matrix; rotate then puts the old angle back on both the matrix and the field.
        float rotation = item.rotation;
        item.rotation = 0;
        item.updateBounds();
        item.rotate(rotation);
        invalidate();
    }

    public int getSelectedIndex() {
        return handlingItem == null ? -1 : photos.indexOf(handlingItem);
    }

    public void setBorderSize(int size) {
        borderSize = size;
    }

    public void setCircularSize(float size) {
        circularSize = size;
    }

    public void setShadowBlurRadius(int radius) {
        shadowBlurRadius = radius;
        // A radius of zero or less removes the blur, and onDraw then skips the shadow as well.
        shadowPaint.setMaskFilter(radius > 0 ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) : null);
    }

    public Bitmap getBorderBitmap() {
        return borderBitmap;
    }

    /** The image the borders are filled with; null gives white borders. */
    public void setBorderBitmap(Bitmap bitmap) {
        borderBitmap = bitmap;
        // REPEAT tiling lets a small bitmap cover a border of any size.
        borderPaint.setShader(bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null) {
            return;
        }
        Path clip = new Path();
        for (FreePuzzleItem item : items) {
            if (item.bitmap == null) {
                continue;
            }
            canvas.save();
            // The shadow, border and clip are drawn in the item's rotated frame, around its
            // unrotated bounds.
            canvas.rotate(item.rotation, item.bounds.centerX(), item.bounds.centerY());
            RectF outer = new RectF(item.bounds);
            outer.inset(-borderSize, -borderSize);
            if (shadowBlurRadius > 0) {
                RectF shadow = new RectF(outer);
                // The shadow is pushed down and right by half the blur radius; for example, a
                // radius of 10 moves it 5 px.
                shadow.offset(shadowBlurRadius / 2F, shadowBlurRadius / 2F);
                canvas.drawRoundRect(shadow, circularSize, circularSize, shadowPaint);
            }
            if (borderSize > 0) {
                canvas.drawRoundRect(outer, circularSize, circularSize, borderPaint);
            }
            clip.reset();
            clip.addRoundRect(item.bounds, circularSize, circularSize, Path.Direction.CW);
            // Clipping to the rounded inner rect gives the photo rounded corners and keeps it
            // inside its border.
            canvas.clipPath(clip);
            // The rotation is undone before drawing the bitmap because item.matrix already
            // contains it; the clip set above stays rotated.
            canvas.rotate(-item.rotation, item.bounds.centerX(), item.bounds.centerY());
            canvas.drawBitmap(item.bitmap, item.matrix, bitmapPaint);
            canvas.restore();
            // The selection frame is drawn after restore, so the photo's clip does not cut it; it
            // traces the outer rect, border included.
            if (item.selected) {
                canvas.save();
                canvas.rotate(item.rotation, item.bounds.centerX(), item.bounds.centerY());
                canvas.drawRect(outer, selectedPaint);
                canvas.restore();
            }
        }
    }

    private FreePuzzleItem itemAt(float x, float y) {
        // Walks from the end, so where photos overlap the one drawn on top wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every down chooses the item again, so touching empty space clears the selection.
                previousItem = handlingItem;
                handlingItem = itemAt(x, y);
                for (FreePuzzleItem item : items) {
                    item.setSelected(item == handlingItem);
                }
                if (handlingItem != null) {
                    // Removing and re-adding moves the item to the end of items, so it is drawn on
                    // top and hit first next time.
                    items.remove(handlingItem);
                    items.add(handlingItem);
                }
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the baselines, not a third. Marking the gesture as
                // moved stops the lift from being reported as a tap.
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                    lastAngle = angle(event);
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingItem == null) {
                    return true;
                }
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    float angle = angle(event);
                    // Avoids dividing by a zero span when both fingers start on the same spot.
                    if (lastSpan > 0) {
                        handlingItem.scale(span / lastSpan);
                    }
                    handlingItem.rotate(angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // moved becomes true only past the system touch slop, but the item follows
                    // even smaller moves.
                    if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        moved = true;
                    }
                    handlingItem.translate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger still down, taken from the first two pointers, becomes the drag
                // origin, so the item does not jump when the gesture drops to one finger.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a down and an up on an item with no drag past the slop and no second
                // finger.
                if (handlingItem != null && !moved && onPieceSelectedListener != null) {
                    onPieceSelectedListener.onPieceSelected(handlingItem);
                }
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // Angle in degrees of the line from pointer 0 to pointer 1; its change between moves is
        // the rotation applied.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public void setOnPieceSelectedlistener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }
}
