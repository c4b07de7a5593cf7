package gl;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

/**
 * Stand-in for GPUImage's off-screen GL buffer, which the host (Robolectric) lacks: the render
 * hands back the image its renderer was given, at the buffer's size.
 */
@Implements(PixelBuffer.class)
public class ShadowPixelBuffer {

    private int width;
    private int height;
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void __constructor__(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected Bitmap getBitmap() {
        Bitmap image = ((ShadowGPUImageRenderer) Shadow.extract(renderer)).image;
        return Bitmap.createScaledBitmap(image.copy(Bitmap.Config.ARGB_8888, true), width, height, true);
    }

    @Implementation
    protected void destroy() {
    }
}
