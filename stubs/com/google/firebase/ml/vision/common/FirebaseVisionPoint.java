package com.google.firebase.ml.vision.common;

/** Stand-in for Firebase ML Vision (not served, README): a point. */
public class FirebaseVisionPoint {
    public final Float x;
    public final Float y;

    public FirebaseVisionPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
