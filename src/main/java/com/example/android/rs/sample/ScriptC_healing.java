package com.example.android.rs.sample;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

/**
 * The repair brush's healing, written in Java: it rebuilds the masked part of a target block
 * from a source block of the same size, keeping the source's structure (its Laplacian) and
 * taking its colours from the target around the mask, so the result joins its surroundings
 * without a seam. This is a Poisson solve over the mask, by successive over-relaxation.
 * <p>
 * In turn: pixels to F32_3 colours ({@link #forEach_toColor(Allocation, Allocation)}), for the
 * target (the structure signature) and the source; the source's Laplacian into the result ({@link
 * #forEach_laplacian(Allocation, Script.LaunchOptions)}); the solve ({@link
 * #forEach_solve(Allocation, Allocation)}); colours back to pixels ({@link
 * #forEach_toPixel(Allocation, Allocation)}); and alpha from the mask ({@link
 * #forEach_maskAlpha(Allocation, Allocation)}), so that only the healed pixels are drawn back.
 */
public class ScriptC_healing extends ScriptC {

    /** F32_3 source colours. */
    private Allocation source;
    /** A_8 mask: non-zero where the region is healed. */
    private Allocation mask;
    /** F32_3 Laplacian of the source. */
    private Allocation result;
    /** F32_3 target colours, which stay as they are outside the mask. */
    private Allocation structureSignature;
    /** F32_3 colours being solved. */
    private Allocation colorSignature;

    public ScriptC_healing(RenderScript rs) {
        super(rs);
    }

    public void set_source(Allocation v) {
        source = v;
    }

    public void set_mask(Allocation v) {
        mask = v;
    }

    public void set_result(Allocation v) {
        result = v;
    }

    public void set_structureSignature(Allocation v) {
        structureSignature = v;
    }

    public void set_colorSignature(Allocation v) {
        colorSignature = v;
    }

    /** U8_4 pixels in, F32_3 colours (0 to 255) out. */
    public void forEach_toColor(Allocation ain, Allocation aout) {
        int[] in = ints(ain);
        float[] out = floats(aout);
        int w = aout.getType().getX();
        forEach(aout, null, (x, y) -> {
            int k = y * w + x;
            for (int c = 0; c < 3; c++) {
                out[3 * k + c] = in[4 * k + c];
            }
        });
    }

    /** The source's Laplacian (4 times a cell less its four neighbours) at each launched cell. */
    public void forEach_laplacian(Allocation aout, Script.LaunchOptions options) {
        float[] q = floats(source), out = floats(aout);
        int w = aout.getType().getX();
        forEach(aout, options, (x, y) -> {
            int k = 3 * (y * w + x);
            for (int c = 0; c < 3; c++) {
                out[k + c] = 4 * q[k + c] - q[k + c - 3] - q[k + c + 3] - q[k + c - 3 * w] - q[k + c + 3 * w];
            }
        });
    }

    /**
     * Solves the masked cells (not on the outer border) so that their Laplacian is the source's
     * while the cells around them keep the target's colours, and writes the colours out. The
     * masked cells start as the source shifted by the mean target less source difference on the
     * cells just outside the mask.
     */
    public void forEach_solve(Allocation ain, Allocation aout) {
        int w = aout.getType().getX(), h = aout.getType().getY();
        int[] m = ints(ain);
        float[] q = floats(source), lap = floats(result), f = floats(colorSignature);
        System.arraycopy(floats(structureSignature), 0, f, 0, f.length);
        boolean[] solved = new boolean[w * h];
        float[] offset = new float[3];
        int edge = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int k = y * w + x;
                solved[k] = m[k] != 0;
            }
        }
        for (int k = 0; k < w * h; k++) {
            int x = k % w, y = k / w;
            if (!solved[k] && (x > 0 && solved[k - 1] || x < w - 1 && solved[k + 1]
                    || y > 0 && solved[k - w] || y < h - 1 && solved[k + w])) {
                for (int c = 0; c < 3; c++) {
                    offset[c] += f[3 * k + c] - q[3 * k + c];
                }
                edge++;
            }
        }
        for (int k = 0; k < w * h; k++) {
            for (int c = 0; solved[k] && c < 3; c++) {
                f[3 * k + c] = q[3 * k + c] + offset[c] / edge;
            }
        }
        int n = Math.max(w, h);
        float omega = (float) (2 / (1 + Math.sin(Math.PI / n)));
        float change = Float.MAX_VALUE;
        for (int i = 0; i < 10 * n && change > 0.02f; i++) {
            change = 0;
            for (int k = 0; k < w * h; k++) {
                for (int c = 0; solved[k] && c < 3; c++) {
                    int j = 3 * k + c;
                    float d = (f[j - 3] + f[j + 3] + f[j - 3 * w] + f[j + 3 * w] + lap[j]) / 4 - f[j];
                    f[j] += omega * d;
                    change = Math.max(change, Math.abs(d));
                }
            }
        }
        System.arraycopy(f, 0, floats(aout), 0, f.length);
    }

    /** F32_3 colours in, opaque U8_4 pixels out, rounded and clamped. */
    public void forEach_toPixel(Allocation ain, Allocation aout) {
        float[] in = floats(ain);
        int[] out = ints(aout);
        int w = aout.getType().getX();
        forEach(aout, null, (x, y) -> {
            int k = y * w + x;
            for (int c = 0; c < 3; c++) {
                out[4 * k + c] = Math.max(0, Math.min(255, Math.round(in[3 * k + c])));
            }
            out[4 * k + 3] = 255;
        });
    }

    /** U8_4 pixels in, the same colours out with the mask as their alpha. */
    public void forEach_maskAlpha(Allocation ain, Allocation aout) {
        int[] in = ints(ain), out = ints(aout), m = ints(mask);
        int w = aout.getType().getX();
        forEach(aout, null, (x, y) -> {
            int k = y * w + x;
            System.arraycopy(in, 4 * k, out, 4 * k, 3);
            out[4 * k + 3] = m[k];
        });
    }
}
