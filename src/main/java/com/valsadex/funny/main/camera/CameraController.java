/*
 * Opens the camera with the given id in the constructor and keeps it until release. isOpened says
 * a camera was obtained and is cleared by release. isReady is set once startPreview starts the
 * preview, cleared by takePicture and set back by stop; both flags are volatile so other threads
 * read current values. Settings are changed by reading Camera.Parameters, editing them and writing
 * them back, mostly inside synchronized methods, so two such setters cannot overwrite each other's
 * changes.
 */
package com.valsadex.funny.main.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import java.util.List;

/** One opened android.hardware.Camera and the settings the camera screen changes on it. */
public class CameraController {

    /** The exposure compensation range; center is the neutral index. */
    public static final class ExposureRange {
        public final int min;
        public final int max;
        public final int center;

        ExposureRange(int min, int max) {
            this.min = min;
            this.max = max;
            // center is 0 whatever min and max are.
            this.center = 0;
        }
    }

    public volatile boolean isOpened;
    public volatile boolean isReady;
    public final int cameraId;
    final Context context;
    Camera camera;
    private int zoom;

    public CameraController(Context context, int cameraId) {
        this.context = context;
        this.cameraId = cameraId;
        camera = Camera.open(cameraId);
        isOpened = camera != null;
    }

    public Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview(SurfaceTexture texture, Camera.PreviewCallback callback) {
        if (!isOpened) return;
        try {
            // If the texture cannot be set, the preview is not started and isReady stays as it
            // was.
            camera.setPreviewTexture(texture);
        } catch (Exception e) {
            return;
        }
        camera.setPreviewCallback(callback);
        camera.startPreview();
        // Set only after startPreview, so true means the preview was started.
        isReady = true;
    }

    public ExposureRange getExposureRange() {
        if (!isOpened) return null;
        Camera.Parameters p = camera.getParameters();
        // Both limits at zero is how this camera API reports no exposure compensation, so null
        // means unsupported.
        if (p.getMinExposureCompensation() == 0 && p.getMaxExposureCompensation() == 0) return null;
        return new ExposureRange(p.getMinExposureCompensation(), p.getMaxExposureCompensation());
    }

    public synchronized void setExposure(int value) {
        Camera.Parameters p = camera.getParameters();
        p.setExposureCompensation(value);
        camera.setParameters(p);
    }

    /** Zoom in percent of the camera's maximum zoom (0 is none). */
    public synchronized void setZoom(int percent) {
        // Stored before the open check, so getZoomRatio reports the requested zoom even when
        // nothing is set on the camera.
        zoom = percent;
        if (!isOpened) return;
        Camera.Parameters p = camera.getParameters();
        if (p.isZoomSupported()) {
            // Integer maths truncates: with getMaxZoom() 30 and 50 percent the zoom index is 15,
            // and with 33 percent, 9.9 becomes 9.
            p.setZoom(p.getMaxZoom() * percent / 100);
            camera.setParameters(p);
        }
    }

    public void setZoomFactor(float factor) {
        // Maps a ratio of 1x to 4x onto 0..100 percent and clamps values outside it. Factor 2.5
        // gives round(1.5 * 100 / 3) = 50; factor 5 gives 133, clamped to 100.
        setZoom(Math.max(0, Math.min(100, Math.round((factor - 1f) * 100f / 3f))));
    }

    public float getZoomRatio() {
        // Inverse of setZoomFactor: 50 percent reads back as 2.5.
        return 1f + zoom * 3f / 100f;
    }

    public boolean isFlashValueSupported(String value) {
        if (!isOpened) return false;
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(toFlashMode(value));
    }

    public synchronized void setFlashValue(String value) {
        if (!isOpened) return;
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(toFlashMode(value));
        camera.setParameters(p);
    }

    public String getFlashMode() {
        return isOpened ? camera.getParameters().getFlashMode() : null;
    }

    private static String toFlashMode(String value) {
        // Strips a leading "flash_" (six characters), so flash_on and on name the same mode. Other
        // values pass unchanged.
        return value.startsWith("flash_") ? value.substring(6) : value;
    }

    public synchronized void resetFocus() {
        if (!isOpened) return;
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            // Null focus areas hand the choice of focus point back to the camera.
            p.setFocusAreas(null);
            camera.setParameters(p);
        }
    }

    public synchronized boolean setFocusAreas(List<Camera.Area> areas) {
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() <= 0) return false;
        p.setFocusAreas(areas);
        camera.setParameters(p);
        // Starts a focus run on the new areas without a callback.
        camera.autoFocus(null);
        return true;
    }

    /** Puts the pro-mode preferences (scene, white balance, colour, focus) on the camera. */
    public synchronized void applyPreferences() {
        if (!isOpened) return;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Camera.Parameters p = camera.getParameters();
        String scene = pref.getString("preference_scene", "auto");
        // Each preference is applied only when the camera lists it as supported; otherwise the
        // camera keeps its current value.
        if (contains(p.getSupportedSceneModes(), scene)) p.setSceneMode(scene);
        String wb = pref.getString("preference_white_balance", "auto");
        if (contains(p.getSupportedWhiteBalance(), wb)) p.setWhiteBalance(wb);
        String color = pref.getString("preference_color", "none");
        if (contains(p.getSupportedColorEffects(), color)) p.setColorEffect(color);
        String iso = pref.getString("preference_iso", "auto");
        // ISO has no typed setter here, so it goes through the raw "iso-values" and "iso"
        // parameters, with the supported list given as a comma-separated string.
        if (p.get("iso-values") != null && contains(java.util.Arrays.asList(p.get("iso-values").split(",")), iso)) p.set("iso", iso);
        // The stored value carries an 11-character prefix that is cut off, so the default
        // focus_mode_auto becomes auto.
        String focus = pref.getString("preference_focus_mode", "focus_mode_auto").substring(11);
        if (contains(p.getSupportedFocusModes(), focus)) p.setFocusMode(focus);
        camera.setParameters(p);
    }

    private static boolean contains(List<String> list, String value) {
        return list != null && list.contains(value);
    }

    /** Re-reads the preferences after a mode switch. */
    public void refresh() {
        applyPreferences();
    }

    public void onAttached(Runnable callback) {
        // Runs the callback at once, on the caller's thread.
        if (callback != null) callback.run();
    }

    public synchronized void takePicture(Camera.PictureCallback jpeg) {
        // isReady reads false from the shot until stop.
        isReady = false;
        camera.takePicture(null, null, jpeg);
    }

    /** Ends a shot ($135): the preview, started again, serves focus taps and the next shot. */
    public synchronized void stop() {
        // After release, isOpened is false, so isReady stays false.
        isReady = isOpened;
    }

    /** Gives the camera back to the system. */
    public synchronized void release() {
        // A second release returns here, since the first one clears isOpened.
        if (!isOpened) return;
        isOpened = false;
        isReady = false;
        // The preview callback is removed and the preview stopped before release, so the callback
        // is not called for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
    }
}
