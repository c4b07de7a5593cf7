/*
 * Keeps one PuzzlePiece per layout cell, each holding a photo drawable, its cell's geometry and a
 * matrix from the photo's pixels to view pixels. layoutAreas turns the cell fractions into pixel
 * bounds whenever the size, margins or gaps change, then fit resets each matrix so the photo
 * covers its cell. onDraw clips each photo to its rounded cell and draws it through that matrix.
 * handlingPiece is both the touch target and the selection that the red border and
 * getSelectedIndex report. Cell swaps are not done here; the host is asked for them by a local
 * broadcast.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telvivo.photolib.puzzle.model.PieceGeometry;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid collage: each photo fills its cell of the layout (centre crop), clipped to the cell with
 * rounded corners. A tap selects a cell and tells the listener; a drag moves the photo inside its
 * cell, and a drag that ends on another cell asks the host to swap the two photos.
 */
public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece);
    }

    public List<PuzzlePiece> pieces = new ArrayList<>();
    /**
     * handlingPiece is the piece under the last down (or null), previousPiece is the one before
     * it, and swapPiece is the target of the last drop onto another cell.
     */
    public PuzzlePiece handlingPiece, previousPiece, swapPiece;
    public OnPieceSelectedListener onPieceSelectedListener;

    private PuzzleLayout puzzleLayout;
    private boolean moveLineEnable, needDrawBorder, needDrawOuterBorder, showRedBorder;
    private float extraSize;
    private int lineWidth, outLineWidth, circleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    /**
     * downX/downY are where the gesture began and lastX/lastY where the previous event was. moved
     * records whether the finger ever left the touch slop around the down point.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2F);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setColor(Color.RED);
        selectedPaint.setStrokeWidth(4F);
    }

    public void setPuzzleLayout(PuzzleLayout layout) {
        puzzleLayout = layout;
        if (pieces != null) {
            // Old pieces point at the previous layout's cells, so all of them are dropped and
            // photos must be added again with addPiece.
            pieces.clear();
        }
        handlingPiece = null;
        layoutAreas();
        invalidate();
    }

    public void addPiece(Bitmap bitmap, int index) {
        if (puzzleLayout == null || bitmap == null || index >= puzzleLayout.getAreaCount()) {
            return;
        }
        // At most one piece per cell: an earlier photo for this index is removed before the new
        // one is added, so addPiece also replaces.
        for (int i = pieces.size() - 1; i >= 0; i--) {
            if (pieces.get(i).index == index) {
                pieces.remove(i);
            }
        }
        PuzzlePiece piece = new PuzzlePiece(this, new BitmapDrawable(getResources(), bitmap),
                puzzleLayout.getArea(index), new Matrix(), index);
        pieces.add(piece);
        // fit reads the cell's pixel bounds, so before the first layoutAreas the matrix is left
        // reset. layoutAreas refits every piece once the view has a size.
        fit(piece);
        invalidate();
    }

    public void replaceBitmap(int index, Bitmap bitmap) {
        if (pieces == null || bitmap == null) {
            return;
        }
        for (PuzzlePiece piece : pieces) {
            if (piece.index == index) {
                piece.setDrawable(new BitmapDrawable(getResources(), bitmap));
                fit(piece);
            }
        }
        invalidate();
    }

    public int getSelectedIndex() {
        return handlingPiece == null ? -1 : handlingPiece.index;
    }

    public int indexOf(PuzzlePiece piece) {
        return piece == null ? -1 : piece.index;
    }

    public void rotatePiece(PuzzlePiece piece, float degrees, boolean fill) {
        if (piece == null) {
            return;
        }
        RectF area = piece.pieceGeometry.getAreaBounds();
        piece.matrix.postRotate(degrees, area.centerX(), area.centerY());
        if (fill) {
            RectF mapped = piece.getMappedBounds();
            // When the turned photo's bounding box no longer covers the cell, the photo is
            // enlarged about the cell centre. Example: a photo fitted to 400x200 in a 400x200
            // cell, turned 90 degrees, spans 200x400, so scale = max(400/200, 200/400) = 2. A
            // scale of 1 or less is ignored, so fill never shrinks the photo.
            float scale = Math.max(area.width() / mapped.width(), area.height() / mapped.height());
            if (scale > 1F) {
                piece.matrix.postScale(scale, scale, area.centerX(), area.centerY());
            }
        }
        invalidate();
    }

    public void flipHorizontally(PuzzlePiece piece, boolean redraw) {
        flip(piece, -1F, 1F, redraw);
    }

    public void flipVertically(PuzzlePiece piece, boolean redraw) {
        flip(piece, 1F, -1F, redraw);
    }

    private void flip(PuzzlePiece piece, float sx, float sy, boolean redraw) {
        if (piece == null) {
            return;
        }
        RectF area = piece.pieceGeometry.getAreaBounds();
        piece.matrix.postScale(sx, sy, area.centerX(), area.centerY());
        // flipped only tracks whether the number of flips is odd. Passing redraw false lets a
        // caller apply several changes before one invalidate.
        piece.flipped = !piece.flipped;
        if (redraw) {
            invalidate();
        }
    }

    public void setMoveLineEnable(boolean enable) {
        moveLineEnable = enable;
    }

    public void setNeedDrawBorder(boolean need) {
        needDrawBorder = need;
        invalidate();
    }

    public void setNeedDrawOuterBorder(boolean need) {
        needDrawOuterBorder = need;
        invalidate();
    }

    public void setExtraSize(float size) {
        extraSize = size;
        layoutAreas();
    }

    public void setSelectedBorderColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /** The gap, in pixels, between neighbouring cells. */
    public void setBorderWidthAnHeight(int width) {
        lineWidth = width;
        layoutAreas();
    }

    /** The margin, in pixels, between the cells and the view's edges. */
    public void setOutLineWidth(int width) {
        outLineWidth = width;
        layoutAreas();
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
        invalidate();
    }

    public void setShowRedBorder(boolean show) {
        showRedBorder = show;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutAreas();
    }

    private void layoutAreas() {
        // With no layout, or before the first measure, there is nothing to size. onSizeChanged
        // calls back here later.
        if (puzzleLayout == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The outer margin is outLineWidth plus extraSize on every side. lineWidth is split in
        // half on each side of a shared edge.
        puzzleLayout.layout(getWidth(), getHeight(), outLineWidth + extraSize, lineWidth);
        if (pieces != null) {
            for (PuzzlePiece piece : pieces) {
                fit(piece);
            }
        }
        invalidate();
    }

    /** Scales the photo to cover its cell and centres it there. */
    private void fit(PuzzlePiece piece) {
        RectF area = piece.pieceGeometry.getAreaBounds();
        float w = piece.drawable.getIntrinsicWidth();
        float h = piece.drawable.getIntrinsicHeight();
        piece.matrix.reset();
        // Resetting first means an empty cell, or a drawable with no intrinsic size, is left at
        // the identity rather than with a stale transform.
        if (area.isEmpty() || w <= 0 || h <= 0) {
            return;
        }
        // Cover scale: the larger ratio fills both sides and the rest is clipped. Example: a
        // 600x600 photo in a 300x200 cell gives scale max(0.5, 0.33) = 0.5. That makes a 300x300
        // image, centred so 50 pixels fall outside at the top and 50 at the bottom.
        float scale = Math.max(area.width() / w, area.height() / h);
        piece.matrix.postScale(scale, scale);
        piece.matrix.postTranslate(area.centerX() - w * scale / 2F, area.centerY() - h * scale / 2F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null || pieces == null) {
            return;
        }
        for (PuzzlePiece piece : pieces) {
            RectF area = piece.pieceGeometry.getAreaBounds();
            // save and restore keep each piece's clip and matrix from reaching the next piece or
            // the borders drawn afterwards.
            canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(area, circleRadius, circleRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.concat(piece.matrix);
            // Setting the bounds to the intrinsic size makes the drawable's pixels the space the
            // matrix maps from, the same space fit measured.
            piece.drawable.setBounds(0, 0, piece.drawable.getIntrinsicWidth(), piece.drawable.getIntrinsicHeight());
            piece.drawable.draw(canvas);
            canvas.restore();
            if (needDrawBorder) {
                // Drawn after restore, so the border is neither clipped nor moved by the photo's
                // matrix.
                canvas.drawRoundRect(area, circleRadius, circleRadius, borderPaint);
            }
        }
        if (needDrawOuterBorder) {
            // Inset by one pixel so the 2-pixel stroke, centred on the line, stays inside the
            // view.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
        if (showRedBorder && handlingPiece != null) {
            // Drawn last so the selected cell's outline sits over the neighbouring borders.
            canvas.drawRoundRect(handlingPiece.pieceGeometry.getAreaBounds(), circleRadius, circleRadius, selectedPaint);
        }
    }

    /**
     * Returns the first piece in list order whose containsPoint accepts the point, or null.
     */
    private PuzzlePiece pieceAt(float x, float y) {
        if (pieces != null) {
            for (PuzzlePiece piece : pieces) {
                if (piece.containsPoint(x, y)) {
                    return piece;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                previousPiece = handlingPiece;
                // The new selection is set at once, before the gesture turns out to be a tap or a
                // drag.
                handlingPiece = pieceAt(x, y);
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handlingPiece != null) {
                    if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        moved = true;
                    }
                    // Moves the photo by the step since the previous event. Small moves inside the
                    // slop still shift it.
                    handlingPiece.matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (handlingPiece == null) {
                    return true;
                }
                PuzzlePiece target = pieceAt(x, y);
                // A gesture that never passed the slop counts as a tap and goes to the listener,
                // even if the finger lifted outside the cell.
                if (!moved) {
                    if (onPieceSelectedListener != null) {
                        onPieceSelectedListener.onPieceSelected(handlingPiece);
                    }
                } else if (target != null && target != handlingPiece) {
                    // Dropped on another cell: the photo goes back and the host swaps the two photos.
                    handlingPiece.matrix.postTranslate(downX - lastX, downY - lastY);
                    // Undoing downX - lastX and downY - lastY cancels the whole drag.
                    swapPiece = target;
                    // The extras carry the dragged cell's index and the drop cell's index. A drag
                    // that ends on its own cell or outside every cell leaves the photo where it
                    // was dragged.
                    Intent intent = new Intent("receiver_switch_bitmap");
                    intent.putExtra("switch_bitmap_replace", handlingPiece.index);
                    intent.putExtra("switch_bitmap_will_replace", target.index);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public void setOnPieceSelectedlistener(OnPieceSelectedListener listener) {
        onPieceSelectedListener = listener;
    }
}
