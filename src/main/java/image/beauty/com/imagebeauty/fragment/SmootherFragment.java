/*
 * Skin smoothing: every slider change cancels any running SmoothTask and starts a new one with the
 * new value. The task blurs the whole photo off the main thread and draws the blur over a copy, at
 * an opacity set by the value. On completion the result is swapped onto the image view and the one
 * before is freed. The activity's progress dialog is shown when a task starts and dismissed when
 * it completes.
 */
package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.SeekBar;

import image.beauty.com.imagebeauty.utils.BitmapRecycler;

/**
 * Smoother (mode 7): the slider lays a blurred copy of the photo over it, more opaque the further
 * it goes; the blur is made on a worker thread.
 */
public class SmootherFragment extends SeekBarFragment {
    public Bitmap resultBitmap;
    public SmoothTask smoothTask;
    public Dialog progressDialog;

    public static SmootherFragment newInstance() {
        return new SmootherFragment();
    }

    public void initData() {
        openTool(activity, 7);
        startSeekBar(0);
        activity.mainImageTouchView.setScaleEnabled(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (smoothTask != null) {
            // A cancelled task stops at its next row and, as AsyncTask does for cancelled tasks,
            // never reaches onPostExecute. Only the latest value's result is shown.
            smoothTask.cancel(true);
        }
        progressDialog = activity.progressDialog;
        smoothTask = new SmoothTask(progress);
        // The blur always starts from the original photo, not from an earlier result, so repeated
        // changes do not stack.
        smoothTask.execute(activity.originalBitmap);
    }

    /** A box blur of radius 3 over the photo, laid on it at the slider's strength. */
    public final class SmoothTask extends AsyncTask<Bitmap, Void, Bitmap> {
        private final int progress;

        SmoothTask(int progress) {
            this.progress = progress;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap source = bitmaps[0];
            int width = source.getWidth();
            int height = source.getHeight();
            int[] pixels = new int[width * height];
            int[] blurred = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            // Cancellation is checked once per row.
            for (int y = 0; y < height && !isCancelled(); y++) {
                for (int x = 0; x < width; x++) {
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    int n = 0;
                    // The window is up to 7 × 7 pixels, clipped at the edges: an inner pixel
                    // averages 49 pixels, a corner pixel 16.
                    for (int dy = Math.max(0, y - 3); dy <= Math.min(height - 1, y + 3); dy++) {
                        for (int dx = Math.max(0, x - 3); dx <= Math.min(width - 1, x + 3); dx++) {
                            int c = pixels[dy * width + dx];
                            r += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                    // Each channel gets its integer mean, and alpha is forced to opaque.
                    blurred[y * width + x] = 0xff000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            // Progress 0 to 100 maps to alpha 0 to 255; for example, 40 gives 102.
            paint.setAlpha(progress * 255 / 100);
            new Canvas(result).drawBitmap(Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888), 0, 0, paint);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The previous result is freed only after the view shows the new one.
            Bitmap previous = resultBitmap;
            resultBitmap = result;
            activity.mainImageTouchView.setImageBitmap(resultBitmap);
            BitmapRecycler.recycle(previous);
            activity.secondaryIcon.setVisibility(View.VISIBLE);
            // The field is cleared so the next change has no finished task to cancel.
            smoothTask = null;
        }
    }
}
