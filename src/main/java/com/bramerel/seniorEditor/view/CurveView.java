/*
 * Lets the user edit a tone curve for one of four point lists (all channels, red, green, blue) by
 * touch. It draws the curve as a chain of cubic Bezier segments over a quartered square grid.
 * After each touch step it pushes all four lists to a CurveFilter so the GPUImageView re-renders.
 * A touch picks a point within 40 px, inserts a new one between neighbours, or grabs one of two
 * handle bars that move the selected point on one axis. Every point change goes through
 * updateCurve, which solves a tridiagonal system by Gauss-Seidel for knot positions and derives
 * the control points kept in controlPairs. Entry 0 of the active list is never drawn or grabbed,
 * and setCurveFilter and setGpuImageView must be called before the first touch.
 */
package com.bramerel.seniorEditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bramerel.seniorEditor.R;
import com.bramerel.seniorEditor.lightandshadow.CurveFilter;
import com.bramerel.seniorEditor.view.GaussSeidelSolver.Point2;
import com.bramerel.seniorEditor.view.GaussSeidelSolver.PointPair;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CurveView extends View {

    private Paint pointPaint;
    /**
     * Drawn ring radius in px; hit testing in onTouchEvent uses a wider 40 px radius.
     */
    private final float grabPointOuterRadius = 20;
    private final float grabPointInnerRadius = 15;
    /**
     * Receives all four lists plus curveBounds after every ACTION_DOWN and ACTION_MOVE, so it must
     * be set before the first touch.
     */
    private CurveFilter curveFilter;
    private Paint handlePaint;
    private Bitmap barHorizontalBitmap;
    private Bitmap barVerticalBitmap;
    /**
     * Handle bar positions, placed when a point is picked or inserted and then offset by the same
     * clamped deltas as the point so they follow it.
     */
    private RectF barHorizontalRect;
    private RectF barVerticalRect;
    private GPUImageView gpuImageView;
    /**
     * Hold view-pixel coordinates within curveBounds; activePoints refers to one of these lists,
     * so edits through it change that list in place.
     */
    public ArrayList<Point2> rgbPoints;
    public ArrayList<Point2> redPoints;
    public ArrayList<Point2> greenPoints;
    public ArrayList<Point2> bluePoints;
    /**
     * Square grid area set in onLayout; touches inside it edit points, and touches outside it may
     * hit the handle bars.
     */
    public RectF curveBounds;
    /**
     * Used for the curve, the point rings and the selected dot; chosen by setCurrentMode.
     */
    public int currentColor;
    // points of the channel currently being edited
    public ArrayList<Point2> activePoints;
    /**
     * One knot per active point; the first and last are copied from the end points, and the
     * interior ones come from the solve.
     */
    Point2[] knots;
    // pre-allocated matrix for Gauss-Seidel algorithm
    float[][] matrix;
    /**
     * One PointPair per active point at the same index: points[0] is the first control of the
     * segment leaving that point, and points[1] is the second control of the segment arriving at
     * it. Inserts and removals change both lists at the same index.
     */
    private ArrayList<PointPair> controlPairs;
    private Paint curvePaint;
    private Paint gridPaint;
    private Path curvePath;
    private float gridSize;
    /**
     * Point being moved; during MOVE its translated value is written back into activePoints at
     * selectedIndexDrag.
     */
    private Point2 dragPoint;
    /**
     * isDragging moves on both axes, while isDraggingX and isDraggingY come from the bars and move
     * on one axis; all three reset on UP or CANCEL.
     */
    private boolean isDragging = false;
    private boolean isDraggingX = false;
    private boolean isDraggingY = false;
    /**
     * Index into activePoints of the selected point, or -1 for none; it survives finger lift so
     * the bars stay drawn and grabbable.
     */
    private int selectedIndexDrag = -1;
    /**
     * Right-hand-side inputs for the solve, one per interior point; entry k stands for point k+1.
     */
    private Point2[] knotInputs;
    // pre-allocated vectors for Gauss-Seidel algorithm
    float[] rhs;
    /**
     * rhs and result hold size-minus-2 floats from buildKnots and are reused for both the x and y
     * solves.
     */
    float[] result;

    public CurveView(Context context) {
        super(context);
        init();
    }

    public CurveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        curvePaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(5);
        curvePaint.setColor(Color.WHITE); // Default color

        // Initialize grid lines paint
        gridPaint = new Paint();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(Color.WHITE);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(10.0f);
        pointPaint.setColor(Color.BLACK);

        // Initialize lists
        rgbPoints = new ArrayList<Point2>();
        redPoints = new ArrayList<Point2>();
        greenPoints = new ArrayList<Point2>();
        bluePoints = new ArrayList<Point2>();

        activePoints = new ArrayList<Point2>();
        controlPairs = new ArrayList<PointPair>();

        curvePath = new Path();
        curveBounds = new RectF();

        barHorizontalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curve_bar_h);
        barVerticalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.curve_bar_v);
        barHorizontalRect = new RectF();
        barVerticalRect = new RectF();
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setDither(true);
        handlePaint.setFilterBitmap(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // horizontal margin around the square grid
        float temp = 120f;
        // Example: left 0, right 1080, top 0, bottom 1400 give gridSize 840 and curveBounds (120,
        // 280, 960, 1120), a square centred vertically.
        float leftM = left + temp;
        float rightM = right - temp;

        gridSize = rightM - leftM;
        float topM = top + ((bottom - top) - gridSize) / 2;
        float bottomM = topM + gridSize;

        curveBounds.set(leftM, topM, rightM, bottomM);
    }

    /**
     * Appends four entries per call, with p0 repeated before p1 and p2.
     */
    public static void addSegment(List<Point2> points, Point2 p0, Point2 p1,
                                  Point2 p2) {
        points.add(p0);
        points.add(p0);
        points.add(p1);
        points.add(p2);
    }

    /**
     * DOWN selects, inserts or grabs a bar, and MOVE applies clamped deltas, merges close points
     * and updates the curve; both then push the lists to the filter and redraw. It returns false
     * only when the bar lookup throws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float dragDistance = 40f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                if (curveBounds.contains(x, y)) {

                    // Checking if we are on top of a Grab Point

                    int numPoints = activePoints.size();
                    // Starts at 1 so entry 0 can't be grabbed, and takes the first point whose
                    // centre is within 40 px.
                    for (int i = 1; i < numPoints; ++i) {
                        final float gx = activePoints.get(i).x;
                        final float gy = activePoints.get(i).y;
                        final float distance = (float) Math.sqrt(Math.pow(x - gx, 2) + Math.pow(y - gy, 2));
                        if (dragDistance >= distance) {
                            isDragging = true;
                            selectedIndexDrag = i;
                            // dragPoint is a new Point2 built from the hit entry; it replaces that
                            // entry on the first MOVE.
                            dragPoint = new Point2(activePoints.get(i));
                            break;
                        }
                    }

                    // If not dragging and under threshold
                    if (numPoints <= 12 && !isDragging) {
                        // Adding a new point
                        dragPoint = new Point2(x, y);
                        // Inserts only between two visible points, at the first i where point i-1
                        // is at or left of x and point i at or right of it; a touch left of point
                        // 1 or right of the last point adds nothing. Insertion needs at most 12
                        // entries, and the new pair's controls start at the touch point until
                        // updateCurve overwrites them.
                        for (int i = 2; i < numPoints; ++i) {
                            if (activePoints.get(i - 1).x <= x && x <= activePoints.get(i).x) {
                                // dragPoint itself goes into the list, so MOVE translates the
                                // inserted entry directly.
                                activePoints.add(i, dragPoint);
                                controlPairs.add(i, new PointPair(new Point2(dragPoint), new Point2(dragPoint)));
                                updateCurve(true);
                                updateCurve(true);
                                isDragging = true;
                                selectedIndexDrag = i;
                                break;
                            }
                        }
                    }
                    if (isDragging) {
                        // Example: a touch at x 500 with curveBounds.bottom 1120 sets the
                        // horizontal bar to (480, 1160, 520, 1220), centred on the touch; the
                        // vertical bar sits 40 to 100 px right of the grid at the touch y.
                        barHorizontalRect.set(x + (-20f), curveBounds.bottom + 40f, x + 20f, curveBounds.bottom + 100f);
                        barVerticalRect.set(curveBounds.right + 40f, y + (-20f), curveBounds.right + 100f, y + 20f);
                    }
                } else {
                    try {
                        // The hit areas widen the bars: 20 px on each side and below for the
                        // horizontal bar, and 20 px right plus 30 px above and below for the
                        // vertical one. Here dragPoint is the list entry itself.
                        if (x >= barHorizontalRect.left - 20f && x <= barHorizontalRect.right + 20f && y >= barHorizontalRect.top && y <= barHorizontalRect.bottom + 20f) {
                            dragPoint = activePoints.get(selectedIndexDrag);
                            isDraggingX = true;
                        } else if (x >= barVerticalRect.left && x < barVerticalRect.right + 20f && y >= barVerticalRect.top - 30f && y < barVerticalRect.bottom + 30f) {
                            dragPoint = activePoints.get(selectedIndexDrag);
                            isDraggingY = true;
                        }
                    } catch (Exception e) {
                        // Reached when get throws, for example with selectedIndexDrag at -1
                        // because nothing has been picked; the gesture is then not consumed.
                        return false;
                    }
                }

                // Apply curves filter
                curveFilter.updateCurves(rgbPoints, redPoints, greenPoints, bluePoints, curveBounds);
                // Runs on every DOWN, even one that hit nothing.
                gpuImageView.requestRender();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Clamp x delta
                    float dX = clampX(x, activePoints);
                    // Each delta is the finger position minus the current point position, so the
                    // point snaps under the finger within its clamp range; the bars get the same
                    // deltas and stay aligned.
                    float dY = clampY(y);
                    dragPoint.translate(dX, dY);
                    barHorizontalRect.offset(dX, 0);
                    barVerticalRect.offset(0, dY);
                    activePoints.set(selectedIndexDrag, dragPoint);
                    // false patches only the knot input for this index instead of rebuilding the
                    // matrix.
                    updateCurve(false);
                    boolean needRemove = false;
                    // Merging needs more than 4 entries, so at least 4 remain. A point at index 1
                    // or the last index removes its inner neighbour instead of itself, keeping the
                    // outer points; any other point is removed when within 20 px in x of a
                    // neighbour. Example: neighbours at 100 and 300 and a drag to 115, which is
                    // under 120, delete the dragged point.
                    if (activePoints.size() > 4) {
                        if (selectedIndexDrag == 1) {
                            if (activePoints.get(selectedIndexDrag).x > activePoints.get(selectedIndexDrag + 1).x - 20) {
                                needRemove = true;
                                removePoint(selectedIndexDrag + 1);
                            }
                        } else if (selectedIndexDrag == activePoints.size() - 1) {
                            if (activePoints.get(selectedIndexDrag).x < activePoints.get(selectedIndexDrag - 1).x + 20) {
                                needRemove = true;
                                removePoint(selectedIndexDrag - 1);
                            }
                        } else if (activePoints.get(selectedIndexDrag).x < activePoints.get(selectedIndexDrag - 1).x + 20
                                || activePoints.get(selectedIndexDrag).x > activePoints.get(selectedIndexDrag + 1).x - 20) {
                            needRemove = true;
                            removePoint(selectedIndexDrag);
                        }
                    }
                    if (needRemove) {
                        // Dropping the selection stops further MOVE steps, and the full update
                        // resizes the solve for the shorter list.
                        selectedIndexDrag = -1;
                        isDragging = false;
                        updateCurve(true);
                    }
                } else if (isDraggingX) {
                    // A bar drag moves the point along one axis only, with the same clamping as a
                    // free drag.
                    float dX = clampX(x, activePoints);
                    dragPoint.translate(dX, 0);
                    barHorizontalRect.offset(dX, 0);
                    activePoints.set(selectedIndexDrag, dragPoint);
                    updateCurve(false);
                } else if (isDraggingY) {
                    float dY = clampY(y);
                    dragPoint.translate(0, dY);
                    barVerticalRect.offset(0, dY);
                    activePoints.set(selectedIndexDrag, dragPoint);
                    updateCurve(false);
                }
                // Apply curves filter
                curveFilter.updateCurves(rgbPoints, redPoints, greenPoints, bluePoints, curveBounds);
                gpuImageView.requestRender();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // selectedIndexDrag is kept, so the point stays highlighted and its bars stay
                // grabbable.
                isDragging = false;
                isDraggingX = false;
                isDraggingY = false;
                break;
        }

        return true;
    }

    /**
     * Keeps x at least 7.5 px from each neighbour; point 1 may reach curveBounds.left and the last
     * point curveBounds.right. Example: neighbours at 100 and 300, point at 200 and finger at 310
     * give a raw delta of 110, clamped to 92.5, so x lands at 292.5. If a lookup throws, the
     * unclamped delta is returned.
     */
    private float clampX(float x, ArrayList<Point2> pointers2) {
        try {
            float dX = x - dragPoint.x;
            if (selectedIndexDrag == 1) {
                dX = clampDelta(dX,
                        pointers2.get(selectedIndexDrag).x,
                        curveBounds.left,
                        pointers2.get(selectedIndexDrag + 1).x - 7.5f);
            } else if (selectedIndexDrag == pointers2.size() - 1) {
                dX = clampDelta(dX,
                        pointers2.get(selectedIndexDrag).x,
                        pointers2.get(selectedIndexDrag - 1).x + 7.5f,
                        curveBounds.right);
            } else {
                dX = clampDelta(dX,
                        pointers2.get(selectedIndexDrag).x,
                        pointers2.get(selectedIndexDrag - 1).x + 7.5f,
                        pointers2.get(selectedIndexDrag + 1).x - 7.5f);
            }
            return dX;
        } catch (Exception e) {
            return x - dragPoint.x;
        }
    }

    /**
     * Vertical motion is limited only by the grid edges, with no neighbour limits.
     */
    private float clampY(float y) {
        float dY = y - dragPoint.y;
        dY = clampDelta(dY,
                dragPoint.y,
                curveBounds.top,
                curveBounds.bottom);
        return dY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int numPoints = rgbPoints.size() - 1;
        // Lines split the square into quarters; for example, gridSize 840 puts them 210, 420 and
        // 630 px in from each edge.
        float part = gridSize / 4;

        // Draw grid lines
        // Horizontal
        canvas.drawLine(curveBounds.left, curveBounds.top + part, curveBounds.right, curveBounds.top + part, gridPaint);
        canvas.drawLine(curveBounds.left, curveBounds.centerY(), curveBounds.right, curveBounds.centerY(), gridPaint);
        canvas.drawLine(curveBounds.left, curveBounds.top + part * 3, curveBounds.right, curveBounds.top + part * 3, gridPaint);
        // Vertical
        canvas.drawLine(curveBounds.left + part, curveBounds.top, curveBounds.left + part, curveBounds.bottom, gridPaint);
        canvas.drawLine(curveBounds.centerX(), curveBounds.top, curveBounds.centerX(), curveBounds.bottom, gridPaint);
        canvas.drawLine(curveBounds.left + part * 3, curveBounds.top, curveBounds.left + part * 3, curveBounds.bottom, gridPaint);
        // The outline is drawn in white before the colour switches to currentColor for the clipped
        // curve.
        curvePaint.setColor(Color.WHITE);

        canvas.drawRect(curveBounds, curvePaint);

        // Draw curve + end lines
        canvas.save();
        // Clipping keeps Bezier overshoot and the end lines inside the grid.
        canvas.clipRect(curveBounds);
        curvePaint.setColor(currentColor);// Set curve color
        Paint paint = curvePaint;
        Path path = curvePath;
        List<Point2> points = activePoints;
        path.reset();
        int pSize = points.size() - 1;
        // i advances inside the body: each pass draws point i to point i+1 with pair i's first
        // control and pair i+1's second control. The cubic Bezier is sampled at t steps of 0.01
        // into line pieces.
        for (int i = 1; i < pSize; ) {
            Point2 p0 = points.get(i);
            Point2 p1 = controlPairs.get(i++).points[0];
            Point2 p2 = controlPairs.get(i).points[1];
            Point2 p3 = points.get(i);
            path.moveTo(p0.x, p0.y);
            for (float t = 0; t < 1; t += 0.01f) {
                float x = (1 - t) * (1 - t) * (1 - t) * p0.x + 3 * (1 - t) * (1 - t) * t * p1.x + 3 * (1 - t) * t * t * p2.x + t * t * t * p3.x;
                float y = (1 - t) * (1 - t) * (1 - t) * p0.y + 3 * (1 - t) * (1 - t) * t * p1.y + 3 * (1 - t) * t * t * p2.y + t * t * t * p3.y;
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);

        // Extend the curve to the edges of the grid
        if (pSize > 0) {
            // Flat lines run from the left edge to point 1 and from the last point to the right
            // edge, at those points' heights.
            canvas.drawLine(curveBounds.left, points.get(1).y, points.get(1).x, points.get(1).y, curvePaint);
            canvas.drawLine(points.get(pSize).x, points.get(pSize).y, curveBounds.right, points.get(pSize).y, curvePaint);
        }

        canvas.restore();

        // Draw grab points
        List<Point2> points2 = activePoints;
        Paint paint1 = pointPaint;
        int size = points2.size();
        // Each point gets a coloured ring of radius 20 over a black centre of 15, and the selected
        // point also gets a coloured dot of radius 10.
        for (int i = 1; i < size; ++i) {

            paint1.setColor(currentColor);
            canvas.drawCircle(points2.get(i).x, points2.get(i).y, grabPointOuterRadius, paint1);

            paint1.setColor(Color.BLACK);
            canvas.drawCircle(points2.get(i).x, points2.get(i).y, grabPointInnerRadius, paint1);

            if (i == selectedIndexDrag) {
                paint1.setColor(currentColor); // color
                canvas.drawCircle(points2.get(i).x, points2.get(i).y, grabPointInnerRadius - 5, paint1);
            }
        }

        // Bars are drawn whenever a point is selected, at the positions last set or offset in
        // onTouchEvent.
        if (selectedIndexDrag >= 0) {
            canvas.drawBitmap(barVerticalBitmap, null, barVerticalRect, handlePaint);
            canvas.drawBitmap(barHorizontalBitmap, null, barHorizontalRect, handlePaint);
        }

    }

    /**
     * Appends to the end with a pair whose controls start at the point, then rebuilds; segments
     * follow list order, as the touch insert and clamp logic expect.
     */
    public final void addPoint(Point2 point) {
        activePoints.add(point);
        controlPairs.add(new PointPair(new Point2(point), new Point2(point)));
        updateCurve(true);
    }

    /**
     * Removes the same index from both lists so the pairs stay aligned; the parameter shadows the
     * field, which is left unchanged.
     */
    private void removePoint(int selectedIndexDrag) {
        activePoints.remove(selectedIndexDrag);
        controlPairs.remove(selectedIndexDrag);
    }

    private void updateCurve(boolean haveChange) {
        // With haveChange true it rebuilds the matrix, inputs and knots for the current size. With
        // false it patches only the input for the selected point, and it does nothing when no
        // point is selected. With fewer than 3 points it returns early, leaving the controls as
        // they were.
        int numPoints = activePoints.size();

        if (activePoints.size() < 3) {
            return;
        }

        // Update Gauss-Seidel inputs that will be used to generate outputs
        boolean numPointsChanged = haveChange;
        if (numPointsChanged) {
            // buildKnots allocates the rhs and result arrays used below, and allocateKnots must
            // run before the end knots are written.
            allocateMatrix(numPoints);
            buildKnots(numPoints);
            allocateKnots(numPoints);
        } else if (selectedIndexDrag < 0) {
            return;
        } else {
            updateKnots(selectedIndexDrag);
        }

        // Generates x-coordinates for the knots
        knots[0].x = activePoints.get(0).x;
        // The end knots are pinned to the end points, so only the n-2 interior knots are unknowns.
        knots[0].y = activePoints.get(0).y;
        knots[numPoints - 1].x = activePoints.get(numPoints - 1).x;
        knots[numPoints - 1].y = activePoints.get(numPoints - 1).y;
        for (int x = 0; x < numPoints - 2; x++) {
            // x and y are solved separately with the same matrix, and result is zeroed as the
            // starting guess each time.
            rhs[x] = knotInputs[x].x;
            result[x] = 0.0f;
        }
        GaussSeidelSolver.solveGaussSeidel(matrix, result, rhs);
        for (int x = 0; x < numPoints - 2; x++){
            // result[x] goes to knots[x+1] because knots[0] is the fixed end.
            knots[x+1].x = result[x];
        }

        // Generates y-coordinates for the knots
        for (int x = 0; x < numPoints - 2; x++) {
            rhs[x] = knotInputs[x].y;
            result[x] = 0.0f;
        }
        GaussSeidelSolver.solveGaussSeidel(matrix, result, rhs);
        for (int x = 0; x < numPoints - 2; x++){
            knots[x+1].y = result[x];
        }

        // Using knot positions to update the control point positions
        for (int i = 1; i < numPoints; ++i) {
            Point2 prev = knots[i - 1];
            Point2 current = knots[i];

            Point2 p0 = controlPairs.get(i - 1).points[0];
            p0.x = (prev.x * (2f / 3f) + current.x * (1f / 3f));
            p0.y = (prev.y * (2f / 3f) + current.y * (1f / 3f));

            Point2 p1 = controlPairs.get(i).points[1];
            p1.x = (prev.x * (1f / 3f) + current.x * (2f / 3f));
            p1.y = (prev.y * (1f / 3f) + current.y * (2f / 3f));
        }
    }

    /**
     * Tridiagonal, with 4 on the diagonal and 1 beside it, and one row per interior point.
     * Example: 5 points give [[4,1,0],[1,4,1],[0,1,4]].
     */
    private void allocateMatrix(int mSize) {
        int size = mSize - 2;
        matrix = new float[size][size];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < size; ++j) {
                if (i == j) {
                    matrix[i][j] = 4.0f;
                } else if (j == i - 1 || j == i + 1) {
                    matrix[i][j] = 1.0f;
                }
            }
        }
    }

    /**
     * The first and last entries also subtract the neighbouring end point. With 3 points the
     * single entry is written twice and keeps the version that subtracts the last point.
     */
    private void buildKnots(int mSize) {
        int size = mSize - 2;
        knotInputs = new Point2[size];
        rhs = new float[size];
        result = new float[size];

        knotInputs[0] = new Point2(activePoints.get(1));
        knotInputs[0].scale();
        knotInputs[0].subtract(activePoints.get(0));
        for (int i = 1; i < size - 1; ++i) {
            knotInputs[i] = new Point2(activePoints.get(i + 1));
            knotInputs[i].scale();
        }
        // get(size) is the second-to-last point, since size is mSize minus 2.
        knotInputs[size - 1] = new Point2(activePoints.get(size));
        knotInputs[size - 1].scale();
        knotInputs[size - 1].subtract(activePoints.get(mSize - 1));
    }

    private void allocateKnots(int size) {
        knots = new Point2[size];
        for (int i = 0; i < size; ++i) {
            knots[i] = new Point2();
        }
    }

    /**
     * Recomputes only the entry affected by moving index, using buildKnots's mapping; an end point
     * changes only the entry it is subtracted from. The arrays must already be sized for the
     * current list.
     */
    private void updateKnots(int index) {
        int size = activePoints.size();
        if (index == 0 || index == 1) {
            knotInputs[0] = new Point2(activePoints.get(1));
            knotInputs[0].scale();
            knotInputs[0].subtract(activePoints.get(0));
        } else if (index == size - 1 || index == size - 2) {
            knotInputs[size - 3] = new Point2(activePoints.get(size - 2));
            knotInputs[size - 3].scale();
            knotInputs[size - 3].subtract(activePoints.get(size - 1));
        } else {
            knotInputs[index - 1] = new Point2(activePoints.get(index));
            knotInputs[index - 1].scale();
        }
    }

    public void setCurveFilter(CurveFilter curveFilter) {
        this.curveFilter = curveFilter;
    }

    /**
     * Returns a delta that keeps value + dX within [min, max], or 0 when value is already at or
     * beyond the bound in the direction of travel. Example: value 50, min 40 and dX -20 give 30,
     * so dX becomes -10 and lands on 40.
     */
    private static float clampDelta(float dX, float value, float min, float max) {
        float nValue = value + dX;
        if (nValue < min) {
            if (value > min) {
                dX = min - value;
            } else {
                dX = 0;
            }
        } else if (nValue > max) {
            if (value < max) {
                dX = max - value;
            } else {
                dX = 0;
            }
        }
        return dX;
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    /**
     * Modes 0 to 3 choose the all-channel, red, green or blue list and its colour, and any other
     * value keeps both; the rebuild resizes the solve for the new list.
     */
    public void setCurrentMode(int currentMode) {
        switch (currentMode) {
            case 0:
                this.currentColor = Color.WHITE;
                activePoints = rgbPoints;
                break;
            case 1:
                this.currentColor = Color.RED;
                activePoints = redPoints;
                break;
            case 2:
                this.currentColor = Color.GREEN;
                activePoints = greenPoints;
                break;
            case 3:
                this.currentColor = Color.BLUE;
                activePoints = bluePoints;
                break;
        }
        updateCurve(true);
        invalidate();
    }

    /**
     * Empties every list and drops the selection; the drag flags and the solve arrays are not
     * reset, and no redraw is requested.
     */
    public final void clear() {
        rgbPoints.clear();
        redPoints.clear();
        greenPoints.clear();
        bluePoints.clear();
        activePoints.clear();
        controlPairs.clear();
        selectedIndexDrag = -1;
    }
}
