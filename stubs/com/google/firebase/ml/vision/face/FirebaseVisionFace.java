package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.List;

/** Stand-in for Firebase ML Vision (not served, README): a face; {@code getContour(1)} is all its contour points. */
public class FirebaseVisionFace {
    private final List<FirebaseVisionPoint> points;

    FirebaseVisionFace(List<FirebaseVisionPoint> points) {
        this.points = points;
    }

    public FirebaseVisionFaceContour getContour(int contourType) {
        return new FirebaseVisionFaceContour(points);
    }
}
