package com.bramerel.adjustbody;

/**
 * Told by PhotoSurfaceView where the overlays start once the picture's place in the view is known
 * (view coordinates).
 */
public interface LineLimitInterface {
    void showLineWhenResetEnLarge(float centerX, float centerY, float radius);

    void showLineWhenResetEnLargeCheast(float centerX, float centerY, float radius);

    void showLineWhenResetStretch(float left, float top, float right, float bottom);
}
