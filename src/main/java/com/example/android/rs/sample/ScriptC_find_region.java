package com.example.android.rs.sample;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

/**
 * The repair brush's patch search, written in Java: it finds the place in the image around a
 * painted region whose pixels best match the colours along the region's outline.
 * <p>
 * The outline points come in as floats and are made whole pixel coordinates ({@link
 * #forEach_toInt(Allocation, Allocation)}), the image's colour at each is read ({@link
 * #forEach_colorAt(Allocation, Allocation)}), every offset of the region's bounds inside the
 * expanded bounds is scored ({@link #forEach_score(Allocation, Script.LaunchOptions)}) and the best
 * one clear of the region itself is handed back ({@link #invoke_findBest(Allocation, Allocation,
 * int, int, int, int)}).
 */
public class ScriptC_find_region extends ScriptC {

    /** U8_4 pixels of the image searched. */
    private Allocation image;
    /** U32_2 outline points in image coordinates. */
    private Allocation border;
    /** F32_3 image colour at each outline point. */
    private Allocation borderColors;
    private int borderSize;
    /** Where the region's bounds lie inside the expanded bounds. */
    private int originX, originY;

    public ScriptC_find_region(RenderScript rs) {
        super(rs);
    }

    public void set_image(Allocation v) {
        image = v;
    }

    public void set_borderColors(Allocation v) {
        borderColors = v;
    }

    public void set_border(Allocation v) {
        border = v;
    }

    public void set_borderSize(int v) {
        borderSize = v;
    }

    public void set_originX(int v) {
        originX = v;
    }

    public void set_originY(int v) {
        originY = v;
    }

    /** F32_2 points in, U32_2 pixel coordinates out. */
    public void forEach_toInt(Allocation ain, Allocation aout) {
        float[] in = floats(ain);
        int[] out = ints(aout);
        forEach(aout, null, (x, y) -> {
            out[2 * x] = (int) in[2 * x];
            out[2 * x + 1] = (int) in[2 * x + 1];
        });
    }

    /** U32_2 points in, the image's F32_3 colour there out. */
    public void forEach_colorAt(Allocation ain, Allocation aout) {
        int[] in = ints(ain);
        float[] out = floats(aout);
        forEach(aout, null, (x, y) -> {
            int p = pixel(in[2 * x], in[2 * x + 1]);
            for (int c = 0; c < 3; c++) {
                out[3 * x + c] = ints(image)[p + c];
            }
        });
    }

    /**
     * F32 out, for each offset x, y of the bounds inside the expanded bounds: the sum of squared
     * colour differences between the outline's colours and the image along the outline moved
     * there. 0 is a perfect match.
     */
    public void forEach_score(Allocation aout, Script.LaunchOptions options) {
        int w = aout.getType().getX();
        int[] points = ints(border), pixels = ints(image);
        float[] colors = floats(borderColors), out = floats(aout);
        forEach(aout, options, (x, y) -> {
            float score = 0;
            for (int i = 0; i < borderSize; i++) {
                int p = pixel(points[2 * i] + x - originX, points[2 * i + 1] + y - originY);
                for (int c = 0; c < 3; c++) {
                    float d = pixels[p + c] - colors[3 * i + c];
                    score += d * d;
                }
            }
            out[y * w + x] = score;
        });
    }

    /**
     * Writes to out (I32_2) the lowest-scoring offset, among those scored, whose width x height
     * rectangle does not overlap the region's own at left, top; ties go to the nearest. Where
     * every offset overlaps, it writes left, top, the region itself.
     */
    public void invoke_findBest(Allocation score, Allocation out, int left, int top, int width, int height) {
        int w = score.getType().getX(), h = score.getType().getY();
        float[] scores = floats(score);
        int bestX = left, bestY = top;
        float best = Float.MAX_VALUE;
        long bestDistance = Long.MAX_VALUE;
        for (int y = 0; y < h - height; y++) {
            for (int x = 0; x < w - width; x++) {
                if (Math.abs(x - left) < width && Math.abs(y - top) < height) {
                    continue;
                }
                long distance = (long) (x - left) * (x - left) + (long) (y - top) * (y - top);
                float s = scores[y * w + x];
                if (s < best || s == best && distance < bestDistance) {
                    best = s;
                    bestDistance = distance;
                    bestX = x;
                    bestY = y;
                }
            }
        }
        ints(out)[0] = bestX;
        ints(out)[1] = bestY;
    }

    /** Index of the pixel at x, y (clamped to the image) in the image's cells. */
    private int pixel(int x, int y) {
        int w = image.getType().getX(), h = image.getType().getY();
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        return 4 * (y * w + x);
    }
}
