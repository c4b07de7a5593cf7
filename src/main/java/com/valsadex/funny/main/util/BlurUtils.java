/*
 * Scales the source down, then box-blurs it in two passes over a pixel array, rows then columns,
 * each pixel set to the mean of each channel, alpha included, over a window of 2r+1 pixels. A null
 * source gives null.
 */
package com.valsadex.funny.main.util;

import android.content.Context;
import android.graphics.Bitmap;

/** A blurred, scaled-down copy of a bitmap (a box blur of the given radius). */
public final class BlurUtils {
    public static Bitmap blur(Context context, Bitmap source, int radius, float scale) {
        if (source == null) return null;
        // Each side keeps at least 1 px: a 1000×800 source at scale 0.25 becomes 250×200.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        // The radius shrinks with the image, at least 1: radius 8 at scale 0.25 gives r = 2, a
        // 5-pixel window.
        int r = Math.max(1, Math.round(radius * scale));
        for (int pass = 0; pass < 2; pass++) {
            boolean horizontal = pass == 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, rr = 0, g = 0, b = 0, n = 0;
                    for (int k = -r; k <= r; k++) {
                        int xx = horizontal ? x + k : x, yy = horizontal ? y : y + k;
                        // Near the edges fewer pixels are averaged; n is never 0, since the pixel
                        // itself (k = 0) is always inside.
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                        int c = px[yy * w + xx];
                        a += c >>> 24; rr += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; n++;
                    }
                    out[y * w + x] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            // Swapping makes the second pass read the first pass's output, and after both passes
            // px holds the result.
            int[] t = px; px = out; out = t;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(px, 0, w, 0, 0, w, h);
        return result;
    }
}
