package com.telvivo.photolib.FreePath.model;

import android.graphics.Path;
import android.graphics.Rect;

import com.telvivo.photolib.FreePath.tools.PathPoint;

import java.util.ArrayList;
import java.util.List;

/** One cell of a path layout: a polygon whose corners are fractions (x, y) of the layout. */
public class CollageLayoutPiece {
    public final float[] points;

    public CollageLayoutPiece(float[] points) {
        this.points = points;
    }

    /** The cell's centre in a layout drawn into rect. */
    public PathPoint toPoint(Rect rect) {
        List<PathPoint> corners = corners(rect, 0);
        float x = 0, y = 0;
        for (PathPoint corner : corners) {
            x += corner.x;
            y += corner.y;
        }
        return new PathPoint(x / corners.size(), y / corners.size());
    }

    /** The corners in rect, each moved margin pixels toward the centre. */
    public List<PathPoint> corners(Rect rect, float margin) {
        List<PathPoint> corners = new ArrayList<>();
        float cx = 0, cy = 0;
        for (int i = 0; i < points.length; i += 2) {
            PathPoint p = new PathPoint(rect.left + points[i] * rect.width(), rect.top + points[i + 1] * rect.height());
            corners.add(p);
            cx += p.x;
            cy += p.y;
        }
        cx /= corners.size();
        cy /= corners.size();
        for (PathPoint p : corners) {
            float d = (float) Math.hypot(cx - p.x, cy - p.y);
            if (d > margin && margin > 0) {
                p.x += (cx - p.x) * margin / d;
                p.y += (cy - p.y) * margin / d;
            }
        }
        return corners;
    }

    public Path toPath(Rect rect, float margin) {
        Path path = new Path();
        List<PathPoint> corners = corners(rect, margin);
        path.moveTo(corners.get(0).x, corners.get(0).y);
        for (int i = 1; i < corners.size(); i++) {
            path.lineTo(corners.get(i).x, corners.get(i).y);
        }
        path.close();
        return path;
    }
}
