package com.bramerel.seniorEditor.lightandshadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.seniorEditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ColorCorrectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes a PNG whose pixel (x, y) is painter's colour, in the app's files folder. */
    private String image(int w, int h, Painter painter) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                bitmap.setPixel(x, y, painter.color(x, y));
            }
        }
        File file = new File(app.getFilesDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    interface Painter {
        int color(int x, int y);
    }

    /** Opens the editor as the photo editor's menu does and waits for the image. */
    private ColorCorrectionActivity open(String path) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ColorCorrectionActivity.start(caller, path, "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ColorCorrectionActivity editor = Robolectric.buildActivity(ColorCorrectionActivity.class, intent).setup().get();
        settle(() -> editor.currentBitmap != null);
        return editor;
    }

    /** Runs the main looper until the background work reports done. */
    private static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Confirms the open tool and waits until its record is rendered into the image. */
    private static void done(ColorCorrectionActivity editor) throws Exception {
        int edits = editor.editHistory.size();
        editor.findViewById(R.id.doneBtn).performClick();
        settle(() -> editor.editHistory.size() == edits + 1 && editor.undoButton.isEnabled());
    }

    /** A finger drag along the points (x0, y0, x1, y1, ...) in the view's own coordinates. */
    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, points[last], points[last + 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    /** Drags a slider's thumb from the middle of its track to the right end. */
    private static void slideToEnd(View bar) {
        float y = bar.getHeight() * 0.6f;
        drag(bar, bar.getWidth() / 2f, y, bar.getWidth() * 0.75f, y, bar.getWidth(), y);
    }

    @Test
    public void skewBendsTheImage() throws Exception {
        // White, with a black band across rows 25% to 35% of the height.
        ColorCorrectionActivity editor = open(image(100, 100, (x, y) -> y >= 25 && y < 35 ? Color.BLACK : Color.WHITE));
        editor.findViewById(R.id.skew_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slideToEnd(editor.findViewById(R.id.dragSeekBar));
        done(editor);

        // A bend of 0.5 pushes rows away from the middle: row 30% moves to about 22%.
        Bitmap result = editor.currentBitmap;
        int x = result.getWidth() / 2;
        assertTrue(Color.red(result.getPixel(x, result.getHeight() * 20 / 100)) < 80);
        assertTrue(Color.red(result.getPixel(x, result.getHeight() * 32 / 100)) > 200);
    }
}
