/*
 * Listener for white balance choices. A pick is saved under preference_white_balance, logged, and
 * shown formatted in the white balance caption and the shared value text. It is then made the
 * current setting and pushed to the camera through applyPreferences.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;

import com.valsadex.funny.main.ui.adapter.WhiteBalanceAdapter;
import com.valsadex.funny.main.util.CameraFormatUtils;
import com.valsadex.funny.main.util.EventTracker;

final class FunnyCameraActivity$60 implements WhiteBalanceAdapter.OnWhiteBalanceSelectedListener {
    final FunnyCameraActivity activity;
    final SharedPreferences.Editor editor;

    FunnyCameraActivity$60(FunnyCameraActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int position) {
        // The raw item string, not the formatted label, is what gets stored and logged.
        String str = (String)this.activity.whiteBalanceItems.get(position);
        this.editor.putString("preference_white_balance", str);
        this.editor.apply();
        EventTracker.logEvent(this.activity, "pro_click_wb_para", str);
        str = CameraFormatUtils.formatLabel(str);
        this.activity.whiteBalanceText.setText(str);
        this.activity.valueText.setText(str);
        this.activity.setCurrentSetting(this.activity.new WhiteBalanceSetting());
        this.activity.cameraSession.cameraController.applyPreferences();
    }
}
