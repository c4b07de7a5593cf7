/*
 * Fills the polygon cells of a CollageLayoutModel with photos. It builds one FreePathItem per
 * piece, using the view's full size as the drawing rectangle, and rebuilds them whenever the
 * photos or the size change, but only once the view has a width. onDraw clips each photo to its
 * cell. onTouchEvent picks the cell under the finger and pans its photo during a drag. On release
 * it either reports a tap to the listener or, when the drag ends on another cell, broadcasts both
 * indexes locally so the host can swap the photos.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.CollageLayoutPiece;

import java.util.ArrayList;
import java.util.List;

/**
 * The path collage: the polygon cells of a CollageLayoutModel, each filled with a photo. A tap
 * selects a cell and tells the listener; a drag moves the photo inside its cell, and a drag that
 * ends on another cell asks the host to swap the two photos.
 */
public class FreePathView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(FreePathItem item);
    }

    public List<FreePathItem> items = new ArrayList<>();
    /**
     * handlingItem is the cell under the last touch-down, previousItem the one before it, and
     * swapItem the drop target of the last swap request.
     */
    public FreePathItem handlingItem, previousItem, swapItem;
    public boolean showSelection = true;
    public OnPieceSelectedListener onPieceSelectedListener;

    private CollageLayoutModel layoutModel;
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private float borderMargin;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public FreePathView(Context context) {
        this(context, null);
    }

    public FreePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(4F);
        selectedPaint.setColor(Color.RED);
    }

    public void setCollageLayoutModel(CollageLayoutModel model) {
        layoutModel = model;
    }

    /**
     * The list is copied, so later changes to the caller's list have no effect here.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps.clear();
        this.bitmaps.addAll(bitmaps);
        resetItems();
    }

    public void addBitmap(Bitmap bitmap, int index) {
        // Pads with null slots, e.g. index 3 in a list of one adds slots 1 to 3. Slots 1 and 2
        // stay null, and bitmapFor fills their cells.
        while (bitmaps.size() <= index) {
            bitmaps.add(null);
        }
        bitmaps.set(index, bitmap);
        resetItems();
    }

    /** Builds the cells of the current layout afresh, the photos taken in turn. */
    public void resetItems() {
        items.clear();
        handlingItem = null;
        // Skipped until a layout, photos and a width exist; onSizeChanged calls this again once
        // the view is sized. Every rebuild drops the selection and the user's pans.
        if (layoutModel == null || bitmaps.isEmpty() || getWidth() == 0) {
            return;
        }
        Rect drawRect = new Rect(0, 0, getWidth(), getHeight());
        int i = 0;
        for (CollageLayoutPiece piece : layoutModel.pieces) {
            Bitmap bitmap = bitmapFor(i);
            // Each item gets a single-piece model, so its outline can later be rebuilt from
            // pieces.get(0).
            items.add(new FreePathItem(new CollageLayoutModel(piece), drawRect, borderMargin, bitmap));
            i++;
        }
        invalidate();
    }

    /** The photo for cell i, or the next photo present when its own slot is empty. */
    private Bitmap bitmapFor(int i) {
        for (int k = 0; k < bitmaps.size(); k++) {
            // Wraps round the list. With 3 photos and slot 1 empty, cell 1 takes slot 2. With more
            // cells than photos, cell 3 reuses slot 0.
            Bitmap b = bitmaps.get((i + k) % bitmaps.size());
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetItems();
    }

    public void replaceBitmap(int index, Bitmap bitmap) {
        if (index < 0 || bitmap == null) {
            return;
        }
        if (index < bitmaps.size() || index < items.size()) {
            while (bitmaps.size() <= index) {
                // Slots missing up to index are padded with the photos the cells show now, so a
                // later rebuild keeps them.
                bitmaps.add(items.get(bitmaps.size()).bitmap);
            }
            bitmaps.set(index, bitmap);
        }
        if (items != null && index < items.size()) {
            // setBitmap centres the new photo in its cell again, dropping earlier pans.
            items.get(index).setBitmap(bitmap);
        }
        invalidate();
    }

    public int getSelectedIndex() {
        return handlingItem == null ? -1 : items.indexOf(handlingItem);
    }

    public void setSelectedBorderColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /** The gap, in pixels, that keeps each cell off its neighbours; the photos keep their places. */
    public void setBorderMargin(float margin) {
        borderMargin = margin;
        for (FreePathItem item : items) {
            // Only the outline is rebuilt; bounds and matrix keep the values from when the item
            // was made.
            item.path = item.layoutModel.pieces.get(0).toPath(item.drawRect, margin);
        }
        invalidate();
    }

    public void setCircleRadius(float radius) {
        // Rounds the corners of the selection outline only; the clip paths of the cells stay
        // sharp.
        selectedPaint.setPathEffect(radius > 0 ? new CornerPathEffect(radius) : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items == null) {
            return;
        }
        for (FreePathItem item : items) {
            if (item.bitmap == null) {
                continue;
            }
            canvas.save();
            // The clip keeps the photo, which is scaled to cover the cell's bounding box, inside
            // the polygon.
            canvas.clipPath(item.path);
            canvas.drawBitmap(item.bitmap, item.matrix, bitmapPaint);
            canvas.restore();
            // The outline is drawn right after its own cell, so cells later in the list can paint
            // over it.
            if (showSelection && item == handlingItem) {
                canvas.drawPath(item.path, selectedPaint);
            }
        }
    }

    private FreePathItem itemAt(float x, float y) {
        for (FreePathItem item : items) {
            // Turns the path into a pixel region limited to its bounds for the hit test.
            // Coordinates are truncated to int, and the first matching cell in list order wins.
            Region clip = new Region((int) item.bounds.left, (int) item.bounds.top, (int) item.bounds.right, (int) item.bounds.bottom);
            Region region = new Region();
            region.setPath(item.path, clip);
            if (region.contains((int) x, (int) y)) {
                return item;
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
                // A touch outside every cell leaves no cell selected.
                previousItem = handlingItem;
                handlingItem = itemAt(x, y);
                for (FreePathItem item : items) {
                    item.selected = item == handlingItem;
                }
                showSelection = true;
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingItem != null) {
                    // Once the finger passes the touch slop, the gesture counts as a drag even if
                    // the finger comes back.
                    if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        moved = true;
                    }
                    // Pans by the change since the last event, so the photo follows the finger
                    // from the first move, even inside the slop.
                    handlingItem.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (handlingItem == null) {
                    return true;
                }
                FreePathItem target = itemAt(x, y);
                // A release that never passed the slop is a tap and is reported for the touched
                // cell. A drag released on its own cell or outside every cell keeps its pan.
                if (!moved) {
                    if (onPieceSelectedListener != null) {
                        onPieceSelectedListener.onPieceSelected(handlingItem);
                    }
                } else if (target != null && target != handlingItem) {
                    // Dropped on another cell: the photo goes back and the host swaps the two photos.
                    handlingItem.matrix.postTranslate(downX - lastX, downY - lastY);
                    // The dragged cell's index goes under switch_bitmap_replace and the target's
                    // index under switch_bitmap_will_replace.
                    swapItem = target;
                    Intent intent = new Intent("receiver_switch_bitmap");
                    intent.putExtra("switch_bitmap_replace", items.indexOf(handlingItem));
                    intent.putExtra("switch_bitmap_will_replace", items.indexOf(target));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                invalidate();
                return true;
            default:
                // Other actions, such as cancel, are consumed and do nothing.
                return true;
        }
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }
}
