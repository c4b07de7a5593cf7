/*
 * Listener for ISO choices. A pick is saved under preference_iso, logged, and shown formatted in
 * the ISO caption and the shared value text. It is then made the current setting and applied
 * through the camera controller's applyPreferences.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;

import com.valsadex.funny.main.ui.adapter.ISOAdapter;
import com.valsadex.funny.main.util.CameraFormatUtils;
import com.valsadex.funny.main.util.EventTracker;

final class FunnyCameraActivity$65 implements ISOAdapter.OnIsoSelectedListener {
    final FunnyCameraActivity activity;
    final SharedPreferences.Editor editor;

    FunnyCameraActivity$65(FunnyCameraActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int position) {
        // position indexes isoItems, and the raw item string is what gets stored and logged.
        String str = (String)this.activity.isoItems.get(position);
        this.editor.putString("preference_iso", str);
        this.editor.apply();
        EventTracker.logEvent(this.activity, "pro_click_iso_para", str);
        str = CameraFormatUtils.formatLabel(str);
        this.activity.isoText.setText(str);
        this.activity.valueText.setText(str);
        this.activity.setCurrentSetting(this.activity.new IsoSetting());
        this.activity.cameraSession.cameraController.applyPreferences();
    }
}
