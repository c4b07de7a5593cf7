package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP library, which no registry serves: only the members this project
 * calls, under the names it calls them, handing the work on to okhttp3.
 */
public class OkGo {

    /**
     * The one download-address setting (system property {@value}): where it is set, to an
     * address such as http://127.0.0.1:8080, every absolute download URL goes to that address,
     * its path kept, and a bare path (no scheme) is taken as a path on it. Empty by default; runs
     * and tests point it at stubs/server/FileServer.
     */
    public static final String DOWNLOAD_ADDRESS = "download.address";

    private static final OkGo INSTANCE = new OkGo();

    /** The application that set the library up. */
    public Application context;
    /** How many times a request that failed to connect is tried again. */
    public int retryCount;
    private OkHttpClient okHttpClient = new OkHttpClient();
    /** Calls whose result is posted to the main thread and not yet delivered; cancelTag reaches them too. */
    public final Set<Call> delivering = Collections.synchronizedSet(new HashSet<Call>());

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** The URL a request for {@code url} goes to, after the download-address setting. */
    public static String resolve(String url) {
        String address = System.getProperty(DOWNLOAD_ADDRESS, "");
        HttpUrl parsed = HttpUrl.parse(url);
        if (address.isEmpty()) {
            return url;
        }
        if (parsed == null) {
            // A bare path, as the lists built on a hidden base read here, is a path on the address.
            return address + (url.startsWith("/") ? "" : "/") + url;
        }
        String query = parsed.encodedQuery();
        return address + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.okHttpClient = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Cancels every queued and running request made with this tag, and those whose result waits to
     * be delivered; their callbacks are not called.
     */
    public void cancelTag(Object tag) {
        List<Call> calls = new ArrayList<>(okHttpClient.dispatcher().queuedCalls());
        calls.addAll(okHttpClient.dispatcher().runningCalls());
        synchronized (delivering) {
            calls.addAll(delivering);
        }
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
