package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import okhttp3.Call;

/**
 * Stand-in for OkGo's request callback (OkGo is not served by any registry). Every method but
 * convertResponse is called on the main thread.
 */
public interface Callback<T> {

    /** Reads the HTTP response on the network thread, posting progress through mainHandler. */
    Response<T> convertResponse(Call call, okhttp3.Response response, Handler mainHandler);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void downloadProgress(Progress progress);
}
