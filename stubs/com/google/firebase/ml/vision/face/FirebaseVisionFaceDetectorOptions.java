package com.google.firebase.ml.vision.face;

/** Stand-in for Firebase ML Vision (not served, README): detector options, kept but unused. */
public class FirebaseVisionFaceDetectorOptions {
    public static class Builder {
        public int a;
        public int b;

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions();
        }
    }
}
