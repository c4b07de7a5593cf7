package com.bramerel.adjustbody;

import android.graphics.Matrix;

/**
 * Told by PhotoSurfaceView where the overlays start once the picture's place in the view is known
 * (view coordinates).
 */
public interface LineLimitInterface {
    void showLineWhenResetEnLarge(float centerX, float centerY, float radius);

    void showLineWhenResetEnLargeCheast(float centerX, float centerY, float radius);

    void showLineWhenResetStretch(float left, float top, float right, float bottom);

    /** The picture moved in the view (a resize); change maps old view coordinates to new ones. */
    void onPictureMoved(Matrix change);
}
