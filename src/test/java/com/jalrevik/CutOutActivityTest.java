/*
 * Drives the cut-out editor under Robolectric on a generated square image, steering its tools with
 * clicks and synthetic touch events and reading results from the view's bitmaps and from the PNG
 * that saving writes to the media store. image builds and registers the source, open starts the
 * activity with the source and border extras after setting the guide preferences, and settle polls
 * the main looper until a condition holds. The helpers at, drag, shown and saved all scale image
 * pixels through drawView.originalBitmap, so they need openImage to have waited for that bitmap to
 * load. Each test opens its own activity and then acts on it.
 */
package com.jalrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alexvasilkov.gestures.State;
import com.base.common.ShareActivity;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.valsadex.funny.editimagesingleselector.GalleryImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The cut-out editor, started as the gallery starts it on a 200 x 200 white image with a blue
 * square in the middle (50..150); its tools are used by touch and the saved PNG is read back.
 */
@RunWith(RobolectricTestRunner.class)
public class CutOutActivityTest {

    /**
     * Opaque (alpha FF), so exact equality with pixels read from the saved PNG can hold.
     */
    private static final int BLUE = 0xFF1E40C0;
    /**
     * Shared context for preferences, the content resolver and the intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; null until then, and every helper reads it.
     */
    private CutOutActivity activity;
    private DrawView drawView;

    /** Puts the image in the media store, as a photo on the device, and gives its path. */
    private String image() throws Exception {
        // ARGB_8888 gives full 32-bit pixels, so colour and alpha can be compared exactly.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(BLUE);
        // drawRect fills up to but not including 150, so the square covers pixels 50 to 149 on
        // each axis.
        new Canvas(bitmap).drawRect(50, 50, 150, 150, paint);
        return GalleryImages.addPng(bitmap, "Pictures", "source.png");
    }

    /** Opens the editor as the gallery does (the guide already seen, unless firstUse). */
    private void open(String source, int borderColor, boolean firstUse) throws Exception {
        // Both flags get the same value, so firstUse makes the guide and the zoom tip pending
        // together; apply() updates the in-memory preferences at once, so the activity built next
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_enter_cutout", firstUse)
                .putBoolean("first_show_zoom_tip", firstUse).apply();
        Intent intent = new Intent(app, CutOutActivity.class)
                .putExtra("CUTOUT_EXTRA_SOURCE", source).putExtra("CUTOUT_EXTRA_BORDER_COLOR", borderColor);
        // setup() takes the activity through create, start and resume and makes it visible, which
        // lays out drawView and gives it the size at() relies on.
        activity = Robolectric.buildActivity(CutOutActivity.class, intent).setup().get();
        drawView = activity.drawView;
    }

    private void openImage(int borderColor, boolean firstUse) throws Exception {
        open(image(), borderColor, firstUse);
        // The source decodes asynchronously; waiting here keeps at() and the touch helpers from
        // reading a null bitmap.
        settle(() -> drawView.originalBitmap != null);
    }

    /**
     * Checks once before looping, so a condition that already holds costs nothing; otherwise it
     * polls up to 500 times, about five seconds of real time, then fails the assertion.
     */
    private static void settle(BooleanSupplier done) throws Exception {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 500 && !met; i++) {
            // idleFor advances the paused main looper's clock so delayed posts run; the real sleep
            // lets worker threads, which run on wall time, make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click handler posted, so the next assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view point over the image's pixel (x, y); the image is fitted into the view, centred. */
    private float[] at(float x, float y) {
        Bitmap shown = drawView.originalBitmap;
        float scale = shown.getWidth() / 200f;
        return new float[]{(drawView.getWidth() - shown.getWidth()) / 2 + x * scale,
                (drawView.getHeight() - shown.getHeight()) / 2 + y * scale};
    }

    /** A one-finger drag on the gesture view through the image points (x0, y0, x1, y1, ...). */
    private void drag(float... points) {
        // All events share one down time; event i/2 is stamped t + i*20, so points are 40 ms
        // apart, and drag(20, 100, 180, 100) gives DOWN at t, MOVE at t+40 and UP at t+80.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            float[] p = at(points[i], points[i + 1]);
            touch(t, t + i * 20L, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        // The UP repeats the last point, so the stroke ends where the last MOVE left it.
        float[] end = at(points[points.length - 2], points[points.length - 1]);
        touch(t, t + points.length * 20L, MotionEvent.ACTION_UP, end[0], end[1]);
    }

    private void touch(long down, long time, int action, float x, float y) {
        // Goes to the gesture view rather than drawView; recycle returns the event to the pool
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.findViewById(R.id.gestureView).dispatchTouchEvent(event);
        event.recycle();
    }

    /** The shown image's pixel over the source pixel (x, y). */
    private int shown(int x, int y) {
        // currentBitmap may differ in size from the source, so the source point is scaled and
        // truncated; with a 400 px bitmap, (100, 100) reads pixel (200, 200).
        float scale = drawView.currentBitmap.getWidth() / 200f;
        return drawView.currentBitmap.getPixel((int) (x * scale), (int) (y * scale));
    }

    /** Saves, checks the hand-over to the share screen and reads the PNG back from the media store. */
    private Bitmap save() throws Exception {
        click(R.id.save_btn);
        Intent[] share = new Intent[1];
        // The one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        settle(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(share[0].getBooleanExtra("enter_from_camera", true));
        // In LIKE, _ matches any one character and % any run, so this finds names that start with
        // IMG plus one character; the source, named source.png, is never matched, and each test
        // saves at most once.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"IMG_%"}, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(1).endsWith(".png"));
            // Ties the share intent's output path to the same media-store row that is read back.
            assertTrue(share[0].getStringExtra("extra_output").endsWith(row.getString(1)));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** The saved pixel over the source pixel (x, y). */
    private int saved(Bitmap saved, float x, float y) {
        // Uses view coordinates from at(), so the saved PNG is read as if it were view-sized with
        // the image centred as on screen.
        float[] p = at(x, y);
        return saved.getPixel((int) p[0], (int) p[1]);
    }

    @Test
    public void theFirstUseGuideStepsThroughItsFourPagesOnce() throws Exception {
        // With firstUse true the guide opens on its first page.
        openImage(-1, true);
        View guide = activity.findViewById(R.id.cutout_guide_layout);
        TextView text = activity.findViewById(R.id.cutout_guide_text);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // first_enter_cutout is cleared as soon as the guide shows, while first_show_zoom_tip
        // stays true until the last page is left.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_enter_cutout", true));
        // Waits for the guide animation to load before paging.
        settle(() -> activity.guideImg.getDrawable() instanceof GifDrawable);
        String[] pages = {"2. Click to erase", "3. Erase the details", "4. Repair the details"};
        // Three clicks step from page 1 through pages 2, 3 and 4.
        for (String page : pages) {
            click(R.id.cutout_guide_continue);
            assertEquals(page, text.getText().toString());
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_show_zoom_tip", false));
        // A fourth click closes the guide and clears the zoom-tip flag.
        click(R.id.cutout_guide_continue);
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first_show_zoom_tip", true));

        // Both flags are now false, so a second editor opened on a fresh image starts with the
        // guide hidden.
        Intent again = new Intent(app, CutOutActivity.class).putExtra("CUTOUT_EXTRA_SOURCE", image());
        CutOutActivity second = Robolectric.buildActivity(CutOutActivity.class, again).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.cutout_guide_layout).getVisibility());
    }

    @Test
    public void theGuideReopensAtItsFirstPage() throws Exception {
        openImage(-1, true);
        // Four clicks close the guide; guide_btn must then reset its step, text and button label
        // to page 1.
        for (int i = 0; i < 4; i++) {
            click(R.id.cutout_guide_continue);
        }
        click(R.id.guide_btn);
        assertEquals("Guide 1", ((TextView) activity.findViewById(R.id.cutout_guide_step)).getText().toString());
        assertEquals("1. Draw over what to keep", ((TextView) activity.findViewById(R.id.cutout_guide_text)).getText().toString());
        assertEquals("Continue", ((TextView) activity.findViewById(R.id.cutout_guide_continue)).getText().toString());
    }

    @Test
    public void autoKeepMarksTheSquareAndAutoExcludeClearsTheRest() throws Exception {
        openImage(-1, false);
        click(R.id.auto_layout);
        // A keep stroke across the square's inside, from x 70 to 130 at y 100.
        drag(70, 100, 130, 100);
        click(R.id.auto_exclude_layout);
        // DrawView.isRemoved is a static field, read on the class; the loading view must also be
        // gone before the result is read.
        settle(() -> DrawView.isRemoved && drawView.loadingView.getVisibility() == View.GONE);
        assertFalse(activity.autoExcludeBtn.isEnabled());

        Bitmap saved = save();
        assertEquals(BLUE, saved(saved, 100, 100));
        // (55, 145) lies near the square's bottom-left corner, so the kept area reaches the
        // square's edges and not just the stroke.
        assertEquals(BLUE, saved(saved, 55, 145));
        assertEquals(0, Color.alpha(saved(saved, 20, 20)));
        assertEquals(0, Color.alpha(saved(saved, 170, 100)));
    }

    @Test
    public void eraseWithTheBrushSizeRepairAndUndoRedo() throws Exception {
        openImage(-1, false);
        ((SeekBar) activity.findViewById(R.id.paint_size)).setProgress(20);
        float scale = drawView.originalBitmap.getWidth() / 200f;
        // Progress 20 is taken as a stroke 20 bitmap pixels wide, 10 each side of the line, and
        // dividing by scale gives source pixels: at scale 2, half is 5, so y 103 is cleared and y
        // 107 stays blue.
        float half = 10 / scale;
        // Manual erase is the starting tool: a line across the square at y = 100.
        drag(20, 100, 180, 100);
        assertEquals(0, Color.alpha(shown(100, 100)));
        // The 2-pixel margins either side of the stroke edge allow for antialiasing and
        // truncation.
        assertEquals(0, Color.alpha(shown(100, (int) (100 + half - 2))));
        assertEquals(BLUE, shown(100, (int) (100 + half + 2)));

        click(R.id.undo_layout);
        assertEquals(BLUE, shown(100, 100));
        click(R.id.redo_layout);
        assertEquals(0, Color.alpha(shown(100, 100)));

        click(R.id.repair_layout);
        // Repair restores original pixels along x 60 to 100, so x 80 is blue again while x 130,
        // erased earlier, stays clear.
        drag(60, 100, 100, 100);
        assertEquals(BLUE, shown(80, 100));

        Bitmap saved = save();
        assertEquals(BLUE, saved(saved, 80, 100));
        assertEquals(0, Color.alpha(saved(saved, 130, 100)));
        // No auto-exclude ran, so the white area away from the stroke is kept.
        assertEquals(Color.WHITE, saved(saved, 20, 20));
    }

    @Test
    public void zoomMovesAndScalesTheViewWithoutDrawing() throws Exception {
        openImage(-1, false);
        click(R.id.zoom_layout);
        float[] p = at(100, 100);
        long t = SystemClock.uptimeMillis();
        // Two taps at one point 100 ms apart form a double tap, which the controller answers by
        // zooming in.
        touch(t, t, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(t, t + 20, MotionEvent.ACTION_UP, p[0], p[1]);
        touch(t + 100, t + 100, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(t + 100, t + 120, MotionEvent.ACTION_UP, p[0], p[1]);
        // The controller's live state, read afresh on each poll.
        State state = activity.gestureView.getController().getState();
        // Waits for the zoom animation to finish, so the x read next is final.
        settle(() -> state.getZoom() > 1.9f && !activity.gestureView.getController().isAnimating());
        float x = state.getX();
        // In zoom mode a one-finger drag pans: x must move by more than one pixel.
        drag(100, 100, 90, 100, 80, 100, 70, 100, 60, 100);
        assertNotEquals(x, state.getX(), 1f);

        // The pan left nothing in the undo list, so it did not draw.
        assertTrue(drawView.undoList.isEmpty());
        Bitmap saved = save();
        assertEquals(BLUE, saved(saved, 100, 100));
        assertEquals(Color.WHITE, saved(saved, 20, 100));
    }

    @Test
    public void aBorderColourOutlinesTheSavedCutOut() throws Exception {
        openImage(Color.RED, false);
        Bitmap saved = save();
        // Source x 1, just inside the image's left edge, carries the border colour, while x 30
        // keeps the white background.
        assertEquals(Color.RED, saved(saved, 1, 100));
        assertEquals(Color.WHITE, saved(saved, 30, 100));
        assertEquals(BLUE, saved(saved, 100, 100));
        // Outside the image, where the view is empty, it stays transparent.
        assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
    }

    @Test
    public void aMissingSourceShowsTheError() throws Exception {
        // open, not openImage: no bitmap will ever arrive to wait for.
        open("/nowhere/missing.jpg", -1, false);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // After the error no image is loaded.
        assertEquals(null, drawView.originalBitmap);
    }
}
