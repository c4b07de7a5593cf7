/*
 * Supplies seek-bar section labels for the exposure slider, labelling only the slots whose real
 * exposure value is a whole number.
 */
package com.valsadex.funny.main.ui;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.xw.repo.BubbleSeekBar;

final class FunnyCameraActivity$17 implements BubbleSeekBar.SectionTextSource {
    final int maxIndex;
    final int minValue;
    final FunnyCameraActivity activity;

    FunnyCameraActivity$17(FunnyCameraActivity activity, int i, int i2) {
        this.activity = activity;
        this.maxIndex = i;
        this.minValue = i2;
    }

    @Override
    @NonNull
    public final SparseArray<String> getSectionTexts() {
        String trueValue;
        SparseArray<String> labels = new SparseArray<>();
        //只显示整数的曝光值
        for (int i2 = 0; i2 <= maxIndex; i2++) {
            // Slot i2 stands for exposure index minValue + i2; e.g. step 0.5 and minValue -4 give
            // -2.0 at slot 0 (labelled) and -1.5 at slot 1 (skipped).
            float value = (minValue + i2) * activity.cameraSession.exposureStep;
            if (Math.abs(value - (int) value) < 0.01f) {
                trueValue = String.valueOf(FunnyCameraActivity.formatValue(value));
                labels.put(i2, trueValue);
            }
        }
        return labels;
    }
}
