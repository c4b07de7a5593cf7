package com.bramerel.seniorEditor.lightandshadow;

import android.graphics.PointF;
import android.graphics.RectF;

import com.bramerel.seniorEditor.view.GaussSeidelSolver.Point2;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * The curves tool's filter: the RGB, red, green and blue curves of CurveView, given in view
 * pixels inside the curve bounds, as tone curves from 0 to 1.
 */
public class CurveFilter extends GPUImageToneCurveFilter {

    public void updateCurves(List<Point2> rgb, List<Point2> red, List<Point2> green, List<Point2> blue, RectF bounds) {
        if (rgb.size() > 2) setRgbCompositeControlPoints(toCurve(rgb, bounds));
        if (red.size() > 2) setRedControlPoints(toCurve(red, bounds));
        if (green.size() > 2) setGreenControlPoints(toCurve(green, bounds));
        if (blue.size() > 2) setBlueControlPoints(toCurve(blue, bounds));
    }

    public void setCurve(List<Point2> rgb, List<Point2> red, List<Point2> green, List<Point2> blue, RectF bounds) {
        updateCurves(rgb, red, green, blue, bounds);
    }

    /** CurveView's point 0 repeats point 1 and is left out; y grows upwards. */
    private static PointF[] toCurve(List<Point2> points, RectF bounds) {
        PointF[] curve = new PointF[points.size() - 1];
        for (int i = 1; i < points.size(); i++) {
            curve[i - 1] = new PointF((points.get(i).x - bounds.left) / bounds.width(),
                    (bounds.bottom - points.get(i).y) / bounds.height());
        }
        return curve;
    }
}
