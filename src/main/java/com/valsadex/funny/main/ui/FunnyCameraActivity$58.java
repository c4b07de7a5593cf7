/*
 * Listener for scene choices. On a pick it saves the chosen scene string under preference_scene,
 * logs it, and shows its formatted label in both the scene caption and the shared value text. It
 * then makes scene the current setting and has the camera controller reapply preferences.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;

import com.valsadex.funny.main.ui.adapter.SceneAdapter;
import com.valsadex.funny.main.util.CameraFormatUtils;
import com.valsadex.funny.main.util.EventTracker;

final class FunnyCameraActivity$58 implements SceneAdapter.OnSceneSelectedListener {
    final FunnyCameraActivity activity;
    final SharedPreferences.Editor editor;

    FunnyCameraActivity$58(FunnyCameraActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int position) {
        // position indexes sceneItems, so the adapter must list its items in the same order as
        // that list.
        String str = (String)this.activity.sceneItems.get(position);
        this.editor.putString("preference_scene", str);
        this.editor.apply();
        EventTracker.logEvent(this.activity, "pro_click_scn_para", str);
        str = CameraFormatUtils.formatLabel(str);
        this.activity.sceneText.setText(str);
        this.activity.valueText.setText(str);
        this.activity.setCurrentSetting(this.activity.new SceneSetting());
        this.activity.cameraSession.cameraController.applyPreferences();
    }
}
