/*
 * Builds a tiny lookup-table bitmap and checks that BitmapLutFilter maps each source colour to the
 * cube entry at that colour's levels.
 */
package com.base.common.easylut;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLutFilterTest {

    @Test
    public void mapsEachColourAsItsLutSays() {
        // A 4-level cube as an 8 x 8 image of 2 x 2 tiles, which inverts every colour.
        Bitmap lut = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int b = 0; b < 4; b++) {
            for (int g = 0; g < 4; g++) {
                for (int r = 0; r < 4; r++) {
                    // Blue level b picks the 4 x 4 tile at column b % 2 and row b / 2, and inside
                    // it x is red and y is green; levels step by 85 (0, 85, 170, 255).
                    lut.setPixel(b % 2 * 4 + r, b / 2 * 4 + g, Color.rgb(255 - r * 85, 255 - g * 85, 255 - b * 85));
                }
            }
        }
        BitmapLutFilter.Builder builder = new BitmapLutFilter.Builder();
        builder.lutBitmap = lut;
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.rgb(255, 0, 0));
        source.setPixel(1, 0, Color.rgb(0, 170, 255));

        Bitmap result = builder.build().apply(source);

        // (255, 0, 0) is level (3, 0, 0) and inverts to (0, 255, 255); (0, 170, 255) is level (0,
        // 2, 3) and inverts to (255, 85, 0).
        assertEquals(Color.rgb(0, 255, 255), result.getPixel(0, 0));
        assertEquals(Color.rgb(255, 85, 0), result.getPixel(1, 0));
    }
}
