/*
 * Exercises the home screen as started by the launcher intent. setUp grants storage and camera
 * permissions; launch() checks that the launcher resolves to CameraHomepageActivity and keeps the
 * controller for lifecycle steps. tap() clicks a button and reads the next started activity. Most
 * buttons open ImageProductionActivity after writing boolean flags to the default
 * SharedPreferences that tell it which editor follows, so tests assert those keys. Other tests
 * send local broadcasts, activity results, key events and permission refusals, idle the main
 * looper so posted work runs, and check started intents, ExifHelper and BeautyActivity statics, or
 * the JobScheduler.
 */
package com.valsadex.funny.main.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.common.check.ExifHelper;
import com.blankj.utilcode.util.UtilsTransActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.example.blendexposure.DoubleExposureActivity;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.valsadex.funny.R;
import com.valsadex.funny.imageselector.ImageSelectorActivity;
import com.valsadex.funny.main.service.NotificationJobService;
import com.valsadex.funny.main.ui.CameraSettingsActivity;
import com.valsadex.funny.main.ui.FunnyCameraActivity;
import com.valsadex.funny.singleselector.ImageProductionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.region.FaceData;

/** The home screen, started as the launcher starts it: each button, receiver, the job and back. */
@RunWith(RobolectricTestRunner.class)
public class CameraHomepageActivityTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * The controller is kept so tests can drive pause, resume and window focus on the same
     * instance; home stays null until the first launch or tap.
     */
    private ActivityController<CameraHomepageActivity> controller;
    private CameraHomepageActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Granted up front so buttons start their screens directly; single tests deny one
        // permission afterwards to reach the asking path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    private CameraHomepageActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails at once if the launcher entry resolves to another class, since every test starts
        // from it.
        assertEquals(CameraHomepageActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(CameraHomepageActivity.class, launcher).setup();
        home = controller.get();
        return home;
    }

    /** Taps the button and returns the screen it started. */
    private Intent tap(int id, Class<? extends Activity> opens) {
        // Launches on first use, so tests that only tap need no separate launch. If nothing was
        // started, started is null and the test fails on it.
        if (home == null) {
            launch();
        }
        home.findViewById(id).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(opens.getName(), started.getComponent().getClassName());
        return started;
    }

    private void assertPrefs(String... keys) {
        for (String key : keys) {
            // A missing key reads as false, so each key must have been written as true.
            assertTrue(key, prefs.getBoolean(key, false));
        }
    }

    /** Taps a button that opens the gallery in a new task with the prefs that tell it which editor follows. */
    private void opensGallery(int id, String... keys) {
        // The bit test checks FLAG_ACTIVITY_NEW_TASK alone and ignores any other flags on the
        // gallery intent.
        Intent gallery = tap(id, ImageProductionActivity.class);
        assertTrue((gallery.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertPrefs(keys);
    }

    @Test
    public void settingsOpensTheCameraSettings() {
        tap(R.id.btn_setting, CameraSettingsActivity.class);
    }

    @Test
    public void beautyOpensTheGalleryForTheBeautyEditor() {
        opensGallery(R.id.goto_beauty, "is_need_to_show_ad", "from_homepage_beautify", "is_enter_from_homepage");
    }

    @Test
    public void beautifyBannerOpensTheGalleryForTheBeautyEditor() {
        opensGallery(R.id.btn_beautify, "is_need_to_show_ad", "from_homepage_beautify", "is_enter_from_homepage");
    }

    @Test
    public void editOpensTheGalleryAndItsPrefsAreClearedOnReturn() {
        opensGallery(R.id.btn_edit, "is_need_to_show_ad", "from_homepage_edit", "is_enter_from_homepage");
        // Pausing and resuming the home screen resets the edit flags but keeps is_need_to_show_ad.
        // The cleared keys are read with default true, so they must be written as false, not
        // removed.
        controller.pause().resume();
        assertFalse(prefs.getBoolean("from_homepage_edit", true));
        assertFalse(prefs.getBoolean("is_enter_from_homepage", true));
        assertTrue(prefs.getBoolean("is_need_to_show_ad", false));
    }

    @Test
    public void galleryOpensThePlainGallery() {
        opensGallery(R.id.btn_gallery, "is_need_to_show_ad", "is_enter_from_homepage");
        // Read with default false, so a missing key and a false one both pass.
        assertFalse(prefs.getBoolean("from_homepage_edit", false));
    }

    @Test
    public void cutoutOpensTheGalleryForTheCutout() {
        opensGallery(R.id.btn_cutout, "from_homepage_cutout", "is_enter_from_homepage");
    }

    @Test
    public void instagramOpensTheGalleryForTheSquarePhoto() {
        opensGallery(R.id.btn_instagram, "from_homepage_instagram", "is_enter_from_homepage");
    }

    @Test
    public void repairOpensTheGalleryForTheProEditorsRepair() {
        // Pro editor buttons set from_homepage_edit_pro plus one edit_pro_open_ key naming the
        // tool the editor opens with.
        opensGallery(R.id.btn_repair, "from_homepage_edit_pro", "edit_pro_open_repair");
    }

    @Test
    public void curveOpensTheGalleryForTheProEditorsCurve() {
        opensGallery(R.id.btn_curve, "from_homepage_edit_pro", "edit_pro_open_curve");
    }

    @Test
    public void hslOpensTheGalleryForTheProEditorsHsl() {
        opensGallery(R.id.btn_banner_hsl, "from_homepage_edit_pro", "edit_pro_open_hsl");
    }

    @Test
    public void partialOpensTheGalleryForTheProEditorsPartialColour() {
        opensGallery(R.id.btn_banner_partial, "from_homepage_edit_pro", "edit_pro_open_partial");
    }

    @Test
    public void stickerOpensTheGalleryForTheEditorsStickers() {
        opensGallery(R.id.btn_banner_sticker, "from_homepage_edit", "edit_open_sticker");
    }

    @Test
    public void doubleExposureOpensItsScreen() {
        tap(R.id.btn_double_exposure, DoubleExposureActivity.class);
        assertPrefs("is_enter_from_homepage");
    }

    @Test
    public void filterShopOpensWithoutAskingForStorage() {
        // Reading storage is denied, yet the filter shop still starts straight away with
        // mix_open_filter_store set.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.btn_filtershop, FilterShopActivity.class);
        assertPrefs("mix_open_filter_store");
    }

    @Test
    public void cameraOpensTheCamera() {
        tap(R.id.btn_camera, FunnyCameraActivity.class);
    }

    @Test
    public void collageChoosesPhotosThenOpensTheCollageAndReselectsOnRequest() {
        Intent picker = tap(R.id.btn_collage, ImageSelectorActivity.class);
        assertPrefs("is_enter_from_homepage");
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg"));
        // A RESULT_OK from the picker, with its select_result list, makes the home screen start
        // PuzzleActivity with that same list under picture_data.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        Intent collage = shadowOf(app).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(photos, collage.getStringArrayListExtra("picture_data"));

        // A result from the collage with code 17 and the reselect_image_Action action reopens the
        // picker.
        shadowOf(home).receiveResult(collage, 17, new Intent("reselect_image_Action"));
        assertEquals(ImageSelectorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondTapWithinHalfASecondIsIgnored() {
        tap(R.id.btn_gallery, ImageProductionActivity.class);
        // This click comes straight after the first, inside the half-second guard, so nothing is
        // started. Other tests reset lastClickTime to 0 to get past it.
        home.findViewById(R.id.btn_edit).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutStorageItAsksAndExplainsARefusal() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without read storage, the tap starts UtilsTransActivity to ask, and the edit flag is not
        // yet written.
        Intent request = tap(R.id.btn_edit, UtilsTransActivity.class);
        assertFalse(prefs.getBoolean("from_homepage_edit", false));
        UtilsTransActivity asking = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Every asked permission is answered with -1, PERMISSION_DENIED, under the recorded
        // request code. After the looper idles, an explanation dialog must be showing.
        int[] refused = new int[asked.length];
        Arrays.fill(refused, -1);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, asked, refused);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutTheCameraPermissionTheCameraAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Intent request = tap(R.id.btn_camera, UtilsTransActivity.class);
        // Denying only the camera still sends the camera button through the asking screen, and
        // CAMERA is among the permissions it requests.
        UtilsTransActivity asking = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
        assertTrue(Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void doubleExposureAndInstagramReselectsReopenTheGalleryForTheirEditor() {
        launch();
        // Each broadcast reopens the gallery with a flag naming the slot the pick fills. The src
        // and dst flags clear each other, and they are read with default true so a missing key
        // fails. lastClickTime is reset between broadcasts so the click guard does not drop the
        // next one.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.sendBroadcast(new Intent("src_select_from_gallery"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageProductionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertPrefs("from_homepage_double_exposure_src", "is_enter_from_homepage");
        assertFalse(prefs.getBoolean("from_homepage_double_exposure_dst", true));
        home.lastClickTime = 0;
        broadcasts.sendBroadcast(new Intent("dst_select_from_gallery"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageProductionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertPrefs("from_homepage_double_exposure_dst");
        assertFalse(prefs.getBoolean("from_homepage_double_exposure_src", true));
        home.lastClickTime = 0;
        broadcasts.sendBroadcast(new Intent("instagram_reselect_photo"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageProductionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertPrefs("from_homepage_instagram_reselect_photo");
    }

    @Test
    public void theFilterShopsFinishOpensTheCameraWithItsFilter() {
        launch();
        // The filter shop's finish broadcast makes the home screen start the camera with
        // open_camera_filter set.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("mix_finish_homepage_activity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FunnyCameraActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertPrefs("open_camera_filter");
    }

    @Test
    public void faceDetectionAnswersTheBeautyEditorWithTheFacesPointsOnItsImage() throws Exception {
        launch();
        // The photo is a blank 100 x 120 PNG. The extras say the editor shows it at 200 x 240 with
        // its top-left at (10, 20). So every returned point must fall within x 10 to 210 and y 20
        // to 260, the displayed rectangle.
        File photo = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reset first, so the later assertion proves this broadcast set the flag.
        ExifHelper.faceDetectFinished = false;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("beauty_function_face_detect_points")
                .putExtra("beauty_face_detect_file_path", photo.getPath())
                .putExtra("beauty_face_detect_image_width", 200f).putExtra("beauty_face_detect_image_height", 240f)
                .putExtra("beauty_face_detect_image_left", 10f).putExtra("beauty_face_detect_image_top", 20f));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ExifHelper.faceDetectFinished);
        List<FaceData> points = BeautyActivity.getSharedResults();
        assertFalse(points.isEmpty());
        for (FaceData point : points) {
            assertTrue(point.a >= 10 && point.a <= 210 && point.b >= 20 && point.b <= 260);
        }

        // No image: the editor gets an empty answer and stops waiting.
        ExifHelper.faceDetectFinished = false;
        // The file does not exist, and the size and position extras are left out; only the path is
        // given on this branch.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("beauty_function_face_detect_points")
                .putExtra("beauty_face_detect_file_path", new File(app.getCacheDir(), "none.png").getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ExifHelper.faceDetectFinished);
        assertTrue(BeautyActivity.getSharedResults().isEmpty());
    }

    @Test
    public void startingSchedulesTheHourlyNotificationJob() {
        launch();
        // Launching leaves exactly one pending job: id 1001, run by NotificationJobService,
        // repeating every 3,600,000 ms, which is one hour.
        List<JobInfo> jobs = ((JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(1001, jobs.get(0).getId());
        assertEquals(NotificationJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(3_600_000L, jobs.get(0).getIntervalMillis());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        launch();
        // The window is given focus before keys are sent. The first back only shows a toast; the
        // second, sent at once and so within two seconds, finishes the home screen.
        controller.windowFocusChanged(true);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertTrue(ShadowToast.getLatestToast() != null);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aTallScreenTakesTheTallLayout() {
        launch();
        // With the w360dp-h800dp qualifiers, the root LinearLayout must start with a Space, and
        // the sticker banner must be visible on screen.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof Space);
        assertTrue(home.findViewById(R.id.btn_banner_sticker).isShown());
    }
}
