/*
 * Robolectric tests walk through the double-exposure flow on a fixed screen size: picking a
 * background and a foreground on the home screen, from its built-in lists or from the gallery;
 * downloading themes into the external files directory; blending on the change screen; and saving.
 * The tests move between screens by hand: they read the intent each activity started through its
 * shadow, build the next activity from it, and pass results back by calling onActivityResult
 * directly. Pixel checks draw a view into a new bitmap and compare colours by summed channel
 * difference. The @Before method resets two static fields of the home screen, because static
 * fields outlive a single activity.
 */
package com.example.blendexposure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ShareActivity;
import com.base.common.save.SaveDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lzy.okgo.OkGo;
import com.scroll.scrolllayout.ScrollLayout;
import com.valsadex.funny.main.privacy.CameraHomepageActivity;
import com.valsadex.funny.singleselector.ImageProductionActivity;
import com.valsadex.funny.singleselector.ImageSelectionState;
import com.valsadex.funny.editimagesingleselector.GalleryImages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ServedFiles;

/**
 * The qualifiers fix the screen size, and the tests derive their expected sizes from widthPixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h720dp")
public class DoubleExposureTest {

    /**
     * The background chosen at position 3 of list1; BLUE is the foreground colour the tests add to
     * the gallery.
     */
    private static final int ORANGE = 0xFFEF6C00; // scenery_3
    private static final int BLUE = 0xFF2040C0;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that pickFromGallery can pause and resume the home screen, as it would on returning
     * from the gallery.
     */
    private ActivityController<DoubleExposureActivity> controller;
    private DoubleExposureActivity home;

    /** Opens the screen as the home screen's double-exposure button does. */
    @Before
    public void openFromHome() {
        // These statics survive from any earlier test, so each test starts them empty.
        DoubleExposureActivity.cropRect = null;
        DoubleExposureActivity.composedBitmap = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_enter_from_homepage", true).apply();
        Intent intent = new Intent(app, DoubleExposureActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(DoubleExposureActivity.class, intent).setup();
        home = controller.get();
        // Lets the work the screen posted during setup run.
        frame();
    }

    @Rule
    public final ServedFiles files = new ServedFiles();

    private static void frame() {
        // Advances 50 ms of main-looper time with no real sleep, so only work already posted to
        // the main thread runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void settle(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 10 ms looper time plus a 10 ms real sleep, about five seconds, so
        // background downloads and decoding can end.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Puts a w x h image of one colour in the gallery and returns its path. */
    private String galleryImage(int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file name carries the size, so a 50 x 100 and a 40 x 40 image get different files.
        return GalleryImages.addPng(bitmap, "DCIM/Test", "pick" + w + "x" + h + ".png");
    }

    /**
     * Taps the gallery entry of a list: the picker asks the home screen, which opens the app's
     * gallery; the image is chosen there and the screen comes back.
     */
    private void pickFromGallery(int listId, String image) throws Exception {
        // Read and write storage are granted up front, the same as a user who accepted both.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built before the tap because the picker asks the home screen, and the gallery intent is
        // read from this activity's shadow further down.
        CameraHomepageActivity launcher = Robolectric.buildActivity(CameraHomepageActivity.class).setup().get();
        home.findViewById(listId == R.id.list1 ? R.id.list1_image : R.id.list2_image).performClick();
        android.widget.ListView list = home.findViewById(listId);
        // Position 1 of either list is the gallery entry.
        list.performItemClick(null, 1, 1);
        Intent pickerIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(AndroidImagePicker.class.getName(), pickerIntent.getComponent().getClassName());
        AndroidImagePicker picker = Robolectric.buildActivity(AndroidImagePicker.class, pickerIntent).setup().get();
        // The picker only passes the request on, so it is already finishing once set up.
        assertTrue(picker.isFinishing());
        frame();
        Intent gallery = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ImageProductionActivity.class.getName(), gallery.getComponent().getClassName());
        ImageSelectionState.open(Robolectric.buildActivity(ImageProductionActivity.class, gallery).setup().get(), image);
        // Pausing and resuming brings the home screen back to the front, as after the gallery
        // closes, so the chosen image is then loaded.
        controller.pause().resume();
        // The loading indicator is hidden once the image is in place.
        settle(() -> home.findViewById(R.id.loading_image).getVisibility() == View.GONE);
    }

    private static int pixel(View view, int x, int y) {
        // The view must already be laid out, because createBitmap throws on zero width or height,
        // and x, y must lie inside its bounds.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int distance(int a, int b) {
        // Sum of absolute red, green and blue differences, with alpha ignored, from 0 to 765;
        // ORANGE against BLUE gives 207 + 44 + 192 = 443.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void choosesBackgroundAndForegroundFromTheLists() {
        home.findViewById(R.id.list1_image).performClick();
        // Tapping the background entry opens list1, and the list clicks that follow choose
        // background 3 and foreground 2.
        assertEquals(View.VISIBLE, home.findViewById(R.id.list1).getVisibility());
        ((android.widget.ListView) home.findViewById(R.id.list1)).performItemClick(null, 3, 3);
        ((android.widget.ListView) home.findViewById(R.id.list2)).performItemClick(null, 2, 2);

        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Layer 0 holds the background and layer 8 the foreground; each is a square as wide as the
        // screen, checked here at its centre.
        Bitmap background = home.exposureView.getLayerBitmap(0);
        assertEquals(width, background.getWidth());
        assertEquals(ORANGE, background.getPixel(width / 2, width / 2));
        assertEquals(0xFFFFEB3B, home.exposureView.getLayerBitmap(8).getPixel(width / 2, width / 2));
        // The preview shows the border over the scenery at the default opacity.
        frame();
        int shown = pixel(home.exposureView, width / 2, home.exposureView.getHeight() / 2);
        // More than 40 away from both layer colours means the preview shows a mix of the two, not
        // either layer alone.
        assertTrue(distance(shown, ORANGE) > 40 && distance(shown, 0xFFFFEB3B) > 40);
    }

    @Test
    public void anOpenListIsPulledDownAndBackUp() {
        ScrollLayout panel = home.findViewById(R.id.background_list);
        View list = home.findViewById(R.id.list1);
        home.findViewById(R.id.list1_image).performClick();
        frame();
        float open = panel.getTranslationY();
        assertEquals(View.VISIBLE, list.getVisibility());
        // A downward drag from y 300 to 420 hides the list and shows its entry button again.
        drag(panel, 40, 300, 40, 360, 40, 420);
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.list1_image).getVisibility());
        assertTrue(panel.getTranslationY() > open);
        // The same distance upward reopens the list at exactly its first offset.
        drag(panel, 40, 300, 40, 240, 40, 180);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(open, panel.getTranslationY(), 0);
    }

    @Test
    public void aPortraitFromTheGalleryIsLetterboxedIntoASquare() throws Exception {
        // A 50 x 100 portrait is scaled to the screen's height-as-width square: for width w the
        // image becomes w/2 wide, centred, so the crop runs from w/4 to 3w/4.
        pickFromGallery(R.id.list1, galleryImage(50, 100, Color.RED));

        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 4f, DoubleExposureActivity.cropRect.left, 1);
        assertEquals(width * 3 / 4f, DoubleExposureActivity.cropRect.right, 1);
        Bitmap background = home.exposureView.getLayerBitmap(0);
        assertEquals(width, background.getHeight());
        assertEquals(Color.RED, background.getPixel(width / 2, width / 2));
        // Outside the crop the layer is transparent, as x = 2 falls in the left letterbox.
        assertEquals(0, Color.alpha(background.getPixel(2, width / 2)));
        assertEquals(DoubleExposureActivity.exposureWidth, width);
    }

    /** Opens the theme store from the theme button. */
    private ThemeDownActivity openThemes() {
        home.findViewById(R.id.theme_image).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ThemeDownActivity themes = Robolectric.buildActivity(ThemeDownActivity.class, intent).setup().get();
        frame();
        return themes;
    }

    /**
     * Returns null for a row that is not laid out, so positions must be visible in the store's
     * list.
     */
    private static ThemeDownAdapter.ThemeViewHolder row(ThemeDownActivity themes, int position) {
        RecyclerView list = themes.findViewById(R.id.theme_group_lists);
        return (ThemeDownAdapter.ThemeViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aThemeDownloadsAndFillsTheLists() throws Exception {
        files.serve();
        ThemeDownActivity themes = openThemes();
        ThemeDownAdapter.ThemeViewHolder fashion = row(themes, 1);
        // Position 1 is the Fashion theme, still free before its download.
        assertEquals(View.VISIBLE, fashion.freeIcon.getVisibility());
        fashion.background.performClick();
        File folder = new File(app.getExternalFilesDir(null), "double_exposure/fashion");
        // The apply icon turns visible only once the download has finished and been unpacked.
        settle(() -> fashion.applyIcon.getVisibility() == View.VISIBLE);
        NumberProgressBar progress = ShadowDialog.getLatestDialog().findViewById(com.base.common.R.id.number_bar);
        assertEquals(100, progress.getProgress());
        assertTrue(new File(folder, "background_10.jpg").isFile());
        // The pack's images lie unpacked in the theme folder and its zip file is gone.
        assertFalse(new File(app.getExternalFilesDir(null), "double_exposure/fashion.zip").exists());

        fashion.applyIcon.performClick();
        assertTrue(themes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        Intent result = shadowOf(themes).getResultIntent();
        // The theme is returned as its list position, with RESULT_OK.
        assertEquals(1, result.getIntExtra("theme", -1));

        // The home screen gets the result directly; requestCode 0 is passed as it stands.
        home.onActivityResult(0, Activity.RESULT_OK, result);
        assertEquals("Fashion", ((TextView) home.findViewById(R.id.theme_name)).getText().toString());
        Bitmap expected = BitmapFactory.decodeFile(new File(folder, "background_2.jpg").getPath());
        assertEquals(expected.getPixel(8, 8), home.backgroundBitmaps.get(2).getPixel(8, 8));
        // The theme fills eleven foregrounds, and index 10 is loaded too.
        assertEquals(11, home.foregroundBitmaps.size());
        assertNotNull(home.foregroundBitmaps.get(10));
        // A theme on the device is handed back at once.
        themes = openThemes();
        row(themes, 1).background.performClick();
        // The tap returns the result with no download and no wait.
        assertEquals(1, shadowOf(themes).getResultIntent().getIntExtra("theme", -1));
    }

    @Test
    public void aThemeDownloadClosedBeforeItsResultIsDeliveredLeavesTheThemeFree() throws Exception {
        files.serve();
        ThemeDownActivity themes = openThemes();
        // Position 4 is the Travel theme.
        ThemeDownAdapter.ThemeViewHolder travel = row(themes, 4);
        travel.background.performClick();
        // The download ends; its result waits on the main thread as the close button is tapped.
        for (int i = 0; i < 500 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(10);
        }
        ShadowDialog.getLatestDialog().findViewById(com.base.common.R.id.close).performClick();
        // Running the looper now delivers the late callback after the close.
        frame();
        assertEquals(View.VISIBLE, travel.freeIcon.getVisibility());
        assertFalse(new File(app.getExternalFilesDir(null), "double_exposure/travel").exists());
    }

    @Test
    public void aDownloadedThemeStaysDownloadedWhenAnotherDownloadIsClosed() throws Exception {
        files.serve();
        ThemeDownActivity themes = openThemes();
        row(themes, 1).background.performClick();
        // Fashion is fully downloaded before the second download starts.
        settle(() -> row(themes, 1).applyIcon.getVisibility() == View.VISIBLE);
        // Closing another theme's download redraws the list.
        row(themes, 4).background.performClick();
        // Travel's download is closed before its result arrives.
        ShadowDialog.getLatestDialog().findViewById(com.base.common.R.id.close).performClick();
        frame();
        assertEquals(View.VISIBLE, row(themes, 1).applyIcon.getVisibility());
        assertEquals(View.GONE, row(themes, 1).freeIcon.getVisibility());
    }

    @Test
    public void aThemeDownloadThatFailsSaysSoAndLeavesTheThemeFree() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Downloads now go to a loopback port that has just been closed, so the connection is
        // refused.
        System.setProperty(OkGo.DOWNLOAD_ADDRESS, "http://127.0.0.1:" + port);
        ThemeDownActivity themes = openThemes();
        ThemeDownAdapter.ThemeViewHolder graphic = row(themes, 2);
        graphic.background.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(com.base.common.R.id.content);
        // The failure is shown in the progress dialog's content text, and the store stays open.
        settle(() -> "The server is busy, please try later".equals(message.getText().toString()));
        assertEquals(View.VISIBLE, graphic.freeIcon.getVisibility());
        assertFalse(new File(app.getExternalFilesDir(null), "double_exposure/graphic").exists());
        assertFalse(themes.isFinishing());
    }

    /** Picks an orange scenery and a blue gallery foreground, and goes on to the blend screen. */
    private ExposureChangeActivity openBlend() throws Exception {
        ((android.widget.ListView) home.findViewById(R.id.list1)).performItemClick(null, 3, 3);
        pickFromGallery(R.id.list2, galleryImage(40, 40, BLUE));
        // The edit button starts EditActivity, which finishes at once after starting the blend
        // screen.
        home.findViewById(R.id.edit_button).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        EditActivity step = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertTrue(step.isFinishing());
        Intent intent = shadowOf(step).getNextStartedActivity();
        ExposureChangeActivity blend = Robolectric.buildActivity(ExposureChangeActivity.class, intent).setup().get();
        frame();
        return blend;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    /**
     * Clicks the icons view inside the row, not the row itself.
     */
    private static void tapItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.icons).performClick();
        frame();
    }

    /**
     * Points come in x, y pairs: the first pair is ACTION_DOWN, the last ACTION_UP, the rest
     * ACTION_MOVE; six values give down, move, up.
     */
    private static void drag(View view, float... points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event's time is t + i, so the times rise along the stroke.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        frame();
    }

    @Test
    public void opacityBlendModesShapesAndColoursChangeThePicture() throws Exception {
        ExposureChangeActivity blend = openBlend();
        View picture = blend.exposureView;
        int c = picture.getWidth() / 2;
        click(blend, R.id.opacity_btn);
        int strong = pixel(picture, c, c);
        // Opacity 0 moves the centre nearer to the background's colour than the starting opacity
        // does.
        blend.opacitySeekBar.setProgress(0);
        int faint = pixel(picture, c, c);
        assertTrue(distance(faint, ORANGE) < distance(strong, ORANGE));

        click(blend, R.id.mixed_btn);
        tapItem(blend, R.id.mixed_list, 2); // Darken: orange is darker than blue in red and green
        int darken = pixel(picture, c, c);
        tapItem(blend, R.id.mixed_list, 1); // Lighten
        int lighten = pixel(picture, c, c);
        assertTrue(Color.red(darken) < Color.red(lighten));
        // ORANGE has no blue, so any blue in the lightened pixel comes from the foreground.
        assertTrue(Color.blue(lighten) > Color.blue(ORANGE));

        click(blend, R.id.shape_btn);
        int corner = pixel(picture, 1, 1);
        // Before a shape is chosen, the foreground covers the corner as well.
        assertNotEquals(ORANGE, corner);
        tapItem(blend, R.id.shape_list, 0); // Circle: the corners show the background alone
        assertEquals(ORANGE, pixel(picture, 1, 1));
        // The circle leaves the centre as it was after Lighten.
        assertEquals(lighten, pixel(picture, c, c));

        click(blend, R.id.adjust_btn);
        click(blend, R.id.adjust_brightness);
        View bar = blend.findViewById(R.id.adjust_seekbar_touch_layout);
        // Dragging from the middle of the bar to its right end raises brightness; red plus green
        // must then rise by more than 40.
        drag(bar, bar.getWidth() / 2f, 5, bar.getWidth() * 0.75f, 5, bar.getWidth() - 1, 5);
        int brighter = pixel(picture, c, c);
        assertTrue(Color.red(brighter) + Color.green(brighter) > Color.red(lighten) + Color.green(lighten) + 40);
    }

    @Test
    public void theToneSliderComesBackWhereItWasLeft() throws Exception {
        ExposureChangeActivity blend = openBlend();
        click(blend, R.id.adjust_btn);
        click(blend, R.id.adjust_tone);
        View bar = blend.findViewById(R.id.adjust_seekbar_touch_layout);
        // Dragging to 90% of the bar's width moves the tone progress above 80.
        drag(bar, bar.getWidth() / 2f, 5, bar.getWidth() * 0.8f, 5, bar.getWidth() * 0.9f, 5);
        int tone = blend.adjustSeekBar.getProgress();
        assertTrue(tone > 80);
        click(blend, R.id.adjust_contrast);
        click(blend, R.id.adjust_tone);
        // Switching to contrast and back restores the tone value, within one step.
        assertEquals(tone, blend.adjustSeekBar.getProgress(), 1);
    }

    /** A one-finger stroke over the mask along row y of the picture, as the gesture layout around it gets it. */
    private static void stroke(ExposureChangeActivity blend, int y, int... xs) {
        int[] layout = new int[2], mask = new int[2];
        blend.gestureLayout.getLocationInWindow(layout);
        blend.bitmapView.getLocationInWindow(mask);
        float[] points = new float[xs.length * 2];
        for (int i = 0; i < xs.length; i++) {
            // Moves a point from mask coordinates to the gesture layout's: add the mask's window
            // position, subtract the layout's; a mask at y 100 in a layout at y 50 turns row 10
            // into 60.
            points[2 * i] = xs[i] + mask[0] - layout[0];
            points[2 * i + 1] = y + mask[1] - layout[1];
        }
        drag(blend.gestureLayout, points);
    }

    /** Two fingers on the gesture layout at (x, y) and 40 px right: down, a small move, the second up, the first up. */
    private static void twoFingers(ExposureChangeActivity blend, float x, float y) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Each step is an action, a pointer count and an offset; at offset 3 the fingers stand at
        // x + 3 and x + 37, moving toward each other.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, 0}, {MotionEvent.ACTION_POINTER_DOWN | second, 2, 0},
                {MotionEvent.ACTION_MOVE, 2, 3}, {MotionEvent.ACTION_POINTER_UP | second, 2, 3}, {MotionEvent.ACTION_UP, 1, 3}};
        long t = SystemClock.uptimeMillis();
        for (int[] step : steps) {
            at[0].x = x + step[2];
            at[0].y = at[1].y = y;
            at[1].x = x + 40 - step[2];
            // The pointer count of each step picks how many of the two fingers the event carries.
            MotionEvent event = MotionEvent.obtain(t, t, step[0], step[1], fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
            blend.gestureLayout.dispatchTouchEvent(event);
            event.recycle();
        }
        frame();
    }

    @Test
    public void theMaskIsErasedRepairedAndInverted() throws Exception {
        ExposureChangeActivity blend = openBlend();
        View picture = blend.exposureView;
        int c = picture.getWidth() / 2;
        int blended = pixel(picture, c, c);
        assertNotEquals(ORANGE, blended);

        click(blend, R.id.edit_btn);
        // Entering edit mode selects erase.
        assertTrue(blend.eraseLayout.isSelected());
        // Two fingers are the gesture layout's: they erase nothing.
        Bitmap mask = blend.exposureView.getLayerBitmap(8).copy(Bitmap.Config.ARGB_8888, false);
        twoFingers(blend, c, c);
        // The foreground layer is unchanged pixel for pixel after the two-finger gesture.
        assertTrue(mask.sameAs(blend.exposureView.getLayerBitmap(8)));
        // A one-finger stroke from c - 60 to c + 60 along row c erases the foreground there.
        stroke(blend, c, c - 60, c - 40, c - 20, c, c + 20, c + 40, c + 60);
        click(blend, R.id.finish_image);
        assertEquals(ORANGE, pixel(picture, c - 50, c));
        assertEquals(ORANGE, pixel(picture, c + 50, c));
        // Points 40 px above the stroke and at the top edge keep the blend, so the erasing stays
        // near the stroke.
        assertEquals(blended, pixel(picture, c, c - 40));
        assertEquals(blended, pixel(picture, c, 5));

        click(blend, R.id.edit_btn);
        click(blend, R.id.invert_layout);
        click(blend, R.id.finish_image);
        // Inverting swaps the mask: the stroke keeps the foreground, and the rest, such as the top
        // edge, shows only the background.
        assertEquals(blended, pixel(picture, c, c));
        assertEquals(ORANGE, pixel(picture, c, 5));

        click(blend, R.id.edit_btn);
        click(blend, R.id.repair_layout);
        assertTrue(blend.repairLayout.isSelected());
        // Repair along row 5 brings the foreground back at the top edge.
        stroke(blend, 5, c - 20, c, c + 20);
        click(blend, R.id.finish_image);
        assertEquals(blended, pixel(picture, c, 5));
    }

    @Test
    public void savesThePictureCroppedToThePhotoAndSharesIt() throws Exception {
        // The background is the 50 x 100 portrait letterboxed into a square, so the picture is
        // cropped to the half-width photo area.
        pickFromGallery(R.id.list1, galleryImage(50, 100, Color.RED));
        home.findViewById(R.id.edit_button).performClick();
        EditActivity step = Robolectric.buildActivity(EditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ExposureChangeActivity blend = Robolectric.buildActivity(ExposureChangeActivity.class, shadowOf(step).getNextStartedActivity()).setup().get();
        frame();
        int width = app.getResources().getDisplayMetrics().widthPixels;

        click(blend, R.id.save_btn);
        SaveDialog dialog = (SaveDialog) ShadowDialog.getLatestDialog();
        dialog.saveButton.performClick();
        settle(() -> shadowOf(blend).peekNextStartedActivity() != null);
        Intent share = shadowOf(blend).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("extra_output");
        // The file goes to the DCIM funny camera folder and is named IMG_, eight digits, an
        // underscore, six digits and .jpg.
        assertTrue(path, path.matches(".*/DCIM/funny camera/IMG_\\d{8}_\\d{6}\\.jpg"));
        String name = new File(path).getName();
        // The saved image is found in MediaStore by its display name and then decoded from its
        // content URI.
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            assertTrue(row.moveToFirst());
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getString(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Bitmap saved = BitmapFactory.decodeStream(in);
                // Cropped to the photo: half the screen width, give or take a pixel, and the full
                // width high.
                assertEquals(width / 2, saved.getWidth(), 1);
                assertEquals(width, saved.getHeight());
            }
        }
    }
}
