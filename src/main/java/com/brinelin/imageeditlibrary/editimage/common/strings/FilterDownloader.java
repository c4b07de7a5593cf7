/*
 * Starts one OkGo GET that saves the response as fileName in dir, calling onStart before the
 * request. A plain file ends at once with its own path. A name ending in ".zip" is unpacked by
 * DownloadManager on a new thread, and the result is posted to the main looper, ending with dir as
 * the path. A failed request or a failed unpack goes through fail, which shows a toast while the
 * activity is still alive and then calls onFailure.
 */
package com.brinelin.imageeditlibrary.editimage.common.strings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.base.common.net.DownloadManager;
import com.base.common.toast.ToastUtils;
import com.brinelin.imageeditlibrary.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Downloads one resource file (a font, a tag, or a zip pack that is unpacked where it lands) into
 * a folder of the app, through OkGo, and reports to its callback on the main thread.
 */
public final class FilterDownloader {

    public static void download(Context context, String url, final String dir, final String fileName, String key,
                                final DownloadCallback callback, final Activity activity) {
        final DownloadManager manager = DownloadManager.getInstance(context);
        callback.onStart();
        // The key becomes the request's tag, through which OkGo can cancel the request.
        OkGo.<File>get(url).tag(key).execute(new FileCallback(dir, fileName) {
            @Override
            public void onSuccess(final Response<File> response) {
                if (!fileName.endsWith(".zip")) {
                    // path is set before onSuccess because DownlistenerAdapter reads it there.
                    callback.path = response.body().getPath();
                    callback.onSuccess();
                    return;
                }
                new Thread(() -> {
                    final boolean unpacked = manager.unzip(response.body(), dir);
                    new Handler(Looper.getMainLooper()).post(() -> finish(unpacked));
                }).start();
            }

            private void finish(boolean unpacked) {
                if (unpacked) {
                    callback.path = dir;
                    callback.onSuccess();
                } else {
                    fail();
                }
            }

            @Override
            public void onError(Response<File> response) {
                // Removes any partial file the failed request left behind.
                new File(dir, fileName).delete();
                fail();
            }

            private void fail() {
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
                callback.onFailure();
            }
        });
    }
}
