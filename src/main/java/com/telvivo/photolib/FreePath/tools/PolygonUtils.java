/*
 * Averages a list of points; an empty list divides by 1 and gives (0, 0) instead of NaN.
 */
package com.telvivo.photolib.FreePath.tools;

import java.util.List;

public final class PolygonUtils {

    /** The mean of the points. */
    public static PathPoint center(List<PathPoint> points) {
        float x = 0, y = 0;
        for (PathPoint point : points) {
            x += point.x;
            y += point.y;
        }
        int n = Math.max(points.size(), 1);
        return new PathPoint(x / n, y / n);
    }
}
