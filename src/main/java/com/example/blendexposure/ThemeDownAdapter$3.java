/*
 * Downloads one theme archive into the adapter's theme directory, shows progress in the dialog,
 * and on success unpacks the archive and marks that row downloaded. OkGo drives the three
 * callbacks: downloadProgress updates the bar and the message, onSuccess checks and extracts the
 * archive, and onError or a failed extraction runs the shared CancelHandler. That handler resets
 * the row and deletes the theme folder. The downloaded archive is deleted after extraction and
 * after either failure.
 */
package com.example.blendexposure;

import android.app.Dialog;

import com.base.common.UI.MarqueeTextView;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class ThemeDownAdapter$3 extends FileCallback {
    ThemeDownAdapter$3(ThemeDownAdapter adapter, String destFileDir, String destFileName, final ThemeDownAdapter.CancelHandler cancelHandler, final ThemeDownAdapter.ThemeViewHolder viewHolder, final int position, final Dialog dialog, final MarqueeTextView messageView, final NumberProgressBar progressBar) {
        // FileCallback saves the body as destFileName inside destFileDir. startDownload passes the
        // theme directory, so the archive sits beside the extracted theme folders.
        super(destFileDir, destFileName);

        this.adapter = adapter;
        this.cancelHandler = cancelHandler;
        this.viewHolder = viewHolder;
        this.position = position;
        this.dialog = dialog;
        this.messageView = messageView;
        this.progressBar = progressBar;

    }

    /**
     * Set once per download: the target row, its position, and the dialog views that the callbacks
     * update.
     */
    final ThemeDownAdapter adapter;
    final ThemeDownAdapter.CancelHandler cancelHandler;
    final ThemeDownAdapter.ThemeViewHolder viewHolder;
    final int position;
    final Dialog dialog;
    final MarqueeTextView messageView;
    final NumberProgressBar progressBar;

    @Override
    public final void onSuccess(Response<File> response) {

        // A response that is not successful falls through with no UI change, and the dialog then
        // stays open until its close button is used.
        if (response.isSuccessful()) {
            try {
                final File targetFile = response.body();
                // Every entry is checked before anything is written. A single entry that resolves
                // outside themeDir throws, and the catch block below aborts the whole install.
                checkEntries(targetFile, adapter.themeDir);
                ZipUtils.unzipFile(targetFile.getAbsolutePath(), adapter.themeDir);
                // The row is marked downloaded only after unzipping returns, so a throw leaves the
                // old state for the cancel path to reset.
                adapter.downloadStates[position] = ThemeDownAdapter.stateDownloaded;
                // Delete the downloaded archive
                if (targetFile != null && targetFile.exists()) {
                    targetFile.delete();
                }

                if (cancelHandler != null) {
                    final ThemeDownAdapter.CancelHandler handler = this.cancelHandler;
                    final ThemeDownAdapter.ThemeViewHolder holder = this.viewHolder;
                    final int index = this.position;
                    // The row's look and the toast change inside a Runnable posted with
                    // runOnUiThread.
                    ThreadUtils.runOnUiThread(new ThemeDownAdapter$CancelHandler$1(handler, holder, index));
                }

            } catch (Exception ignored) {

                // The failure message stays in the dialog, which is left open because the return
                // below skips the dismiss.
                this.messageView.setText("Theme install failed, please try again");

                // Delete the downloaded archive
                final File failedFile = response.body();
                if (failedFile != null && failedFile.exists()) {
                    failedFile.delete();
                }

                if (cancelHandler != null) {
                    this.cancelHandler.cancel(viewHolder, position);
                }
                return;
            }

            try {
                this.dialog.dismiss();
            } catch (Exception ignored) {

            }
        }
    }

    private static void checkEntries(File archive, String destDir) throws IOException {
        // The added separator keeps a sibling folder such as double_exposure2 from passing the
        // prefix test. An entry named ../x resolves to the parent folder and is rejected.
        final String base = new File(destDir).getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(archive);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String path = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!path.startsWith(base)) {
                    throw new IOException("Archive entry outside target folder: " + path);
                }
            }
        } finally {
            // Closed in finally, so an archive with a rejected entry is released before the catch
            // block deletes it.
            zip.close();
        }
    }

    @Override
    public final void onError(Response<File> response) {
        super.onError(response);

        this.messageView.setText("The server is busy, please try later");

        // Cancels every request tagged with the adapter's context, which includes downloads
        // started from other rows.
        OkGo.getInstance().cancelTag(this.adapter.context);

        // Delete the downloaded file
        final File targetFile = response.body();
        if (targetFile != null && targetFile.exists()) {
            targetFile.delete();
        }

        if (cancelHandler != null) {
            this.cancelHandler.cancel(viewHolder, position);
        }
    }

    @Override
    public final void downloadProgress(Progress progress) {
        super.downloadProgress(progress);

        // The fraction is scaled to a rounded percentage: 512 of 2048 bytes gives 0.25 × 100 = 25.
        int percent = Math.round(progress.currentSize * 1f / progress.totalSize * 1f * 100f);
        this.progressBar.setProgress(percent);

        if (progress.currentSize == progress.totalSize) {
            this.messageView.setText("Downloaded");
        } else {
            this.messageView.setText("Downloading");
        }
    }
    
}
