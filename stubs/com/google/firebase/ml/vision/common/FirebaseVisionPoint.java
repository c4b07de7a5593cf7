package com.google.firebase.ml.vision.common;

/** Stand-in for Firebase ML Vision (not served, README): a point, x in {@code a}, y in {@code b}. */
public class FirebaseVisionPoint {
    public final Float a;
    public final Float b;

    public FirebaseVisionPoint(float x, float y) {
        this.a = x;
        this.b = y;
    }
}
