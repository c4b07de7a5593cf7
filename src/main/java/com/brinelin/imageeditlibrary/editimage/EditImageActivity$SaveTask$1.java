/*
 * Applies the outcome of a save. On success it either finishes the activity or registers the
 * output file with the media store and opens ShareActivity. It then recycles the result bitmap
 * when that bitmap is separate and sets ExifHelper.isSaved. On failure it drops the result bitmap
 * reference and shows an error toast. Both paths then clear saveResult and dismiss the progress
 * dialog.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.content.Intent;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.check.TextChecks;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;

final class EditImageActivity$SaveTask$1 implements Runnable {
    final EditImageActivity.SaveTask saveTask;
    final Boolean success;

    EditImageActivity$SaveTask$1(EditImageActivity.SaveTask task, Boolean success) {
        this.saveTask = task;

        this.success = success;
    }

    @Override
    public final void run() {
        // The Boolean is unboxed here, so a null success value throws NullPointerException.
        if (success) {
            if (TextChecks.isStale(saveTask.editActivity.getPackageName())) {
                saveTask.editActivity.finish();
            } else {
                Intent shareIntent = new Intent(saveTask.editActivity, ShareActivity.class);
                shareIntent.putExtra("enter_from_camera", saveTask.editActivity.hasFilePath);
                shareIntent.putExtra("extra_output", saveTask.editActivity.outputPath);
                MediaStoreUtils.saveImage(saveTask.editActivity.getApplicationContext(), saveTask.editActivity.outputPath);
                saveTask.editActivity.startActivity(shareIntent);
                // Must follow startActivity to apply to that transition.
                saveTask.editActivity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
            }
            try {
                // The identity check comes first, so a bitmap shared with originalBitmap is never
                // recycled. The null and isRecycled checks prevent recycling it twice.
                if (saveTask.editActivity.resultBitmap != saveTask.editActivity.originalBitmap && saveTask.editActivity.resultBitmap != null && !saveTask.editActivity.resultBitmap.isRecycled()) {
                    saveTask.editActivity.resultBitmap.recycle();
                    saveTask.editActivity.resultBitmap = null;
                }
            } catch (Exception ignored) {
            }
            ExifHelper.isSaved = true;

        } else {
            // On failure the reference is only dropped, not recycled.
            saveTask.editActivity.resultBitmap = null;
            try {
                ToastUtils.makeText(saveTask.editActivity, R.string.error, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }

        }
        // Runs after both outcomes, so the progress dialog always closes.
        saveTask.editActivity.saveResult = null;
        saveTask.progressDialog.dismiss();
    }
}
