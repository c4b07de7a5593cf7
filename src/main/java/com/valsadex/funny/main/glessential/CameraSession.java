package com.valsadex.funny.main.glessential;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Size;

import com.valsadex.funny.main.camera.CameraController;
import com.valsadex.funny.main.media.RecordingController;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen's session: which camera is open (front or back), its controller, the
 * renderer its preview frames go to, its capabilities for the pro mode, and the touch-to-focus
 * state.
 */
public class CameraSession {

    /** Gestures on the preview. */
    public interface OnGLEventListener {
        void onSwipeUp();

        void onSwipeDown();

        void onScrollToNext();

        void onScrollToPrevious();

        void onFlingToNext();

        void onFlingToPrevious();
    }

    public interface TouchListener {
        void onTouch(android.view.MotionEvent event);

        void onSlideDown();
    }

    public interface PreviewSizeCallback {
        void onPreviewSizeChanged(int width, int height);
    }

    public interface SizeCallback {
        void onSizeChanged(int width, int height);
    }

    public static volatile boolean isAnimating;

    final Context context;
    public volatile CameraController cameraController;
    public final GLRender render;
    public boolean isFrontCamera;
    /** 2 while the camera is being switched. */
    public int cameraState;
    public List<String> sceneModes;
    public List<String> whiteBalanceModes;
    public List<String> colorModes;
    public List<String> isoModes;
    public List<String> focusModes;
    public float exposureStep;
    public volatile boolean isCapturing;
    public long pauseTime;
    public long pausedDuration;
    public final Matrix matrix = new Matrix();
    public final Matrix inverse = new Matrix();
    public boolean isFocusSet;
    public int focusX;
    public int focusY;
    /** The preview view's size, which taps are measured in. */
    public int viewWidth, viewHeight;
    public PreviewSizeCallback previewSizeCallback;
    public SizeCallback sizeCallback;
    public OnGLEventListener glEventListener;
    public TouchListener touchListener;
    private float temperature;
    private int captureMode;

    public CameraSession(Context context, GLRender render, boolean front) {
        this.context = context;
        this.render = render;
        this.isFrontCamera = front;
    }

    /** The id of the first camera facing the chosen way, or 0. */
    public int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int want = isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == want) return i;
        }
        return 0;
    }

    /** Opens the camera and reads what it supports. */
    public synchronized void prepare() {
        if (cameraController != null && cameraController.isOpened) return;
        cameraController = new CameraController(context, getCameraId());
        Camera.Parameters p = cameraController.getCamera().getParameters();
        sceneModes = p.getSupportedSceneModes();
        whiteBalanceModes = p.getSupportedWhiteBalance();
        colorModes = p.getSupportedColorEffects();
        focusModes = null;
        if (p.getSupportedFocusModes() != null) {
            focusModes = new ArrayList<>();
            for (String mode : p.getSupportedFocusModes()) focusModes.add("focus_mode_" + mode);
        }
        String isoValues = p.get("iso-values");
        isoModes = isoValues == null ? null : new ArrayList<>(java.util.Arrays.asList(isoValues.split(",")));
        exposureStep = p.getExposureCompensationStep();
    }

    public Size getSize(int cameraId) {
        if (cameraController == null) return null;
        Camera.Size s = cameraController.getCamera().getParameters().getPreviewSize();
        return s == null ? null : new Size(s.width, s.height);
    }

    /** Starts the preview into the renderer; true when the camera is open. */
    public boolean tryAttach(Runnable callback) {
        CameraController c = cameraController;
        if (c == null || !c.isOpened) return false;
        c.startPreview(render.getSurfaceTexture(), render);
        render.setMirror(isFrontCamera);
        return true;
    }

    /** Closes the camera and opens the one facing the other way. */
    public synchronized void switchCamera() {
        close();
        isFrontCamera = !isFrontCamera;
        prepare();
    }

    public synchronized void close() {
        if (cameraController != null) cameraController.release();
        cameraController = null;
    }

    /** Closes and reopens the same camera, preview included; a running recording is saved first. */
    public void restart() {
        RecordingController recorder = render.recorder;
        render.recorder = null;
        if (recorder != null) recorder.stop();
        close();
        prepare();
        tryAttach(null);
    }

    public void refresh() {
        if (cameraController != null) cameraController.refresh();
    }

    public boolean hasOption(String flashValue) {
        return cameraController != null && cameraController.isFlashValueSupported(flashValue);
    }

    public boolean isFlashValueSupported(String flashValue) {
        return hasOption(flashValue);
    }

    public float getZoomRatio() {
        return cameraController == null ? 1f : cameraController.getZoomRatio();
    }

    public void setZoom(int percent) {
        if (cameraController != null) cameraController.setZoom(percent);
    }

    /** Whether the camera has a picture size of the given ratio ("1x1", "4x3", "fs"). */
    public boolean supportsRatio(String ratio) {
        if (cameraController == null) return false;
        float want = ratio.equals("1x1") ? 1f : ratio.equals("4x3") ? 4f / 3f : 16f / 9f;
        for (Camera.Size s : cameraController.getCamera().getParameters().getSupportedPictureSizes()) {
            if (Math.abs((float) Math.max(s.width, s.height) / Math.min(s.width, s.height) - want) < 0.01f) return true;
        }
        return false;
    }

    /** The capture timer mode, 0 for none. */
    public void setMode(int mode) {
        captureMode = mode;
    }

    /** Colour temperature shift for the renderer, -0.3 (cool) to 0.6 (warm). */
    public void setTemperature(float value) {
        temperature = value;
        render.setTemperature(value);
    }

    public void autoFocus() {
        if (cameraController != null && cameraController.isOpened) cameraController.getCamera().autoFocus(null);
    }

    public void cancelAutoFocus() {
        if (cameraController != null && cameraController.isOpened) cameraController.getCamera().cancelAutoFocus();
    }

    public void prepareFocus() {
        // Camera focus areas run from -1000 to 1000 across the preview view.
        matrix.setTranslate(1000f, 1000f);
        matrix.postScale(Math.max(1, viewWidth) / 2000f, Math.max(1, viewHeight) / 2000f);
    }

    /** Before a tap-to-focus: the running focus stops. */
    public void pausePreview() {
        cancelAutoFocus();
    }

    /** After a tap-to-focus set its area: the camera focuses there. */
    public void finishFocus() {
        if (isFocusSet) autoFocus();
    }

    /** Sets the chosen focus mode (stored with the "focus_mode_" prefix) on the camera. */
    public void setFocusMode(String mode, boolean a, boolean b) {
        CameraController c = cameraController;
        if (c == null || !c.isOpened) return;
        Camera.Parameters p = c.getCamera().getParameters();
        List<String> supported = p.getSupportedFocusModes();
        if (supported != null && supported.contains(mode.substring(11))) {
            p.setFocusMode(mode.substring(11));
            c.getCamera().setParameters(p);
        }
    }

    public void setAutoFocus(boolean on) {
        if (on) autoFocus();
        else cancelAutoFocus();
    }

    /** Auto exposure off locks the exposure where it is. */
    public void setAutoExposure(boolean on) {
        CameraController c = cameraController;
        if (c == null || !c.isOpened) return;
        Camera.Parameters p = c.getCamera().getParameters();
        if (p.isAutoExposureLockSupported()) {
            p.setAutoExposureLock(!on);
            c.getCamera().setParameters(p);
        }
        render.isFixedExposure = !on;
    }

    public void lockExposure() {
        setAutoExposure(false);
    }

    /** Ready for the next shot once a capture is done. */
    public void prepareCapture() {
        isCapturing = false;
    }
}
