/*
 * Applies the exposure the user released the slider on: it finds the slot whose value matches the
 * progress, sets that exposure index on the camera, shows the value in both text views and then
 * queues an exposure refresh.
 */
package com.valsadex.funny.main.ui;

import com.xw.repo.BubbleSeekBar;

/**
 * 曝光的进度条
 *
 */
final class FunnyCameraActivity$18 implements BubbleSeekBar.OnReleaseListener {
    final int maxIndex;
    final int minValue;
    final FunnyCameraActivity activity;

    FunnyCameraActivity$18(FunnyCameraActivity activity, int i, int i2) {
        this.activity = activity;
        this.maxIndex = i;
        this.minValue = i2;
    }

    @Override
    public final void onRelease(float progress) {
        String trueValue;
        // The refresh after this loop is submitted even when no slot matched.
        for (int i2 = 0; i2 <= maxIndex; i2++) {
            try {
                // A match is a slot value within 0.01 of the released progress; an exception for
                // one slot is swallowed and the scan goes on.
                if (activity.cameraSession != null
                        && Math.abs(progress - (minValue + i2) * activity.cameraSession.exposureStep)
                        < 0.01f) {
                    activity.cameraSession.cameraController.setExposure(minValue + i2);

                    //显示真实的曝光值
                    float tmpValue = (minValue + i2) * activity.cameraSession.exposureStep;
                    trueValue = String.valueOf(FunnyCameraActivity.formatValue(tmpValue));
                    // Zero is shown as 0 rather than 0.0.
                    if (trueValue.equals("0.0")) {
                        trueValue = "0";
                    }
                    if (activity.temperatureText != null) {
                        activity.temperatureText.setText(trueValue);
                    }
                    if (activity.exposureText != null) {
                       activity.exposureText.setText(trueValue);
                    }
                }
            } catch (Exception e) {
            }
        }
        //刷新曝光度
        activity.submit(activity.new ExposureRefresh());
    }
}
