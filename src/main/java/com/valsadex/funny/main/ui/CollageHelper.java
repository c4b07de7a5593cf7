package com.valsadex.funny.main.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valsadex.funny.main.glessential.GLRender;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage shooting: the grid chosen in the collage bar (columns x rows) and the shots taken for
 * it so far; the auto-collage interval is manual, 125 ms, 500 ms or 2 s between shots, in that
 * order.
 */
final class CollageHelper {
    static final long[] INTERVALS = {0L, 125L, 500L, 2000L};
    final GLRender cameraPreview;
    int collageFlag;
    int columns = 1;
    int rows = 1;
    final List<Bitmap> shots = new ArrayList<>();

    CollageHelper(GLRender cameraPreview) {
        this.cameraPreview = cameraPreview;
    }

    void advance() {
        collageFlag = (collageFlag + 1) % INTERVALS.length;
    }

    void setGrid(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        shots.clear();
    }

    /** Keeps a shot; with the last cell filled it returns the collage, each shot scaled into its cell. */
    Bitmap add(Bitmap shot) {
        shots.add(shot);
        if (shots.size() < columns * rows) return null;
        int n = Math.max(columns, rows);
        int cellWidth = shots.get(0).getWidth() / n;
        int cellHeight = shots.get(0).getHeight() / n;
        Bitmap collage = Bitmap.createBitmap(columns * cellWidth, rows * cellHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        for (int i = 0; i < shots.size(); i++) {
            int left = i % columns * cellWidth;
            int top = i / columns * cellHeight;
            canvas.drawBitmap(shots.get(i), null, new Rect(left, top, left + cellWidth, top + cellHeight), null);
        }
        shots.clear();
        return collage;
    }
}
