/*
 * Represents one image cell of a puzzle layout. It holds the drawable, a matrix that places the
 * drawable in view coordinates, the cell's geometry, and an offscreen mask bitmap with a DST_IN
 * paint for clipping. The position queries map the drawable's intrinsic rectangle through the
 * matrix and compare the result with the cell's edges. release nulls the matrices and the
 * drawable, so the piece must not be used afterwards.
 */
package com.telvivo.photolib.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.base.common.check.LogUtil;
import com.telvivo.photolib.puzzle.model.PieceGeometry;

public final class PuzzlePiece {

	private PuzzleView puzzleView;
	private Rect viewBounds;
	Matrix tempMatrix;
	Canvas maskCanvas;
	Rect drawableBounds;
	PieceGeometry pieceGeometry;
	public Paint fillPaint;
	Paint xferPaint;
	Bitmap maskBitmap;
	Drawable drawable;
	Matrix matrix;
	public final int index;

	private PuzzlePiece(Matrix matrix, PieceGeometry pieceGeometry, int index) {
		this.index = index;
		this.matrix = matrix;
		this.pieceGeometry = pieceGeometry;
		this.tempMatrix = new Matrix();
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		// With DST_IN, drawing keeps the existing destination pixels only where the source has
		// alpha, scaled by that alpha.
		xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	private PuzzlePiece(Drawable drawable, PieceGeometry pieceGeometry, Matrix matrix, int index) {
		this(matrix, pieceGeometry, index);
		this.drawable = drawable;
		// The drawable is dereferenced here, so it must not be null.
		drawableBounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		viewBounds = new Rect();
	}

	public PuzzlePiece(PuzzleView puzzleView, Drawable drawable, PieceGeometry pieceGeometry, Matrix matrix, int index) {
		this(drawable, pieceGeometry, matrix, index);
		this.puzzleView = puzzleView;
	}

	float lastX = 0;
	float lastY = 0;
	float downX = 0;
	float downY = 0;
	boolean flipped = false;
	boolean locked = false;

	// Forces the mask bitmap to be recreated on the next update
	public boolean maskDirty = false;

	int padLeft;
	int padRight;
	int padTop;
	int padBottom;

	/**
	 * Returns early when the width and height are unchanged, so bounds that only moved are not
	 * recorded. A new bitmap is made only when none exists or maskDirty is set. A resize without
	 * maskDirty records the new bounds but keeps the old bitmap. Exceptions and out-of-memory
	 * errors are swallowed, leaving the previous mask in place.
	 */
	public final void updateMask(Rect bounds) {
		try{
			if(viewBounds.width() == bounds.width() && viewBounds.height() == bounds.height()){
				return;
			}
			viewBounds.set(bounds);
			if ((maskBitmap == null || maskDirty) && viewBounds != null && viewBounds.width() > 0 && viewBounds.height() > 0) {
				maskBitmap = Bitmap.createBitmap(viewBounds.width(), viewBounds.height(), Bitmap.Config.ARGB_8888);
				new StringBuilder("setViewBorder: maskwidth --- ").append(maskBitmap.getWidth());
				LogUtil.log();
				new StringBuilder("setViewBorder: maskheight --- ").append(maskBitmap.getHeight());
				LogUtil.log();
				if(maskCanvas == null){
					maskCanvas = new Canvas(maskBitmap);
				}else {
					// Reuses the existing canvas by pointing it at the new bitmap.
					maskCanvas.setBitmap(maskBitmap);
				}
				if(maskDirty){
					maskDirty = false;
				}
			}
		}catch(Exception e){
		}catch(OutOfMemoryError e){
		}
	}

	public final RectF getMappedBounds() {
		final RectF bounds = new RectF();
		// Example: a 200x100 drawable under a matrix that scales by 2 and translates by (10,0)
		// maps to (10,0,410,200).
		matrix.mapRect(bounds, new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
		return bounds;
	}

	public final PointF getMappedCenter() {
		// The halves use integer division before mapping, so an intrinsic width of 201 gives 100
		// rather than 100.5.
		final float src[] = new float[] {
				drawable.getIntrinsicWidth() / 2,
				drawable.getIntrinsicHeight() / 2
		};
		final float dst[] = new float[src.length];
		matrix.mapPoints(dst, src);
		PointF center = new PointF(dst[0], dst[1]);
		return center;
	}

	public final boolean containsPoint(float x, float y) {
		// Tests the cell's area, not where the image is currently drawn.
		return pieceGeometry.getAreaBounds().contains(x, y);
	}

	public final boolean isWithinBounds() {
		// True only when the mapped image covers the cell on all four sides. An image at
		// (0,0,400,300) over a cell at (10,10,390,290) passes, but moving its left edge to 20
		// fails.
		final RectF bounds = getMappedBounds();
		return !(bounds.left > pieceGeometry.getLeft() || bounds.top > pieceGeometry.getTop()
				|| bounds.right < pieceGeometry.getRight() || bounds.bottom < pieceGeometry
				.getBottom());
	}

	public final void setDrawable(Drawable newImage) {
		drawable = newImage;
		drawableBounds = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	public final void setPadding(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	/**
	 * Recycles the drawable's bitmap as well as the mask, so that bitmap must not be shared with
	 * anything still in use.
	 */
	public final void release() {
		if (matrix != null) {
			matrix.reset();
			matrix = null;
		}
		if (tempMatrix != null) {
			tempMatrix.reset();
			tempMatrix = null;
		}
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			drawable = null;
		}
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}
}
