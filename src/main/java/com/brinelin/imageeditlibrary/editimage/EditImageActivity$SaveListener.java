/*
 * Receives the result of a save. On success it records the chosen option on the activity and hands
 * control back through EditImageActivity.access$3500. When the save is not from the camera scene,
 * it first stores the resolution label and the format and marks the save dialog as not needed.
 * onError shows a short error toast.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.check.ResolutionHelper;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;

final class EditImageActivity$SaveListener implements SaveCallback {
    final EditImageActivity activity;

    EditImageActivity$SaveListener(EditImageActivity editImageActivity) {
        this.activity = editImageActivity;
    }

    @Override
    public final void onSaved(SaveOption option, boolean isCameraScene) {
        if (!isCameraScene) {
            // Each preference is written in its own edit and apply, so the three writes are
            // applied one by one rather than as one batch.
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putBoolean("edit_save_dialog_need_show", false).apply();
            String resLabel = ResolutionHelper.getResolutionLabel(option);
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putString("edit_save_quality_without_show_save_dialog", resLabel).apply();
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putString("edit_save_format_without_show_save_dialog", option.format).apply();
        }

        // Set before the activity call; the runnable in SaveTask$1 resets it to null once the save
        // finishes.
        activity.saveResult = option;
        EditImageActivity.access$3500(activity);
    }

    @Override
    public final void onError() {
        // Any exception while building or showing the toast is swallowed, so onError never throws.
        try {
            ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
