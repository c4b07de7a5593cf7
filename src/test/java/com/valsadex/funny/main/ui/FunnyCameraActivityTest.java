/*
 * Drives the camera screen end to end under Robolectric. Each test registers two fake cameras (id
 * 0 facing back, id 1 facing front), feeds the screen solid-colour NV21 preview frames and presses
 * its views. It then checks the camera parameters, shared preferences, started intents, saved
 * files and view states the screen leaves behind. The helpers keep the order tests need: set up
 * the cameras, grant the permission and build the screen, then settle after each action so work
 * posted to the camera worker, the renderer's queue and the main looper is done before anything is
 * asserted. Some of the screen's state is static (the selected indicator index, the ratio flag,
 * the favourite names), so it can outlive a single screen.
 */
package com.valsadex.funny.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valsadex.funny.main.indicator.IndicatorState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FunnyCameraActivityTest {

    /**
     * Robolectric's application for the current test; the permission grant and the package manager
     * changes go to it, and each screen is built against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so the count outlives the new instance JUnit makes for each test method; the first
     * test moves the clock 1 minute, the second 2 more, and so on.
     */
    static int run;
    /**
     * Controller of the screen built by the most recent startCamera call; tests use it to pause,
     * resume or destroy that screen, and each new startCamera call replaces it.
     */
    private org.robolectric.android.controller.ActivityController<FunnyCameraActivity> cameraScreen;

    @Before
    public void twoCameras() {
        // Each test's clock starts where the last one's did; a minute apart, the click guard of the
        // last test lets this one's clicks through.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(++run));
        // Registering both facings lets switchCameraButton move between camera ids 0 and 1, which
        // tests check with ShadowCamera.getLastOpenedCameraId.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the camera as the home screen does and lets it open the camera. */
    private FunnyCameraActivity startCamera() {
        // Granted before the build, so the screen opens the camera straight away instead of asking
        // for the permission as it does in the refusal test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, FunnyCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume and makes the window visible, so the screen's
        // views and camera session exist when it returns.
        cameraScreen = Robolectric.buildActivity(FunnyCameraActivity.class, intent).setup();
        FunnyCameraActivity activity = cameraScreen.get();
        // The camera opens through posted work, so the helper settles before handing the screen
        // back; callers may read cameraSession.cameraController right after.
        settle(activity);
        return activity;
    }

    /** The back camera's abilities (parameter key, value, ...), kept for it when the camera screen opens it. */
    private static void backCameraSupports(String... keysAndValues) {
        // Opens the shadow camera for id 0 before the screen does; the parameters set here are
        // what the screen later reads as the back camera's supported values.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Arguments are read as pairs, key then value, so ("iso-values", "auto,100,400") sets one
        // key; an odd count makes keysAndValues[i + 1] run past the end and throw.
        for (int i = 0; i < keysAndValues.length; i += 2) parameters.set(keysAndValues[i], keysAndValues[i + 1]);
        camera.setParameters(parameters);
        // Released once the parameters are written; the screen opens camera 0 again by itself.
        camera.release();
    }

    /** The camera in the pro mode, its back camera with the given abilities. */
    private FunnyCameraActivity startProMode(String... keysAndValues) {
        backCameraSupports(keysAndValues);
        FunnyCameraActivity activity = startCamera();
        // Label 5 of the mode indicator is the pro mode, which the pro tests confirm through
        // isProMode; switching modes posts work, hence the settle.
        activity.modeIndicator.getLabel(5).performClick();
        settle(activity);
        return activity;
    }

    /** Runs the camera's worker, the renderer's queue and the main thread until they are idle. */
    private static void settle(FunnyCameraActivity activity) {
        // Twenty passes because work on one looper posts more to the others; the main looper moves
        // 200 ms a pass, 4 s of delayed main-thread work in all, enough for the 3 s countdown in
        // the timer test to end within one settle.
        for (int i = 0; i < 20; i++) {
            // idle() runs only what is already due on that looper and does not move the clock.
            shadowOf(activity.mainHandler.getLooper()).idle();
            shadowOf(activity.renderer.taskQueue.getLooper()).idle();
            // Only the main looper is moved forward in time, so its delayed posts, such as fades
            // and countdown ticks, come due here.
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** One preview frame of a single colour (NV21), handed to the preview callback. */
    private static void previewFrame(FunnyCameraActivity activity, int y, int u, int v) {
        // The frame is sized to the preview size of whatever camera the session holds now, so it
        // still fits after a camera switch.
        Camera camera = activity.cameraSession.cameraController.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by interleaved chroma at a quarter resolution: a
        // 4 by 2 preview takes 8 Y bytes and 4 chroma bytes, 12 = 4 * 2 * 3 / 2 in all.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) nv21[i] = (byte) y;
        // Chroma starts right after the Y plane and steps by two, V first then U as NV21 orders
        // them, so every pixel of the frame gets the same colour.
        for (int i = size.width * size.height; i < nv21.length; i += 2) {
            nv21[i] = (byte) v;
            nv21[i + 1] = (byte) u;
        }
        // The shadow hands the bytes to the preview callback the screen registered, as a real
        // camera frame would arrive.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * Sends a down and an up 50 ms apart straight to the view at its local point (10, 10), so the
     * view gets the tap even when something is drawn over it, unlike with tapScreen.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A tap on the screen where the view is, reaching whatever lies on top there. */
    static void tapScreen(FunnyCameraActivity activity, View view) {
        // Window coordinates of the view's top-left corner, to which half its size is added to aim
        // at its centre; a view at (0, 200) of size 100 by 40 is tapped at (50, 220).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2F, y = at[1] + view.getHeight() / 2F;
        long now = SystemClock.uptimeMillis();
        // Dispatched to the decor view, so the normal hit test picks the view that takes the tap;
        // the first test relies on this to show the cover catching a tap aimed at the home button.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A preview tap hides the panels behind filterCover; while the cover shows, a tap where the
     * home button lies reaches the cover and starts nothing. A later tap on the cover brings back
     * the timer bar and the bottom sheet, and the shutter then works.
     */
    @Test
    public void aPreviewTapSlidesThePanelsAwayAndATapOnTheCoverBringsThemBackToShoot() {
        FunnyCameraActivity activity = startCamera();
        // A single-colour frame so the shutter has something to save; these YUV values are the
        // ones the shutter test checks as strong red.
        previewFrame(activity, 81, 90, 240);
        tapScreen(activity, activity.findViewById(com.valsadex.funny.R.id.preview));
        settle(activity);
        assertEquals(View.VISIBLE, activity.filterCover.getVisibility());
        tapScreen(activity, activity.findViewById(com.valsadex.funny.R.id.ib_homepage));
        // peek leaves the started-activity queue as it is, so any start here would fail the
        // assertion without being consumed.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // Moves the clock a second on so the cover's click is not dropped by the same click guard
        // the set-up works around.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tapScreen(activity, activity.filterCover);
        settle(activity);
        assertEquals(View.GONE, activity.filterCover.getVisibility());
        assertEquals(View.VISIBLE, activity.timerBar.getVisibility());
        // A translation of 0 means the sheet is back in its resting place.
        assertEquals(0F, activity.bottomSheet.getTranslationY(), 0F);
        tapScreen(activity, activity.shutterButton);
        settle(activity);
        // getNextStartedActivity removes the intent from the queue, so later checks only see later
        // starts.
        assertEquals(CameraShowPictureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The sheet slides away again on the next preview tap.
        tapScreen(activity, activity.findViewById(com.valsadex.funny.R.id.preview));
        settle(activity);
        assertEquals(View.VISIBLE, activity.filterCover.getVisibility());
    }

    /**
     * The default mode shoots from the back camera and hands the saved file's path to the picture
     * screen; that screen's save button passes the same path on to the share screen.
     */
    @Test
    public void shutterSavesThePictureAndOpensIt() {
        FunnyCameraActivity activity = startCamera();
        // Nothing has been switched, so the first camera opened is the back one, id 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(FunnyCameraActivity.isCameraReady);
        previewFrame(activity, 81, 90, 240);

        tap(activity.shutterButton);
        settle(activity);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraShowPictureActivity.class.getName(), opened.getComponent().getClassName());
        // The picture screen receives only a file path and a rotation; rotation 0 is expected in
        // this unrotated run.
        File saved = new File(opened.getStringExtra("saved_image_file"));
        assertTrue(saved.exists());
        assertEquals(0, opened.getIntExtra("saved_image_rotation", -1));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(picture);
        // The centre pixel must keep the fed frame's strong red, which shows the saved picture
        // comes from that frame.
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

        // Save on the picture screen opens the share screen with the picture.
        CameraShowPictureActivity screen = Robolectric.buildActivity(CameraShowPictureActivity.class, opened).setup().get();
        screen.findViewById(com.valsadex.funny.R.id.save_layout).performClick();
        // The share screen is only started once 600 ms of main-looper work has run.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.base.common.ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("enter_from_camera", false));
        assertEquals(saved.getPath(), share.getStringExtra("extra_output"));
        // The file still exists after being handed to the share screen.
        assertTrue(saved.exists());
    }

    /**
     * Edit, share and cancel on the picture screen; a fake package is installed first so the
     * direct share button has an app to target.
     */
    @Test
    public void pictureScreenEditsSharesAndCancelCloses() throws Exception {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.whatsapp"));
        FunnyCameraActivity activity = startCamera();
        // A mid-grey frame; its colour does not matter here, only that a picture is saved.
        previewFrame(activity, 128, 128, 128);
        tap(activity.shutterButton);
        settle(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        File saved = new File(opened.getStringExtra("saved_image_file"));
        CameraShowPictureActivity screen = Robolectric.buildActivity(CameraShowPictureActivity.class, opened).setup().get();

        screen.findViewById(com.valsadex.funny.R.id.edit_layout).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.brinelin.imageeditlibrary.editimage.EditImageActivity.class.getName(), edit.getComponent().getClassName());

        Thread.sleep(300); // the installed-apps check runs on its own thread
        screen.findViewById(com.valsadex.funny.R.id.share_layout).performClick();
        screen.findViewById(com.valsadex.funny.R.id.share_whatsapp).performClick();
        // The started intent is a chooser that wraps the real send intent in EXTRA_INTENT, and
        // that intent must name the installed package.
        Intent toApp = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", toApp.getPackage());
        android.net.Uri stream = toApp.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is opened through the content resolver and must decode as an image.
        assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream)));
        screen.findViewById(com.valsadex.funny.R.id.share_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());

        screen.findViewById(com.valsadex.funny.R.id.cancel_layout).performClick();
        // Polls up to 100 times with 10 ms of real sleep, about 1 s in all, idling the main looper
        // each time, and stops as soon as the screen is finishing.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
    }

    /**
     * Minimal package record for the shadow package manager, with the name set on both the package
     * and its application info.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** Clicks the item at a position of a list, laying the list out first. */
    private static View item(androidx.recyclerview.widget.RecyclerView list, int position) {
        // The first pass lays the list out 1080 wide and at most 1920 high, so it has a size to
        // scroll within.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // scrollToPosition only takes effect on the next layout, so the list is measured and laid
        // out again; findViewHolderForAdapterPosition returns null for a position not laid out,
        // and .itemView would then throw.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Returns the item view itself; callers click it or look for a child inside it.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the more-menu first so more_list is shown before its item is looked up and clicked.
     */
    private static void clickMoreItem(FunnyCameraActivity activity, int position) {
        activity.moreMenuButton.performClick();
        item(activity.findViewById(com.valsadex.funny.R.id.more_list), position).performClick();
    }

    /**
     * Mode changes by swipe and by label, then the ratio, zoom, flash, timer and grid controls,
     * each checked in the screen's state and in the default shared preferences.
     */
    @Test
    public void indicatorAndControlsChangeModeStateAndPreferences() {
        FunnyCameraActivity activity = startCamera();
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // Index 2 is the mode the screen opens in; the swipe below moves to 3, the square mode
        // with its mask, and label 1 is the video mode.
        assertEquals(2, IndicatorState.getSelectedIndex());
        previewFrame(activity, 128, 128, 128);

        // A swipe to the left moves to the next mode, square; a tap on a label selects its mode.
        long now = SystemClock.uptimeMillis();
        // A leftward drag of 800 px over 60 ms along y 800 counts as a swipe to the next mode.
        activity.previewLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 900, 800, 0));
        activity.previewLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 500, 800, 0));
        activity.previewLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 100, 800, 0));
        activity.previewLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 800, 0));
        settle(activity);
        assertEquals(3, IndicatorState.getSelectedIndex());
        assertEquals(View.VISIBLE, activity.findViewById(com.valsadex.funny.R.id.mask_square1).getVisibility());
        activity.modeIndicator.getLabel(1).performClick();
        settle(activity);
        assertEquals(1, IndicatorState.getSelectedIndex());
        assertTrue(activity.isVideoMode);
        activity.modeIndicator.getLabel(2).performClick();
        settle(activity);
        assertEquals(2, IndicatorState.getSelectedIndex());

        // Ratio: 4:3 to full screen.
        boolean fullScreen = FunnyCameraActivity.isFullScreenRatio;
        // The flag is static and is not reset between screens, so the test compares it with its
        // value before the click, not with a fixed one.
        activity.ratioButton.performClick();
        assertEquals(!fullScreen, FunnyCameraActivity.isFullScreenRatio);

        // Zoom 1x, 2x (15% of the camera's zoom); flash off to auto, saved.
        Camera camera = activity.cameraSession.cameraController.getCamera();
        // The zoom and flash abilities are set on the live camera after it is open, so the clicks
        // below read them.
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "40");
        shadowOf(parameters).setSupportedFlashModes("off", "auto", "on", "torch");
        camera.setParameters(parameters);
        // The 2x zoom is 15% of max-zoom: 40 * 0.15 = 6, the zoom index checked below.
        activity.zoomButton.performClick();
        assertTrue(activity.isZoom2x);
        assertEquals(6, camera.getParameters().getZoom());
        // One click moves the flash from off to auto, stored as "flash_auto" while the camera gets
        // "auto".
        activity.flashButton.performClick();
        assertEquals("flash_auto", prefs.getString("preference_flash", ""));
        assertEquals("auto", camera.getParameters().getFlashMode());

        // Timer and grid from the more-menu.
        clickMoreItem(activity, 3);
        // Position 3 of the more-menu is the timer, saved as 3 s; position 5 is the grid, which
        // also shows grid_view.
        assertEquals("3", prefs.getString("preference_timer", "0"));
        clickMoreItem(activity, 5);
        assertTrue(prefs.getBoolean("preference_grid", false));
        assertEquals(View.VISIBLE, activity.findViewById(com.valsadex.funny.R.id.grid_view).getVisibility());
    }

    /**
     * The posture panel lists 7 kinds and the kind at position 4 has 6 poses; a chosen pose is
     * drawn on cameraPreview with mirror 1 on the back camera and -1 after switching to the front
     * camera, id 1.
     */
    @Test
    public void postureListsPosesAndDrawsOneMirroredForTheFrontCamera() {
        FunnyCameraActivity activity = startCamera();
        activity.postureButton.performClick();
        assertEquals(View.VISIBLE, activity.effectPanel.getVisibility());
        androidx.recyclerview.widget.RecyclerView kinds = activity.findViewById(com.valsadex.funny.R.id.posture_kind_list);
        androidx.recyclerview.widget.RecyclerView poses = activity.findViewById(com.valsadex.funny.R.id.posture_list);
        assertEquals(7, kinds.getAdapter().getItemCount());
        item(kinds, 4).findViewById(com.bramerel.posture.R.id.posture_kind_icon).performClick();
        assertEquals(6, poses.getAdapter().getItemCount());
        item(poses, 2).findViewById(com.bramerel.posture.R.id.posture_select).performClick();
        assertEquals(View.VISIBLE, activity.cameraPreview.getVisibility());
        assertEquals(1, activity.cameraPreview.getMirror());

        // A switch reopens the camera through posted work; after the settle the last opened id is
        // 1, the front camera.
        activity.switchCameraButton.performClick();
        settle(activity);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // A new pose is chosen after the switch so the preview is drawn again with the front
        // camera's mirror value.
        item(poses, 3).findViewById(com.bramerel.posture.R.id.posture_select).performClick();
        assertEquals(-1, activity.cameraPreview.getMirror());
    }

    /**
     * A long click stores the filter at position 2, INVERT, as a favourite in the database and
     * puts a star before its text; a click on position 1 sets GRAYSCALE, whose filter leads the
     * renderer's chain, and a picture can still be shot with it.
     */
    @Test
    public void filterPanelMarksFavouritesAndTheChosenFilterGoesIntoThePhoto() {
        FunnyCameraActivity activity = startCamera();
        activity.filterButton.performClick();
        assertEquals(View.VISIBLE, activity.filterPanel.getVisibility());
        // The adapter lists one type fewer than FilterType declares.
        assertEquals(com.valsadex.funny.main.filter.helper.FilterType.values().length - 1, activity.filterAdapter.getItemCount());

        item(activity.filterRecycler, 2).performLongClick();
        // Reads filter_table directly to check that the favourite was written, not only shown.
        android.database.Cursor rows = com.valsadex.funny.main.db.FilterDbHelper.getInstance(activity).getReadableDatabase()
                .query("filter_table", new String[]{"filter_favorite_name"}, null, null, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals("INVERT", rows.getString(0));
        rows.close();
        assertTrue(((android.widget.TextView) item(activity.filterRecycler, 2)).getText().toString().startsWith("\u2605"));

        item(activity.filterRecycler, 1).performClick();
        assertEquals(com.valsadex.funny.main.filter.helper.FilterType.GRAYSCALE, activity.renderer.filterType);
        assertTrue(activity.renderer.filterGroup.getFilters().get(0)
                instanceof jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter);
        previewFrame(activity, 128, 128, 128);
        tap(activity.shutterButton);
        settle(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivity().getStringExtra("saved_image_file"));

        // The favourite is listed again, from position 2, in the next camera screen.
        FunnyCameraActivity next = startCamera();
        // A second screen built in the same test reads the favourite back at position 2, and the
        // static favoriteNames set still holds it.
        assertEquals(com.valsadex.funny.main.filter.helper.FilterType.INVERT, next.filterAdapter.filterTypes.get(2));
        assertTrue(CoolFilterAdapter.favoriteNames.contains("INVERT"));
    }

    /**
     * Settings opened from the more-menu for the back camera; its clicks turn on the grid, set the
     * 3 s timer and the HD rear video size, and a screen started afterwards shows the grid.
     */
    @Test
    public void settingsOpenFromTheMoreMenuAndChangeWhatTheCameraReads() {
        FunnyCameraActivity activity = startCamera();
        clickMoreItem(activity, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // false because the screen is on the back camera, id 0.
        assertEquals(false, settings.getBooleanExtra("isCameraFacingFront", true));

        CameraSettingsActivity screen = Robolectric.buildActivity(CameraSettingsActivity.class, settings).setup().get();
        screen.findViewById(com.valsadex.funny.R.id.setting_grid).performClick();
        screen.findViewById(com.valsadex.funny.R.id.setting_timer).performClick();
        screen.findViewById(com.valsadex.funny.R.id.setting_video_size).performClick();
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(screen);
        assertTrue(prefs.getBoolean("preference_grid", false));
        assertEquals("3", prefs.getString("preference_timer", "0"));
        assertEquals("video_size_hd", prefs.getString("rear_camera_video_size", ""));

        settle(activity);
        // While settings is open the session holds no controller; only after the pause and resume
        // below is an opened controller back.
        assertEquals(null, activity.cameraSession.cameraController);
        cameraScreen.pause().resume();
        settle(activity);
        assertTrue(activity.cameraSession.cameraController.isOpened);

        // A new screen reads the saved grid preference when it starts.
        FunnyCameraActivity next = startCamera();
        assertEquals(View.VISIBLE, next.findViewById(com.valsadex.funny.R.id.grid_view).getVisibility());
    }

    /**
     * The home button starts CameraHomepageActivity in a new task and first stores the current
     * mode index and the flash value flash_off in preferences.
     */
    @Test
    public void theHomeButtonKeepsTheModeAndOpensTheHomeScreen() {
        FunnyCameraActivity activity = startCamera();
        activity.findViewById(com.valsadex.funny.R.id.ib_homepage).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.valsadex.funny.main.privacy.CameraHomepageActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored index equals the static selection at that moment.
        assertEquals(com.valsadex.funny.main.indicator.IndicatorState.getSelectedIndex(), prefs.getInt("indicator_select_index_when_finish", -1));
        assertEquals("flash_off", prefs.getString("preference_flash", null));
    }

    /**
     * Without the grant that startCamera gives, the screen asks for CAMERA and opens no camera; a
     * refusal finishes it.
     */
    @Test
    public void withoutTheCameraPermissionItAsksAndLeavesWhenRefused() {
        Intent intent = new Intent(app, FunnyCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FunnyCameraActivity activity = Robolectric.buildActivity(FunnyCameraActivity.class, intent).setup().get();
        settle(activity);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, activity.cameraSession.cameraController);

        // Calls the result callback directly with the screen's own request code, as the system
        // does after a refusal.
        activity.onRequestPermissionsResult(FunnyCameraActivity.REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks each of the 14 more-menu items once, last to first, and checks its effect: settings,
     * the filter and beauty panels, the timer, four toggle preferences, the shutter sound, the
     * help and app name text, and the view, share and mail intents.
     */
    @Test
    public void eachMoreMenuItemDoesItsJob() {
        FunnyCameraActivity activity = startCamera();
        for (String action : new String[]{Intent.ACTION_VIEW, Intent.ACTION_SENDTO}) {
            android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
            app.activityInfo = new android.content.pm.ActivityInfo();
            app.activityInfo.packageName = "other.app";
            app.activityInfo.name = "other.app.Main";
            Intent wanted = action.equals(Intent.ACTION_VIEW) ? new Intent(action).setType("image/*")
                    : new Intent(action, android.net.Uri.parse("mailto:"));
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(wanted, app);
        }
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        activity.findViewById(com.valsadex.funny.R.id.ib_more).performClick();
        androidx.recyclerview.widget.RecyclerView more = activity.findViewById(com.valsadex.funny.R.id.more_list);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(14, more.getAdapter().getItemCount());
        // Preference key per item, read only by the default branch, which reaches items 4, 5, 6
        // and 8; each must read true after one click.
        String[] prefKeys = {null, null, null, null, "preference_hdr", "preference_grid", "preference_mirror",
                "preference_shutter_sound", "preference_location"};
        for (int item = 13; item >= 0; item--) {
            // Measured at an exact 3000 px height before every click, so all 14 items are laid out
            // and have view holders.
            more.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            more.layout(0, 0, 1080, 3000);
            more.findViewHolderForAdapterPosition(item).itemView.performClick();
            settle(activity);
            // Taken after every click so each case sees only what that item started, or null when
            // it started nothing.
            Intent started = shadowOf(activity).getNextStartedActivity();
            switch (item) {
                case 0:
                    assertEquals(CameraSettingsActivity.class.getName(), started.getComponent().getClassName());
                    assertTrue(started.hasExtra("isCameraFacingFront") && started.hasExtra("isCollageMode"));
                    break;
                case 1: assertTrue(activity.isFilterPanelShown); break;
                case 2: assertTrue(activity.isBeautyPanelShown()); break;
                case 3: assertEquals("3", prefs.getString("preference_timer", "0")); break;
                // The shutter sound is on by default, so one click turns it off; index 6 of
                // settingValues shows the new value.
                case 7: assertEquals("sound_off", activity.settingValues.get(6)); assertEquals(false, prefs.getBoolean("preference_shutter_sound", true)); break;
                case 9: assertEquals(activity.getString(com.valsadex.funny.R.string.camera_help), activity.tipView.getText().toString()); break;
                case 10: assertEquals(activity.getString(com.valsadex.funny.R.string.app_name), activity.tipView.getText().toString()); break;
                case 11: assertEquals(Intent.ACTION_VIEW, started.getAction()); break;
                // Share goes through a chooser whose EXTRA_INTENT is the SEND intent.
                case 12: assertEquals(Intent.ACTION_SEND, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction()); break;
                case 13: assertEquals("mailto:", started.getDataString()); break;
                default: assertTrue(prefKeys[item], prefs.getBoolean(prefKeys[item], false));
            }
        }
        assertEquals(View.VISIBLE, activity.findViewById(com.valsadex.funny.R.id.grid_view).getVisibility());
    }

    /**
     * Each pro list (scene, white balance, colour, ISO and focus) offers only what
     * backCameraSupports gave the back camera; a choice is saved to preferences and set on the
     * camera.
     */
    @Test
    public void proListsSetTheCameraAndThePreferences() {
        FunnyCameraActivity activity = startProMode("scene-mode-values", "auto,night", "whitebalance-values", "auto,daylight",
                "effect-values", "none,mono", "iso-values", "auto,100,400", "focus-mode-values", "auto,infinity");
        assertTrue(activity.isProMode);

        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        View[] buttons = {activity.sceneButton, activity.whiteBalanceButton, activity.colorButton, activity.isoButton, activity.focusButton};
        androidx.recyclerview.widget.RecyclerView[] lists = {activity.sceneList, activity.whiteBalanceList, activity.colorList, activity.isoList, activity.focusList};
        String[] keys = {"preference_scene", "preference_white_balance", "preference_color", "preference_iso", "preference_focus_mode"};
        String[] chosen = {"night", "daylight", "mono", "400", "focus_mode_infinity"};
        for (int i = 0; i < keys.length; i++) {
            buttons[i].performClick();
            // Every list has 2 entries except ISO, whose values "auto,100,400" give 3; the
            // preference key serves as the failure message.
            assertEquals(keys[i], chosen[i].equals("400") ? 3 : 2, lists[i].getAdapter().getItemCount());
            // Position 2 picks "400" in the ISO list; elsewhere position 1 picks the second value,
            // such as night after auto.
            int position = (i == 3) ? 2 : 1;
            item(lists[i], position).performClick();
            settle(activity);
            // Focus is saved with its focus_mode_ prefix, while the camera gets the bare value,
            // infinity.
            assertEquals(chosen[i], prefs.getString(keys[i], null));
        }
        Camera.Parameters now = activity.cameraSession.cameraController.getCamera().getParameters();
        assertEquals("night", now.getSceneMode());
        assertEquals("daylight", now.getWhiteBalance());
        assertEquals("mono", now.getColorEffect());
        assertEquals("400", now.get("iso"));
        assertEquals("infinity", now.getFocusMode());
    }

    /**
     * Exposure slider, tap to focus and exposure lock in pro mode, on a back camera with
     * compensation from -4 to 4 in steps of 0.5, one focus area and exposure lock support.
     */
    @Test
    public void exposureSliderLockAndTapToFocusSetTheCamera() {
        FunnyCameraActivity activity = startProMode("min-exposure-compensation", "-4", "max-exposure-compensation", "4",
                "exposure-compensation-step", "0.5", "max-num-focus-areas", "1", "auto-exposure-lock-supported", "true");
        Camera camera = activity.cameraSession.cameraController.getCamera();

        // The slider's marks are the whole exposure values; dragging to the end sets +2.0 (index 4).
        activity.exposureButton.performClick();
        com.xw.repo.BubbleSeekBar bar = activity.exposureSeekBar;
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 150);
        bar.buildSectionTexts();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 60, 0));
        // The drag goes from the middle to x 399, the last pixel of the 400 px bar, and so ends on
        // the top mark.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 399, 60, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 399, 60, 0));
        settle(activity);
        // Compensation index 4 times the step 0.5 gives the 2.0 that the value text shows.
        assertEquals(4, camera.getParameters().getExposureCompensation());
        assertEquals("2.0", activity.valueText.getText().toString());

        // A tap on the preview focuses on a 100 by 100 area around it.
        View preview = activity.previewLayout;
        // Laid out at 400 by 600 so the tap at (200, 300) lands at the exact centre.
        preview.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 400, 600);
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 300, 0));
        java.util.List<Camera.Area> areas = camera.getParameters().getFocusAreas();
        assertEquals(1, areas.size());
        // Camera.Area rects run from -1000 to 1000 on both axes, so the centre maps to (0, 0) and
        // the 100 by 100 area spans -50 to 50.
        assertEquals(new android.graphics.Rect(-50, -50, 50, 50), areas.get(0).rect);

        // Exposure lock drops that focus area and locks the exposure; a second tap unlocks it.
        activity.exposureLockButton.performClick();
        assertTrue(camera.getParameters().getAutoExposureLock());
        assertEquals(null, camera.getParameters().getFocusAreas());
        activity.exposureLockButton.performClick();
        assertTrue(!camera.getParameters().getAutoExposureLock());
    }

    /**
     * Holding the shutter shoots a burst: while it is held the count shows and no picture screen
     * opens, and on release the burst stops and the count hides.
     */
    @Test
    public void holdingTheShutterShootsABurstAndCountsIt() {
        FunnyCameraActivity activity = startCamera();
        previewFrame(activity, 128, 128, 128);
        long now = SystemClock.uptimeMillis();
        activity.shutterButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Two settles, about 8 s of main-looper time, give the held shutter room for at least two
        // shots.
        settle(activity);
        settle(activity);
        assertTrue(activity.isBurstShooting);
        int shots = Integer.parseInt(activity.burstCountText.getText().toString());
        assertTrue(shots >= 2);
        assertEquals(View.VISIBLE, activity.burstCountText.getVisibility());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // The up keeps the down's start time so the two form one gesture.
        activity.shutterButton.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(!activity.isBurstShooting);
        assertEquals(View.GONE, activity.burstCountText.getVisibility());
        settle(activity);
        // Saved images are counted by display name through MediaStore, and more must be found than
        // the count the screen showed.
        java.util.Set<String> names = new java.util.HashSet<>();
        android.database.Cursor rows = activity.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME}, null, null, null);
        while (rows.moveToNext()) names.add(rows.getString(0));
        rows.close();
        assertTrue(names.size() > shots);
    }

    /**
     * Square mode, label 3, builds collages: a 1x2 layout needs one tap per cell, while the
     * interval option fills a 2x1 layout from a single tap.
     */
    @Test
    public void squareCollageTakesOneShotPerCellByTapOrInterval() {
        FunnyCameraActivity activity = startCamera();
        previewFrame(activity, 128, 128, 128);
        activity.modeIndicator.getLabel(3).performClick();
        settle(activity);

        // Manual: one column of two cells; each tap fills one, the second opens the collage.
        activity.findViewById(com.valsadex.funny.R.id.ib_collage_1x2).performClick();
        tap(activity.shutterButton);
        settle(activity);
        // After the first of two cells nothing has been started yet.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        tap(activity.shutterButton);
        settle(activity);
        Bitmap tall = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("saved_image_file"));
        // Two cells stacked in one column make the picture twice as tall as wide, for example 720
        // by 1440.
        assertEquals(2 * tall.getWidth(), tall.getHeight());

        // With the 125 ms interval one tap fills the whole row of two.
        activity.findViewById(com.valsadex.funny.R.id.ib_collage_2x1).performClick();
        // collageButton turns on the timed shots; two settles give both shots and the saved
        // collage time to finish.
        activity.collageButton.performClick();
        tap(activity.shutterButton);
        settle(activity);
        settle(activity);
        Bitmap wide = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("saved_image_file"));
        // Two cells side by side make the width twice the height.
        assertEquals(2 * wide.getHeight(), wide.getWidth());
    }

    /**
     * A 2x2 collage takes its four cells from four differently coloured frames, filling them row
     * by row, and the camera stays open afterwards.
     */
    @Test
    public void aTwoByTwoCollageTakesEachCellFromThePreviewThenShown() {
        FunnyCameraActivity activity = startCamera();
        activity.modeIndicator.getLabel(3).performClick();
        settle(activity);
        activity.findViewById(com.valsadex.funny.R.id.ib_collage_2x2).performClick();
        // Four YUV triples, one per shot; the checks below expect the cells to come out red,
        // green, blue and grey in that order.
        int[][] yuv = {{81, 90, 240}, {145, 54, 34}, {41, 240, 110}, {128, 128, 128}};
        for (int[] colour : yuv) {
            previewFrame(activity, colour[0], colour[1], colour[2]);
            tap(activity.shutterButton);
            settle(activity);
        }
        Bitmap collage = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("saved_image_file"));
        // Quarter points are the cell centres: for an 800 by 800 collage w = h = 200, and the
        // samples (200, 200), (600, 200), (200, 600) and (600, 600) fall in the middle of the four
        // 400 px cells.
        int w = collage.getWidth() / 4, h = collage.getHeight() / 4;
        int[] cells = {collage.getPixel(w, h), collage.getPixel(3 * w, h), collage.getPixel(w, 3 * h), collage.getPixel(3 * w, 3 * h)};
        assertTrue(Color.red(cells[0]) > 200 && Color.green(cells[0]) < 60);
        assertTrue(Color.green(cells[1]) > 200 && Color.red(cells[1]) < 60);
        assertTrue(Color.blue(cells[2]) > 200 && Color.red(cells[2]) < 60);
        // The grey cell only needs red and blue within 20 of 128.
        assertTrue(Math.abs(Color.red(cells[3]) - 128) < 20 && Math.abs(Color.blue(cells[3]) - 128) < 20);
        assertTrue(activity.cameraSession.cameraController.isOpened);
    }

    /**
     * Reaches several of the screen's small listeners through the views that hold them: the loaded
     * filter list, the cover, the settings button, the camera switch and the pro icon with its
     * night-mode dialog.
     */
    @Test
    public void theCameraScreensOwnHandlersRunFromTheirViews() throws Exception {
        FunnyCameraActivity activity = startCamera();
        // $2: the loaded filter list lifts the filter's auxiliary layout.
        View auxiliary = activity.findViewById(com.valsadex.funny.R.id.filter_auxiliary_layout);
        // Polls up to 100 times with 50 ms of real sleep, about 5 s, because this change needs
        // real time to pass and not only the looper clock.
        for (int i = 0; i < 100 && auxiliary.getTranslationY() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(auxiliary.getTranslationY() < 0);

        // ShowPanelListener: the filter bar hid the top bar; the cover brings the bars back.
        activity.filterButton.performClick();
        assertEquals(View.INVISIBLE, activity.topBar.getVisibility());
        // The same one-second step as in the first test, so the cover's click is not dropped.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.filterCover.performClick();
        assertEquals(View.VISIBLE, activity.topBar.getVisibility());
        // Besides bringing the top bar back, the cover leaves the effect bar hidden.
        assertEquals(View.INVISIBLE, activity.effectBar.getVisibility());

        // $114: the settings button opens and closes the OSD panel.
        activity.settingsButton.performClick();
        assertEquals(View.VISIBLE, activity.osdPanel.getVisibility());
        activity.settingsButton.performClick();
        assertEquals(View.GONE, activity.osdPanel.getVisibility());

        // $20: after a switch the camera's name shows, then fades out.
        activity.switchCameraButton.performClick();
        // The settle covers 4 s, enough for the name to show and then fade, so it is asserted GONE
        // with its text still set.
        settle(activity);
        android.widget.TextView label = activity.findViewById(com.valsadex.funny.R.id.show_message);
        assertEquals("Selfie", label.getText().toString());
        assertEquals(View.GONE, label.getVisibility());

        // $116: after a pro shot the pro icon opens the pro panel; with night mode on it first asks
        // ($84 turns night off and resets the pro settings, $131 only closes).
        activity.switchCameraButton.performClick();
        // Back to the back camera, then pro mode; a shot taken there is what makes proModeIcon
        // show.
        activity.modeIndicator.getLabel(5).performClick();
        settle(activity);
        previewFrame(activity, 128, 128, 128);
        tap(activity.shutterButton);
        settle(activity);
        assertEquals(View.VISIBLE, activity.proModeIcon.getVisibility());
        // Index 12 of settingValues and the scene preference are set together to put the screen in
        // night mode without going through the lists.
        activity.settingValues.set(12, "night_on");
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_scene", "night").apply();
        activity.proModeIcon.performClick();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves night mode on.
        ask.findViewById(com.valsadex.funny.R.id.tip_cancel).performClick();
        assertTrue(!ask.isShowing());
        assertEquals("night_on", activity.settingValues.get(12));
        activity.proModeIcon.performClick();
        // OK turns night off and removes the scene preference.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.valsadex.funny.R.id.tip_ok).performClick();
        assertEquals("night_off", activity.settingValues.get(12));
        assertTrue(!android.preference.PreferenceManager.getDefaultSharedPreferences(app).contains("preference_scene"));
        // With night off the icon opens the pro settings bar without asking.
        activity.proModeIcon.performClick();
        settle(activity);
        assertEquals(View.VISIBLE, activity.proSettingsBar.getVisibility());
    }

    /**
     * The first start unpacks the bundled effects in the background and clears
     * need_to_refresh_local_effect when done; a later start must not unpack them again.
     */
    @Test
    public void theFirstStartUnpacksTheEffectsOnce() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        FunnyCameraActivity activity = startCamera();
        // Polls up to 100 times 100 ms, 10 s at most, until the flag reads false; it reads true
        // while unset.
        for (int i = 0; i < 100 && prefs.getBoolean("need_to_refresh_local_effect", true); i++) Thread.sleep(100);
        File local = new File(com.valsadex.funny.main.openglfilter.effect.EffectPaths.resolveLocalEffectDir());
        // 51 entries, 15 plus 36, are expected in the local effect folder; two named thumbs are
        // checked as samples.
        assertEquals(15 + 36, local.list().length);
        assertTrue(new File(local, "900317_1_tiger/thumb.png").exists());
        assertTrue(new File(local, "eyes5face5/thumb.png").exists());
        // The thumb list starts with a delete entry and holds 20 entries in all.
        assertEquals("delete", activity.thumbList.get(0));
        assertEquals(20, activity.thumbList.size());

        // Later starts leave the unpacked effects as they are.
        com.valsadex.funny.main.openglfilter.effect.EffectInstaller.deleteRecursively(new File(local, "10012_2").getPath());
        // The old screen is fully destroyed before the second start, after which the deleted
        // folder must stay gone.
        cameraScreen.pause().stop().destroy();
        startCamera();
        // Waits up to 10 s for each thread whose stack shows LoadDataRunnable, so the check below
        // runs after any loading the second start began.
        for (Thread loader : Thread.getAllStackTraces().keySet()) {
            if (java.util.Arrays.toString(loader.getStackTrace()).contains("LoadDataRunnable")) loader.join(10000);
        }
        assertTrue(!new File(local, "10012_2").exists());
    }

    /**
     * Food-mode torch, the compare button, the colour temperature and vignette sliders, and the
     * shutter countdown.
     */
    @Test
    public void foodFlashTimerCompareAndSlidersWork() {
        FunnyCameraActivity activity = startCamera();
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        Camera camera = activity.cameraSession.cameraController.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // The screen's own camera is given flash modes that include torch, which the food flash
        // uses.
        shadowOf(parameters).setSupportedFlashModes("off", "auto", "on", "torch");
        camera.setParameters(parameters);
        previewFrame(activity, 128, 128, 128);

        // Food mode: the flash turns the torch on, with the food icon, and off again.
        activity.modeIndicator.getLabel(4).performClick();
        // Label 4 is the food mode, entered through posted work, hence the settle.
        settle(activity);
        assertTrue(activity.isFoodMode);
        activity.flashButton.performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertTrue(prefs.getBoolean("preference_open_torch_in_food", false));
        assertEquals(com.valsadex.funny.R.drawable.ic_food_flash_torch, shadowOf(activity.flashButton.getDrawable()).getCreatedFromResId());
        // The clock moves a second before the next click, as for the cover in the first test.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.flashButton.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertEquals(com.valsadex.funny.R.drawable.ic_food_flash_off, shadowOf(activity.flashButton.getDrawable()).getCreatedFromResId());

        // Compare: while held the chain's first filter is plain; let go, the chosen filter is back.
        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter chosen = activity.renderer.filterGroup.getFilters().get(0);
        long now = SystemClock.uptimeMillis();
        // While the down is held, the chain's first filter is the plain base class GPUImageFilter.
        activity.compareButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter.class, activity.renderer.filterGroup.getFilters().get(0).getClass());
        activity.compareButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(chosen.getClass(), activity.renderer.filterGroup.getFilters().get(0).getClass());

        // Colour temperature and vignette sliders.
        ((android.widget.SeekBar) activity.findViewById(com.valsadex.funny.R.id.sb_color_temperature)).setProgress(100);
        // setProgress calls the listener at once, so the preference and the chain can be checked
        // right after; the white balance filter sits third in the chain.
        assertEquals(100, prefs.getInt("preference_color_temperature_value", 0));
        assertTrue(activity.renderer.filterGroup.getFilters().get(2) instanceof jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter);
        ((android.widget.SeekBar) activity.findViewById(com.valsadex.funny.R.id.vignette_bar)).setProgress(8);
        // Progress 8 on vignette_bar gives a vignette strength of 0.9.
        assertEquals(0.9f, activity.renderer.vignetteStrength, 0.001f);

        // Countdown: with the 3 s timer the shutter counts down, then takes the picture.
        activity.modeIndicator.getLabel(2).performClick();
        // Back to the start mode so the shutter takes a plain picture.
        settle(activity);
        // The timer is written straight to preferences; the shutter reads it when tapped.
        prefs.edit().putString("preference_timer", "3").apply();
        tap(activity.shutterButton);
        // The count starts at 3 and nothing has been started yet.
        assertEquals(View.VISIBLE, activity.countdownView.getVisibility());
        assertEquals("3", activity.countdownView.getText().toString());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        // One settle moves the main looper 4 s, past the 3 s count, which hides the digit; the
        // next settle delivers the picture.
        settle(activity);
        assertEquals(View.GONE, activity.countdownView.getVisibility());
        settle(activity);
        assertEquals(CameraShowPictureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second tap during the countdown shoots at once, and the digit goes.
        tap(activity.shutterButton);
        // 0.9 s into the new countdown, still inside its 3 s.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        tap(activity.shutterButton);
        assertEquals(View.GONE, activity.countdownView.getVisibility());
        settle(activity);
        assertEquals(CameraShowPictureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
