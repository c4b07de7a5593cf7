/*
 * Receives the save dialog's outcome. On success it stores the chosen SaveOption on the activity
 * and calls saveImage. On error it shows a toast with the error string.
 */
package com.bramerel.seniorEditor.lightandshadow;

import android.preference.PreferenceManager;

import com.base.common.check.ResolutionHelper;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveOption;
import com.base.common.toast.ToastUtils;

final class SaveDialogCallback implements SaveCallback {
    final ColorCorrectionActivity activity;

    SaveDialogCallback( ColorCorrectionActivity colorcorrectionactivity )
    {
        activity = colorcorrectionactivity;
    }

    @Override
    public final void onSaved( SaveOption saveoption, boolean flag )
    {
        // When flag is false, the dialog flag is set to false in default shared preferences. The
        // resolution label and format are stored under the keys used for saving without the
        // dialog.
        if( !flag ) {
            PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext()).edit().putBoolean( "editpro_save_dialog_need_show", false).apply();
            String s = ResolutionHelper.getResolutionLabel( saveoption );
            PreferenceManager.getDefaultSharedPreferences( activity.getApplicationContext()).edit().putString("editpro_save_quality_without_show_save_dialog", s).putString("editpro_save_format_without_show_save_dialog", saveoption.format).apply();
        }

        // saveOptions must be set before saveImage runs, so the save uses this option.
        activity.saveOptions = saveoption;
        activity.saveImage();
    }

    @Override
    public final void onError()
    {
        ToastUtils.makeText( activity, com.bramerel.seniorEditor.ResourceIds.StringRes.error, 0 ).show();
    }
}
