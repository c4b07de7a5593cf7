package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Firebase ML Vision face detector (an ML service no registry serves, README).
 * It finds no face: it reports one, whose 131 contour points, in the service's documented order
 * (face oval 36 from the top, clockwise; left eyebrow top and bottom, right eyebrow top and
 * bottom, 5 each, every brow from its outer end in; left and right eye 16 each, from the corner
 * on the picture's left, over the top; lips 11 + 9 + 9 + 9; nose bridge 2; nose bottom 3), are a
 * fixed template of a face filling the middle of the image, scaled to its size.
 */
public class FirebaseVisionFaceDetector implements Closeable {

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        if (image == null || image.bitmap == null) {
            return new Task<>(null, new IllegalArgumentException("no image"));
        }
        float w = image.bitmap.getWidth();
        float h = image.bitmap.getHeight();
        List<FirebaseVisionPoint> points = new ArrayList<>();
        ellipse(points, 36, 0.5f, 0.5f, 0.3f, 0.38f, -90, w, h);          // face oval from the top
        line(points, 0.30f, 0.34f, 0.45f, 0.32f, w, h);                   // left eyebrow top
        line(points, 0.30f, 0.36f, 0.45f, 0.34f, w, h);                   // left eyebrow bottom
        line(points, 0.70f, 0.34f, 0.55f, 0.32f, w, h);                   // right eyebrow top
        line(points, 0.70f, 0.36f, 0.55f, 0.34f, w, h);                   // right eyebrow bottom
        ellipse(points, 16, 0.38f, 0.42f, 0.06f, 0.025f, 180, w, h);      // left eye from its outer corner
        ellipse(points, 16, 0.62f, 0.42f, 0.06f, 0.025f, 180, w, h);      // right eye
        arc(points, 11, 0.5f, 0.66f, 0.1f, 0.03f, 180, 360, w, h);         // upper lip top
        arc(points, 9, 0.5f, 0.67f, 0.09f, 0.01f, 180, 360, w, h);         // upper lip bottom
        arc(points, 9, 0.5f, 0.67f, 0.09f, 0.01f, 180, 0, w, h);           // lower lip top
        arc(points, 9, 0.5f, 0.67f, 0.1f, 0.04f, 180, 0, w, h);            // lower lip bottom
        line(points, 0.5f, 0.42f, 0.5f, 0.52f, 2, w, h);                  // nose bridge
        line(points, 0.46f, 0.56f, 0.54f, 0.56f, 3, w, h);                // nose bottom
        return new Task<>(Collections.singletonList(new FirebaseVisionFace(points)), null);
    }

    private static void line(List<FirebaseVisionPoint> out, float x0, float y0, float x1, float y1, float w, float h) {
        line(out, x0, y0, x1, y1, 5, w, h);
    }

    private static void line(List<FirebaseVisionPoint> out, float x0, float y0, float x1, float y1, int n, float w, float h) {
        for (int i = 0; i < n; i++) {
            float t = i / (float) (n - 1);
            out.add(new FirebaseVisionPoint((x0 + (x1 - x0) * t) * w, (y0 + (y1 - y0) * t) * h));
        }
    }

    /** n points round an ellipse, clockwise on screen from the given start angle. */
    private static void ellipse(List<FirebaseVisionPoint> out, int n, float cx, float cy, float rx, float ry, float start, float w, float h) {
        for (int i = 0; i < n; i++) {
            double angle = Math.toRadians(start + 360.0 * i / n);
            out.add(new FirebaseVisionPoint((float) (cx + rx * Math.cos(angle)) * w, (float) (cy + ry * Math.sin(angle)) * h));
        }
    }

    /** n points along an arc of an ellipse, from one angle to another, ends included. */
    private static void arc(List<FirebaseVisionPoint> out, int n, float cx, float cy, float rx, float ry, float from, float to, float w, float h) {
        for (int i = 0; i < n; i++) {
            double angle = Math.toRadians(from + (to - from) * i / (n - 1));
            out.add(new FirebaseVisionPoint((float) (cx + rx * Math.cos(angle)) * w, (float) (cy + ry * Math.sin(angle)) * h));
        }
    }

    @Override
    public void close() throws IOException {
    }
}
