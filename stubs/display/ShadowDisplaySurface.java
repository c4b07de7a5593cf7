package display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the display surface behind a SurfaceView, which the host (Robolectric) lacks: there
 * its holder's lockCanvas gives no canvas and no surface callbacks come. Here the surface is
 * created and resized with the laid-out view, as on a device, the holder hands out a canvas on a
 * bitmap the size of the view, and the last one posted is kept as the frame on screen.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {

    /** The frame last posted, or null before the first. */
    public Bitmap frame;
    private final Holder holder = new Holder();
    private int width, height;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected void updateSurface() {
        int w = realView.getWidth(), h = realView.getHeight();
        if (w == 0 || h == 0 || (w == width && h == height)) {
            return;
        }
        boolean created = width > 0;
        width = w;
        height = h;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (!created) {
                callback.surfaceCreated(holder);
            }
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        }
    }

    private class Holder extends FakeSurfaceHolder {
        private Bitmap drawing;

        @Override
        public Canvas lockCanvas() {
            if (realView.getWidth() == 0 || realView.getHeight() == 0) {
                return null;
            }
            drawing = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(drawing);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frame = drawing;
        }
    }
}
