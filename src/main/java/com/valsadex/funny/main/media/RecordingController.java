package com.valsadex.funny.main.media;

/** Pauses and resumes the running video recording (the renderer's encoders). */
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

    public static RecordingController current;
    public final Encoder videoEncoder = new Encoder();
    public final Encoder audioEncoder = new Encoder();

    public static void pause() {
        if (current != null) {
            current.videoEncoder.pause();
            current.audioEncoder.pause();
        }
    }

    public static void resume() {
        if (current != null) {
            current.videoEncoder.resume();
            current.audioEncoder.resume();
        }
    }
}
