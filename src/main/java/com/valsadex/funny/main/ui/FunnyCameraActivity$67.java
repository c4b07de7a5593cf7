/*
 * Listener for focus mode choices. It stores the picked mode and passes it to the camera session
 * unless the session's state is 2. It then logs and shows the mode without its prefix and makes
 * focus the current setting. Unlike the scene, white balance, color and ISO listeners, it calls no
 * applyPreferences, and the editor is applied only at the end.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;

import com.valsadex.funny.main.glessential.CameraSession;
import com.valsadex.funny.main.ui.adapter.FocusAdapter;
import com.valsadex.funny.main.util.CameraFormatUtils;
import com.valsadex.funny.main.util.EventTracker;

final class FunnyCameraActivity$67 implements FocusAdapter.OnFocusSelectedListener {
    final FunnyCameraActivity activity;
    final SharedPreferences.Editor editor;

    FunnyCameraActivity$67(FunnyCameraActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int position) {
        String focusMode = (String)this.activity.focusItems.get(position);
        this.editor.putString("preference_focus_mode", focusMode);
        CameraSession session = this.activity.cameraSession;
        // When cameraState is 2, the mode is still saved and shown but setFocusMode is skipped.
        if (session.cameraState != 2) {
            session.setFocusMode(focusMode, false, true);
        }
        // strip the "focus_mode_" prefix
        String label = focusMode.substring(11, focusMode.length());
        // Every focusItems entry must be at least 11 characters long or substring throws; for
        // example, focus_mode_auto gives auto.
        EventTracker.logEvent(this.activity, "pro_click_focus_para", label);
        label = CameraFormatUtils.formatLabel(label);
        this.activity.focusText.setText(label);
        this.activity.valueText.setText(label);
        this.activity.setCurrentSetting(this.activity.new FocusSetting());
        this.editor.apply();
    }
}
