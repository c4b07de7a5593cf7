/*
 * Holds one application-wide instance that unpacks downloaded zips and reports failures. A
 * download is driven by an UnzipCallback given to the OkGo request, which moves the dialog's
 * progress bar. On success the callback closes the dialog, unzips on a new thread and posts the
 * outcome to the main thread. On error it closes the dialog and calls fail. CloseListener cancels
 * requests tagged with the pack's code and reports the same no-pack end, without the toast.
 */
package com.base.common.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.base.common.R;
import com.base.common.UI.MarqueeTextView;
import com.base.common.toast.ToastUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a resource pack (a zip) behind a progress dialog, unpacks it and tells its listener.
 */
public class DownloadManager {

    public interface DownloadListener {
        /** The pack is downloaded and unpacked. */
        void onDownloadFinished(String name, String code);

        /** The download ended without a pack (failed or closed); the list can be used again. */
        void onNetworkConnected();
    }

    private static DownloadManager instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        // The application context is kept so the singleton does not hold on to a screen.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls get the same instance.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** Unpacks zip into dir and deletes it; false if that failed. */
    public boolean unzip(File zip, String dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            String base = new File(dir).getCanonicalPath();
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                String path = file.getCanonicalPath();
                // Each entry's canonical path must be dir itself or lie under it; a name such as
                // ../x resolves outside and makes the whole unpack return false.
                if (!path.equals(base) && !path.startsWith(base + File.separator)) {
                    throw new IOException("Entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file's entry may come before its folder's entry, so parents are created here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs on success and failure alike, so a failed unpack leaves no zip behind.
            zip.delete();
        }
    }

    /**
     * Package-private so the nested callbacks can reach it; shows the error toast first, then
     * gives the listener its no-pack end.
     */
    void fail(DownloadListener listener) {
        ToastUtils.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        listener.onNetworkConnected();
    }

    /** Saves the zip as destFileDir/destFileName, showing progress, then unpacks it into unzipDir. */
    public static class UnzipCallback extends FileCallback {
        private final DownloadManager manager;
        private final String unzipDir;
        private final DownloadListener listener;
        private final String name;
        private final String code;
        private final Dialog dialog;
        private final NumberProgressBar progressBar;

        public UnzipCallback(DownloadManager manager, String destFileDir, String destFileName, String unzipDir,
                             DownloadListener listener, String name, String code, Dialog dialog,
                             MarqueeTextView messageView, NumberProgressBar progressBar) {
            super(destFileDir, destFileName);
            this.manager = manager;
            this.unzipDir = unzipDir;
            this.listener = listener;
            this.name = name;
            this.code = code;
            this.dialog = dialog;
            this.progressBar = progressBar;
            messageView.setText(name);
        }

        @Override
        public void downloadProgress(Progress progress) {
            // A size of 0 or less is skipped, which avoids dividing by zero; 3,000 of 12,000 bytes
            // sets 25.
            if (progress.totalSize > 0) {
                progressBar.setProgress((int) (progress.currentSize * 100 / progress.totalSize));
            }
        }

        @Override
        public void onSuccess(final Response<File> response) {
            // The dialog closes before unpacking, which runs off the main thread; the listener is
            // then called on the main looper through mainHandler.
            dialog.dismiss();
            new Thread(() -> {
                final boolean unpacked = manager.unzip(response.body(), unzipDir);
                manager.mainHandler.post(() -> {
                    if (unpacked) {
                        listener.onDownloadFinished(name, code);
                    } else {
                        manager.fail(listener);
                    }
                });
            }).start();
        }

        @Override
        public void onError(Response<File> response) {
            dialog.dismiss();
            manager.fail(listener);
        }
    }

    /** The dialog's close button: stops the download of code and closes the dialog. */
    public static class CloseListener implements View.OnClickListener {
        private final String code;
        private final DownloadListener listener;
        private final Dialog dialog;

        public CloseListener(DownloadManager manager, String code, DownloadListener listener, Dialog dialog) {
            this.code = code;
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Stops requests tagged with the pack's code, then reports the end like a failure, but
            // without the error toast.
            OkGo.getInstance().cancelTag(code);
            dialog.dismiss();
            listener.onNetworkConnected();
        }
    }
}
