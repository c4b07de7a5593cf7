/*
 * Drives the colour-correction editor as a user would, then checks edit records and pixels. Each
 * test writes a synthetic PNG, launches the editor through its start intent and taps tool buttons.
 * It fakes finger drags on sliders and views, then confirms with the done button. Loading and
 * rendering finish off the main thread, so the helpers poll: open waits for the image, settle
 * alternates virtual looper time with real sleeps, and done waits until the history grows by one.
 * A boolean preference set through openWith before open picks the tool the editor starts in for
 * the curve, HSL, partial and repair tests.
 */
package com.bramerel.seniorEditor.lightandshadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.bramerel.seniorEditor.R;
import com.base.common.save.SaveDialog;
import com.bramerel.seniorEditor.repair.PhotoRepairView;
import com.bramerel.seniorEditor.repair.PhotoStampView;
import com.bramerel.seniorEditor.view.CurveView;
import com.bramerel.seniorEditor.view.PartialPaintView;
import com.brinelin.EditRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Shared by the helpers for the files folder, the default preferences and the media content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes a PNG whose pixel (x, y) is painter's colour, in the app's files folder. */
    private String image(int w, int h, Painter painter) throws Exception {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels run row by row: with w = 100, index 250 gives x = 250 % 100 = 50 and y = 250
            // / 100 = 2.
            pixels[i] = painter.color(i % w, i / w);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // Every call writes the same in.png, so each new image replaces the one before.
        File file = new File(app.getFilesDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the editor reads back exactly the colours the painter gave.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    interface Painter {
        /**
         * Returns the ARGB colour for pixel (x, y), so each test can describe its image as a
         * lambda.
         */
        int color(int x, int y);
    }

    /** Opens the editor as the photo editor's menu does and waits for the image. */
    private ColorCorrectionActivity open(String path) throws Exception {
        // start() needs a launching activity; the intent it fires is read back through the
        // caller's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ColorCorrectionActivity.start(caller, path, "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Building the editor from that very intent gives it the extras a real launch would carry.
        ColorCorrectionActivity editor = Robolectric.buildActivity(ColorCorrectionActivity.class, intent).setup().get();
        // Both conditions are needed: the bitmap set and the loading view hidden.
        settle(() -> editor.currentBitmap != null && editor.loadingView.getVisibility() == View.GONE);
        // Views shown once loading ends still need a frame to get their sizes before tests touch
        // them.
        frame();
        return editor;
    }

    /** Lets a frame pass, so that views just shown are laid out. */
    private static void frame() {
        // idleFor advances the main looper's clock by 50 ms and runs every post that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The frame lets the panels a click opens get laid out before the next step measures them.
        frame();
    }

    /** Runs the main looper until the background work reports done. */
    private static void settle(BooleanSupplier done) throws Exception {
        // At most 500 rounds, each advancing 10 ms of looper time and sleeping 10 ms of real time.
        // The sleep lets background threads work, and the idle delivers their results posted to
        // the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One last idle runs anything posted during the final sleep before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test if the condition still does not hold after all rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Confirms the open tool and waits until its record is rendered into the image. */
    private static void done(ColorCorrectionActivity editor) throws Exception {
        // Counted before the click: success means exactly one new record and undo enabled again
        // once rendering ends.
        int edits = editor.editHistory.size();
        click(editor, R.id.doneBtn);
        settle(() -> editor.editHistory.size() == edits + 1 && editor.undoButton.isEnabled());
    }

    /** A finger drag along the points (x0, y0, x1, y1, ...) in the view's own coordinates. */
    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        // last is the index of the final pair: with 6 floats, last = 4, so DOWN goes at pair 0,
        // MOVE at pairs 2 and 4, and UP repeats pair 4.
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times t + i grow with each point, so the moves arrive in order.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // UP lands at time t + points.length, after every move, at the final point.
        MotionEvent up = MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, points[last], points[last + 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    /** Drags a slider from a fraction of its width to another, 0 the left end and 1 the right. */
    private static void slide(View bar, float from, float to) {
        // Touches sit at 60% of the bar's height, inside it. A start of 0 uses x = 8 instead of
        // the very edge.
        float y = bar.getHeight() * 0.6f;
        float x0 = from == 0 ? 8 : bar.getWidth() * from;
        // Three points: start, midway, end. For a 1000 px bar, slide(bar, 0.5f, 1) drags through x
        // = 500, 750 and 1000.
        drag(bar, x0, y, (x0 + bar.getWidth() * to) / 2, y, bar.getWidth() * to, y);
    }

    private static void slideToEnd(View bar) {
        slide(bar, 0.5f, 1);
    }

    private void openWith(String pref) {
        // Stores true under the given key in the default preferences; it must run before open() to
        // take effect on that launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(pref, true).apply();
    }

    /** The view point that shows image pixel (x, y) of a w x h image fitted into the view. */
    private static float[] at(View view, int w, int h, float x, float y) {
        // The fit scale is the smaller axis ratio. For a 1080x1200 view and a 100x100 image, scale
        // = 10.8, so pixel (20, 50) maps to (540 - 30*10.8, 600) = (216, 600).
        float scale = Math.min(view.getWidth() / (float) w, view.getHeight() / (float) h);
        return new float[] {view.getWidth() / 2f + (x - w / 2f) * scale, view.getHeight() / 2f + (y - h / 2f) * scale};
    }

    private static int[] rgb(int color) {
        return new int[] {Color.red(color), Color.green(color), Color.blue(color)};
    }

    /**
     * Compares red, green and blue only, each within 24 levels; alpha is ignored.
     */
    private static void assertColor(int expected, int actual) {
        for (int i = 0; i < 3; i++) {
            assertEquals(rgb(expected)[i], rgb(actual)[i], 24);
        }
    }

    @Test
    public void skewBendsTheImage() throws Exception {
        // White, with a black band across rows 25% to 35% of the height.
        ColorCorrectionActivity editor = open(image(100, 100, (x, y) -> y >= 25 && y < 35 ? Color.BLACK : Color.WHITE));
        // Opening the skew tool then idling lets its slider panel appear before the drag.
        click(editor, R.id.skew_button);
        shadowOf(Looper.getMainLooper()).idle();
        slideToEnd(editor.findViewById(R.id.dragSeekBar));
        done(editor);

        // A bend of 0.5 pushes rows away from the middle: row 30% moves to about 22%.
        Bitmap result = editor.currentBitmap;
        int x = result.getWidth() / 2;
        // The red channel stands for brightness here: below 80 is dark, above 200 is light.
        assertTrue(Color.red(result.getPixel(x, result.getHeight() * 20 / 100)) < 80);
        assertTrue(Color.red(result.getPixel(x, result.getHeight() * 32 / 100)) > 200);
    }

    @Test
    public void curvesDraggedOnTheCurveViewBendTheToneCurves() throws Exception {
        openWith("edit_pro_open_curve");
        ColorCorrectionActivity editor = open(image(40, 40, (x, y) -> Color.GRAY));
        CurveView curves = editor.curveView;
        // Grid bounds in view pixels. y grows downward, so level 0.25 sits at b.bottom -
        // b.height() / 4.
        RectF b = curves.curveBounds;
        // Lifts the RGB curve at a quarter of the way, from (0.25, 0.25) to (0.25, 0.5).
        float x = b.left + b.width() / 4;
        // The 0.4 step in between gives a move before the finger lifts at level 0.5.
        drag(curves, x, b.bottom - b.height() / 4, x, b.bottom - b.height() * 0.4f, x, b.bottom - b.height() / 2);
        CurveFilter filter = (CurveFilter) editor.gpuImageView.getFilter();
        // Input level 64 is a quarter of 255; lifting its output to half adds about 0.25 * 255 ≈
        // 64 levels, within 8.
        assertEquals(64, curve(filter, "rgbCompositeCurve").get(64), 8);
        // The red curve, lowered at three quarters: (0.75, 0.75) to (0.75, 0.5).
        click(editor, R.id.curve_bar_red);
        x = b.left + b.width() * 3 / 4;
        drag(curves, x, b.top + b.height() / 4, x, b.top + b.height() * 0.4f, x, b.top + b.height() / 2);
        // The red curve at input 192, three quarters, drops by about 64.
        assertEquals(-64, curve(filter, "redCurve").get(192), 8);
        // The composite curve is unchanged after the red edit, so each channel keeps its own
        // points.
        assertEquals(64, curve(filter, "rgbCompositeCurve").get(64), 8);
        done(editor);

        EditRecord record = editor.editHistory.get(1);
        assertEquals(ColorCorrectionActivity.functionName.Curve, record.type);
        // Both curve lists in the stored record hold five points each.
        assertEquals(5, record.curveA.size());
        assertEquals(5, record.curveB.size());
    }

    @Test
    public void aGrabbedCurvePointStaysBeforeItsNeighbourAndInItsChannel() throws Exception {
        openWith("edit_pro_open_curve");
        ColorCorrectionActivity editor = open(image(40, 40, (x, y) -> Color.GRAY));
        CurveView curves = editor.curveView;
        RectF b = curves.curveBounds;
        // Grabs the middle point 30 px right of it and pulls it far past the grid's right edge.
        drag(curves, b.centerX() + 30, b.centerY(), b.right + 200, b.centerY());
        // Point 2 stays left of point 3 even though the finger went far past it.
        assertTrue(curves.rgbPoints.get(2).x < curves.rgbPoints.get(3).x);
        // The red channel's middle point is untouched by a drag made on the RGB channel.
        assertEquals(b.centerX(), curves.redPoints.get(2).x, 0.5f);
    }

    /** The tone curve that GPUImage's filter applies: per input level, the change of level. */
    @SuppressWarnings("unchecked")
    private static List<Float> curve(CurveFilter filter, String name) throws Exception {
        // The field is private to GPUImage's tone-curve filter, so it is looked up on that class;
        // get() works because CurveFilter is cast from the view's filter and read as that class.
        Field field = GPUImageToneCurveFilter.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<Float>) field.get(filter);
    }

    @Test
    public void hslSlidersChangeOnlyTheirRange() throws Exception {
        openWith("edit_pro_open_hsl");
        // Grey (hue 0, in the red range), green and magenta (pink) columns.
        int[] columns = {Color.GRAY, Color.GREEN, Color.MAGENTA};
        // x / 10 picks the column: x 0–9 is grey, 10–19 green and 20–29 magenta.
        ColorCorrectionActivity editor = open(image(30, 10, (x, y) -> columns[x / 10]));
        // No swatch picked yet: the lightness slider acts on red.
        slideToEnd(editor.findViewById(R.id.hsl_control_lightness_seekBar));
        click(editor, R.id.hsl_choose_pink);
        // From the middle to a quarter lowers pink saturation.
        slide(editor.findViewById(R.id.hsl_control_saturation_seekBar), 0.5f, 0.25f);
        done(editor);

        // Grey counts as red, so full lightness turns it white; green is in neither edited range
        // and stays green.
        assertColor(Color.WHITE, editor.currentBitmap.getPixel(5, 5));
        assertColor(Color.GREEN, editor.currentBitmap.getPixel(15, 5));
        // Magenta is HSL (300°, 1, 0.5). At saturation 0.5 the channel spread is 0.5, so max =
        // 0.75 → 191 and min = 0.25 → 64.
        assertColor(Color.rgb(191, 64, 191), editor.currentBitmap.getPixel(25, 5));
    }

    @Test
    public void anHslSliderRedrawsTheImageWithItsChange() throws Exception {
        openWith("edit_pro_open_hsl");
        ColorCorrectionActivity editor = open(image(10, 10, (x, y) -> Color.GRAY));
        // Clearing the flag first means the later check sees only invalidations caused by the
        // slider.
        shadowOf(editor.hslView).clearWasInvalidated();
        slideToEnd(editor.findViewById(R.id.hsl_control_lightness_seekBar));
        // applying goes false when the HSL pass ends, so the check below runs after the redraw
        // request.
        settle(() -> !editor.hslView.applying);

        assertTrue(shadowOf(editor.hslView).wasInvalidated());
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
        // White balance shows its own slider bar.
        assertEquals(View.VISIBLE, editor.whiteBalanceBar.getVisibility());
        slideToEnd(editor.findViewById(R.id.temperature_seekBar));
        slide(editor.findViewById(R.id.tint_seekBar), 0.5f, 0);
        done(editor);

        List<EditRecord> history = editor.editHistory;
        // Each record stores slider positions in its tool's scale: hue at the end gives 180, and
        // chroma at a quarter gives 0.5.
        assertRecord(history.get(1), ColorCorrectionActivity.functionName.HUE, 180, 0.5f);
        assertRecord(history.get(2), ColorCorrectionActivity.functionName.Sharpness, 10, 0);
        // Tone: the first slider at half gives 5 and the second at full gives 10.
        assertRecord(history.get(3), ColorCorrectionActivity.functionName.Tone, 5, 10);
        // Temperature at the end gives 10; tint dragged from the middle to the left end gives -10.
        assertRecord(history.get(4), ColorCorrectionActivity.functionName.WhiteBalance, 10, -10);
        // GPUImage draws through GL, which the host lacks: the image keeps its size and pixels.
        assertColor(Color.GRAY, editor.currentBitmap.getPixel(20, 20));
    }

    private static void assertRecord(EditRecord record, ColorCorrectionActivity.functionName type, float a, float b) {
        assertEquals(type, record.type);
        // Stored values may differ from the expected ones by 0.05 at most.
        assertEquals(a, record.valueA, 0.05f);
        assertEquals(b, record.valueB, 0.05f);
    }

    @Test
    public void partialPaintBrushesTheEffectOntoTheStrokeOnly() throws Exception {
        openWith("edit_pro_open_partial");
        ColorCorrectionActivity editor = open(image(100, 100, (x, y) -> Color.GRAY));
        // The tab opens with Brightness picked: painting at once needs no other tap.
        assertTrue(editor.findViewById(R.id.partial_brightness_iv).isSelected());
        slideToEnd(editor.findViewById(R.id.partial_adjust_seekBar));
        PartialPaintView view = editor.partialPaintView;
        // The stroke runs along image row 50, from x = 20 to x = 40.
        float[] from = at(view, 100, 100, 20, 50);
        float[] to = at(view, 100, 100, 40, 50);
        drag(view, from[0], from[1], to[0], to[1]);

        // The brushed layer covers the stroke, softly, and nothing far from it.
        assertTrue(Color.alpha(view.paintBitmap.getPixel(30, 50)) > 20);
        assertEquals(0, Color.alpha(view.paintBitmap.getPixel(90, 10)));
        assertTrue(editor.findViewById(R.id.partial_undo_btn).isEnabled());
        // The click goes to the layout holding the undo button, not to the button itself.
        click(editor, R.id.partial_undo_layout);
        assertEquals(0, Color.alpha(view.paintBitmap.getPixel(30, 50)));
        click(editor, R.id.partial_redo_layout);
        assertTrue(Color.alpha(view.paintBitmap.getPixel(30, 50)) > 20);
        done(editor);

        EditRecord record = editor.editHistory.get(1);
        assertEquals(ColorCorrectionActivity.functionName.Partial, record.type);
        // Confirming writes the brushed mask to a file whose path the record keeps.
        assertTrue(new File(record.partialPath).exists());
        // The brightness itself is drawn through GL, which the host lacks.
        assertColor(Color.GRAY, editor.currentBitmap.getPixel(30, 50));
    }

    @Test
    public void moreFingersDuringABrushStrokeDropJustThatStroke() throws Exception {
        openWith("edit_pro_open_partial");
        ColorCorrectionActivity editor = open(image(100, 100, (x, y) -> Color.GRAY));
        PartialPaintView view = editor.partialPaintView;
        // All four events are at (1, 1): DOWN, two POINTER_DOWN, then UP.
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_POINTER_DOWN);
        touch(view, MotionEvent.ACTION_POINTER_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // Undo stays disabled, so the interrupted stroke left nothing in the undo history.
        assertTrue(!editor.findViewById(R.id.partial_undo_btn).isEnabled());
    }

    @Test
    public void repairHealsABlemishAndASecondSessionHealsAgain() throws Exception {
        openWith("edit_pro_open_repair");
        // Grey with two dark spots: one in the middle, one near the top-left corner.
        ColorCorrectionActivity editor = open(image(120, 120, (x, y) ->
                Math.abs(x - 60) < 3 && Math.abs(y - 60) < 3 || Math.abs(x - 25) < 3 && Math.abs(y - 25) < 3
                        ? Color.BLACK : Color.rgb(150, 150, 150)));
        heal(editor, 60);
        // The repair view's own image is already healed before done is pressed.
        assertColor(Color.rgb(150, 150, 150), editor.repairView.image.getPixel(60, 60));
        done(editor);
        assertColor(Color.rgb(150, 150, 150), editor.currentBitmap.getPixel(60, 60));
        // Only the stroked spot heals; the corner spot is still black.
        assertColor(Color.BLACK, editor.currentBitmap.getPixel(25, 25));

        // A second repair session must start from the image after the first one.
        click(editor, R.id.repair_button);
        heal(editor, 25);
        done(editor);
        assertColor(Color.rgb(150, 150, 150), editor.currentBitmap.getPixel(25, 25));
        assertColor(Color.rgb(150, 150, 150), editor.currentBitmap.getPixel(60, 60));
    }

    /** Paints a short stroke across image point (c, c) and waits for the heal. */
    private void heal(ColorCorrectionActivity editor, int c) throws Exception {
        PhotoRepairView view = editor.repairView;
        // The stroke crosses the spot from x = c - 4 to c + 4 on row c.
        float[] from = at(view, 120, 120, c - 4, c);
        float[] mid = at(view, 120, 120, c, c);
        float[] to = at(view, 120, 120, c + 4, c);
        // The final point is given twice, so one extra MOVE at the end point comes before UP.
        drag(view, from[0], from[1], mid[0], mid[1], to[0], to[1], to[0], to[1]);
        // One undo entry means the heal of this stroke has been applied.
        settle(() -> view.undoList.size() == 1);
    }

    @Test
    public void cloneStampCopiesTheSourceAndEraseTakesItBack() throws Exception {
        // Red left half, blue right half.
        ColorCorrectionActivity editor = open(image(100, 100, (x, y) -> x < 50 ? Color.RED : Color.BLUE));
        // The editor starts with the follow toggle on; a click turns it off.
        assertTrue(editor.stampView.followEnabled);
        click(editor, R.id.stamp_change_button);
        assertTrue(!editor.stampView.followEnabled);
        assertEquals("Fixed", editor.stampChangeText.getText().toString());
        click(editor, R.id.stamp_button);
        // Selecting source mode makes the next touch pick the point to copy from.
        click(editor, R.id.stamp_select_button);
        PhotoStampView view = editor.stampView;
        float[] source = at(view, 100, 100, 20, 50);
        // A single point yields just DOWN and UP there, setting the source at (20, 50).
        drag(view, source[0], source[1]);
        float[] a = at(view, 100, 100, 70, 50);
        float[] b = at(view, 100, 100, 75, 50);
        float[] c = at(view, 100, 100, 80, 50);
        // The clone stroke runs from x = 70 to 80 on row 50, copying from the red half.
        drag(view, a[0], a[1], b[0], b[1], c[0], c[1]);
        assertColor(Color.RED, view.resultBitmap.getPixel(74, 50));
        // A corner far from the stroke keeps its blue.
        assertColor(Color.BLUE, view.resultBitmap.getPixel(97, 5));

        click(editor, R.id.stamp_erase_button);
        drag(view, a[0], a[1], b[0], b[1], c[0], c[1]);
        // Erasing over the same stroke brings back the original blue.
        assertColor(Color.BLUE, view.resultBitmap.getPixel(74, 50));
        click(editor, R.id.stamp_undo_btn);
        // Undo reverses the erase, so the cloned red comes back.
        assertColor(Color.RED, view.resultBitmap.getPixel(74, 50));
        done(editor);

        assertEquals(ColorCorrectionActivity.functionName.Stamp, editor.editHistory.get(1).type);
        // Confirming carries the cloned pixels into the editor's image.
        assertColor(Color.RED, editor.currentBitmap.getPixel(74, 50));
    }

    @Test
    public void aSecondFingerDuringACloneStrokeDrawsNothingFromTheCorner() throws Exception {
        ColorCorrectionActivity editor = open(image(100, 100, (x, y) -> x < 50 ? Color.RED : Color.BLUE));
        click(editor, R.id.stamp_button);
        click(editor, R.id.stamp_select_button);
        PhotoStampView view = editor.stampView;
        // The source is at (40, 90); the stroke below starts at (90, 90).
        float[] source = at(view, 100, 100, 40, 90);
        drag(view, source[0], source[1]);
        float[] a = at(view, 100, 100, 90, 90);
        float[] b = at(view, 100, 100, 95, 90);
        // The second finger goes down at the first touch point and lifts before the final move and
        // UP.
        touch(view, MotionEvent.ACTION_DOWN, a);
        touch(view, MotionEvent.ACTION_POINTER_DOWN, a);
        touch(view, MotionEvent.ACTION_MOVE, a);
        touch(view, MotionEvent.ACTION_POINTER_UP, a);
        touch(view, MotionEvent.ACTION_MOVE, b);
        touch(view, MotionEvent.ACTION_UP, b);
        // (72, 72) lies off the stroke's row, so it must still be blue.
        assertColor(Color.BLUE, view.resultBitmap.getPixel(72, 72));
    }

    @Test
    public void undoRedoStepThroughTheHistoryAndCompareShowsTheOriginal() throws Exception {
        openWith("edit_pro_open_hsl");
        ColorCorrectionActivity editor = open(image(20, 20, (x, y) -> Color.GRAY));
        slideToEnd(editor.findViewById(R.id.hsl_control_lightness_seekBar));
        done(editor);
        assertColor(Color.WHITE, editor.currentBitmap.getPixel(10, 10));

        click(editor, R.id.history_undo);
        // Undo re-renders in the background; an enabled redo button marks the end.
        settle(() -> editor.redoButton.isEnabled());
        assertColor(Color.GRAY, editor.currentBitmap.getPixel(10, 10));
        // After undo the history holds only its first entry.
        assertEquals(1, editor.editHistory.size());
        click(editor, R.id.history_redo);
        settle(() -> editor.undoButton.isEnabled());
        assertColor(Color.WHITE, editor.currentBitmap.getPixel(10, 10));

        View compare = editor.findViewById(R.id.compare_view);
        // Pressing the compare view shows the unedited image; lifting returns to the edit.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertColor(Color.GRAY, shown(editor).getPixel(10, 10));
        touch(compare, MotionEvent.ACTION_UP);
        assertColor(Color.WHITE, shown(editor).getPixel(10, 10));
    }

    private static void touch(View view, int action) {
        // Defaults to view point (1, 1).
        touch(view, action, new float[] {1, 1});
    }

    private static void touch(View view, int action, float[] at) {
        // Down time and event time are both 0, since these taps need no timing.
        MotionEvent event = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The image the GPU view shows, as its off-screen render hands it back. */
    private static Bitmap shown(ColorCorrectionActivity editor) {
        // Rendered off-screen and scaled to 20x20 without filtering, so (10, 10) matches the same
        // image pixel.
        Bitmap b = editor.gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        return Bitmap.createScaledBitmap(b, 20, 20, false);
    }

    @Test
    public void saveWritesTheChosenFormatAndResolutionAndBackKeepsTheImage() throws Exception {
        ColorCorrectionActivity editor = open(image(1600, 800, (x, y) -> Color.GRAY));
        click(editor, R.id.save_button);
        SaveDialog dialog = (SaveDialog) ShadowDialog.getLatestDialog();
        RadioGroup resolutions = dialog.findViewById(com.base.common.R.id.save_resolutions);
        // The last radio button is the resolution picked.
        resolutions.getChildAt(resolutions.getChildCount() - 1).performClick();
        dialog.findViewById(com.base.common.R.id.save_png).performClick();
        // Ticking this stops the dialog from showing on later saves.
        dialog.findViewById(com.base.common.R.id.save_show_again).performClick();
        dialog.saveButton.performClick();
        // A finished save closes the editor, so isFinishing marks the end of the write.
        settle(() -> editor.isFinishing());
        assertTrue(editor.outputPath.matches(".*/DCIM/funny camera/IMG_\\d{8}_\\d{6}\\.png"));
        // LIKE with % matches any name that starts with IMG_ and ends in .png.
        assertEquals(1, images("IMG_%.png"));
        // The picked resolution sets the saved width: the 1600 px image becomes 720 px wide.
        assertEquals(720, editor.currentBitmap.getWidth());

        // The dialog is turned off now: the next save uses the remembered choice.
        ColorCorrectionActivity again = open(image(200, 100, (x, y) -> Color.GRAY));
        click(again, R.id.save_button);
        settle(() -> again.isFinishing());
        // With the dialog off, a single tap saves a second image.
        assertEquals(2, images("IMG_%.png"));

        ColorCorrectionActivity third = open(image(200, 100, (x, y) -> Color.GRAY));
        // Back finishes at once, with no background wait.
        click(third, R.id.back_button);
        assertTrue(third.isFinishing());
        // Back writes the current image to edit_pro.jpg in the files folder and stores that path
        // under this key.
        String path = PreferenceManager.getDefaultSharedPreferences(app).getString("edit_pro_result_file_path", null);
        assertEquals(new File(app.getFilesDir(), "edit_pro.jpg").getPath(), path);
        // The 200 px width shows the image kept its size.
        assertEquals(200, BitmapFactory.decodeFile(path).getWidth());
    }

    private int images(String name) {
        // The name is passed as a selection argument to the LIKE clause.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[] {name}, null)) {
            // A null cursor counts as no images.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Test
    public void anUnreadableImageShowsAnError() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The path does not exist, so loading fails.
        ColorCorrectionActivity.start(caller, "/nowhere/missing.jpg", "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ColorCorrectionActivity editor = Robolectric.buildActivity(ColorCorrectionActivity.class, intent).setup().get();
        // Only the spinner is awaited, since no bitmap ever arrives.
        settle(() -> editor.loadingView.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        // HSL on no image: a failed pass does not hold up the next one.
        click(editor, R.id.hsl_button);
        slideToEnd(editor.findViewById(R.id.hsl_control_hue_seekBar));
        // Both waits must end, so a failed HSL pass clears applying and the next slide can run.
        settle(() -> !editor.hslView.applying);
        slide(editor.findViewById(R.id.hsl_control_hue_seekBar), 1, 0.5f);
        settle(() -> !editor.hslView.applying);
    }
}
