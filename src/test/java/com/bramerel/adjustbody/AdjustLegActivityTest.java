/*
 * Every test except the last writes a picture through open and starts the editor through
 * AdjustLegActivity.start, as a caller would, then waits until the waist overlay has a radius. The
 * last starts it on a missing file. Picture coordinates are turned into view coordinates through
 * the photo view's matrix, because the overlays take view touches. drag sends a down, two moves
 * and an up, and slide pushes a seek bar to its maximum. Results are read from getSaveBitmap, from
 * the photo's drawn frame, from the media store or from the written file. The ServedFiles rule
 * backs the download tests.
 */
package com.bramerel.adjustbody;

import static com.base.common.UiSteps.await;
import static com.base.common.UiSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.save.SaveDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import display.ShadowDisplaySurface;
import server.ServedFiles;

/**
 * The body-shaping editor, started as the beauty editor starts it, on a 200 x 400 white image with
 * black rectangles; its tools are used by touch, and the results read from the pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class AdjustLegActivityTest {

    @Rule
    public final ServedFiles files = new ServedFiles();
    private final Application app = RuntimeEnvironment.getApplication();
    private AdjustLegActivity activity;
    private PhotoSurfaceView photo;

    private void open(Rect... black) throws Exception {
        Bitmap image = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        for (Rect rect : black) {
            // A default Paint fills in opaque black, which dark() counts as dark.
            new Canvas(image).drawRect(rect, paint);
        }
        File file = new File(app.getFilesDir(), "beauty_result.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(file.getPath());
        photo = activity.findViewById(R.id.origin);
        SlimerWaistView waist = activity.findViewById(R.id.slimWaist_line);
        // The radius becomes positive only after the overlay has been sized; touching before that
        // would miss it.
        await(() -> waist.getRadius() > 0);
    }

    private void start(String path) {
        Activity beauty = Robolectric.buildActivity(Activity.class).setup().get();
        AdjustLegActivity.start(beauty, path, "");
        // The intent that start launched is reused, so the editor gets exactly the extras the
        // caller sets.
        activity = Robolectric.buildActivity(AdjustLegActivity.class, shadowOf(beauty).getNextStartedActivity()).setup().get();
    }

    /** Where the picture's pixel (x, y) is in the view (the overlays cover the photo view). */
    private PointF onScreen(float x, float y) {
        float[] point = {x, y};
        photo.matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // The midpoint move gives the view a path rather than a single jump.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Drags a seek bar's thumb from its start to its end. */
    private void slide(int id) {
        SeekBar bar = activity.findViewById(id);
        // The drag starts at the left padding, where progress is 0, and ends past the track, so
        // the bar should land on its maximum.
        drag(bar, bar.getPaddingLeft(), bar.getHeight() / 2f, bar.getWidth(), bar.getHeight() / 2f);
        assertEquals(bar.getMax(), bar.getProgress());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs any work the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean dark(int color) {
        // White has red 255 and black has 0; a threshold of 60 lets blended edge pixels count as
        // light.
        return Color.red(color) < 60;
    }

    private void assertWaistNarrowedAtRow200() {
        Bitmap result = photo.getSaveBitmap();
        // The black column spans x 60 to 140: x 66 was inside it, so turning light means the sides
        // moved in, while the centre x 100 stays black.
        assertFalse(dark(result.getPixel(66, 200)));
        assertTrue(dark(result.getPixel(100, 200)));
    }

    @Test
    public void slimWaistNarrowsTheWaistWhereItsCircleIsPlaced() throws Exception {
        // A black column, and a black band at the bottom that must stay there.
        open(new Rect(60, 0, 140, 400), new Rect(0, 380, 200, 400));
        click(R.id.slim_body_ll);
        SlimerWaistView circle = activity.findViewById(R.id.slimWaist_line);
        PointF to = onScreen(100, 320);
        // The circle is dragged from its own centre to picture point (100, 320).
        drag(circle, circle.centerX, circle.centerY, to.x, to.y);
        slide(R.id.slimWaist);

        Bitmap result = photo.getSaveBitmap();
        // As at row 200 elsewhere, x 66 turns light and x 100 stays black, but here at the row
        // where the circle was placed.
        assertFalse(dark(result.getPixel(66, 320)));
        assertTrue(dark(result.getPixel(100, 320)));
        // Row 150 is near where the circle started, out of reach of where it was placed.
        assertTrue(dark(result.getPixel(66, 150)));
        // The whole mesh moved: its bottom-right corner stays at the bottom.
        assertFalse(dark(result.getPixel(199, 300)));
        assertTrue(dark(result.getPixel(199, 395)));
    }

    @Test
    public void anOpenedToolShowsItsOwnOverlayOverTheSamePartOfThePicture() throws Exception {
        open();
        SlimerWaistView waist = activity.findViewById(R.id.slimWaist_line);
        PlumpBreastView chest = activity.findViewById(R.id.plumper_line);
        click(R.id.plumper_ll);
        PointF to = onScreen(100, 120);
        drag(chest, chest.centerX, chest.centerY, to.x, to.y);
        // Opening the chest tool leaves the waist overlay hidden.
        assertFalse(waist.isShown());

        // The photo view is resized (the window shrinks): the circle follows the picture.
        View window = activity.getWindow().getDecorView();
        // Shrinking the window by 200 px relays the photo view; onScreen is then recomputed from
        // the view's new matrix, with a 1 px tolerance.
        window.layout(0, 0, window.getWidth(), window.getHeight() - 200);
        to = onScreen(100, 120);
        assertEquals(to.x, chest.centerX, 1);
        assertEquals(to.y, chest.centerY, 1);
        assertEquals(View.VISIBLE, chest.getVisibility());
        assertFalse(waist.isShown());
    }

    @Test
    public void slimBodyDrawsTheCircleTowardsItsCentre() throws Exception {
        // A 30 px square in the middle of the circle, which starts at the picture's centre.
        open(new Rect(85, 185, 115, 215));
        click(R.id.slim_body_ll);
        // No drag is made, so the circle stays at picture (100, 200). The square spans 85 to 115,
        // so x 112 turning light means it was drawn in, while x 100 stays dark.
        slide(R.id.slim_body);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slimWaist_line).getVisibility());

        Bitmap result = photo.getSaveBitmap();
        assertFalse(dark(result.getPixel(112, 200)));
        assertTrue(dark(result.getPixel(100, 200)));
    }

    @Test
    public void enlargeChestGrowsTheAreaUnderItsCircle() throws Exception {
        open(new Rect(85, 105, 115, 135));
        click(R.id.plumper_ll);
        PlumpBreastView circle = activity.findViewById(R.id.plumper_line);
        PointF to = onScreen(100, 120);
        drag(circle, circle.centerX, circle.centerY, to.x, to.y);
        // Before the slide, x 117 is just right of the square (85 to 115) and light.
        assertFalse(dark(photo.getSaveBitmap().getPixel(117, 120)));
        slide(R.id.plumper);

        Bitmap result = photo.getSaveBitmap();
        // The grown square reaches x 117 and row 103 above its top at 105, while row 170 further
        // down stays light.
        assertTrue(dark(result.getPixel(117, 120)));
        assertTrue(dark(result.getPixel(100, 103)));
        assertFalse(dark(result.getPixel(100, 170)));
    }

    @Test
    public void longerLegsStretchTheChosenBand() throws Exception {
        // A black line 50 rows below the middle of the band chosen (rows 200 to 280).
        open(new Rect(0, 290, 200, 294));
        click(R.id.longerLeg_ll);
        AdjustLegView band = activity.findViewById(R.id.operate_line);
        // band.area is in view coordinates; its top edge is dragged to picture row 200 and its
        // bottom edge to row 280, at an x of 10 that lies within the band.
        drag(band, 10, band.area.top, 10, onScreen(0, 200).y);
        drag(band, 10, band.area.bottom, 10, onScreen(0, 280).y);
        slide(R.id.changeStrength);

        Bitmap result = photo.getSaveBitmap();
        // The line at rows 290 to 294 is pushed down by the stretch: row 291 turns light and row
        // 301 turns black.
        assertFalse(dark(result.getPixel(100, 291)));
        assertTrue(dark(result.getPixel(100, 301)));
    }

    @Test
    public void aBuiltInTattooIsListedAndPlacedOverTheBody() throws Exception {
        open();
        click(R.id.tattoo_ll);
        click(R.id.tattoos_skeleton);
        RecyclerView list = activity.findViewById(R.id.muscle_list);
        // The built-in pack shows three items.
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        AbdominalMusclesView tattoo = activity.findViewById(R.id.cover_muscle);
        assertEquals(View.VISIBLE, tattoo.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compareBtn).getVisibility());

        // It starts over the picture's centre and is dragged to the lower left.
        PointF from = onScreen(100, 200), to = onScreen(50, 330);
        drag(tattoo, from.x, from.y, to.x, to.y);

        // The colour expected where the tattoo was dropped is read from pixel (0, 0) of the tattoo
        // drawable itself.
        int ink = BitmapFactory.decodeResource(app.getResources(), R.drawable.tattoo_skeleton_2).getPixel(0, 0);
        Bitmap result = photo.getSaveBitmap();
        assertEquals(ink, result.getPixel(50, 330));
        // The starting point is white again, so the tattoo was moved and not copied.
        assertEquals(Color.WHITE, result.getPixel(100, 200));
    }

    @Test
    public void undoRedoCompareAndCancel() throws Exception {
        open(new Rect(60, 0, 140, 400));
        click(R.id.slim_body_ll);
        slide(R.id.slimWaist);
        assertWaistNarrowedAtRow200();

        // lastBtn undoes the slim, so x 66 is black again; nextBtn redoes it.
        click(R.id.lastBtn);
        assertTrue(dark(photo.getSaveBitmap().getPixel(66, 200)));
        click(R.id.nextBtn);
        assertWaistNarrowedAtRow200();

        // Holding compare shows the original on screen; letting go shows the edit again.
        ShadowDisplaySurface surface = Shadow.extract(photo);
        PointF side = onScreen(66, 200);
        View compare = activity.findViewById(R.id.compareBtn);
        // (5, 5) lies inside the compare button.
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(dark(surface.frame.getPixel((int) side.x, (int) side.y)));
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(dark(surface.frame.getPixel((int) side.x, (int) side.y)));

        click(R.id.cancelBtn);
        // Cancel drops the edit and returns to the tool selector.
        assertTrue(dark(photo.getSaveBitmap().getPixel(66, 200)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selected_kind_ll).getVisibility());
    }

    @Test
    public void warpsStayWhenTheAppIsLeftAndTheSurfaceMadeAgain() throws Exception {
        open(new Rect(60, 0, 140, 400));
        click(R.id.slim_body_ll);
        slide(R.id.slimWaist);
        // Leaving the app destroys the photo's surface; coming back creates it again.
        photo.surfaceDestroyed(photo.holder);
        photo.surfaceCreated(photo.holder);
        photo.surfaceChanged(photo.holder, PixelFormat.RGBA_8888, photo.getWidth(), photo.getHeight());

        // Both the saved bitmap and the redrawn frame must still show the warp.
        assertWaistNarrowedAtRow200();
        PointF side = onScreen(66, 200);
        assertFalse(dark(((ShadowDisplaySurface) Shadow.extract(photo)).frame.getPixel((int) side.x, (int) side.y)));
    }

    @Test
    public void saveGoesThroughTheDialogToDcimAndOnToSharing() throws Exception {
        open(new Rect(60, 0, 140, 400));
        click(R.id.slim_body_ll);
        slide(R.id.slimWaist);
        click(R.id.save_btn);
        // Save opens a SaveDialog; its save button is clicked with the default choice.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((SaveDialog) dialog).saveButton.performClick();

        Intent[] share = new Intent[1];
        // Saving finishes asynchronously, so this polls until the share screen is started; the
        // array lets the lambda keep the intent.
        await(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        String output = share[0].getStringExtra("extra_output");
        assertFalse(share[0].getBooleanExtra("enter_from_camera", true));
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH,
                        MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            assertTrue(row.moveToFirst());
            // The media store names its own file; the path handed on names the same DCIM folder and name.
            assertTrue(row.getString(1).startsWith("DCIM/"));
            // The output path is passed as the failure message so a mismatch shows it.
            assertTrue(output, output.endsWith(row.getString(1) + "/" + row.getString(2)));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                assertFalse(dark(saved.getPixel(66, 200)));
                assertTrue(dark(saved.getPixel(100, 200)));
            }
        }
    }

    @Test
    public void backAfterDoneWritesTheResultForTheBeautyEditor() throws Exception {
        open(new Rect(60, 0, 140, 400));
        click(R.id.slim_body_ll);
        slide(R.id.slimWaist);
        click(R.id.doneBtn);
        // Back after Done finishes the editor and records the written file under
        // "body_shape_result_file_path".
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
        String path = PreferenceManager.getDefaultSharedPreferences(app).getString("body_shape_result_file_path", null);
        // The result is expected as bodyshape.jpg in the app's files directory.
        assertEquals(new File(app.getFilesDir(), "bodyshape.jpg").getPath(), path);
        Bitmap written = BitmapFactory.decodeFile(path);
        assertFalse(dark(written.getPixel(66, 200)));
        assertTrue(dark(written.getPixel(100, 200)));
    }

    @Test
    public void aPackWhoseDownloadFailsStaysUnlisted() throws Exception {
        open();
        click(R.id.tattoo_ll);
        click(R.id.tattoos_constellation);
        // The hidden base leaves the address relative: OkGo fails it into the code's error path.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // Polls up to 5 s for the dialog to show the server error text.
        await(() -> "The server is busy, please try later".equals(message.getText().toString()));

        // After the failure, the spinner is stopped, the pack's label and download button are
        // shown again, the list has no adapter and the pack is not marked downloaded.
        assertFalse(((com.base.common.loading.RotateLoading) activity.findViewById(R.id.loading_constellation)).isStarted);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tattoos_constellation_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_constellation).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.muscle_list)).getAdapter());
        assertFalse(AdjustResources.isConstellationDownloaded(activity));
    }

    @Test
    public void aPackClosedWhileItDownloadsCanBeDownloadedAgain() throws Exception {
        // Starts the rule's served files, so this download can succeed.
        files.serve();
        open();
        click(R.id.tattoo_ll);
        View pack = activity.findViewById(R.id.tattoos_constellation);
        pack.performClick();
        // The dialog is closed once the pack's file is being written.
        File zip = new File(AdjustResources.constellationPath(activity), "constellation.zip");
        // Polls up to 5 s for the zip to appear, without idling the looper, so the download is
        // still under way when the dialog is closed.
        for (int i = 0; i < 500 && !zip.exists(); i++) {
            Thread.sleep(10);
        }
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        pack.performClick();
        // Clicking again opens a new dialog rather than the closed one, and the download then
        // completes, hiding the download button.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        await(() -> activity.findViewById(R.id.download_constellation).getVisibility() == View.GONE);
    }

    @Test
    public void withoutANetworkNoDownloadStarts() throws Exception {
        open();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(R.id.tattoo_ll);
        click(R.id.tattoos_abs);

        assertEquals(app.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
        // The toast is the only response; no download dialog is opened.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anImageThatCannotBeReadEndsInTheErrorToast() throws Exception {
        // The file does not exist, so the editor's load fails; the test waits up to 5 s for a
        // toast and expects the error text.
        start(new File(app.getFilesDir(), "missing.jpg").getPath());
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
