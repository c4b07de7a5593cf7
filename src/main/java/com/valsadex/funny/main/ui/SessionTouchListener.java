/*
 * Handles taps and downward slides on the camera preview. A tap first closes whatever is open, in
 * order: the tip view, the settings panel, then panels shown while recording, clearing
 * skipNextClick and keepFilterOpen each time. Otherwise it toggles touch mode, switches camera
 * when the tap lands in a stored touch rectangle, or maps the tap into focus coordinates and sets
 * a focus area, falling back to the activity's tap-to-focus when that fails. A tap outside the
 * rectangle and a slide down both hide the bottom sheet with the same animation, guarded by
 * isAnimatingOut.
 */
package com.valsadex.funny.main.ui;

import com.valsadex.funny.main.util.DoubleClickUtils;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.valsadex.funny.main.camera.CameraController;
import com.valsadex.funny.main.glessential.CameraSession;
import com.valsadex.funny.main.util.CameraFormatUtils;

import java.util.ArrayList;

final class SessionTouchListener implements CameraSession.TouchListener {
    final FunnyCameraActivity outer;

    SessionTouchListener(FunnyCameraActivity activity) {
        outer = activity;
    }

    @Override
    public final void onTouch(MotionEvent event) {
        // Debounced by cameraId, so taps inside the double-click window are dropped before any
        // state changes.
        boolean busy = DoubleClickUtils.isFastDoubleClick(outer.cameraId);
        if (busy) return;
        // Touch state and running animations are cleared for every accepted tap, before the tap is
        // interpreted.
        outer.clearTouchState();
        outer.cancelAnimations();
        if (outer.tipView != null && outer.tipView.getVisibility() == View.VISIBLE) {
            outer.tipView.setVisibility(View.GONE);
            if (outer.skipNextClick) outer.skipNextClick = false;

            if (outer.keepFilterOpen) outer.keepFilterOpen = false;
        } else if (outer.settingsButton.isSelected()) {
            outer.hidePanel();
            if (outer.skipNextClick) outer.skipNextClick = false;

            if (outer.keepFilterOpen) outer.keepFilterOpen = false;
        } else if (outer.isRecording) {
            outer.dismissPanels();
            if (outer.skipNextClick) outer.skipNextClick = false;

            if (outer.keepFilterOpen) outer.keepFilterOpen = false;
        } else {
            // Index 3 of settingValues holds the touch setting; "touch_on" turns the tap into a
            // toggleTouchMode call and skips focus and the bottom sheet.
            boolean touchOn = outer.settingValues.get(3).equals("touch_on");
            if (touchOn) {
                outer.toggleTouchMode();
            } else {
                float x = event.getX();
                float y = event.getY();
                // The rectangle comes from static bounds on the activity; once they are zeroed
                // below, the empty rectangle contains no point, so it can match only once until
                // the bounds are set again.
                outer.touchArea.set(FunnyCameraActivity.touchLeft, FunnyCameraActivity.touchTop,
                        FunnyCameraActivity.touchRight, FunnyCameraActivity.touchBottom);
                boolean inTouchArea = outer.touchArea.contains(x, y);
                if (inTouchArea) {
                    boolean touchLocked = outer.isTouchLocked;
                    // An unlocked hit switches to the back camera and zeroes the bounds; a locked
                    // hit does nothing more.
                    if (!touchLocked) {
                        outer.switchToBackCamera();
                        FunnyCameraActivity.touchLeft = 0.0F;
                        FunnyCameraActivity.touchTop = 0.0F;
                        FunnyCameraActivity.touchRight = 0.0F;
                        FunnyCameraActivity.touchBottom = 0.0F;
                        return;
                    }
                } else {
                    CameraController controller = outer.cameraSession.cameraController;
                    if (controller != null) {
                        // Focus work holds the controller's lock and runs only while isReady, so
                        // it cannot interleave with other blocks synchronized on the same
                        // controller.
                        synchronized (controller) {
                            if (controller.isReady) {
                                try {
                                    outer.cameraSession.pausePreview();
                                    CameraSession session = outer.cameraSession;
                                    if (session.cameraController != null) {
                                        // isFocusSet is reset first so a rejected or throwing
                                        // attempt leaves it false and triggers the fallback below.
                                        session.isFocusSet = false;
                                        float[] point = new float[]{event.getX(), event.getY()};
                                        session.prepareFocus();
                                        // The preview matrix is inverted and applied to the tap
                                        // point, moving it from view coordinates into the camera's
                                        // focus coordinate space.
                                        session.matrix.invert(session.inverse);
                                        session.inverse.mapPoints(point);
                                        float mappedX = point[0];
                                        float mappedY = point[1];
                                        Rect rect = new Rect();
                                        // Builds a 100 by 100 box around the mapped point; a point
                                        // at (980, 0) gives left 930, right 1030, top -50, bottom
                                        // 50 before clamping.
                                        int centerX = (int) mappedX;
                                        rect.left = centerX - 50;
                                        rect.right = centerX + 50;
                                        int centerY = (int) mappedY;
                                        rect.top = centerY - 50;
                                        rect.bottom = centerY + 50;
                                        // keep the focus area inside the camera's -1000..1000 coordinate space
                                        if (rect.left < -1000) {
                                            rect.left = -1000;
                                            rect.right = rect.left + 100;
                                        } else if (rect.right > 1000) {
                                            rect.right = 1000;
                                            rect.left = rect.right - 100;
                                        }

                                        if (rect.top < -1000) {
                                            rect.top = -1000;
                                            rect.bottom = rect.top + 100;
                                        } else if (rect.bottom > 1000) {
                                            rect.bottom = 1000;
                                            rect.top = rect.bottom - 100;
                                        }

                                        // One area with weight 1000 is passed; the focus position
                                        // is recorded only when the controller accepts it, and it
                                        // stores the raw view coordinates, not the mapped ones.
                                        ArrayList<Camera.Area> areas = new ArrayList<>();
                                        areas.add(new Camera.Area(rect, 1000));
                                        boolean focusSet = session.cameraController.setFocusAreas(areas);
                                        if (focusSet) {
                                            session.isFocusSet = true;
                                            session.focusX = (int) event.getX();
                                            session.focusY = (int) event.getY();
                                        }

                                        // finishFocus runs whether or not the area was accepted,
                                        // unless an exception skipped it.
                                        session.finishFocus();
                                    }
                                } catch (RuntimeException e) {
                                }

                                // When no focus area was set, the activity's tap-to-focus runs,
                                // but only if not recording, not animating, not capturing and
                                // focus is not locked.
                                boolean configFocusSet = outer.cameraSession.isFocusSet;
                                if (!configFocusSet) {
                                    try {
                                        boolean recording = outer.isRecording;
                                        if (!recording) {
                                            boolean animating = outer.isAnimating();
                                            if (!animating) {
                                                boolean capturing = outer.cameraSession.isCapturing;
                                                if (!capturing) {
                                                    boolean focusLocked = FunnyCameraActivity.isFocusLocked();
                                                    if (!focusLocked)
                                                        FunnyCameraActivity.onTapToFocus(outer);
                                                }
                                            }
                                        }
                                    } catch (RuntimeException e) {
                                    }
                                }

                            }
                        }
                    }

                    // The sheet slides only when all three views exist and no slide-out is
                    // running; setting isAnimatingOut below stops repeated taps from stacking
                    // animations.
                    if (outer.bottomSheet != null && outer.shutterOverlay != null && outer.filterCover != null) {
                        boolean animatingOut = outer.isAnimatingOut;
                        if (!animatingOut) {
                            float sheetHeight = (float) outer.bottomSheet.getHeight();
                            // The sheet moves down by exactly its own height over 300 ms; the end
                            // listener then shows the filter cover.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(outer.bottomSheet, "translationY", new float[]{0.0F, sheetHeight});
                            long duration = 300L;
                            animator.setDuration(duration);
                            animator.start();
                            PanelSlideEndListener1 endListener = new PanelSlideEndListener1(this);
                            animator.addListener(endListener);
                            // All option bars and both side buttons hide while the sheet leaves,
                            // and the shutter overlay moves down by the same height while its
                            // alpha animates to 1 in 100 ms.
                            outer.hideBeautyBar();
                            outer.hideStickerBar();
                            outer.hideFilterBar();
                            outer.hideEffectBar();
                            outer.hideTimerBar();
                            outer.hideCollageBar();
                            outer.leftButton.setVisibility(View.INVISIBLE);
                            outer.rightButton.setVisibility(View.INVISIBLE);
                            outer.isAnimatingOut = true;
                            outer.shutterOverlay.animate().translationYBy(sheetHeight).alpha(1.0F).setDuration(100L).start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onSlideDown() {
        // The same slide-out as the tap path, with the same guards and steps, but it ends through
        // PanelSlideEndListener2; a slide never touches focus or the touch rectangle.
        if (outer.bottomSheet != null && outer.shutterOverlay != null && outer.filterCover != null) {
            boolean animatingOut = outer.isAnimatingOut;
            if (!animatingOut) {
                float sheetHeight = (float) outer.bottomSheet.getHeight();
                ObjectAnimator animator = ObjectAnimator.ofFloat(outer.bottomSheet, "translationY", new float[]{0.0F, sheetHeight});
                long duration = 300L;
                animator.setDuration(duration);
                animator.start();
                PanelSlideEndListener2 endListener = new PanelSlideEndListener2(this);
                animator.addListener(endListener);
                outer.hideBeautyBar();
                outer.hideStickerBar();
                outer.hideFilterBar();
                outer.hideEffectBar();
                outer.hideTimerBar();
                outer.hideCollageBar();
                outer.leftButton.setVisibility(View.INVISIBLE);
                outer.rightButton.setVisibility(View.INVISIBLE);
                outer.isAnimatingOut = true;
                outer.shutterOverlay.animate().translationYBy(sheetHeight).alpha(1.0F).setDuration(100L).start();
            }
        }
    }
}
