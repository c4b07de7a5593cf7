package com.base.common.easylut;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A filter whose table is a LUT image holding an n x n x n colour cube as n tiles of n x n
 * pixels, laid out left to right and then top to bottom: tile b holds blue level b, and in it
 * red grows to the right and green downwards (512 x 512 with 8 x 8 tiles for n = 64, or a strip
 * of n tiles). A pixel takes the colour of the cube cell nearest to its own; its alpha is kept.
 */
public class BitmapLutFilter implements LutFilter {

    public static class Builder {
        public Bitmap lutBitmap;

        public LutFilter build() {
            return new BitmapLutFilter(lutBitmap);
        }
    }

    private final Bitmap lut;

    private BitmapLutFilter(Bitmap lut) {
        this.lut = lut;
    }

    @Override
    public Bitmap apply(Bitmap source) {
        int w = lut.getWidth();
        int h = lut.getHeight();
        int n = (int) Math.round(Math.cbrt((double) w * h));
        int columns = w / n;
        int[] table = new int[w * h];
        lut.getPixels(table, 0, w, 0, 0, w, h);
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (Color.red(c) * (n - 1) + 127) / 255;
            int g = (Color.green(c) * (n - 1) + 127) / 255;
            int b = (Color.blue(c) * (n - 1) + 127) / 255;
            int x = b % columns * n + r;
            int y = b / columns * n + g;
            pixels[i] = (c & 0xff000000) | (table[y * w + x] & 0x00ffffff);
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }

    @Override
    public void recycle() {
        if (lut != null && !lut.isRecycled()) {
            lut.recycle();
        }
    }
}
