package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;

/**
 * Stand-in for OkGo's FileCallback (OkGo is not served by any registry): writes the response
 * body to destFileDir/destFileName, reporting progress as it goes.
 */
public abstract class FileCallback implements Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public Response<File> convertResponse(Call call, okhttp3.Response response, Handler mainHandler) {
        File dir = new File(destFileDir);
        dir.mkdirs();
        // Unlike OkGo, which takes the file name from the response when none is given, a null
        // destFileName makes the File constructor throw NullPointerException here.
        File file = new File(dir, destFileName);
        try (okhttp3.Response body = response) {
            if (!body.isSuccessful()) {
                return Response.error(null, new IOException("HTTP " + body.code()));
            }
            long total = body.body().contentLength();
            long current = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1 && !call.isCanceled(); ) {
                    out.write(buffer, 0, n);
                    final Progress progress = new Progress();
                    progress.currentSize = current += n;
                    progress.totalSize = total;
                    // Progress is posted after every buffer read, unlike OkGo, which throttles its
                    // progress updates.
                    mainHandler.post(() -> downloadProgress(progress));
                }
            }
            return Response.success(file);
        } catch (IOException e) {
            return Response.error(file, e);
        }
    }

    @Override
    public void onError(Response<File> response) {
    }

    @Override
    public void downloadProgress(Progress progress) {
    }
}
