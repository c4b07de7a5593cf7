package com.lzy.okgo;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP library, which no registry serves: only the members this project
 * calls, under the names it calls them, handing the work on to okhttp3.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    /** The application that set the library up. */
    public Application b_3;
    /** How many times a failed request is retried. */
    public int f;
    private OkHttpClient okHttpClient = new OkHttpClient();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
