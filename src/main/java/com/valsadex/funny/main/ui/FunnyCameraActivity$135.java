/*
 * Takes the current rendered frame, shows it under a processing overlay, then prepares the camera
 * session again and restores the capture screen. The frame is read and processed on the thread
 * running this runnable, and only the result goes to the UI thread. After a 400 ms delay, a chain
 * alternates between the renderer's taskQueue and the UI thread: a renderer task, prepareCapture,
 * then a UI step that resets controls, restarts preview and sets isCameraReady. A finishing step
 * waits until at least one second after captureStartTime before it hides the overlay and stops the
 * camera controller.
 */
package com.valsadex.funny.main.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.valsadex.funny.R;
import com.valsadex.funny.main.glessential.GLRender;
import com.valsadex.funny.main.glessential.GLRender$14;
import com.valsadex.funny.main.indicator.IndicatorState;

final class FunnyCameraActivity$135 implements Runnable {
    final FunnyCameraActivity activity;

    /**
     * Chooses how the captured bitmap is shown. Values 0, 1 and 2 all reach showBitmapToUi, while
     * any other value skips showing it but still runs the rest of the sequence.
     */
    final int mode;


    FunnyCameraActivity$135( FunnyCameraActivity activity, int mode) {
        this.activity = activity;

        this.mode = mode;
    }

    @Override
    public void run() {
        // flushFrame is called before the bitmap is read back. Reading and processing both finish
        // before anything is posted, so the UI thread only ever receives the finished bitmap.
        activity.renderer.flushFrame();
        final Bitmap bitmap = activity.renderer.readBitmap();
        final Bitmap processedBitmap = activity.renderer.processBitmap(bitmap);
        // View changes must run on the UI thread. The processed bitmap crosses over as a final
        // local captured by the runnable.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.processingOverlay.setVisibility(View.VISIBLE);
                if (mode == 1 || mode == 0) {
                    activity.showBitmapToUi(processedBitmap);
                } else if (mode == 2) {
                    activity.showBitmapToUi(processedBitmap);
                }
                // Everything that prepares the session again waits 400 ms after the bitmap reaches
                // the UI, posted through the decor view onto the UI thread.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    public void run() {
                        GLRender render = activity.renderer;
                        // The GLRender$14 task goes onto the renderer's taskQueue before
                        // prepareCapture runs here. The follow-up task is queued after both, so
                        // the UI step below is posted from the renderer side only when that later
                        // task runs.
                        render.taskQueue.post(new GLRender$14(render));
                        activity.cameraSession.prepareCapture();
                        activity.renderer.taskQueue.post(new Runnable() {
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // cleanupSensors and refreshUi come first. In record mode
                                        // the watermark is removed, the record UI is updated, and
                                        // recordIndicator is hidden when the renderer's exposure
                                        // is fixed and shown otherwise. Outside record mode, media
                                        // resources are released instead.
                                        activity.cleanupSensors();
                                        activity.refreshUi();
                                        if (activity.isRecordMode()) {
                                            activity.removeWatermark();
                                            activity.updateRecordUi();
                                            if (activity.renderer.isFixedExposure) {
                                                activity.recordIndicator.setVisibility(View.GONE);
                                            } else {
                                                activity.recordIndicator.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        if (!activity.isRecordMode()) {
                                            activity.releaseMediaResources();
                                        }
                                        // The finishing step is scheduled on the renderer. Its
                                        // body works out how long the UI must still wait, so that
                                        // the step runs no earlier than one second after
                                        // captureStartTime.
                                        activity.renderer.runDelayed(5, new Runnable() {
                                            @Override
                                            public void run() {
                                                // elapsed is the time since captureStartTime. Under
                                                // 1000 ms the finishing work is posted with the
                                                // remainder as its delay, so 650 ms elapsed gives a
                                                // 350 ms wait. At 1000 ms or more, it runs as soon
                                                // as the UI thread picks it up.
                                                long elapsed = System.currentTimeMillis() - activity.captureStartTime;
                                                if (elapsed < 1000) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The controller is stopped only when present. Then
                                                                    // the mode indicator is reset and the overlay shown
                                                                    // at the start of the sequence is hidden.
                                                                    if (activity.cameraSession.cameraController != null) {
                                                                        activity.cameraSession.cameraController.stop();
                                                                    }
                                                                    activity.modeIndicator.reset();
                                                                    activity.processingOverlay.setVisibility(View.GONE);
                                                                    // finishPhotoMode, like releaseMediaResources
                                                                    // earlier, runs only outside record mode.
                                                                    if (!activity.isRecordMode()) {
                                                                        activity.finishPhotoMode();
                                                                    }
                                                                    // With the grid enabled, auto focus is turned off
                                                                    // and back on 200 ms later. The delayed runnable
                                                                    // checks cameraSession again because it may have
                                                                    // been cleared by then; the outer check only covers
                                                                    // the moment of scheduling.
                                                                    if (activity.isGridEnabled() && activity.cameraSession != null) {
                                                                        activity.cameraSession.setAutoFocus(false);
                                                                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (activity.cameraSession != null) {
                                                                                    activity.cameraSession.setAutoFocus(true);
                                                                                }
                                                                            }
                                                                        }, 200);
                                                                    }
                                                                    // The same off-then-on pattern applies to auto
                                                                    // exposure when mirroring is enabled, with a 200 ms
                                                                    // gap and a fresh null check.
                                                                    if (activity.isMirrorEnabled() && activity.cameraSession != null) {
                                                                        activity.cameraSession.setAutoExposure(false);
                                                                        activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (activity.cameraSession != null) {
                                                                                    activity.cameraSession.setAutoExposure(true);
                                                                                }
                                                                            }
                                                                        }, 200);
                                                                    }
                                                                    // showDelaySetting runs before the pro-mode step
                                                                    // below, which waits a further 200 ms.
                                                                    activity.showDelaySetting();
                                                                    // After 200 ms, when IndicatorState.getSelectedIndex() is 5,
                                                                    // either pro_mode is made opaque or proModeIcon is
                                                                    // shown. The camera state is then refreshed.
                                                                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                        public void run() {
                                                                            if (IndicatorState.getSelectedIndex() == 5) {
                                                                                if (!activity.isProMode) {
                                                                                    activity.findViewById(R.id.pro_mode).setAlpha(1.0f);
                                                                                } else if (activity.proModeIcon != null) {
                                                                                    activity.proModeIcon.setVisibility(View.VISIBLE);
                                                                                }
                                                                            }
                                                                            activity.refreshCameraState();
                                                                        }
                                                                    }, 200);
                                                                }
                                                            }, 1000 - elapsed);
                                                        }
                                                    });
                                                } else {
                                                    // Runs the same finishing work at once when at least
                                                    // one second has passed. The two branches are
                                                    // copies, so a change to one must be made in the
                                                    // other.
                                                    activity.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            if (activity.cameraSession.cameraController != null) {
                                                                activity.cameraSession.cameraController.stop();
                                                            }
                                                            activity.modeIndicator.reset();
                                                            activity.processingOverlay.setVisibility(View.GONE);
                                                            if (!activity.isRecordMode()) {
                                                                activity.finishPhotoMode();
                                                            }
                                                            if (activity.isGridEnabled() && activity.cameraSession != null) {
                                                                activity.cameraSession.setAutoFocus(false);
                                                                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (activity.cameraSession != null) {
                                                                            activity.cameraSession.setAutoFocus(true);
                                                                        }
                                                                    }
                                                                }, 200);
                                                            }
                                                            if (activity.isMirrorEnabled() && activity.cameraSession != null) {
                                                                activity.cameraSession.setAutoExposure(false);
                                                                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (activity.cameraSession != null) {
                                                                            activity.cameraSession.setAutoExposure(true);
                                                                        }
                                                                    }
                                                                }, 200);
                                                            }
                                                            activity.showDelaySetting();
                                                            // As in the delayed branch, the pro-mode control is
                                                            // restored 200 ms later only when index 5 is
                                                            // selected, but refreshCameraState runs in every
                                                            // case.
                                                            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                public void run() {
                                                                    if (IndicatorState.getSelectedIndex() == 5) {
                                                                        if (!activity.isProMode) {
                                                                            activity.findViewById(R.id.pro_mode).setAlpha(1.0f);
                                                                        } else if (activity.proModeIcon != null) {
                                                                            activity.proModeIcon.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                    activity.refreshCameraState();
                                                                }
                                                            }, 200);
                                                        }
                                                    });
                                                }
                                            }
                                        }, null);
                                        // These calls follow runDelayed in the same UI-thread
                                        // runnable, so they do not wait for the finishing step.
                                        // When less than a second has passed, preview restarts and
                                        // isCameraReady is set before the overlay is hidden.
                                        activity.configureRecorder();
                                        activity.prepareUi();
                                        activity.startCameraPreview();
                                        activity.startPreview();
                                        activity.initFloatingInEdit();
                                        // isCameraReady is static and is checked by the
                                        // video-control click handler before it stops a running
                                        // capture, so a tap during capture is ignored until this
                                        // line has run.
                                        FunnyCameraActivity.isCameraReady = true;
                                    }
                                });
                            }
                        });
                    }
                }, 400);
            }
        });
    }

}
