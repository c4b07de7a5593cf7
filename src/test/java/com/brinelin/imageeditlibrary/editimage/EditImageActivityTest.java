/*
 * Robolectric tests that drive EditImageActivity from start to finish. Most tests make a red-left,
 * blue-right PNG with image and open the editor through startEdit with open. They then click menu
 * and tool views, send touches with drag, and check the bitmap that commit leaves in
 * originalBitmap. Time is moved by hand: frame advances the main looper 50 ms after each click so
 * posted work runs. settle alternates looper time with real sleeps until a condition on the editor
 * holds, which lets background loading and committing finish. The sticker, save and back tests
 * also read the media store, default preferences, dialogs and toasts the editor leaves behind.
 */
package com.brinelin.imageeditlibrary.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.base.common.save.SaveDialog;
import com.bramerel.seniorEditor.lightandshadow.ColorCorrectionActivity;
import com.brinelin.imageeditlibrary.editimage.view.StickerItem;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinelin.imageeditlibrary.R;
import com.valsadex.funny.editimagesingleselector.GalleryImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class EditImageActivityTest {

    /**
     * The test application, used for its content resolver, default preferences, package manager
     * and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A PNG, left half red and right half blue, put in the media store as the camera does; its
     * path is the one the camera and the gallery hand to the editor.
     */
    static String image(int w, int h) throws Exception {
        // Pixels are set one by one: a column is red when x < w / 2, so for w = 400 columns 0 to
        // 199 are red and 200 to 399 blue, and for an odd w such as 41 the right half gets the
        // extra column (20 red, 21 blue).
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bitmap.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
            }
        }
        // The returned path is what startEdit and uriOf receive later, so it must match the DATA
        // column that uriOf looks up.
        return GalleryImages.addPng(bitmap, "DCIM/Camera", "in.png");
    }

    /** The media store's address of an image put there by {@link #image}. */
    private Uri uriOf(String path) {
        // Looks up the row whose DATA column equals the path and appends its _ID to the images
        // content URI, so an id of 5 gives EXTERNAL_CONTENT_URI/5; the path must come from image
        // or the cursor has no first row to read.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            row.moveToFirst();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
        }
    }

    /** Opens the editor as the camera's picture screen does and waits for the image. */
    private EditImageActivity open(String path) throws Exception {
        // A bare activity is enough as the caller: startEdit only records its intent on the
        // shadow, and nothing is launched until the editor is built below.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.startEdit(caller, path, "", "single_image_to_edit");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The editor is started for a result with request code 2.
        assertEquals(2, started.requestCode);
        Intent intent = started.intent;
        // setup() runs create, start and resume, so loading of the image begins here.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // Loading finishes off the main looper, so the test polls until the bitmap is set and the
        // loading view is gone rather than assuming it is ready after setup.
        settle(() -> editor.originalBitmap != null && editor.loadingView.getVisibility() == View.GONE);
        // One more frame lets layout and work posted after loading run, so view rects such as
        // getBitmapRect hold their final values.
        frame();
        return editor;
    }

    /**
     * Advances the main looper's clock by 50 ms, running every task and animation step due in that
     * time.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The frame after the click lets handlers that post work (page switches, panel animations)
     * finish before the test asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    /**
     * Up to 500 rounds, each giving the main looper 10 ms of fake time and worker threads 10 ms of
     * real time, about 5 s in all; a final idle drains what is left, and the assert fails the test
     * if the condition never held.
     */
    private static void settle(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Commits the open tool and waits until the editor is back on its menu with a new image. */
    private static Bitmap commit(EditImageActivity editor) throws Exception {
        // The bitmap object is compared by identity, because a commit replaces originalBitmap with
        // a new one; a tool that commits without producing a new bitmap would make settle fail,
        // which is why emptyTextLeavesTheImageAsItWas clicks commit directly.
        Bitmap before = editor.originalBitmap;
        click(editor, R.id.btn_commit);
        settle(() -> editor.originalBitmap != before && editor.currentMode == 0);
        return editor.originalBitmap;
    }

    /**
     * Points come as x, y pairs and need an even count: the first pair is ACTION_DOWN, the rest
     * ACTION_MOVE, and an ACTION_UP repeats the last pair; drag(v, 10, 20, 30, 40) sends DOWN (10,
     * 20), MOVE (30, 40), UP (30, 40).
     */
    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        int last = points.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Event times step by the array index from one shared down time, so the moves arrive
            // in order; each event is recycled once dispatched.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + points.length, MotionEvent.ACTION_UP, points[last], points[last + 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void cropToSquareCropsTheImage() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        assertEquals(400, editor.originalBitmap.getWidth());
        click(editor, R.id.btn_crop);
        assertEquals(3, editor.currentMode);
        // Captured before picking a ratio so the custom frame, and every later frame, can be
        // checked against the whole image's rect.
        RectF image = editor.mainImageTouchView.getBitmapRect();
        click(editor, R.id.crop_custom);
        assertEquals(image, editor.cropPanel.getCropRect());
        // ratios and expected are paired by index: each button's frame must have that
        // width-to-height ratio within 0.01 and lie inside the image rect.
        int[] ratios = {R.id.crop_1_1, R.id.crop_4_5, R.id.crop_4_3, R.id.crop_2_1, R.id.crop_2_3, R.id.crop_cover,
                R.id.crop_16_9, R.id.crop_9_16, R.id.crop_3_4, R.id.crop_3_2};
        float[] expected = {1f, 0.8f, 4 / 3f, 2f, 2 / 3f, 2.66f, 16 / 9f, 9 / 16f, 0.75f, 1.5f};
        for (int i = 0; i < ratios.length; i++) {
            click(editor, ratios[i]);
            RectF frame = editor.cropPanel.getCropRect();
            assertEquals(expected[i], frame.width() / frame.height(), 0.01f);
            assertTrue(image.contains(frame));
        }
        // On a 400 x 200 image a 1:1 frame is limited by the height, so the committed square is
        // about 200 a side, within 2 pixels of rounding.
        click(editor, R.id.crop_1_1);
        Bitmap result = commit(editor);
        assertEquals(result.getWidth(), result.getHeight());
        assertEquals(200, result.getHeight(), 2);
    }

    /** The pixel of the image under a point of the image view. */
    private static int pixelUnder(Matrix imageMatrix, Bitmap image, float x, float y) {
        // Inverting the view's image matrix maps view coordinates back to bitmap coordinates; with
        // a matrix that scales by 2 and shifts x by 10, view point (110, 50) maps to pixel (50,
        // 25), and the coordinates are rounded to the nearest pixel.
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return image.getPixel(Math.round(point[0]), Math.round(point[1]));
    }

    /**
     * Counts exact matches only, so anti-aliased pixels at the edges of drawn shapes are not
     * counted.
     */
    private static int count(Bitmap image, int color) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    private static void clickItem(View list, int position, int childId) {
        // The frame before lets the RecyclerView lay out its children; getChildAt indexes the
        // children on screen, which match adapter positions only while the list is scrolled to its
        // start, and a childId of 0 clicks the item view itself.
        frame();
        View item = ((androidx.recyclerview.widget.RecyclerView) list).getChildAt(position);
        (childId == 0 ? item : item.findViewById(childId)).performClick();
        frame();
    }

    @Test
    public void menuButtonsOpenTheirPagesAndComparingShowsTheOriginal() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        // The rotate button shows page 4 of the view pager, and exit brings it back to page 0.
        click(editor, R.id.btn_rotate);
        assertEquals(4, editor.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, editor.rotatePanel.getVisibility());
        click(editor, R.id.btn_exit);
        assertEquals(0, editor.viewPager.getCurrentItem());
        click(editor, R.id.btn_colormatrix);
        assertEquals(9, editor.currentMode);
        assertEquals(View.VISIBLE, editor.colorMatrixPanel.getVisibility());

        // Pressing the compare button shows the second image view, which holds the original, and
        // releasing it hides it again.
        View compare = editor.findViewById(R.id.compare_btn);
        long t = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, editor.secondImageTouchView.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.INVISIBLE, editor.secondImageTouchView.getVisibility());
    }

    @Test
    public void editProOpensTheProEditorWithTheImage() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_crop);
        click(editor, R.id.crop_1_1);
        commit(editor);
        // Run after a committed 1:1 crop, so the image handed over must be square.
        click(editor, R.id.goto_edit_pro);
        Intent pro = shadowOf(editor).getNextStartedActivity();
        assertEquals(ColorCorrectionActivity.class.getName(), pro.getComponent().getClassName());
        // The cropped image, as the editor last committed it.
        Bitmap handed = BitmapFactory.decodeFile(pro.getStringExtra("input_path"));
        assertEquals(handed.getWidth(), handed.getHeight());
    }

    @Test
    public void builtInStickerIsAddedMovedScaledAndDrawnIn() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_stickers);
        // With sticker type 1 chosen, item 0 of the stickers list is a built-in sticker rather
        // than the add tile used in the custom-sticker test.
        clickItem(editor.findViewById(R.id.stickers_type_list), 1, 0);
        clickItem(editor.findViewById(R.id.stickers_list), 0, R.id.img);
        // The bank holds a single sticker here, so the first value is the one just added.
        StickerItem sticker = editor.stickerPanel.getBank().values().iterator().next();
        RectF before = sticker.getBounds();
        // A drag that starts at the sticker's centre moves it: 60 px to the left shifts its left
        // edge by -60, within 1 px.
        drag(editor.stickerPanel, before.centerX(), before.centerY(), before.centerX() - 60, before.centerY());
        RectF moved = sticker.getBounds();
        assertEquals(before.left - 60, moved.left, 1);
        // A drag that starts at the bottom-right corner scales instead of moving; pulling it out
        // by (30, 30) must widen the sticker by more than 20 px.
        drag(editor.stickerPanel, moved.right, moved.bottom, moved.right + 30, moved.bottom + 30);
        RectF scaled = sticker.getBounds();
        assertTrue(scaled.width() > moved.width() + 20);

        // The image's place on screen while the sticker panel is open.
        Matrix shown = new Matrix(editor.mainImageTouchView.getImageViewMatrix());
        Bitmap result = commit(editor);
        // A point of the sticker near its left edge, where its pink fill lies.
        int pixel = pixelUnder(shown, result, scaled.left + scaled.width() * 0.1f, scaled.centerY());
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) > 60 && Color.green(pixel) < 60);
    }

    @Test
    public void customStickerIsPickedFromTheGalleryAndRemovedByALongPress() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_stickers);
        clickItem(editor.findViewById(R.id.stickers_list), 0, R.id.img);
        // With no type chosen, item 0 of the stickers list is the add tile, which starts a gallery
        // pick for a result.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Only the low 16 bits of the request code are compared, so bits set above them are
        // ignored.
        assertEquals(272, pick.requestCode & 0xffff);

        String picked = image(40, 40);
        // Hands the picked image's media-store URI back as if the gallery had returned it.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uriOf(picked)));
        frame();
        // The picked path is kept in the default preferences' string set, and the list grows to
        // two items: the add tile and the new sticker.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getStringSet("custom_sticker_path", null).contains(picked));
        androidx.recyclerview.widget.RecyclerView list = editor.findViewById(R.id.stickers_list);
        assertEquals(2, list.getAdapter().getItemCount());

        frame();
        list.getChildAt(1).findViewById(R.id.img).performClick();
        assertEquals(1, editor.stickerPanel.getBank().size());
        // A long press on the custom sticker opens a dialog whose delete button removes both the
        // tile and the saved path.
        list.getChildAt(1).findViewById(R.id.img).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        frame();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getStringSet("custom_sticker_path", null).contains(picked));
    }

    @Test
    public void theAddStickerTileCannotBeDeleted() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_stickers);
        frame();
        androidx.recyclerview.widget.RecyclerView list = editor.findViewById(R.id.stickers_list);
        // performLongClick returns false when no listener consumed it, so the add tile has no
        // long-press action to delete it.
        assertFalse(list.getChildAt(0).findViewById(R.id.img).performLongClick());
    }

    @Test
    public void rightQuarterTurnRotatesTheImage() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_rotate);
        // For 400 x 200 the result is 200 x 400, and a clockwise turn moves the left column to the
        // top: red then fills y below 200 and blue the rest, so y = 100 is red and y = 300 blue.
        click(editor, R.id.rotate_right);
        Bitmap result = commit(editor);
        assertTrue(result.getHeight() > result.getWidth());
        // Turned clockwise, the red left half is now on top.
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 4));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() / 2, result.getHeight() * 3 / 4));
    }

    @Test
    public void typedTextIsColouredAndDrawnIn() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_text);
        ((EditText) editor.findViewById(R.id.text_input)).setText("Hello");
        // Swatch 5 of the text colour list; the count of exact green pixels after commit shows the
        // text was drawn in that colour.
        clickItem(editor.findViewById(R.id.text_color_list), 5, R.id.color_swatch);
        Bitmap result = commit(editor);
        assertTrue(count(result, Color.GREEN) > 20);
    }

    @Test
    public void emptyTextLeavesTheImageAsItWas() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        Bitmap before = editor.originalBitmap;
        click(editor, R.id.btn_text);
        ((EditText) editor.findViewById(R.id.text_input)).setText("   ");
        click(editor, R.id.btn_commit);
        assertEquals(0, editor.currentMode);
        assertSame(before, editor.originalBitmap);
    }

    @Test
    public void doodlePaintsAndTheEraserTakesStrokesAway() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_paint);
        // Strokes go straight to the doodle view: the gesture layout around it asks the context
        // for its display, which Robolectric's activity context refuses.
        View doodle = editor.findViewById(R.id.custom_paint_view);
        // The image's rect in view coordinates; the strokes run along its middle row.
        RectF rect = editor.mainImageTouchView.getBitmapRect();
        float y = rect.centerY();
        // Swatch 2 is the black brush, as the assert below records.
        clickItem(editor.findViewById(R.id.paint_color_list), 2, R.id.color_swatch);
        // A black stroke across nearly the whole width, then the eraser takes back everything from
        // the centre to the right edge, leaving black in the left half and the original blue on
        // the right.
        drag(doodle, rect.left + 20, y, rect.centerX(), y, rect.right - 20, y);
        click(editor, R.id.ll_eraser);
        drag(doodle, rect.centerX(), y, rect.right - 5, y);
        Bitmap result = commit(editor);
        // The second swatch after the mosaic brush is black.
        assertEquals(Color.BLACK, result.getPixel(result.getWidth() / 4, result.getHeight() / 2));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2));
    }

    @Test
    public void mosaicBrushLaysThePixelatedImageOverPaint() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_paint);
        View doodle = editor.findViewById(R.id.custom_paint_view);
        RectF rect = editor.mainImageTouchView.getBitmapRect();
        float y = rect.centerY();
        // A black stroke across the full width first, then the mosaic swatch (position 0) over the
        // left 40%: the pixelated red replaces the paint there, while the right quarter stays
        // black.
        clickItem(editor.findViewById(R.id.paint_color_list), 2, R.id.color_swatch);
        drag(doodle, rect.left + 5, y, rect.centerX(), y, rect.right - 5, y);
        clickItem(editor.findViewById(R.id.paint_color_list), 0, R.id.color_swatch);
        drag(doodle, rect.left + 5, y, rect.left + rect.width() * 0.4f, y);
        Bitmap result = commit(editor);
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 4, result.getHeight() / 2));
        assertEquals(Color.BLACK, result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2));
    }

    @Test
    public void aColourPickedWhileErasingAfterMosaicStaysTheBrush() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_paint);
        View doodle = editor.findViewById(R.id.custom_paint_view);
        RectF rect = editor.mainImageTouchView.getBitmapRect();
        // Mosaic is chosen, the eraser turned on, black picked while erasing, and the eraser
        // turned off before painting; the stroke must come out black, not as mosaic.
        clickItem(editor.findViewById(R.id.paint_color_list), 0, R.id.color_swatch);
        click(editor, R.id.ll_eraser);
        clickItem(editor.findViewById(R.id.paint_color_list), 2, R.id.color_swatch);
        click(editor, R.id.ll_eraser);
        click(editor, R.id.ll_paint);
        drag(doodle, rect.left + 5, rect.centerY(), rect.right - 5, rect.centerY());
        Bitmap result = commit(editor);
        assertEquals(Color.BLACK, result.getPixel(result.getWidth() / 4, result.getHeight() / 2));
    }

    @Test
    public void brightnessRaisesEveryChannel() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_colormatrix);
        click(editor, R.id.adjust_brightness);
        View bar = editor.findViewById(R.id.adjust_seekbar_touch_layout);
        float y = bar.getHeight() / 2f;
        // Drags the seek bar's touch area from its middle to its right end; the red channel of the
        // red pixel at (10, 10) is already at 255 and stays there, while green and blue rise above
        // 30.
        drag(bar, bar.getWidth() / 2f, y, bar.getWidth() * 0.8f, y, bar.getWidth() - 1, y);
        Bitmap result = commit(editor);
        int pixel = result.getPixel(10, 10);
        assertEquals(255, Color.red(pixel));
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 30 && Color.blue(pixel) > 30);
    }

    @Test
    public void toneOpensAgainWithTheThumbWhereItWasLeft() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.btn_colormatrix);
        click(editor, R.id.adjust_tone);
        View bar = editor.findViewById(R.id.adjust_seekbar_touch_layout);
        float y = bar.getHeight() / 2f;
        // Dragging to 80% of the bar sets tone above 60; switching to brightness and back must
        // restore that exact progress.
        drag(bar, bar.getWidth() / 2f, y, bar.getWidth() * 0.8f, y);
        int left = editor.adjustSeekbar.getProgress();
        assertTrue(left > 60);
        click(editor, R.id.adjust_brightness);
        click(editor, R.id.adjust_tone);
        assertEquals(left, editor.adjustSeekbar.getProgress());
    }

    @Test
    public void saveWritesTheChosenSizeAndFormatToDcim() throws Exception {
        // The DCIM/Camera directory is made before the editor opens.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        EditImageActivity editor = open(image(400, 200));
        click(editor, R.id.save_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup sizes = dialog.findViewById(com.base.common.R.id.save_resolutions);
        // The last resolution option; for this 400 x 200 input the saved file must be 720 x 360,
        // keeping the 2:1 shape.
        sizes.getChildAt(sizes.getChildCount() - 1).performClick();
        dialog.findViewById(com.base.common.R.id.save_png).performClick();
        ((SaveDialog) dialog).saveButton.performClick();
        // The editor finishes itself once the save is done, so finishing is the signal to check
        // the output.
        settle(editor::isFinishing);

        // The file name is IMG_ followed by 8 digits, an underscore and 6 digits, with the .png
        // extension chosen in the dialog.
        assertTrue(editor.outputPath, editor.outputPath.matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.png"));
        // The saved image is found in the media store by display name, and its relative path must
        // begin with DCIM/Camera.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH},
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"IMG_%.png"}, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(1).startsWith("DCIM/Camera"));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                assertEquals(720, saved.getWidth());
                assertEquals(360, saved.getHeight());
                // Pixel (100, 180) lies in the left half of the 720 x 360 output, so it keeps the
                // source's red.
                assertEquals(Color.RED, saved.getPixel(100, 180));
            }
        }
    }

    @Test
    public void backAfterAnEditAsksBeforeLeaving() throws Exception {
        EditImageActivity editor = open(image(400, 200));
        // With no edit made, back finishes the editor without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        editor = open(image(400, 200));
        click(editor, R.id.btn_crop);
        click(editor, R.id.crop_1_1);
        commit(editor);
        // After a committed crop, back opens a dialog instead of finishing, and only its exit
        // button ends the activity.
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void missingInputFileShowsTheError() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The path names a file that was never written, so loading has nothing to read.
        EditImageActivity.startEdit(caller, new File(app.getFilesDir(), "gone.png").getPath(), "", "single_image_to_edit");
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The loading view hides even on failure, after which an error toast is shown and no
        // bitmap is set.
        settle(() -> editor.loadingView.getVisibility() == View.GONE);
        assertEquals(app.getString(com.base.common.R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(editor.originalBitmap);
    }
    @Test
    public void imageSharedFromAnotherAppOpensTheEditor() throws Exception {
        // A share intent carrying the image's content URI; resolveActivity checks that the
        // manifest routes it to the editor before the test builds the editor with an explicit
        // class name.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uriOf(image(400, 200)));
        assertEquals(EditImageActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class,
                send.setClassName(app, EditImageActivity.class.getName())).setup().get();
        settle(() -> editor.originalBitmap != null && editor.loadingView.getVisibility() == View.GONE);
        assertEquals(400, editor.originalBitmap.getWidth());
        // Pixel (300, 100) lies in the blue right half, so the shared image arrived unchanged.
        assertEquals(Color.BLUE, editor.originalBitmap.getPixel(300, 100));
    }
}
