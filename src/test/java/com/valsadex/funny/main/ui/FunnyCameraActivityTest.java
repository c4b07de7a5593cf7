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

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void twoCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the camera as the home screen does and lets it open the camera. */
    private FunnyCameraActivity startCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(app, FunnyCameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FunnyCameraActivity activity = Robolectric.buildActivity(FunnyCameraActivity.class, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the camera's worker, the renderer's queue and the main thread until they are idle. */
    private static void settle(FunnyCameraActivity activity) {
        for (int i = 0; i < 20; i++) {
            shadowOf(activity.mainHandler.getLooper()).idle();
            shadowOf(activity.renderer.taskQueue.getLooper()).idle();
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** One preview frame of a single colour (NV21), handed to the preview callback. */
    private static void previewFrame(FunnyCameraActivity activity, int y, int u, int v) {
        Camera camera = activity.cameraSession.cameraController.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) nv21[i] = (byte) y;
        for (int i = size.width * size.height; i < nv21.length; i += 2) {
            nv21[i] = (byte) v;
            nv21[i + 1] = (byte) u;
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void shutterSavesThePictureAndOpensIt() {
        FunnyCameraActivity activity = startCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(FunnyCameraActivity.isCameraReady);
        previewFrame(activity, 81, 90, 240);

        tap(activity.shutterButton);
        settle(activity);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsadex.funny.main.ui.CameraShowPictureActivity", opened.getComponent().getClassName());
        File saved = new File(opened.getStringExtra("saved_image_file"));
        assertTrue(saved.exists());
        assertEquals(0, opened.getIntExtra("saved_image_rotation", -1));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(picture);
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }
}
