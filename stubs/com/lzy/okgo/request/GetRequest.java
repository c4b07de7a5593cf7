package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Stand-in for OkGo's GET request (OkGo is not served by any registry): runs on okhttp3's
 * dispatcher and calls the callback back on the main thread.
 */
public class GetRequest<T> {

    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Unlike OkGo, this never calls onStart or onFinish: a request ends in onSuccess or onError
     * only, and a cancelled one in neither.
     */
    public void execute(final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Request request;
        try {
            request = new Request.Builder().url(OkGo.resolve(url)).tag(tag).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.onError(Response.<T>error(null, e)));
            return;
        }
        enqueue(request, callback, mainHandler, OkGo.getInstance().retryCount);
    }

    private void enqueue(final Request request, final Callback<T> callback, final Handler mainHandler, final int retries) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                if (retries > 0) {
                    enqueue(request, callback, mainHandler, retries - 1);
                } else {
                    mainHandler.post(() -> callback.onError(Response.<T>error(null, e)));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                final Response<T> result = callback.convertResponse(call, response, mainHandler);
                OkGo.getInstance().delivering.add(call);
                mainHandler.post(() -> {
                    OkGo.getInstance().delivering.remove(call);
                    if (call.isCanceled()) {
                        return;
                    }
                    if (result.isSuccessful()) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(result);
                    }
                });
            }
        });
    }
}
