/*
 * Spot-healing tool. initData copies the photo into a mutable resultBitmap, shows it and installs
 * a touch listener on the image view. Each finger lift maps the touch from view coordinates to
 * bitmap coordinates and calls heal, which paints into resultBitmap in place. The slider is read
 * at each lift to size the circle, so onProgressChanged does nothing.
 */
package image.beauty.com.imagebeauty.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * Retouch (mode 8): a tap on the photo heals a spot, filling the circle round it with the mean
 * colour of its rim, softly at the edge; the slider sets the circle's size.
 */
public class RetouchFragment extends SeekBarFragment {
    public Bitmap resultBitmap;

    public static RetouchFragment newInstance() {
        return new RetouchFragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        openTool(activity, 8);
        startSeekBar(50);
        // The copy is mutable because heal writes pixels into it, and it leaves the original
        // unchanged.
        resultBitmap = activity.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        activity.mainImageTouchView.setImageBitmap(resultBitmap);
        activity.mainImageTouchView.setOnTouchListener((view, event) -> {
            // Outside mode 8 the listener returns false, so the view's own touch handling gets the
            // event.
            if (activity == null || activity.currentMode != 8) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                RectF shown = activity.mainImageTouchView.getBitmapRect();
                // This is bitmap pixels per view pixel of the shown image; for example, a
                // 2000-pixel-wide photo shown 1000 pixels wide gives 2.
                float scale = resultBitmap.getWidth() / shown.width();
                // The radius is (10 + progress/4) dp in view pixels, then scaled to the bitmap: at
                // progress 50, density 2 and scale 2, that is (10 + 12) × 2 × 2 = 88 pixels.
                heal((int) ((event.getX() - shown.left) * scale), (int) ((event.getY() - shown.top) * scale),
                        (int) ((10 + seekBar.getProgress() / 4) * getResources().getDisplayMetrics().density * scale));
                activity.mainImageTouchView.invalidate();
                activity.secondaryIcon.setVisibility(View.VISIBLE);
            }
            // Every event in mode 8 is consumed, including the down, so that the up arrives here.
            return true;
        });
    }

    private void heal(int cx, int cy, int radius) {
        int r = 0;
        int g = 0;
        int b = 0;
        int n = 0;
        // Samples 32 points at 1.2 × radius, one every π/16 (11.25°), just outside the circle
        // about to be filled, and skips any that fall off the bitmap.
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * i / 16;
            int x = (int) (cx + radius * 1.2 * Math.cos(angle));
            int y = (int) (cy + radius * 1.2 * Math.sin(angle));
            if (x >= 0 && y >= 0 && x < resultBitmap.getWidth() && y < resultBitmap.getHeight()) {
                int c = resultBitmap.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        // All samples fell off the bitmap, so there is no colour to fill with.
        if (n == 0) {
            return;
        }
        // The loops are clipped to the bitmap. The rim average was taken before any write, so the
        // fill does not feed into it.
        for (int y = Math.max(0, cy - radius); y < Math.min(resultBitmap.getHeight(), cy + radius); y++) {
            for (int x = Math.max(0, cx - radius); x < Math.min(resultBitmap.getWidth(), cx + radius); x++) {
                double d = Math.hypot(x - cx, y - cy) / radius;
                if (d < 1) {
                    // The inner 70% of the radius becomes the rim mean. From 0.7 to 1 the original
                    // shows through linearly; for example, d = 0.85 keeps half of it.
                    float keep = d < 0.7 ? 0 : (float) ((d - 0.7) / 0.3);
                    int c = resultBitmap.getPixel(x, y);
                    // The means use integer division (r / n), and Color.rgb makes the written
                    // pixel opaque.
                    resultBitmap.setPixel(x, y, Color.rgb((int) (r / n * (1 - keep) + Color.red(c) * keep),
                            (int) (g / n * (1 - keep) + Color.green(c) * keep), (int) (b / n * (1 - keep) + Color.blue(c) * keep)));
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
