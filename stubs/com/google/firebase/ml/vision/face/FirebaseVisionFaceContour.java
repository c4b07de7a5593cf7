package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.List;

/** Stand-in for Firebase ML Vision (not served, README): one contour, its points in {@code a}. */
public class FirebaseVisionFaceContour {
    public final List<FirebaseVisionPoint> a;

    FirebaseVisionFaceContour(List<FirebaseVisionPoint> points) {
        this.a = points;
    }
}
