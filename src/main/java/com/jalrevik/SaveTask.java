package com.jalrevik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.base.common.ShareActivity;
import com.base.common.check.ExifHelper;
import com.base.common.check.MediaStoreUtils;
import com.base.common.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the cut-out as a PNG (transparent where it was cleared) in DCIM, behind the spinner, and
 * opens the share screen on it as the other editors do; a failure shows the error toast.
 */
final class SaveTask extends AsyncTask<Bitmap, Void, String> {

    private final CutOutActivity activity;

    SaveTask(CutOutActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.loadingView.start();
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        String folder = ExifHelper.useCameraFolder() ? "Camera" : "photo editor";
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder + File.separator + name);
        // From Android Q on, the image goes through MediaStore by file name and DCIM subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return MediaStoreUtils.savePngToGallery(activity, bitmaps[0], name, folder) ? file.getPath() : null;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return null;
        }
        return file.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        activity.loadingView.stop();
        activity.loadingView.setVisibility(View.GONE);
        if (path == null) {
            ToastUtils.makeText(activity, R.string.error, 0).show();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaStoreUtils.saveImage(activity.getApplicationContext(), path);
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("enter_from_camera", false);
        intent.putExtra("extra_output", path);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_in, 0);
    }
}
