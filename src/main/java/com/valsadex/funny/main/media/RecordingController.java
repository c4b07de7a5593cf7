package com.valsadex.funny.main.media;

import android.hardware.Camera;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * The running video recording: the camera's frames and the microphone, through MediaRecorder,
 * into an MP4 file. Pauses and resumes it (the renderer's encoders).
 */
public final class RecordingController {

    /** One encoder of a recording; a paused encoder drops the frames it is handed. */
    public static final class Encoder {
        public volatile boolean paused;

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }
    }

    /** Frames a second of the saved video; the capture rate differs from it for slow and fast. */
    static final int FRAME_RATE = 30;

    public static RecordingController current;
    public final Encoder videoEncoder = new Encoder();
    public final Encoder audioEncoder = new Encoder();
    public final String path;
    private final Camera camera;
    private final MediaRecorder mediaRecorder = new MediaRecorder();
    private final Runnable onSaved;

    private RecordingController(Camera camera, String path, Runnable onSaved) {
        this.camera = camera;
        this.path = path;
        this.onSaved = onSaved;
    }

    /** The frame size of a video size setting (video_size_uhd, _fhd, _hd, _1_1, _vga). */
    public static int[] videoSize(String setting) {
        switch (setting) {
            case "video_size_uhd":
                return new int[]{3840, 2160};
            case "video_size_hd":
                return new int[]{1280, 720};
            case "video_size_1_1":
                return new int[]{1080, 1080};
            case "video_size_vga":
                return new int[]{640, 480};
            default:
                return new int[]{1920, 1080};
        }
    }

    /**
     * Starts recording the camera into path at the size of the setting; speed is how fast the
     * video plays back (0.5 slow, 1 normal, 2 fast). onSaved runs once the file is written.
     */
    public static RecordingController start(Camera camera, String path, String sizeSetting, float speed,
                                            int orientation, Runnable onSaved) throws IOException {
        RecordingController controller = new RecordingController(camera, path, onSaved);
        MediaRecorder recorder = controller.mediaRecorder;
        int[] size = videoSize(sizeSetting);
        camera.unlock();
        try {
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoSize(size[0], size[1]);
            recorder.setVideoFrameRate(FRAME_RATE);
            recorder.setVideoEncodingBitRate(size[0] * size[1] * FRAME_RATE / 4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (speed != 1f) recorder.setCaptureRate(FRAME_RATE / speed);
            recorder.setOrientationHint(orientation);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            camera.reconnect();
            throw e;
        }
        current = controller;
        return controller;
    }

    /**
     * Ends the recording: the file is written, the camera is the app's again and onSaved runs. A
     * recording that got no frames leaves no file.
     */
    public void stop() {
        boolean saved = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException noData) {
            saved = false;
            new java.io.File(path).delete();
        }
        mediaRecorder.release();
        if (current == this) current = null;
        try {
            camera.reconnect();
        } catch (IOException ignored) {
        }
        if (saved) onSaved.run();
    }

    public static void pause() {
        if (current != null) {
            current.videoEncoder.pause();
            current.audioEncoder.pause();
            current.mediaRecorder.pause();
        }
    }

    public static void resume() {
        if (current != null) {
            current.videoEncoder.resume();
            current.audioEncoder.resume();
            current.mediaRecorder.resume();
        }
    }
}
