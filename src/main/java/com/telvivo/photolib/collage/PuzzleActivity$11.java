/*
 * Receives the outcome of a collage save. On success, a save made through the dialog stores
 * preferences so the dialog is skipped later, along with the chosen quality label and format; then
 * the option is recorded on the activity and control passes to PuzzleActivity.access$5800. On
 * failure an error toast is shown.
 */
package com.telvivo.photolib.collage;

import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.check.ResolutionHelper;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;
import com.telvivo.photolib.R;

final class PuzzleActivity$11
        implements SaveCallback {

    final PuzzleActivity activity;

    PuzzleActivity$11(PuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSaved(SaveOption saveOption, boolean notFromSaveDialog) {
        // notFromSaveDialog is false when the user confirmed options in the dialog, so only then
        // are those options persisted as the new defaults.
        if (!notFromSaveDialog) {
            // Remember the chosen options so the save dialog is skipped next time
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putBoolean("collage_save_dialog_need_show", false).apply();
            // The stored quality is the label ResolutionHelper derives from the option, not a raw
            // size.
            String mode = ResolutionHelper.getResolutionLabel(saveOption);
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                    .putString("collage_save_quality_without_show_save_dialog", mode)
                    .putString("collage_save_format_without_show_save_dialog", saveOption.format).apply();
        }
        // The activity's saveOption is replaced on every success, whether or not the dialog was
        // shown, and before access$5800 is called.
        activity.saveOption = saveOption;
        PuzzleActivity.access$5800(activity);
    }

    @Override
    public final void onError() {
        ToastUtils.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
    }

}
