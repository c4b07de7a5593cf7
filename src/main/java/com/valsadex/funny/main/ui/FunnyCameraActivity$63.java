/*
 * Listener for color effect choices. It saves the picked item under preference_color, logs it, and
 * shows its label while hiding the shared value text. It then makes color the current setting and
 * asks the controller to reapply preferences.
 */
package com.valsadex.funny.main.ui;

import android.content.SharedPreferences;
import android.view.View;

import com.valsadex.funny.main.ui.adapter.ColorAdapter;
import com.valsadex.funny.main.util.CameraFormatUtils;
import com.valsadex.funny.main.util.EventTracker;

final class FunnyCameraActivity$63 implements ColorAdapter.OnColorSelectedListener {
    final FunnyCameraActivity activity;
    final SharedPreferences.Editor editor;

    FunnyCameraActivity$63(FunnyCameraActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onItemSelected(int position) {
        String str = (String)this.activity.colorItems.get(position);
        this.editor.putString("preference_color", str);
        this.editor.apply();
        // The stored value stays "none"; only the logged and displayed text becomes "standard", so
        // picking none shows the label formatted from standard.
        if (str.equals("none"))
            str = "standard";
        EventTracker.logEvent(this.activity, "pro_click_color_para", str);
        str = CameraFormatUtils.formatLabel(str);
        this.activity.colorText.setText(str);
        // The value text is hidden here yet still receives the new label below.
        this.activity.valueText.setVisibility(View.INVISIBLE);
        this.activity.valueText.setText(str);
        this.activity.setCurrentSetting(this.activity.new ColorSetting());
        this.activity.cameraSession.cameraController.applyPreferences();
    }
}
