/*
 * Draws a 32-pixel tile of four 16-pixel cells, light grey at top-left and bottom-right over
 * white. It wraps the tile in a drawable that repeats it in both directions, giving a checkerboard
 * of any size.
 */
package com.jalrevik;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** The grey and white checkerboard shown behind the cut-out, where it is transparent. */
final class BackgroundUtils {

    /**
     * Cell side in pixels; the tile is two cells wide and two cells high.
     */
    private static final int CELL = 16;

    static Drawable createBackground() {
        Bitmap tile = Bitmap.createBitmap(CELL * 2, CELL * 2, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(tile);
        Paint paint = new Paint();
        paint.setColor(0xFFCCCCCC);
        canvas.drawRect(0, 0, CELL, CELL, paint);
        canvas.drawRect(CELL, CELL, CELL * 2, CELL * 2, paint);
        BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), tile);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }
}
