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
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.seniorEditor.R;
import com.bramerel.seniorEditor.view.CurveView;
import com.brinelin.EditRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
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
        settle(() -> editor.currentBitmap != null && editor.loadingView.getVisibility() == View.GONE);
        frame();
        return editor;
    }

    /** Lets a frame pass, so that views just shown are laid out. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        frame();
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
        click(editor, R.id.doneBtn);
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

    /** Drags a slider from a fraction of its width to another, 0 the left end and 1 the right. */
    private static void slide(View bar, float from, float to) {
        float y = bar.getHeight() * 0.6f;
        float x0 = from == 0 ? 8 : bar.getWidth() * from;
        drag(bar, x0, y, (x0 + bar.getWidth() * to) / 2, y, bar.getWidth() * to, y);
    }

    private static void slideToEnd(View bar) {
        slide(bar, 0.5f, 1);
    }

    private void openWith(String pref) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(pref, true).apply();
    }

    /** The view point that shows image pixel (x, y) of a w x h image fitted into the view. */
    private static float[] at(View view, int w, int h, float x, float y) {
        float scale = Math.min(view.getWidth() / (float) w, view.getHeight() / (float) h);
        return new float[] {view.getWidth() / 2f + (x - w / 2f) * scale, view.getHeight() / 2f + (y - h / 2f) * scale};
    }

    private static int[] rgb(int color) {
        return new int[] {Color.red(color), Color.green(color), Color.blue(color)};
    }

    private static void assertColor(int expected, int actual) {
        for (int i = 0; i < 3; i++) {
            assertEquals(rgb(expected)[i], rgb(actual)[i], 24);
        }
    }

    @Test
    public void skewBendsTheImage() throws Exception {
        // White, with a black band across rows 25% to 35% of the height.
        ColorCorrectionActivity editor = open(image(100, 100, (x, y) -> y >= 25 && y < 35 ? Color.BLACK : Color.WHITE));
        click(editor, R.id.skew_button);
        shadowOf(Looper.getMainLooper()).idle();
        slideToEnd(editor.findViewById(R.id.dragSeekBar));
        done(editor);

        // A bend of 0.5 pushes rows away from the middle: row 30% moves to about 22%.
        Bitmap result = editor.currentBitmap;
        int x = result.getWidth() / 2;
        assertTrue(Color.red(result.getPixel(x, result.getHeight() * 20 / 100)) < 80);
        assertTrue(Color.red(result.getPixel(x, result.getHeight() * 32 / 100)) > 200);
    }

    @Test
    public void curvesDraggedOnTheCurveViewBendTheToneCurves() throws Exception {
        openWith("edit_pro_open_curve");
        ColorCorrectionActivity editor = open(image(40, 40, (x, y) -> Color.GRAY));
        CurveView curves = editor.curveView;
        RectF b = curves.curveBounds;
        // Lifts the RGB curve at a quarter of the way, from (0.25, 0.25) to (0.25, 0.5).
        float x = b.left + b.width() / 4;
        drag(curves, x, b.bottom - b.height() / 4, x, b.bottom - b.height() * 0.4f, x, b.bottom - b.height() / 2);
        CurveFilter filter = (CurveFilter) editor.gpuImageView.getFilter();
        assertEquals(64, curve(filter, "rgbCompositeCurve").get(64), 8);
        // The red curve, lowered at three quarters: (0.75, 0.75) to (0.75, 0.5).
        click(editor, R.id.curve_bar_red);
        x = b.left + b.width() * 3 / 4;
        drag(curves, x, b.top + b.height() / 4, x, b.top + b.height() * 0.4f, x, b.top + b.height() / 2);
        assertEquals(-64, curve(filter, "redCurve").get(192), 8);
        assertEquals(64, curve(filter, "rgbCompositeCurve").get(64), 8);
        done(editor);

        EditRecord record = editor.editHistory.get(1);
        assertEquals(ColorCorrectionActivity.functionName.Curve, record.type);
        assertEquals(5, record.curveA.size());
        assertEquals(5, record.curveB.size());
    }

    /** The tone curve that GPUImage's filter applies: per input level, the change of level. */
    @SuppressWarnings("unchecked")
    private static List<Float> curve(CurveFilter filter, String name) throws Exception {
        Field field = GPUImageToneCurveFilter.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<Float>) field.get(filter);
    }

    @Test
    public void hslSlidersChangeOnlyTheirRange() throws Exception {
        openWith("edit_pro_open_hsl");
        // Grey (hue 0, in the red range), green and magenta (pink) columns.
        int[] columns = {Color.GRAY, Color.GREEN, Color.MAGENTA};
        ColorCorrectionActivity editor = open(image(30, 10, (x, y) -> columns[x / 10]));
        // No swatch picked yet: the lightness slider acts on red.
        slideToEnd(editor.findViewById(R.id.hsl_control_lightness_seekBar));
        click(editor, R.id.hsl_choose_pink);
        slide(editor.findViewById(R.id.hsl_control_saturation_seekBar), 0.5f, 0.25f);
        done(editor);

        assertColor(Color.WHITE, editor.currentBitmap.getPixel(5, 5));
        assertColor(Color.GREEN, editor.currentBitmap.getPixel(15, 5));
        assertColor(Color.rgb(191, 64, 191), editor.currentBitmap.getPixel(25, 5));
    }

    @Test
    public void hueSharpnessToneAndWhiteBalanceAreKeptWithTheirSliderValues() throws Exception {
        ColorCorrectionActivity editor = open(image(40, 40, (x, y) -> Color.GRAY));
        click(editor, R.id.hue_button);
        slideToEnd(editor.findViewById(R.id.hue_seekBar));
        slide(editor.findViewById(R.id.chroma_seekBar), 0, 0.25f);
        done(editor);
        click(editor, R.id.select_sharpness);
        slide(editor.findViewById(R.id.seekBar), 0, 1);
        done(editor);
        click(editor, R.id.select_highlight_shadow);
        slide(editor.findViewById(R.id.seekBar), 0, 0.5f);
        slide(editor.findViewById(R.id.secondSeekBar), 0, 1);
        done(editor);
        click(editor, R.id.select_white_balance);
        assertEquals(View.VISIBLE, editor.whiteBalanceBar.getVisibility());
        slideToEnd(editor.findViewById(R.id.temperature_seekBar));
        slide(editor.findViewById(R.id.tint_seekBar), 0.5f, 0);
        done(editor);

        List<EditRecord> history = editor.editHistory;
        assertRecord(history.get(1), ColorCorrectionActivity.functionName.HUE, 180, 0.5f);
        assertRecord(history.get(2), ColorCorrectionActivity.functionName.Sharpness, 10, 0);
        assertRecord(history.get(3), ColorCorrectionActivity.functionName.Tone, 5, 10);
        assertRecord(history.get(4), ColorCorrectionActivity.functionName.WhiteBalance, 10, -10);
        // GPUImage draws through GL, which the host lacks: the image keeps its size and pixels.
        assertColor(Color.GRAY, editor.currentBitmap.getPixel(20, 20));
    }

    private static void assertRecord(EditRecord record, ColorCorrectionActivity.functionName type, float a, float b) {
        assertEquals(type, record.type);
        assertEquals(a, record.valueA, 0.05f);
        assertEquals(b, record.valueB, 0.05f);
    }
}
