package gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Stand-in for the GPU renderer behind GPUImage, which the host (Robolectric) lacks: the device
 * reports OpenGL ES 2, and no GL thread is started for the on-screen view. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected void setGLSurfaceView(GLSurfaceView view) {
    }
}
