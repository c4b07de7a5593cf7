package gl;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * Stand-in for GPUImage's GL renderer, which the host (Robolectric) can't run: it keeps the image
 * it is given, for the off-screen buffer to hand back.
 */
@Implements(GPUImageRenderer.class)
public class ShadowGPUImageRenderer {

    Bitmap image;

    @Implementation
    protected void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap;
    }

    @Implementation
    protected void deleteImage() {
        image = null;
    }
}
