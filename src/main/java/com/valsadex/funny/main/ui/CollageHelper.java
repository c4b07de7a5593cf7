package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.glessential.GLRender;

/** The auto-collage interval: manual, 125 ms, 500 ms or 2 s between shots, in that order. */
final class CollageHelper {
    static final long[] INTERVALS = {0L, 125L, 500L, 2000L};
    final GLRender cameraPreview;
    int collageFlag;

    CollageHelper(GLRender cameraPreview) {
        this.cameraPreview = cameraPreview;
    }

    void advance() {
        collageFlag = (collageFlag + 1) % INTERVALS.length;
    }
}
