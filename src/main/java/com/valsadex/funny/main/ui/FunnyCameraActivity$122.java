/*
 * While the static isVideoSession flag is set, each tap pauses or resumes a video recording and
 * tracks the state in the static isVideoPaused. Pausing stamps cameraSession.pauseTime, pauses the
 * active recorder and blinks the time display. Resuming adds the pause length to pausedDuration,
 * resumes the same recorder and stops the blink. Outside a video session a tap either ends a
 * running capture or shows a generating toast.
 */
package com.valsadex.funny.main.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtils;
import com.valsadex.funny.R;
import com.valsadex.funny.main.glessential.GLRender;
import com.valsadex.funny.main.media.RecordingController;
import com.valsadex.funny.main.util.ScreenUtil;

final class FunnyCameraActivity$122 implements View.OnClickListener {
    final FunnyCameraActivity activity;


    FunnyCameraActivity$122( FunnyCameraActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        if (FunnyCameraActivity.isVideoSession) {
            if (!FunnyCameraActivity.isVideoPaused) {
                FunnyCameraActivity.isVideoPaused = true;
                if (activity.cameraSession != null) {
                    // Holds the wall-clock start of the pause until the resume branch turns it
                    // into a length.
                    activity.cameraSession.pauseTime = System.currentTimeMillis();
                    if (activity.cameraSession.render != null) {
                        GLRender render = activity.cameraSession.render;
                        // The static useRenderRecorder flag picks either the render's own encoders
                        // or RecordingController. Resume checks the same flag, so it must not
                        // change during a pause. Each encoder is null-checked on its own, so a
                        // missing audio encoder still lets video pause.
                        if (FunnyCameraActivity.useRenderRecorder) {
                            if (render.recorder != null) {
                                if (render.recorder.videoEncoder != null) {
                                    render.recorder.videoEncoder.pause();
                                }
                                if (render.recorder.audioEncoder != null) {
                                    render.recorder.audioEncoder.pause();
                                }
                            }
                        } else {
                            RecordingController.pause();
                        }
                    }
                }
                activity.videoControlButton.setImageResource(R.drawable.ic_video_pause);
                final View videoTimeView = activity.findViewById(R.id.ll_video_time);
                // The animator is built once and kept on the activity. It fades ll_video_time from
                // 0 to 1 to 0 each second and repeats until the resume branch cancels it.
                if (activity.blinkAnimator == null) {
                    activity.blinkAnimator = ObjectAnimator.ofFloat(videoTimeView, "alpha", 0.0f, 1.0f, 0.0f);
                    activity.blinkAnimator.setRepeatMode(ValueAnimator.RESTART);
                    activity.blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    activity.blinkAnimator.setDuration(1000);
                }
                activity.blinkAnimator.start();
            } else {
                FunnyCameraActivity.isVideoPaused = false;
                if (activity.cameraSession != null) {
                    // pauseTime turns from the pause timestamp into the length of this pause
                    activity.cameraSession.pauseTime = System.currentTimeMillis() - activity.cameraSession.pauseTime;
                    // pausedDuration totals all pauses: pausing at 10,000 ms and resuming at
                    // 13,500 ms adds 3,500.
                    activity.cameraSession.pausedDuration += activity.cameraSession.pauseTime;
                    if (activity.cameraSession.render != null) {
                        GLRender render = activity.cameraSession.render;
                        if (FunnyCameraActivity.useRenderRecorder) {
                            if (render.recorder != null) {
                                if (render.recorder.videoEncoder != null) {
                                    render.recorder.videoEncoder.resume();
                                }
                                if (render.recorder.audioEncoder != null) {
                                    render.recorder.audioEncoder.resume();
                                }
                            }
                        } else {
                            RecordingController.resume();
                        }
                    }
                }
                activity.videoControlButton.setImageResource(R.drawable.ic_video_play);
                final View videoTimeView = activity.findViewById(R.id.ll_video_time);
                // Alpha is set back to opaque because cancelling the blink does not restore it.
                videoTimeView.setAlpha(1.0f);
                if (activity.blinkAnimator != null) {
                    activity.blinkAnimator.cancel();
                }
            }
        } else {
            // A tap during capture finishes it only once isCameraReady is true, and never falls
            // through to the toast.
            if (activity.isCapturing) {
                if (FunnyCameraActivity.isCameraReady) {
                    activity.stopCapture();
                    activity.resetCaptureUi();
                    activity.showCapturedPhoto();
                }
                return;
            }
            // Any failure while building or showing the toast is swallowed. The y offset is a
            // third of the screen height, 640 for a 1920-pixel screen.
            try {
                int screenHeight = ScreenUtil.getScreenHeight();
                Toast toast = ToastUtils.makeText(activity, "", 0);
                View inflater = View.inflate(activity, R.layout.toast_generating_view, null);
                TextView textView = inflater.findViewById(R.id.text);
                if (activity.isVideoMode) {
                    textView.setText("Generating video");
                } else {
                    textView.setText(activity.getResources().getString(R.string.generating_image));
                }
                toast.setView(inflater);
                toast.setDuration(0);
                toast.setGravity(80, 0, screenHeight / 3);
                toast.show();
            } catch (Exception e) {
            }
        }
    }
}
