/*
 * Drives FunnyCameraActivity through its shutter, mode labels and buttons, and reads its fields
 * directly. It checks the video recorded and the CameraShowVideoActivity opened for it.
 * startRecordMode and startVideoMode launch the camera and pick a mode. tapShutter and holdShutter
 * send touches and then call settle, which pumps the camera handler's looper and the main looper
 * in 100 ms steps. Real sleeps sit beside those steps because recording runs on real threads. The
 * static IndicatorState index and FunnyCameraActivity.isVideoSession carry state from one activity
 * instance to the next.
 */
package com.valsadex.funny.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.base.common.check.MediaStoreUtils;
import com.google.android.exoplayer2.Player;
import com.valsadex.funny.R;
import com.valsadex.funny.main.indicator.IndicatorState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import recorder.ShadowVideoRecorder;

import java.io.File;
import java.time.Duration;

/** Video from the camera: recorded by holding the shutter, then played, saved, made a GIF, shared. */
@RunWith(RobolectricTestRunner.class)
public class CameraShowVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void twoCameras() {
        // One count with the camera tests, so the shutter's click guard sees a later clock in each test.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMinutes(++FunnyCameraActivityTest.run));
        // Camera id 0 is registered as back-facing, so the activity has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // One storage, as on a device: the public folders lie where the media store keeps its files.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Starts the camera as the home screen does, in the record mode. */
    private FunnyCameraActivity startRecordMode() {
        // The permission is granted before the build, so the camera opens during setup. NEW_TASK
        // matches a start from outside an activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, FunnyCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FunnyCameraActivity activity = Robolectric.buildActivity(FunnyCameraActivity.class, intent).setup().get();
        settle(activity, 20);
        // Label 0 is the record mode. The static IndicatorState index confirms the choice took
        // effect.
        activity.modeIndicator.getLabel(0).performClick();
        settle(activity, 20);
        assertEquals(0, IndicatorState.getSelectedIndex());
        return activity;
    }

    /** Runs the camera's worker and the main thread for steps of 100 ms. */
    private static void settle(FunnyCameraActivity activity, int steps) {
        for (int i = 0; i < steps; i++) {
            // The camera's handler looper is idled first, and then the main clock is advanced by
            // 100 ms so delayed posts fire. So 20 steps equal two seconds of shadow time.
            shadowOf(activity.mainHandler.getLooper()).idle();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, at point (10, 10) with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** The camera in the Video mode, with the microphone allowed. */
    private FunnyCameraActivity startVideoMode() {
        // The microphone permission is granted before the camera starts, so video mode can record
        // sound.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FunnyCameraActivity activity = startRecordMode();
        // Label 1 is the Video mode.
        activity.modeIndicator.getLabel(1).performClick();
        settle(activity, 20);
        return activity;
    }

    private static void tapShutter(FunnyCameraActivity activity, int steps) {
        // Down and up are sent at once, so this is a tap and not a hold.
        touch(activity.shutterButton, MotionEvent.ACTION_DOWN);
        touch(activity.shutterButton, MotionEvent.ACTION_UP);
        settle(activity, steps);
    }

    /** Holds the shutter for 1.3 s (clock and wall time) and lets go. */
    private static void holdShutter(FunnyCameraActivity activity) throws InterruptedException {
        touch(activity.shutterButton, MotionEvent.ACTION_DOWN);
        // The 8 steps (800 ms of shadow time) let recording start. Sleeping 1300 ms gives the real
        // recording threads wall time. Five more steps bring shadow time to 800 + 500 = 1300 ms
        // before release.
        settle(activity, 8);
        Thread.sleep(1300);
        settle(activity, 5);
        touch(activity.shutterButton, MotionEvent.ACTION_UP);
        settle(activity, 1);
    }

    @Test
    public void holdingTheShutterRecordsAtTheChosenSizeAndSpeedAndOpensTheVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FunnyCameraActivity activity = startRecordMode();
        // Size and speed are chosen before the press, so the recorder is configured with them.
        activity.videoSizeIcon.performClick();
        activity.hdIcon.performClick();
        activity.speedFastButton.performClick();

        touch(activity.shutterButton, MotionEvent.ACTION_DOWN);
        settle(activity, 8);
        assertTrue(activity.isRecording);
        // The shadow is taken from the private mediaRecorder field of the renderer's recorder.
        ShadowVideoRecorder device = Shadow.extract(ReflectionHelpers.getField(activity.renderer.recorder, "mediaRecorder"));
        // The HD choice gives 1280x720.
        assertEquals(1280, device.getVideoWidth());
        assertEquals(720, device.getVideoHeight());
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, device.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, device.getState());
        // Fast: captured at half the frame rate, it plays twice as fast.
        assertEquals(0.5, device.getSpeedFactor(), 0.01);
        Thread.sleep(1300);
        settle(activity, 5);
        touch(activity.shutterButton, MotionEvent.ACTION_UP);
        settle(activity, 1);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraShowVideoActivity.class.getName(), opened.getComponent().getClassName());
        // A 1.3 s hold is reported as 1.
        assertEquals(1, opened.getIntExtra("video_time", -1));
        File video = new File(opened.getStringExtra("saved_media_file"));
        assertTrue(video.getName().endsWith(".mp4"));
        // Either DCIM folder is accepted.
        assertTrue(video.getParent().endsWith("DCIM/Camera") || video.getParent().endsWith("DCIM/funny camera"));
        assertTrue(video.length() > 0);
        // Stopping releases the recorder and sets the field to null.
        assertNull(activity.renderer.recorder);
        // No longer recording: a tap on the middle of the screen slides the bars away.
        FunnyCameraActivityTest.tapScreen(activity, activity.findViewById(R.id.root_view));
        settle(activity, 1);
        assertEquals(View.VISIBLE, activity.filterCover.getVisibility());
    }

    @Test
    public void inVideoModeATapRecordsThePauseButtonPausesAndTheNextTapOpensTheVideo() throws Exception {
        FunnyCameraActivity activity = startVideoMode();
        // In Video mode a single tap starts recording and shows the pause button.
        tapShutter(activity, 5);
        assertTrue(activity.isRecording);
        assertEquals(View.VISIBLE, activity.videoControlButton.getVisibility());
        // The clip records 1.1 s of wall time, pauses for 2 s, then resumes and is stopped
        // straight away.
        Thread.sleep(1100);
        activity.videoControlButton.performClick();
        assertTrue(activity.renderer.recorder.videoEncoder.paused);
        Thread.sleep(2000);
        activity.videoControlButton.performClick();
        assertTrue(!activity.renderer.recorder.videoEncoder.paused);

        tapShutter(activity, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraShowVideoActivity.class.getName(), opened.getComponent().getClassName());
        // The 2 s pause is not counted, so the time stays at 1.
        assertEquals(1, opened.getIntExtra("video_time", -1));
        // The MP4 (16 bytes of sound a millisecond) is as long as its time, without the pause.
        assertEquals(1, new File(opened.getStringExtra("saved_media_file")).length() / 16000);
        // Stopping ends the session and hides the pause button again.
        assertTrue(!FunnyCameraActivity.isVideoSession);
        assertEquals(View.GONE, activity.videoControlButton.getVisibility());
    }

    @Test
    public void homeDuringAPausedVideoSessionSavesItWithoutThePauseAndOnTheNextVisitOneTapRecords() throws Exception {
        FunnyCameraActivity activity = startVideoMode();
        // The flow is the same as in the pause test, but the homepage button ends the paused
        // session.
        tapShutter(activity, 5);
        Thread.sleep(1100);
        activity.videoControlButton.performClick();
        Thread.sleep(2000);
        activity.findViewById(com.valsadex.funny.R.id.ib_homepage).performClick();
        settle(activity, 5);
        // Two activities start in order: the homepage first, then the video screen.
        assertEquals(com.valsadex.funny.main.privacy.CameraHomepageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraShowVideoActivity.class.getName(), opened.getComponent().getClassName());
        // The reported time must agree with the sound length in the file, 16000 bytes a second.
        assertEquals(new File(opened.getStringExtra("saved_media_file")).length() / 16000, opened.getIntExtra("video_time", -1));
        assertFalse(activity.isRecording);

        Intent intent = new Intent(app, FunnyCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The new instance opens in Video mode (index 1), carried over through the static
        // IndicatorState.
        FunnyCameraActivity next = Robolectric.buildActivity(FunnyCameraActivity.class, intent).setup().get();
        settle(next, 20);
        assertEquals(1, IndicatorState.getSelectedIndex());
        // Because the last session ended, one tap starts a fresh recording and a second tap stops
        // it.
        tapShutter(next, 5);
        assertTrue(next.isRecording);
        assertEquals(View.VISIBLE, next.videoControlButton.getVisibility());
        tapShutter(next, 1);
        assertTrue(!FunnyCameraActivity.isVideoSession);
    }

    @Test
    public void withoutTheMicrophonePermissionHoldingTheShutterAsksForItAndRecordsNothing() throws Exception {
        FunnyCameraActivity activity = startRecordMode();
        // Without RECORD_AUDIO the hold only asks for the permission.
        holdShutter(activity);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(activity.renderer.recorder);
        // The permission request appears as a started activity with REQUEST_PERMISSIONS. The null
        // after it shows no video screen was opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Records a one-second video at normal speed and opens the screen the camera opens for it. */
    private CameraShowVideoActivity recordAndOpen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FunnyCameraActivity camera = startRecordMode();
        // At normal speed the played length matches the held time.
        camera.speedNormalButton.performClick();
        holdShutter(camera);
        Intent opened = shadowOf(camera).getNextStartedActivity();
        // The host's frame reader gets the video's frames here: the first, then one each 250 ms.
        Uri uri = MediaStoreUtils.findVideoUri(app, opened.getStringExtra("saved_media_file"));
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colours[i]);
            // Times are in microseconds: red at 1 and also at 0, then green, blue and yellow at
            // 250, 500 and 750 ms.
            ShadowMediaMetadataRetriever.addFrame(app, uri, i == 0 ? 1 : i * 250_000L, frame);
            if (i == 0) ShadowMediaMetadataRetriever.addFrame(app, uri, 0, frame);
        }
        // The screen is built from the same intent the camera sent.
        CameraShowVideoActivity screen = Robolectric.buildActivity(CameraShowVideoActivity.class, opened).setup().get();
        // The surface comes with the laid-out screen; 200 ms later the player plays on it.
        waitFor(() -> screen.player.getPlaybackState() == Player.STATE_READY && screen.player.getPlayWhenReady());
        return screen;
    }

    /** Runs the main thread, with the player's and the tasks' threads running beside it, until done. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms of wall time and advances the main looper 10 ms, for up to 500
        // rounds (about 5 s). The final assert turns a timeout into a failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theVideoPlaysIsSavedToTheGalleryAndMakesAQuarterSizeGifAtFourFramesASecond() throws Exception {
        CameraShowVideoActivity screen = recordAndOpen();
        // The 1.3 s hold at normal speed gives a duration from 1300 ms up to, but not including,
        // 2000 ms.
        assertTrue(screen.player.getDuration() >= 1300 && screen.player.getDuration() < 2000);

        // Saving must add a video row whose DATA is the screen's path, with type video/mp4.
        screen.findViewById(R.id.save_layout).performClick();
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.MIME_TYPE}, MediaStore.Video.Media.DATA + "=?", new String[]{screen.videoPath}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(0));
        }

        screen.findViewById(R.id.gif_layout).performClick();
        // The flag is already set right after the click, so the conversion runs in the background
        // until it clears.
        assertTrue(screen.isConverting);
        waitFor(() -> !screen.isConverting);
        byte[] gif;
        try (Cursor row = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?", new String[]{"IMG_%.gif"}, null);
             java.io.InputStream in = app.getContentResolver().openInputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                     row.moveToFirst() ? row.getString(0) : "0"))) {
            gif = in.readAllBytes();
        }
        assertEquals("GIF89a", new String(gif, 0, 6, java.nio.charset.StandardCharsets.US_ASCII));
        // Width and height are read little-endian from bytes 6 to 9. 16x9 is a quarter of the
        // 64x36 frames.
        assertEquals(16, (gif[6] & 255) | gif[7] << 8);
        assertEquals(9, (gif[8] & 255) | gif[9] << 8);
        // Four frames (one each 250 ms of the one-second video), each shown for 25 hundredths.
        int frames = 0;
        // Each graphic control extension begins 0x21 0xF9 with block size 4. Its delay is read
        // little-endian at offsets 4 and 5, in hundredths of a second, so 25 means 250 ms. The
        // bound keeps i + 5 inside the array.
        for (int i = 0; i + 5 < gif.length; i++) {
            if (gif[i] == 0x21 && gif[i + 1] == (byte) 0xF9 && gif[i + 2] == 4) {
                frames++;
                assertEquals(25, (gif[i + 4] & 255) | gif[i + 5] << 8);
            }
        }
        assertEquals(4, frames);

        // Kept: cancel leaves the file.
        screen.findViewById(R.id.cancel_layout).performClick();
        assertTrue(screen.isFinishing());
        // The file was saved earlier in this test, so it stays after cancel.
        assertTrue(new File(screen.videoPath).exists());
    }

    @Test
    public void theVideoIsSharedAndCancelDeletesTheUnsavedVideo() throws Exception {
        CameraShowVideoActivity screen = recordAndOpen();
        screen.findViewById(R.id.share_layout).performClick();
        // Share first shows the snackbar. share_more then starts a chooser, whose EXTRA_INTENT
        // carries the send intent.
        assertEquals(View.VISIBLE, screen.snackbarLayout.getVisibility());
        screen.findViewById(R.id.share_more).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        // The stream must be the media store URI for the file, not a file path.
        assertEquals(MediaStoreUtils.findVideoUri(app, screen.videoPath), share.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.findViewById(R.id.cancel_layout).performClick();
        // Cancel on an unsaved video finishes only after its cleanup, so the test waits. Then both
        // the file and its media store row must be gone.
        waitFor(screen::isFinishing);
        assertFalse(new File(screen.videoPath).exists());
        assertNull(MediaStoreUtils.findVideoUri(app, screen.videoPath));
    }
}
